/*
 * Lets the signed-in user edit their profile: display name, country, state and city, phone, email,
 * bio, and the profile and cover images. On start, stored preferences fill the form. The location
 * pickers are chained, so choosing a country loads its states and choosing a state loads its
 * cities, and each pick writes its id into countryId, stateId or cityId. The Update button
 * validates the form and posts it, and a successful response writes the values back to preferences
 * and redraws the form. Image edits go through a bottom sheet whose callback uploads a chosen
 * image or removes the current one, with type recording which image is in play.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.github.ybq.android.spinkit.SpinKitView
import com.google.gson.GsonBuilder
import com.hbb20.CountryCodePicker
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.CityList
import com.obvaza.android.app.modal.CountryList
import com.obvaza.android.app.modal.GalleryPostMediaBean
import com.obvaza.android.app.modal.StateList
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.newdesign.widgets.searchable_spinner.SpinnerDialog
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.MobileVerificationActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.image.ImagePicker
import com.obvaza.android.app.utils.image.ImageUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Screen state lives in the view fields and the three id strings. The activity itself is the click
 * listener for every view it registers, so all taps reach onClick.
 */
class EditProfileActivity : ParentActivity() {
    companion object {
        private val TAG: String = EditProfileActivity::class.java.simpleName
        /**
         * COVER_PIC and PROFILE_PIC are the only values ever put in type, and that value is sent
         * to the server as ImageType for both upload and removal.
         */
        private const val COVER_PIC = "CoverPic"
        private const val PROFILE_PIC = "ProfilePic"
    }

    private var backBtn: ImageView? = null
    private var txHeader: TextView? = null
    private var txtBtn: TextView? = null
    /**
     * lateinit views, assigned in initUIView, which onCreate runs first. The image callback and
     * the removal response set images on them directly.
     */
    private lateinit var coverPic: ImageView
    private lateinit var profileImage: ImageView
    private var editCoverPic: ImageView? = null
    private var editProfilePic: ImageView? = null
    private var etDisplayName: EditText? = null
    var etCountryName: EditText? = null
    /**
     * Built only from a cached country list in getDataFromPreference. While it is null, tapping
     * the country field does nothing.
     */
    var spinnerCountryDialog: SpinnerDialog? = null
    /**
     * lateinit, assigned only when cached country JSON exists. The country pick listener indexes
     * into its data by the picked position.
     */
    lateinit var countryListBean: CountryList
    var etStateName: EditText? = null
    var spinnerStateDialog:SpinnerDialog? =null
    /**
     * Replaced on each successful state response. initObject gives it an empty instance before any
     * request is made.
     */
    lateinit var stateListBean: StateList
    /**
     * Made visible when a state request starts, and hidden by the response handlers.
     */
    var stateProgress: SpinKitView? = null
    var etCityName: EditText? = null
    var spinnerCityDialog:SpinnerDialog? =null
    lateinit var cityListBean: CityList
    var cityProgress: SpinKitView? = null
    private var countryCodePicker: CountryCodePicker? = null
    private var etPhoneNumber: EditText? = null
    private var mobileVerify: ImageView? = null
    private var txtMobileVerifyBtn: TextView? = null
    private var etEmail: EditText? = null
    private var emailVerify: ImageView? = null
    private var txtEmailVerifyBtn: TextView? = null
    private var etBio: EditText? = null
    /**
     * Records which image the open bottom sheet is editing. It is set by the edit click before the
     * sheet opens, then read by setImage, callRemovePhotoApi and uploadCoverProfileImage.
     */
    private var type: String? = null
    private var mCurrentPhotoPath: String? = null
    /**
     * Stored city, state and country names, read from preferences in setData and copied into the
     * matching text fields when they are not empty.
     */
    private var strCity: String? = ""
    private var strState: String? = ""
    private var strCountry: String? = ""

    private var bottomSheetFragment: BottomSheetChooseMediaOptionFragment? = null

    /**
     * Names shown by the state and city pickers, in the same order as the bean data lists, so a
     * picked position indexes straight into data for its id. onClick won't open a picker while its
     * list is empty.
     */
    var stateStrings: ArrayList<String>? = null
    var cityStrings: ArrayList<String>? = null
    /**
     * The order matters. Views must be found before anything uses them with !!. initObject creates
     * the empty lists and starts the country fetch before setData may start the state and city
     * fetches. Listeners are attached last, once the form holds its stored values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_edit_profile)

        initUIView()
        setUIData()
        initObject()
        setData()
        registerForClickEvent()
    }

    /**
     * Reads the cached country list first so the country picker can open at once. It then asks the
     * server for a fresh list, which replaces the cache and binds the pick listener when it
     * arrives.
     */
    override fun initObject() {
        super.initObject()
        getDataFromPreference()
        getCountryList()
        // These empty defaults let the state and city click checks read a size before any response
        // has arrived.
        stateStrings= ArrayList()
        cityStrings= ArrayList()
        stateListBean= StateList()
        cityListBean= CityList()
    }

