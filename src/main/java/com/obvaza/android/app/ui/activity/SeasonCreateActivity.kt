/*
 * Runs a screen for creating a season, or updating one when a season id comes in the launch
 * extras, where the user names the season and attaches episodes. Episodes come from two sources: a
 * picker screen that returns a list held in videoBeanArrayList, or one local video named in a
 * dialog and also kept in videoBeanSelectedList. selectedMediaType records which source is active,
 * decides which picker the bottom sheet may open, and decides whether validateData sends a plain
 * form request or a multipart upload. getVideoIds turns the list into comma-joined portal ids and
 * fills episodeJsonObject with episode names. Either request closes the activity with RESULT_OK
 * when the server reports success.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryPostMediaBean
import com.obvaza.android.app.modal.SeasonEpisodeBean
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.newdesign.ui.dialog.UpdateEpisodeNameDialog
import com.obvaza.android.app.ui.adapter.SeasonVideoViewerAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.FilePath
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.widget.ColorUtil

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.Serializable
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap

import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Must be started with a categoryId extra, because onUpload, validateData, the multipart request
 * and the episode fetch all unwrap it with !!; an update also needs seasonId.
 */
class SeasonCreateActivity : ParentActivity() {
    private var recyclerVideos: RecyclerView? = null
    private var bottomSheetFragment: BottomSheetChooseMediaOptionFragment? = null
    private var editSeasonName: EditText? = null
    /**
     * Result of the last duplicate-name check in the rename dialog; it is read right after the
     * loop that sets it.
     */
    var isNameExists = false
    private var editCategoryName: EditText? = null
    private var addButton: TextView? = null
    private var txtCreateSeason: TextView? = null
    var myUserId = 0
    /**
     * 0 until something is added, 1 after a local video is attached through onUpload, 2 when a
     * season id came in the extras; setSeasonPortalList overwrites it with the type the bottom
     * sheet passes.
     */
    var selectedMediaType = 0
    private val TAG = SeasonCreateActivity::class.java.simpleName
    private var seasonVideoViewerAdapter: SeasonVideoViewerAdapter? = null
    /**
     * Episodes shown in the horizontal list; the picker result and the server fetch replace the
     * whole list, so adapters built on the old list are recreated each time.
     */
    var videoBeanArrayList: ArrayList<SeasonEpisodeBean>? = null
    /**
     * Episodes attached in this session; a size of one blocks further local uploads, its first
     * item feeds the multipart request, and the picker result replaces it.
     */
    private var videoBeanSelectedList: ArrayList<SeasonEpisodeBean>? = null
    private var request: MultipartUploadRequest? = null
    private var categoryName: String? = null
    private var txtTitle: TextView? = null
    private var categoryId: String? = null
    private lateinit var imgBack: ImageView
    private var tvReportTitle: TextView? = null
    private var seasonName: String? = null
    private var seasonId: String? = null
    private var mode: String? = null
    /**
     * Same object as the activity, kept so the anonymous callbacks below can pass it where a
     * Context is needed.
     */
    val context: Context = this@SeasonCreateActivity
    /**
     * Of the bottom sheet callbacks, only the combined-media entry and the season-portal entry do
     * anything; the others are empty.
     */
    private var callback: BottomSheetChooseMediaOptionFragment.ClickCallback = object : BottomSheetChooseMediaOptionFragment.ClickCallback {
        override fun getImageArray(galleryPostMediaBeans: ArrayList<GalleryPostMediaBean>) {}
        override fun setRemoveImage() {}
        override fun setPortalList() {}
        // Allows at most one local video. With selectedMediaType 2 it is accepted only when a
        // season id exists and nothing is attached yet; with any other type only the one-video
        // limit applies.
        override fun getImageVideoStringArray(stringMediaPath: ArrayList<String>?, MEDIA_TYPE: Int) {
            if (selectedMediaType == 2) {
                if (AppUtils.isStrNotNull(seasonId) && videoBeanSelectedList!!.size == 1) {
                    showToast(getString(R.string.OneVideoOnly))
                } else if (AppUtils.isStrNotNull(seasonId)) {
                    // Only the first picked path is used, and the dialog reports back through
                    // dialogClick.
                    val dialog = UpdateEpisodeNameDialog(context, stringMediaPath!![0]!!)
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.setCancelable(true)
                    dialog.setCallback(dialogClick)
                    dialog.show()
                } else {
                    showToast(getString(R.string.seasonAddingEpisodelimitation))
                }
            } else if (videoBeanSelectedList!!.size == 1) {
                showToast(getString(R.string.OneVideoOnly))
            } else {
                val dialog = UpdateEpisodeNameDialog(this@SeasonCreateActivity, stringMediaPath!![0]!!)
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setCancelable(true)
                dialog.setCallback(dialogClick)
                dialog.show()
            }
        }

        override fun setImage(docImage: String?) {

        }

        override fun getImageStringArray(stringMediaPath: ArrayList<String>?) {

        }

        // Blocked once a local video is attached (type 1). Otherwise it opens the portal picker
        // with request code 209 and passes the current list, mode, joined ids and season id.
        override fun setSeasonPortalList(selectedType: Int) {
            if (selectedMediaType == 1) {
                showToast(getString(R.string.seasonAddingEpisodelimitation))
            } else {
                selectedMediaType = selectedType
                val intent = Intent(context, SeasonAddVideoListActivity::class.java)
                intent.putExtra("selectedPortalList", videoBeanArrayList as Serializable?)
                intent.putExtra("sessionType", mode)
                intent.putExtra("PortalId", videosId)
                intent.putExtra("seasonId", seasonId)
                intent.putExtra("fromScreen", "SeasonCreatetActivity")
                startActivityForResult(intent, 209)
            }
        }
    }

