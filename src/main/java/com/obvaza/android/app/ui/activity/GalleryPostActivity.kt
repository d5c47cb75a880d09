/*
 * Prepares a gallery post, either a new one or an edit of an existing one, from media items passed
 * in the launch Intent. The items are shown in a swipeable pager, the caption gets hashtag and
 * mention suggestions, the user picks a privacy and can tag people on another screen. onCreate
 * binds views, reads the extras, builds the pager and starts the hashtag and friend-list requests
 * that fill the caption's suggestion adapters. Tapping share runs validate and then getHashKey,
 * which turns the items into multipart parts (re-encoding images, compressing videos) and hands
 * them to postGalleryApi; the reply either opens another screen or returns the edited item.
 * mediaArray is one list shared by the activity and the pager adapter, so removals and tagging
 * results change it in place and then notify the adapter.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.github.ybq.android.spinkit.SpinKitView
import com.hendraanggrian.appcompat.socialview.Hashtag
import com.hendraanggrian.appcompat.socialview.Hashtagable
import com.hendraanggrian.appcompat.socialview.Mention
import com.hendraanggrian.appcompat.socialview.Mentionable
import com.hendraanggrian.appcompat.widget.HashtagArrayAdapter
import com.hendraanggrian.appcompat.widget.MentionArrayAdapter
import com.obvaza.android.app.R
import com.obvaza.android.app.api.AllFriendListAPI
import com.obvaza.android.app.api.HashtagListAPI
import com.obvaza.android.app.api.PortalFriendListAPI
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.GalleryDetailBean
import com.obvaza.android.app.modal.HashtagList
import com.obvaza.android.app.modal.MediaListBean
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.fragment.GalleryPostFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.FilePath
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.image.ImagePicker
import com.obvaza.android.app.utils.image.ImageUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.widget.ColorUtil
import com.obvaza.android.app.utils.widget.hasthtag.SocialAutoCompleteText
import com.obvaza.android.app.video_compressor.VideoCompress
import com.shuhart.bubblepagerindicator.BubblePageIndicator

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.regex.Pattern

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Views registered in registerForClickEvent get this activity as their click listener, so their
 * taps reach onClick, which first passes the view to ParentActivity's handling.
 */
class GalleryPostActivity : ParentActivity() {
    /**
     * Items being posted, read from the "array" extra. After getIntentData hands this same list
     * object to the pager adapter, it must only be changed in place, because reassigning it would
     * leave the pager showing the old list.
     */
    private var mediaArray = ArrayList<AlbumDetailBean>()
    /**
     * Sent as the MediaType part. It is set to 1 for an "Image" post and 2 for any other media
     * type, but only in add mode, so an edit sends the default 0.
     */
    private var mediaIndex: Int = 0
    /**
     * Holds the "MediaType" extra. Only the exact value "Image" selects the image path; any other
     * value, including null, is handled as video.
     */
    private var mediatype: String? = null
    /**
     * In edit mode this is the server-side media list of galleryItem, used only to count the users
     * already tagged; in add mode it stays empty.
     */
    private var PostmediaArray=ArrayList<MediaListBean>()
    private lateinit var editCaption: SocialAutoCompleteText
    private lateinit var editTagPeople: TextView
    /**
     * Set from the "AlbumMode" extra. Only POST_ADD selects the add flow; every other value is
     * treated as an edit.
     */
    private lateinit var mode: String

    /**
     * Page index last reported by the pager, starting at 0; the remove button deletes the item at
     * this index.
     */
    private var selectedPosition: Int = 0
    private lateinit var imgRemovePost: ImageView
    private lateinit var imgBack: ImageView
    private lateinit var txtShare: TextView

    private lateinit var viewpager: ViewPager
    private lateinit var txtCount: TextView
    private lateinit var pager_indicator: BubblePageIndicator
    private lateinit var llTagPeople: LinearLayout

    /**
     * Collects the imageId values of items removed on this screen, each followed by a comma. Only
     * the edit upload sends them, as DeleteMediaId.
     */
    private val removedMediaIds = StringBuilder()

    private var galleryId: Int = 0
    /**
     * Initialised only in edit mode, so code reachable in add mode must check isInitialized before
     * touching it, as removePost does.
     */
    private lateinit var galleryDetailBean: GalleryDetailBean

    private lateinit var txtPeopleTag: TextView
    private lateinit var progress: SpinKitView
    /**
     * Friends returned by the friend-list request. It is created empty in getIntentData, and the
     * tag-people button does nothing until a successful response has made it non-empty.
     */
    var contactBeans: ArrayList<ContactBean>? = null
    /**
     * Created empty in getIntentData and passed as the friendList extra to the tagging screen.
     */
    var mSomeOnes: ArrayList<ContactBean>? = null