    /**
     * Every view field is looked up here. The other methods dereference them with !!, so a view
     * missing from the layout fails at its first use.
     */
    override fun initUIView() {
        super.initUIView()
        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        txtBtn = findViewById(R.id.txtBtn)
        coverPic = findViewById(R.id.coverPic)
        profileImage = findViewById(R.id.profileImage)
        editCoverPic = findViewById(R.id.editCoverPic)
        editProfilePic = findViewById(R.id.editProfilePic)
        etDisplayName = findViewById(R.id.etDisplayName)
        etCountryName = findViewById(R.id.etCountryName)
        etStateName = findViewById(R.id.etStateName)
        stateProgress = findViewById(R.id.stateProgress)
        etCityName = findViewById(R.id.etCityName)
        cityProgress = findViewById(R.id.cityProgress)
        countryCodePicker = findViewById(R.id.countryCodePicker)
        etPhoneNumber = findViewById(R.id.etPhoneNumber)
        mobileVerify = findViewById(R.id.mobileVerify)
        txtMobileVerifyBtn = findViewById(R.id.txtMobileVerifyBtn)
        etEmail = findViewById(R.id.etEmail)
        emailVerify = findViewById(R.id.emailVerify)
        txtEmailVerifyBtn = findViewById(R.id.txtEmailVerifyBtn)
        etBio = findViewById(R.id.etBio)

    }

    /**
     * Passing this for each view means every tap goes to onClick, which tells them apart by view
     * id.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
        txtBtn!!.setOnClickListener(this)
        editCoverPic!!.setOnClickListener(this)
        editProfilePic!!.setOnClickListener(this)
        etCountryName!!.setOnClickListener(this)
        etStateName!!.setOnClickListener(this)
        etCityName!!.setOnClickListener(this)
        txtMobileVerifyBtn!!.setOnClickListener(this)
        txtEmailVerifyBtn!!.setOnClickListener(this)
    }

    /**
     * Reuses the shared header: the back button shows a cancel icon, and the right-hand text
     * button becomes Update, whose tap runs validate.
     */
    override fun setUIData() {
        super.setUIData()
        backBtn?.setImageResource(R.drawable.nw_ic_cancel);
        backBtn?.setPadding(5, 5, 5, 5);
        txHeader?.text = getString(R.string.editProfile)
        txtBtn?.visibility = View.VISIBLE
        txtBtn?.text = getString(R.string.update)
    }

    /**
     * Fills the form from preferences, both at start and again from updatePreferences after a
     * save. Besides setting text, it restores the three ids and starts the state and city requests
     * when their ids are stored. It also sets the lock state of the phone and email fields from
     * the verified flags.
     */
    private fun setData() {
        val userId = PreferenceManager.getIntPreference(this, "userID")
        val name = PreferenceManager.getStringPreference(this, "displayName")
        if (AppUtils.isStrNotNull(name)) {
            etDisplayName!!.setText(name)
        }

        strCity = PreferenceManager.getStringPreference(this, "userCity")
        strState = PreferenceManager.getStringPreference(this, "userState")
        strCountry = PreferenceManager.getStringPreference(this, "userCountry")

        if (AppUtils.isStrNotNull(strCity)) {
            etCityName!!.setText(strCity)
        }

        // The profile image loads with the name and user id, with nw_ic_user as its fallback
        // drawables.
        val profileImageURL = AppUtils.getProfileImageURL(this)
        AppUtils.loadUserImageCircleWithName(this, profileImage, profileImageURL, name, userId,
            R.drawable.nw_ic_user, R.drawable.nw_ic_user
        )
        // The cover is loaded only when a URL is stored; otherwise the view keeps whatever the
        // layout gives it.
        val coverPicImageURL = PreferenceManager.getStringPreference(this, "userCoverImage")
        if (AppUtils.isStrNotNull(coverPicImageURL)) {
            AppUtils.checkGifImage(this, coverPic, coverPicImageURL!!, R.color.colorPrimary,
                R.color.colorPrimary
            )
        }
        var countryCode = PreferenceManager.getStringPreference(this, "userCountryCode")
        if (AppUtils.isStrNotNull(countryCode)) {
            try {
                // Stored value may carry extra text after the numeric code, keep only the first part
                countryCode =
                    Regex(" + ").split(countryCode!!).toTypedArray()[0]
                // parseInt accepts a leading plus, so a stored "+91" gives 91. A value that
                // doesn't parse throws, and the empty catch leaves the picker on its current
                // country.
                val userCountryCode = Integer.parseInt(countryCode)
                countryCodePicker!!.setCountryForPhoneCode(userCountryCode)
            } catch (e: Exception) {
            }

        }

        //Get State Name
        if (AppUtils.isStrNotNull(strState)) {
            etStateName!!.setText(strState)
        }

        //Get Country Name
        if (AppUtils.isStrNotNull(strCountry)) {
            etCountryName!!.setText(strCountry)
        }

        // countryId keeps its previous value when no id is stored, which is "" on the first run.
        val userCountryId = PreferenceManager.getStringPreference(this, "userCountryId")
        if (AppUtils.isStrNotNull(userCountryId)) {
            countryId = userCountryId
        }

        // The state list is fetched for the stored country only when a state id is also stored, so
        // the state picker has entries without a country pick first. With no stored country id,
        // the request carries an empty country_id.
        val userStateId = PreferenceManager.getStringPreference(this, "userStateId")
        if (AppUtils.isStrNotNull(userStateId)) {
            stateId = userStateId
            getStateList(countryId)
        }

        // Same for cities, keyed by stateId, which at this point holds the stored state id or
        // whatever stateId already held.
        val userCityId = PreferenceManager.getStringPreference(this, "userCityId")
        if (AppUtils.isStrNotNull(userCityId)) {
            cityId = userCityId
            getCityList(stateId)
        }

        // A stored number leaves the badge, button and lock state to isMobileVerify. With no
        // number, the field and picker are editable and neither the badge nor the verify button
        // shows.
        val mobile = PreferenceManager.getStringPreference(this, "userMobile")
        if (AppUtils.isStrNotNull(mobile)) {
            etPhoneNumber!!.setText(mobile)
            isMobileVerify()
        } else {
            mobileVerify!!.visibility = View.GONE
            etPhoneNumber!!.isEnabled = true
            countryCodePicker!!.isEnabled = true
            txtMobileVerifyBtn!!.visibility = View.GONE
        }

        // The email badge and lock follow isEmailVerified. Verified locks the field and hides the
        // button. Unverified unlocks it and shows the button. No stored email hides both and
        // leaves the field editable.
        val email = PreferenceManager.getStringPreference(this, "userEmail")
        if (AppUtils.isStrNotNull(email)) {
            etEmail!!.setText(email)
            val isVerify = PreferenceManager.getBooleanPreference(this, "isEmailVerified")
            Logger.d(TAG, "account verification isEmailVerified :: $isVerify")
            if (isVerify) {
                emailVerify!!.visibility = View.VISIBLE
                txtEmailVerifyBtn!!.visibility = View.GONE
                etEmail!!.isEnabled = false
            } else {
                etEmail!!.isEnabled = true
                emailVerify!!.visibility = View.GONE
                txtEmailVerifyBtn!!.visibility = View.VISIBLE
            }
        } else {
            emailVerify!!.visibility = View.GONE
            etEmail!!.isEnabled = true
            txtEmailVerifyBtn!!.visibility = View.GONE
        }

        val bio = PreferenceManager.getStringPreference(this, "biography")
        if (AppUtils.isStrNotNull(bio)) {
            etBio!!.setText(bio)
        }
    }

