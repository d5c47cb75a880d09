package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import org.json.JSONObject

/**
 * Full-screen view of one album photo or video ("MediaId"), with like and comments; videos get
 * the fit / zoom / fill toggle of AspectRatioClickListener.
 */
class AlbumMediaDetailActivity : ParentActivity() {

    var tvRatio: TextView? = null
    var btnRatio: ImageView? = null
    var videoFullScreenPlayer: PlayerView? = null
    /**
     * Starts in fit mode, matching the RESIZE_MODE_FIT that showMedia sets on each load.
     */
    var fit = true
    var zoom = false
    var fill = false

    private lateinit var backBtn: ImageView
    private lateinit var imgMedia: ImageView
    private lateinit var btnLike: ImageView
    private lateinit var txtLikeCount: TextView
    private lateinit var txtCommentCount: TextView
    private var player: SimpleExoPlayer? = null
    private var mediaId: String = ""
    private var isLike = false
    private var likeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album_media_detail)
        // A missing MediaId extra leaves "", which is still sent to the API.
        mediaId = intent.getStringExtra("MediaId") ?: ""
        // Views must be bound before registerForClickEvent uses the lateinit fields.
        initUIView()
        registerForClickEvent()
        getMediaDetail()
    }

    override fun initUIView() {
        backBtn = findViewById(R.id.backBtn)
        imgMedia = findViewById(R.id.imgMedia)
        btnLike = findViewById(R.id.btnLike)
        txtLikeCount = findViewById(R.id.txtLikeCount)
        txtCommentCount = findViewById(R.id.txtCommentCount)
        tvRatio = findViewById(R.id.tvRatio)
        btnRatio = findViewById(R.id.btnRatio)
        videoFullScreenPlayer = findViewById(R.id.videoFullScreenPlayer)
    }

    override fun registerForClickEvent() {
        backBtn.setOnClickListener { onBackPressed() }
        // btnRatio!! throws if the layout lacks btnRatio.
        btnRatio!!.setOnClickListener(AspectRatioClickListener(this))
        btnLike.setOnClickListener { likeMedia() }
        txtCommentCount.setOnClickListener {
            val intent = Intent(this, GalleryCommentListActivity::class.java)
            intent.putExtra(Constant.FROMVIEW, Constant.ALBUM)
            intent.putExtra("Comment Activity", "view")
            intent.putExtra("MediaId", mediaId)
            // The result reloads the detail so the comment count is refreshed.
            startActivityForResult(intent, Constant.REQ_GALLERY_COMMENT)
        }
    }

    private fun getMediaDetail() {
        val map = HashMap<String, String?>()
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["MediaId"] = mediaId
        val call = ApiClient.getClient().create(APIInterface::class.java).getAlbumMediaDetail(map)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                val data = JSONObject(fullResponse).optJSONObject("Data")
                // Uses MediaDetail when present, and otherwise treats Data itself as the media.
                val media = data?.optJSONObject("MediaDetail") ?: data
                // On a failed status or missing data only the message is shown, and the current
                // views stay.
                if (!status || media == null) {
                    showToast(message)
                    return
                }
                showMedia(media)
            }

            override fun onResponseError(message: String) {
                showToast(message)
            }
        })
    }

    private fun showMedia(media: JSONObject) {
        // ImageUrl wins. MediaUrl is the fallback, and "" is used if both are missing.
        val url = media.optString("ImageUrl", media.optString("MediaUrl"))
        isLike = media.optBoolean("IsLike")
        likeCount = media.optInt("LikeCount")
        // 3 comments show as "3 " followed by the view_comments string.
        txtCommentCount.text = media.optInt("CommentCount").toString() + " " + getString(R.string.view_comments)
        setLike()
        val color = AppUtils.getColorCodeInt(media.optString("colorCode"))
        if (media.optString("MediaType").equals("Video", true)) {
            imgMedia.visibility = View.GONE
            videoFullScreenPlayer!!.visibility = View.VISIBLE
            btnRatio!!.visibility = View.VISIBLE
            // getMediaDetail reruns after comments, so the old player is released before a new one
            // is built.
            player?.release()
            player = SimpleExoPlayer.Builder(this).build()
            videoFullScreenPlayer!!.player = player
            videoFullScreenPlayer!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            player!!.setMediaItem(MediaItem.fromUri(url))
            player!!.prepare()
            player!!.playWhenReady = true
        } else {
            videoFullScreenPlayer!!.visibility = View.GONE
            btnRatio!!.visibility = View.GONE
            imgMedia.visibility = View.VISIBLE
            AppUtils.loadImage(this, imgMedia, url, color, color)
        }
    }

    private fun setLike() {
        btnLike.setImageResource(if (isLike) R.drawable.nw_ic_like_selected else R.drawable.nw_ic_like_big)
        txtLikeCount.text = likeCount.toString()
    }

    private fun likeMedia() {
        // The like shows before the request returns. Only a successful response with Data replaces
        // likeCount.
        isLike = !isLike
        likeCount += if (isLike) 1 else -1
        setLike()
        val map = HashMap<String, String?>()
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["MediaId"] = mediaId
        // Status "1" adds the like and "2" removes it.
        map["Status"] = if (isLike) "1" else "2"
        val call = ApiClient.getClient().create(APIInterface::class.java).albumPostLikeDislike(map)
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // Falls back to the local likeCount when LikeCount is absent, and is null when
                // Data is missing.
                val count = JSONObject(fullResponse).optJSONObject("Data")?.optInt("LikeCount", likeCount)
                if (status && count != null) {
                    likeCount = count
                    setLike()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads whatever the resultCode is.
        if (requestCode == Constant.REQ_GALLERY_COMMENT) getMediaDetail()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback without releasing the player, so onResume has nothing to rebuild.
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        // Released before super.onDestroy, and only if a video was loaded.
        player?.release()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back always returns RESULT_OK, whether or not anything changed.
        setResult(RESULT_OK)
        super.onBackPressed()
    }
}
