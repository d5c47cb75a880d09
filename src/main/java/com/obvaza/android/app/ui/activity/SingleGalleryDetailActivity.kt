package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.api.ArchiveGalleryPostRequestAPI
import com.obvaza.android.app.api.GetHashtagIdFromNameAPI
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.GalleryDetailBean
import com.obvaza.android.app.modal.HashtagListBean
import com.obvaza.android.app.modal.LikeDetailBean
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.adapter.GalleryListAdapter
import com.obvaza.android.app.ui.dailog.ContactDialog
import com.obvaza.android.app.ui.dailog.GalleryOptionDialog
import com.obvaza.android.app.ui.dailog.ReportGalleryDialog
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.ShareMedia
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/**
 * One gallery post, opened from notifications, the activity feed, search and saved posts with
 * "GalleryId" and "UserId"; "from" 11 means a push notification, so Back then opens home.
 */
class SingleGalleryDetailActivity : ParentActivity() {

    private lateinit var backBtn: ImageView
    private lateinit var txHeader: TextView
    private lateinit var txtMessage: TextView
    private lateinit var recyclerGallery: RecyclerView
    private lateinit var adapter: GalleryListAdapter
    private val galleryList = ArrayList<GalleryDetailBean>()
    private var galleryId: String = ""
    private var userId: String = ""
    /**
     * 0 when the "from" extra is absent.
     */
    private var from = 0
    /**
     * 0 when no "userID" preference is stored; compared with post user ids to decide ownership.
     */
    private var myUserId = 0
    /**
     * Set by like, save, archive, delete and edit; Back then returns RESULT_OK with the gallery
     * id.
     */
    private var isChanged = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_gallery_post_detail)
        // Ids are read with get() and toString() so callers may pass them as Int or String; a
        // missing extra gives an empty string.
        galleryId = intent.extras?.get("GalleryId")?.toString() ?: ""
        userId = intent.extras?.get("UserId")?.toString() ?: ""
        from = intent.getIntExtra("from", 0)
        // Must be read before initUIView, which compares it with userId when it builds the
        // adapter.
        myUserId = PreferenceManager.getIntPreference(this, "userID")
        initUIView()
        registerForClickEvent()
        getGalleryDetail()
    }

    override fun initUIView() {
        backBtn = findViewById(R.id.backBtn)
        txHeader = findViewById(R.id.txHeader)
        txtMessage = findViewById(R.id.txtMessage)
        recyclerGallery = findViewById(R.id.recyclerGallery)
        txHeader.text = getString(R.string.gallery_post)
        recyclerGallery.layoutManager = LinearLayoutManager(this)
        // The adapter wraps galleryList itself, so every list change needs a notify call. The flag
        // compares the UserId extra with the own id as text, so an empty extra gives true.
        adapter = GalleryListAdapter(this, galleryList, supportFragmentManager, userId != "$myUserId", "Gallery")
        adapter.setCallBack(galleryCallback)
        recyclerGallery.adapter = adapter
    }

    override fun registerForClickEvent() {
        backBtn.setOnClickListener { onBackPressed() }
    }

    private fun getGalleryDetail() {
        val map = HashMap<String, String?>()
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["GalleryId"] = galleryId
        map["UserId"] = userId
        val call = ApiClient.getClient().create(APIInterface::class.java).getGalleryDetail(map)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // The list is cleared before status is checked, so a failed reload leaves no old
                // post on screen.
                galleryList.clear()
                if (status) {
                    // Gallery_List may be an array or a single object; only the first array
                    // element is shown.
                    val data = JSONObject(fullResponse).optJSONObject("Data")?.opt("Gallery_List")
                    val json = if (data is JSONArray) data.optJSONObject(0) else data as? JSONObject
                    if (json != null) galleryList.add(Gson().fromJson(json.toString(), GalleryDetailBean::class.java))
                }
                // An empty message means a post was found; with none, the server message is shown,
                // or noRecordsFound if it is blank.
                showList(if (galleryList.isEmpty()) message else "")
            }

            override fun onResponseError(message: String) {
                showList(message)
            }
        })
    }

    private fun showList(message: String) {
        adapter.notifyDataSetChanged()
        // Called after every list change; the message shows only while the list is empty.
        txtMessage.visibility = if (galleryList.isEmpty()) View.VISIBLE else View.GONE
        txtMessage.text = if (AppUtils.isStrNotNull(message)) message else getString(R.string.noRecordsFound)
    }

    private fun callApi(map: HashMap<String, String?>, save: Boolean) {
        map["AccessToken"] = AppUtils.getAccessToken(this)
        val api = ApiClient.getClient().create(APIInterface::class.java)
        // Marked changed before the request finishes, whatever its outcome; the empty handler
        // ignores the response.
        isChanged = true
        // save picks the endpoint: saveGalleryPost when true, galleryPostLikeDislike when false.
        RetrofitHelper(this).callAPI(if (save) api.saveGalleryPost(map) else api.galleryPostLikeDislike(map), object : RetrofitHelper.StringRequestHandler() {})
    }

    private fun openComments(position: Int, mode: String) {
        val bean = galleryList[position]
        val intent = Intent(this, GalleryCommentListActivity::class.java)
        intent.putExtra("Comment Activity", mode)
        intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
        intent.putExtra("isFriendGallery", bean.userId != myUserId)
        intent.putExtra("UserId", bean.userId)
        intent.putExtra("GalleryId", bean.galleryId)
        intent.putExtra("Caption", bean.caption)
        intent.putExtra("ProfileImage", bean.profileImage)
        intent.putExtra("UserName", bean.userName)
        intent.putExtra("array", bean as Serializable)
        intent.putExtra("selectedPosition", position)
        intent.putExtra("Post Type", "Gallery")
        // The comment screen gets the whole bean and its position; mode is "view" or "comment".
        startActivityForResult(intent, Constant.REQ_GALLERY_COMMENT)
    }

    /**
     * Status 1 likes, 2 removes a like, 3 is the double-tap like. The count rises only when
     * neither flag was set, so a like followed by a double tap counts once. Example: count 5 and
     * no flags; a double tap gives 6 with isExtremeLike set; a toggle tap then sends 2 and gives
     * 5.
     */
    private fun like(position: Int, status: Int) {
        val bean = galleryList[position]
        if (status == 2) {
            bean.likeCount = bean.likeCount - 1
            // Removes every like entry carrying the own id, not just the first.
            bean.likeDetails?.removeAll { it.userId == myUserId }
        } else if (!bean.isLike && !bean.isExtremeLike) {
            bean.likeCount = bean.likeCount + 1
            bean.likeDetails?.add(LikeDetailBean().apply {
                profileImage = PreferenceManager.getStringPreference(this@SingleGalleryDetailActivity, "userProfileImage")
                userName = PreferenceManager.getStringPreference(this@SingleGalleryDetailActivity, "displayName")
                userId = myUserId
            })
        }
        // Both flags are rebuilt from status, so at most one of them is true afterwards.
        bean.isLike = status == 1
        bean.isExtremeLike = status == 3
        adapter.notifyItemChanged(position)
        // The UI is updated before the request, and the request's response is not handled.
        callApi(hashMapOf("GalleryId" to "${bean.galleryId}", "Status" to "$status"), false)
    }

    private val galleryCallback = object : GalleryListAdapter.GalleryCallback {
        override fun onHasgtagClick(tag: String) {
            // The tag arrives without its prefix, so "#" is added back for the lookup.
            GetHashtagIdFromNameAPI.getHashtagId(this@SingleGalleryDetailActivity, hashMapOf("HashTag" to "#$tag", "Type" to "2"), object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    if (!status) return
                    val bean = Gson().fromJson(JSONObject(fullResponse).getJSONObject("Data").getString("HashtagDetail"), HashtagListBean::class.java)
                    val intent = Intent(this@SingleGalleryDetailActivity, HashTagDetailActivity::class.java)
                    intent.putExtra("HashtagId", "" + bean.hashTagId)
                    intent.putExtra("HashtagName", bean.hashTagName)
                    intent.putExtra("HashtagUrl", bean.randomPicUrl)
                    intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
                    intent.putExtra("HashtagPost", bean.hashTagPostCountStr)
                    startActivity(intent)
                }

                override fun onResponseError(message: String) = showToast(getString(R.string.ADMIN_ERROR))
            })
        }

        override fun onUserNameClick(tag: String) {
            // The "@" prefix is added back before resolving the mention to a user id.
            GetUserIdFromNameAPI.callAPIUserId(this@SingleGalleryDetailActivity, hashMapOf("FriendUsername" to "@$tag"), object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    if (!status) return showToast(getString(R.string.user_not_found))
                    val intent = Intent(this@SingleGalleryDetailActivity, UserProfileActivity::class.java)
                    intent.putExtra("UserID", JSONObject(fullResponse).getJSONObject("Data").optString("FriendId"))
                    intent.putExtra("isFriendProfile", true)
                    startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
                }

                override fun onResponseError(message: String) = showToast(getString(R.string.ADMIN_ERROR))
            })
        }

        override fun onDoubleTap(adapterPosition: Int) {
            // The bounds check drops taps that arrive with NO_POSITION; an existing extreme like
            // makes a double tap do nothing.
            if (adapterPosition in galleryList.indices && !galleryList[adapterPosition].isExtremeLike) like(adapterPosition, 3)
        }

        override fun onMenuClick(position: Int) {
            val dialog = GalleryOptionDialog(this@SingleGalleryDetailActivity, position)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Owner options are enabled only when the post's user id equals the own id.
            dialog.setGalleryCallback(optionCallback, galleryList[position].userId == myUserId)
            dialog.setGalleryArchive(galleryList[position].isArchive)
            dialog.show()
        }

        override fun onViewProfile(position: Int) {
            val intent = Intent(this@SingleGalleryDetailActivity, UserProfileActivity::class.java)
            intent.putExtra("UserID", "" + galleryList[position].userId)
            intent.putExtra("isFriendProfile", galleryList[position].userId != myUserId)
            startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
        }

        override fun onLikeUnlikeClick(position: Int) {
            val bean = galleryList[position]
            // Any existing like or extreme like makes this tap an unlike (2); otherwise it is a
            // plain like (1).
            like(position, if (!bean.isLike && !bean.isExtremeLike) 1 else 2)
        }

        override fun onLikeTextClick(position: Int) {
            val intent = Intent(this@SingleGalleryDetailActivity, GalleryPostLikeListActivity::class.java)
            intent.putExtra("GalleryId", "" + galleryList[position].galleryId)
            intent.putExtra(Constant.FROMVIEW, Constant.OTHER)
            startActivity(intent)
        }

        override fun onWriteComment(position: Int) = openComments(position, "comment")

        override fun onPostSend(position: Int) {
            val post = galleryList[position]
            val contactDialog = ContactDialog(this@SingleGalleryDetailActivity)
            contactDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            contactDialog.setCancelable(false)
            contactDialog.setCallback(object : ContactDialog.ClickEvent {
                override fun onContactClick(bean: List<ChatMemberBean>) {
                    // One share per chosen contact, all with the first media item; this needs a
                    // non-empty mediaList and a non-null userImage for each contact.
                    for (c in bean) ShareMedia(this@SingleGalleryDetailActivity, myUserId, ChatMimeType.GALLERY, c.userDisplayName, c.userImage!!, c.userId)
                        .shareGallery(post.userName, post.profileImage, post.galleryId, post.mediaList!![0].mediaUrl, post.caption, c.contactType, c.userId, c.ejjaberUserName)
                }
            })
            contactDialog.show()
        }

        override fun onComment(position: Int) = openComments(position, "view")

        override fun onCommentPost(adapterPosition: Int) = openComments(adapterPosition, "comment")

        override fun onSavePost(position: Int) {
            val bean = galleryList[position]
            // IsSave is read before the flip below: 2 when already saved, 1 otherwise. Moving the
            // flip above this line would reverse the request.
            callApi(hashMapOf("GalleryId" to "${bean.galleryId}", "IsSave" to if (bean.isSave) "2" else "1"), true)
            bean.isSave = !bean.isSave
            adapter.notifyItemChanged(position)
        }
    }

    private val optionCallback = object : GalleryOptionDialog.GalleryCallBack {
        override fun onEditPost(position: Int) {
            val bean = galleryList[position]
            // Each media item becomes an AlbumDetailBean, with its id also stored as the string
            // imageId; a null mediaList maps to an empty list.
            val media = bean.mediaList.orEmpty().map { m ->
                AlbumDetailBean().apply { imageId = "${m.mediaId}"; imageUrl = m.mediaUrl; mediaType = m.mediaType; mediaId = m.mediaId; tagToBeTaggeds = m.taggedUser }
            }
            val intent = Intent(this@SingleGalleryDetailActivity, GalleryPostActivity::class.java)
            intent.putExtra("AlbumMode", GalleryPostActivity.POST_EDIT)
            intent.putExtra("array", ArrayList(media) as Serializable)
            // MediaType is taken from the first media item, so editing needs at least one.
            intent.putExtra("MediaType", bean.mediaList!![0].mediaType)
            intent.putExtra("GalleryId", bean.galleryId)
            intent.putExtra("Caption", "" + bean.caption)
            intent.putExtra("galleryType", bean.galleryType)
            intent.putExtra("galleryItem", bean as Serializable)
            // Request code 205 is the one onActivityResult matches to reload the post.
            startActivityForResult(intent, 205)
        }

        override fun onArchivePost(position: Int) {
            // The post is removed from the list at once, without waiting for the request. Status
            // is 2 when already archived, 1 otherwise.
            val bean = galleryList.removeAt(position)
            isChanged = true
            ArchiveGalleryPostRequestAPI.archiveGalleryPost(this@SingleGalleryDetailActivity,
                hashMapOf("GalleryId" to "${bean.galleryId}", "Status" to if (bean.isArchive) "2" else "1"), object : RetrofitHelper.StringRequestHandler() {})
            // The list holds at most one post, so it is now empty and noRecordsFound shows.
            showList("")
        }

        override fun onDeletePost(position: Int) {
            AlertHelper.showAlertDialogOKCancel(this@SingleGalleryDetailActivity, getString(R.string.delete_gallery_title), getString(R.string.remove_gallery_confirmation),
                true, true, "Yes", "No", object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        // position is the one captured when the menu opened, read again only when
                        // Yes is tapped.
                        val map = hashMapOf<String, String?>("AccessToken" to AppUtils.getAccessToken(this@SingleGalleryDetailActivity), "GalleryId" to "${galleryList[position].galleryId}")
                        val call = ApiClient.getClient().create(APIInterface::class.java).galleryPostDelete(map)
                        RetrofitHelper(this@SingleGalleryDetailActivity).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
                            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                                // The post leaves the list only on success, but isChanged is set
                                // either way.
                                if (status) galleryList.removeAt(position)
                                isChanged = true
                                showList("")
                            }
                        })
                    }
                })
        }

        override fun onReportPost(position: Int) {
            val dialog = ReportGalleryDialog(this@SingleGalleryDetailActivity, "${galleryList[position].galleryId}")
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the edit screen's result triggers a reload, whatever its resultCode; other request
        // codes go only to super.
        if (requestCode == 205) {
            isChanged = true
            getGalleryDetail()
        }
    }

    override fun onBackPressed() {
        // A notification launch that is the task root has nothing behind it, so home opens first;
        // no result is set on that path.
        if (from == Constant.FROM_VIEW_PUSH_NOTIFICATION && isTaskRoot) {
            startActivity(Intent(this, NewHomeActivity::class.java).putExtra("fromView", Constant.FROM_NOTIFICATION))
        } else if (isChanged) {
            // Returns the id this screen was opened with.
            setResult(RESULT_OK, Intent().putExtra("GalleryId", galleryId))
        }
        super.onBackPressed()
    }
}