    /**
     * Comma-joined portal ids of selected episodes, rebuilt by getVideoIds and cleared when a
     * local video is added.
     */
    private var videosId: String = ""
    private var dialogClick: UpdateEpisodeNameDialog.Dialogclick = object : UpdateEpisodeNameDialog.Dialogclick {
        // Builds a local episode from the picked file. Portal id, date and episode count stay
        // empty, the typed name fills both name and default title, and the season and category
        // data come from the form and extras.
        override fun onUpload(stringMediaPath: String, videoname: String) {
            selectedMediaType = 1
            // The generated bitmap is stored as an image and its path is used as the thumbnail;
            // with no bitmap the thumbnail path stays empty.
            val thumbBitmap = ThumbnailUtils.createVideoThumbnail(stringMediaPath, MediaStore.Video.Thumbnails.MINI_KIND)
            val thumbUrl = if (thumbBitmap != null) FilePath.getPath(context, getImageUri(context, thumbBitmap)) else ""
            val seasonEpisodeBean = SeasonEpisodeBean()
            seasonEpisodeBean.seasonId = seasonId.toString()
            // The user id is read from preferences as a number and stored as text.
            seasonEpisodeBean.userId = PreferenceManager.getIntPreference(this@SeasonCreateActivity, "userID").toString() + ""
            seasonEpisodeBean.seasonName = editSeasonName!!.text.toString()
            seasonEpisodeBean.categoryName = categoryName!!
            seasonEpisodeBean.categoryId = categoryId!!
            seasonEpisodeBean.episodesCount = ""
            seasonEpisodeBean.portalId = ""
            seasonEpisodeBean.thumbUrl = thumbUrl!!
            seasonEpisodeBean.videoUrl = stringMediaPath
            seasonEpisodeBean.videoDate = ""
            seasonEpisodeBean.videoName = videoname
            seasonEpisodeBean.defaultTitle = videoname
            videosId = ""
            // The episode goes into both lists, so it is displayed and becomes the file the
            // multipart request uploads. Setting selectedMediaType to 1 above sends validateData
            // down that path.
            videoBeanArrayList!!.add(seasonEpisodeBean)
            videoBeanSelectedList?.add(seasonEpisodeBean)
            // A new adapter is built because the field adapter may still hold the list created in
            // setRecyclerView, which the picker or the fetch may have replaced.
            recyclerVideos!!.adapter = SeasonVideoViewerAdapter(context, videoBeanArrayList, seasonAdapterCallBacks)
        }
    }

    /**
     * Order matters: the views, the episode list and the selected list must exist before
     * getIntentData, whose setUIData fills the fields and may start the fetch that writes into the
     * recycler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.new_season_create)
        initUIView()
        initObject()
        registerForClickEvent()
        getIntentData()
    }

    /**
     * Maps portal id to episode name and is sent as EpisodeName. getVideoIds rebuilds it, and
     * removal and rename edit it.
     */
    var episodeJsonObject = JSONObject()

