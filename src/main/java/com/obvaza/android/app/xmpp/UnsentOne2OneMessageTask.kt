/*
 * Resends one stored unsent one-to-one message in the background. It uses the MyXMPP instance held
 * by UnsentMessagesCallBack, the message's ejjaberUserName and its stored JSON.
 */
package com.obvaza.android.app.xmpp

import android.os.AsyncTask

import com.obvaza.android.app.newdesign.model.MessageBean

internal class UnsentOne2OneMessageTask(private val callBack: UnsentMessagesCallBack, private val messageBean: MessageBean) : AsyncTask<String, String, String>() {
    override fun doInBackground(vararg strings: String): String {
        callBack.xmpp.sendOne2OneMessage(
                messageBean.ejjaberUserName,
                messageBean.jsonMessage, messageBean
        )
        return ""
    }
}
