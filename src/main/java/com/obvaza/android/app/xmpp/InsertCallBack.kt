/*
 * Local-database callback for message inserts. It only logs when an insert starts and when it
 * finishes, with addMessageToLocalStorage in the log text.
 */
package com.obvaza.android.app.xmpp

import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat

internal class InsertCallBack : XMPPLocalStorageChat.XMPPLocalDataBaseMessageCallBack() {
    override fun onDatabaseInsertStarted() {
        Logger.d(MyXMPP.TAG, "addMessageToLocalStorage : onDatabaseInsertStarted ()")
    }

    override fun onDatabaseInsertFinished() {
        Logger.d(MyXMPP.TAG, "addMessageToLocalStorage : onDatabaseInsertFinished ()")
    }
}