    override fun initUIView() {
        editSeasonName = findViewById(R.id.editSeasonName)
        tvReportTitle = findViewById(R.id.tvReportTitle)
        editCategoryName = findViewById(R.id.editCategoryName)
        recyclerVideos = findViewById(R.id.recyclerVideos)
        addButton = findViewById(R.id.addButton)
        txtCreateSeason = findViewById(R.id.txtCreateSeason)
        txtTitle = findViewById(R.id.txtTitle)
        imgBack = findViewById(R.id.imgBack)
        imgBack.setImageResource(R.drawable.nw_ic_back)
        // A value of 0 means no logged-in user, which is the same test validateData makes before
        // sending.
        myUserId = PreferenceManager.getIntPreference(context!!, "userID")
        setRecyclerView()
    }

    override fun initObject() {
        super.initObject()
        // Created after initUIView, so code run from initUIView must not touch this list.
        videoBeanSelectedList = ArrayList()
    }

    /**
     * Each extra is read only when its key is present, so a missing key leaves its field null. A
     * seasonId extra puts the screen in update mode, locks the category field and sets
     * selectedMediaType to 2.
     */
    fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("categoryId")) {
                categoryId = bundle.getString("categoryId")
            }

            if (bundle.containsKey("seasonId")) {
                seasonId = bundle.getString("seasonId")
                txtCreateSeason?.setText(R.string.update)
                tvReportTitle?.setText(R.string.update_season)
                txtTitle?.setText(R.string.update_season)
                editCategoryName?.setEnabled(false)
                editCategoryName?.setFocusable(false)
                selectedMediaType = 2
            }

            if (bundle.containsKey("seasonName")) {
                seasonName = bundle.getString("seasonName")
            }

            if (bundle.containsKey("categoryName")) {
                categoryName = bundle.getString("categoryName")
            }

            if (bundle.containsKey("sessionType")) {
                mode = bundle.getString("sessionType")
            }
        }

        // Runs even when there are no extras.
        setUIData()
    }

    private fun setRecyclerView() {
        // A horizontal list backed by an empty episode list until the picker, an upload or the
        // fetch fills it.
        recyclerVideos!!.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.HORIZONTAL, false)
        videoBeanArrayList = ArrayList<SeasonEpisodeBean>()
        seasonVideoViewerAdapter = SeasonVideoViewerAdapter(context!!, videoBeanArrayList!!, seasonAdapterCallBacks)
        recyclerVideos!!.adapter = seasonVideoViewerAdapter
    }

    override fun registerForClickEvent() {
        addButton!!.setOnClickListener(this)
        txtCreateSeason!!.setOnClickListener(this)
        editCategoryName!!.setOnClickListener(this)
        imgBack.setOnClickListener(this)
    }

    /**
     * With a season id, the first page of existing episodes is loaded into the list.
     */
    override fun setUIData() {
        editCategoryName!!.setText(categoryName)
        editSeasonName!!.setText(seasonName)
        if (seasonId != null) {
            this.getSeasonEpisodeList(1)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.addButton -> {
                // A new sheet is made on each tap and wired to callback, which enforces the
                // one-video rule and the picker rule.
                bottomSheetFragment = BottomSheetChooseMediaOptionFragment("Add Season Callback", this@SeasonCreateActivity)
                bottomSheetFragment!!.show(supportFragmentManager, bottomSheetFragment!!.tag)
                bottomSheetFragment!!.setCallback(callback)
            }
            R.id.txtCreateSeason -> validateData()
            R.id.imgBack -> onBackPressed()
            R.id.home -> finish()
        }
    }

    /**
     * Checks the form and then picks a request: types 0 and 2 send a plain form with the picker's
     * portal ids, and any other type uploads the attached local video.
     */
    private fun validateData() {
        //hide keyboard
        hideSoftKeyBoard(this)

        // Reset errors.
        editSeasonName!!.error = null
        val seasonName = editSeasonName!!.text.toString()
        val categoryName = editCategoryName!!.text.toString()
        var cancel = false
        var focusView: View? = null

        if (!AppUtils.isStrNotNull(seasonName)) {
            editSeasonName!!.error = resources.getString(R.string.error_field_required)
            focusView = editSeasonName
            cancel = true
        }

        // Checked after the season name, so when both are empty both fields show errors and the
        // category field takes focus.
        if (!AppUtils.isStrNotNull(categoryName)) {
            editCategoryName!!.error = resources.getString(R.string.error_field_required)
            focusView = editCategoryName
            cancel = true
        }

        if (cancel) {
            focusView!!.requestFocus()
        } else {
            /* check user is logged in or not */
            if (PreferenceManager.getIntPreference(context!!, "userID") == 0) {
                // Without a user id nothing is sent and no message is shown.
                return
            }

            // Rebuilding the ids here also rebuilds episodeJsonObject, so the names sent match the
            // current list.
            videosId = ""
            if (videoBeanArrayList != null) {
                if (videoBeanArrayList!!.size > 0) {
                    videosId = getVideoIds(videoBeanArrayList!!)
                }
            }

            // Example: editing a season (type 2) with episodes 11 and 13 selected sends PortalId
            // "11,13", EpisodeName with both names, and SeasonId, which is added only when an id
            // exists.
            if (selectedMediaType == 0 || selectedMediaType == 2) {
                editSeasonName!!.clearFocus()
                val data = HashMap<String, String>()
                data["AccessToken"] = AppUtils.getAccessToken(context)
                data["SeasonName"] = seasonName
                data["EpisodeName"] = episodeJsonObject.toString()
                data["PortalId"] = videosId
                data["CategoryId"] = this.categoryId!!
                if (seasonId != null) data["SeasonId"] = this.seasonId!!
                createSeason(data)
            } else {
                createMultipartRequestCreateSeason()
            }
        }
    }

    /**
     * Uploads the first attached local video and its saved thumbnail as file parts, with the
     * season fields and a media detail JSON as plain text parts.
     */
    private fun createMultipartRequestCreateSeason() {
        Logger.e(TAG, "videoUrl :: " + videoBeanSelectedList!![0].videoUrl)
        // A fresh thumbnail is generated from the video path only to measure colour and size; the
        // file saved in onUpload is the one uploaded.
        val thumbBitmap = ThumbnailUtils.createVideoThumbnail(videoBeanSelectedList!![0].videoUrl, MediaStore.Video.Thumbnails.MINI_KIND)
        var codeInt = Color.TRANSPARENT
        var colorCode = ""
        var height = 0.0f
        var width = 0.0f
        // If the thumbnail is null or colour extraction throws, the defaults above are sent: width
        // and height 0.0 and an empty colour code.
        try {
            codeInt = ColorUtil.getColor(thumbBitmap)
            // Alpha is masked off and the RGB part is written as six hex digits, so 0xFF336699
            // becomes "#336699".
            colorCode = String.format("#%06X", 0xFFFFFF and codeInt)
            height = thumbBitmap.height.toFloat()
            width = thumbBitmap.width.toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val mediaDetailObj = JSONObject()
        try {
            // Values are stored as strings, so a 320 by 240 thumbnail gives width "320.0" and
            // height "240.0".
            mediaDetailObj.put("width", "" + width)
            mediaDetailObj.put("height", "" + height)
            mediaDetailObj.put("colorCode", "" + colorCode)
            mediaDetailObj.put("episodeName", "" + videoBeanSelectedList!![0].defaultTitle)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val data = HashMap<String, RequestBody>()
        data["AccessToken"] = RequestBody.create(
                "text/plain".toMediaTypeOrNull(),
                AppUtils.getAccessToken(context)
        )
        data["CategoryId"] = RequestBody.create(
                "text/plain".toMediaTypeOrNull(),
                this.categoryId!!
        )
        data["SeasonName"] = RequestBody.create(
                "text/plain".toMediaTypeOrNull(),
                editSeasonName!!.text.toString()
        )
        // Holds the ids that getVideoIds built in validateData.
        data["PortalId"] = RequestBody.create(
                "text/plain".toMediaTypeOrNull(),
                videosId
        )
        data["MediaDetail"] = RequestBody.create(
                "text/plain".toMediaTypeOrNull(),
                mediaDetailObj.toString()
        )

        // SeasonId is added only for a non-empty id, so a create request has no such part.
        if (AppUtils.isStrNotNull(seasonId)) {
            data["SeasonId"] = RequestBody.create(
                    "text/plain".toMediaTypeOrNull(),
                    seasonId!!
            )
        }
        // Each part stays null when its path is empty, and is passed to the call as it is.
        var Video: MultipartBody.Part? = null
        var Thumbnail: MultipartBody.Part? = null
        if (AppUtils.isStrNotNull(videoBeanSelectedList!![0].videoUrl)) {
            val filePath = videoBeanSelectedList!![0].videoUrl
            val file = File(filePath)

            val reqFile = RequestBody.create(
                    "image/jpeg".toMediaTypeOrNull(),
                    file
            )
            // The video is sent under the form field File, with its own file name.
            Video = MultipartBody.Part.createFormData("File", file.name, reqFile)
        }

        if (AppUtils.isStrNotNull(videoBeanSelectedList!![0].thumbUrl)) {
            val filePath = videoBeanSelectedList!![0].thumbUrl
            val file = File(filePath)

            val reqFile = RequestBody.create(
                    "image/jpeg".toMediaTypeOrNull(),
                    file
            )
            Thumbnail = MultipartBody.Part.createFormData("Thumbnail", file.name, reqFile)
        }

        // Every callback below closes this progress dialog except isInternetFast.
        // isInternetConnected closes it only when there is no connection.
        AppUtils.showProgress(context)
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).createMultipartUpdateSeason(data, Video, Thumbnail)
        val rh = RetrofitHelper(context)
        rh.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            // On success the activity ends with RESULT_OK. A false status only shows the server
            // message and leaves the form open for another try.
            override fun onSuccess(fullReponse: String, status: Boolean, message: String) {
                try {
                    if (status) {
                        showToast(message)

                        val returnIntent = Intent()
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    } else {
                        showToast(message)
                    }
                    AppUtils.hideProgressDialog()
                } catch (e: Exception) {
                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                    AppUtils.hideProgressDialog()
                }
            }

            override fun onResponseError(message: String) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            // Only the offline case is handled: the progress dialog closes and a message is shown.
            override fun isInternetConnected(status: Boolean) {
                if (!status) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(status: Boolean) {
                if (!status) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Rebuilds the id string and episodeJsonObject from the items flagged isSelected, in list
     * order. Example: 11 and 13 selected with 12 not selected give "11,13" and
     * {"11":name,"13":name}. An empty list or no selection gives an empty string.
     */
    private fun getVideoIds(videoBeans: ArrayList<SeasonEpisodeBean>): String {
        if (episodeJsonObject.length() > 0) {
            // A new object replaces the old one, so ids of removed or deselected items do not
            // remain.
            episodeJsonObject = JSONObject()
        }
        val videoIds = StringBuilder()
        if (videoBeans != null && videoBeans.size > 0) {
            val size = videoBeans.size
            for (i in 0 until size) {
                try {
                    val item = videoBeans[i]
                    if (item.isSelected) {
                        videoIds.append(item.portalId)
                        videoIds.append(",")

                        // If a portal id appears twice, the map keeps only the last name, while
                        // the id string lists the id twice.
                        episodeJsonObject.put(item.portalId, item.videoName)
                    }
                } catch (e: JSONException) {
                }
            }
            // Drops the one trailing comma the loop leaves.
            if (videoIds.toString().endsWith(",")) {
                videoIds.replace(0, videoIds.length, videoIds.substring(0, videoIds.length - 1))
            }
        }
        return videoIds.toString()
    }

    /**
     * Sends the plain form create or update request. On success the screen closes with RESULT_OK;
     * on a false status the server message is shown and the form stays open.
     */
    private fun createSeason(data: HashMap<String, String>) {
        // The access token is left out of the log
        Logger.d(TAG, "create season data :: " + Arrays.toString(data.filterKeys { it != "AccessToken" }.entries.toTypedArray()))
        AppUtils.showProgress(context)
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).createUpdateSeason(data)
        val rh = RetrofitHelper(context)
        rh.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullReponse: String, status: Boolean, message: String) {
                try {
                    if (status) {
                        showToast(message)
                        val returnIntent = Intent()
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    } else {
                        showToast(message)
                    }
                    AppUtils.hideProgressDialog()
                } catch (e: Exception) {
                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                    AppUtils.hideProgressDialog()
                }
            }

            override fun onResponseError(message: String) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(status: Boolean) {
                if (!status) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(status: Boolean) {
                if (!status) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Keyed on result code 209, which the picker returns. The returned fromView list replaces both
     * lists and the ids are rebuilt from it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 209) {
            videosId = ""
            videoBeanArrayList = data!!.getSerializableExtra("fromView") as ArrayList<SeasonEpisodeBean>?
            videosId = getVideoIds(videoBeanArrayList!!)
            videoBeanSelectedList = data.getSerializableExtra("fromView") as ArrayList<SeasonEpisodeBean>?
            recyclerVideos!!.adapter = SeasonVideoViewerAdapter(context!!, videoBeanArrayList!!, seasonAdapterCallBacks)
        }
    }

    /**
     * Adapter callbacks for removing and renaming an episode; both keep episodeJsonObject in step
     * with the list.
     */
    var seasonAdapterCallBacks: SeasonVideoViewerAdapter.SeasonAdapterCallBacks = object : SeasonVideoViewerAdapter.SeasonAdapterCallBacks {
        // Removes the item from the names map and from both lists, then notifies from that
        // position onward so later items get their new positions. An emptied list resets
        // selectedMediaType to 0, which allows either kind of addition again.
        override fun onMemberRemove(position: Int) {
            episodeJsonObject.remove(videoBeanArrayList!![position].portalId)
            // removeAt returns the removed episode, which is then removed from the selected list
            // by equality; if it is not there, that list is unchanged.
            videoBeanSelectedList?.remove(videoBeanArrayList!!.removeAt(position))
            recyclerVideos!!.adapter!!.notifyItemRemoved(position)
            recyclerVideos!!.adapter!!.notifyItemRangeChanged(position, recyclerVideos!!.adapter!!.itemCount)
            if (videoBeanArrayList!!.isEmpty()) {
                selectedMediaType = 0
            }
        }

        // Opens a rename dialog filled with the current name. Submit rejects empty text and names
        // already in use.
        override fun showInputDialog(episodeName: String, position: Int) {

            val inflater = LayoutInflater.from(context)
            val dialogView = inflater.inflate(R.layout.input_dialog, null)
            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setView(dialogView)
            dialogBuilder.create()
            val inputDialog = dialogBuilder.show()
            val editEpisodeName = dialogView.findViewById<EditText>(R.id.editEpisodeName)
            editEpisodeName.setText(episodeName)
            editEpisodeName.error = null
            dialogView.findViewById<View>(R.id.btnSubmit).setOnClickListener(View.OnClickListener {
                if (editEpisodeName.text.toString().length > 0) {
                    try {
                        for (i in 0 until videoBeanArrayList!!.size) {
                            // The comparison ignores case, uses the trimmed input, and includes
                            // the episode being renamed, so entering its own name again also
                            // counts as taken.
                            if (videoBeanArrayList!![i].videoName.equals(editEpisodeName.text.toString().trim { it <= ' ' }, ignoreCase = true)) {
                                inputDialog.dismiss()
                                Toast.makeText(this@SeasonCreateActivity, "Episode name already exists", Toast.LENGTH_SHORT).show()
                                // The loop stops at the first match, and each miss before it
                                // resets the flag, so after the loop the flag tells whether any
                                // name matched.
                                isNameExists = true
                                break
                            } else {
                                isNameExists = false
                            }
                        }
                        if (!isNameExists) {
                            editEpisodeName.clearFocus()
                            val seasonEpisodeBean = videoBeanArrayList!![position]
                            // The stored name is the untrimmed text, while the duplicate check
                            // used the trimmed text.
                            seasonEpisodeBean.videoName = editEpisodeName.text.toString()
                            // Keyed by portal id, so the new name goes out with the next request.
                            episodeJsonObject.put(videoBeanArrayList!![position].portalId, editEpisodeName.text.toString())
                            inputDialog.dismiss()
                            // Scroll state is saved and restored around the adapter swap, so the
                            // list stays at the same position.
                            val recyclerViewState = recyclerVideos!!.layoutManager!!.onSaveInstanceState()
                            recyclerVideos!!.adapter = SeasonVideoViewerAdapter(context, videoBeanArrayList, this)
                            recyclerVideos!!.layoutManager!!.onRestoreInstanceState(recyclerViewState)
                        }
                    } catch (e: JSONException) {
                    }
                } else {
                    editEpisodeName.error = resources.getString(R.string.error_field_required)
                    editEpisodeName.requestFocus()
                }
            })
            dialogView.findViewById<View>(R.id.btnCancel).setOnClickListener { inputDialog.dismiss() }
        }
    }

    /**
     * Only delegates, so leaving this way keeps the default cancelled result.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Loads one page of the season's episodes; only page 1 is requested here. LinkedHashMap keeps
     * the parameters in insertion order.
     */
    private fun getSeasonEpisodeList(pageNo: Int) {
        val data: MutableMap<String, String> = LinkedHashMap()
        data["AccessToken"] = AppUtils.getAccessToken(context)
        data["CategoryId"] = categoryId!!
        data["Page"] = pageNo.toString() + ""
        data["SeasonId"] = seasonId!!
        AppUtils.showProgress(context)
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).seasonEpisodeList(data)
        val rh = RetrofitHelper(context)
        rh.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullReponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        val jsonObject = JSONObject(fullReponse)
                        // Replaces the displayed list with the server's episodes;
                        // videoBeanSelectedList is left as it was.
                        videoBeanArrayList = parseJSONObject(jsonObject.getJSONObject("Data").getJSONArray("video_list"))
                        recyclerVideos!!.adapter = SeasonVideoViewerAdapter(context!!, videoBeanArrayList!!, seasonAdapterCallBacks)
                        if (videoBeanArrayList != null) {
                            if (videoBeanArrayList!!.size > 0) {
                                videosId = getVideoIds(videoBeanArrayList!!)
                            }
                        }
                    } catch (e: JSONException) {
                    }
                    // A parse error leaves the earlier list in place and still closes the progress
                    // dialog.
                    AppUtils.hideProgressDialog()
                } else {
                    AppUtils.hideProgressDialog()
                }
            }

            override fun onResponseError(message: String) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(status: Boolean) {
                if (!status) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(status: Boolean) {
                if (!status) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }

            // optString turns missing keys into empty strings, and a null array gives an empty
            // list.
            private fun parseJSONObject(lstVideosArray: JSONArray?): ArrayList<SeasonEpisodeBean> {
                val response = ArrayList<SeasonEpisodeBean>()
                if (lstVideosArray != null) {
                    for (i in 0 until lstVideosArray.length()) {
                        val videoJson = lstVideosArray.optJSONObject(i)
                        val videoBean = SeasonEpisodeBean()
                        videoBean.seasonId = videoJson.optString("SeasonId")
                        videoBean.userId = videoJson.optString("UserId")
                        videoBean.seasonName = videoJson.optString("SeasonName")
                        videoBean.categoryName = videoJson.optString("CategoryName")
                        videoBean.categoryId = videoJson.optString("CategoryId")
                        videoBean.episodesCount = videoJson.optString("EpisodesCount")
                        videoBean.portalId = videoJson.optString("PortalId")
                        videoBean.thumbUrl = videoJson.optString("ThumbUrl")
                        videoBean.videoUrl = videoJson.optString("VideoUrl")
                        videoBean.videoDate = videoJson.optString("VideoDate")
                        videoBean.videoName = videoJson.optString("VideoName")
                        videoBean.defaultTitle = videoJson.optString("DefaultTitle")
                        videoBean.colorCode = videoJson.optString("colorCode")
                        // Every fetched episode starts selected, so getVideoIds includes all of
                        // them.
                        videoBean.isSelected = true
                        response.add(videoBean)
                    }
                }
                return response
            }
        })
    }

    companion object {
        /**
         * Saves the bitmap in the shared image store with the title "IMG_" plus the current time,
         * and returns the Uri that insertImage reports. onUpload then resolves it to a file path
         * for the thumbnail.
         */
        fun getImageUri(inContext: Context, inImage: Bitmap): Uri {
            val bytes = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val path = MediaStore.Images.Media.insertImage(inContext.contentResolver, inImage, "IMG_" + Calendar.getInstance().time, null)
            return Uri.parse(path)
        }
    }
}
