/*
 * Deletes this portal's rows from the portal_share table on a background thread.
 */
package com.obvaza.android.app.utils.database

import android.content.Context
import android.database.DatabaseUtils
import android.os.AsyncTask

class DeletePortalEntryTask(private val portalId: String, private val context: Context) : AsyncTask<Void, Void, String>() {
     override fun doInBackground(vararg voids: Void?): String {
        // sqlEscapeString quotes the id and escapes its quotes, so it is compared as a string
        // literal.
        val strWhereCondition = "portal_id = " + DatabaseUtils.sqlEscapeString(portalId)
        DatabaseHelper.getInstance(context).deleteRecordByCustomQuery("portal_share", strWhereCondition)
         // The returned empty string carries no result; onPostExecute adds nothing.
         return ""
    }

    override fun onPostExecute(message: String) {
        super.onPostExecute(message)
    }
}
