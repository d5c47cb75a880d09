/*
 * Shows an alert saying the presenter's portal has stopped, and disconnects the viewer once the
 * user confirms. The message is the generic stopped text unless portalType is set and matches the
 * privateSession string, ignoring case.
 */
package com.obvaza.android.app.voice_call

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import rx.functions.Action1

internal class PortalStopHandler(private val viewer: ViewerActivityRTMP) : Action1<Any> {

    override fun call(`object`: Any?) {
        var alertMessage = viewer.getString(R.string.portalStopped)
        if (AppUtils.isStrNotNull(viewer.portalType)) {
            viewer.addLogs("handleXMPPMessage :: PRESENTER_PORTAL_STOP :: TYPE :: " + viewer.portalType)
            alertMessage = if (viewer.portalType.equals(viewer.getString(R.string.privateSession), ignoreCase = true)) {
                viewer.getString(R.string.portalStoppedPrivate)
            } else {
                viewer.getString(R.string.portalStopped)
            }
        }
        // Only onPositive is overridden, so disConnectAll runs only when OK is pressed.
        AlertHelper.showAlertDialogOKCancel(viewer, viewer.getString(R.string.app_name), alertMessage, true, false, "OK", "", object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                viewer.disConnectAll()
            }
        })
    }
}
