package com.obvaza.android.app.voice_call

import android.util.Log
import android.view.View
import android.widget.TextView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.widget.waitingdots.DotsTextView
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import rx.functions.Action1

class BroadCasterActivity : ParentActivity(), PeerConnectionClient.PeerConnectionEvents, ServiceCallbacks,
        ViewerFaceServiceVF.ViewerFaceServiceCallback {

    companion object {
        @JvmField
        var portalService: PortalService? = null

        @JvmField
        var portalConfigBean: PortalConfigBean? = null

        @JvmField
        var peerConnectionClient: PeerConnectionClient? = null

        lateinit var TAG: String
    }

    private var txtContinue: TextView? = null
    private var txtSmallStatus: TextView? = null
    private var txtStopStreaming: TextView? = null
    private var txtDotTextView: DotsTextView? = null
    private var isPortalStopByUser = false
    private var EVENT_PORTAL_BROAD_CAST: String? = null
    private var ACTION_DTLS_DISCONNECTED: String? = null
    private var ACTION_DTLS_AUTO_DISCONNECTED: String? = null
    private var ACTION_PEER_CONNECTION_ERROR: String? = null
    private var ACTION_DTLS_CONNECTED: String? = null
    private var peerConnectionParameters: PeerConnectionParameters? = null
    private var iceConnected = false
    private var connectionCount = 0
    var presenterName: String? = null

    /*************************************************************PEER CONNECTION*/
    override fun onPeerConnectionError(description: String) {
        ErrorHandler.errorLog(this, "onPeerConnectionError()", javaClass.simpleName, "onPeerConnectionError start")
        // The UI work is posted to the main thread, so the "end" log below can run before these
        // view updates happen.
        RxScheduler.runOnUi(Action1 {
            txtStopStreaming!!.visibility = View.VISIBLE
            iceConnected = false
            fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Error", ACTION_PEER_CONNECTION_ERROR, "Peer connection error : $description")
            logAndToast("Connection Error :: onPeerConnectionError :: $description")
            txtDotTextView!!.hideAndStop()
            txtDotTextView!!.visibility = View.GONE
            // This exact message is the only case where connectivity is checked; every other
            // description gets the ERROR_805 text.
            if (description.equals("ICE connection failed.", ignoreCase = true)) {
                // No network means the ICE failure is reported as a connection problem with
                // ERROR_803; with a network it shows the raw description and ERROR_804.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    updateStatus(resources.getString(R.string.strConnectionError))
                    // Shown here and hidden again a few lines later, so the continue button ends
                    // up hidden on every error path.
                    txtContinue!!.visibility = View.VISIBLE
                    txtSmallStatus!!.visibility = View.VISIBLE
                    txtSmallStatus!!.text = getString(R.string.checkInternetConnectionAndTryAgain) + """
                        
                        ${resources.getString(R.string.ERROR_803)}
                        """.trimIndent()
                    txtContinue!!.visibility = View.GONE
                } else {
                    txtSmallStatus!!.visibility = View.VISIBLE
                    txtSmallStatus!!.text = description + """
                        
                        ${resources.getString(R.string.ERROR_804)}
                        """.trimIndent()
                    txtContinue!!.visibility = View.GONE
                    updateStatus(getString(R.string.strOpps))
                }
            } else {
                txtSmallStatus!!.visibility = View.VISIBLE
                txtSmallStatus!!.text = description + """
                    
                    ${resources.getString(R.string.ERROR_805)}
                    """.trimIndent()
                txtContinue!!.visibility = View.GONE
                updateStatus(getString(R.string.strOpps))
            }
            // Brought to the front after the status text is set, so the user sees the error
            // message when the screen returns.
            bringBroadcasterActFront("onPeerConnectionError")
        })
        ErrorHandler.errorLog(this, "onPeerConnectionError()", javaClass.simpleName, "onPeerConnectionError end")
    }

    override fun onIceConnected() {
        // The flag is only changed on the UI thread, keeping it in step with the error and
        // disconnect handlers that also clear it there.
        RxScheduler.runOnUi(Action1 { iceConnected = true })
    }

    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        RxScheduler.runOnUi(Action1 {
            peerConnectionClient?.removeRemoteIceCandidates(candidates)
        })
    }

    override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {
        RxScheduler.runOnUi(Action1 {
            // The portal id is read when the posted action runs, so the config must still be set
            // when stats arrive.
            AppUtils.updateEncoderStatistics(reports, this, portalConfigBean!!.portalId, "PortalShare")
        })
    }

    /**
     * Collects encoder statistics from the reports and adds them to the portal log.
     *
     * @param reports peer connection stats reports
     */
    fun updateEncoderStatistics(reports: Array<StatsReport>) {
        addLogs("updateEncoderStatistics()")
        val encoderStat = StringBuilder(128)
        val bweForVideoInfo = StringBuilder()
        val connectionStatsBuilder = StringBuilder()
        val videoSentInfo = StringBuilder()
        val contentStatsBuilder = StringBuilder()
        var targetBitrate: String? = null
        var actualBitrate: String? = null
        var fps: String? = null
        encoderStat.append("BITRATE   ------")
        val jsonArray = JSONArray()
        for (report in reports) {
            val reportMap = getReportMap(report)
            // Every report is added to the JSON log in full, whether or not it also matches one of
            // the branches below.
            jsonArray.put(JSONObject(reportMap))
            // Outgoing video is matched by track id "ARDAMSv0"; a send report for any other track,
            // such as audio, is skipped entirely.
            if (report.type == "ssrc" && report.id.contains("ssrc") && report.id.contains("send")) {
                val trackId = reportMap["googTrackId"]
                // fps is overwritten by each matching send report, so with several matching
                // reports only the last one's frame rate reaches the summary line.
                if (trackId != null && trackId.contains("ARDAMSv0")) {
                    fps = reportMap["googFrameRateSent"]
                    videoSentInfo.append(report.id).append("\n")
                    var i = 0
                    val valueSize = report.values.size
                    while (i < valueSize) {
                        val value = report.values[i]
                        videoSentInfo.append(value.name.replace("goog", "")).append("=").append(value.value).append("\n")
                        if (value.name.contains("googFrameRateSent")) {
                            encoderStat.append("googFrameRateSent:  ")
                                    .append(value.value).append(" ")
                        }
                        if (value.name.contains("googFrameRateInput")) {
                            encoderStat.append("googFrameRateInput:  ")
                                    .append(value.value).append(" ")
                        }
                        i++
                    }
                }
            } else if (report.type == "ssrc" && report.id.contains("ssrc") && report.id.contains("recv")) {
                // Collect incoming video track stats
                if (reportMap["googFrameWidthReceived"] != null) {
                    contentStatsBuilder.append(report.id).append("\n")
                    var i = 0
                    val valueSize = report.values.size
                    while (i < valueSize) {
                        val value = report.values[i]
                        contentStatsBuilder.append(value.name.replace("goog", "")).append("=").append(value.value).append("\n")
                        i++
                    }
                }
            } else if (report.id == "bweforvideo") {
                // Target and actual bitrate come only from the report whose id is exactly
                // "bweforvideo"; if several appear, the last one wins.
                targetBitrate = reportMap["googTargetEncBitrate"]
                actualBitrate = reportMap["googActualEncBitrate"]
                bweForVideoInfo.append(report.id).append("\n")
                var i = 0
                val valueSize = report.values.size
                while (i < valueSize) {
                    val value = report.values[i]
                    bweForVideoInfo.append(value.name.replace("goog", "")
                            .replace("Available", "")).append("=").append(value.value).append("\n")
                    i++
                }
            } else if (report.type == "googCandidatePair") {
                val activeConnection = reportMap["googActiveConnection"]
                // Only the pair flagged as the active connection is logged; other candidate pairs
                // are left out of the connection details.
                if (activeConnection != null && activeConnection == "true") {
                    connectionStatsBuilder.append(report.id).append("\n")
                    var i = 0
                    val valueSize = report.values.size
                    while (i < valueSize) {
                        val value = report.values[i]
                        connectionStatsBuilder.append(value.name.replace("goog", ""))
                                .append("=").append(value.value).append("\n")
                        i++
                    }
                }
            }
        }
        // Each summary field is added only when found, so an empty stats batch leaves just the
        // "BITRATE   ------" header.
        if (fps != null) {
            encoderStat.append("Fps:  ").append(fps).append(" ")
        }
        if (targetBitrate != null) {
            encoderStat.append("Target BR: ").append(targetBitrate).append(" ")
        }
        if (actualBitrate != null) {
            encoderStat.append("Actual BR: ").append(actualBitrate).append(" ")
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put("encodeStat", encoderStat.toString())
        } catch (e: JSONException) {
            Logger.d(TAG, "Exception")
        }
        // The summary object is appended after all raw reports, so it is always the last element
        // of the logged array.
        jsonArray.put(jsonObject)
        Log.e(TAG, "encoderStat :: $encoderStat")
        AppUtils.addPortalLog(portalConfigBean!!.portalId, jsonArray.toString())
    }

    /**
     * Later values with the same name overwrite earlier ones, so a duplicate stat name keeps its
     * last value.
     */
    private fun getReportMap(report: StatsReport): Map<String, String> {
        val reportMap: MutableMap<String, String> = HashMap()
        val values = report.values
        for (value in values) {
            reportMap[value.name] = value.value
        }
        return reportMap
    }

    override fun onIceDisconnected() {
        RxScheduler.runOnUi(Action1 {
            logAndToast("ICE disconnected")
            iceConnected = false
        })
    }

    override fun onConnected() {
        RxScheduler.runOnUi(Action1 {
            fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Info", ACTION_DTLS_CONNECTED, "DTLS connected")
            logAndToast("DTLS connected :: connectionCount :: $connectionCount")
            callConnected()
        })
    }

    override fun onDisconnected() {
        RxScheduler.runOnUi(Action1 {
            // A disconnect after the user stopped the portal is logged as Info; any other
            // disconnect is logged as an Error auto-disconnect.
            if (isPortalStopByUser) fabricCustomLog(EVENT_PORTAL_BROAD_CAST,
                    "Info", ACTION_DTLS_DISCONNECTED, "DTLS disconnected") else fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Error",
                    ACTION_DTLS_AUTO_DISCONNECTED, "DTLS auto disconnected")
        })
    }
    /**************************************************************************/
    /*********************************************************Portal Service*/
    override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
        RxScheduler.runOnUi(Action1 {
            // The codec is recorded on the config just before joining, because the sharing JSON
            // sent with the join is built from that config.
            if (portalService != null) {
                // The codec is sorted case-insensitively before the scan, so whichever of H264 or
                // VP8 sorts first alphabetically wins; H264 sorts before VP8, so a device offering
                // both reports H264.
                portalConfigBean!!.videoCodec = getVideoCodec(peerConnectionClient!!.supportedHWCodec).lowercase(Locale.getDefault())
                portalService!!.joinRoomScreenPresenterWithDualAudio(sdp, presenterName, presenterName, getJsonForPortalSharing(portalConfigBean))
            }
            // The maximum bitrate is applied only when a positive limit is configured; zero or a
            // negative value leaves the encoder default.
            if (peerConnectionParameters!!.videoMaxBitrate > 0) {
                Log.d(TAG, "Set video maximum bitrate: " + peerConnectionParameters!!.videoMaxBitrate)
                peerConnectionClient!!.setVideoMaxBitrate(peerConnectionParameters!!.videoMaxBitrate)
            }
        })
    }

    override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
        RxScheduler.runOnUi(Action1 {
            // Candidates gathered while no service is bound are dropped rather than queued.
            if (portalService != null) portalService!!.sendLocalIceCandidatePresenter(this@BroadCasterActivity,
                    candidate, serverSessionID)
        })
    }

    /**
     * Returns the first hardware codec name containing "H264" or "VP8" after sorting; falls back
     * to "VP8" when the list is null, empty or holds neither. The input list is sorted in place,
     * so the caller's list order changes.
     */
    private fun getVideoCodec(supportedHWCodec: ArrayList<String>?): String {
        if (supportedHWCodec != null) {
            var codecName = "VP8"
            // Sorting mutates the list passed in, which here is the peer connection client's own
            // list of supported codecs.
            Collections.sort(supportedHWCodec, String.CASE_INSENSITIVE_ORDER)
            Logger.d(TAG, "supportedHWCodec :: $supportedHWCodec")
            for (i in supportedHWCodec.indices) {
                if (supportedHWCodec[i].contains("H264")) {
                    codecName = supportedHWCodec[i]
                    break
                } else if (supportedHWCodec[i].contains("VP8")) {
                    codecName = supportedHWCodec[i]
                    break
                }
            }
            return codecName
        }
        return "VP8"
    }
    /**************************************************************************/
}
