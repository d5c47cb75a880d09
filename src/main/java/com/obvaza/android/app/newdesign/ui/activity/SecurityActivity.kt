/*
 * Shows a switch that turns fingerprint unlock on or off, stored as the boolean preference
 * "is_finger_print_enable". onCreate finds the views, attaches the listeners and then loads the
 * switch from that preference. Turning the switch on with no fingerprint enrolled opens a dialog
 * instead of saving. The dialog's positive button also opens the system security settings. The
 * header's back button and the system back both finish the screen with the exit transition.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.PreferenceManager

class SecurityActivity : ParentActivity() {
    private lateinit var txHeader: TextView
    private lateinit var backBtn: ImageView
    private lateinit var switchFingerPrint: SwitchView
    private lateinit var txtFingerPrint: TextView
    private var isFingerPrint: Boolean = false

    companion object {
        private val TAG = SecurityActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_security)
        initUIView()
        registerForClickEvent()
        setUIData()
    }

    override fun initUIView() {
        super.initUIView()
        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        switchFingerPrint = findViewById(R.id.switchFingerPrint)
        txtFingerPrint = findViewById(R.id.txtFingerPrint)
    }

    /**
     * FingerprintManager exists only from API 23 (M), so older devices always count as having no
     * fingerprint. The safe cast and the elvis also give false when the service is missing.
     */
    private fun isFingerPrintAdded(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fingerprintManager = getSystemService(Context.FINGERPRINT_SERVICE) as? FingerprintManager
            return fingerprintManager?.hasEnrolledFingerprints() ?: false
        }
        return false
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()

        backBtn.setOnClickListener {
            back()
        }

        switchFingerPrint.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            override fun onCheckedChanged(toggleableView: SwitchView, checked: Boolean) {

                // The preference is written when the switch is turned off or a fingerprint is enrolled;
                // otherwise the dialog is shown and both of its buttons turn the switch back off.
                if (checked && isFingerPrintAdded().not()) {
                    showDialogForAddFingerPrint()
                } else
                    PreferenceManager.setBooleanPreference(this@SecurityActivity, "is_finger_print_enable", checked)
            }
        })


    }

    private fun showDialogForAddFingerPrint() {
        AlertHelper.showAlertDialogOKCancel(this@SecurityActivity, resources.getString(R.string.fingerPrintSecurity), resources.getString(R.string.no_finger_registered), true, true, getString(R.string.openSetting), getString(R.string.notNow), object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                switchFingerPrint.isChecked = false
                // The switch was already set off, and the preference is read only in setUIData,
                // which onCreate calls. After returning from settings, the user must turn the
                // switch on again to store it.
                val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                startActivity(intent)
            }

            override fun onNegative() {
                switchFingerPrint.isChecked = false
            }
        })
    }

    override fun setUIData() {
        super.setUIData()
        txHeader.text = getString(R.string.privacy)
        // This runs after the listener is attached in registerForClickEvent.
        switchFingerPrint.isChecked = PreferenceManager.getBooleanPreference(this@SecurityActivity, "is_finger_print_enable")
    }

    private fun back() {
        finish()
        overridePendingTransitionExit()
    }

    /**
     * back() adds the exit transition after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }


}
