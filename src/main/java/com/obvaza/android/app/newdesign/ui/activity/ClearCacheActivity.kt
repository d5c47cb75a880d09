/*
 * Lets the user wipe the app's cache directory after confirming in a dialog. The clear button
 * logs, then shows an OK/Cancel alert, and only the positive answer runs deleteCache. That call
 * recursively removes everything under context.cacheDir through deleteDir and shows a toast, and
 * the screen then closes. Back and clear use inline listeners rather than a shared onClick.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AlertHelper

import java.io.File

class ClearCacheActivity() : ParentActivity() {

    companion object {
        private val TAG = ClearCacheActivity::class.java.simpleName

        /**
         * Deletes depth-first because File.delete fails on a non-empty directory: for dir holding
         * a.txt and sub/b.txt, it removes a.txt, then sub/b.txt, then sub, then dir itself. It
         * returns false at the first child that cannot be deleted, leaving later siblings and
         * every parent in place. A null path, or one that is neither a file nor a directory, also
         * gives false.
         */
        fun deleteDir(dir: File?): Boolean {
            return if (dir != null && dir.isDirectory) {
                val children = dir.list()
                for (i in children.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
                dir.delete()
            } else if (dir != null && dir.isFile) {
                dir.delete()
            } else {
                false
            }
        }
    }

    //region defining variables
    private lateinit var txHeader: TextView
    private lateinit var backBtn: ImageView
    private lateinit var btnClear: TextView
    //endregion

    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.new_activity_storage_usage)
        initUIView()
        registerForClickEvent()
        setUIData()
    }
    //endregion

    //region Methods
    override fun initUIView() {
        super.initUIView()

        //regions initializing variables
        txHeader = findViewById(R.id.txHeader)
        backBtn = findViewById(R.id.backBtn)
        btnClear = findViewById(R.id.btnClear)
        //endregion
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()

        //region register click events
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                back()
            }
        })

        btnClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ErrorHandler.errorLog(
                    this@ClearCacheActivity,
                    "onClick()",
                    javaClass.simpleName,
                    "btnClear_click  start"
                )
                clearCache()
                ErrorHandler.errorLog(
                    this@ClearCacheActivity,
                    "onClick()",
                    javaClass.simpleName,
                    "btnClear_click  end"
                )
            }
        })
        //endregion
    }

    private fun clearCache() {
        // The dialog answers through a callback, so clearCache returns at once, and the start and
        // end log lines in the click handler bracket only the showing of the dialog, not the
        // deletion.
        AlertHelper.showAlertDialogOKCancel(this, "Clear cached data? ", resources.getString(R.string.msgClearCache), true, true, "Yes", "No", object: AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                deleteCache(this@ClearCacheActivity)
                back()
            }

            // Cancel leaves the cache and the screen as they are.
            override fun onNegative() {
            }
        })
    }

    fun deleteCache(context: Context) {
        // Any exception from reading or deleting is printed and swallowed, which skips the toast;
        // back() still runs afterwards from onPositive.
        try {
            val dir = context.cacheDir
            // The result of deleteDir is not used, so the toast appears whenever no exception is
            // thrown.
            deleteDir(dir)

            val strMsg = getString(R.string.msgCacheDeleted)
            showToast(strMsg)
        } catch (e: java.lang.Exception) {
            e.printStackTrace();
        }
    }

    override fun setUIData() {
        super.setUIData()

        txHeader.text = getString(R.string.account)
    }
    //endregion

    private fun back() {
        finish()
        overridePendingTransitionExit()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        back()
    }
}
