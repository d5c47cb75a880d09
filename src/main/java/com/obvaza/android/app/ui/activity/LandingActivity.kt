/*
 * Entry screen that sends a signed-in user straight on and otherwise offers login or sign-up and
 * runs the runtime permission flow. onCreate calls redirect first, and stops if that finished the
 * activity; only then does it inflate the layout, wire the buttons and start the permission
 * prompt. isPermissionRequired asks for the missing permissions with request code 112, and
 * onRequestPermissionsResult handles the answer: it offers the app settings page if storage or
 * audio was refused, and every branch then ends in requirePermissionForChatHead. The background
 * wallpaper is set below API 23, when read-storage is not needed or already held, and when it is
 * granted.
 */
package com.obvaza.android.app.ui.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.obvaza.android.app.R
import com.obvaza.android.app.model.PermissionRequest
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.PreferenceManager

class LandingActivity : ParentActivity(){
    private val TAG = LandingActivity::class.java.simpleName

    /**
     * Set by isPermissionRequired, together with callBack, only when a system prompt is actually
     * started.
     */
    private var permissionRequests: ArrayList<PermissionRequest>? = null
    private var callBack: String? = null

    /**
     * Read from the intent extra "isFromFingerPrint" by getIntentData. When true, redirect skips
     * the fingerprint screen even if fingerprint login is enabled.
     */
    private var isFromFingerSuccess = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // redirect has to run before setContentView. If it started another screen and called
        // finish, isFinishing is true and the rest of setup is skipped.
        redirect()

        if (isFinishing)
            return

        setContentView(R.layout.activity_landing)


        createDatabase()

        registerForClickEvent()

        initLocalView()

        setUIData()

