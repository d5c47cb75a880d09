/*
 * Handles the two buttons of the picture-in-picture confirmation alert that the switch listener
 * raises when the switch is turned on. Confirming shows the camera switch label and creates a
 * presenter face for the portal, then sends the switch state as an XMPP event. Declining turns the
 * switch back off and hides the label.
 */
package com.obvaza.android.app.voice_call

import android.os.Handler
import android.view.View

import com.obvaza.android.app.PresenterFace
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.voice_call.utils.XMPPEvent

class PipSwitchAlertCallbacks(private val listener: PipSwitchListener,
        isChecked: Boolean) : AlertHelper.AlertButtonCallBacks() {
    private val isChecked: Boolean = isChecked

    override fun onPositive() {
        Logger.d("SwitchOn_Broadcast", "true")
        listener.activity.addLogs("pipSwitch() :: onPositive")
        listener.activity.txtSwitchCam?.visibility = View.VISIBLE
        listener.activity.presenterFace = PresenterFace(listener.activity,
                "PF_" + listener.activity.presenterName, BroadCasterActivity.portalConfigBean!!.portalId,
                BroadCasterActivity.variationNo)
        // The XMPP event goes out 4000 ms after the presenter face is created, on the handler of
        // the calling thread.
        Handler().postDelayed({
            val xmppEvent = XMPPEvent().switchFrontPIP(this.isChecked)
            BroadCasterActivity.sendXMPPMessage(xmppEvent)
        }, 4000)
    }

    override fun onNegative() {
        Logger.d("SwitchOn_Broadcast", "false")
        listener.activity.addLogs("pipSwitch() :: onNegative")
        // Turning the switch back off keeps it in step with the declined choice.
        listener.activity.switchPIP?.setChecked(false)
        listener.activity.txtSwitchCam?.visibility = View.GONE
    }

}
