/*
 * Shows one shop item in a horizontal, page-snapping list and lets the user comment on it, view
 * its likes, share it, edit it or send it to chat contacts. onCreate wires the views, reads the
 * launching extras into fields and a first adapter, then fetches fresh item details from the
 * server, which replace the list and rebuild the adapter; onRestart repeats that fetch. Adapter
 * callbacks open the comment or like screens, or run a block-status check that either sends the
 * item into a chat with its creator or offers an unblock. The mode field controls the edit button
 * and an adapter flag, and editing overwrites it before the next refresh.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.ui.activity.GalleryPostLikeListActivity
import com.obvaza.android.app.ui.activity.NewCreateShopItemActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.ShopCommentListActivity
import com.obvaza.android.app.ui.adapter.ShopLikeCommentAdapter
import com.obvaza.android.app.ui.dailog.ContactDialog
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.ShareMedia
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.util.Objects

class ShopItemLikeCommentActivity : ParentActivity() {
    private var imgBack: ImageView? = null
    private var txtTitle: TextView? = null
    private var creatorUserName: String? = null
    private var creatorUserImage: String? = null
    var recycleItem: RecyclerView? = null
    private var itemId: String? = null
    /**
     * Assigned only in getIntentData and editShopItem, so reading it before an extras bundle
     * arrives throws UninitializedPropertyAccessException.
     */
    private lateinit var mode: String
    var rlAddItem: RelativeLayout? = null
    var itemAdapter: ShopLikeCommentAdapter? = null
    private var mediaArray: List<String>? = null
    private var categoryMode: String? = null
    /**
     * One-based page index once scrolling settles; before that it holds the "Position" extra
     * passed in by the caller.
     */
    var currentPosition = 0
    var bean: SoldUnsoldItemBean? = null
    var txtCount: TextView? = null
    var isFriendCategory: Boolean? = null
    var layoutManager: LinearLayoutManager? = null
    private var imgSend: ImageView? = null
    private var imgEdit: ImageView? = null
    private var imgShareApp: ImageView? = null
    /**
     * The adapter shows this list, which holds at most the one current item in the code here: it
     * is reset by setUIData, filled from the extras and cleared and refilled by each detail fetch.
     */
    private var detailItemArray: ArrayList<SoldUnsoldItemBean> = ArrayList()
    private var selectedCategoryItemId: String? = null
    private var categoryName: String? = null
    private var categoryDesc: String? = null
    var myUserId = 0
    /**
     * Read from the "UserId" extra; used as the chat receiver and as the id sent to the
     * block/unblock call.
     */
    private var createdUserId = 0
    private var progress: SpinKitView? = null
    /**
     * Set from the server's block-status response and flipped after a successful block or unblock,
     * so it controls the alert's button label and action.
     */
    private var isBlockedByMe = false
    private var categoryType = 0
    private var requestedStatus = 0
    private var fromView: String? = null
    private var categoryid: String? = null

    /**
     * The order matters: views must exist before getIntentData writes to them, and setUIData
     * resets the list before getIntentData adds the bean. The detail fetch runs last because it
     * needs bean.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_shoplikecomment)
        initUIView()
        registerForClickEvent()
        setUIData()
        getIntentData()
        if (bean != null) {
            getShopItemDetail(bean!!.itemId)
        }
    }

    /**
     * Besides finding the views, sets up a horizontal LinearLayoutManager with a PagerSnapHelper
     * so each fling settles on exactly one item, like a pager.
     */
    override fun initUIView() {
        super.initUIView()
        progress = findViewById(R.id.progress)
        txtTitle = findViewById(R.id.txtTitle)
        imgSend = findViewById(R.id.imgSend)
        imgShareApp = findViewById(R.id.imgShareApp)
        imgEdit = findViewById(R.id.imgEdit)
        imgBack = findViewById(R.id.imgBack)
        rlAddItem = findViewById(R.id.rlAddItem)
        recycleItem = findViewById(R.id.recycleItem)
        txtCount = findViewById(R.id.txtCount)

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycleItem!!.layoutManager = layoutManager
        layoutManager!!.findFirstVisibleItemPosition()
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recycleItem)
    }

    /**
     * The launching intent must carry extras with a non-null "AlbumMode" and a SoldUnsoldItemBean
     * under "categoryArray"; the adapter is created only inside this branch and is dereferenced
     * right after it.
     */
    fun getIntentData() {
        myUserId = PreferenceManager.getIntPreference(this, "userID")
        val bundle = intent.extras
        if (bundle != null) {
            categoryid = bundle.getString("CategoryId")
            mode = bundle.getString("AlbumMode")!!
            isFriendCategory = bundle.getBoolean("IsFriendAlbum")
            categoryMode = bundle.getString("mode")
            categoryName = bundle.getString("CategoryName")
            categoryDesc = bundle.getString("CategoryDescription")
            createdUserId = bundle.getInt("UserId")
            bean = bundle.getSerializable("categoryArray") as SoldUnsoldItemBean
            detailItemArray.add(bean!!)
            txtTitle!!.text = "" + bean!!.itemName
            // Owner modes ("edit" or "available", any case) show the edit button and pass false as
            // the adapter's sixth argument; every other mode hides edit, records the creator's
            // name and image for chat, and passes true.
            if (mode.equals("edit", ignoreCase = true) || mode.equals("available", ignoreCase = true)) {
                imgSend!!.visibility = View.VISIBLE
                imgEdit!!.visibility = View.VISIBLE
                itemId = bundle.getString("itemId")
                currentPosition = bundle.getInt("Position")
                categoryType = bundle.getInt("categoryType")
                txtCount!!.visibility = View.GONE
                itemAdapter = ShopLikeCommentAdapter(
                    this,
                    detailItemArray,
                    isFriendCategory,
                    mode,
                    currentPosition,
                    false,
                    categoryMode
                )
            } else {
                imgSend!!.visibility = View.VISIBLE
                imgEdit!!.visibility = View.GONE
                itemId = bundle.getString("itemId")
                currentPosition = bundle.getInt("Position")
                // Prefixing with "" turns a null field into the text "null" instead of null, so
                // the non-null assertions in contectToAuthor pass once this branch has run.
                creatorUserName = "" + bean!!.creatorName
                creatorUserImage = "" + bean!!.creatorProfileImage
                txtCount!!.visibility = View.GONE
                itemAdapter = ShopLikeCommentAdapter(
                    this,
                    detailItemArray,
                    isFriendCategory,
                    mode,
                    currentPosition,
                    true,
                    categoryMode
                )
            }
        }
        itemAdapter!!.setCallback(detailCallBacks)
        recycleItem!!.adapter = itemAdapter
        recycleItem!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {}
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Page counter shown as "current / total"
                        currentPosition = layoutManager!!.findFirstVisibleItemPosition() + 1
                        txtCount!!.text = "" + currentPosition + " / " + detailItemArray.size
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {}
                }
            }
        })
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack!!.setOnClickListener(this)
        imgSend!!.setOnClickListener(this)
        imgShareApp!!.setOnClickListener(this)
        imgEdit!!.setOnClickListener(this)
    }

    override fun setUIData() {
        super.setUIData()
        detailItemArray = ArrayList()
    }

    /**
     * The on-screen back button returns RESULT_CANCELED, while the system back key goes through
     * back() and returns RESULT_OK, so the caller can tell the two exits apart.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.imgBack -> {
                setResult(RESULT_CANCELED, Intent())
                finish()
            }
            R.id.imgSend -> {
                // itemId.toString() yields the text "null" if the "itemId" extra was absent.
                selectContactDialog(itemId.toString())
            }
            R.id.imgEdit -> {
                editShopItem(bean!!)
            }
            R.id.imgShareApp -> {
                shareShopItem(imgShareApp!!, bean!!)
            }
        }
    }

    /**
     * createdByID must parse as an Int or toInt throws NumberFormatException before the edit
     * screen opens.
     */
    private fun editShopItem(categoryArray: SoldUnsoldItemBean) {
        val createdByID = categoryArray.createdByID!!.toInt()
        Logger.e(TAG, "jordan mode: $categoryMode")
        val intent = Intent(this, NewCreateShopItemActivity::class.java)
        intent.putExtra("CategoryId", categoryid)
        intent.putExtra("itemId", categoryArray.itemId)
        intent.putExtra("categoryArray", bean)
        intent.putExtra("mode", categoryMode)
        intent.putExtra("CategoryName", categoryName + "")
        intent.putExtra("CategoryDescription", categoryDesc + "")
        intent.putExtra("Position", currentPosition)
        intent.putExtra("UserId", createdByID)
        intent.putExtra("IsFriendAlbum", isFriendCategory)
        val soldUnsoldPage = "0"
        // Overwrites the mode field, so the detail fetch run by onRestart uses this new mode.
        // Example: isFriendCategory false and categoryType 1 gives "edit", so the rebuilt adapter
        // receives false; isFriendCategory true gives "soldUnsold", so it receives true.
        mode = if (isFriendCategory!! || categoryType == 2) {
            "soldUnsold"
        } else {
            "edit"
        }
        intent.putExtra("AlbumMode", mode)
        // The sold/unsold page extra is only sent in that mode, always with the value "0".
        if (mode == "soldUnsold") {
            intent.putExtra("soldUnsoldPage", soldUnsoldPage)
        }
        // Request code 201; no onActivityResult is shown here, and the refresh happens through
        // onRestart when this screen returns to the foreground.
        startActivityForResult(intent, 201)
    }

    var detailCallBacks: ShopLikeCommentAdapter.ItemDetailCallBacks = object : ShopLikeCommentAdapter.ItemDetailCallBacks {
        override fun onView(
            position: Int,
            itemId: String,
            bean: ArrayList<SoldUnsoldItemBean>
        ) {
            // Adopts the adapter's list as the activity's own, so onLikeTextClick indexes the same
            // items the adapter displays.
            detailItemArray = bean
        }

        override fun onComment(position: Int, itemId: String) {
            val intent = Intent(this@ShopItemLikeCommentActivity, ShopCommentListActivity::class.java)
            intent.putExtra("Comment Activity", "view")
            intent.putExtra(Constant.FROMVIEW, Constant.SHOP_COMMENT)
            intent.putExtra("itemId", itemId)
            // Request code 205; the comment screen gets only the item id and view flags, and the
            // detail fetch in onRestart picks up new comment data afterwards.
            startActivityForResult(intent, 205)
        }

        override fun contectToAuthor(
            position: Int, itemId: String, bean: SoldUnsoldItemBean
        ) {

            Logger.e(
                "contectToAuthor--", "$createdUserId==$creatorUserName==$creatorUserImage"
            )
            // The id checked for blocking comes from the tapped bean, while the name and image
            // come from fields set only in the non-owner branch of getIntentData.
            checkBlockUser(bean.createdByID!!.toInt(), creatorUserName!!, creatorUserImage!!)
        }

        override fun onLikeTextClick(position: Int) {
            val itemId = detailItemArray[position].itemId
            val intent = Intent(this@ShopItemLikeCommentActivity, GalleryPostLikeListActivity::class.java)
            intent.putExtra("itemId", itemId)
            intent.putExtra(Constant.FROMVIEW, Constant.SHOP_COMMENT)
            startActivity(intent)
        }
    }

    /**
     * Sends the current item into a chat with each contact picked in ContactDialog, building a
     * fresh ShareMedia per contact so every receiver gets its own message.
     */
    var clickEvent: ContactDialog.ClickEvent = object : ContactDialog.ClickEvent {
        override fun onContactClick(chatMemberBeanArrayList: List<ChatMemberBean>) {
            for (i in chatMemberBeanArrayList!!.indices) {
                // The contact's contactType is passed to shareShop in the slot where
                // checkBlockUser passes a fixed 1.
                val memberId = chatMemberBeanArrayList[i].contactType
                val contactName = chatMemberBeanArrayList[i].userDisplayName
                val contactProfile = chatMemberBeanArrayList[i].userImage
                val ejjaberUserName =
                    chatMemberBeanArrayList[i].ejjaberUserName
                val receiverUserId = chatMemberBeanArrayList[i].userId
                val castMedia = ShareMedia(
                    this@ShopItemLikeCommentActivity,
                    myUserId,
                    ChatMimeType.SHOP,
                    contactName,
                    contactProfile!!,
                    receiverUserId
                )
                castMedia.shareShop(
                    bean!!.createdByID!!.toInt(),
                    creatorUserName,
                    creatorUserImage,
                    categoryid!!.toInt(),
                    "",
                    bean!!.itemId!!.toInt(),
                    bean!!.itemName,
                    bean!!.imageUrl,
                    bean!!.itemDescription,
                    bean!!.itemPrice,
                    memberId,
                    receiverUserId,
                    ejjaberUserName
                )
            }
        }
    }

    /**
     * Blocks a quick second tap, then hands the item image and a caption to AppUtils for sharing.
     */
    private fun shareShopItem(view: View, bean: SoldUnsoldItemBean) {
        AppUtils.preventTwoClick(view)

        // When itemName is empty the caption starts with the price line; otherwise the name comes
        // first.
        var itemContent: String =
            if (AppUtils.isStrNotNull(bean.itemName)) "Item Name :${bean.itemName}\n                Item Price : $ ${bean.itemPrice}\n                Look at the shared Shop created by ${bean.creatorName} with PM APP!${
                getString(
                    R.string.share_app_content
                )
            }"
            else "Item Price : $ ${bean.itemPrice}\n            Look at the shared Shop created by ${bean.creatorName} with PM APP!${getString(R.string.share_app_content)}"

        AppUtils.shareAndDownloadMedia(
            this,
            bean.imageUrl,
            itemContent
        )
    }

    /**
     * Asks the server whether the user is blocked before opening a chat with the item's creator.
     * Each failure path only hides the progress dialog, and a slow connection also shows a toast.
     */
    private fun checkBlockUser(senderUserId: Int, userName: String, userProfile: String) {
        AppUtils.showProgress(this)
        val selQuery: MutableMap<String, String?> = LinkedHashMap()
        selQuery["AccessToken"] = AppUtils.getAccessToken(this)
        selQuery["FriendId"] = "" + senderUserId.toString()
        // FriendId is the decimal text of the id, e.g. 42 becomes "42".
        val call = ApiClient.getClient().create(APIInterface::class.java).checkeBlockedUserStatus(selQuery)
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.internetIsSlow))
                }
            }

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.e("checkBlockUser", "" + fullResponse)
                AppUtils.hideProgressDialog()
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        // optJSONObject returns null when "Data" is missing or not an object, and
                        // the next line would then throw NullPointerException, which the
                        // JSONException catch does not cover.
                        val jsonDataObj = jsonObject.optJSONObject("Data")
                        isBlockedByMe = jsonDataObj.optBoolean("IsBlockedByMe")
                        // Stored in a field, but nothing in this class reads it.
                        requestedStatus = jsonDataObj.optInt("IsRequested")
                        if (!isBlockedByMe) {
                            selectedCategoryItemId = itemId.toString()
                            // The receiver is the "UserId" extra, not the bean's createdByID that
                            // was just checked.
                            val receiverUserId = createdUserId
                            val castMedia = ShareMedia(
                                this@ShopItemLikeCommentActivity,
                                myUserId,
                                ChatMimeType.SHOP,
                                userName,
                                userProfile,
                                receiverUserId
                            )
                            castMedia.shareShop(
                                bean!!.createdByID!!.toInt(),
                                userName,
                                userProfile,
                                categoryid!!.toInt(),
                                "",
                                bean!!.itemId!!.toInt(),
                                bean!!.itemName,
                                bean!!.imageUrl,
                                bean!!.itemDescription,
                                bean!!.itemPrice,
                                1,
                                receiverUserId,
                                bean!!.ejjaberUserName
                            )
                        } else {
                            // This is the only caller of the alert, and it runs only when
                            // isBlockedByMe is true, so the dialog offers UNBLOCK.
                            displayAlertForBlockUser("Please unblock $userName first to send a message.")
                        }
                        Logger.d(TAG, "IsBlock$jsonObject")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }


    /**
     * Records the chosen item id, then opens a non-cancelable contact picker whose selection is
     * handled by clickEvent.
     */
    private fun selectContactDialog(catitemId: String) {
        selectedCategoryItemId = catitemId
        val dialog = ContactDialog(this@ShopItemLikeCommentActivity)
        // requireNonNull throws if the dialog has no window yet; the transparent background lets
        // the dialog's own layout shape show.
        Objects.requireNonNull(dialog.window)!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCallback(clickEvent)
        dialog.show()
    }

    /**
     * Signals RESULT_OK so the caller can refresh its own list after this screen closes.
     */
    private fun back() {
        val returnIntent = Intent()
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * The label and the action both come from isBlockedByMe, so they always agree: true gives
     * UNBLOCK and ACTION_UNBLOCK_USER, false gives BLOCK and ACTION_BLOCK_USER.
     */
    private fun displayAlertForBlockUser(message: String) {
        val positiveBtnStr: String = if (isBlockedByMe) "UNBLOCK" else "BLOCK"
        AlertHelper.showAlertDialogOKCancel(this,
            "",
            message,
            true,
            true,
            positiveBtnStr,
            "CANCEL",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    val actionStr = if (isBlockedByMe) ACTION_UNBLOCK_USER else ACTION_BLOCK_USER
                    callBlockUnblockUser(actionStr)
                }

                override fun onNegative() {}
            })
    }

    /**
     * Sends the block or unblock action for createdUserId. On success it only flips isBlockedByMe
     * and shows a toast; the chat is not opened again automatically, so the user must tap again.
     */
    private fun callBlockUnblockUser(action: String) {
        val selQuery: MutableMap<String, String?> = LinkedHashMap()
        selQuery["AccessToken"] = AppUtils.getAccessToken(this)
        selQuery["action"] = action
        selQuery["blockUserId"] = "" + createdUserId.toString()
        AppUtils.showProgress(this)
        // The cast relies on LinkedHashMap being a subclass of HashMap; it would throw
        // ClassCastException if selQuery were built as another map type.
        BlockUnblockUserAPI.blockUnBlockUser(this, selQuery as HashMap<String, String>, object : StringRequestHandler() {
            public override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    // Any action other than "block", compared without case, is treated as an
                    // unblock.
                    if (action.equals(ACTION_BLOCK_USER, ignoreCase = true)) {
                        showToast("$creatorUserName has been blocked")
                        isBlockedByMe = true
                    } else {
                        showToast("$creatorUserName has been unblocked")
                        isBlockedByMe = false
                    }
                } else {
                    showToast(message)
                }
            }

            public override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            public override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(resources.getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Runs when returning from the edit, comment or like screens, so the shown item reflects
     * changes made there.
     */
    override fun onRestart() {
        super.onRestart()
        if (bean != null) {
            getShopItemDetail(bean!!.itemId)
        }
    }

    /**
     * Replaces the list contents with the server's copy of the item and builds a new adapter, so
     * the old adapter's state, including scroll position, is discarded. Errors other than
     * JSONException are not caught here, and the spinner stays visible when no onSuccess arrives.
     */
    private fun getShopItemDetail(itemId: String) {
        if (progress != null) {
            progress!!.visibility = View.VISIBLE
        }
        val selQuery: MutableMap<String, String?> = LinkedHashMap()
        selQuery["AccessToken"] = AppUtils.getAccessToken(this)
        selQuery["ItemId"] = itemId
        val call = ApiClient.getClient().create(APIInterface::class.java).shopItemDetail(selQuery)
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (progress != null) {
                    progress!!.visibility = View.GONE
                }
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullResponse)
                        // getString throws JSONException when "Data" is absent; that exception is
                        // recorded to Crashlytics and the current item stays on screen.
                        val data = jsonObject.getString("Data")
                        bean = GsonBuilder().create().fromJson(data, SoldUnsoldItemBean::class.java)
                        if (bean != null) {
                            detailItemArray.clear()
                            detailItemArray.add(bean!!)
                            itemAdapter = ShopLikeCommentAdapter(
                                this@ShopItemLikeCommentActivity,
                                detailItemArray,
                                isFriendCategory!!,
                                mode,
                                currentPosition,
                                !(mode.equals("edit", ignoreCase = true) || mode.equals("available", ignoreCase = true)),
                                categoryMode!!
                            )
                            if (itemAdapter != null) {
                                itemAdapter!!.setCallback(detailCallBacks)
                            }
                            if (recycleItem != null) {
                                recycleItem!!.adapter = itemAdapter
                            }
                        }
                    } catch (e: JSONException) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        })
    }

    /**
     * Holds the block/unblock action values sent to the server and a static handle to the most
     * recently created instance.
     */
    companion object {
        private val TAG = ShopItemLikeCommentActivity::class.java.simpleName
        const val ACTION_BLOCK_USER = "block"
        const val ACTION_UNBLOCK_USER = "unblock"
        const val POST_AVAILABLE = "available"
        const val POST_EDIT = "edit"
        const val POST_ADD = "add"
        const val POST_SOLDUNSOLD = "soldUnsold"
        /**
         * Set in onCreate and never cleared, so killActivity finishes the last created instance
         * even if it has already finished.
         */
        private var activity: Activity? = null
        fun killActivity() {
            activity?.finish()
        }
    }
}
