/*
 * Runs the screen where a user sets up a portal session and then asks a server to create it: a
 * name, tags, viewers, a session type, a camera variation, and whether camera, microphone, phone
 * audio and chat are on. The server's answer is handed to BroadCasterActivity. The create button
 * goes through validateUsers. That method checks the tags, shows the screen-sharing notice and
 * gathers audio, camera and overlay permission, and only then lets getHashKeyParams build the
 * request map and PortalConfigBean for createPortal. Permission and picker results come back in
 * through onRequestPermissionsResult and onActivityResult, so validateUsers may run several times
 * for one tap. contactBeanArrayList is a single list shared by this fragment and the viewer
 * adapter, and the checkbox states are saved in onPause and restored in
 * getPermissionFromPreference.
 */
package com.obvaza.android.app.ui.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.model.PermissionRequest
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.PipVariationSelectionActivity
import com.obvaza.android.app.ui.activity.SharePortalWithActivityNew
import com.obvaza.android.app.ui.adapter.PipVariationListAdapter
import com.obvaza.android.app.ui.adapter.PortalViewerAdapterNew
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.voice_call.BroadCasterActivity
import mabbas007.tagsedittext.TagsEditText
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import java.io.Serializable

class PortalConfigFragment : BaseFragment() {
    /**
     * Filled from the userID preference in onViewCreated; getHashKeyParams treats 0 as not logged
     * in and stops with a warning toast.
     */
    var myUserId: Int = 0
    private var builder: AlertDialog.Builder? = null
    private var mainView: View? = null
    /**
     * Set to 1 when OK is pressed in the screen-sharing dialog; from then on validateUsers skips
     * that dialog for the life of this fragment, even while the keyDialogue preference is still 0.
     */
    private var onBtnClick: Int = 0
    /**
     * Set in onActivityResult from the chosen variation; sent both as IsVideoCall in the request
     * map and as isVideoVCall on the bean.
     */
    private var isVideoCall: Boolean = false
    private lateinit var editPortalName: EditText

    private lateinit var addButton: TextView
    private lateinit var imgEditPortalName: ImageView
    private lateinit var relativePortalName: RelativeLayout
    private lateinit var txtPortalName: TextView

