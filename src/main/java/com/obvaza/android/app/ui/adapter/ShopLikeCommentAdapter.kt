/*
 * Binds shop items to RecyclerView rows, showing each item's image, price, sold status,
 * description, likes and latest comments, and lets the user like an item with the button or by
 * double tapping the image. onBindViewHolder fills a MyViewHolder, wires its touch and click
 * listeners, and leaves drawing of the like and comment area to MyViewHolder.setData. A like
 * change is written into the SoldUnsoldItemBean held in list, redrawn through setData, and then
 * posted through shopPostLikeDislikeApi. Comment, contact and like-text taps go to the host
 * through the ItemDetailCallBacks given to setCallback. '@' mentions in comment text get
 * CalloutLink spans whose handler looks up the user and opens their profile.
 */
package com.obvaza.android.app.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.harsh.instatag.GestureListener
import com.obvaza.android.app.R
import com.obvaza.android.app.api.GetHashtagIdFromNameAPI
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.modal.HashtagListBean
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.activity.HashTagDetailActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.hasthtag.CalloutLink
import com.obvaza.android.app.utils.widget.hasthtag.HashtagColor
import com.obvaza.android.app.video_call.adapter.OverlapItemDecorator
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Pattern

/**
 * Adapter for shop items with like and comment controls
 */
class ShopLikeCommentAdapter(val activity: Activity, var list: ArrayList<SoldUnsoldItemBean>?, private val isFreindCategory: Boolean?, var modeStatus: String, var currentPos: Int, private val isSoldUnsoldPage: Boolean, private val categoryMode: String?) : RecyclerView.Adapter<ShopLikeCommentAdapter.MyViewHolder>() {

    var tapped: Boolean = false
    /**
     * Stays null until setCallback is called; every listener that uses it checks for null first,
     * so taps before that do nothing.
     */
    private var itemDetailCallBacks: ItemDetailCallBacks? = null
    private val TAG = ShopLikeCommentAdapter::class.java.simpleName

    /**
     * Host hooks. Here onComment is called from the comment icon, the comment-count text and the
     * first comment line, contectToAuthor from the contact button, and onLikeTextClick from the
     * like summary text; each gets the position from the bind that set the listener.
     */
    interface ItemDetailCallBacks {
        fun onView(position: Int, itemId: String, imageList: ArrayList<SoldUnsoldItemBean>)
        fun onLikeTextClick(position: Int)
        fun contectToAuthor(position: Int, itemId: String, itemBean: SoldUnsoldItemBean)
        fun onComment(position: Int, itemID: String)
    }

