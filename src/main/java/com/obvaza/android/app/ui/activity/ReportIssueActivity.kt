/*
 * Collects a user report (title, description, one issue type, the app areas it concerns and up to
 * five picked images) and posts it as one multipart request together with a zip of the app's
 * error-log folder. onCreate binds the views and attaches a listener to each control. Tapping an
 * image slot opens a media bottom sheet, and that slot's own callback stores the chosen path in
 * mediaArray. Submit runs validate, which checks the form and then calls getHashKey; getHashKey
 * builds the text parts, zips the log folder into the Archive file, filters mediaArray by file
 * extension and passes everything to callReportAPI. When the server reports success, the stored
 * crash records are cleared, the Archive folder is deleted and the screen closes.
 */
package com.obvaza.android.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.obvaza.android.app.R
import com.obvaza.android.app.api.ReportAPI
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.GalleryPostMediaBean
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalStorageCrashReport
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.widget.RoundedImageView
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * The activity is its own click listener: registerForClickEvent points the submit button, the back
 * button, the five image slots and the five cancel overlays at onClick, which tells them apart by
 * view id.
 */
class ReportIssueActivity : ParentActivity(){
    private val TAG = ReportIssueActivity::class.java.simpleName

    private lateinit var editReportTitle : EditText
    private lateinit var editFeedback: EditText
    private lateinit var txHeader : TextView
    private lateinit var btnSubmit : TextView
    private val permisiionImageOne = 1
    private val permisiionImageTwo = 2
    private val permisiionImageThree = 3
    private val permisiionImageFour = 4
    private val permisiionImageFive = 5
    private lateinit var imgReportImage : ImageView
    private lateinit var imgReportImageOne : RoundedImageView
    private lateinit var imgReportImagetwo : RoundedImageView
    private lateinit var imgReportImageThree : RoundedImageView
    private lateinit var imgReportImageFour : RoundedImageView
    private lateinit var imgReportImageFive : RoundedImageView
    private lateinit var lastSelectedImageView: RoundedImageView
    private lateinit var ivCancalBackground : ImageView
    private lateinit var ivCancalBackground2 : ImageView
    private lateinit var ivCancalBackground3 : ImageView
    private lateinit var ivCancalBackground4 : ImageView
    private lateinit var ivCancalBackground5 : ImageView
    private lateinit var ivCancal : ImageView
    private lateinit var ivCancal2 : ImageView
    private lateinit var ivCancal3 : ImageView
    private lateinit var ivCancal4 : ImageView
    private lateinit var ivCancal5 : ImageView
    private lateinit var cbMyProfile : CheckBox
    private lateinit var cbShop : CheckBox
    private lateinit var cbPortal : CheckBox
    private lateinit var cbCalendar : CheckBox
    private lateinit var cbCall : CheckBox
    private lateinit var cbChats : CheckBox
    private lateinit var cbAlbum : CheckBox
    private lateinit var cbGallery : CheckBox
    private lateinit var cbChannel : CheckBox
    private lateinit var cbOther : CheckBox
    private lateinit var radioGroup : RadioGroup
    private lateinit var radioGroup2 : RadioGroup
    private lateinit var rbSuggestions : RadioButton
    private lateinit var rbRequests : RadioButton
    private lateinit var rbIssue : RadioButton
    private lateinit var rbOthers : RadioButton
    private lateinit var rlReportImage : RelativeLayout
    private lateinit var tvCharacterCount : TextView
    /**
     * Issue type text sent as IssueType; showType fills it from mCheckedId. It starts empty and
     * holds "Issue" after onCreate, because mCheckedId defaults to rbIssue.
     */
    private var finalType = ""
    /**
     * Zip file that createZipFile writes and getHashKey attaches as CrashFile; it is reset to null
     * at the start of each createZipFile call.
     */
    private var downloadPath: File? = null
    /**
     * Path currently shown in slot one; IconUrl2 to IconUrl5 hold the same for slots two to five.
     * The slot's cancel handler and its next pick both use this value to find the entry in
     * mediaArray to remove.
     */
    private var IconUrl: String? = null
    private var IconUrl2: String? = null
    private var IconUrl3: String? = null
    private var IconUrl4: String? = null
    private var IconUrl5: String? = null
    var docImage: String? = null
    var docImage2: String? = null
    var docImage3: String? = null
    var docImage4: String? = null
    var docImage5: String? = null
    private lateinit var bottomSheetFragment: BottomSheetChooseMediaOptionFragment
    /**
     * Comma-joined names of the checked area boxes, built by validate and sent as FeatureName.
     */
    var finalRelatedArea : String? = null
    private var ivClose: ImageView? = null
    private lateinit var imgBack: ImageView
    /**
     * Paths of the picked images in the order they were added. A slot that is picked again has its
     * old path removed and the new one appended at the end, so the list order follows pick order
     * rather than slot order.
     */
    private lateinit var mediaArray: MutableList<String>
    private var mediaIndex = 0
    private var mediaReportArray: ArrayList<AlbumDetailBean>? = null
    private var mediatype: String? = null

