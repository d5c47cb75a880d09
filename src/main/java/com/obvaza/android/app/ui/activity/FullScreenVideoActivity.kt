/*
 * Plays one local video full screen, taking its path from the "videoUrl" extra and showing the
 * file name as the toolbar title. A spinner shows until the player is prepared. A playback error
 * shows a toast and closes the screen. Tapping the main layout toggles the toolbar, and onPause
 * pauses playback.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.widget.Toolbar
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R
import java.io.File

class FullScreenVideoActivity : ParentActivity() {

    private var progress: SpinKitView? = null
    private lateinit var headerTitle: TextView
    private lateinit var backBtn: ImageView
    private lateinit var toolbar: Toolbar
    private lateinit var mainLayout: RelativeLayout
    private lateinit var mediaC: MediaController
    private lateinit var videoView: VideoView;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_video)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Must run before the intent block, because the spinner it finds is made visible right
        // after start().
        initUIView()

        val intent = intent
        if (intent != null) {
            val path = intent.getStringExtra("videoUrl")
            // Only the last path segment is kept for the title, so "/storage/Movies/clip.mp4"
            // becomes "clip.mp4".
            val name = File(path!!).name
            backBtn = findViewById(R.id.back_btn)
            headerTitle = findViewById(R.id.header_title)
            toolbar = findViewById(R.id.toolbar)
            videoView = findViewById(R.id.videoplayer)
            mediaC = MediaController(this)
            // Anchoring to the VideoView positions the controls over the video, not at the window
            // edge.
            mediaC!!.setAnchorView(videoView)
            videoView.setMediaController(mediaC)

            videoView.setVideoPath(path)
            videoView.start()
            progress!!.visibility = View.VISIBLE
            videoView.setOnPreparedListener {
                progress!!.visibility = View.GONE
            }

            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // before the screen closes.
            videoView.setOnErrorListener { mp, what, extra ->
                progress!!.visibility = View.GONE;
                showToast(getString(R.string.videoCantPlay))
                finish()
                true
            }

            videoView.setOnCompletionListener {
                // Brings the controls back after playback ends, so the user can seek or replay.
                mediaC.show()
            }

            backBtn.setOnClickListener {
                finish()
            }

            headerTitle.text = name


        }

        mainLayout = findViewById(R.id.mainLayout);
        // Each tap flips the toolbar between VISIBLE and GONE, hiding the title bar for an
        // unobstructed view.
        mainLayout.setOnClickListener {
            if (toolbar.visibility == View.VISIBLE)
                toolbar.visibility = View.GONE;
            else
                toolbar.visibility = View.VISIBLE;
        }
    }

    override fun initUIView() {
        progress = findViewById(R.id.progress)

    }

    override fun onPause() {
        super.onPause()
        videoView.pause()

    }
}
