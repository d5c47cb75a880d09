/*
 * Updates the row matching "id=1" in the portal_default_config table with the given ContentValues,
 * using DatabaseHelper.updateRow on an AsyncTask background thread. The result passes to
 * onPostExecute, which only calls the superclass.
 */
package com.obvaza.android.app.ui.fragment

import android.content.ContentValues
import android.os.AsyncTask

import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.database.DatabaseHelper

class UpdatePortalDefaultConfigTask(private val contentValues: ContentValues) :
    AsyncTask<Void, Void, Int>() {

    override fun doInBackground(vararg params: Void): Int? {

        return DatabaseHelper.getInstance(PortalApp.context)
            .updateRow(
                "portal_default_config",
                contentValues,
                "id=1"
            )
    }

    override fun onPostExecute(isUpdated: Int) {
        super.onPostExecute(isUpdated)
    }
}
