/*
 * Shows a dialog in which the user edits the given text, titled and hinted with the `type` string,
 * and returns the result through a callback. onCreate sets the layout to full width, then runs
 * initObjects, initUIControls, registerForListener and setUIData in that order, so views are found
 * before listeners or data use them. A text watcher enables Submit and swaps its background only
 * while the field holds at least one character. Submit sends the text through
 * AppUtils.properString together with `type`, and Cancel just dismisses.
 */
package com.obvaza.android.app.ui.dailog

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils

class BiographyDialog(
    context: Context,
    private val strBio: String,
    private val type: String
) : ParentDialog(context), View.OnClickListener {

    private val TAG = BiographyDialog::class.java.simpleName

    /**
     * Stays null until setBiaCallback is called; while it is null, Submit neither reports nor
     * dismisses.
     */
    private var biaCallback: BiaCallback? = null

    private lateinit var edtBio: EditText
    private var btnSubmit: TextView? = null
    private var btnCancel: TextView? = null
    private var txtTitle: TextView? = null

    fun setBiaCallback(biaCallback: BiaCallback?) {
        this.biaCallback = biaCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_bio_graphy)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        initObjects()
        initUIControls()
        registerForListener()
        setUIData()
    }

    override fun initUIControls() {
        txtTitle = findViewById(R.id.txtTitle)
        btnCancel = findViewById(R.id.btnCancel)
        btnSubmit = findViewById(R.id.btnSubmit)
        edtBio = findViewById(R.id.edtBio)
        // The watcher is added later in registerForListener, so this prefill does not run it, and
        // Submit keeps the state the layout gives it until the first edit.
        edtBio.setText(strBio)
    }

    override fun registerForListener() {
        btnCancel!!.setOnClickListener(this)
        btnSubmit!!.setOnClickListener(this)
        edtBio.addTextChangedListener(object : TextWatcher {
            // This sees the old text and onTextChanged sees the new text. Both apply the same
            // rule, and onTextChanged runs second, so its result wins. For example, deleting the
            // single character "a" enables Submit here, then disables it there.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (s.toString().length >= 1) {
                    btnSubmit!!.background = context.resources.getDrawable(R.drawable.btn_login)
                    btnSubmit!!.isEnabled = true
                } else {
                    btnSubmit!!.background = context.resources.getDrawable(R.drawable.btn_gray)
                    btnSubmit!!.isEnabled = false
                }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().length >= 1) {
                    btnSubmit!!.background = context.resources.getDrawable(R.drawable.btn_login)
                    btnSubmit!!.isEnabled = true
                } else {
                    btnSubmit!!.background = context.resources.getDrawable(R.drawable.btn_gray)
                    btnSubmit!!.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    override fun setUIData() {
        // The same `type` string serves as the title and the empty-field hint, and it is passed
        // back unchanged in submitBio.
        txtTitle!!.text = type
        edtBio.hint = type
    }

    override fun onClick(view: View) {
        // ParentDialog's onClick runs before the id dispatch below.
        super.onClick(view)
        when (view.id) {
            R.id.btnSubmit -> {
                if (biaCallback != null) {
                    biaCallback!!.submitBio(AppUtils.properString(edtBio.text.toString()), type)
                    dismiss()
                }
            }
            R.id.btnCancel -> {
                dismiss()
            }
        }
    }

    interface BiaCallback {
        fun submitBio(biography: String, type: String)
    }
}
