/*
 * Lets the user create a new channel category or edit an existing one, covering name, description,
 * privacy mode with a sub-mode, and an optional cover image, and sends it to the server as one
 * multipart request. onCreate binds the views and listeners, then getIntentData switches to update
 * mode when a JSON "categoryDetails" extra is present and fills the form through setUIData. The
 * chosen mode and sub-mode live in modeType and subModeType, and the cover lives in doc_image,
 * which the media bottom sheet's callback rewrites. On submit, validateData checks the text
 * fields, may fire a separate cover-removal request, may ask for confirmation when a private
 * category becomes public, and then createUpdateCategory posts everything; a successful status
 * returns RESULT_OK and finishes.
 */
package com.obvaza.android.app.ui.activity

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryPostMediaBean
import com.obvaza.android.app.modal.SeasonCategoryBean
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.image.ImageUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.widget.ColorUtil
import com.obvaza.android.app.voice_call.utils.Utils

import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody

import retrofit2.Call

class SeasonCategoryActivity : ParentActivity() {

    private val TAG: String = SeasonCreateActivity::class.java.simpleName
    private val context: Context = this
    /**
     * Sent as CategoryMode; holds "private" or "public" and is set by the mainMode listener and by
     * setUIData.
     */
    private var modeType: String = "private"
    /**
     * Mode the edited category had when loaded; stays empty when creating, so the
     * private-to-public confirmation in validateData can only appear in update mode.
     */
    private var previousMode: String = ""
    /**
     * Sent as SubMode; holds "friends" or "hidden" and is sent even when the mode is public,
     * keeping whatever value was last chosen.
     */
    private var subModeType: String = "friends"
    /**
     * Cover reference: null, a remote URL from bean, the string delivered by the bottom sheet, or
     * "" after the user removed the cover. That empty string is what validateData treats as a
     * request to delete the stored cover.
     */
    private var doc_image: String? = ""
    private var backBtn: ImageView? = null
    private lateinit var txtBtn: TextView
    private lateinit var txHeader: TextView
    private var mainMode: RadioGroup? = null
    private var channelMode: RadioGroup? = null
    private var imgCover: ImageView? = null
    private var imgCoverEdit: ImageView? = null
    private var editCategoryName: EditText? = null
    private var mCurrentPhotoPath: String? = null
    private var rbtnPrivate: RadioButton? = null
    private var rbtnPublic: RadioButton? = null
    private var rdPrivateFriendsCheck: RadioButton? = null
    private var rdHiddenCheck: RadioButton? = null
    private var editCategoryDescription: EditText? = null
    private var bottomSheetFragment: BottomSheetChooseMediaOptionFragment? = null
    /**
     * Existing category parsed from the intent; null means create mode, and non-null makes
     * createUpdateCategory send CategoryId and the stored colorCode.
     */
    private var bean: SeasonCategoryBean? = null

    /**
     * Views must be bound before getIntentData runs, because it writes to the lateinit header and
     * button; setUIData does nothing while bean is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_add_channel)
        initUIView()
        registerForClickEvent()
        getIntentData()
        setUIData()
    }

    /**
     * Labels default to create wording; getIntentData replaces them when editing.
     */
    override fun initUIView() {
        super.initUIView()
        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        txtBtn = findViewById(R.id.txtBtn)
        imgCover = findViewById(R.id.imgCover)
        imgCoverEdit = findViewById(R.id.imgCoverEdit)
        editCategoryName = findViewById(R.id.editCategoryName)
        editCategoryDescription = findViewById(R.id.editCategoryDescription)
        mainMode = findViewById(R.id.mainMode)
        channelMode = findViewById(R.id.channelMode)
        rbtnPrivate = findViewById(R.id.rbtnPrivate)
        rbtnPublic = findViewById(R.id.rbtnPublic)
        rdPrivateFriendsCheck = findViewById(R.id.rdPrivateFriendsCheck)
        rdHiddenCheck = findViewById(R.id.rdHiddenCheck)
        txtBtn.visibility = View.VISIBLE
        txtBtn.text = getString(R.string.create)
        txHeader.text = getString(R.string.add_channel)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
        txtBtn.setOnClickListener(this)
        imgCoverEdit!!.setOnClickListener(this)
        // Public hides the sub-mode group but does not reset subModeType, so the last sub-mode is
        // still sent.
        mainMode!!.setOnCheckedChangeListener { _, checkedId ->
            if(checkedId == R.id.rbtnPrivate){
                modeType = "private"
                channelMode!!.visibility = View.VISIBLE
            }else{
                modeType = "public"
                channelMode!!.visibility = View.GONE
            }
        }

        // Any checked id other than rdHiddenCheck maps to "friends".
        channelMode!!.setOnCheckedChangeListener { _, checkedId ->
            if(checkedId == R.id.rdHiddenCheck){
                subModeType = "hidden"
            }else{
                subModeType = "friends"
            }
        }
    }

    fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            // Only this key changes state; a bundle with just "from" leaves the screen in create
            // mode.
            if (bundle.containsKey("categoryDetails")) {
                txtBtn.text = getString(R.string.update)
                txHeader.text = getString(R.string.update_channel)
                bean = Gson().fromJson(bundle.getString("categoryDetails", ""), SeasonCategoryBean::class.java)
                setUIData()
            } else if (bundle.containsKey("from")) {
            }
        }

    }

    /**
     * Copies bean into the form and into modeType, subModeType, previousMode and doc_image; it is
     * a no-op in create mode.
     */
    override fun setUIData() {
        if (bean != null) {
            editCategoryName!!.setText(bean!!.categoryName)
            editCategoryDescription!!.setText(bean!!.categoryDescription)
            doc_image = bean!!.coverImage
            if(doc_image != null) {
                if (doc_image!!.isNotEmpty()) {
                    try {
                        // The extension is taken from the last dot, e.g. ".../cover.GIF" gives
                        // ".GIF", which matches case-insensitively and uses the GIF loader. A path
                        // with no dot makes substring(-1) throw, which the catch swallows, leaving
                        // the placeholder image.
                        val dotIndex = doc_image!!.lastIndexOf(".")
                        var extension = doc_image!!.substring(dotIndex)

                        if (extension.equals(".gif", ignoreCase = true)) {
                            AppUtils.loadGIFImage(context, imgCover!!, doc_image!!, R.drawable.coverpic, R.drawable.coverpic)
                        } else {
                            AppUtils.loadImage(context, imgCover!!, doc_image!!, R.drawable.coverpic, R.drawable.coverpic)
                        }
                    } catch (e: Exception){
                        e.printStackTrace()
                    }

                }
            }
            previousMode = bean!!.categoryMode
            // categoryMode must be non-null here; a value other than private or public leaves the
            // defaults and the radio state unchanged.
            when (bean!!.categoryMode!!.lowercase(Locale.getDefault())) {
                "private" -> {
                    modeType = "private"
                    rbtnPrivate!!.isChecked = true
                    channelMode!!.visibility = View.VISIBLE
                    // Any sub-mode other than "friends", compared ignoring case, is shown as
                    // hidden.
                    if(bean!!.subMode.equals("friends",true)) {
                        subModeType = "friends"
                        rdPrivateFriendsCheck!!.isChecked = true
                        rdHiddenCheck!!.isChecked = false
                    }else{
                        subModeType = "hidden"
                        rdPrivateFriendsCheck!!.isChecked = false
                        rdHiddenCheck!!.isChecked = true
                    }
                }
                "public" -> {
                    modeType = "public"
                    rbtnPublic!!.isChecked = true
                    channelMode!!.visibility = View.GONE
                }
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            android.R.id.home -> {
                finish()
            }
            R.id.backBtn -> {
                finish()
            }

            // Both branches show the same sheet and attach the same callback; they differ only in
            // the option string, which depends on whether a cover is currently set.
            R.id.imgCoverEdit -> {
                Logger.e(TAG, "image :: "+doc_image)
                if(AppUtils.isStrNotNull(doc_image)){
                    bottomSheetFragment = BottomSheetChooseMediaOptionFragment("Single Remove Callback", this)
                    bottomSheetFragment!!.show(supportFragmentManager, bottomSheetFragment!!.tag)
                    bottomSheetFragment!!.setCallback(callback)
                }else{
                    bottomSheetFragment = BottomSheetChooseMediaOptionFragment("Single Callback", this)
                    bottomSheetFragment!!.show(supportFragmentManager, bottomSheetFragment!!.tag)
                    bottomSheetFragment!!.setCallback(callback)
                }

            }

            // Keeps the two sub-mode buttons exclusive by hand, and only records the choice while
            // the mode is private.
            R.id.rdHiddenCheck -> {
                if (rdPrivateFriendsCheck!!.isChecked) {
                    rdPrivateFriendsCheck!!.isChecked = false
                }
                if(modeType.equals("private",true)) {
                    subModeType = "hidden"
                }
            }
            R.id.rdPrivateFriendsCheck -> {
                if (rdHiddenCheck!!.isChecked) {
                    rdHiddenCheck!!.isChecked = false
                }
                if(modeType.equals("private",true)) {
                    subModeType = "friends"
                }
            }

            R.id.txtBtn -> {
                validateData()
            }

        }
    }

    /**
     * Hides the keyboard, checks the fields, then either submits or stops with an error.
     */
    private fun validateData() {
        hideSoftKeyBoard(this)
        var cancel = false
        var focusView: View? = null

        // Reset errors.
        editCategoryName!!.error = null
        editCategoryDescription!!.error = null
        // Store values at the time of the submit attempt.
        val categoryName = editCategoryName!!.text.toString()
        val categoryDescription = editCategoryDescription!!.text.toString()

        // Description is checked before name, so when both are blank focusView ends on the name
        // field and it receives focus.
        if (!AppUtils.isStrNotNull(categoryDescription)) {
            editCategoryDescription!!.error = resources.getString(R.string.error_field_required)
            focusView = editCategoryDescription
            cancel = true
        }


        if (!AppUtils.isStrNotNull(categoryName)) {
            editCategoryName!!.error = resources.getString(R.string.error_field_required)
            focusView = editCategoryName
            cancel = true
        }


        if (cancel) {
            // There was an error; don't submit and focus the first
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            if(modeType.equals("private", true) && !AppUtils.isStrNotNull(subModeType)){
                showToast(context.resources.getString(R.string.select_privacymode))
                return
            }
            // Without a stored user id (read as 0), submission silently stops.
            if(PreferenceManager.getIntPreference(context, "userID") == 0) return

            editCategoryName!!.clearFocus()
            editCategoryDescription!!.clearFocus()

            if(doc_image != null) {
                // In update mode, a cleared cover ("") triggers a deletion request now, unless the
                // change is private to public; in that case removal waits for the user's
                // confirmation below so that declining sends nothing.
                if (doc_image!!.isEmpty() && bean != null && !(previousMode.equals("private",true) && modeType.equals("public",true)))
                    removeImage()
            }

            if(previousMode.equals("private",true) && modeType.equals("public",true)){
                // Turning a private category public needs an explicit Yes; choosing No sends
                // neither the removal nor the update.
                AlertHelper.showAlertDialogOKCancel(context, context.resources.getString(R.string.alert), context.resources.getString(R.string.categoryPrivacyChangeConfirmation), true, true, "Yes", "No", object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        if (doc_image != null && doc_image!!.isEmpty() && bean != null)
                            removeImage()
                        createUpdateCategory(getMultipart(doc_image), categoryName, categoryDescription)
                    }

                })
            }else{
                // On a nullable String, equals(null, ignoreCase = true) is true when doc_image is
                // null, so both a real null and the literal "null" become null before the
                // multipart is built.
                if(doc_image.equals(null, ignoreCase = true) || doc_image.equals("null", ignoreCase = true))
                    doc_image = null
                createUpdateCategory(getMultipart(doc_image), categoryName, categoryDescription)
            }



        }
    }



    /**
     * Every field is sent as a text/plain part, together with the optional CoverImage part.
     */
    private fun createUpdateCategory(multipart: MultipartBody.Part?, categoryName: String, categoryDescription: String) {
        val params: MutableMap<String, RequestBody> = HashMap()
        params["AccessToken"] = RequestBody.create("text/plain".toMediaTypeOrNull(), AppUtils.getAccessToken(context))
        params["CategoryName"] = RequestBody.create("text/plain".toMediaTypeOrNull(), categoryName)
        params["CategoryDescription"] = RequestBody.create("text/plain".toMediaTypeOrNull(), categoryDescription)
        params["CategoryMode"] = RequestBody.create("text/plain".toMediaTypeOrNull(), modeType)
        params["SubMode"] = RequestBody.create("text/plain".toMediaTypeOrNull(), subModeType)
        if (bean != null) {
            // In update mode categoryId and colorCode must both be non-null or the !! throws
            // before any request is made.
            params["CategoryId"] = RequestBody.create("text/plain".toMediaTypeOrNull(), bean!!.categoryId!!)
            params["colorCode"] = RequestBody.create("text/plain".toMediaTypeOrNull(), bean!!.colorCode!!)
        }else{
            // In create mode the colour is derived from the chosen local image; when no bitmap can
            // be read, colorCode is left out.
            if(AppUtils.isStrNotNull(doc_image)){
                val bitmap: Bitmap? = ImageUtil.getBitmapFromPath(doc_image)
                if(bitmap != null) {
                    val intColor = ColorUtil.getColor(bitmap)
                    // Masking drops the alpha byte and %06X pads to six digits, e.g. 0xFF3366CC
                    // gives "#3366CC" and 0xFF0000FF gives "#0000FF".
                    val hexColor = String.format("#%06X", 0xFFFFFF and intColor)
                    Logger.d(TAG, "Fetch color from image :- " + hexColor)
                    params["colorCode"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + hexColor)
                }
            }
        }
        Logger.d(TAG, "create category data :: "+Arrays.toString(params.entries.toTypedArray()))

        // The progress dialog is hidden on success, on response error, on failure and when there
        // is no connection; a slow-connection notice only shows a toast.
        AppUtils.showProgress(context)
        val apiService: APIInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call: Call<ResponseBody> = apiService.createUpdateCategory(params, multipart)

        val helper = RetrofitHelper(context)
        helper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(`object`: String, status: Boolean, message: String) {

                AppUtils.hideProgressDialog()
                try {
                    showToast(message)
                    // Only a true status closes the screen with RESULT_OK; a false status leaves
                    // the form open after showing the server message.
                    if (status) {
                        val returnIntent = Intent()
                        setResult(RESULT_OK, returnIntent)
                        finish()
                    }
                } catch (e: Exception) {
                }

            }

            override fun onResponseError(errorMessage: String) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }


            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(value: Boolean) {
                if (!value) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(value: Boolean) {
                if (!value) showToast(getString(R.string.internetIsSlow))
            }

        })
    }

    /**
     * Receives results from the media bottom sheet; only setImage and setRemoveImage affect this
     * screen, and the list and array callbacks do nothing here.
     */
    var callback: BottomSheetChooseMediaOptionFragment.ClickCallback = object : BottomSheetChooseMediaOptionFragment.ClickCallback{
        override fun setImage(imageAsBase64: String?) {
            // The delivered string becomes doc_image as is, and getMultipart later reads it as a
            // file path; an empty or null value resets the preview to the placeholder.
            doc_image = imageAsBase64
            if(AppUtils.isStrNotNull(doc_image)) {
                AppUtils.loadImage(this@SeasonCategoryActivity, imgCover!!, AppUtils.properString(doc_image), R.drawable.coverpic, R.drawable.coverpic)
            }else{
                imgCover!!.setImageResource(R.drawable.coverpic)
            }
        }

        override fun setRemoveImage() {
            imgCover!!.setImageResource(R.drawable.coverpic)
            // The empty string, rather than null, marks the cover as removed for validateData.
            doc_image = ""
        }

        override fun setPortalList() {

        }

        override fun setSeasonPortalList(value: Int) {

        }

        override fun getImageArray(imageAsBase64: ArrayList<GalleryPostMediaBean>) {

        }

        override fun getImageStringArray(imageAsBase64: ArrayList<String>?) {

        }

        override fun getImageVideoStringArray(imageAsBase64: ArrayList<String>?, type: Int) {

        }
    }

    /**
     * Requires bean, since it sends the edited category's id; validateData only calls it when bean
     * is non-null. Only success is handled here, by logging it.
     */
    private fun removeImage(){
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(context)
        params["CategoryId"] = bean!!.categoryId
        val apiService: APIInterface = ApiClient.getClient().create(APIInterface::class.java)
        val call: Call<ResponseBody> = apiService.deleteCoverImage(params)
        val helper = RetrofitHelper(context)
        helper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(`object`: String, status: Boolean, message: String) {
                Logger.d("RemoveImage","success")
            }
        })
    }

    /**
     * Forwards results to the open bottom sheet so its camera or gallery pick can reach callback.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(bottomSheetFragment != null)
            bottomSheetFragment!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query; when no cursor is returned
     * it falls back to the URI's own path.
     */
    private fun getRealPathFromURI(contentUri: Uri?): String? {
        if (contentUri == null) return null
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor? = context.contentResolver.query(contentUri, proj, null, null, null)
        return if (cursor != null) {
            val idx: Int = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor!!.moveToFirst()
            cursor.getString(idx)
        } else contentUri.path
    }

    /**
     * Requires result.data and a query cursor with at least one row; the cursor is closed after
     * the path is read.
     */
    private fun getImagePathFromGallery(result: Intent): String {
        val imageuri: Uri = result.data!!

        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context!!.contentResolver.query(
                imageuri!!,
                projection, null,
                null, null
        )

        cursor!!.moveToFirst()

        val columnIndex = cursor.getColumnIndex(projection[0])
        val picturePath = cursor.getString(
                columnIndex
        )

        cursor.close()

        return picturePath
    }



    override fun onBackPressed() {
        super.onBackPressed()

    }

    /**
     * Only a non-empty local path that Utils.validateUrl rejects and that is not "null" becomes a
     * CoverImage part sent as image/jpeg. A remote URL, such as a cover loaded from bean, yields
     * null, so the existing image is not uploaded again.
     */
    private fun getMultipart(imagePath: String?): MultipartBody.Part? {
        var file: MultipartBody.Part? = null
        if(imagePath != null && imagePath.isNotEmpty() && !Utils.validateUrl(imagePath) && !imagePath.equals("null",true)) {
            val photo = File(imagePath)
            val requestFile: RequestBody = photo.asRequestBody("image/jpeg".toMediaTypeOrNull())
            file = MultipartBody.Part.createFormData("CoverImage", photo.name, requestFile!!)
        }
        return file
    }


}