    /**
     * super.onClick runs first for whatever the parent handles, then this dispatches by view id.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.txtBtn -> {
                validate()
            }

            R.id.backBtn -> {
                back()
            }
            // type is set before the sheet opens, because setImage, setRemoveImage and the upload
            // all read it later. The mode string passed to the sheet depends on whether a cover
            // URL is stored, and the callback is attached after show.
            R.id.editCoverPic -> {
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "imgCoverEdit_click  start")
                type = COVER_PIC
                val coverImage = PreferenceManager.getStringPreference(this, "userCoverImage")
                if (AppUtils.isStrNotNull(coverImage)) {
                    bottomSheetFragment = BottomSheetChooseMediaOptionFragment("Single Remove Callback", this)
                    bottomSheetFragment?.show(supportFragmentManager, bottomSheetFragment!!.tag)
                    bottomSheetFragment?.setCallback(callback)
                } else {
                    bottomSheetFragment = BottomSheetChooseMediaOptionFragment("Single Callback", this)
                    bottomSheetFragment?.show(supportFragmentManager, bottomSheetFragment!!.tag)
                    bottomSheetFragment?.setCallback(callback)
                }

                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "imgCoverEdit_click  end")
            }
            // Same flow for the profile image, keyed on the stored profile image URL. A successful
            // removal clears that URL, so the next tap takes the else branch.
            R.id.editProfilePic -> {
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "imgEdit_click  start")
                type = PROFILE_PIC
                val profilePic = PreferenceManager.getStringPreference(this, "userProfileImage")
                if (AppUtils.isStrNotNull(profilePic)) {
                    bottomSheetFragment = BottomSheetChooseMediaOptionFragment("Single Remove Callback", this)
                    bottomSheetFragment?.show(supportFragmentManager, bottomSheetFragment!!.tag)
                    bottomSheetFragment?.setCallback(callback)
                } else {
                    bottomSheetFragment = BottomSheetChooseMediaOptionFragment("Single Callback", this)
                    bottomSheetFragment?.show(supportFragmentManager, bottomSheetFragment!!.tag)
                    bottomSheetFragment?.setCallback(callback)
                }
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "imgEdit_click  end")
            }
            // Opens the country picker only once a country list has been cached; otherwise the tap
            // is only logged.
            R.id.etCountryName->{
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "edit_country_click  start")
                if (spinnerCountryDialog!=null){
                    spinnerCountryDialog!!.showSpinerDialog()
                }
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "edit_country_click  end");
            }
            // The state picker needs both a built dialog and at least one state name, and both
            // exist only after a successful state response.
            R.id.etStateName->{
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "edit_state_click  start")
                if (spinnerStateDialog!=null){
                    if (stateStrings!!.size >0){
                        spinnerStateDialog!!.showSpinerDialog()
                    }
                }
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "edit_state_click  end");
            }
            R.id.etCityName->{
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "edit_city_click  start")
                if (spinnerCityDialog!=null){
                    if (cityStrings!!.size > 0){
                        spinnerCityDialog!!.showSpinerDialog()
                    }
                }
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "edit_city_click  end");
            }
            R.id.txtMobileVerifyBtn -> {
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "txtLinkMobileVerify_click  start");
                // trim drops leading and trailing characters up to and including space, then the
                // regex keeps only digits and '+'. So " +91 98765-43210 " becomes "+919876543210".
                // If nothing is left, no screen opens.
                val mobile = etPhoneNumber!!.text.toString().trim { it <= ' ' }.replace("[^+0-9]".toRegex(), "")
                if (AppUtils.isStrNotNull(mobile)) {
                    // The picker's code travels in a map under SIGN_UP_DATA_MAP, the number goes
                    // as its own Mobile extra, and the from extra marks this as the account flow.
                    val signUpData = LinkedHashMap<String, String>()
                    val countryCode = countryCodePicker!!.selectedCountryCodeWithPlus
                    signUpData["CountryCode"] = countryCode
                    Logger.d("CountryCode_account 1", countryCodePicker!!.selectedCountryCodeWithPlus)
                    val intent = Intent(this, MobileVerificationActivity::class.java)
                    intent.putExtra("Mobile", mobile)
                    intent.putExtra(Constant.SIGN_UP_DATA_MAP, signUpData)
                    intent.putExtra("from", Constant.FROM_ACCOUNT_MOBILE_VERIFY)
                    // MOBILE_VERIFICATION is the request code that onActivityResult checks to
                    // refresh the verified state.
                    startActivityForResult(intent, Constant.MOBILE_VERIFICATION)
                }
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "txtLinkMobileVerify_click  end");
            }
            R.id.txtEmailVerifyBtn -> {
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "txtVerifyEmail_click  start");
                // The email is sent exactly as typed, untrimmed. An empty field opens no dialog.
                if (AppUtils.isStrNotNull(etEmail!!.text.toString())) {
                    emailVerification(etEmail!!.text.toString())
                }
                ErrorHandler.errorLog(this, "onClick()", this.javaClass.simpleName, "txtVerifyEmail_click  end");
            }
        }
    }

    /**
     * Only the positive button sends the request; cancel just closes the dialog.
     */
    fun emailVerification(email: String) {
        AlertHelper.showAlertDialogOKCancel(this, getString(R.string.lblVerifyEmail), resources.getString(R.string.lblEmailVerificationMsg1), true, true, getString(R.string.btnVerificationLink), getString(R.string.btnCancel), object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        resendEmail(email)
                    }

                    override fun onNegative() {

                    }
                })
    }

    /**
     * Shows progress and posts the address under Email. On success, progress is hidden and the
     * server's message is toasted whatever the status flag. Error and exception outcomes hide
     * progress and show the generic error.
     */
    private fun resendEmail(email: String) {
        AppUtils.showProgress(this)
        val map =LinkedHashMap<String,String>()
        map["Email"] = email
        val call = ApiClient.getClient().create(APIInterface::class.java).resendEmail(map)
        RetrofitHelper(this).callAPI(call,object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    AppUtils.hideProgressDialog()
                    showToast(message)
                }

                override fun onResponseError(message: String) {
                    showToast(getString(R.string.ADMIN_ERROR))
                    AppUtils.hideProgressDialog()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    showToast(getString(R.string.ADMIN_ERROR))
                    AppUtils.hideProgressDialog()
                }

                // Progress is hidden only when the check reports no connection. A true value
                // leaves the request to finish.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        showToast(getString(R.string.noInternetConnection))
                        AppUtils.hideProgressDialog()
                    }
                }

                override fun onException(exception: String) {
                    showToast(getString(R.string.ADMIN_ERROR))
                    AppUtils.hideProgressDialog()
                }

                // A slow connection hides progress and warns. This handler does not cancel the
                // call itself.
                override fun isInternetFast(isInternetFast: Boolean) {
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                        AppUtils.hideProgressDialog()
                    }
                }
            })
    }

    /**
     * Both the header button and the system back key land here. They always return RESULT_OK with
     * an empty Intent, whether or not anything was saved.
     */
    private fun back() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * Receives the bottom sheet's results. Only setImage and setRemoveImage do anything here; the
     * other four hooks are empty.
     */
    var callback: BottomSheetChooseMediaOptionFragment.ClickCallback =
        object : BottomSheetChooseMediaOptionFragment.ClickCallback {
            // Decodes the picked file, fixes its orientation, shows it in the view chosen by type,
            // and uploads it. If rotating throws, the unrotated bitmap is kept. If the file can't
            // be decoded, the profile preview still loads from the path, but nothing is uploaded.
            override fun setImage(docImage: String?) {
                var docImage = docImage
                var bitmap: Bitmap? = null
                bitmap = ImageUtil.getBitmapFromPath(docImage)
                try {
                    if (bitmap != null) {
                        bitmap = AppUtils.modifyOrientation(bitmap, docImage!!)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                if (AppUtils.isStrNotNull(docImage)) {
                    val userId = PreferenceManager.getIntPreference(this@EditProfileActivity, "userID")
                    val displayName = PreferenceManager.getStringPreference(this@EditProfileActivity, "displayName")
                    // The profile view loads from the path through the circular loader, while the
                    // cover view gets the already rotated bitmap directly.
                    if (type.equals(PROFILE_PIC, ignoreCase = true)) {
                        AppUtils.loadUserImageCircleWithName(this@EditProfileActivity, profileImage, docImage,
                            displayName, userId, R.drawable.nw_ic_user,
                            R.drawable.nw_ic_user
                        )
                    } else {
                        coverPic.setImageBitmap(bitmap)
                    }
                    if (bitmap != null) {
                        // The extension is taken from the last '.', so "a.b.JPG" gives ".JPG". The
                        // comparison ignores case. A path with no '.' gives an empty extension.
                        val index = docImage!!.lastIndexOf(".")
                        val ext = if (index >= 0) docImage.substring(index) else ""
                        if (ext.equals(".png", ignoreCase = true) || ext.equals(".jpg",
                                ignoreCase = true
                            ) || ext.equals(".jpeg", ignoreCase = true)
                        ) {
                            // Only PNG and JPEG files are re-encoded, as a JPEG at quality 50
                            // named IMG_<yyyyMMdd_HHmmss>_.jpg in a folder named after the app.
                            // Any other extension, or none, uploads the original file.
                            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                            val imageFileName = "IMG_" + timeStamp + "_"
                            // The folder sits at the root of external storage, named by the
                            // app_name string, and is created only when it does not exist yet.
                            val storageDir =
                                File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.app_name))
                            if (!storageDir.exists()) {
                                storageDir.mkdirs()
                            }
                            // docImage becomes the path saveImage returns, and that path is what
                            // gets uploaded.
                            docImage = ImagePicker.saveImage(bitmap, storageDir, "$imageFileName.jpg", 50,
                                this@EditProfileActivity,
                                docImage
                            )
                        }
                        // Runs whether or not the file was re-encoded, but only when decoding
                        // produced a bitmap.
                        uploadCoverProfileImage(docImage)
                    }
                }
            }

            override fun getImageArray(list: ArrayList<GalleryPostMediaBean>) {}

            override fun getImageStringArray(imgArray: ArrayList<String>?) {
            }

            // The sheet's remove action. type, set by the click that opened the sheet, picks which
            // image the server clears.
            override fun setRemoveImage() {
                callRemovePhotoApi()
            }

            override fun setPortalList() {
            }

            override fun setSeasonPortalList(count: Int) {
            }

            override fun getImageVideoStringArray(list: ArrayList<String>?, from: Int) {
            }
        }

    /**
     * Clears old errors, checks each field and, if all pass, builds the update request. The
     * display name and the three location ids are required, and an id of "" or "0" counts as
     * unset. Phone and email are optional but checked when filled. Each failing check overwrites
     * focusView, so focus lands on the last failure in check order: with name and city both
     * missing, the city field gets focus.
     */
    private fun validate() {
        etDisplayName!!.error = null
        etCityName!!.error = null
        etStateName!!.error = null
        etCountryName!!.error = null
        etBio!!.error = null

        val name = etDisplayName!!.text.toString()
        // Same normalization as the verify button, so "98765 43210" is checked and sent as
        // "9876543210".
        val mobile = etPhoneNumber!!.text.toString().trim { it <= ' ' }.replace("[^+0-9]".toRegex(), "")
        val email = etEmail!!.text.toString().trim { it <= ' ' }
        val bio = etBio!!.text.toString().trim { it <= ' ' }
        var countryCode = countryCodePicker!!.selectedCountryCodeWithPlus

        var cancel = false
        var focusView: View? = null
        var isValidMobile = false
        var isValidEmail = false

        if (!AppUtils.isStrNotNull(name)) {
            etDisplayName!!.error = resources.getString(R.string.error_field_required)
            cancel = true
            focusView = etDisplayName
        }

        if (!AppUtils.isStrNotNull(countryId) || countryId == "0") {
            etCountryName!!.error = resources.getString(R.string.error_field_country)
            cancel = true
            focusView = etCountryName
        }

        if (!AppUtils.isStrNotNull(stateId) || stateId == "0") {
            etStateName!!.error = resources.getString(R.string.error_field_state)
            cancel = true
            focusView = etStateName
        }

        if (!AppUtils.isStrNotNull(cityId) || cityId == "0") {
            etCityName!!.error = resources.getString(R.string.error_field_city)
            cancel = true
            focusView = etCityName
        }

        // An empty number or email is not an error. It just leaves the matching flag false, so the
        // field is left out of the request.
        if (AppUtils.isStrNotNull(mobile)) {
            if (!AppUtils.isValidPhone(mobile)) {
                etPhoneNumber!!.error = resources.getString(R.string.error_invalid_mobile)
                cancel = true
                focusView = etPhoneNumber
            } else {
                isValidMobile = true
            }
        }

        if (AppUtils.isStrNotNull(email)) {
            if (!AppUtils.isValidEmail(email)) {
                etEmail!!.error = resources.getString(R.string.error_invalid_email)
                cancel = true
                focusView = etEmail
            } else {
                isValidEmail = true
            }
        }

        if (cancel) {
            focusView!!.requestFocus()
        } else {
            // A stored user id of 0 stops the update here, with no message and no request.
            if (PreferenceManager.getIntPreference(this, "userID") == 0) {
                return
            }
            etDisplayName!!.clearFocus()
            etCityName!!.clearFocus()
            etStateName!!.clearFocus()
            etCountryName!!.clearFocus()
            etPhoneNumber!!.clearFocus()
            etEmail!!.clearFocus()
            etBio!!.clearFocus()
            // Ids go as strings, and the device token, the access token and a fixed SynchType go
            // with every update.
            val hashMap = HashMap<String, String>()
            hashMap["DisplayName"] = name
            hashMap["city_id"] = "" + cityId
            hashMap["state_id"] = "" + stateId
            hashMap["country_id"] = "" + countryId
            hashMap["GCMToken"] = PreferenceManager.getStringPreference(this, "fcmToken")
            hashMap["AccessToken"] = AppUtils.getAccessToken(this)
            hashMap["SynchType"] = "ProfileUpdate"
            // Phone and CountryCode are added together or not at all, and only for a number that
            // passed isValidPhone.
            if (isValidMobile && AppUtils.isStrNotNull(mobile)) {
                hashMap["Phone"] = mobile
                hashMap["CountryCode"] = countryCode
            }
            if (isValidEmail && AppUtils.isStrNotNull(email)) {
                hashMap["Email"] = email
            }
            // Bio is always included, so an emptied bio field is sent as empty text.
            hashMap["BiographyText"] = bio
            updateUserProfileInfoAPI(hashMap)
        }
    }

    /**
     * Writes every form value back to preferences, then calls setData so the form and lock states
     * are redrawn from what was just stored. That redraw also restarts the state and city requests
     * when their ids are set. Its only caller is a successful update response.
     */
    private fun updatePreferences() {
        val name = etDisplayName!!.text.toString()
        val city = etCityName!!.text.toString()
        val state = etStateName!!.text.toString()
        val mobile = etPhoneNumber!!.text.toString().trim { it <= ' ' }.replace("[^+0-9]".toRegex(), "")
        val countryCode = countryCodePicker!!.selectedCountryCodeWithPlus
        val country = etCountryName!!.text.toString()
        val email = etEmail!!.text.toString().trim { it <= ' ' }
        val bio = etBio!!.text.toString().trim { it <= ' ' }

        PreferenceManager.setStringPreference(this, "displayName", name)
        PreferenceManager.setStringPreference(this, "userCity", city)
        PreferenceManager.setStringPreference(this, "userState", state)
        PreferenceManager.setStringPreference(this, "userCountry", country)
        PreferenceManager.setStringPreference(this, "userCountryCode", countryCode)
        PreferenceManager.setStringPreference(this, "userMobile", mobile)
        PreferenceManager.setStringPreference(this, "userCityId", cityId!!)
        PreferenceManager.setStringPreference(this, "userStateId", stateId!!)
        PreferenceManager.setStringPreference(this, "userCountryId", countryId!!)
        PreferenceManager.setStringPreference(this, "userEmail", email)
        PreferenceManager.setStringPreference(this, "biography", bio)
        setData()
    }

    /**
     * Posts the form map. On a response with status true, it saves location names and ids,
     * recomputes the Profile Update flag and hands off to updatePreferences. The server message is
     * toasted whatever the status, and progress is hidden at the end of onSuccess in both cases.
     */
    private fun updateUserProfileInfoAPI(hashMap: HashMap<String, String>) {
        ErrorHandler.errorLog(this, "updateUserProfileInfoAPI()",
            this.javaClass.simpleName, "updateUserProfileInfoAPI  start"
        )

        Logger.e(TAG, "user update hash map:: ${hashMap.keys}")
        AppUtils.showProgress(this)

        Logger.e(TAG, "user update hash map:: ${hashMap.keys}")

        val call = ApiClient.getClient().create(APIInterface::class.java).updateUserInfo(hashMap)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                showToast(message)
                if (status) {
                    PreferenceManager.setStringPreference(this@EditProfileActivity, "userCity",
                        AppUtils.properString(etCityName!!.text.toString())
                    )
                    PreferenceManager.setStringPreference(this@EditProfileActivity, "userState",
                        AppUtils.properString(etStateName!!.text.toString())
                    )
                    PreferenceManager.setStringPreference(this@EditProfileActivity, "userCountry",
                        AppUtils.properString(etCountryName!!.text.toString())
                    )
                    PreferenceManager.setStringPreference(this@EditProfileActivity, "userCityId", cityId!!)
                    PreferenceManager.setStringPreference(this@EditProfileActivity, "userStateId", stateId!!)
                    PreferenceManager.setStringPreference(this@EditProfileActivity, "userCountryId", countryId!!)
                    val profileImage = AppUtils.getProfileImageURL(this@EditProfileActivity)
                    val coverImage = PreferenceManager.getStringPreference(this@EditProfileActivity, "userCoverImage")
                    // Profile Update is true only when both a profile image URL and a cover image
                    // URL are stored at this moment. A user with a profile photo but no cover gets
                    // false.
                    if (AppUtils.isStrNotNull(profileImage) && AppUtils.isStrNotNull(coverImage)) {
                        PreferenceManager.setBooleanPreference(this@EditProfileActivity, "Profile Update", true)
                    } else {
                        PreferenceManager.setBooleanPreference(this@EditProfileActivity, "Profile Update", false)
                    }
                    updatePreferences()
                }
                AppUtils.hideProgressDialog()
            }

            // A cancelled request hides progress without a toast; any other failure shows the
            // generic error.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                AppUtils.hideProgressDialog()
                if (!isRequestCancel) {
                    showToast(getString(R.string.ADMIN_ERROR))
                }
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    showToast(getString(R.string.noInternetConnection))
                    AppUtils.hideProgressDialog()
                }
            }

            // A slow connection only warns, and progress is left showing here.
            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })

        ErrorHandler.errorLog(this, "updateUserProfileInfoAPI()",
            this.javaClass.simpleName, "updateUserProfileInfoAPI  end"
        )
    }

    /**
     * Asks the server to remove the image named by type. On status true, the view falls back to
     * its placeholder and the stored URL is cleared, which changes the sheet mode on the next edit
     * tap. The server's message is toasted either way.
     */
    private fun callRemovePhotoApi() {
        ErrorHandler.errorLog(this, "callRemovePhotoApi()",
            this.javaClass.simpleName, "callRemovePhotoApi  start"
        )

        val hashMap: HashMap<String, String> = LinkedHashMap()
        hashMap["AccessToken"] = AppUtils.getAccessToken(this)
        // "" + type would turn a null type into the text null. The edit click sets type before the
        // sheet can call back.
        hashMap["ImageType"] = "" + type
        Logger.e(TAG, "hashmap ::: ${hashMap.keys}")
        AppUtils.showProgress(this)
        val call = ApiClient.getClient().create(APIInterface::class.java).removePhoto(hashMap)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {

                    if (type == PROFILE_PIC) {
                        profileImage.setImageResource(R.drawable.nw_ic_round_placeholder)
                        PreferenceManager.setStringPreference(this@EditProfileActivity, "userProfileImage", "")
                    } else {
                        coverPic.setImageResource(R.drawable.coverpic)
                        PreferenceManager.setStringPreference(this@EditProfileActivity, "userCoverImage", "")
                    }
                }
                showToast(message)
            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })

        ErrorHandler.errorLog(this, "callRemovePhotoApi()",
            this.javaClass.simpleName, "callRemovePhotoApi  end"
        )
    }

    /**
     * Sends the user id, access token and type as plain-text parts, plus the image file as the
     * SelectImageFile part, always labelled image/jpeg. type!! throws if no edit click has set it.
     */
    private fun uploadCoverProfileImage(docImage: String) {
        ErrorHandler.errorLog(this, "uploadCoverProfileImage()", this.javaClass.simpleName,
            "uploadCoverProfileImage  start"
        )

        val hashMap = HashMap<String, RequestBody>()
        hashMap["UserID"] = RequestBody.create(
            "text/plain".toMediaTypeOrNull(), "" + PreferenceManager.getIntPreference(this,
                "userID")
        )
        hashMap["AccessToken"] = RequestBody.create("text/plain".toMediaTypeOrNull(), AppUtils.getAccessToken(this))
        hashMap["ImageType"] = RequestBody.create("text/plain".toMediaTypeOrNull(), type!!)

        val file = File(docImage)
        val requestFile = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        val multipart = MultipartBody.Part.createFormData("SelectImageFile", file.name, requestFile)

        AppUtils.showProgress(this)
        val call = ApiClient.getClient().create(APIInterface::class.java).uploadCoverProfileImage(hashMap, multipart)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                try {
                    AppUtils.hideProgressDialog()
                    showToast(message)
                    // The new URLs come from Data.APIProfileImage and Data.CoverPic. Each is
                    // stored only if not empty, so the other image keeps its stored URL. A missing
                    // key or a body that isn't JSON throws into the catch, leaving preferences
                    // unchanged after the toast.
                    val dataObject = JSONObject(fullResponse).getJSONObject("Data")
                    val profileImage = dataObject.getString("APIProfileImage")
                    val coverPic = dataObject.getString("CoverPic")
                    if (AppUtils.isStrNotNull(profileImage)) {
                        PreferenceManager.setStringPreference(this@EditProfileActivity,
                            "userProfileImage", profileImage
                        )
                    }

                    if (AppUtils.isStrNotNull(coverPic)) {
                        PreferenceManager.setStringPreference(this@EditProfileActivity, "userCoverImage", coverPic)
                    }
                } catch (e : Exception) {
                    AppUtils.hideProgressDialog()
                    e.printStackTrace()
                }

            }

            // Response errors and failures only hide progress, with no message, unlike the
            // no-connection case.
            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(resources.getString(R.string.internetIsSlow))
                }
            }
        })

        ErrorHandler.errorLog(this, "uploadCoverProfileImage()", this.javaClass.simpleName,
            "uploadCoverProfileImage  end"
        )
    }
    /**
     * Selected location ids as strings. They start empty, are restored from preferences in setData
     * and are set by the pickers. Picking a country clears stateId and cityId, and picking a state
     * clears cityId, so validate fails until the lower levels are picked again.
     */
    var countryId: String? = ""
    var stateId: String? = ""
    var cityId: String? = ""

    /**
     * Fetches the states for a country id and rebuilds the state picker from the response. The id
     * is concatenated into the map, so null goes out as the text null.
     */
    fun getStateList(id:String?){
        ErrorHandler.errorLog(this, "getStateList()",this.javaClass.simpleName, "getStateList  start")
        val map = LinkedHashMap<String,String>()
        map["country_id"] = "" + id

        // Shown before the call. Each handler below hides it, and the connection check does so
        // only when the answer is false.
        stateProgress!!.visibility=View.VISIBLE

        val call = ApiClient.getClient().create(APIInterface::class.java).stateList(map)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                stateProgress!!.visibility = View.GONE
                if (status) {
                    // Names are collected in the same order as stateListBean.data, which the pick
                    // listener relies on to turn a position into an id.
                    stateListBean = GsonBuilder().create().fromJson(fullResponse, StateList::class.java)
                    stateStrings = ArrayList()
                    for (i in stateListBean.data!!.indices) {
                        stateStrings!!.add(stateListBean.data!![i].stateName)
                    }
                    spinnerStateDialog = SpinnerDialog(this@EditProfileActivity as Activity, stateStrings,
                        "Select or Search State", "Close")
                    // Picking a state clears the city and reloads the cities of that state
                    spinnerStateDialog!!.bindOnSpinerListener { item, position ->
                        etStateName!!.setText(item)
                        // Picking position 2 takes data[2].id. Clearing cityId and the city text
                        // before the reload keeps a city from the old state from staying selected.
                        stateId = "" + stateListBean.data!![position].id
                        cityId = ""
                        etCityName!!.setText("")
                        getCityList(stateId)
                    }
                }
            }

            // Failures just hide the spinner; any earlier picker and names stay in place.
            override fun onResponseError(message: String) {
                stateProgress!!.visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                stateProgress!!.visibility = View.GONE
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    stateProgress!!.visibility = View.GONE
                }
            }
        })
        ErrorHandler.errorLog(this, "getStateList()",
            this.javaClass.simpleName, "getStateList  end")

    }

    /**
     * Mirrors getStateList one level down: it fetches cities for a state id and rebuilds the city
     * picker. A pick sets only cityId and the city text.
     */
    fun getCityList(id:String?){
        ErrorHandler.errorLog(this, "getCityList()",this.javaClass.simpleName, "getCityList  start")
        val map = LinkedHashMap<String,String>()
        map["state_id"] = "" + id

        cityProgress!!.visibility=View.VISIBLE

        val call = ApiClient.getClient().create(APIInterface::class.java).cityList(map)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                cityProgress!!.visibility = View.GONE
                if (status) {
                    // A status-false response leaves the old city picker, names and bean
                    // untouched.
                    cityListBean = GsonBuilder().create().fromJson(fullResponse, CityList::class.java)
                    cityStrings = ArrayList()
                    for (i in cityListBean.data!!.indices) {
                        cityStrings!!.add(cityListBean.data!![i].cityName)
                    }
                    spinnerCityDialog = SpinnerDialog(this@EditProfileActivity as Activity, cityStrings,
                        "Select or Search City", "Close")
                    spinnerCityDialog!!.bindOnSpinerListener { item, position ->
                        etCityName!!.setText(item)
                        cityId = "" + cityListBean.data!![position].id
                    }
                }
            }

            override fun onResponseError(message: String) {
                cityProgress!!.visibility = View.GONE
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                cityProgress!!.visibility = View.GONE
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    cityProgress!!.visibility = View.GONE
                }
            }
        })
        ErrorHandler.errorLog(this, "getCityList()",
            this.javaClass.simpleName, "getCityList  end")
    }




    /**
     * Builds the country picker from the JSON cached under CountryData. With no cache it does
     * nothing, leaving countryListBean unassigned and spinnerCountryDialog as it was. Each call
     * makes a new dialog without a listener, and getCountryList binds one right after calling it.
     */
    private fun getDataFromPreference() {
        val strCountryData =
            PreferenceManager.getStringPreference(this, "CountryData")
        // The names go into this local list, so the strCountry property (the stored country name)
        // is left alone.
        val countryNames = ArrayList<String>()
        if (AppUtils.isStrNotNull(strCountryData)) {
            countryListBean = GsonBuilder().create().fromJson(strCountryData, CountryList::class.java)
            for (i in countryListBean.data!!.indices) {
                countryNames.add(countryListBean.data!![i].countryName)
            }
            spinnerCountryDialog = SpinnerDialog(this as Activity, countryNames, "Select or Search Country", "Close")
        }
    }


    /**
     * Refreshes the cached country list. On status true, the whole response is cached, the picker
     * is rebuilt from it and the pick listener is bound. The error hooks are empty, so a failure
     * leaves the cached picker as it was.
     */
    private fun getCountryList() {
        ErrorHandler.errorLog(this, "getCountryList()",
            this.javaClass.simpleName, "getCountryList_method  start")
        val call = ApiClient.getClient().create(APIInterface::class.java).countryList()
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    PreferenceManager.setStringPreference(this@EditProfileActivity, "CountryData", fullResponse)
                    getDataFromPreference()
                    // Picking a country clears state and city and reloads the states of that country
                    spinnerCountryDialog?.bindOnSpinerListener { item, position ->
                        etCountryName!!.setText(item)
                        // The picked position maps into countryListBean.data, the list the dialog
                        // was just built from.
                        countryId = "" + countryListBean.data!![position].id
                        stateId = ""
                        cityId = ""
                        etStateName!!.setText("")
                        etCityName!!.setText("")
                        getStateList(countryId)
                    }
                }
            }

            override fun onResponseError(message: String) {
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
            }
        })
        ErrorHandler.errorLog(this, "getCountryList()",
            this.javaClass.simpleName, "getCountryList_method  end")
    }

    /**
     * Forwards every result to the bottom sheet first, whatever the request code, whenever a sheet
     * has been opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (bottomSheetFragment != null) {
            bottomSheetFragment?.onActivityResult(requestCode, resultCode, data)
        }
        // MOBILE_VERIFICATION matches the request made for mobile verification. Only a successful
        // return refreshes the verified state.
        if (requestCode == Constant.MOBILE_VERIFICATION && resultCode == Activity.RESULT_OK) {
            isMobileVerify()
        }
    }

    /**
     * Reads isMobileVerified and sets the badge, the button and editability together. Verified
     * shows the badge, hides the verify button, and locks both the number field and the country
     * picker; unverified does the opposite. Runs from setData when a number is stored, and after a
     * successful return from verification.
     */
    private fun isMobileVerify() {
        val isMobileVerify = PreferenceManager.getBooleanPreference(this, "isMobileVerified")
        if (isMobileVerify) {
            mobileVerify!!.visibility = View.VISIBLE
            txtMobileVerifyBtn!!.visibility = View.GONE
        } else {
            mobileVerify!!.visibility = View.GONE
            txtMobileVerifyBtn!!.visibility = View.VISIBLE
        }
        etPhoneNumber!!.isEnabled = !isMobileVerify
        countryCodePicker!!.isEnabled = !isMobileVerify


    }


}
