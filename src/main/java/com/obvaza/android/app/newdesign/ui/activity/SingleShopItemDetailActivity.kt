/*
 * Shows one shop item fetched by the id in the launching intent, in a horizontal list that pages
 * one item at a time. onCreate binds the views and click handlers, resets the item list and then
 * reads the extras, which starts the detail request. A successful response fills bean, the
 * category and creator fields and the adapter, and later actions read those fields. Adapter
 * callbacks open comments or likes, or check block status before sharing the item to its creator.
 * The send button shares it to contacts picked in a dialog, and the share button passes it to the
 * system share flow.
 */
package com.obvaza.android.app.newdesign.ui.activity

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

import com.google.gson.GsonBuilder
import com.obvaza.android.app.R
import com.obvaza.android.app.api.BlockUnblockUserAPI
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.ui.activity.GalleryPostLikeListActivity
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

class SingleShopItemDetailActivity : ParentActivity() {
    /**
     * Stays null until getItemDetail succeeds; the share button and the contact callback check it
     * before use.
     */
    var bean: SoldUnsoldItemBean? = null
    private var creatorUserName: String? = null
    private var creatorUserImage: String? = null
    /**
     * The same list instance is handed to the adapter, and onLikeTextClick indexes into it, so it
     * must match what the adapter shows.
     */
    private var detailItemArray: ArrayList<SoldUnsoldItemBean> = ArrayList()
    /**
     * The item creator's id, parsed from bean; it is the target of block/unblock and the recipient
     * when contacting the author.
     */
    private var createdUserId: Int = 0
    /**
     * Set from the server block check and updated after a successful block or unblock; it picks
     * the alert label and the next action.
     */
    private var isBlockedByMe: Boolean = false
    private var requestedStatus: Int = 0
    private var selectedCategoryItemId: String? = null
    var myUserId: Int = 0
    private var shopItemId: String? = null
    private var itemId: String? = null
    private var categoryid: String? = null
    private var fromView : String? = null
    private var from: Int = 0
    /**
     * One-based index of the page left visible after a scroll settles; it is 0 when the adapter is
     * first built.
     */
    var currentPosition: Int = 0

    private var categoryMode: String? = null


