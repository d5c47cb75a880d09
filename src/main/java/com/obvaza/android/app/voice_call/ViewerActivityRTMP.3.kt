package com.obvaza.android.app.voice_call

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ChatMediaViewActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.adapter.PortalLiveAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.StringRequestHandler
import java.util.ArrayList
import java.util.LinkedHashMap
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

// Viewer screen that plays a presenter's RTMP live stream.
class ViewerActivityRTMP : ParentActivity() {

    private var simpleExoPlayerView: PlayerView? = null
    private var loading: ProgressBar? = null
    private var player: SimpleExoPlayer? = null
    private var rlPublicNormal: RelativeLayout? = null
    private var rlConnectingLive: RelativeLayout? = null
    private var simpleExoPlayerNormal: PlayerView? = null
    private var portalId: String? = null
    internal var presenterName: String? = null
    private var isOne2OnePrivate = false
    private var isPortalChatEnable: Boolean = false
    private var liveBtn: TextView? = null
    private lateinit var chatMessageArrayList: ArrayList<ChatMessage>
    private var displayPIP = false
    /**
     * These hold placeholder sizes until initObject replaces them with the device dimensions.
     */
    private var surfaceWidth: Int = 1000
    private var surfaceHeight: Int = 1000
    private var portalLiveAdapter: PortalLiveAdapter? = null
    private var profileImagePath = ""
    private var displayName: String = ""
    internal var gson: Gson? = null
    internal var myUserId: String? = null
    internal var portalType: String? = null
    private var senderDeviceType: String = ""
    private var portalCreatorName: String? = null
    internal var variationNo: Int = 0
    private var llPublicOptions: LinearLayout? = null
    private var isFirstTimeConnecting: Boolean = true

    companion object {
        lateinit var TAG: String
        var mContext: Context? = null
    }

    private fun initExoPlayer() {
        ErrorHandler.errorLog(this, "initExoPlayer()", javaClass.simpleName, "initExoPlayer  start")
        // The stream URL is the RTMP base plus presenterName with spaces removed. presenterName
        // already has portalId appended by intentData, so intentData must run first, or the !!
        // throws on null.
        val portalID = AppUtils.getRTMPStreamURL() + AppUtils.removeSpace(presenterName!!)
        this.simpleExoPlayerView = findViewById<View>(R.id.simpleExoPlayer) as PlayerView?
        this.simpleExoPlayerNormal = findViewById<View>(R.id.simpleExoPlayerNormal) as PlayerView?
        this.loading = findViewById<View>(R.id.loading) as ProgressBar?
        simpleExoPlayerView?.setOnClickListener(this)
        simpleExoPlayerNormal?.setOnClickListener(this)
        loading?.visibility = View.GONE
        // The bandwidth meter drives adaptive selection, so the track selector can switch video
        // quality as throughput changes.
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)
        // Variations 0, 2, 3 and 4 render into simpleExoPlayerNormal. Every other value renders
        // into simpleExoPlayer. The buffering and ready handlers toggle rlPublicNormal or
        // llPublicOptions on the same split.
        if (variationNo != 0 && variationNo != 2 && variationNo != 3 && variationNo != 4) {
            simpleExoPlayerView?.player = player
        } else {
            simpleExoPlayerNormal?.player = player
        }

