/*
 * Shows a dialog that lets the user rename a video before upload. The name field is prefilled with
 * the file's name without its extension. Upload trims the text. If the text passes
 * AppUtils.isStrNotNull, the original path and the new name go to the Dialogclick callback and the
 * dialog closes. Otherwise an error is shown on the field and the dialog stays open. onCreate sets
 * the content view, then initUIControls finds the views, and only after that does
 * registerForListener attach clicks to the buttons it found.
 */
package com.obvaza.android.app.newdesign.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.dailog.ParentDialog
import com.obvaza.android.app.utils.AppUtils
import java.io.File

class UpdateEpisodeNameDialog(context: Context, private val videoName: String) : ParentDialog(context) {
    private val TAG = UpdateEpisodeNameDialog::class.java.simpleName

    private var editEpisodeName:EditText? = null
    private var btnCancel:TextView? = null
    private var btnUpload:TextView? = null

    fun setCallback(callback: Dialogclick?) {
        this.dialogClick = callback
    }
    private var dialogClick : Dialogclick? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.new_dialog_update_episode_name)
        // Called after setContentView, so the window spans the full width and wraps its height.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initUIControls()
        registerForListener()
    }

    override fun initUIControls() {
        super.initUIControls()
        editEpisodeName = findViewById(R.id.editEpisodeName)
        btnCancel = findViewById(R.id.btnCancel)
        btnUpload = findViewById(R.id.btnUpload)

        // Example: "/videos/clip.final.mp4" gives the name "clip.final.mp4" and the extension
        // ".mp4", so the field shows "clip.final". A name with no dot stays unchanged.
        val fileName = File(videoName)
        val replacement = fileName.name
        val lastIndex = replacement.lastIndexOf(".")
        val extension = if (lastIndex >= 0) replacement.substring(lastIndex) else ""
        val videoUploadFileName = replacement.replace(extension,"")
        editEpisodeName?.setText(videoUploadFileName)
    }

    override fun registerForListener() {
        super.registerForListener()
        // Both buttons route to this dialog's onClick, which tells them apart by view id.
        btnCancel!!.setOnClickListener(this)
        btnUpload!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btnCancel -> dismiss()
            R.id.btnUpload -> {
                // The trim drops every character up to and including space, so a name made only of
                // spaces or control characters ends up empty.
                val editEpisodeName = editEpisodeName!!.text.toString().trim { it <= ' ' }
                if (AppUtils.isStrNotNull(editEpisodeName)) {
                    if (this.dialogClick!=null) {
                        dialogClick!!.onUpload(videoName, editEpisodeName)
                    }
                    this.dismiss()
                }else{
                    // Returns without dismissing, so the user can correct the name in place.
                    this.editEpisodeName!!.error = context.getString(R.string.error_field_required)
                    return
                }
            }
            else -> {
            }
        }
    }

    /**
     * videoName is the original path given to the constructor, not the edited name.
     */
    interface Dialogclick {
        fun onUpload(videoName: String, episodeName: String)
    }

}