    /**
     * The order matters: views must be bound before listeners are attached with !!, and setUIData
     * resets the list before getIntentData starts the load that appends to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_shoplikecomment)
        initUIView()
        registerForClickEvent()
        setUIData()
        getIntentData()

    }

    private var txtTitle: TextView? = null
    private var imgSend: ImageView? = null
    private var imgShareApp: ImageView? = null
    private var imgEdit: ImageView? = null
    private var imgBack: ImageView? = null
    var rlAddItem: RelativeLayout? = null
    var recycleItem: RecyclerView? = null
    var layoutManager : LinearLayoutManager? = null
    var txtCount: TextView? = null
    private var mediaArray: List<String>? = null
    /**
     * A horizontal LinearLayoutManager with a PagerSnapHelper makes each swipe settle on exactly
     * one item.
     */
    override fun initUIView() {
        super.initUIView()
        txtTitle = findViewById(R.id.txtTitle)
        imgSend = findViewById(R.id.imgSend)
        imgShareApp = findViewById(R.id.imgShareApp)
        imgEdit = findViewById(R.id.imgEdit)
        imgBack = findViewById(R.id.imgBack)
        rlAddItem = findViewById(R.id.rlAddItem)
        recycleItem = findViewById(R.id.recycleItem)
        txtCount = findViewById(R.id.txtCount)
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false)
        recycleItem!!.layoutManager = layoutManager
        val snapHelperStart = PagerSnapHelper()
        layoutManager!!.findFirstVisibleItemPosition()
        snapHelperStart.attachToRecyclerView(recycleItem)


    }
    /**
     * Requires intent extras (the !! throws otherwise). mode, isFriendCategory and categoryMode
     * are set here before getItemDetail, because the adapter built in its response dereferences
     * all three with !!.
     */
    fun getIntentData() {
        myUserId = PreferenceManager.getIntPreference(this, "userID")
        val intent = intent.extras!!
        fromView = intent.getString(Constant.FROMVIEW)
        shopItemId = intent.getString("shopItemID")
        mode = POST_SOLDUNSOLD
        isFriendCategory = true
        categoryMode = "2"
        currentPosition = 0
        // On this screen the edit icon is hidden, send is shown and the page counter is hidden.
        imgEdit!!.visibility = View.GONE
        imgSend!!.visibility = View.VISIBLE
        txtCount!!.visibility = View.GONE
        getItemDetail()

        recycleItem!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                    }

                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // The first visible index is zero-based, so +1 gives a human count: with
                        // one loaded item, index 0 gives "1 / 1".
                        currentPosition =
                            ((layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()) + 1
                        txtCount!!.text = currentPosition.toString() + " / " + detailItemArray.size
                        Logger.e("position", currentPosition.toString())


                    }
                }
            }
        })

    }
    /**
     * Back Action
     */
    private fun back() {
        val mIntent: Intent
        // Both checks ignore case, and a null fromView compares unequal, so a missing extra takes
        // the else branch to the home screen; "LIST" or "Msg" just closes this screen.
        if (fromView.equals("List",true) || fromView.equals("msg",true)){
            finish()
        }else {
            mIntent = Intent(this, NewHomeActivity::class.java)
            // Passes the from field, which this class leaves at its initial 0.
            mIntent.putExtra("fromView", from)
            startActivity(mIntent)
            finish()
        }
    }

    /**
     * check whether user is block or unblock previously.
     */
    private fun checkBlockUser(senderUserId: Int, userName: String, userProfile: String) {
        // Asks the server whether the creator is blocked. Only a success with status true is acted
        // on; failures and error responses are ignored without any message.
        val map = mutableMapOf<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["FriendId"] = "" + senderUserId
        val call = ApiClient.getClient().create(APIInterface::class.java).checkeBlockedUserStatus(map)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {}
            override fun onResponseError(message: String) {}
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.e("checkBlockUser","" + fullResponse)
                if (status) {
                    try {
                        val json = JSONObject(fullResponse)
                        val data = json.optJSONObject("Data")
                        // A missing IsBlockedByMe reads as false, which lets the share go ahead.
                        isBlockedByMe = data.optBoolean("IsBlockedByMe")
                        requestedStatus = data.optInt("IsRequested")
                        if (!isBlockedByMe) {
                            selectedCategoryItemId = "" + itemId
                            val activity = this@SingleShopItemDetailActivity
                            val ShareMedia = ShareMedia(activity, myUserId, ChatMimeType.SHOP,userName,userProfile,createdUserId)

                            // Sends the loaded item as a shop chat message to the creator, with
                            // contact type 1 and createdUserId as recipient; bean, its ids and
                            // categoryid must already be loaded, since each is converted with !!
                            // and toInt.
                            ShareMedia.shareShop(bean!!.createdByID!!.toInt(),bean!!.creatorName,userProfile, categoryid!!.toInt(),
                                "", bean!!.itemId!!.toInt(),bean!!.itemName,bean!!.imageUrl,bean!!.itemDescription, bean!!.itemPrice,1,createdUserId,bean!!.ejjaberUserName!!)



                        } else {
                            // Only reached when isBlockedByMe is true, so the alert offers
                            // UNBLOCK.
                            this@SingleShopItemDetailActivity.displayAlertForBlockUser("Please unblock $userName first to send a message.")
                        }
                        Logger.d(TAG, "IsBlock$json")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {}
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                // A slow connection only shows a toast; the request still proceeds.
                if (!isInternetFast) showToast(getString(R.string.internetIsSlow))
            }
        })
    }

    /**
     * The positive button runs the opposite of the current state: blocked leads to unblock, not
     * blocked leads to block.
     */
    private fun displayAlertForBlockUser(message: String) {
        val positiveLabel = if (isBlockedByMe) "UNBLOCK" else "BLOCK"
        AlertHelper.showAlertDialogOKCancel(this, "", message,
            true, true, positiveLabel, "CANCEL", object : AlertHelper.AlertButtonCallBacks() {
                override fun onNegative() {}
                override fun onPositive() {
                    callBlockUnblockUser(if (isBlockedByMe) ACTION_UNBLOCK_USER else ACTION_BLOCK_USER)
                }
            })
    }

    /**
     * Shows a progress dialog first; every callback that ends the request hides it again,
     * including the no-internet case.
     */
    private fun callBlockUnblockUser(action: String) {
        val map = LinkedHashMap<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["action"] = action
        map["blockUserId"] = "" + createdUserId
        AppUtils.showProgress(this)
        BlockUnblockUserAPI.blockUnBlockUser(this, map,
            object : StringRequestHandler() {
                override fun onResponseError(message: String) {
                    AppUtils.hideProgressDialog()
                    this@SingleShopItemDetailActivity.showToast(this@SingleShopItemDetailActivity.resources.getString(R.string.ADMIN_ERROR))
                }
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    AppUtils.hideProgressDialog()
                    if (status) {
                        // Only a status-true response changes state: after "block" isBlockedByMe
                        // becomes true, after "unblock" it becomes false.
                        isBlockedByMe = action.equals(ACTION_BLOCK_USER, true)
                        if (action.equals(ACTION_BLOCK_USER, true)) this@SingleShopItemDetailActivity.showToast(this@SingleShopItemDetailActivity.creatorUserName + " has been blocked")
                        else this@SingleShopItemDetailActivity.showToast(this@SingleShopItemDetailActivity.creatorUserName + " has been unblocked")
                    } else this@SingleShopItemDetailActivity.showToast(message)
                }
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppUtils.hideProgressDialog()
                    this@SingleShopItemDetailActivity.showToast(this@SingleShopItemDetailActivity.resources.getString(R.string.ADMIN_ERROR))
                }
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        AppUtils.hideProgressDialog()
                        this@SingleShopItemDetailActivity.showToast(this@SingleShopItemDetailActivity.getString(R.string.noInternetConnection))
                    }
                }
                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) this@SingleShopItemDetailActivity.showToast(this@SingleShopItemDetailActivity.resources.getString(R.string.internetIsSlow))
                }
            })
    }
    /**
     * The action strings are sent as the "action" parameter; POST_SOLDUNSOLD is the mode handed to
     * the adapter.
     */
    companion object {
        private val TAG = SingleShopItemDetailActivity::class.java.simpleName
        const val POST_EDIT = "edit"
        const val POST_SOLDUNSOLD = "soldUnsold"
        const val ACTION_BLOCK_USER = "block"
        const val ACTION_UNBLOCK_USER = "unblock"
    }


    /**
     * The activity is the listener for all four icons, and onClick dispatches on the view id;
     * imgEdit is registered even though getIntentData hides it.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack!!.setOnClickListener(this)
        imgSend!!.setOnClickListener(this)
        imgShareApp!!.setOnClickListener(this)
        imgEdit!!.setOnClickListener(this)
    }

    /**
     * Gives a fresh empty list before the load appends the fetched item.
     */
    override fun setUIData() {
        super.setUIData()
        detailItemArray = ArrayList()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> back()
            R.id.imgShareApp -> {
                // Share is ignored until the item detail has loaded.
                if (bean != null) shareShopItem(imgShareApp!!, bean)
            }
            // itemId is null before loading, and toString() then yields the text "null", which is
            // stored as selectedCategoryItemId.
            R.id.imgSend -> selectContactDialog(itemId.toString())
        }
    }

    /**
     * Passed to the ContactDialog in selectContactDialog and called with the contacts the user
     * picked.
     */
    var clickEvent: ContactDialog.ClickEvent = object : ContactDialog.ClickEvent {
        override fun onContactClick(shareContact: List<ChatMemberBean>) {
            // A separate share message is sent for each chosen contact. Each contact must carry a
            // non-null userImage; nothing is sent until the loaded bean and categoryid are present.
            if (bean == null || categoryid == null) return
            // Each contact gets its own ShareMedia built with that contact's name, image and id,
            // and its own contactType and ejjaberUserName are passed as the recipient details.
            shareContact!!.forEach { mShareContact ->
                val ShareMedia = ShareMedia(
                    this@SingleShopItemDetailActivity,
                    myUserId,
                    ChatMimeType.SHOP, mShareContact.userDisplayName,mShareContact.userImage!!,mShareContact.userId
                )

                ShareMedia.shareShop(bean!!.createdByID!!.toInt(),bean!!.creatorName,mShareContact.userImage!!,categoryid!!.toInt(),
                    "",bean!!.itemId!!.toInt(),bean!!.itemName,bean!!.imageUrl,bean!!.itemDescription, bean!!.itemPrice,
                    mShareContact.contactType,mShareContact.userId,mShareContact.ejjaberUserName)
            }
        }
    }
    /**
     * Built only in getItemDetail's success path, so it is null until the item loads.
     */
    var itemAdapter: ShopLikeCommentAdapter? = null


    /*
    *
    *  Display Contact Dialog
    * */
    private fun selectContactDialog(catitemId: String) {
        selectedCategoryItemId = catitemId
        val contactDialog = ContactDialog(this)
        // A transparent window background leaves only the dialog's own layout visible.
        contactDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches do not close the dialog.
        contactDialog.setCancelable(false)
        contactDialog.setCallback(clickEvent)
        contactDialog.show()
    }


    /**
     * This requires a loaded item; onClick calls it only once getItemDetail has set bean, so a
     * tap on share before that does nothing.
     */
    private fun shareShopItem(view: View, item: SoldUnsoldItemBean?) {
        // Blocks a quick second tap on the share icon from starting a second share.
        AppUtils.preventTwoClick(view)
        // With a name the text starts "Item Name :<name>" and then the price line; without one it
        // starts at "Item Price : $ <price>". Both end with the creator line and the app share
        // text.
        val title =
            if (AppUtils.isStrNotNull(item!!.itemName)) "Item Name :" + item.itemName + "\n" + "Item Price : $ " + item.itemPrice + "\n\n" +
                    "Look at the shared Shop created by " + item.creatorName + " with PM APP!" +
                    getString(R.string.share_app_content)
            else "Item Price : $ " + item.itemPrice + "\n\n" + "Look at the shared Shop created by " + item.creatorName + " with PM APP!" +
                    getString(R.string.share_app_content)
        // Hands the item image URL and the composed text to the shared download-and-share helper.
        AppUtils.shareAndDownloadMedia(this, item.imageUrl, title)
    }

    /**
     * Hooks the adapter's row actions back into this activity.
     */
    var detailCallBacks: ShopLikeCommentAdapter.ItemDetailCallBacks = object : ShopLikeCommentAdapter.ItemDetailCallBacks {
        override fun onView(position: Int, itemId: String, bean: ArrayList<SoldUnsoldItemBean>) {
            // Takes over the adapter's list so that later position lookups use the same data.
            detailItemArray = bean
        }

        override fun onComment(position: Int, itemId: String) {
            val intent = Intent(this@SingleShopItemDetailActivity, ShopCommentListActivity::class.java)
            intent.putExtra("Comment Activity", "view")
            intent.putExtra(Constant.FROMVIEW, Constant.SHOP_COMMENT)
            intent.putExtra("itemId", itemId)
            // Opens the comment list in view mode for this item; its result returns with request
            // code 205.
            startActivityForResult(intent, 205)
        }
        override fun contectToAuthor(position: Int, itemId: String, bean: SoldUnsoldItemBean) {
            Logger.e("contectToAuthor--",createdUserId.toString() + "==" + creatorUserName + "==" + creatorUserImage)
            // Uses the creator of the tapped row's bean; creatorUserName and creatorUserImage are
            // only logged here.
            checkBlockUser(bean.createdByID!!.toInt(), bean.creatorName, bean.creatorProfileImage)
        }

        override fun onLikeTextClick(position: Int) {
            // position must be a valid index into detailItemArray, or this throws.
            val id      = detailItemArray[position].itemId
            Logger.e("onLikeTextClick","" + detailItemArray[position].itemId)
            val intent = Intent(this@SingleShopItemDetailActivity, GalleryPostLikeListActivity::class.java)
            intent.putExtra("itemId", id)
            intent.putExtra(Constant.FROMVIEW, Constant.SHOP_COMMENT)
            startActivity(intent)
        }


    }

    /**
     * Set in getIntentData before the request starts, and read with !! when the adapter is built.
     */
    private var mode: String? = null
    var isFriendCategory: Boolean? = null

    /**
     * Loads the shop item details from the server and shows them in the list.
     */
    private fun getItemDetail() {
        val map = mutableMapOf<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["ItemId"] = shopItemId+""
        val call = ApiClient.getClient().create(APIInterface::class.java).shopItemDetail(map)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
            override fun onResponseError(message: String) {}
            override fun isInternetConnected(isInternetConnected: Boolean) {}
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        // getString throws JSONException if Data is missing; the catch below only
                        // prints it, so nothing is shown.
                        val jsonObject = JSONObject(fullResponse).getString("Data")
                        bean = GsonBuilder().create().fromJson(jsonObject, SoldUnsoldItemBean::class.java)
                        // Kept as a string and converted back with toInt() when sharing.
                        categoryid = bean!!.categoryId + ""
                        // Throws if createdByID is null or not numeric; that exception is not
                        // caught here.
                        createdUserId = bean!!.createdByID!!.toInt()
                        // The list was reset in setUIData, so after a single load it holds exactly
                        // this one item.
                        detailItemArray.add(bean!!)
                        txtTitle!!.text = bean!!.itemName+""
                        itemId      = bean!!.itemId
                        creatorUserName = bean!!.creatorName + ""
                        creatorUserImage = bean!!.creatorProfileImage + ""
                        itemAdapter = ShopLikeCommentAdapter(this@SingleShopItemDetailActivity,
                            detailItemArray, isFriendCategory!!,mode!!,currentPosition,true,categoryMode!!)
                        itemAdapter!!.setCallback(detailCallBacks)
                        recycleItem!!.adapter = itemAdapter

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

}
