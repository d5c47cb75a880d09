/*
 * Holds the user at a fingerprint prompt before sending them on to LoginActivity. On Android M and
 * above it creates a FingerprintHandler whose callback writes each outcome to txtMessage and tints
 * the finger icon. On success it forwards the isFromFingerPrint flag and the fromView value it
 * received. onCreate finds the views and reads the intent before the handler is created, so
 * callbacks and authenticated have views and `from` ready. A "normal login" link bypasses the
 * fingerprint, and a settings link appears when no fingerprint is enrolled.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.fingerprintauth.FingerprintHandler

class FingerAuthenticationActivity : ParentActivity() {

    /**
     * This is the "fromView" extra, defaulting to 0. It is passed back unchanged to LoginActivity
     * on success.
     */
    private var from: Int = 0
    private var txtMessage: TextView? = null
    private var imgFinger: ImageView? = null
    private var txtNormalLogin: TextView? = null
    private var txtOpenSetting: TextView? = null

    /**
     * Every branch updates txtMessage except success, which turns the icon green and leaves the
     * screen. Failure turns the icon red but keeps the user here so they can retry.
     */
    var fingerprintCallback: FingerprintHandler.FingerprintCallback = object :
        FingerprintHandler.FingerprintCallback {
        override fun onAuthenticationSucceeded() {
            imgFinger!!.setColorFilter(resources.getColor(R.color.greenColor))
            authenticated()
        }

        override fun onAuthenticationFailed(message: String) {
            txtMessage!!.text = message
            imgFinger!!.setColorFilter(resources.getColor(R.color.redColor))
        }

        override fun onAuthenticationHelp(message: String) {
            txtMessage!!.text = message
        }

        override fun onAuthenticationError(message: String) {
            txtMessage!!.text = message
        }

        override fun onBelowMarshmallow() {
            txtMessage!!.text = getString(R.string.finger_older_version)
        }

        // Enrolment is missing, so fingerprint login is switched off in preferences and the link
        // to system settings is revealed. DeleteDialogueActivity.doLogout carries this same flag
        // across a preference wipe.
        override fun onNoFingerPrintRegistered(message: String) {
            txtMessage!!.text = message
            txtOpenSetting!!.visibility = View.VISIBLE
            PreferenceManager.setBooleanPreference(
                this@FingerAuthenticationActivity,
                "is_finger_print_enable",
                false
            )
        }

        override fun onNoFingerPrintPermission(message: String) {
            txtMessage!!.text = message
        }

        override fun onNoFingerPrintHardwareFound(message: String) {
            txtMessage!!.text = message
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finger_authentication)

        initObject()
        initUIView()
        getIntentData()
        setUIData()
        registerForClickEvent()

        // Below M no handler is created, and the same message as onBelowMarshmallow is shown
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintHandler(this, fingerprintCallback)
        } else {
            txtMessage!!.text = getString(R.string.finger_older_version)
        }

    }
    override fun initUIView() {
        txtMessage = findViewById(R.id.txtMessage)
        imgFinger = findViewById(R.id.imgFinger)
        txtNormalLogin = findViewById(R.id.txtNormalLogin)
        txtOpenSetting = findViewById(R.id.txtOpenSetting)
    }
    override fun registerForClickEvent() {
        txtNormalLogin!!.setOnClickListener(this)
        txtOpenSetting!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.txtNormalLogin -> {
                // Clearing isUserLogin before opening LoginActivity sends the user through a full
                // login. The fingerprint extras are not set on this path.
                PreferenceManager.setBooleanPreference(
                    this@FingerAuthenticationActivity,
                    "isUserLogin",
                    false
                )
                val intent: Intent =
                    Intent(
                        this@FingerAuthenticationActivity,
                        LoginActivity::class.java
                    )
                startActivity(intent)
                finish()
            }
            R.id.txtOpenSetting -> {
                // This activity is not finished here, so returning from security settings lands
                // back on the prompt.
                val intent: Intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                startActivity(intent)
            }
        }
    }

    private fun authenticated() {
        // The extras tell LoginActivity the fingerprint check passed and which view started the
        // flow.
        val mIntent = Intent(this@FingerAuthenticationActivity, LoginActivity::class.java)
        mIntent.putExtra("isFromFingerPrint", true)
        mIntent.putExtra("fromView", from)
        startActivity(mIntent)
        finish()
    }

    fun getIntentData() {
        // If there is no intent, `from` keeps its default of 0.
        if (intent != null) {
            from = intent.getIntExtra("fromView", 0)
        }
    }
}
