/*
 * Keeps an optional LocalDatabaseAPICallback supplied by the caller, and declares a chat-list
 * callback contract and a page-size constant; no loading code here reads any of them.
 */
package com.obvaza.android.app.utils.database

import android.content.Context

import com.obvaza.android.app.modal.ChatMemberBean

class LocalStorageChatList(private val context: Context) {
    private var databaseAPICallback: LocalDatabaseAPICallback? = null

    abstract class LocalDataBaseCallBack {
        abstract fun onLoadingStart()

        abstract fun onSuccessChatList(data: ArrayList<ChatMemberBean>)

        abstract fun onNoRecordFound()
    }

    /**
     * Passing null clears the stored callback.
     */
    fun setAPICallback(apiCallback: LocalDatabaseAPICallback?) {
        databaseAPICallback = apiCallback
    }

    companion object {
        const val FRIEND_LIMIT = 50
        private val TAG = LocalStorageChatList::class.java.simpleName
    }
}
