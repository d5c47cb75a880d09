/*
 * Listener interface that PortalServiceVF calls: socket events from the presenter or viewer
 * connection, plus orientation changes, go to the matching presenter or viewer method.
 */
package com.obvaza.android.app.voice_call.service

interface ServiceCallbacks {

    fun onPresenterOrientationChanged(deviceOrientation: String)

    fun onServerConnected()

    fun onViewerServerMessage(serverResponse: String)

    fun onViewerError(exception: Exception)

    fun onViewerClose(code: Int, reason: String, remote: Boolean)

    fun onPresenterServerMessage(serverResponse: String)

    fun onPresenterError(exception: Exception)

    fun onPresenterClose(code: Int, reason: String, remote: Boolean)
}
