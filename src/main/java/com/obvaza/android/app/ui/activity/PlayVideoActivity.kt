/*
 * Plays the video whose path arrives in the "video_uri" extra and repeats it in a loop. The back
 * and Done icons both just finish the activity. Neither one sets a result, so a caller waiting for
 * a result sees the default cancelled outcome either way.
 */
package com.obvaza.android.app.ui.activity

import android.media.MediaPlayer.OnPreparedListener
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.obvaza.android.app.R

class PlayVideoActivity : AppCompatActivity() {

    private var videoview: VideoView? = null
    private var imgBack: ImageView? = null
    private var ivDone: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)

        imgBack = findViewById(R.id.imgBack)
        ivDone = findViewById(R.id.ivDone)

        val bundle = intent
        val uri_string = bundle.getStringExtra("video_uri");
        Log.d("uri_data" , uri_string)
        videoview = findViewById(R.id.videoview)
        videoview?.setVideoPath(uri_string);
        videoview?.start();
        // Looping is switched on from the prepared callback, because the MediaPlayer is only
        // handed over once the video is ready to play.
        videoview?.setOnPreparedListener(OnPreparedListener { mediaPlayer ->
            mediaPlayer.setLooping(true) //it's the looping task
        })
        imgBack?.setOnClickListener(View.OnClickListener { finish() })
        ivDone?.setOnClickListener(View.OnClickListener { finish() })
    }
}
