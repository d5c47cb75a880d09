/*
 * Shows a small popup of post actions for the item at position and reports the chosen action to a
 * GalleryCallBack with that same position. Callers use the two setters before the dialog is shown,
 * because initUIControls reads the archive and profile flags once during onCreate to choose labels
 * and visibility. Each option click calls one callback method and then dismisses the dialog.
 */
package com.obvaza.android.app.ui.dailog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.Logger

/**
 * position is never read locally and is passed unchanged to every callback; a null activity throws
 * at the !!.
 */
class GalleryOptionDialog(activity: Activity?, private val position: Int) : ParentDialog(activity!!),
    View.OnClickListener {
    private lateinit var archivePost: TextView;private lateinit var deletePost: TextView
    /**
     * The callback stays null until setGalleryCallback runs, and every click handler forces it
     * with !!, so clicking without a callback throws.
     */
    private lateinit var editPost: TextView;private var galleryCallBack: GalleryCallBack? = null
    /**
     * Both flags default to false, which gives the report-only layout for another user's
     * non-archived post.
     */
    private var isUserprofile = false;private var archive = false
    /**
     * Call this before the dialog is shown, because the flag is only read when the views are set
     * up.
     */
    private val TAG: String = BiographyDialog::class.java.simpleName;fun setGalleryArchive(isArchive: Boolean) {
        archive = isArchive
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_gallery_option)
        window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        initObjects()
        initUIControls()
        registerForListener()
        setUIData()
    }

    fun setGalleryCallback(callback: GalleryCallBack?, isUserProfile: Boolean) {
        galleryCallBack = callback
        isUserprofile = isUserProfile
    }

    override fun initUIControls() {
        super.initUIControls()
        editPost = findViewById(R.id.editPost)
        archivePost = findViewById(R.id.archivePost)
        deletePost = findViewById(R.id.deletePost)
        // For an archived post the first option is hidden and the archive option becomes
        // unArchive.
        if (archive) {
            archivePost.setText(R.string.unArchive)
            editPost.visibility = View.GONE
        } else {
            archivePost.setText(R.string.archive_gallery)
            editPost.visibility = View.VISIBLE
        }
        Logger.e(TAG, "isUserprofile :: $isUserprofile")
        // On someone else's profile the first option reports the post instead of editing it
        if (!isUserprofile) {
            editPost.setText(R.string.report)
            archivePost.visibility = View.GONE
            deletePost.visibility = View.GONE
        } else {
            editPost.setText(R.string.edit_small)
            archivePost.visibility = View.VISIBLE
            deletePost.visibility = View.VISIBLE
        }
    }

    override fun registerForListener() {
        super.registerForListener()
        editPost.setOnClickListener(this)
        archivePost.setOnClickListener(this)
        deletePost.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.editPost -> {
                // The same view serves as report or edit, so this repeats the profile check that
                // chose its label.
                if (!isUserprofile) galleryCallBack!!.onReportPost(position) else galleryCallBack!!.onEditPost(
                    position
                )
                dismiss()
            }
            R.id.archivePost -> {
                galleryCallBack!!.onArchivePost(position)
                dismiss()
            }
            R.id.deletePost -> {
                galleryCallBack!!.onDeletePost(position)
                dismiss()
            }
        }
    }

    /**
     * The caller implements these methods, and each receives the position given to the
     * constructor.
     */
    interface GalleryCallBack {
        fun onEditPost(position: Int)
        fun onReportPost(position: Int)
        fun onArchivePost(position: Int)
        fun onDeletePost(position: Int)
    }
}
