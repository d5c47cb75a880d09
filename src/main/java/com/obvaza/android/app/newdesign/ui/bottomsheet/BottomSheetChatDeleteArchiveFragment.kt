/*
 * Bottom sheet offering archive, delete and cancel for one chat identified by selectedId. The id
 * and archiveStatus both live in the arguments bundle, and archiveStatus picks the archive or
 * unarchive label when the view is built. Tapping an action closes the sheet before passing the id
 * to the ClickCallback. Arguments must already be set before either value is read or written,
 * because both go through requireArguments.
 */
package com.obvaza.android.app.newdesign.ui.bottomsheet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obvaza.android.app.R

class BottomSheetChatDeleteArchiveFragment() : BottomSheetDialogFragment() {
    
    private val TAG = BottomSheetChatDeleteArchiveFragment::class.java.simpleName
    private var mCurrentPhotoPath: String? = null
    private lateinit var archiveLay: RelativeLayout
    private lateinit var deleteLay: RelativeLayout
    private lateinit var tvArchiveChat: TextView
    private var tvDelete: TextView? = null
    private lateinit var cancelLay: TextView
    var clickCallback: ClickCallback? = null
    /**
     * Read on every access; requireArguments throws IllegalStateException when no bundle is set,
     * and a missing key yields 0.
     */
    private val selectedId: Int get() = requireArguments().getInt("selectedId")
    private val myContext: Context get() = requireContext()
    var archiveStatus: Int
        get() = requireArguments().getInt("archiveStatus")
        set(value) = requireArguments().putInt("archiveStatus", value)

    // selectedId and archiveStatus are kept in the arguments, so a recreated sheet still has them.
    constructor(selectedId: Int, myContext: Context) : this() {
        arguments = Bundle().apply { putInt("selectedId", selectedId) }
    }

    public fun setCallback(back: ClickCallback?) {
        this.clickCallback = back
    }


    /**
     * Only affects the label if called before the view is created, since the text is set once in
     * onCreateView.
     */
    fun isArchiveStatus(isArchive: Int) {
        archiveStatus = isArchive
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bottom_sheet_chatmenu, container, false)

        archiveLay = view.findViewById<RelativeLayout>(R.id.archiveLay)
        deleteLay = view.findViewById<RelativeLayout>(R.id.deleteLay)
        tvArchiveChat = view.findViewById<View>(R.id.tvArchiveChat) as TextView
        tvDelete = view.findViewById(R.id.tvDelete) as TextView?

        if (archiveStatus == 1) {
            tvArchiveChat.setText(getString(R.string.unArchive))
        } else {
            tvArchiveChat.setText(getString(R.string.archive))
        }

        cancelLay = view.findViewById(R.id.cancelLay) as TextView

        setUI()
        registerForClickEvent()
        return view
    }

    private fun registerForClickEvent() {
        archiveLay.setOnClickListener { v: View? ->
            dismiss()
            if (clickCallback != null) {
                clickCallback!!.getArchiveChat(selectedId)
            }
        }

        deleteLay.setOnClickListener { v: View? ->
            dismiss()
            if (clickCallback != null) {
                clickCallback!!.getDeleteChat(selectedId)
            }
        }


        cancelLay.setOnClickListener { v: View? -> dismiss() }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setUI() {
    }

    interface ClickCallback {
        fun getDeleteChat(deleteId: Int)
        fun getArchiveChat(archiveId: Int)
    }
}