        // This must come after setContentView, because setWallPaper looks up imgFullBackground in
        // the inflated layout.
        PermissionDialogue()
    }


    override fun initLocalView() {

        val txtVersion: TextView = findViewById(R.id.txtVersion)
        txtVersion.visibility = View.VISIBLE
    }

    private fun PermissionDialogue(){

        // Runtime permission prompts start at API 23. Below that, only the wallpaper is set.
        if (Build.VERSION.SDK_INT >= 23) {
            val list: ArrayList<PermissionRequest> = ArrayList()

            list.add(PermissionRequest.READ_EXTERNAL_STORAGE)
            list.add(PermissionRequest.WRITE_EXTERNAL_STORAGE)
            list.add(PermissionRequest.RECORD_AUDIO)
            list.add(PermissionRequest.READ_PHONE_STATE)
            // CAMERA is not in this list, so its check never adds it on this path. The Boolean
            // result is ignored here.
            isPermissionRequired(
                list,
                getString(R.string.app_name))
        } else {
            setWallPaper()
        }
    }

    /**
     * Collects each requested permission that is not yet granted. If none are missing, it returns
     * false without prompting. Otherwise it keeps the request list and callback and asks the
     * system for the missing permissions with code 112. For example, if only RECORD_AUDIO and
     * READ_PHONE_STATE are missing, the array holds just those two.
     */
    fun isPermissionRequired(permissionRequests: ArrayList<PermissionRequest>, callback: String?): Boolean {
        val requiredPermissions: MutableList<String> = ArrayList()
            if (permissionRequests.contains(PermissionRequest.READ_EXTERNAL_STORAGE) && ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            else{
                // This branch runs when read-storage is either absent from the request list or
                // already granted, so the wallpaper can load at once.
                setWallPaper()
            }
        if (permissionRequests.contains(PermissionRequest.WRITE_EXTERNAL_STORAGE) && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissionRequests.contains(PermissionRequest.RECORD_AUDIO) && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requiredPermissions.add(Manifest.permission.RECORD_AUDIO)
        }

        if (permissionRequests.contains(PermissionRequest.READ_PHONE_STATE) && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requiredPermissions.add(Manifest.permission.READ_PHONE_STATE)
        }

        if (permissionRequests.contains(PermissionRequest.CAMERA) && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requiredPermissions.add(Manifest.permission.CAMERA)
        }
        // No prompt is started in this case, so neither onRequestPermissionsResult nor
        // requirePermissionForChatHead runs.
        if (requiredPermissions.size == 0) return false
        this.permissionRequests = permissionRequests
        callBack = callback
        ActivityCompat.requestPermissions(this,
            requiredPermissions.toTypedArray(),
            112)
        return true
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {

        if (requestCode == 112) {
            // grantResults lines up index by index with permissions.
            val max = permissions.size
            // "2.0.1223" marks that no permission was denied
            var msg = "2.0.1223"

            // A later denial overwrites msg. With storage and audio both refused, the audio
            // message is shown, because RECORD_AUDIO is requested after the storage permissions.
            // READ_PHONE_STATE results are not checked, so refusing only that shows no dialog.
            for (i in 0 until max) {
                val s = permissions[i]
                if (Manifest.permission.READ_EXTERNAL_STORAGE == s) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        msg = getString(R.string.msg_dialog_no_storage_permission)
                    }
                    else{
                        // Read access was just granted, so the wallpaper image can now be loaded.
                        setWallPaper()
                    }
                } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE == s) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        msg = getString(R.string.msg_dialog_no_storage_permission)
                    }
                } else if (Manifest.permission.RECORD_AUDIO == s) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        msg = getString(R.string.msg_dialog_no_audio_permission)
                    }
                }
            }

            // The dialog cannot be cancelled, so the user has to press one of the buttons. Both
            // buttons then continue to the overlay check.
            if (msg != "2.0.1223") {
                val builder = AlertDialog.Builder(this)
                builder.setCancelable(false)
                builder.setMessage(msg)
                    .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()

                            val intent = Intent()
                            // Opens this app's system details page, where the refused permissions
                            // can be turned on by hand. It is launched with code 110.
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            val uri = Uri.fromParts(
                                "package",
                                packageName, null
                            )
                            intent.data = uri
                            startActivityForResult(
                                intent,
                                110
                            )

                            // This runs right after the settings page is launched, not once the
                            // user comes back from it.
                            requirePermissionForChatHead()
                        }
                    })
                    .setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()

                            requirePermissionForChatHead()
                        }
                    })

                val alert = builder.create()
                alert.show()
            }
            else{
                requirePermissionForChatHead()
            }
        }
    }

    private fun requirePermissionForChatHead() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // If overlay drawing is already allowed, nothing is shown. On the positive button, the
            // user is taken to the overlay permission screen.
            if (!Settings.canDrawOverlays(this)) {

                AlertHelper.showAlertDialogOKCancel(
                        this,
                        resources.getString(R.string.systemAlertTitle),
                        resources.getString(R.string.systemAlertDescription),
                        true,
                        false,
                        "OK",
                        "",
                        object : AlertHelper.AlertButtonCallBacks() {
                            // Only the positive action is overridden, so declining leads to no
                            // further step in this class.
                            override fun onPositive() {

                                // Open request overlay permission screen.
                                val intent = Intent(
                                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:$packageName")
                                )
                                // Launched with request code 2084.
                                startActivityForResult(
                                        intent,
                                        2084
                                )
                            }
                        })
            }

        }
    }

    private fun setWallPaper(){
        // Passes the full-screen background ImageView from activity_landing to setWallpaperScreen.
        setWallpaperScreen(findViewById(R.id.imgFullBackground))
    }

    override fun registerForClickEvent(){

        val txtBtnLogin: TextView = findViewById(R.id.txtBtnLogin)
        val txtBtnSignUp: TextView = findViewById(R.id.txtBtnSignUp)

        // Each button finishes the landing screen after starting the next one, so pressing back
        // does not return here.
        txtBtnLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val intent = Intent(this@LandingActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        })

        txtBtnSignUp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val intent = Intent(this@LandingActivity, RegisterActivity::class.java)
                startActivity(intent)
                finish()
            }
        })

    }

    private fun redirect() {
        getIntentData()
        // The user counts as signed in only when the "isUserLogin" flag is true and the stored
        // userID is not 0. A new user, with neither set, falls through to the landing layout.
        if (PreferenceManager.getBooleanPreference(this, "isUserLogin") && PreferenceManager.getIntPreference(this, "userID") != 0) {
            // Fingerprint login is required unless this launch came back from a successful
            // fingerprint check. Otherwise the user goes straight to the home screen.
            if(!isFromFingerSuccess && PreferenceManager.getBooleanPreference(this, "is_finger_print_enable")) {
                startActivity(Intent(this, FingerAuthenticationActivity::class.java))
                finish()
            }
            else {
                startActivity(Intent(this, NewHomeActivity::class.java))
                finish()
            }
        }
    }

    fun getIntentData(){

        val extras = intent
        // Without the extra, the flag defaults to false.
        extras?.apply {
            isFromFingerSuccess = extras.getBooleanExtra("isFromFingerPrint", false)
        }
    }
}