        val rtmpDataSourceFactory = RtmpDataSourceFactory()
        val mediaSourceFactory = ExtractorMediaSource.Factory(rtmpDataSourceFactory)
        val videoSource = mediaSourceFactory.createMediaSource(Uri.parse(portalID))
        player?.prepare(videoSource)
        // Playback starts as soon as enough data is buffered, with no user tap needed.
        player?.playWhenReady = true
        // The listener is attached after the first prepare, and playerListener prepares the same
        // source a second time.
        playerListener(player, videoSource)
        ErrorHandler.errorLog(this, "initExoPlayer()", javaClass.simpleName, "initExoPlayer  end")
    }

    /**
     * The player is released, but the field keeps the released instance. The view references are
     * dropped so the layouts are not held.
     */
    private fun releasePlayer() {
        addLogs("releasePlayer()")
        if (player != null) {
            player!!.release()
        }
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView = null
        }
        if (simpleExoPlayerNormal != null) {
            simpleExoPlayerNormal = null
        }
    }

    private fun playerListener(exo_player: SimpleExoPlayer?, videoSource: MediaSource) {
        ErrorHandler.errorLog(this, "playerListener()", javaClass.simpleName, "playerListener  start")

        exo_player?.addListener(object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        // While isFirstTimeConnecting is true, buffering shows the full connecting
                        // overlay and hides the live badge. After the first READY, a rebuffer
                        // shows only the small loading spinner.
                        if (isFirstTimeConnecting) {
                            rlConnectingLive?.visibility = View.VISIBLE
                            liveBtn?.visibility = View.GONE
                            if (variationNo == 0 || variationNo == 2 || variationNo == 3 || variationNo == 4) {
                                rlPublicNormal?.visibility = View.GONE
                            } else if (variationNo != 0) {
                                llPublicOptions?.visibility = View.GONE
                            }
                        } else {
                            loading?.visibility = View.VISIBLE
                        }
                    }
                    Player.STATE_ENDED -> {
                    }
                    Player.STATE_IDLE -> {
                    }
                    Player.STATE_READY -> {
                        loading?.visibility = View.GONE
                        liveBtn?.visibility = View.VISIBLE
                        rlConnectingLive?.visibility = View.GONE
                        if (isFirstTimeConnecting) {
                            if (variationNo == 0 || variationNo == 2 || variationNo == 3 || variationNo == 4) {
                                rlPublicNormal?.visibility = View.VISIBLE
                            } else if (variationNo != 0) {
                                llPublicOptions?.visibility = View.VISIBLE
                            }
                            clearAnimation()
                            // This is cleared only after the first READY, so the overlay and
                            // option panels are restored exactly once.
                            isFirstTimeConnecting = false
                        }
                    }
                }
            }
        })

        // Seeks to window 0 at position 0, then prepares again with resetPosition true and
        // resetState false. Playback restarts at the live source's start while keeping the
        // player's state.
        exo_player?.seekTo(0, 0)
        exo_player?.prepare(videoSource, true, false)
        ErrorHandler.errorLog(this, "playerListener()", javaClass.simpleName, "playerListener  end")
    }


    /**
     * This getter has side effects. Each access re-reads the extras and appends portalId to
     * presenterName again, so it should be read once.
     */
    protected val intentData: Unit
        get() {
            val intent = intent
            presenterName = intent.getStringExtra("sPresenterName")
            portalId = intent.getStringExtra("portalId")
            // Kotlin's nullable plus turns a missing presenter name or portalId into the text
            // "null" inside the combined name.
            presenterName += portalId
            isOne2OnePrivate = intent.getBooleanExtra("isOne2one", false)
            displayPIP = intent.getBooleanExtra("displayPIP", false)
            isPortalChatEnable = intent.getBooleanExtra("isChatEnable", false)
            portalType = intent.getStringExtra("SessionType")
            senderDeviceType = intent.getStringExtra("DeviceType")
            portalCreatorName = intent.getStringExtra("UserName")
            // The extra can hold the literal text "null". That value is skipped so variationNo
            // stays 0. Any other non-numeric text makes parseInt throw NumberFormatException.
            if (intent.hasExtra("VariationNo")
                && !intent.getStringExtra("VariationNo").equals("null", ignoreCase = true)
            ) {
                variationNo = Integer.parseInt(intent.getStringExtra("VariationNo"))
            }
            Logger.d(TAG, variationNo)

            addLogs(
                "getIntent() PresenterName :: $presenterName"
                    .plus("  portalID :: $portalId")
                    .plus("  portalType :: $portalType")
                    .plus("  senderDeviceType :: $senderDeviceType")
            )
        }

    override fun initObject() {
        addLogs("initObject()")
        // surface Width
        surfaceWidth = AppUtils.deviceWidth(this)
        surfaceHeight = AppUtils.deviceHeight(this)

        gson = Gson()
        // The user id is stored as an int preference and kept here as its decimal string. For
        // example, 42 becomes "42".
        myUserId = PreferenceManager.getIntPreference(this@ViewerActivityRTMP, "userID").toString() + ""
        profileImagePath = PreferenceManager.getStringPreference(this@ViewerActivityRTMP, "userProfileImage")
        displayName = PreferenceManager.getStringPreference(this@ViewerActivityRTMP, "displayName")
        chatMessageArrayList = ArrayList()

        portalLiveAdapter = PortalLiveAdapter(this, chatMessageArrayList)
        portalLiveAdapter?.setChatCallback(object : PortalLiveAdapter.PortalLiverCallback {
            override fun onUserNameClick(userName: String) {
                callUserIdFromUserName(userName)
            }

            override fun onViewMedia(filePath: String) {
                // The extension keeps its leading dot, so it is compared against ".jpg" and the
                // like. For example, "a/b/pic.PNG" gives ".PNG", which matches case-insensitively.
                val extension = filePath.substring(filePath.lastIndexOf('.'))
                // Common image types open in the in-app media viewer. Any other file is handed to
                // the system with ACTION_VIEW.
                if (extension.equals(".jpg", true) || extension.equals(".jpeg", true) || extension.equals(
                        ".png",
                        true
                    ) || extension.equals(".gif", true)
                ) {
                    val intent = Intent(this@ViewerActivityRTMP, ChatMediaViewActivity::class.java)
                    // NEW_TASK is added even though the launch comes from this activity's own
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("filePath", filePath)
                    intent.putExtra("mime_type", "")
                    // Request code 203 marks results from the media viewer.
                    startActivityForResult(intent, 203)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(filePath))
                    startActivity(intent)
                }
            }

            override fun onItemClick() {
                // Tapping a chat row closes both the menu and the chat panel.
                hideMenu()
                hideChatLayout()
            }
        })
    }

    private fun callUserIdFromUserName(userName: String) {
        addLogs("callUserIdFromUserName()")
        val hashMapAPI = LinkedHashMap<String, String>()
        hashMapAPI["FriendUsername"] = userName
        Logger.d(TAG, "findUserIdFromUserName hashMap :: $hashMapAPI")
        GetUserIdFromNameAPI.callAPIUserId(this, hashMapAPI, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        // The status flag is checked before parsing. A false status shows "user
                        // not found" instead of opening a profile.
                        val jObject = JSONObject(fullResponse)
                        // A response missing "Data" throws JSONException. That is only logged, so
                        // the user sees nothing.
                        val itemData = jObject.getJSONObject("Data")
                        val FriendId = itemData.optString("FriendId")
                        val intent = Intent(this@ViewerActivityRTMP, UserProfileActivity::class.java)
                        intent.putExtra("UserID", FriendId)
                        intent.putExtra("isFriendProfile", true)
                        // Request code 204 marks results from the friend profile screen.
                        startActivityForResult(intent, 204)

                    } catch (e: JSONException) {
                        ErrorHandler.errorLog(
                            mContext, "callUserIdFromUserName()", javaClass.simpleName,
                            "===EXCEPTION===()" + e.message
                        )
                    }
                } else {
                    Toast.makeText(this@ViewerActivityRTMP, getString(R.string.user_not_found), Toast.LENGTH_SHORT).show()
                }
            }


            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                showToast(getString(R.string.ADMIN_ERROR))
            }

            // Only a lost connection is reported. A restored connection shows nothing.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                // This warns on slow links after the base handler's own handling has run.
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })


    }

}