    /**
     * Sum of tagged users over all items, shown as " N People". It is recomputed from scratch
     * after each change rather than adjusted.
     */
    var totalTaggedCount: Int = 0
    private lateinit var radioGroup: RadioGroup
    private lateinit var rbExplore: RadioButton
    private lateinit var rbFriend: RadioButton
    /**
     * An edit launched without a "galleryType" extra leaves this at 0, which validate refuses
     * until a radio button is picked.
     */
    private var privacyId: Int = 1      //1 = explore, 2 = friend
    private var imagePath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_post)
        // initUIView runs before registerForClickEvent and getIntentData because both use the
        // lateinit view fields it assigns; calling them earlier would throw an
        // uninitialised-property error.
        initUIView()
        registerForClickEvent()
        getIntentData()
        // These adapters must exist before getFriendListApi runs, because it synchronously fills
        // defaultMentionAdapter from the cached friend list using a non-null assertion.
        defaultHashtagAdapter = HashtagArrayAdapter(this)
        defaultMentionAdapter = MentionArrayAdapter(this)
        editCaption.mentionColor = resources.getColor(R.color.tagUser)
        editCaption.hashtagColor = resources.getColor(R.color.colorAccent)
        // Both requests run asynchronously and their callbacks attach the filled adapters to the
        // caption field. Suggestions therefore appear only after a response, or for mentions after
        // the cached list loads.
        getHashtagListApi()
        getFriendListApi()
    }

    override fun initUIView() {
        super.initUIView()
        imgRemovePost = findViewById(R.id.imgRemovePost)
        imgBack = findViewById(R.id.imgBack)
        txtShare = findViewById(R.id.txtShare)
        viewpager = findViewById(R.id.viewpager)
        txtCount = findViewById(R.id.txtCount)
        txtCount.visibility = View.GONE
        pager_indicator = findViewById(R.id.pager_indicator)
        editCaption = findViewById(R.id.editCaption)
        editTagPeople = findViewById(R.id.editTagPeople)
        llTagPeople = findViewById(R.id.llTagPeople)
        txtPeopleTag = findViewById(R.id.txtPeopleTag)
        progress = findViewById(R.id.progress)
        radioGroup = findViewById(R.id.radioGroup)
        rbExplore = findViewById(R.id.rbExplore)
        rbFriend = findViewById(R.id.rbFriend)
    }

    override fun registerForClickEvent() {
        imgRemovePost.setOnClickListener(this)
        editTagPeople.isClickable = true
        editTagPeople.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        txtShare.setOnClickListener(this)
        // Keeps privacyId in step with the checked button; a checked id other than the two known
        // ones leaves it unchanged.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbExplore -> privacyId = 1
                R.id.rbFriend -> privacyId = 2
            }
        }
    }

    /* Select radio button as per privacy ID */
    private fun selectRadioButton() {
        // Values other than 1 and 2, such as 0 from a missing extra, check neither button.
        // Checking one fires the radio group listener, which writes back the same value.
        when (privacyId) {
            1 -> rbExplore.isChecked = true
            2 -> rbFriend.isChecked = true
        }
    }

    fun getIntentData() {
        val bundle = intent.extras
        // The extras, "array" and "AlbumMode" must all be present; otherwise the non-null
        // assertions or the cast throw before any view is filled.
        mediatype = bundle!!.getString("MediaType")
        mediaArray = bundle.getSerializable("array") as ArrayList<AlbumDetailBean>
        for (i in mediaArray.indices) {
            val mediaItem = mediaArray[i]
            try {
                // Each item's file is decoded and passed to ColorUtil for a colour. Any failure,
                // such as an unreadable path, is swallowed and leaves that item's colorCode as it
                // was.
                val bitmap = BitmapFactory.decodeFile(mediaItem.imageUrl)
                val intColorCode = ColorUtil.getColor(bitmap)
                // Masking with 0xFFFFFF drops the alpha byte before formatting, so an int of
                // 0xFF336699 becomes "#336699": six upper-case hex digits.
                val hexColorCode = String.format("#%06X", 0xFFFFFF and intColorCode)
                Logger.d("ColorCodeForGalleryPost", hexColorCode)
                mediaItem.colorCode = hexColorCode
            } catch (e: Exception) {
            }
            mediaArray[i] = mediaItem
        }
        Logger.d("AlbumDetailBean", "$mediaArray")
        contactBeans = ArrayList()
        mode = bundle.getString("AlbumMode")!!

        PostmediaArray = ArrayList()

        mSomeOnes = ArrayList()
        editCaption.clearFocus()
        // In this class "Having Friend" is only written as true, by a successful friend-list
        // response. The value read here therefore comes from an earlier response, since this
        // screen's own request has not answered yet.
        val hasFriends=PreferenceManager.getBooleanPreference(this,"Having Friend")
        // Tagging is offered only for image posts, and only when that stored flag is true.
        if(mediatype=="Image" && hasFriends){
            llTagPeople.visibility = View.VISIBLE
        } else {
            llTagPeople.visibility = View.GONE
        }
        if (mode == POST_ADD) {

            // For example, an "Image" add post sends MediaType 1 and a video add post sends 2.
            mediaIndex = if(mediatype=="Image")
            {
                1
            }
            else
            {
                2
            }

        } else {
            // Edit mode fills the screen from the extras: the title and button text, caption,
            // privacy, and the tagged-user count taken from the server item.
            setTitle(resources.getString(R.string.titleEditPost))
            txtShare.text = resources.getString(R.string.update)
            galleryId = bundle.getInt("GalleryId", 0)
            editCaption.setText(AppUtils.properString(bundle.getString("Caption")))

            privacyId = bundle.getInt("galleryType", 0)
            selectRadioButton()

            galleryDetailBean = bundle.getSerializable("galleryItem") as GalleryDetailBean
            totalTaggedCount = 0
            // mediaList must be non-null in an edit, or the assertion throws.
            PostmediaArray = galleryDetailBean.mediaList!!

            val size = PostmediaArray.size
            // Items whose taggedUser is null or empty add nothing; two items with 2 and 3 tags
            // give " 5 People".
            for (i in 0 until size) {
                if (PostmediaArray[i].taggedUser != null) {
                    if (PostmediaArray[i].taggedUser!!.isNotEmpty()) {
                        totalTaggedCount = totalTaggedCount + PostmediaArray[i].taggedUser!!.size
                    }
                }
            }
            txtPeopleTag.text = " " + totalTaggedCount + " People"
            txtPeopleTag.visibility = View.VISIBLE
        }

        // The adapter receives mediaArray itself, not a copy, which is what lets later in-place
        // changes reach the pager.
        val adapter = GalleryPostAdapter(this, supportFragmentManager, mediaArray)
        viewpager.adapter = adapter
        pager_indicator.setViewPager(viewpager)
        // Registers the page listener and sets the remove button for the initial item count.
        setViewPagerListener(viewpager)
    }

    /**
     * Private String overload that writes into the layout's txtTitle view; the window title is not
     * changed.
     */
    private fun setTitle(title: String) {
        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = title
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 210 matches the TagPeopleActivity launch in onClick; the returned items
        // replace the contents of mediaArray, which the adapter shares, and the pager is refreshed.
        if (requestCode == Constant.REQUEST_FOR_SELECT_TAGMEDIA && resultCode == Activity.RESULT_OK) {
            try {
                // Copying the returned list before mediaArray is cleared keeps the addAll source
                // intact, even if both referred to the same list.
                val taggedArray = ArrayList(data!!.getSerializableExtra("ImageTagArray") as ArrayList<AlbumDetailBean>)
                mediaArray.clear()
                mediaArray.addAll(taggedArray)
                viewpager.adapter?.notifyDataSetChanged()

                // The count is rebuilt from tagToBeTaggeds, the tags chosen on the tagging screen.
                // It replaces the edit-mode count that came from taggedUser.
                totalTaggedCount  = 0
                val size = mediaArray.size
                for (i in 0 until size) {
                    if (mediaArray[i].tagToBeTaggeds != null ) {
                        if (mediaArray[i].tagToBeTaggeds!!.isNotEmpty()) {
                            totalTaggedCount = totalTaggedCount + mediaArray[i].tagToBeTaggeds!!.size
                        }
                    }
                }
                txtPeopleTag.text = " " + totalTaggedCount + " People"
                txtPeopleTag.visibility = View.VISIBLE
            } catch (e: Exception) {
            }
        }

    }

    /**
     * onPageScrolled and onPageScrollStateChanged are left empty; only selection matters here.
     */
    private fun setViewPagerListener(viewpager: ViewPager) {
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
            }

            override fun onPageSelected(i: Int) {
                // Keeps selectedPosition equal to the visible page so the remove button acts on
                // that item.
                selectedPosition = i
                setRemoveButton()
            }

            override fun onPageScrollStateChanged(i: Int) {
            }
        })
        setRemoveButton()
    }

    private fun setRemoveButton() {
        // With one item or none the button is hidden, so removal through it can never leave the
        // post empty.
        if (mediaArray.size <= 1) {
            imgRemovePost.visibility = View.GONE
        } else {
            imgRemovePost.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgRemovePost -> {
                removePost(selectedPosition)

            }
            R.id.editTagPeople -> {
                // contactBeans is non-null once getIntentData has run. The tagging screen opens
                // only after the friend list has loaded with at least one friend.
                if (contactBeans!!.size  > 0) {
                    val intent = Intent(this, TagPeopleActivity::class.java)
                    // The current items go out as "TagDisplayImg" and come back, with tags, in
                    // onActivityResult under the same request code.
                    intent.putExtra("TagDisplayImg", mediaArray as Serializable)
                    intent.putExtra("friendList", mSomeOnes as Serializable)
                    // These extras are fixed, so the tagging screen is always opened as an image
                    // add, whichever mode this screen is in.
                    intent.putExtra("MediaType", "Image")
                    intent.putExtra("AlbumMode", POST_ADD)
                    startActivityForResult(intent, Constant.REQUEST_FOR_SELECT_TAGMEDIA)
                }
            }

            R.id.imgBack -> {
                // Back returns RESULT_CANCELED with an empty Intent, so a caller waiting for
                // galleryItem gets nothing.
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
            R.id.txtShare -> {
                validate()
            }
        }
    }

    private fun validate() {
            // privacyId is 0 only in an edit started without "galleryType" and with no radio
            // button picked since.
            if (privacyId == 0) {
                showToast(getString(R.string.select_privacy_to_continue))
            } else {
                getHashKey()
            }

    }

    /**
     * Shows the progress dialog and then builds the request. Every path that ends the flow must
     * hide the dialog, which postGalleryApi's callbacks and the video onFail do. For image posts
     * the upload starts at the loop's last index; for video posts it starts from each
     * compression's onSuccess.
     */
    private fun getHashKey() {
        Logger.e(TAG, "privacyId ::: $privacyId")
        AppUtils.showProgress(this)
        val caption = editCaption.text.toString()
        // Hashtag and mention lists are built only from a non-empty caption; otherwise these
        // builders stay null.
        var commaHashtag: StringBuilder? = null
        if (AppUtils.isStrNotNull(caption)) {
            commaHashtag = getCommaHashtag(caption)
        }
        var commaUserName: StringBuilder? = null
        if (AppUtils.isStrNotNull(caption)) {
            commaUserName = getCommaUserName(caption)
        }
        val partMap = HashMap<String, RequestBody>()


        // Every text field is sent as its own text/plain part, keyed by the form name.
        partMap["AccessToken"] = RequestBody.create("text/plain".toMediaTypeOrNull(), AppUtils.getAccessToken(this))
        // MediaType carries the numeric mediaIndex, not the mediatype string.
        partMap["MediaType"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "$mediaIndex")
        partMap["Privacy"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "$privacyId")

        if (AppUtils.isStrNotNull(caption)) {
            partMap["Caption"] = RequestBody.create("text/plain".toMediaTypeOrNull(), caption)
        }
        if (AppUtils.isStrNotNull("$commaHashtag")) {
            partMap["HashTag"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "$commaHashtag")
        }
        if (AppUtils.isStrNotNull("$commaUserName")) {
            partMap["MentionUser"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "$commaUserName")
        }
        // File parts for MediaFile[] and Thumbnail[], filled below and handed to postGalleryApi
        // together with partMap.
        var imageList = ArrayList<MultipartBody.Part>()
        var video_thumbnail = ArrayList<MultipartBody.Part>()

        // An edit uploads no files. It sends the gallery id, the removed ids and each item's tags,
        // and the request starts at once.
        if (mode == POST_EDIT) {

            // For example, removals recorded as "3,8," are sent as "3,8"; with no removals the
            // part is empty text.
            val idsArray = removeTrailingComma(removedMediaIds)
            partMap["GalleryId"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "$galleryId")
            partMap["DeleteMediaId"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + idsArray.toString())
            if (mediaArray.size > 0) {
                val size = mediaArray.size
                for (i in 0 until size) {
                    // Taken together, the checks pass only items whose tag list is non-null and
                    // non-empty.
                    if (mediaArray[i].tagToBeTaggeds != null && ( mediaArray[i].tagToBeTaggeds  == null || mediaArray[i].tagToBeTaggeds!!.isNotEmpty())) {
                        val path = mediaArray[i].imageUrl
                        imagePath = path
                        val startIndex = path.lastIndexOf("/") + 1
                        val newFileName = path.substring(startIndex)
                        // Each tagged item gets a TaggedUser[i] part whose body embeds the list's
                        // string form under the item's imageId, e.g. {"7":<list text>} for imageId
                        // 7.
                        partMap["TaggedUser[$i]"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "{\"${mediaArray[i].imageId}\":${mediaArray[i].tagToBeTaggeds}}")
                        Logger.e("Taggedlasttttarray", "{\"${mediaArray[i].imageId}\":${mediaArray[i].tagToBeTaggeds}}" + "")

                    }
                }
            }
            postGalleryApi(partMap, imageList, video_thumbnail)
        } else {

            // Add mode processes the items one by one. Images are handled on this thread; videos
            // are handled only after their compression finishes.
            if (mediaArray.size > 0) {
                val size = mediaArray.size
                for (index in 0 until size) {
                    // This local shadows the field. It is replaced by the saved file's path once
                    // re-encoding succeeds.
                    var imagePath = mediaArray[index].imageUrl

                    /*For image post*/
                    if (mediatype == "Image") {
                        val strFormat: String? = if (imagePath != null) {
                            // A path with no "." gives an empty format, so it shows a toast and
                            // is skipped.
                            if (imagePath.contains(".")) imagePath.substring(imagePath.lastIndexOf(".")) else ""
                        } else {
                            null
                        }

                        // The extension is compared without case. A null path gives a null format,
                        // which matches nothing and falls to the "invalid" toast.
                        if (strFormat.equals(".png", ignoreCase = true)
                                || strFormat.equals(".jpg", ignoreCase = true)
                                || strFormat.equals(".jpeg", ignoreCase = true)) {

                            //Compress Image
                            if (AppUtils.isStrNotNull(imagePath)) {
                                // PNG and JPEG items are decoded and re-saved as JPEG at quality
                                // 60 in a folder named after the app on external storage. If
                                // decoding fails, the original path is kept.
                                val bitmap = ImageUtil.getBitmapFromPath(imagePath)
                                if (bitmap != null) {
                                    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                                    // Names follow IMG_<yyyyMMdd_HHmmss>_<index>.jpg; the index
                                    // keeps items written within the same second from sharing a
                                    // file name.
                                    val imageFileName = "IMG_" + timeStamp + "_" + index
                                    val pathFile = File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.app_name))
                                    if (!pathFile.exists()) {
                                        pathFile.mkdirs()
                                    }
                                    val quality = 60
                                    val fileName = imageFileName + ".jpg"

                                    // The path returned by ImagePicker.saveImage replaces
                                    // imagePath, so later steps read the saved file.
                                    val compressedImagePath = ImagePicker.saveImage(bitmap, pathFile, fileName, quality, this, imagePath)
                                    imagePath = compressedImagePath
                                }
                                // When decoding fails the item cannot be measured, so it shows a
                                // toast and is skipped.
                                val imageFile = File(imagePath)
                                // The file is decoded again to measure it, so the sizes sent are
                                // those of the file actually uploaded.
                                val uploadBitmap : Bitmap? = ImageUtil.getBitmapFromPath(imagePath)
                                if (uploadBitmap != null) {
                                val imgWidth = uploadBitmap.width.toFloat()
                                val imgHeight = uploadBitmap.height.toFloat()

                                val requestFile = RequestBody.create("image/jpg".toMediaTypeOrNull(), imageFile)
                                // Each file becomes one entry of the repeated MediaFile[] field,
                                // named after the file.
                                val filePartFrontImg = MultipartBody.Part.createFormData("MediaFile[]", imageFile.name, requestFile)
                                imageList.add(filePartFrontImg)

                                // Width and height are Floats interpolated into strings, so a 1080
                                // by 720 bitmap is sent as "1080.0" and "720.0"; pos is the item's
                                // index as text.
                                val mediaDetail = JSONObject()
                                try {
                                    mediaDetail.put("pos", "$index")
                                    mediaDetail.put("width", "$imgWidth")
                                    mediaDetail.put("height", "$imgHeight")
                                    mediaDetail.put("colorCode","${mediaArray[index].colorCode}")
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }

                                Logger.e(TAG, "media detail ::: {\"" + imageFile.name + "\":" + mediaDetail.toString() + "}")
                                partMap["MediaDetail[$index]"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "{\"" + imageFile.name + "\":" + mediaDetail.toString() + "}")

                                // In add mode tags are keyed by the uploaded file name, whereas an
                                // edit keys them by imageId.
                                if (mediaArray[index].tagToBeTaggeds != null && mediaArray[index].tagToBeTaggeds!!.size > 0) {
                                    partMap["TaggedUser[$index]"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "{\"${imageFile.name}\":${mediaArray[index].tagToBeTaggeds}}")
                                }
                                } else {
                                    showToast("invalid")
                                }
                            }


                        } else if (strFormat.equals(".gif", ignoreCase = true)) {
                            // A GIF is not re-encoded. It is decoded only to read its size, and
                            // the original file is uploaded.
                            val file = File(imagePath)
                            val bm = ImageUtil.getBitmapFromPath(imagePath)
                            if (bm != null) {
                            val width = bm.width.toFloat()
                            val height = bm.height.toFloat()
                            val mediaDetail = JSONObject()
                            try {
                                mediaDetail.put("pos", "$index")
                                mediaDetail.put("width", "$width")
                                mediaDetail.put("height", "$height")
                                mediaDetail.put("colorCode","${mediaArray[index].colorCode}")

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                            Logger.e(TAG, "media detail ::: {\"" + file.name + "\":" + mediaDetail.toString() + "}")
                            partMap["MediaDetail[$index]"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "{\"" + file.name + "\":" + mediaDetail.toString() + "}")

                            val requestFile = RequestBody.create("image/jpg".toMediaTypeOrNull(), file)
                            val filePartFrontImg = MultipartBody.Part.createFormData("MediaFile[]", file.name, requestFile)
                            imageList.add(filePartFrontImg)
                            } else {
                                showToast("invalid")
                            }
                        } else {
                            showToast("invalid")
                        }
                    }
                    /*For video post*/
                    else {
                        // Videos go to a folder whose name starts with a dot. dest adds "//Album"
                        // and the output name follows directly, so the output file is that
                        // folder's "AlbumVID_<timestamp>.mp4".
                        val pathFile = File(Environment.getExternalStorageDirectory(), "/." + getString(R.string.app_name))
                        val dest = (Environment.getExternalStorageDirectory().toString() + "/." + getString(R.string.app_name)
                                + "//Album")
                        if (!pathFile.exists()) {
                            pathFile.mkdirs()
                        }
                        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                        val id = "VID_$timeStamp"
                        // Compression runs asynchronously and reports through this listener, so
                        // getHashKey returns before any video upload. Each video item starts its
                        // own compression and upload, using the shared partMap and part lists as
                        // they stand at that moment.
                        VideoCompress.compressVideoMedium(imagePath, dest + id + ".mp4", object : VideoCompress.CompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess() {
                                var thumbnailImgFilePath: String? = null
                                if (imagePath != null) {
                                    // The thumbnail is taken from the original video, not from the
                                    // compressed file.
                                    thumbnailImgFilePath = getThumbnailFile(imagePath)
                                }

                                // The uploaded file is the compressed file written to
                                // dest + id + ".mp4".
                                val file = File(dest + id + ".mp4")
                                    val requestFile = RequestBody.create("image/jpg".toMediaTypeOrNull(), file)
                                    val filePartFrontImg = MultipartBody.Part.createFormData("MediaFile[]", file.name, requestFile)
                                    imageList.add(filePartFrontImg)

                                // The thumbnail's detail and its Thumbnail[] part are added only
                                // when a thumbnail path was obtained, and decoding that file is
                                // asserted non-null.
                                if (AppUtils.isStrNotNull(thumbnailImgFilePath)) {
                                    val thumbnailFile = File(thumbnailImgFilePath)
                                    val thumbnailBitmap = ImageUtil.getBitmapFromPath(thumbnailFile.absolutePath)!!
                                    val intColorCode = ColorUtil.getColor(thumbnailBitmap)
                                    // The colour is computed from the thumbnail and masked to six
                                    // hex digits, as in getIntentData.
                                    val hexColorCode = String.format("#%06X", 0xFFFFFF and intColorCode)
                                    Logger.e(TAG, "imgHeight" + thumbnailBitmap!!.height + " width " + thumbnailBitmap.width)

                                    val imgWidth = thumbnailBitmap.getWidth().toFloat()
                                    val imgHeight = thumbnailBitmap.getHeight().toFloat()

                                    val mediaDetail = JSONObject()
                                    try {
                                        // Video detail always uses pos "0" and key MediaDetail[0],
                                        // wrapped under the thumbnail file's name.
                                        mediaDetail.put("pos", "0")
                                        mediaDetail.put("width", "$imgWidth")
                                        mediaDetail.put("height", "$imgHeight")
                                        mediaDetail.put("colorCode","$hexColorCode")
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }

                                    Logger.e(TAG, "media detail ::: {\"" + thumbnailFile.name + "\":" + mediaDetail.toString() + "}")
                                    partMap["MediaDetail[0]"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "{\"" + thumbnailFile.name + "\":" + mediaDetail.toString() + "}")

                                    val thumbnailRequestFile = RequestBody.create("image/jpg".toMediaTypeOrNull(), File(thumbnailFile.absolutePath))
                                    val thumbnailFilePart = MultipartBody.Part.createFormData("Thumbnail[]", File(thumbnailFile.absolutePath).name, thumbnailRequestFile)
                                    video_thumbnail.add(thumbnailFilePart)
                                }



                                // The upload starts here, once this video's compression has
                                // succeeded.
                                postGalleryApi(partMap, imageList, video_thumbnail)




                            }

                            override fun onFail() {
                                // A failed compression only hides the dialog: no message is shown
                                // and nothing is uploaded.
                                AppUtils.hideProgressDialog()
                            }

                            override fun onProgress(percent: Float) {
                            }
                        })

                    }

                    // The trigger depends only on the index, so the upload still starts when the
                    // last item was rejected as invalid, carrying whatever parts were collected.
                    if (mediatype == "Image" && index == mediaArray.size - 1) {
                        postGalleryApi(partMap, imageList, video_thumbnail)
                    }
                }
            }
        }
    }

    /**
     * Collects each "#" followed by word characters, keeping the "#", and joins them with commas,
     * trimming the trailing one. "Sunset #beach #sea!" gives "#beach,#sea"; no match gives an
     * empty builder.
     */
    private fun getCommaHashtag(caption: String): StringBuilder {
        val commaSeperatedHashTag = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val pattern = Pattern.compile("(#\\w+)").matcher(caption)
            while (pattern.find()) {
                commaSeperatedHashTag.append(pattern.group(1))
                commaSeperatedHashTag.append(",")
            }
            if (commaSeperatedHashTag.toString().endsWith(",")) {
                commaSeperatedHashTag.setLength(commaSeperatedHashTag.length - 1)
            }
            Logger.e(TAG, "final hashtag :: $commaSeperatedHashTag")
        }
        return commaSeperatedHashTag
    }

    private fun getCommaUserName(caption: String): StringBuilder {
        val commaSeperatedUserName = StringBuilder()
        if (AppUtils.isStrNotNull(caption)) {
            val pattern = Pattern.compile("(@\\w+)").matcher(caption)
            while (pattern.find()) {
                commaSeperatedUserName.append(pattern.group(1))
                commaSeperatedUserName.append(",")
            }
            if (commaSeperatedUserName.toString().endsWith(",")) {
                commaSeperatedUserName.setLength(commaSeperatedUserName.length - 1)
            }
            Logger.e(TAG, "final userName :: $commaSeperatedUserName")
        }
        return commaSeperatedUserName
    }

    /**
     * Sends the parts through APIInterface.postGallery and RetrofitHelper. On a reply it hides
     * progress and shows the server message, and only a true status leaves the screen. An add with
     * privacy 1 opens NewHomeActivity, any other privacy opens the user's own profile, and an edit
     * returns the updated item with RESULT_OK. Error and failure callbacks only hide progress,
     * leaving the screen open for a retry.
     */
    fun postGalleryApi(partMap: HashMap<String, RequestBody>, imageList: List<MultipartBody.Part>, thumbParts: List<MultipartBody.Part>) {
        Logger.e(TAG, "PartSize ::" + imageList.size)
        Logger.e(TAG, "hashMapHashMap ::" + partMap)

        val apiInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call: Call<ResponseBody> = apiInterface.postGallery(partMap, imageList, thumbParts)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                showToast(message)

                if (status) {
                    if (mode == POST_ADD) {
                        if(privacyId == 1) {
                            val intent = Intent(this@GalleryPostActivity, NewHomeActivity::class.java)
                            intent.putExtra("fromView", Constant.FROM_VIEW_NONE)
                            startActivity(intent)
                            finish()
                        }
                        else {
                            // The stored int id is turned into text for the UserID extra.
                            val userId = PreferenceManager.getIntPreference(this@GalleryPostActivity, "userID").toString() + ""
                            val intent = Intent(this@GalleryPostActivity, com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity::class.java)
                            intent.putExtra("isFriendProfile", false)
                            intent.putExtra("UserID", userId)
                            intent.putExtra("Add From", Constant.ADD_GALLERY)
                            startActivity(intent)
                            finish()
                        }

                    } else {
                        // Only caption and privacy are written back; removePost has already
                        // shortened the media list in step.
                        galleryDetailBean.caption = editCaption.text.toString()
                        galleryDetailBean.galleryType = privacyId
                        val returnIntent = Intent()
                        returnIntent.putExtra("galleryItem", galleryDetailBean as Serializable)
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    }
                }

            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            // A slow connection only shows a toast; the dialog stays until another callback ends
            // the request.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })

    }

    /* Create a thumbnail from the video path and return its file path */
    fun getThumbnailFile(videoPath: String?): String {
        // Builds a MINI_KIND frame, stores it through getImageUri, and resolves the returned
        // content Uri back to a file path with FilePath.getPath, which must return non-null.
        val bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND)
        return FilePath.getPath(this, getImageUri(this, bitmap))!!
    }

    /* Get Uri from Bitmap*/
    fun getImageUri(inContext: Context?, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage adds the bitmap to the shared image collection under a title of "IMG_" plus
        // the current time, and its returned Uri string is parsed.
        val path = MediaStore.Images.Media.insertImage(contentResolver, inImage, "IMG_" + Calendar.getInstance().time, null)
        return Uri.parse(path)
    }


    /**
     * Each page is a GalleryPostFragment built from its position and the whole list. getCount
     * reads the list's size, so changing the shared list and notifying updates the pages.
     */
    private inner class GalleryPostAdapter(activity: Activity, fm: FragmentManager, private val beanArrayList: ArrayList<AlbumDetailBean>) : FragmentStatePagerAdapter(fm) {
        var SLIDER = 0
        /**
         * Holds the most recently created fragment.
         */
        var fragment: Fragment? = null
        private val context: Context = activity

        override fun getItem(position: Int): Fragment {
            fragment = GalleryPostFragment.newInstance(position, beanArrayList)
            return fragment as GalleryPostFragment
        }

        /**
         * Removes the item from the shared list and refreshes the pager.
         */
        fun removeView(index: Int) {
            beanArrayList.removeAt(index)
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return beanArrayList.size
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on each notifyDataSetChanged, so a
         * fragment never keeps showing an item that moved or was removed.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }

    //Default hashtag and mention in editText
    private var defaultHashtagAdapter: HashtagArrayAdapter<Hashtagable>? = null
    /**
     * Both adapters are created in onCreate and filled by the request callbacks; setUserNameData
     * asserts that the mention adapter is non-null.
     */
    private var defaultMentionAdapter: MentionArrayAdapter<Mentionable>? = null

    // Mark :- Static variable
    companion object {
        val TAG = GalleryPostActivity::class.java.simpleName
        /**
         * POST_EDIT and POST_ADD are the values compared against the "AlbumMode" extra.
         */
        var POST_EDIT = "edit"
        var POST_ADD = "add"
    }

    /**
     * Requests the hashtag list with the access token; the logged map leaves the token out. On a
     * true status each name is added with every "#" removed, so "#travel" becomes "travel", and
     * the adapter is attached to the caption. Only onException and connection problems show a
     * toast.
     */
    private fun getHashtagListApi() {

        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        Logger.e(TAG, "hashtag list hashmap ::: ${hashMap.filterKeys { it != "AccessToken" }}")

        HashtagListAPI.getHashtagList(this, hashMap, object : HashtagListAPI.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String, hashTagListBean: HashtagList) {
                if (status) {
                    // hashtagList and each hashTagName must be non-null, or the assertions throw
                    // inside the callback.
                    for (i in hashTagListBean.hashtagList!!.indices) {
                        if (defaultHashtagAdapter != null) {
                            defaultHashtagAdapter!!.addAll(Hashtag(hashTagListBean.hashtagList!![i].hashTagName!!.replace("#".toRegex(), "")))
                        }
                    }
                    editCaption.setHashtagAdapter(defaultHashtagAdapter)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }

            override fun onException(exception: String) {
                showToast(getString(R.string.ADMIN_ERROR));
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }

            override fun onResponseError(message: String) {}
        })
    }


    /**
     * Loads the cached friend list first, so mention suggestions can work before the network
     * answers, then requests the current list. A true status replaces contactBeans, refills the
     * mention adapter and stores the raw response as the next cache. Only this response fills
     * contactBeans, so the tag-people button stays inactive on cached data alone.
     */
    private fun getFriendListApi() {

        val hashMap = HashMap<String, String>()
        hashMap["AccessToken"] = "" + AppUtils.getAccessToken(this)
        getFriendDataFromPreference()
        AllFriendListAPI.getAllFriendList(this, hashMap, object : PortalFriendListAPI.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String, contactBeans: ArrayList<ContactBean>) {
                if (status) {
                    // The callback parameter shadows the field, so the field is set through the
                    // qualified this.
                    this@GalleryPostActivity.contactBeans = contactBeans
                    if(this@GalleryPostActivity.contactBeans!!.size > 0)
                    {
                        // The flag is set to true when at least one friend came back; it is not
                        // set to false here when the list is empty.
                        PreferenceManager.setBooleanPreference(this@GalleryPostActivity,"Having Friend",true)
                    }

                    setUserNameData(contactBeans)
                    storeFriendData(fullResponse!!)
                }
            }

            override fun onResponseError(message: String) {

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    showToast(getString(R.string.ADMIN_ERROR))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
    }

    /**
     * Saves the raw response under "userAllFriendData", the key getFriendDataFromPreference reads.
     */
    private fun storeFriendData(friendData: String) {
        PreferenceManager.setStringPreference(this, "userAllFriendData", friendData)
    }

    //Load the stored friend list from preference
    private fun getFriendDataFromPreference() {
        // The cache must look like {"Data":{"lstContact":[...]}}. A missing or non-object "Data"
        // throws a JSONException, which is caught and printed, leaving the suggestions as they
        // were.
        val friendData = PreferenceManager.getStringPreference(this, "userAllFriendData")
        if (AppUtils.isStrNotNull(friendData)) {
            try {
                val contactBeans = ArrayList<ContactBean>()
                val dataObj = JSONObject(friendData)
                // optJSONArray gives null when "lstContact" is absent; the parser is then skipped.
                val jsonArray: JSONArray? = dataObj.getJSONObject("Data").optJSONArray("lstContact")

                if (jsonArray != null) {
                    contactBeans.addAll(PortalFriendListAPI.parseJsonObject(jsonArray))
                }
                // An empty parse leaves the adapter untouched, because setUserNameData ignores
                // empty lists.
                setUserNameData(contactBeans)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    // Set data in mention adapter
    private fun setUserNameData(contactBeans: ArrayList<ContactBean>?) {
        // A null or empty list is ignored. Otherwise the adapter is cleared and refilled, so the
        // network list replaces the cached one instead of adding to it.
        if (contactBeans != null) {
            if (contactBeans.size > 0) {
                defaultMentionAdapter!!.clear()
                for (i in contactBeans.indices) {
                    if (defaultMentionAdapter != null) {
                        // Each Mention holds the user name with every "@" removed, the display
                        // name and the image value.
                        defaultMentionAdapter!!.addAll(Mention(("" + contactBeans[i].userName.replace("@".toRegex(), "")), "" + contactBeans[i].userDisplayName, "" + contactBeans[i].userImage))
                    }
                }
                editCaption.setMentionAdapter(defaultMentionAdapter)
            }
        }
    }

    //Remove post
    private fun removePost(position: Int) {
        // The guard only checks that the list is non-empty; position must still be a valid index.
        if (mediaArray.size > 0) {
            // Each removed id is recorded with a trailing comma, e.g. "12,15,", which
            // removeTrailingComma trims before sending.
            removedMediaIds.append(mediaArray[position].imageId).append(",")
            mediaArray.removeAt(position)
            val currentPagerAdapter = viewpager.adapter
            if (currentPagerAdapter != null) {
                currentPagerAdapter.notifyDataSetChanged()
            }
            // Only an edited post has a gallery item
            if (::galleryDetailBean.isInitialized) {
                // Keeps the edited item's media list in step with mediaArray, relying on both
                // lists being in the same order.
                galleryDetailBean.mediaList!!.removeAt(position)
            }
        }
        // Refreshes the button, which hides once only one item is left.
        setRemoveButton()
    }

    /* Remove last "," from string and return Sting*/
    private fun removeTrailingComma(removedMediaIds: StringBuilder): StringBuilder {
        // Returns a new builder without the final comma when there is one, and otherwise the same
        // builder; the argument is never modified. "3,8," gives "3,8".
        val s = removedMediaIds.toString()
        return if (s.endsWith(",")) {
            StringBuilder(removedMediaIds.substring(0, removedMediaIds.length - 1))
        } else removedMediaIds
    }

    // Remove media api
    private fun removedIdAPI(idsArray: StringBuilder) {

        // Asks removeGalleryMedias to delete the given ids from galleryId. A success is ignored,
        // and every error path shows the admin error toast.
        val params: MutableMap<String, String> = HashMap()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        params["GalleryId"] = galleryId.toString()
        params["MediaId"] = idsArray.toString()

        Logger.d(TAG, "removedIdAPI :: ${params.filterKeys { it != "AccessToken" }}")
        val call: Call<ResponseBody> = ApiClient.getClient().create(APIInterface::class.java).removeGalleryMedias(params)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun isInternetConnected(isInternetConnected: Boolean) {
            }

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {}
            override fun onResponseError(message: String) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onException(exception: String) {
                super.onException(exception)
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }


        })
    }


    /**
     * Creates an empty .nomedia file in the given folder if none exists; an IOException is only
     * printed.
     */
    private fun createNoMediaFile(storagePath: File) {
        // Create a .nomedia file, so that Android doesn't index our media
        val nomediaFile = File(storagePath, ".nomedia")
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile()
                Logger.d(TAG, "createNoMediaFile :: created :: $nomediaFile")
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