    /**
     * Padding in pixels for an empty image slot; initUIView sets it.
     */
    private var size:Int = 0
    /**
     * Id of the radio button last checked in either group; showType maps it to finalType. It
     * starts as rbIssue even though both groups are cleared on start, so validate checks the
     * groups themselves before relying on it.
     */
    private var mCheckedId = R.id.rbIssue
    /**
     * Re-entry guard for the two radio-group listeners: it is false only while one listener is
     * clearing the other group.
     */
    private var isChecking = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initUIView, because every findViewById there reads from
        // it.
        setContentView(R.layout.new_activity_report_issue)
        initUIView()
        setUIData()
        registerForClickEvent()
        // Runs once here with the default mCheckedId, and validate runs it again before each send
        // so the user's current choice is used.
        showType()
    }

    override fun initUIView() {
        mediaArray = ArrayList()
        editReportTitle = findViewById(R.id.editReportTitle)
        editFeedback = findViewById(R.id.editFeedback)
        btnSubmit = findViewById(R.id.txtBtn)
        txHeader = findViewById(R.id.txtHeader)
        tvCharacterCount = findViewById(R.id.tvCharacterCount)

        imgReportImage = findViewById(R.id.imgReportImage)

        ivCancalBackground = findViewById(R.id.ivCancalBackground)
        ivCancalBackground2 = findViewById(R.id.ivCancalBackground2)
        ivCancalBackground3 = findViewById(R.id.ivCancalBackground3)
        ivCancalBackground4 = findViewById(R.id.ivCancalBackground4)
        ivCancalBackground5 = findViewById(R.id.ivCancalBackground5)

        ivCancal = findViewById(R.id.ivCancal)
        ivCancal2 = findViewById(R.id.ivCancal2)
        ivCancal3 = findViewById(R.id.ivCancal3)
        ivCancal4 = findViewById(R.id.ivCancal4)
        ivCancal5 = findViewById(R.id.ivCancal5)

        cbMyProfile = findViewById(R.id.cbMyProfile)
        cbShop = findViewById(R.id.cbShop)
        cbPortal = findViewById(R.id.cbPortal)
        cbCall = findViewById(R.id.cbCall)
        cbChats = findViewById(R.id.cbChats)
        cbAlbum = findViewById(R.id.cbAlbum)
        cbGallery = findViewById(R.id.cbGallery)
        cbChannel = findViewById(R.id.cbChannel)
        cbOther = findViewById(R.id.cbOther)

        radioGroup = findViewById(R.id.radioGroup)
        radioGroup2 = findViewById(R.id.radioGroup2)

        rbSuggestions = findViewById(R.id.rbSuggestions)
        rbRequests = findViewById(R.id.rbRequests)
        rbIssue = findViewById(R.id.rbIssue)
        rbOthers = findViewById(R.id.rbOthers)

        // A placeholder view that sits in no layout, so before any slot is tapped the setImage
        // checks match no slot and a stray callback only changes this off-screen view.
        lastSelectedImageView = RoundedImageView(this)

        imgReportImageOne = findViewById(R.id.imgReportImageOne)
        imgReportImagetwo = findViewById(R.id.imgReportImageTwo)
        imgReportImageThree = findViewById(R.id.imgReportImageThree)
        imgReportImageFour = findViewById(R.id.imgReportImageFour)
        imgReportImageFive = findViewById(R.id.imgReportImageFive)


        rlReportImage = findViewById(R.id.rlReportImage)

        cbMyProfile = findViewById(R.id.cbMyProfile)
        cbPortal = findViewById(R.id.cbPortal)
        cbCalendar = findViewById(R.id.cbCalendar)
        cbCall = findViewById(R.id.cbCall)
        cbChats = findViewById(R.id.cbChats)
        cbAlbum = findViewById(R.id.cbAlbum)
        cbGallery = findViewById(R.id.cbGallery)
        cbChannel = findViewById(R.id.cbChannel)
        cbOther = findViewById(R.id.cbOther)
        cbShop = findViewById(R.id.cbShop)

        imgBack = findViewById(R.id.backBtn)

        // Math.round on the float dimension gives the nearest whole pixel, e.g. 27.4 becomes 27
        // and 27.5 becomes 28. This value is the inset that keeps the add icon small in an empty
        // slot.
        size = Math.round(resources.getDimension(R.dimen._27sdp))

        // Both groups start with nothing checked, so validate refuses to send until the user picks
        // a type.
        radioGroup.clearCheck()
        radioGroup2.clearCheck()

        // The two radio groups behave as one: checking in one clears the other
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            // Trace: the user checks a button in this group, so p1 is that id and isChecking is
            // true. The flag drops to false and radioGroup2.clearCheck() fires radioGroup2's
            // listener with -1, which skips its branch and sets isChecking back to true. Control
            // then returns here, mCheckedId takes the new id and the flag is set to true again.
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {

                // A -1 id means this group itself was just cleared, so it must not clear the other
                // group or overwrite mCheckedId.
                if (p1 != -1 && isChecking) {
                    isChecking = false
                    radioGroup2.clearCheck()
                    mCheckedId = p1
                }
                isChecking = true
            }
        })


        // Mirror of the first group's listener, so a button checked here clears radioGroup and
        // becomes mCheckedId.
        radioGroup2.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {

                if (p1 != -1 && isChecking) {
                    isChecking = false
                    radioGroup.clearCheck()
                    mCheckedId = p1
                }
                isChecking = true
            }
        })


        editFeedback.addTextChangedListener (object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Updates the counter from the field's current length on each edit, e.g. "37 / 200
            // Characters". Only the label is changed here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (editFeedback.length() != 0){

                    val length = editFeedback.length()
                    tvCharacterCount.text = "$length / 200 Characters"

                }else{

                    tvCharacterCount.text = "0 / 200 Characters"
                }
            }
        })

        // This listener and the ones below only recolour the control: accent when checked, light
        // gray when not. The checked state itself is read later in validate.
        rbSuggestions.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    rbSuggestions.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    rbSuggestions.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        rbIssue.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    rbIssue.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    rbIssue.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        rbRequests.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    rbRequests.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    rbRequests.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        rbOthers.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    rbOthers.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    rbOthers.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        cbMyProfile.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    cbMyProfile.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    cbMyProfile.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        cbPortal.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    cbPortal.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    cbPortal.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        cbCalendar.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    cbCalendar.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    cbCalendar.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        cbCall.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    cbCall.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    cbCall.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        cbChats.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    cbChats.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    cbChats.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        cbAlbum.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    cbAlbum.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    cbAlbum.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        cbGallery.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    cbGallery.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    cbGallery.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        cbChannel.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    cbChannel.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    cbChannel.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        cbOther.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    cbOther.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    cbOther.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

        cbShop.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {

                if (isChecked){

                    cbShop.setTextColor(resources.getColor(R.color.nw_colorAccent))

                }else{

                    cbShop.setTextColor(resources.getColor(R.color.nw_lightgray))
                }
            }
        })

    }

    /**
     * Cases are listed only for the four type buttons; any other id leaves finalType as it was.
     */
    fun showType() {
        when (mCheckedId) {
            R.id.rbSuggestions -> finalType = "Suggestion"
            R.id.rbRequests -> finalType = "Request"
            R.id.rbIssue -> finalType = "Issue"
            R.id.rbOthers -> finalType = "Other"
        }
    }

    /**
     * The base class setup runs first, and then the shared header is turned into a close icon, a
     * report title and a visible submit label.
     */
    override fun setUIData() {
        super.setUIData()

        imgBack.setImageResource(R.drawable.nw_ic_cancel)
        imgBack.setPadding(5,5,5,5)
        txHeader.setText(R.string.tittleReportCrash)
        btnSubmit.visibility = View.VISIBLE
        btnSubmit.setText(R.string.btnSubmitBio)
    }

    /**
     * The cancel overlays (ivCancalBackground…) get the clicks, while the ivCancal icons above
     * them are only shown and hidden together with them.
     */
    override fun registerForClickEvent() {
        btnSubmit.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        imgReportImageOne.setOnClickListener(this)
        imgReportImagetwo.setOnClickListener(this)
        imgReportImageThree.setOnClickListener(this)
        imgReportImageFour.setOnClickListener(this)
        imgReportImageFive.setOnClickListener(this)
        ivCancalBackground.setOnClickListener(this)
        ivCancalBackground2.setOnClickListener(this)
        ivCancalBackground3.setOnClickListener(this)
        ivCancalBackground4.setOnClickListener(this)
        ivCancalBackground5.setOnClickListener(this)
    }

    /**
     * The base handler runs first for every click, and then the id picks one branch here.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if(v.id == R.id.txtBtn){
            validate()
        }else if (v.id == R.id.backBtn) {
            back()
        }else if (v.id == R.id.ivCancalBackground){
            // Clearing a slot hides its cancel controls, removes its path from mediaArray and
            // restores the padded add icon. IconUrl keeps the old path, so the next pick for this
            // slot removes it again from mediaArray, where it is no longer present and the call
            // does nothing.
            ivCancalBackground.visibility = View.GONE
            ivCancal.visibility = View.GONE
            mediaArray.remove(IconUrl)
            imgReportImageOne.setImageResource(R.drawable.nw_ic_add_report_bg)
            imgReportImageOne.scaleType = ImageView.ScaleType.FIT_CENTER
            imgReportImageOne.setPadding(size,size,size,size)
        }else if (v.id == R.id.ivCancalBackground2){
            ivCancalBackground2.visibility = View.GONE
            ivCancal2.visibility = View.GONE
            mediaArray.remove(IconUrl2)
            imgReportImagetwo.setImageResource(R.drawable.nw_ic_add_report_bg)
            imgReportImagetwo.scaleType = ImageView.ScaleType.FIT_CENTER
            imgReportImagetwo.setPadding(size,size,size,size)
        }else if (v.id == R.id.ivCancalBackground3){
            ivCancalBackground3.visibility = View.GONE
            ivCancal3.visibility = View.GONE
            mediaArray.remove(IconUrl3)
            imgReportImageThree.setImageResource(R.drawable.nw_ic_add_report_bg)
            imgReportImageThree.scaleType = ImageView.ScaleType.FIT_CENTER
            imgReportImageThree.setPadding(size,size,size,size)
        }else if (v.id == R.id.ivCancalBackground4){
            ivCancalBackground4.visibility = View.GONE
            ivCancal4.visibility = View.GONE
            mediaArray.remove(IconUrl4)
            imgReportImageFour.setImageResource(R.drawable.nw_ic_add_report_bg)
            imgReportImageFour.scaleType = ImageView.ScaleType.FIT_CENTER
            imgReportImageFour.setPadding(size,size,size,size)
        }else if (v.id == R.id.ivCancalBackground5){
            ivCancalBackground5.visibility = View.GONE
            ivCancal5.visibility = View.GONE
            mediaArray.remove(IconUrl5)
            imgReportImageFive.setImageResource(R.drawable.nw_ic_add_report_bg)
            imgReportImageFive.scaleType = ImageView.ScaleType.FIT_CENTER
            imgReportImageFive.setPadding(size,size,size,size)
        }else if (v.id == R.id.imgReportImageOne){
            // A new bottom sheet is made on every tap. lastSelectedImageView records which slot
            // asked, and the callback passed below is the one for this slot. The sheet is kept in
            // bottomSheetFragment so onActivityResult can hand it the picker result.
            lastSelectedImageView = imgReportImageOne
            bottomSheetFragment = BottomSheetChooseMediaOptionFragment("From Callback", this)
            bottomSheetFragment!!.show(supportFragmentManager, bottomSheetFragment!!.tag)
            // The callback is set after show; the sheet only calls setImage once the user has
            // picked something.
            bottomSheetFragment!!.setCallback(callback)


        }else if (v.id == R.id.imgReportImageTwo){
            lastSelectedImageView = imgReportImagetwo
            bottomSheetFragment = BottomSheetChooseMediaOptionFragment("From Callback", this)
            bottomSheetFragment!!.show(supportFragmentManager, bottomSheetFragment!!.tag)
            bottomSheetFragment!!.setCallback(callback2)
        }else if (v.id == R.id.imgReportImageThree){
            lastSelectedImageView = imgReportImageThree
            bottomSheetFragment = BottomSheetChooseMediaOptionFragment("From Callback", this)
            bottomSheetFragment!!.show(supportFragmentManager, bottomSheetFragment!!.tag)
            bottomSheetFragment!!.setCallback(callback3)
        }else if (v.id == R.id.imgReportImageFour){
            lastSelectedImageView = imgReportImageFour
            bottomSheetFragment = BottomSheetChooseMediaOptionFragment("From Callback", this)
            bottomSheetFragment!!.show(supportFragmentManager, bottomSheetFragment!!.tag)
            bottomSheetFragment!!.setCallback(callback4)
        }else if (v.id == R.id.imgReportImageFive){
            lastSelectedImageView = imgReportImageFive
            bottomSheetFragment = BottomSheetChooseMediaOptionFragment("From Callback", this)
            bottomSheetFragment!!.show(supportFragmentManager, bottomSheetFragment!!.tag)
            bottomSheetFragment!!.setCallback(callback5)
        }
    }


    /**
     * Callback for slot one. Of its methods only setImage does anything, and callbacks two to five
     * repeat it for their own slot, path field and cancel controls.
     */
    var callback: BottomSheetChooseMediaOptionFragment.ClickCallback = object : BottomSheetChooseMediaOptionFragment.ClickCallback {
        override fun setPortalList() {}
        override fun setSeasonPortalList(selectedPositon: Int) {}

        // The old path is removed before the new one is stored, so mediaArray never keeps two
        // entries for this slot. remove drops only the first equal entry, so if the same file sits
        // in two slots, each slot still removes just one copy.
        override fun setImage(docImage: String?) {
            mediaArray.remove(IconUrl)
            IconUrl = docImage

            // The view check makes sure only the slot that opened the sheet is filled. If the path
            // is empty or another slot was tapped, the else branch shows the default image on
            // lastSelectedImageView, while IconUrl still holds the new value.
            if (AppUtils.isStrNotNull(IconUrl) && lastSelectedImageView == imgReportImageOne) {
                IconUrl = docImage
                AppUtils.loadImage(this@ReportIssueActivity, lastSelectedImageView, AppUtils.properString(docImage),
                        R.drawable.default_user_group, R.drawable.default_user_group)
                ivCancalBackground.visibility = View.VISIBLE
                ivCancal.visibility = View.VISIBLE
                // Zero padding and CENTER_CROP let the picked photo fill the slot; the cancel
                // handler puts back the padding and FIT_CENTER.
                imgReportImageOne.setPadding(0,0,0,0)
                imgReportImageOne.scaleType = ImageView.ScaleType.CENTER_CROP
                // Choosing again for a filled slot replaces the earlier path in the upload list.
                mediaArray.add(IconUrl!!)

            } else {
                lastSelectedImageView.setImageResource(R.drawable.default_user_group)
            }
        }

        override fun setRemoveImage() {}

        override fun getImageArray(mediaReportArray: ArrayList<GalleryPostMediaBean>) {}

        override fun getImageVideoStringArray(imageStringArray: ArrayList<String>?, mediatype: Int) {}

        override fun getImageStringArray(imageStringArray: ArrayList<String>?) {}
    }

    var callback2: BottomSheetChooseMediaOptionFragment.ClickCallback = object : BottomSheetChooseMediaOptionFragment.ClickCallback {
        override fun setPortalList() {}
        override fun setSeasonPortalList(selectedPositon: Int) {}

        // Same steps as slot one's setImage, acting on slot two, IconUrl2 and the second cancel
        // controls.
        override fun setImage(docImage: String?) {
            mediaArray.remove(IconUrl2)
            IconUrl2 = docImage

            if (AppUtils.isStrNotNull(IconUrl2) && lastSelectedImageView == imgReportImagetwo) {
                IconUrl2 = docImage
                AppUtils.loadImage(this@ReportIssueActivity, lastSelectedImageView, AppUtils.properString(IconUrl2),
                        R.drawable.default_user_group, R.drawable.default_user_group)
                ivCancalBackground2.visibility = View.VISIBLE
                ivCancal2.visibility = View.VISIBLE
                imgReportImagetwo.scaleType = ImageView.ScaleType.CENTER_CROP
                imgReportImagetwo.setPadding(0,0,0,0)
                mediaArray.add(IconUrl2!!)

            } else {
                lastSelectedImageView.setImageResource(R.drawable.default_user_group)
            }
        }

        override fun setRemoveImage() {}

        override fun getImageArray(mediaReportArray: ArrayList<GalleryPostMediaBean>) {}

        override fun getImageVideoStringArray(imageStringArray: ArrayList<String>?, mediatype: Int) {}

        override fun getImageStringArray(imageStringArray: ArrayList<String>?) {}
    }

    var callback3: BottomSheetChooseMediaOptionFragment.ClickCallback = object : BottomSheetChooseMediaOptionFragment.ClickCallback {
        override fun setPortalList() {}
        override fun setSeasonPortalList(selectedPositon: Int) {}

        // Same steps as slot one's setImage, acting on slot three, IconUrl3 and the third cancel
        // controls.
        override fun setImage(docImage: String?) {
            mediaArray.remove(IconUrl3)
            IconUrl3 = docImage

            if (AppUtils.isStrNotNull(IconUrl3) && lastSelectedImageView == imgReportImageThree) {
                IconUrl3 = docImage
                AppUtils.loadImage(this@ReportIssueActivity, lastSelectedImageView, AppUtils.properString(IconUrl3),
                        R.drawable.default_user_group, R.drawable.default_user_group)
                ivCancalBackground3.visibility = View.VISIBLE
                ivCancal3.visibility = View.VISIBLE
                imgReportImageThree.setPadding(0,0,0,0)
                imgReportImageThree.scaleType = ImageView.ScaleType.CENTER_CROP
                mediaArray.add(IconUrl3!!)

            } else {
                lastSelectedImageView.setImageResource(R.drawable.default_user_group)
            }
        }

        override fun setRemoveImage() {}

        override fun getImageArray(mediaReportArray: ArrayList<GalleryPostMediaBean>) {}

        override fun getImageVideoStringArray(imageStringArray: ArrayList<String>?, mediatype: Int) {}

        override fun getImageStringArray(imageStringArray: ArrayList<String>?) {}
    }

    var callback4: BottomSheetChooseMediaOptionFragment.ClickCallback = object : BottomSheetChooseMediaOptionFragment.ClickCallback {
        override fun setPortalList() {}
        override fun setSeasonPortalList(selectedPositon: Int) {}

        // Same steps as slot one's setImage, acting on slot four, IconUrl4 and the fourth cancel
        // controls.
        override fun setImage(docImage: String?) {
            mediaArray.remove(IconUrl4)
            IconUrl4 = docImage

            if (AppUtils.isStrNotNull(IconUrl4) && lastSelectedImageView == imgReportImageFour) {
                IconUrl4 = docImage
                AppUtils.loadImage(this@ReportIssueActivity, lastSelectedImageView, AppUtils.properString(IconUrl4),
                        R.drawable.default_user_group, R.drawable.default_user_group)
                ivCancalBackground4.visibility = View.VISIBLE
                ivCancal4.visibility = View.VISIBLE
                imgReportImageFour.setPadding(0,0,0,0)
                imgReportImageFour.scaleType = ImageView.ScaleType.CENTER_CROP
                mediaArray.add(IconUrl4!!)

            } else {
                lastSelectedImageView.setImageResource(R.drawable.default_user_group)
            }
        }

        override fun setRemoveImage() {}

        override fun getImageArray(mediaReportArray: ArrayList<GalleryPostMediaBean>) {}

        override fun getImageVideoStringArray(imageStringArray: ArrayList<String>?, mediatype: Int) {}

        override fun getImageStringArray(imageStringArray: ArrayList<String>?) {}
    }

    var callback5: BottomSheetChooseMediaOptionFragment.ClickCallback = object : BottomSheetChooseMediaOptionFragment.ClickCallback {
        override fun setPortalList() {}
        override fun setSeasonPortalList(selectedPositon: Int) {}

        // Same steps as slot one's setImage, acting on slot five, IconUrl5 and the fifth cancel
        // controls.
        override fun setImage(docImage: String?) {
            mediaArray.remove(IconUrl5)
            IconUrl5 = docImage

            if (AppUtils.isStrNotNull(IconUrl5) && lastSelectedImageView == imgReportImageFive) {
                IconUrl5 = docImage
                AppUtils.loadImage(this@ReportIssueActivity, lastSelectedImageView, AppUtils.properString(IconUrl5),
                        R.drawable.default_user_group, R.drawable.default_user_group)
                ivCancalBackground5.visibility = View.VISIBLE
                ivCancal5.visibility = View.VISIBLE
                imgReportImageFive.setPadding(0,0,0,0)
                imgReportImageFive.scaleType = ImageView.ScaleType.CENTER_CROP
                mediaArray.add(IconUrl5!!)

            } else {
                lastSelectedImageView.setImageResource(R.drawable.default_user_group)
            }
        }

        override fun setRemoveImage() {}

        override fun getImageArray(mediaReportArray: ArrayList<GalleryPostMediaBean>) {}

        override fun getImageVideoStringArray(imageStringArray: ArrayList<String>?, mediatype: Int) {}

        override fun getImageStringArray(imageStringArray: ArrayList<String>?) {}
    }

    /**
     * Rebuilt from scratch on each validate call, so areas that were unchecked since the last
     * attempt are not carried over.
     */
    var selectedFeatures : StringBuffer? = null

    /**
     * Checks run in a fixed order: the title first, then an issue type, then at least one area.
     * Only the first failure is reported, and the request is built only when all three pass.
     */
    private fun validate(){
        hideSoftKeyBoard(this)
        selectedFeatures = StringBuffer()
        if (cbMyProfile.isChecked()) {
            // "My Profile" is the only entry appended without a leading comma, and every later
            // entry adds its own comma. Checking Shop and Call gives ",shop,Call", which the next
            // step trims to "shop,Call"; checking My Profile and Shop gives "My Profile,shop".
            selectedFeatures!!.append("My Profile")
        }
        if (cbShop.isChecked()) {
            selectedFeatures!!.append(",shop")
        }
        if (cbPortal.isChecked()) {
            selectedFeatures!!.append(",Portal")
        }
        if (cbCalendar.isChecked()) {
            selectedFeatures!!.append(",Calendar")
        }
        if (cbCall.isChecked()) {
            selectedFeatures!!.append(",Call")
        }
        if (cbChats.isChecked()) {
            selectedFeatures!!.append(",Chats")
        }
        if (cbAlbum.isChecked()) {
            selectedFeatures!!.append(",Album")
        }
        if (cbGallery.isChecked()) {
            selectedFeatures!!.append(",Gallery")
        }
        if (cbChannel.isChecked()) {
            selectedFeatures!!.append(",Channel")
        }
        if (cbOther.isChecked()) {
            selectedFeatures!!.append(",Other")
        }

        // Drops the single leading comma left when "My Profile" is unchecked.
        finalRelatedArea = if (selectedFeatures.toString().startsWith(",")) {
            selectedFeatures.toString().substring(1)
        } else {
            selectedFeatures.toString()
        }

        // Only trailing whitespace is stripped: "  Crash  " becomes "  Crash" and a title of only
        // spaces becomes empty. getHashKey reads the field again without this trim, so the title
        // sent keeps any trailing spaces.
        val strReportTitle = editReportTitle.text.toString().replaceFirst("\\s++$".toRegex() , "")
        val strFeedBack = editFeedback.text.toString()

        if (!AppUtils.isStrNotNull(strReportTitle)) {
            editReportTitle.error = getString(R.string.error_field_required)
            editReportTitle.requestFocus()
        } else {
            // A type counts as chosen if a button is checked in either group; the two group
            // listeners keep at most one checked across both.
            if (radioGroup.checkedRadioButtonId == -1 && radioGroup2.checkedRadioButtonId == -1) {
                showToast(getString(R.string.plz_select_issuetype))
            } else if (!AppUtils.isStrNotNull(finalRelatedArea)) {
                showToast(getString(R.string.plz_select_feature))
            } else {
                // Refreshes finalType from the latest radio choice just before the request is
                // built.
                showType()
                getHashKey(strFeedBack)
            }
        }
    }

    /**
     * Builds the whole multipart request and then sends it. The stored crash items are read first
     * and sent as text, the log zip is rebuilt on every call, and each form field becomes a
     * text/plain part keyed by its server name.
     */
    private fun getHashKey(strFeedBack : String) {
        val crashItems = LocalStorageCrashReport.getReportCrashesItems(this)
        val fileParts: MutableList<MultipartBody.Part> = ArrayList()
        var crashFile: MultipartBody.Part? = null
        // This must run before the CrashFile part below, because it sets downloadPath.
        createZipFile()
        val strReportTitle = editReportTitle.text.toString()
        val map: HashMap<String, RequestBody> = HashMap<String, RequestBody>()
        map["AccessToken"] = RequestBody.create("text/plain".toMediaTypeOrNull(), AppUtils.getAccessToken(this))
        // The stored int user id is turned into text by prefixing an empty string.
        map["UserId"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + PreferenceManager.getIntPreference(this, "userID"))
        map["DeviceType"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "Android")
        map["Type"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "Manual")

        //for reportTitle

        map["Title"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + strReportTitle)

        //for type

        map["IssueType"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + finalType)

        map["FeatureName"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + finalRelatedArea)

        //for feedback

        map["ErrorDescription"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + strFeedBack)
        // FailureItems
        map["FailureItems"] = RequestBody.create("text/plain".toMediaTypeOrNull(), "" + crashItems.toString())

        // The zip is attached under the part name CrashFile, keeping the file's own name
        // "logReport.zip".
        if (AppUtils.isStrNotNull(downloadPath!!.absolutePath)) {
            val sendFile = File(downloadPath!!.absolutePath)
            val requestFile = RequestBody.create("image/jpeg".toMediaTypeOrNull(), sendFile)
            crashFile = MultipartBody.Part.createFormData("CrashFile", sendFile.name, requestFile)
        }

        if (mediaArray != null && !mediaArray.isEmpty()){
            for (i in mediaArray.indices) {
                val media = mediaArray[i]
                // The type is read from the last dot onward and compared ignoring case, so "a.JPG"
                // passes and ".gif", or a path with no dot, only shows the "invalid" toast.
                // Rejected files are skipped and the upload still goes ahead.
                val ix = media.lastIndexOf(".")
                // For "/x/photo.JPG", ix points at the last dot and fileType is ".JPG".
                val fileType = if (ix >= 0) media.substring(ix) else ""
                if (fileType.equals(".png", ignoreCase = true) || fileType.equals(".jpg", ignoreCase = true) ||
                        fileType.equals(".jpeg", ignoreCase = true)) {
                    if (AppUtils.isStrNotNull(media)) {
                        val sendFile = File(media)
                        val requestFile = RequestBody.create("image/jpg".toMediaTypeOrNull(), sendFile)
                        // Every accepted image uses the same part name "Files[]" and carries its
                        // own file name; they are added in mediaArray order.
                        fileParts.add(MultipartBody.Part.createFormData("Files[]", sendFile.name, requestFile))
                        Logger.d("Image", "image :- " + sendFile.name)
                    }
                } else {
                    showToast("invalid")
                }
            }
        }

        // Sent even when no image passed the filter, in which case fileParts is empty.
        callReportAPI(map, crashFile, fileParts)
    }

    /*---- create zip file ---*/
    private fun createZipFile() {
        // Source folder for the log zip inside the app's private data directory.
        val inputFolderPath = "/data/data/" + getPackageName() + "/PMLog_ErrorHandler"
        // Cleared first so that a failed createLocationFile leaves null instead of the path from
        // an earlier call.
        downloadPath = null
        try {
            downloadPath = createLocationFile()
        } catch (e: IOException) {
        }

        val zipFile = File(downloadPath!!.getAbsolutePath())
        // The Boolean result is not checked, so getHashKey attaches the zip path whether or not
        // zipping succeeded.
        zipFileAtPath(inputFolderPath, zipFile.absolutePath)
    }

    /**
     * Writes sourcePath into a new zip at toLocation and returns false if any exception occurs. A
     * folder is walked by zipSubFolder; a single file becomes one entry named after its last path
     * part.
     */
    fun zipFileAtPath(sourcePath: String, toLocation: String?): Boolean {
        val BUFFER = 2048
        val sourceFile = File(sourcePath)
        try {
            val dest = FileOutputStream(toLocation)
            val out = ZipOutputStream(BufferedOutputStream(
                    dest))
            if (sourceFile.isDirectory) {
                // Passing the parent's path length keeps the folder's own name in every entry:
                // with parent "/data/data/pkg" and file "/data/data/pkg/PMLog_ErrorHandler/a.txt",
                // the entry becomes "/PMLog_ErrorHandler/a.txt".
                zipSubFolder(out, sourceFile, sourceFile.parent.length)
            } else {
                val buffer = ByteArray(BUFFER)
                val origin = FileInputStream(sourcePath)
                val bis = BufferedInputStream(origin, BUFFER)
                val entry = ZipEntry(getLastPathComponent(sourcePath))
                entry.time = sourceFile.lastModified()
                out.putNextEntry(entry)
                var count: Int
                // Reads up to 2048 bytes at a time until read returns -1, writing only the count
                // actually read.
                while (bis.read(buffer, 0, BUFFER).also { count = it } != -1) {
                    out.write(buffer, 0, count)
                }
            }
            // Closing the ZipOutputStream finishes the zip's central directory and closes the
            // wrapped file stream.
            out.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
        return true
    }

    @Throws(IOException::class)
    private fun createLocationFile(): File? {
        val rootPath = "/data/data/" + getPackageName() + "/Archive"
        val rootFolder = File(rootPath)
        if (!rootFolder.exists()) {
            rootFolder.mkdirs()
        }
        // The name is fixed, so each report overwrites the previous zip until deleteFolder removes
        // the folder.
        return File(rootFolder, "logReport.zip")
    }

    @Throws(IOException::class)
    private fun zipSubFolder(out: ZipOutputStream, folder: File, basePathLength: Int) {
        val BUFFER = 2048 //2kb
        val fileList = folder.listFiles()
        var origin: BufferedInputStream
        for (file in fileList) {
            if (file.isDirectory) {
                zipSubFolder(out, file, basePathLength)
            } else {
                val unmodifiedFilePath = file.path
                val relativePath = unmodifiedFilePath
                        .substring(basePathLength)
                val data = ByteArray(BUFFER)
                val fi = FileInputStream(unmodifiedFilePath)
                origin = BufferedInputStream(fi, BUFFER)
                val entry = ZipEntry(relativePath)
                entry.time = file.lastModified() // to keep modification time after unzipping
                out.putNextEntry(entry)
                var count: Int
                while (origin.read(data, 0, BUFFER).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
                origin.close()
            }
        }
    }

    /**
     * Splits on "/" and returns the last piece: "a/b/c.txt" gives "c.txt". Kotlin's split keeps
     * trailing empty pieces, so "a/b/" gives "".
     */
    fun getLastPathComponent(filePath: String): String {
        val segments = filePath.split("/".toRegex()).toTypedArray()
        return if (segments.size == 0) "" else segments[segments.size - 1]
    }

    /**
     * Shows a progress dialog and hands the parts to ReportAPI. Each callback path below hides the
     * dialog again, except isInternetConnected with a true value.
     */
    private fun callReportAPI(partMap: HashMap<String, RequestBody>, crashFile: MultipartBody.Part?,
                              fileParts: List<MultipartBody.Part>) {
        AppUtils.showProgress(this)
        ReportAPI.reportUserCrashAPI(this, partMap, fileParts, crashFile, object : RetrofitHelper.StringRequestHandler() {
            public override fun onSuccess(fullResponse: String, status: Boolean, message : String) {
                Logger.d(TAG, "sendRendReportData :: $fullResponse")
                AppUtils.hideProgressDialog()
                // The server message is shown whether or not status is true.
                Toast.makeText(this@ReportIssueActivity, message, Toast.LENGTH_LONG).show()
                if (status) {
                    // This cleanup runs only on a true status. It records the sync date and then
                    // deletes the stored crash records and the Archive folder with its zip, so a
                    // failed send keeps them for a later attempt.
                    LocalStorageCrashReport.updateCrashSyncDate(this@ReportIssueActivity)
                    LocalStorageCrashReport.deleteRecords(this@ReportIssueActivity)
                    deleteFolder()
                    finish()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                AppUtils.hideProgressDialog()
            }

            public override fun onException(exception: String) {
                super.onException(exception)
                AppUtils.hideProgressDialog()
            }

            public override fun onResponseError(message: String) {
                super.onResponseError(message)
                AppUtils.hideProgressDialog()
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                super.onFailure(call, t, isRequestCancel)
                AppUtils.hideProgressDialog()
            }

            // A connected result leaves the dialog open because the request is still running; only
            // a missing connection ends it here.
            public override fun isInternetConnected(isInternetConnected: Boolean) {
                super.isInternetConnected(isInternetConnected)
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                }
            }
        })
    }

    /**
     * Removes the Archive folder and the zip inside it. If the folder does not exist, only a log
     * line is written.
     */
    private fun deleteFolder() {
        val storageDir = File("/data/data/" + getPackageName() + "/Archive")
        if (storageDir.exists()) {
            try {
                deleteRecursive(storageDir)
                Logger.d("delete storageDir", " file delete ")
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        } else {
            Logger.d("delete storageDir", " file not delete ")
        }
    }

    /**
     * Returns the DATA column of the first row the resolver gives for uri, or null when the query
     * returns no cursor. The Video and Images DATA constants both name the shared MediaColumns
     * data column, so projection and lookup use the same column.
     */
    fun getPath(uri: Uri?): String? {
        val projection = arrayOf(MediaStore.Video.Media.DATA)
        @SuppressLint("Recycle") val cursor = contentResolver.query(uri!!, projection, null, null, null)
        if (cursor != null) {
            val column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            val filePath = cursor.getString(column_index)
            cursor.close()
            return filePath
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // bottomSheetFragment is lateinit and is only set once a slot is tapped, so this check
        // avoids reading it uninitialized. The sheet needs the forwarded result to deliver the
        // picked image to setImage.
        if (::bottomSheetFragment.isInitialized) {
            bottomSheetFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**---
     * back action handle here
     */
    private fun back() {

        finish()
        overridePendingTransitionExit()
    }

    /**
     * The default handler runs first and already finishes the activity; back() then applies the
     * exit transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }

    companion object {
        @Throws(FileNotFoundException::class)
        fun deleteRecursive(path: File): Boolean {
            if (!path.exists()) throw FileNotFoundException(path.absolutePath)
            var ret = true
            if (path.isDirectory) for (f in path.listFiles()) ret = ret && deleteRecursive(f)
            return ret && path.delete()
        }
    }
}
