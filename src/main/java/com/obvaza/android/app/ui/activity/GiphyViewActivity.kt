/*
 * Previews one Giphy GIF, whose id comes from the launching intent, and optionally lets the user
 * send it onward. Unless the "is_view" extra is true, the send button is hidden and the screen is
 * preview-only. Tapping send hides the button, shows a spinner and broadcasts the id locally. The
 * activity closes a second later.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.giphy.sdk.core.models.enums.RenditionType
import com.giphy.sdk.ui.views.GifView
import com.github.ybq.android.spinkit.SpinKitView
import com.obvaza.android.app.R

/**
 * GiphyViewActivity activity for selection gif of chat
 */
class GiphyViewActivity : ParentActivity() {
    /**
     * In onCreate method, initialize view
     * @param savedInstanceState its type is Bundle
     * @return No return value
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_giphy_view)
        hideSoftKeyBoard(this)

        val imgBack: ImageView = findViewById(R.id.imgBack)
        val imgSend: ImageView = findViewById(R.id.imgSend)
        // This is null if the launching intent lacks the extra.
        val giphyID = intent.getStringExtra("gif_img_id")
        val isView = intent.getBooleanExtra("is_view", false)
        val progress: SpinKitView = findViewById(R.id.progress)

        val gifView = findViewById<GifView>(R.id.gifView1)
        gifView.setMediaWithId(giphyID, RenditionType.fixedWidthSmall)

        if (!isView) {
            imgSend.visibility = View.GONE
        }

        imgBack.setOnClickListener {
           finish()
        }

        imgSend.setOnClickListener {
            progress.visibility = View.VISIBLE
            // Disabling and hiding the button before broadcasting stops a second tap from sending
            // the same id twice.
            imgSend.isClickable = false
            imgSend.isEnabled = false
            imgSend.visibility = View.GONE
            progress.visibility = View.VISIBLE
            // Receivers must register for this exact action string, and they read the id from the
            // "giphyID" extra.
            val intent = Intent("com.gif.ghiphyactivity.chatfragment")
            intent.putExtra("giphyID", giphyID)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

            // The no-argument Handler binds to this thread's looper, so the delayed close runs on
            // the UI thread.
            Handler().postDelayed({
                progress.visibility = View.GONE
                finish()
            }, 1000)
        }
    }
}
