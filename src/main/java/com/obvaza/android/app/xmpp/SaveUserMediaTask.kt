/*
 * Sends an uploaded media message off the main thread. doInBackground picks the group or
 * one-to-one send path on MyXMPP from the payload's isGroupChat flag. It addresses the message by
 * ejjaberUserName and uses the JSON that SaveUserMediaHandler built. The result string is always
 * empty.
 */
package com.obvaza.android.app.xmpp

import android.os.AsyncTask

/**
 * The type Save user media task.
 */
internal class SaveUserMediaTask
/**
 * Instantiates a new Save user media task.
 *
 * @param callBack the call back
 */
(private val callBack: SaveUserMediaHandler) : AsyncTask<String, String, String>() {

    override fun onPreExecute() {
        super.onPreExecute()
    }

    override fun doInBackground(vararg strings: String): String {
        if (callBack.messageBean.chatMessage!!.isGroupChat) {
            callBack.xmpp.sendGroupMessage(
                    callBack.messageBean.ejjaberUserName,
                    callBack.messageBean.jsonMessage, callBack.messageBean
            )
        } else {
            callBack.xmpp.sendOne2OneMessage(
                    callBack.messageBean.ejjaberUserName,
                    callBack.messageBean.jsonMessage, callBack.messageBean
            )
        }
        return ""
    }

    override fun onPostExecute(s: String) {
        super.onPostExecute(s)
    }
}