    fun setCallback(itemCallBacks: ItemDetailCallBacks?) {
        this.itemDetailCallBacks = itemCallBacks
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for the same position; onCreateViewHolder ignores the type it receives.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(activity).inflate(R.layout.shoplikecomment_item, viewGroup, false)
        return MyViewHolder(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The listeners below all capture this same bean, so their changes are written into the
        // object held in list.
        val item: SoldUnsoldItemBean? = list?.get(position)
        // The stored int user ID is turned into text, e.g. 42 becomes "42", and compared ignoring
        // case with createdByID; on a match the contact button is hidden for the user's own item.
        if (("" + PreferenceManager.getIntPreference(activity, "userID")).equals(item?.createdByID, true)) {
            holder.btnContacAuthor.visibility = View.GONE
        } else {
            holder.btnContacAuthor.visibility = View.VISIBLE
        }

        // Shown only for a non-null, non-empty description, which is URL-decoded as UTF-8, so
        // "red%20shoes" or "red+shoes" both show as "red shoes".
        if (AppUtils.isStrNotNull(item?.itemDescription) && !item?.itemDescription.equals("", true)) {
            holder.displayDesc.visibility = View.VISIBLE
            try {
                holder.displayDesc.text = URLDecoder.decode("" + item?.itemDescription, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        } else {
            holder.displayDesc.visibility = View.GONE
        }

        //Item Details
        holder.displayPrice.text = "$ " + item!!.itemPrice
        if (AppUtils.isStrNotNull(item?.itemStatus)) {
            holder.displayStatus.visibility = View.VISIBLE
            // Status "0" shows as available; any other non-null value shows as sold.
            if (item?.itemStatus == "0") {
                holder.displayStatus.text = "Item Available"
            } else {
                holder.displayStatus.text = "Item Sold"
            }
        } else {
            holder.displayStatus.visibility = View.GONE
        }

        // The colour derived from colorCode is passed as both colour arguments of loadImage.
        val resColor = AppUtils.getColorCodeInt(item?.colorCode)
        AppUtils.loadImage(activity, holder.imageDisp, item?.imageUrl!!, resColor, resColor)

        AppUtils.isStrNotNull(categoryMode)

        // A new detector is built on each bind and stored in the holder, replacing the one from an
        // earlier bind.
        holder.gestureDetector = GestureDetector(activity, object : GestureListener() {
            override fun onDoubleTap(event: MotionEvent): Boolean {
                // The tapped flag belongs to the adapter, not to one row, and is set by every
                // double tap, so each double tap on any row runs the extreme-like branch.
                tapped = true
                if (tapped) {
                    AppUtils.animateHeart(holder.fireImg)
                    // The item changes only when it is not already extreme-liked. Without a plain
                    // like the count rises, e.g. 4 becomes 5; with a plain like the count stays,
                    // since that like was already counted. Status 3 is then posted. If the item is
                    // already extreme-liked, only the heart animation plays.
                    if (!item!!.isExtremeLike) {
                        item.isExtremeLike = true
                        if (!item.isLike) {
                            item.likeCount = item.likeCount + 1
                        }
                        holder.setData(item)
                        holder.shopPostLikeDislikeApi(item.itemId, 3)
                    }
                }
                return true
            }

            override fun onDoubleTapEvent(e: MotionEvent): Boolean {
                return false
            }

            // Returning true on the down event keeps the detector receiving the rest of the
            // gesture, which it needs to recognise the second tap.
            override fun onDown(event: MotionEvent): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return false
            }

            override fun onLongPress(e: MotionEvent) {
            }

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent) {
            }

            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                return false
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return false
            }
        })

        // Every touch on the image goes to the detector; its result, true on the down event
        // through onDown, is what lets the image keep getting the later events.
        holder.imageDisp.setOnTouchListener { v, event -> holder.gestureDetector!!.onTouchEvent(event) }
        // Draws the current like and comment state before the listeners are attached.
        holder.setData(item)

        holder.btnLike.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Status 1 adds a plain like and status 2 clears both plain and extreme like.
                // Examples: not liked with count 3 gives status 1, isLike true, count 4; liked or
                // extreme-liked with count 4 gives status 2, both flags false, the user's own
                // entry removed from likeDetailBeans, count 3.
                var status = -1
                if (!item!!.isExtremeLike && !item.isLike) {
                    status = 1
                } else {
                    status = 2
                }
                if (status == 2) {
                    item.isExtremeLike = false
                    item.isLike = false
                } else {
                    item.isLike = status == 1
                }

                // With status 1, isExtremeLike was already false by the first check, so this
                // branch is taken exactly when status is 1.
                if (status == 1 && !item.isExtremeLike) {
                    item.likeCount = item.likeCount + 1
                } else {
                    // The user's entry is matched by comparing userId with the stored int
                    // preference; if no entry matches, only the count drops.
                    if (item.likeDetailBeans!!.size > 0) {
                        for (i in 0 until item.likeDetailBeans!!.size) {
                            // This scan removes at most one entry, the first one whose userId
                            // matches the stored user ID. The break stops the loop right
                            // after removeAt, so the shifted indices are never read.
                            if (item.likeDetailBeans!!.get(i).userId==PreferenceManager.getIntPreference(activity, "userID")){
                                item.likeDetailBeans!!.removeAt(i)
                                break
                            }
                        }
                    }
                    item.likeCount = item.likeCount - 1
                }
                // The row is redrawn before the request is sent, so the screen changes without
                // waiting for the server.
                holder.setData(item)
                holder.shopPostLikeDislikeApi(item.itemId, status)
            }
        })

        holder.btnComment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Logger.e("TAG", "hello mediaId :: " + item?.itemId)
                if (itemDetailCallBacks != null) {
                    AppUtils.preventTwoClick(v)
                    // position is the value from this bind, not the holder's current adapter
                    // position.
                    itemDetailCallBacks!!.onComment(position, item!!.itemId)
                }
            }
        })

        holder.btnContacAuthor.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if (itemDetailCallBacks!=null) {
                    AppUtils.preventTwoClick(v)
                    itemDetailCallBacks!!.contectToAuthor(position,item!!.itemId,item)
                }
            }
        })

        //comment data
        holder.txtCommentNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (itemDetailCallBacks != null) {
                    AppUtils.preventTwoClick(v)
                    itemDetailCallBacks!!.onComment(position, item!!.itemId)
                }
            }
        })
        holder.txtCommentMsg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (itemDetailCallBacks != null) {
                    AppUtils.preventTwoClick(v)
                    itemDetailCallBacks!!.onComment(position, item!!.itemId)
                }
            }
        })
        holder.txtLike.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if (itemDetailCallBacks != null) {
                    AppUtils.preventTwoClick(v)
                    itemDetailCallBacks!!.onLikeTextClick(position)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return if (list == null) 0 else list!!.size
    }

    /**
     * Holds one row's views and draws its likes and comments; it is inner because it uses the
     * adapter's activity and TAG.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Assigned on every bind in onBindViewHolder before the image's touch listener reads it.
         */
        var gestureDetector: GestureDetector? = null

        //item details
        var imageDisp:ImageView = view.findViewById<ImageView>(R.id.imageDisp)
        var displayDesc:TextView = view.findViewById<TextView>(R.id.displayDesc)
        var displayPrice:TextView = view.findViewById<TextView>(R.id.displayPrice)
        var displayStatus:TextView = view.findViewById<TextView>(R.id.displayStatus)
        var btnContacAuthor:ImageView = view.findViewById<ImageView>(R.id.btnContacAuthor)



        //like and comment design
        private val likeLayout: LinearLayout = view.findViewById(R.id.likeLayout)
        /**
         * Horizontal strip of likers' photos, filled in setData.
         */
        private val imageRecycler: RecyclerView = view.findViewById(R.id.imageRecycler)
        val txtLike: TextView = view.findViewById(R.id.txtLike)
        val fireImg: ImageView = view.findViewById(R.id.fireImg)
        val btnLike: ImageView = view.findViewById(R.id.btnLike)
        val btnComment: ImageView = view.findViewById(R.id.btnComment)
        val txtCommentNo: TextView = view.findViewById(R.id.txtCommentNo)
        val txtCommentMsg: TextView = view.findViewById(R.id.txtCommentMsg)
        private val txtCommentMsg2: TextView = view.findViewById(R.id.txtCommentMsg2)



        /**
         * Redraws the like button, like summary, liker photos and comment lines from bean; it runs
         * on bind and after each like change. The button shows fire for an extreme like, the
         * selected heart for a plain like, otherwise the plain heart.
         */
        fun setData(bean: SoldUnsoldItemBean) {
            if (!bean.isExtremeLike) {
                if (bean.isLike)
                    btnLike.setImageResource(R.drawable.nw_ic_like_selected)
                else
                    btnLike.setImageResource(R.drawable.nw_ic_like_big)
            } else
                btnLike.setImageResource(R.drawable.ic_fire)
            val userDisplayName = PreferenceManager.getStringPreference(activity, "displayName")

            // Zero likes hide the summary and photo strip. One like names the first liker, or the
            // user's own display name when likeDetailBeans is empty, as right after this user
            // likes an item that had no likes, because a like adds to the count but no liker
            // entry. More likes name the first liker plus likeCount - 1 others, e.g. 5 likes give
            // "… and 4 others".
            if (bean.likeCount == 0) {
                likeLayout.visibility = View.GONE
                imageRecycler.visibility = View.GONE
                txtLike.visibility = View.GONE
            } else if (bean.likeCount == 1) {
                likeLayout.visibility = View.VISIBLE
                imageRecycler.visibility = View.VISIBLE
                txtLike.visibility = View.VISIBLE
                if (!bean.likeDetailBeans!!.isEmpty()) {
                    setLikeText(txtLike, bean.likeDetailBeans!![0].userName, 0)
                } else {
                    setLikeText(txtLike, userDisplayName, 0)
                }

            } else {
                likeLayout.visibility = View.VISIBLE
                imageRecycler.visibility = View.VISIBLE
                txtLike.visibility = View.VISIBLE
                if (bean.likeDetailBeans!= null && !bean.likeDetailBeans!!.isEmpty()) {
                    setLikeText(txtLike, bean.likeDetailBeans!![0].userName, bean.likeCount - 1)
                }
            }

            // The count text is a fixed resource string and does not show commentCount.
            if (bean.commentCount == 0) {
                txtCommentNo.visibility = View.GONE
            } else {
                txtCommentNo.visibility = View.VISIBLE
                txtCommentNo.text = activity.resources.getString(R.string.view_comments)
            }

            // While there are likes, a new layout manager and a new GalleryMemberPhotoAdapter over
            // likeDetailBeans are set on each call.
            if (bean.likeCount > 0) {
                val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                imageRecycler.setLayoutManager(layoutManager)
                // setData runs on every bind and like change; add the overlap decoration only once
                if (imageRecycler.itemDecorationCount == 0) {
                    imageRecycler.addItemDecoration(OverlapItemDecorator(-Math.round(activity.resources.getDimension(R.dimen._5sdp))))
                }
                imageRecycler.setAdapter(GalleryMemberPhotoAdapter(activity, bean.likeDetailBeans))
            }

            // One comment fills the first line; with two or more, the first line shows
            // commentBeans[1] and the second line commentBeans[0], and further entries are not
            // shown.
            if (bean.commentBeans == null || bean.commentBeans!!.size <= 0) {
                txtCommentMsg.visibility = View.GONE
                txtCommentMsg2.visibility = View.GONE
            } else if (bean.commentBeans!!.size == 1) {
                txtCommentMsg.visibility = View.VISIBLE
                setCommentText(txtCommentMsg, bean.commentBeans!![0].userName, bean.commentBeans!![0].commentMsg)
                txtCommentMsg2.visibility = View.GONE
            } else {
                txtCommentMsg.visibility = View.VISIBLE
                setCommentText(txtCommentMsg, bean.commentBeans!![1].userName, bean.commentBeans!![1].commentMsg)
                txtCommentMsg2.visibility = View.VISIBLE
                setCommentText(txtCommentMsg2, bean.commentBeans!![0].userName, bean.commentBeans!![0].commentMsg)
            }
        }

        /**
         * Builds "userName  commentMsg" with the name bold and white. Mention spans are set on the
         * message alone, at offsets from getSpans, before it is appended; appending a Spanned to a
         * SpannableStringBuilder carries its spans along, shifted past the name and the two
         * spaces.
         */
        private fun setCommentText(txtCommentMsg: TextView, userName: String?, commentMsg: String) {
            AppUtils.preventTwoClick(txtCommentMsg)

            val hashtagSpans = getSpans(commentMsg, '#')
            val calloutSpans = getSpans(commentMsg, '@')

            val finalSpannable = SpannableString(commentMsg)
            setSpanUname(finalSpannable, calloutSpans)

            val commentStr = SpannableStringBuilder(userName)
                    .append("  ").append(finalSpannable)
            commentStr.setSpan(ForegroundColorSpan(Color.rgb(255, 255, 255)), 0, userName!!.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            commentStr.setSpan(StyleSpan(Typeface.BOLD), 0, userName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // LinkMovementMethod is what routes taps in a TextView to ClickableSpan objects in its
            // text.
            txtCommentMsg.movementMethod = LinkMovementMethod.getInstance()
            txtCommentMsg.text = commentStr
        }

        fun getSpans(body: String?, prefix: Char): ArrayList<IntArray> {
            val spans = ArrayList<IntArray>()

            val pattern = Pattern.compile(prefix + "\\w+")
            val matcher = pattern.matcher(body)
            // Check all occurrences
            while (matcher.find()) {
                spans.add(intArrayOf(matcher.start(), matcher.end()))
            }
            return spans
        }

        /**
         * Prepends '#' to the tag it receives and looks the hashtag up through getHashtagIdApi.
         */
        var hashtagClick: HashtagColor.HashtagClick = object : HashtagColor.HashtagClick {
            override fun onHAshtag(tag: String) {
                getHashtagIdApi(StringBuilder("#$tag"))
            }
        }

        /**
         * Handler given to each CalloutLink span; it prepends '@' and looks the user up through
         * getUserIdApi.
         */
        var click: CalloutLink.Click = object : CalloutLink.Click {
            override fun onUserName(tag: String) {
                getUserIdApi(StringBuilder("@$tag"))
            }
        }

        /**
         * Puts a HashtagColor span, with hashtagClick as its handler, over each range from
         * getSpans.
         */
        private fun setSpanComment(commentsContent: SpannableString, hashtagSpans: ArrayList<IntArray>) {
            for (i in hashtagSpans.indices) {
                val span = hashtagSpans[i]
                val hashTagStart = span[0]
                val hashTagEnd = span[1]
                commentsContent.setSpan(HashtagColor(activity, hashtagClick), hashTagStart, hashTagEnd, 0)
            }
        }

        /**
         * Puts a CalloutLink span with the click handler over each mention range; setCommentText
         * calls it on the message before joining it to the name.
         */
        private fun setSpanUname(commentsUname: SpannableString, calloutSpans: ArrayList<IntArray>) {
            for (i in calloutSpans.indices) {
                val span = calloutSpans[i]
                val calloutStart = span[0]
                val calloutEnd = span[1]
                commentsUname.setSpan(CalloutLink(activity, click), calloutStart, calloutEnd, 0)
            }
        }

        /**
         * Builds the like summary as the liked_by string, two spaces and the user name; with num 0
         * the name is bold and white. Otherwise the name is styled from likedBy.length + 2, then "
         * and " and "<num> others" are appended and that last part is styled, e.g. num 4 styles
         * the final 8 characters, "4 others".
         */
        private fun setLikeText(txtLike: TextView, userName: String?, num: Int) {
            val likedBy = activity.getString(R.string.liked_by)
            val likeStr: SpannableStringBuilder
            if (num == 0) {
                likeStr = SpannableStringBuilder(likedBy)
                        .append("  ").append(userName)
                // The span starts at likedBy.length + 1, so it also covers the second of the two
                // separator spaces. The num > 0 branch starts at + 2, exactly on the name.
                likeStr.setSpan(ForegroundColorSpan(Color.rgb(255, 255, 255)), likedBy.length + 1, likeStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                likeStr.setSpan(StyleSpan(Typeface.BOLD), likedBy.length + 1, likeStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                val count = StringBuilder(num.toString())
                        .append(" others")
                likeStr = SpannableStringBuilder(likedBy)
                        .append("  ").append(userName)
                likeStr.setSpan(ForegroundColorSpan(Color.rgb(255, 255, 255)), likedBy.length + 2, likeStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                likeStr.setSpan(StyleSpan(Typeface.BOLD), likedBy.length + 2, likeStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The name's colour span is INCLUSIVE_INCLUSIVE, so it grows over the appended "
                // and ", which shows white but not bold, since the bold span is exclusive.
                likeStr.append(" and ")
                        .append(count)
                likeStr.setSpan(ForegroundColorSpan(Color.rgb(255, 255, 255)), likeStr.length - count.length, likeStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                likeStr.setSpan(StyleSpan(Typeface.BOLD), likeStr.length - count.length, likeStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            txtLike.text = likeStr
        }

        /**
         * LIKE / DISLIKE API FOR SHOP ITEMS
         */

        fun shopPostLikeDislikeApi(itemId: String, likeStatus: Int) {
            // Posts ItemId and Status with the access token; callers pass 1, 2 or 3 as set by the
            // like button and double tap, and LinkedHashMap keeps this field order.
            val hashMap = LinkedHashMap<String, String>()
            hashMap["AccessToken"] = AppUtils.getAccessToken(activity)
            hashMap["ItemId"] = itemId
            hashMap["Status"] = "" + likeStatus.toString()
            val retrofit = ApiClient.getClient()
            val apiInterface = retrofit!!.create(APIInterface::class.java)
            val call = apiInterface.shopPostLikeDislike(hashMap)
            // Subtracting the key logs a copy of the map without AccessToken, so the token does
            // not reach the log.
            Logger.e(TAG, "shoppostlikedislikehashmap:: " + (hashMap - "AccessToken"))
            AppUtils.showProgress(activity)
            RetrofitHelper(activity).callAPI(call, object : RetrofitHelper.StringRequestHandler() {

                // The result only hides the progress dialog; the response body is not read, and
                // the row was already redrawn by the caller.
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    AppUtils.hideProgressDialog()
                }

                override fun onResponseError(message: String) {
                    AppUtils.hideProgressDialog()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppUtils.hideProgressDialog()
                }

                // Without a connection the dialog is hidden here too; the slow-connection callback
                // below only shows a toast.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        AppUtils.hideProgressDialog()
                        Toast.makeText(activity, activity.getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) {
                        Toast.makeText(activity, activity.getString(R.string.internetIsSlow), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }

        fun getHashtagIdApi(tagName: StringBuilder) {
            // Looks a hashtag up by name, e.g. "#sale", and opens HashTagDetailActivity for it. A
            // false status hides the dialog and does nothing more; response errors, failures and
            // exceptions show ADMIN_ERROR.
            val hashMap = HashMap<String, String>()
            hashMap["HashTag"] = "" + tagName.toString()
            hashMap["Type"] = "1"

            AppUtils.showProgress(activity)
            GetHashtagIdFromNameAPI.getHashtagId(activity, hashMap, object : RetrofitHelper.StringRequestHandler() {

                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    AppUtils.hideProgressDialog()
                    if (status) {
                        try {
                            val jsonparser = JSONObject(fullResponse)
                            // Data.HashtagDetail is read with getString, which gives its JSON
                            // text, and Gson maps that text to HashtagListBean; a missing key
                            // throws JSONException, which is caught, so no screen opens.
                            val jsonObject = jsonparser.getJSONObject("Data")
                            val hashtagDetail = jsonObject.getString("HashtagDetail")
                            val gson = GsonBuilder().create()
                            val hashtagListBean = gson.fromJson(hashtagDetail, HashtagListBean::class.java)
                            val intent = Intent(activity, HashTagDetailActivity::class.java)
                            intent.putExtra("HashtagId", "" + hashtagListBean.hashTagId)
                            intent.putExtra("HashtagName", hashtagListBean.hashTagName)
                            intent.putExtra("HashtagUrl", hashtagListBean.randomPicUrl)
                            intent.putExtra(Constant.FROMVIEW, Constant.ALBUM)
                            intent.putExtra("HashtagPost",hashtagListBean.hashTagPostCountStr)
                            activity.startActivity(intent)

                        } catch (e: JSONException) {
                            e.stackTrace
                        }

                    }
                }

                override fun onResponseError(message: String) {
                    AppUtils.hideProgressDialog()
                    Toast.makeText(activity, activity.getString(R.string.ADMIN_ERROR), Toast.LENGTH_SHORT).show()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppUtils.hideProgressDialog()
                    Toast.makeText(activity, activity.getString(R.string.ADMIN_ERROR), Toast.LENGTH_SHORT).show()
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        AppUtils.hideProgressDialog()
                        Toast.makeText(activity, activity.getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show()
                    }

                }

                override fun onException(exception: String) {
                    AppUtils.hideProgressDialog()
                    Toast.makeText(activity, activity.getString(R.string.ADMIN_ERROR), Toast.LENGTH_SHORT).show()
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    if (!isInternetFast) {
                        Toast.makeText(activity, activity.getString(R.string.internetIsSlow), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }

        fun getUserIdApi(tag: StringBuilder) {
            // Resolves a mention such as "@sam" to a user ID and opens UserProfileActivity as a
            // friend profile for a result. Unlike the hashtag lookup, no progress dialog is shown;
            // a false status shows user_not_found.
            Logger.e(TAG, "user name :: $tag")
            val hashMap = LinkedHashMap<String, String>()
            hashMap["FriendUsername"] = "" + tag.toString()
            Logger.d(TAG, "findUserIdFromUserName hashMap :: $hashMap")
            GetUserIdFromNameAPI.callAPIUserId(activity, hashMap, object : StringRequestHandler() {

                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    if (status) {
                        try {
                            val jsonObject = JSONObject(fullResponse)
                            val dataObj = jsonObject.getJSONObject("Data")
                            // optString, unlike getString, does not throw when FriendId is absent.
                            val userID = dataObj.optString("FriendId")
                            val intent = Intent(activity, UserProfileActivity::class.java)
                            intent.putExtra("UserID", userID)
                            intent.putExtra("isFriendProfile", true)
                            activity.startActivityForResult(intent, 204)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    } else {
                        Toast.makeText(activity, activity.getString(R.string.user_not_found), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // The base handler runs first, then the error toast is shown.
                    super.onFailure(call, t)
                    Toast.makeText(activity, activity.getString(R.string.ADMIN_ERROR), Toast.LENGTH_SHORT).show()
                }

                override fun onResponseError(message: String) {
                    super.onResponseError(message)
                    Toast.makeText(activity, activity.getString(R.string.ADMIN_ERROR), Toast.LENGTH_SHORT).show()
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        Toast.makeText(activity, activity.getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) {
                        Toast.makeText(activity, activity.getString(R.string.internetIsSlow), Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }
    }

    fun setItemList(itemList: ArrayList<SoldUnsoldItemBean>) {
        // Only the list reference is replaced; rows change once the caller notifies the adapter.
        this.list = itemList
    }
}
