/*
 * Reacts to the picture-in-picture switch on the broadcaster screen. Turning it on only opens an
 * OK/Cancel alert, and the alert callbacks do the real work. Turning it off acts at once: it tears
 * down the presenter face, hides the camera switch label and sends the off state as an XMPP event.
 */
package com.obvaza.android.app.voice_call

import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.voice_call.utils.XMPPEvent

import android.view.View

import com.obvaza.android.app.R

import com.obvaza.android.app.utils.AlertHelper

class PipSwitchListener(val activity: BroadCasterActivity) : SwitchView.OnCheckedChangeListener {

    override fun onCheckedChanged(view: SwitchView?, isChecked: Boolean) {
        if (isChecked) {
            activity.addLogs("pipSwitch() :: " + isChecked)
            // The checked state is passed on so that the confirm callback can send it in its
            // delayed XMPP event.
            AlertHelper.showAlertDialogOKCancel(activity, activity.resources.getString(R.string.enablePIP),
                    activity.resources.getString(R.string.shareCameraInfo),
                    true, true,
                    activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel),
                    PipSwitchAlertCallbacks(this, isChecked))
        } else {
            activity.addLogs("pipSwitch() :: " + isChecked)
            // Clearing the reference after destroy stops a destroyed face from being used again.
            if (activity.presenterFace != null) {
                activity.presenterFace?.destroy()
                activity.presenterFace = null
            }
            activity.txtSwitchCam?.visibility = View.GONE
            // The event carries false here, the same flag the confirm path sends as true.
            val xmppEvent = XMPPEvent().switchFrontPIP(isChecked)
            BroadCasterActivity.sendXMPPMessage(xmppEvent)
        }
    }

}