    private lateinit var portalNameLay: LinearLayout
    private lateinit var llVariation: LinearLayout
    private lateinit var txtViewVariation: TextView
    private lateinit var txtSelectedVariation: TextView
    private lateinit var tagsEditText: TagsEditText
    private lateinit var txHeader: TextView
    private lateinit var backBtn: ImageView
    private lateinit var txtBtn: TextView
    private lateinit var recyclerViewers: RecyclerView
    private lateinit var radioGroup: RadioGroup
    /**
     * Kept from onAttach so that onActivityResult can build adapters and toasts without calling
     * requireContext.
     */
    private lateinit var mContext: Context
    private lateinit var chkPIP: CheckBox
    private lateinit var chkMicrophone: CheckBox
    private lateinit var chkPhoneAudio: CheckBox
    private lateinit var chkChat: CheckBox
    private lateinit var switchDefault: SwitchView
    /**
     * The same list instance is handed to PortalViewerAdapterNew, so a removal in onMemberRemove
     * changes what the adapter shows. onActivityResult swaps in a new list and a new adapter
     * together so the two stay paired.
     */
    private lateinit var contactBeanArrayList: ArrayList<ContactBean>
    /**
     * Mirrors the dialog's remember checkbox: 1 when checked, 0 when not. Taps on the row flip it
     * and the checkbox listener sets the same value, so both paths agree.
     */
    private var btnClick: Int = 0
    private var audioBtnClick: Int = 0
/**
 * Set from the variation picker result; stays 0 with an empty name until a variation is picked.
 * Both values go into the bean, while only the number goes into the request map.
 */
private var variationNo: Int = 0
private var variationName: String = ""

private val  TAG = PortalConfigFragment::class.java.simpleName
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frgment_portal_config_copy, container, false)
    }

    /**
     * The order matters. Views are bound before setUIData and the click listeners, and
     * getPermissionFromPreference runs last because setting chkPIP there can fire the listener
     * attached in initIUView, which hides the variation row or requests the camera.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        myUserId = PreferenceManager.getIntPreference(requireContext(), "userID")
        mainView = view
        initIUView(view)
        setUIData()
        startCircle1Rotation(view)
        startCircle2Rotation(view)
        startCircle3Rotation(view)
        // The tap-target prompt is shown only while the Portal preference is false; showcaseView
        // sets it to true on the first state change, so the prompt is normally seen only once.
        if (!PreferenceManager.getBooleanPreference(requireContext(), "Portal")) {
            showcaseView()
        }
        registerForClickEvent()
        getPermissionFromPreference()
    }

    private fun showcaseView() {
        MaterialTapTargetPrompt.Builder(activity!!)
                .setTarget(R.id.txtBtn)
                .setBackgroundColour(ContextCompat.getColor(activity!!, R.color.shimmer_base_color))
                .setFocalColour(ContextCompat.getColor(activity!!, R.color.colorAccent))
                .setPrimaryText(getString(R.string.showcase_portal_header))
                .setSecondaryText(getString(R.string.showcase_portal_secondary))
                .setPromptStateChangeListener { _, _ ->
                    try {
                        // The listener can fire after the fragment has detached, so context is
                        // checked first; any remaining failure is only printed, so the prompt
                        // cannot crash the screen.
                        if (context != null) {
                            PreferenceManager.setBooleanPreference(requireContext(), "Portal", true)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                .show()
    }

    /**
     * Binds every view that the other methods reach through lateinit fields, so all later access
     * assumes this ran first. setRecyclerView runs here so that contactBeanArrayList exists before
     * any adapter callback or activity result can touch it.
     */
    override fun initIUView(view: View) {
        txHeader = view.findViewById(R.id.txHeader)
        backBtn = view.findViewById(R.id.backBtn)
        txtBtn = view.findViewById(R.id.txtBtn)
        initLocalView(view)
        tagsEditText = view.findViewById(R.id.tagsEditText)
        chkPIP = view.findViewById(R.id.chkPIP)
        chkMicrophone = view.findViewById(R.id.chkMicrophone)
        chkPhoneAudio = view.findViewById(R.id.chkPhoneAudio)
        chkChat = view.findViewById(R.id.chkChat)
        switchDefault = view.findViewById(R.id.switchDefault)
        imgEditPortalName = view.findViewById(R.id.imgEditPortalName)
        relativePortalName = view.findViewById(R.id.relativePortalName)
        txtPortalName = view.findViewById(R.id.txtPortalName)
        editPortalName = view.findViewById(R.id.editPortalName)
        portalNameLay = view.findViewById(R.id.portalNameLay)
        recyclerViewers = view.findViewById(R.id.recyclerViewers)
        radioGroup = view.findViewById(R.id.radioGroup)
        setRecyclerView()
        addButton = view.findViewById(R.id.addButton)
        txtViewVariation = view.findViewById(R.id.txtViewVariation)
        txtSelectedVariation = view.findViewById(R.id.txtSelectedVariation)
        llVariation = view.findViewById(R.id.llVariation)
        llVariation.visibility = View.VISIBLE
        setPhoneAudioCheck()
        // chkPIP is checked before its listener is attached, so this default does not trigger a
        // camera request.
        chkPIP.isChecked = true
        // Checking the box asks for camera access through cameraPermission. If access is missing,
        // a request is sent, a toast is shown and the variation row stays hidden until the box is
        // checked again after access is granted. Unchecking always hides the row.
        chkPIP.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                if (!cameraPermission()) {
                    showToast(getString(R.string.allow_camera_access))
                    llVariation.visibility = View.GONE

                } else {
                    llVariation.visibility = View.VISIBLE
                }
            } else {
                llVariation.visibility = View.GONE
            }
        }
        // Resets the adapter's static lastPosition to -1 each time the views are built;
        // validateUsers resets it again after each attempt that passes the tag checks.
        PipVariationListAdapter.lastPosition = -1
    }

    /**
     * Reuses the shared header: titles it for portal creation, turns the back button into a cancel
     * icon and labels the text button Create, which onClick routes to validateUsers.
     */
    override fun setUIData() {
        super.setUIData()
        txHeader.text = getString(R.string.createAPortal)
        backBtn.setImageResource(R.drawable.nw_ic_cancel)
        backBtn.setPadding(5, 5, 5, 5)
        txtBtn.text = getString(R.string.create)
        txtBtn.visibility = View.VISIBLE
    }

    private fun setPhoneAudioCheck() {

        // The phone-audio box is shown only on Android 10 (API Q) and newer. On older devices it
        // is hidden, but its checked state is still saved in onPause and sent in the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            chkPhoneAudio.visibility = View.VISIBLE
        } else {
            chkPhoneAudio.visibility = View.GONE
        }
    }

    /**
     * Returns true only when camera permission is already held. Otherwise it sends a request with
     * code 1 and returns false at once, so callers never wait for the user's answer. The cast
     * assumes the host context is an Activity.
     */
    private fun cameraPermission(): Boolean {
        var camera = true
        if (!PermissionHelper.checkPermissionGiven(context, Manifest.permission.CAMERA)) {
            PermissionHelper.requestPermission(context as Activity, Manifest.permission.CAMERA, 1)
            camera = false
        }
        return camera
    }

    private fun checkAudioPermission(): Boolean {
        if (!PermissionHelper.checkPermissionGiven(context, Manifest.permission.RECORD_AUDIO)) {
            PermissionHelper.requestPermission(context as Activity, Manifest.permission.RECORD_AUDIO, 504)
            return false
        }
        return true
    }

    /**
     * Horizontal strip of chosen viewers; it starts with an empty list, which onActivityResult
     * replaces when the contact picker returns.
     */
    private fun setRecyclerView() {
        recyclerViewers.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        contactBeanArrayList = ArrayList()
        val portalViewerAdapterNew = PortalViewerAdapterNew(context!!, portalContactAdapterCallBacks, contactBeanArrayList)
        recyclerViewers.adapter = portalViewerAdapterNew

    }

    override fun registerForClickEvent() {
        addButton.setOnClickListener(this)
        imgEditPortalName.setOnClickListener(this)
        txtPortalName.setOnClickListener(this)
        txtViewVariation.setOnClickListener(this)
        backBtn.setOnClickListener(this)
        txtBtn.setOnClickListener(this)
        // The IME Done action closes the name editor, and a name that AppUtils.isStrNotNull
        // rejects resets the label to the default prompt text. Returning true consumes every
        // editor action, not only Done.
        editPortalName.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (!AppUtils.isStrNotNull(editPortalName.text.toString()))
                    txtPortalName.text = resources.getString(R.string.nameYourPortal)
                setPortalNameEdit(false)

            }
            true
        }

    }

    override fun onPause() {
        super.onPause()
        // All five states are written on every pause, even when the switch is off;
        // getPermissionFromPreference reads the checkbox values back only when
        // saveAsDefaultPermission was true at the last pause.
        PreferenceManager.setBooleanPreference(requireContext(), "saveAsDefaultPermission", switchDefault.isChecked)
        PreferenceManager.setBooleanPreference(requireContext(), "isPIP", chkPIP.isChecked)
        PreferenceManager.setBooleanPreference(requireContext(), "isMicrophone", chkMicrophone.isChecked)
        PreferenceManager.setBooleanPreference(requireContext(), "isPhoneAudio", chkPhoneAudio.isChecked)
        PreferenceManager.setBooleanPreference(requireContext(), "isChat", chkChat.isChecked)

    }

    /**
     * Spins clockwise, one full turn every 2.5 seconds, around the view's centre and without end.
     * Circle 2 turns at half that speed in the other direction, and circle 3 turns clockwise at
     * half speed.
     */
    private fun startCircle1Rotation(view: View) {
        val imgCircle1: ImageView = view.findViewById(R.id.imgCircle1)
        val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val linearInt = LinearInterpolator()
        rotateAnimation.interpolator = linearInt
        rotateAnimation.duration = 2500
        rotateAnimation.repeatCount = Animation.INFINITE
        imgCircle1.startAnimation(rotateAnimation)
    }

    private fun startCircle2Rotation(view: View) {
        val imgCircle2: ImageView = view.findViewById(R.id.imgCircle2)
        // Going from 360 to 0 degrees makes this ring turn counter-clockwise, against the other
        // two.
        val rotateAnimation = RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val linearInterpolator = LinearInterpolator()
        rotateAnimation.interpolator = linearInterpolator
        rotateAnimation.duration = 5000
        rotateAnimation.repeatCount = Animation.INFINITE
        imgCircle2.startAnimation(rotateAnimation)
    }

    private fun startCircle3Rotation(view: View) {
        val imgCircle3: ImageView = view.findViewById(R.id.imgCircle3)
        val rotateAnimationImage3 = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        val linearInterpolatorImage3 = LinearInterpolator()
        rotateAnimationImage3.interpolator = linearInterpolatorImage3
        rotateAnimationImage3.duration = 5000
        rotateAnimationImage3.repeatCount = Animation.INFINITE
        imgCircle3.startAnimation(rotateAnimationImage3)
    }

    /**
     * Passing true hides the label row, shows the edit row and focuses the field. Passing false
     * hides the keyboard and the field, and copies the typed text to the label only when it is not
     * empty, so clearing the field keeps the previous label or the default set by the Done
     * handler.
     */
    private fun setPortalNameEdit(portalNameEdit: Boolean) {
        if (portalNameEdit) {
            relativePortalName.visibility = View.GONE
            portalNameLay.visibility = View.VISIBLE
            editPortalName.requestFocus()
        } else {
            hideSoftKeyBoard(activity as Activity?)
            if (!AppUtils.isStrNotNull(editPortalName.text.toString())) {
                txtPortalName.visibility = View.VISIBLE
                relativePortalName.visibility = View.VISIBLE
                editPortalName.visibility = View.GONE

            } else {
                txtPortalName.text = editPortalName.text
                editPortalName.visibility = View.GONE
                relativePortalName.visibility = View.VISIBLE

            }
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.txtViewVariation -> {
                val intent = Intent(activity, PipVariationSelectionActivity::class.java)
                // Request code Constant.REQUEST_PIP_VARIATION is matched in onActivityResult to
                // read variationNo and the variation name.
                activity!!.startActivityForResult(intent, Constant.REQUEST_PIP_VARIATION)
            }
            R.id.backBtn -> {
                activity!!.finish()
            }
            R.id.txtBtn -> {
                // A running viewer session or an active share blocks creating another portal.
                // These flags live in Constant, so they reflect state from outside this screen.
                if (Constant.IS_VIEWER_ACTIVITY) {
                    showToast(getString(R.string.portalRunningCantCreatePortal))
                } else if (Constant.IS_PORTAL_SHARING) {
                    showToast(getString(R.string.nestedPortalMessage))
                } else {
                    validateUsers()
                }
            }
            R.id.addButton -> selectFriendScreen()
            R.id.imgEditPortalName -> setPortalNameEdit(true)
            R.id.txtPortalName -> setPortalNameEdit(true)
        }
    }

    /**
     * Shows the screen-sharing notice. Its checkbox saves keyDialogue as 1 so validateUsers stops
     * showing the notice, and it disables Cancel while checked so the user can only go on with OK.
     * OK marks onBtnClick, asks for any missing audio or camera permission, then runs
     * validateUsers again, which now skips past this dialog.
     */
    private fun showScreenSharingAlertDialogue() {


        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialogue_screen_sharing)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val btnCheck: CheckBox = dialog.findViewById(R.id.btnCheck)
        val btnOk: TextView = dialog.findViewById(R.id.btnOk)
        val btnCancel: TextView = dialog.findViewById(R.id.btnCancel)
        val checkLayout: LinearLayout = dialog.findViewById(R.id.checkLayout)
        btnCheck.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                btnClick = 1
                btnCancel.isEnabled = false
                btnCancel.setTextColor(resources.getColor(R.color.gray))
                PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 1)


            } else {
                btnClick = 0
                btnCancel.isEnabled = true
                btnCancel.setTextColor(resources.getColor(R.color.colorAccent))
                PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 0)
            }
        }

        // Tapping the row toggles the same state as the checkbox. Setting isChecked here also
        // fires the checkbox listener, which repeats the same field and preference writes.
        checkLayout.setOnClickListener {
            AppUtils.preventTwoClick(it)
            if (btnClick == 0) {
                btnClick = 1
                btnCheck.isChecked = true
                btnCancel.isEnabled = false
                btnCancel.setTextColor(resources.getColor(R.color.gray))
                PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 1)
            } else {
                btnClick = 0
                btnCheck.isChecked = false
                btnCancel.isEnabled = true
                btnCancel.setTextColor(resources.getColor(R.color.colorAccent))
                PreferenceManager.setIntPreference(requireContext(), "keyDialogue", 0)
            }
        }
        //on click on button ok

        btnOk.setOnClickListener {
            AppUtils.preventTwoClick(it)
            onBtnClick = 1
            dialog.dismiss()
            permissionDialogue()
            validateUsers()
        }

        //on click on button cancel
        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    /**
     * Gate run before every create attempt, where each branch either stops or moves the user
     * toward the next requirement. In order, it stops on tags containing commas or on more than
     * five tags, then shows the screen-sharing notice, then asks for missing audio or camera
     * permission, then checks overlay permission. Only when all of these pass does
     * getHashKeyParams run. Example: tags red and blue, the notice already accepted, both
     * permissions granted and overlays allowed go straight to getHashKeyParams.
     */
    private fun validateUsers() {
        hideSoftKeyBoard(activity as Activity?)
        // getTags returns false instead of a StringBuilder when any tag holds a comma, so this
        // type check tells the two cases apart.
        if (getTags() is Boolean) {
            showToast(resources.getString(R.string.tagNameCommaWarn))
            tagsEditText
            return
        } else if (tagsEditText.getTags().size > 5) {
            showToast(resources.getString(R.string.tagsValidations))
            tagsEditText
            return
        } else if (PreferenceManager.getIntPreference(requireContext(), "keyDialogue") == 0 && onBtnClick == 0) {
            showScreenSharingAlertDialogue()
        } else if (!PermissionHelper.checkPermissionGiven(context, Manifest.permission.RECORD_AUDIO)) {
            permissionDialogue()
        } else if (!PermissionHelper.checkPermissionGiven(context, Manifest.permission.CAMERA)) {
            permissionDialogue()
        } else if (requirePermissionForChatHead()) {
            getHashKeyParams()
        }
        // Runs on every path except the two tag-validation returns above.
        PipVariationListAdapter.lastPosition = -1
    }

    /**
     * Always lists both audio and camera; isPermissionRequired drops the ones already granted.
     */
    private fun permissionDialogue() {
        var permissionRequests = ArrayList<PermissionRequest>()
        permissionRequests.add(PermissionRequest.RECORD_AUDIO)
        permissionRequests.add(PermissionRequest.CAMERA)
        isPermissionRequired(permissionRequests, getString(R.string.app_name))
    }

    /**
     * Builds the list of requested permissions that are not yet granted. It returns false when
     * none are missing; otherwise it sends one system request with Constant.APP_PERMISSION and
     * returns true.
     */
    fun isPermissionRequired(permissionRequests: ArrayList<PermissionRequest>, callback: String): Boolean {
        val permissions = ArrayList<String>()
        if (permissionRequests.contains(PermissionRequest.RECORD_AUDIO)) {
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.RECORD_AUDIO)
        }
        if (permissionRequests.contains(PermissionRequest.CAMERA)) {
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.CAMERA)
        }
        return if (permissions.size == 0) {
            false
        } else {
            ActivityCompat.requestPermissions(activity!!, permissions.toTypedArray<String>(), Constant.APP_PERMISSION)
            true
        }

    }

    /**
     * Handles only Constant.APP_PERMISSION. The message starts at a marker value and is replaced
     * for each denied permission, so if the marker is still there, everything asked for was
     * granted and the create chain resumes in validateUsers. Permissions are read in array order,
     * so when audio and camera are both denied in the request from permissionDialogue, which lists
     * audio first, the camera message wins.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Logger.d(TAG, "Permission" + requestCode)
        if (requestCode == Constant.APP_PERMISSION) {
            var permission = "2.0.1223"
            for (permissionItem in permissions) {
                when {
                    // grantResults is indexed by the permission's position in permissions, which
                    // lines up with the order of the request.
                    permissionItem == Manifest.permission.RECORD_AUDIO -> if (grantResults[permissions.indexOf(permissionItem)] == PackageManager.PERMISSION_DENIED)
                        permission = getString(R.string.msg_dialog_no_audio_permission)


                    permissionItem == Manifest.permission.CAMERA -> if (grantResults[permissions.indexOf(permissionItem)] == PackageManager.PERMISSION_DENIED)
                        permission = getString(R.string.msg_dialog_no_camera_permission)

                }
            }
            if (permission != "2.0.1223") {
                // The dialog cannot be cancelled, so the user must pick OK, which opens this app's
                // details page in system settings, or Cancel, which leaves the portal uncreated
                // until the next tap.
                val alertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(this.activity!!)
                alertDialogBuilder.setCancelable(false)
                alertDialogBuilder.setMessage(permission)
                alertDialogBuilder.setPositiveButton("OK") { dialog, which ->
                    dialog.dismiss()
                    val intent = Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", activity!!.packageName, null)
                    startActivityForResult(intent, Constant.APP_DETAIL_SETTINGS)
                }
                alertDialogBuilder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                val alertDialog = alertDialogBuilder.create()
                alertDialog.show()
            } else {
                validateUsers()
            }
        }
    }


    /**
     * Turns the form into two versions of the same request: a string map sent to the server and a
     * PortalConfigBean passed on to the broadcaster screen. It stops early when no user id is
     * stored, and on devices below Lollipop it only shows a toast.
     */
    private fun getHashKeyParams(){
        val portalName = editPortalName.text.toString()
        val tags = getTags()
        if (myUserId==0) {
            showToast(resources.getString(R.string.WARNING_PLEASE_LOGIN))
            return
        }

        // An empty string when no contacts were picked; otherwise the de-duplicated ids of the
        // selected entries.
        val viewersIds = if (contactBeanArrayList.size > 0)
            getViewerIds(contactBeanArrayList) else  ""


        val configHashMap: HashMap<String, String> = HashMap()

        configHashMap["UserID"] = "$myUserId"
        configHashMap["PortalName"] = portalName
        // For tags red and blue this is red,blue; with no tags it is an empty string.
        configHashMap["tags"] = tags.toString()
        configHashMap["sessionType"] = getSessionType()
        configHashMap["Viewers"] = ""
        configHashMap["VideoQuality"] = "1080p"
        configHashMap["FrontCamara"] = "${chkPIP.isChecked}"
        configHashMap["Microphone"] = "${chkMicrophone.isChecked}"
        configHashMap["PhoneAudio"] = "${chkPhoneAudio.isChecked}"
        configHashMap["Chat"] = "${chkChat.isChecked}"
        configHashMap["InviteViewers"] = viewersIds
        // The access token goes into the map but is filtered out of both log lines that print it.
        configHashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        configHashMap["VariationNo"] = "$variationNo"
        configHashMap["IsVideoCall"] = isVideoCall.toString()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val portalConfigBean = PortalConfigBean()
            portalConfigBean.portalName = portalName
            portalConfigBean.isPermissionFrontCamera = chkPIP.isChecked
            portalConfigBean.isPermissionMicroPhone = chkMicrophone.isChecked
            portalConfigBean.isPermissionPhoneAudio = chkPhoneAudio.isChecked
            portalConfigBean.isPermissionChat = chkChat.isChecked
            portalConfigBean.accessToken = AppUtils.getAccessToken(requireContext())
            portalConfigBean.userId = myUserId
            portalConfigBean.sessionType = getSessionType()
            portalConfigBean.variationNo = variationNo;
            portalConfigBean.variationName = variationName;
            portalConfigBean.isVideoVCall = isVideoCall
            Logger.d(TAG, "variationNO $variationNo")
            // A session counts as one to one when the viewer ids hold no comma and the session
            // label ends with the private-session text. Example: ids 12 with a private label give
            // one to one, while 12,15 do not. An empty id string also has no comma, so a private
            // session with no viewers is marked one to one too.
            if (!viewersIds.contains(",") && getSessionType().endsWith(getString(R.string.privateSession)))
                portalConfigBean.isOneToOneSession = true
            else portalConfigBean.isOneToOneSession = false
            // Overlay permission is checked again here because this method is also reached from
            // onActivityResult without going through validateUsers.
            if (requirePermissionForChatHead()) {
                Logger.e(TAG, "create portal hashMap :: ${configHashMap.filterKeys { it != "AccessToken" }}")
                createPortal(portalConfigBean, configHashMap)
            }
        } else {
            showToast(resources.getString(R.string.minimumVersionPortalShare))
        }
    }


    /**
     * Reads the label of the checked radio button and uses it as the session type, so the value
     * sent depends on the displayed text. A button must be checked for the lookup in mainView to
     * find a view.
     */
    private fun getSessionType(): String {
        val getSelectedId = radioGroup.checkedRadioButtonId
        val radioButton: RadioButton = mainView!!.findViewById(getSelectedId)
        return radioButton.text.toString()
    }

    /**
     * Joins the tags with commas. Example: tags red and blue give red,blue, and the trailing comma
     * is cut to leave red,blue; no tags give an empty builder. A tag that itself contains a comma
     * makes the method return false, since the comma is the separator.
     */
    private fun getTags(): Any {
        var tagsSet: StringBuilder = java.lang.StringBuilder()
        for (i in 0 until tagsEditText.getTags().size) {
            if (tagsEditText.getTags()[i].contains(",")) {
                return false
            }
            tagsSet.append(tagsEditText.getTags()[i]).append(",")
        }
        var endStr = tagsSet.toString()
        if (endStr.endsWith(",")) {
            tagsSet = java.lang.StringBuilder(tagsSet.substring(0, tagsSet.length - 1))
        }

        return tagsSet
    }

    /**
     * On Android 6 (API M) and newer, returns false when the app may not draw over other apps and
     * shows an alert whose OK opens the overlay settings page for this package with request code
     * 2084. Older versions need no such grant and always pass. No branch in onActivityResult
     * matches 2084, so the flow resumes only when create is tapped again.
     */
    private fun requirePermissionForChatHead(): Boolean {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                AlertHelper.showAlertDialogOKCancel(context, resources.getString(R.string.systemAlertTitle), resources.getString(R.string.systemAlertDescription), true, false, "OK", "", object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context!!.packageName))
                        startActivityForResult(intent, 2084)

                    }
                })
                return false
            } else
                return true
        } else return true
    }


    /**
     * Joins the ids of selected entries, using userId for a single contact and groupMember for a
     * group, then removes duplicates. Example: a contact with userId 12 and a group whose
     * groupMember text is 12,15 give 12,12,15, which becomes the set 12 and 15. The HashSet keeps
     * no order, so the result may come out as 15,12. Unselected entries are skipped, and a null or
     * empty list gives an empty string.
     */
    private fun getViewerIds(contactBeanArrayList: ArrayList<ContactBean>?): String {
        var viewerIdsStr: StringBuilder = StringBuilder()
        if (contactBeanArrayList != null && contactBeanArrayList.size > 0) {
            for (contactBean: ContactBean in contactBeanArrayList) {
                if (contactBean.isSelected) {
                    when (contactBean.contactType) {
                        ContactBean.CONTACT_TYPE_CONTACT -> {
                            viewerIdsStr.append(contactBean.userId).append(",")
                        }
                        ContactBean.CONTACT_TYPE_GROUP -> {
                            viewerIdsStr.append(contactBean.groupMember).append(",")
                        }
                    }
                }
            }
            var localViewerIDs = viewerIdsStr.toString()
            if (localViewerIDs.endsWith(","))
                viewerIdsStr = StringBuilder(viewerIdsStr.substring(0, viewerIdsStr.length - 1))
        }
        if (viewerIdsStr.isNotEmpty()) {
            // Splitting on commas also breaks group member lists apart, so an id shared by a
            // contact and a group is sent only once.
            val array = viewerIdsStr.toString().split(",".toRegex()).toTypedArray()
            val uniqueStringSet: Set<String> = HashSet(array.asList())
            val uniqueArray = uniqueStringSet.toTypedArray()
            viewerIdsStr = StringBuilder()
            for (str in uniqueArray) {
                viewerIdsStr.append(str).append(",")
            }
            var localValue = viewerIdsStr.toString()
            if (localValue.endsWith(","))
                viewerIdsStr = StringBuilder(viewerIdsStr.substring(0, viewerIdsStr.length - 1))
        }
        return viewerIdsStr.toString()
    }

    /**
     * Shows a progress dialog and posts the map through RetrofitHelper. On a success status it
     * reads Data for the portal id, file name, server and stream addresses. Each error callback
     * hides the progress dialog; isInternetFast only warns, and isInternetConnected acts only when
     * offline.
     */
    private fun createPortal(portalConfigBean: PortalConfigBean, hashParams: HashMap<String, String>) {

        Logger.d(TAG, "create portal data :: ${hashParams.filterKeys { it != "AccessToken" }}")

        AppUtils.showProgress(requireContext())

        val jsonRequest = ApiClient.getClient().create(APIInterface::class.java).createPortal(AppUtils.getHeaderParams(), hashParams)
        RetrofitHelper(requireContext()).callAPI(jsonRequest, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                try {
                    AppUtils.hideProgressDialog()
                    if (status) {
                        // getJSONObject throws when Data is missing, which lands in the catch
                        // below and only hides the progress dialog; the optString reads fall back
                        // to an empty string instead.
                        val jsonObject = JSONObject(fullResponse)
                        val dataObject = jsonObject.getJSONObject("Data")
                        val portalIdStr = AppUtils.properString(dataObject.optString("PortalID"))
                        val fileNameTemp = AppUtils.properString(dataObject.optString("FileName"))
                        // The portal id is appended to the server's file name: FileName abc with
                        // PortalID 42 gives abc42. This value also replaces portalName below.
                        val fileName = fileNameTemp + portalIdStr
                        val serverDynamic = dataObject.optString("ServerIp")
                        val streamServer = dataObject.optString("StreamServer")
                        val streamDomain = dataObject.optString("StreamDomain")

                        portalConfigBean.rtmpServer = streamServer
                        portalConfigBean.rtmpDomain = streamDomain
                        // The local portal entry is recorded as soon as an id comes back, before
                        // ServerIp is checked.
                        insertPortalEnter(portalIdStr)

                        // Only a non-empty ServerIp sets the dynamic server and moves on to the
                        // audio permission step and the broadcaster; without one, the call ends
                        // here after the entry is stored.
                        if (AppUtils.isStrNotNull(serverDynamic)) {
                            AppUtils.setDynemicServer(serverDynamic)
                            portalConfigBean.fileName = fileName
                            portalConfigBean.portalName = fileName
                            portalConfigBean.portalId = portalIdStr
                            AppUtils.fabricCustomLog(requireContext(), "Portal Create",
                                "Portal Create Success", TAG, "SUCCESS", "" + myUserId.toString(),
                                    PreferenceManager.getStringPreference(requireContext(), "displayName"),
                                    "Portal Successfully created", AppUtils.deviceInfo())
                            audioRecordPermission(portalConfigBean)
                        }
                    } else
                        showToast(message)
                } catch (e: Exception) {
                    Logger.d(TAG, "" + e.message)
                    AppUtils.hideProgressDialog()
                }

            }

            override fun onResponseError(message: String) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()

                AppUtils.fabricCustomLog(requireContext(), "Portal Create", "Portal Error",
                    TAG, "ERROR", "" + myUserId.toString(),
                        PreferenceManager.getStringPreference(requireContext(), "displayName"),
                    message, AppUtils.deviceInfo())
                //if there is a jsonError response from API
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
                AppUtils.fabricCustomLog(requireContext(), "Portal Create", "Portal Failure",
                    TAG, "FAILURE", "" + myUserId.toString(),
                        PreferenceManager.getStringPreference(requireContext(), "displayName"),
                    error.message ?: error.toString(), AppUtils.deviceInfo())
                //if there is a failure response from API
            }

            override fun onException(exception: String) {
                super.onException(exception)
                showToast(resources.getString(R.string.ADMIN_ERROR))
                AppUtils.hideProgressDialog()
                // if there is a exception in the response
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
                //to check the internet connection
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
     * With the front-camera option on, camera access must already be held. If it is not,
     * cameraPermission sends a request, the user sees a toast and stays on this screen. With the
     * option off, the broadcaster starts directly.
     */
    private fun startPortal(portalConfigBean: PortalConfigBean) {

        if (chkPIP.isChecked) {
            if (cameraPermission()) {
                getStartScreenShare(portalConfigBean)
            } else {
                showToast(getString(R.string.allow_camera_access))
            }
        } else {
            getStartScreenShare(portalConfigBean)
        }
    }

    /**
     * Sends the bean and its name to BroadCasterActivity. CLEAR_TASK combined with NEW_TASK clears
     * the task's existing activities so the broadcaster starts a fresh one, and the host activity
     * is finished as well.
     */
    private fun getStartScreenShare(portalConfigBean: PortalConfigBean) {
        val startScreenSharingIntent = Intent(context, BroadCasterActivity::class.java)
        startScreenSharingIntent.putExtra("sPresenterName", portalConfigBean.portalName)
        startScreenSharingIntent.putExtra("portalConfigBean", portalConfigBean)
        startScreenSharingIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startScreenSharingIntent)
        activity!!.finish()
    }


    /**
     * Created with the fragment, before onViewCreated runs, so setRecyclerView can already pass it
     * to the adapter.
     */
    var portalContactAdapterCallBacks: PortalViewerAdapterNew.PortalContactAdapterCallBacks = object : PortalViewerAdapterNew.PortalContactAdapterCallBacks {
        override fun onDrag(property: Int) {

        }

        // property is an index into contactBeanArrayList, the same list the adapter holds, so
        // removing and notifying at that index keeps both in step.
        override fun onMemberRemove(property: Int) {
            contactBeanArrayList.removeAt(property)
            recyclerViewers.adapter!!.notifyItemRemoved(property)
        }

        override fun onAddMemberClick() {
            selectFriendScreen()
        }

    }


    private fun updatePortalDefaultConfig(contentValues: ContentValues) {
        object : AsyncTask<Void, Void, Void?>() {
            override fun doInBackground(vararg voids: Void?): Void? {
                DatabaseHelper.getInstance(PortalApp.context).updatePortalDefaultConfig(contentValues)
                return null
            }
        }.execute()
    }


    /**
     * Restores the toggles only when saveAsDefaultPermission is true; otherwise all four
     * checkboxes are checked and the switch is turned off. Setting chkPIP to false here fires its
     * listener and hides the variation row. A true value changes nothing because the box is
     * already checked, so the row is shown explicitly.
     */
    private fun getPermissionFromPreference() {
        if (PreferenceManager.getBooleanPreference(requireContext(), "saveAsDefaultPermission")) {
            switchDefault.isChecked = true
            chkPIP.isChecked = PreferenceManager.getBooleanPreference(requireContext(), "isPIP")
            chkMicrophone.isChecked = PreferenceManager.getBooleanPreference(requireContext(), "isMicrophone")
            chkPhoneAudio.isChecked = PreferenceManager.getBooleanPreference(requireContext(), "isPhoneAudio")
            chkChat.isChecked = PreferenceManager.getBooleanPreference(requireContext(), "isChat")
            if(chkPIP.isChecked){
                llVariation.visibility = View.VISIBLE
            }

        } else {
            chkPIP.isChecked = true
            chkMicrophone.isChecked = true
            chkPhoneAudio.isChecked = true
            chkChat.isChecked = true
            switchDefault.isChecked = false

        }
    }

    /**
     * A result code of 201 is tested before the request code, so any result carrying it is read as
     * the contact list under fromView and replaces both the list and the adapter.
     * CAPTURE_PERMISSION_REQUEST_CODE with RESULT_OK resumes getHashKeyParams. The variation
     * result stores its number and name, and a cancel keeps the earlier choice.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == 201) {
            contactBeanArrayList = data!!.getSerializableExtra("fromView") as ArrayList<ContactBean>
            recyclerViewers.adapter = PortalViewerAdapterNew(mContext, portalContactAdapterCallBacks, contactBeanArrayList)
        } else if (requestCode == CAPTURE_PERMISSION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                getHashKeyParams()
            }
        } else if (requestCode == Constant.REQUEST_PIP_VARIATION) {

            if (resultCode == Activity.RESULT_CANCELED) {
                return
            }
            // getIntExtra falls back to 0 when variationNo is absent, while the name must be
            // present because of the not-null assertion.
            variationNo = data!!.getIntExtra("variationNo", 0)
            variationName = data.getStringExtra("data")!!
            txtSelectedVariation.text = data.getStringExtra("data")
            txtSelectedVariation.visibility = View.VISIBLE
            // These three names, matched ignoring case, mark the portal as a video call; any other
            // name clears the flag.
            if (variationName.equals("Host front camera - Viewer front camera",true)||variationName.equals("Host back camera - Viewer front camera",true
                    )||variationName.equals("Host back camera - Viewer back camera",true)) {
                isVideoCall = true
                // Following the toast text, a video call takes a single viewer, so with two or
                // more picked the whole list is cleared rather than trimmed (three contacts become
                // none) and a new adapter shows the empty list.
                if (contactBeanArrayList.size > 1) {
                    contactBeanArrayList.clear()
                    Toast.makeText(mContext, "Only one user can select for this variation", Toast.LENGTH_SHORT).show()
                    recyclerViewers.adapter = PortalViewerAdapterNew(mContext, portalContactAdapterCallBacks, contactBeanArrayList)
                }
            }else{
                isVideoCall = false
            }
        }

    }


    /**
     * Opens the contact picker through the activity with the current selection, the fromView tag
     * createPortal and the variation name, under request code 201. onActivityResult reads the
     * picker's reply when it comes back with result code 201.
     */
    private fun selectFriendScreen() {

        val intent = Intent(context, SharePortalWithActivityNew::class.java)

        intent.putExtra("selectedContactList", contactBeanArrayList as Serializable)
        intent.putExtra("fromView", "createPortal")
        intent.putExtra("VariationName", variationName)

        activity!!.startActivityForResult(intent, 201)
    }


    private fun requestCameraPermission(){
        PermissionHelper.checkPermission(activity as Context, Manifest.permission.CAMERA, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 510)

            }

            override fun onPermissionAlreadyGranted() {
                validateUsers()

            }
        })
    }

    private fun audioRecordGrantPermission(){
        PermissionHelper.checkPermission(context, Manifest.permission.RECORD_AUDIO, object : PermissionHelper.PermissionCallback {
            override fun onPermissionPreviouslyDenied() {
                super.onPermissionPreviouslyDenied()
            }
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)
            }

            override fun onPermissionAlreadyGranted() {


            }
        })
    }


    /**
     * When PermissionHelper reports audio as already granted, startPortal runs. When it asks, a
     * request with code 504 is sent, which onRequestPermissionsResult does not match.
     */
    private fun audioRecordPermission(portalConfigBean: PortalConfigBean) {
        PermissionHelper.checkPermission(context, Manifest.permission.RECORD_AUDIO, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)
            }

            override fun onPermissionAlreadyGranted() {
                startPortal(portalConfigBean)
            }

            override fun onPermissionPreviouslyDenied() {
                super.onPermissionPreviouslyDenied()
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {

        /**
         * Request code compared in onActivityResult; a RESULT_OK under it runs getHashKeyParams
         * again.
         */
        private  const val CAPTURE_PERMISSION_REQUEST_CODE = 1111
    }


    /**
     * Stores the user id and the new portal id through DatabaseHelper inside an AsyncTask
     * background task, keeping the database write off the main thread. Nothing is returned or used
     * afterwards.
     */
    private fun insertPortalEnter(portalId: String) {
        object : AsyncTask<Void, Void, String>() {
            override fun doInBackground(vararg voids: Void?): String? {
                DatabaseHelper.getInstance(PortalApp.context).insertPortalEntry(myUserId,portalId)
                return null
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)

            }
        }.execute()
    }


}
