/*
 * Shows one image full screen with a title above it. Both come from intent extras. The screen
 * closes from the back arrow, the system back press, or a completed pull gesture on the
 * PullBackLayout.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.PullBackLayout
import com.obvaza.android.app.utils.widget.TouchImageView

class PhotoZoomActivity : ParentActivity() {
    private var imgView: TouchImageView? = null
    private var imgBack: ImageView? = null
    private var txTitle: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_zoom)
        // initUIView must run before registerForClickEvent and getDataFromInten, because both of
        // those use the view fields with !!.
        initUIView()
        registerForClickEvent()
        getDataFromInten()
        val puller = findViewById<PullBackLayout>(R.id.puller)
        puller.setCallback(callback)
    }

    override fun initUIView() {
        imgView = findViewById(R.id.imgView)
        imgBack = findViewById(R.id.imgBack)
        txTitle = findViewById(R.id.txTitle)
    }

    override fun registerForClickEvent() {
        imgBack!!.setOnClickListener(this)
    }

    fun getDataFromInten() {
        // Callers must supply a "filePath" extra, since it is forced non-null before loading. A
        // missing "title" only leaves the header text empty.
        val intent = intent ?: return
        val file_url = intent.getStringExtra("filePath")
        val title = intent.getStringExtra("title")
        AppUtils.loadImage(this@PhotoZoomActivity, imgView!!, file_url!!, 0, 0)
        txTitle!!.setText(title)
    }

    /**
     * Only a completed pull acts: it finishes the activity. Starting, moving or cancelling a pull
     * does nothing.
     */
    var callback: PullBackLayout.Callback = object : PullBackLayout.Callback {
        override fun onPullStart() {}
        override fun onPull(flolat: Float) {}
        override fun onPullCancel() {}
        override fun onPullComplete() {
            back()
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            // Calls the inherited onBackPressed directly. This gives the same result as the
            // override below, because that override only calls super.
            R.id.imgBack -> super@PhotoZoomActivity.onBackPressed()
        }
    }

    fun back() {
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
