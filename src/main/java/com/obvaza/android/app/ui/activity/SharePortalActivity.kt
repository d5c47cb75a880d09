/*
 * Shows one portal from a VideoBean passed in the intent, lets the user pick contacts on a
 * separate picker screen, and sends the picked contacts' ids to a share endpoint. onCreate reads
 * the extra, builds the views and then fills the header, so the portal data must be loaded before
 * the views use it. The chosen contacts live in contactBeanArrayList: a picker result replaces the
 * list, and the adapter's remove callback shrinks it. The share button checks the portal id, the
 * login and the selection before sharePortalAPI runs, and the screen closes only when the server
 * reports success.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.VideoBean
import com.obvaza.android.app.ui.adapter.PortalViewerAdapterNew
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.Serializable

class SharePortalActivity : ParentActivity() {

    private val TAG: String = SharePortalActivity::class.java.simpleName

    private lateinit var backBtn: ImageView
    private lateinit var txtBtn: TextView
    private var txHeader: TextView? = null
    private var recyclerViewers: RecyclerView? = null
    /**
     * Starts as an empty list in setRecyclerView and is replaced whenever the picker returns. It
     * is also sent back to the picker as "selectedContactList" so the picker can show the current
     * choice.
     */
    private var contactBeanArrayList: ArrayList<ContactBean>? = null

    private var videoBean: VideoBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_portal)
        // The order matters: initLocalView reads videoBean, so the extra must be read first.
        // setUIData dereferences txHeader with !!, so it must run after initLocalView has found
        // that view.
        getIntentData()
        initUIView()
        registerForClickEvent()
        setUIData()
    }

    fun getIntentData() {
        val intent = intent
        if (intent != null) {
            // Callers must put a VideoBean under "videoBean", because this non-null cast throws
            // when the extra is absent.
            videoBean = intent.getSerializableExtra("videoBean") as VideoBean
        }
    }

    override fun initUIView() {
        // setRecyclerView dereferences recyclerViewers, so this lookup has to come first.
        recyclerViewers = findViewById<View>(R.id.recyclerViewers) as RecyclerView?
        setRecyclerView()
        initLocalView()
    }

    override fun initLocalView() {
        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        txtBtn = findViewById(R.id.txtBtn)
        backBtn.setOnClickListener(this)
        txtBtn.setOnClickListener(this)

        val imgPortal = findViewById<ImageView>(R.id.imgPortal)
        val txtPortalName = findViewById<TextView>(R.id.txtPortalName)
        val txtCreated = findViewById<TextView>(R.id.txtCreated)
        if (videoBean != null) {
            AppUtils.loadImage(this, imgPortal, videoBean!!.thumbPortalVideo, 0, 0)
            txtPortalName.text = videoBean!!.portalName
            // Converts the stored creation time from the server's pattern to month/day/year with
            // hours and minutes. How unparsable text is handled is up to
            // AppUtils.changeDateFormat.
            txtCreated.text = AppUtils.changeDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy HH:mm",
                videoBean!!.portalCreatedTime
            )
        }
        // The add button opens the same contact picker that the adapter's onAddMemberClick opens.
        findViewById<TextView>(R.id.addButton).setOnClickListener(this@SharePortalActivity)
    }

    override fun setUIData() {
        super.setUIData()
        txHeader!!.text = getString(R.string.sharePortal)
        txtBtn.text = getString(R.string.share)
        txtBtn.visibility = View.VISIBLE
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.backBtn -> finish()
            R.id.txtBtn -> {
                // A portalID of 0 is treated as having no portal, so the user gets the generic
                // error instead of a request.
                if (videoBean != null && videoBean!!.portalID != 0) {
                    validateData()
                } else {
                    var strMsg = resources.getString(R.string.ADMIN_ERROR)
                    showToast(strMsg)
                }
            }
            R.id.addButton -> {
                //Open the Select Contacts Activity
                var intent = Intent(this, SharePortalWithActivityNew::class.java)
                intent.putExtra("selectedContactList", contactBeanArrayList as Serializable?);
                intent.putExtra("fromView", "sharedPortal")
                // Request code 201 matches the value onActivityResult checks, although that method
                // compares it against the result code.
                startActivityForResult(intent, 201);
            }
        }
    }

    private fun validateData() {
        // A stored userID of 0 means no one is logged in, and the share stops here.
        var userId = PreferenceManager.getIntPreference(this, "userID")
        if (userId == 0) {
            var strMsg = resources.getString(R.string.WARNING_PLEASE_LOGIN)
            showToast(strMsg)
            return
        }
        // A null or empty list blocks the request. A non-empty list in which no contact is marked
        // isSelected still reaches the API, with an empty FriendsID.
        if (contactBeanArrayList != null && contactBeanArrayList?.size != 0) {
            val strViewerIds = getViewerIds(contactBeanArrayList)
            val hashMap = HashMap<String, String>()
            // All values are sent as strings. The ids are turned into text by concatenating them
            // with an empty string.
            hashMap["UserID"] = "" + userId
            hashMap["FriendsID"] = "" + strViewerIds
            hashMap["AccessToken"] = AppUtils.getAccessToken(this)
            hashMap["PortalID"] = "" + videoBean!!.portalID

            Logger.d(TAG, "hashMap :: $hashMap")
            sharePortalAPI(hashMap)

        } else {
            var strMsg = resources.getString(R.string.selectMemberToSharePortal)
            showToast(strMsg)
        }
    }

    private fun sharePortalAPI(hashMap: HashMap<String, String>) {
        AppUtils.showProgress(this)
        // The !! throws if ApiClient cannot supply a client, and at that point the progress dialog
        // is already showing.
        val apiInterface = ApiClient.getClient()!!.create(APIInterface::class.java)
        val call = apiInterface.sharePortal(hashMap)
        // Every callback except isInternetFast hides the progress dialog. isInternetConnected
        // hides it only when there is no connection.
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                var strMsg: String = resources.getString(R.string.ADMIN_ERROR)
                showToast(strMsg)
            }

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    showToast(message)
                    // The screen closes only when status is true. On false the server message is
                    // shown and the screen stays open, so the user can change the selection and
                    // try again.
                    finish()
                } else {
                    showToast(message)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                var strMsg: String = resources.getString(R.string.ADMIN_ERROR)
                showToast(strMsg)
            }

            override fun isInternetConnected(isInternet: Boolean) {
                if (!isInternet) {
                    AppUtils.hideProgressDialog()
                    var strMsg: String = resources.getString(R.string.ADMIN_ERROR)
                    showToast(strMsg)
                }
            }

            // A slow-network warning leaves the progress dialog up, because the request is still
            // running.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }

            }
        })
    }

    /**
     * Joins the userId of each selected contact with commas and drops the trailing comma. For
     * example, ids 5 (selected), 8 (not selected) and 12 (selected) give "5,12," and then "5,12".
     * A null list, an empty list or a list with nothing selected gives "".
     */
    private fun getViewerIds(contactBeanArrayList: ArrayList<ContactBean>?): String {
        var stringBuilder: StringBuilder? = StringBuilder()
        if (contactBeanArrayList != null && contactBeanArrayList.size > 0) {
            for (i in contactBeanArrayList.indices) {
                if (contactBeanArrayList[i].isSelected) {
                    stringBuilder?.append(contactBeanArrayList[i].userId)
                    stringBuilder?.append(",")
                }
            }
            val strViewerIds = stringBuilder.toString()
            if (strViewerIds.endsWith(",")) {
                stringBuilder = StringBuilder(strViewerIds.substring(0, strViewerIds.length - 1))
            }
        }

        return stringBuilder.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result whose result code is 201 is handled, and the picker's list is read from
        // the "fromView" key. The !! on data throws if no intent comes back.
        if (resultCode == 201) {
            contactBeanArrayList = data!!.getSerializableExtra("fromView") as ArrayList<ContactBean>
            // A new adapter is built around the returned list instead of notifying the old one, so
            // the rows always match the current contactBeanArrayList.
            recyclerViewers!!.adapter =
                PortalViewerAdapterNew(
                    this@SharePortalActivity,
                    portalContactAdapterCallBacks,
                    contactBeanArrayList
                )
        }
    }

    private fun setRecyclerView() {
        recyclerViewers!!.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        contactBeanArrayList = ArrayList()
        recyclerViewers!!.adapter =
            PortalViewerAdapterNew(
                this,
                portalContactAdapterCallBacks,
                contactBeanArrayList
            )
        // Adds 25 spacing between items in the horizontal strip. The decoration is added once
        // here, because setRecyclerView runs only from initUIView.
        recyclerViewers!!.addItemDecoration(EqualSpacingItemDecoration(25, 0))
    }

    /**
     * Handles clicks from the adapter rows. onAddMemberClick repeats the addButton branch of
     * onClick, so both paths open the picker with request code 201.
     */
    var portalContactAdapterCallBacks: PortalViewerAdapterNew.PortalContactAdapterCallBacks =
        object : PortalViewerAdapterNew.PortalContactAdapterCallBacks {
            override fun onAddMemberClick() {
                //Open the Select Contacts Activity
                var intent = Intent(this@SharePortalActivity, SharePortalWithActivityNew::class.java)
                intent.putExtra("selectedContactList", contactBeanArrayList as Serializable?);
                intent.putExtra("fromView", "sharedPortal")
                startActivityForResult(intent, 201);
            }

            override fun onDrag(position: Int) {

            }

            override fun onMemberRemove(position: Int) {
                // Removes the item from the list first and then tells the current adapter about
                // that position. A position outside the list makes removeAt throw.
                contactBeanArrayList!!.removeAt(position)
                recyclerViewers!!.adapter!!.notifyItemRemoved(position)
            }
        }


}
