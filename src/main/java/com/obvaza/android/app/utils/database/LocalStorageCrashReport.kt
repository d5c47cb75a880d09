/*
 * Stores failure reports in the local SQLite table pm_custom_report and reads them back, either as
 * ReportBean objects or as a JSON array of log entries. New reports go through addReportData,
 * which runs the insert inside a transaction on an AsyncTask background thread. Reads and deletes
 * run on the caller's thread. A "crashReportSyncDate" preference holds the day of the last sync as
 * MM/dd/yyyy; updateCrashSyncDate writes it and checkCrashReportSyncDate decides from it whether a
 * sync is due.
 */
package com.obvaza.android.app.utils.database

import android.app.ActivityManager
import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask
import com.obvaza.android.app.modal.ReportBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Instances exist only for inserting; the held Context reaches DatabaseHelper from the background
 * task.
 */
class LocalStorageCrashReport(private val context: Context) {

    companion object {
        private val TAG = LocalStorageCrashReport::class.java.simpleName

        /**
         * Reads every row, unfiltered and unordered, mapping each row to a ReportBean; an empty
         * table yields an empty list. A null context throws at the !! before any query runs.
         */
        fun getReport(context: Context?): List<ReportBean> {

            val report = mutableListOf<ReportBean>()
            val dbHelper = DatabaseHelper.getInstance(context!!)!!
            val db = dbHelper.readableDatabase
            val cursor = db.query("pm_custom_report",
                    arrayOf("user_id",
                            "device_type",
                            "failure_type",
                            "report_module",
                            "failure_reason",
                            "device_info",
                            "created_date"),
                    null,
                    null,
                    null,
                    null,
                    null,
                    null)

            Logger.e(TAG, " Report count ::: " + cursor.count)

            // The do-while reads a row before it tests moveToNext, so this guard keeps an empty
            // cursor from being read at an invalid position.
            if (cursor.count > 0) {

                cursor.moveToFirst()

                do {

                    val reportBean = ReportBean()
                    // user_id is read as an int and every other column as a string; the bean's
                    // deiceType property takes device_type.
                    reportBean.userID = (cursor.getInt(cursor.getColumnIndex("user_id")))
                    reportBean.failureType = (cursor.getString(cursor.getColumnIndex("failure_type")))
                    reportBean.module = (cursor.getString(cursor.getColumnIndex("report_module")))
                    reportBean.deiceType = (cursor.getString(cursor.getColumnIndex("device_type")))
                    reportBean.failureReason = (cursor.getString(cursor.getColumnIndex("failure_reason")))
                    reportBean.deviceInfo = (cursor.getString(cursor.getColumnIndex("device_info")))
                    reportBean.createdDate = (cursor.getString(cursor.getColumnIndex("created_date")))

                    Logger.e(TAG, " Report Data ::: $reportBean")
                    report.add(reportBean)
                } while (cursor.moveToNext())
            }

            DatabaseHelper.getInstance(context)!!.closeDatabase(db)
            return report
        }

        @JvmStatic
        fun checkCrashReportSyncDate(context: Context): Boolean {
            val toDate = PreferenceManager.getStringPreference(context, "crashReportSyncDate")
            if (AppUtils.isStrNotNull(toDate)) {
                val dateComparison = AppUtils.dateComparison(toDate)
                if (AppUtils.isStrNotNull(dateComparison) && dateComparison.equals("0", ignoreCase = true)) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun checkKilledActivity(context: Context) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskList = am.getRunningTasks(1)
            val componentInfo = taskList[0].topActivity
            Logger.d("topActivity", "CURRENT Activity ::" + componentInfo!!.className)

            AppUtils.sendRendReportData(context, ReportBean.REPORT_TYPE_AUTOMATIC, "errorLogDesc")
            val packageName = taskList[0].topActivity!!.packageName
        }

        @JvmStatic
        fun deleteRecords(context: Context) {
            // Deletes every report row for the user id stored in the "userID" preference; the int
            // is concatenated straight into the where clause.
            val whereClause = "user_id = " + PreferenceManager.getIntPreference(context, "userID")

            val dbHelper = DatabaseHelper.getInstance(context)!!
            dbHelper.deleteRecordByCustomQuery("pm_custom_report", whereClause)
        }

        @JvmStatic
        fun getReportCrashesItems(context: Context?): JSONArray {
            val logsArray = JSONArray()
            try {
                val dbHelper = DatabaseHelper.getInstance(context!!)!!
                val db = dbHelper.readableDatabase

                val cursor = db.query(
                        "pm_custom_report",
                        arrayOf(
                                "user_id",
                                "device_type",
                                "failure_type",
                                "report_module",
                                "failure_reason",
                                "device_info",
                                "created_date"),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null)

                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    do {
                        val logJson = JSONObject()
                        logJson.put("Module", cursor.getString(cursor.getColumnIndex("report_module")))
                        logJson.put("TypeOffailure", cursor.getString(cursor.getColumnIndex("failure_type")))
                        // Every entry gets this fixed value, whatever the stored failure type is.
                        logJson.put("FailureEvent", "API call")//Default
                        logJson.put("FailureLog", cursor.getString(cursor.getColumnIndex("failure_reason")))
                        logJson.put("AppVersionInfo", cursor.getString(cursor.getColumnIndex("device_info")))
                        logJson.put("LogDate", cursor.getString(cursor.getColumnIndex("created_date")))
                        logsArray.put(logJson)
                    } while (cursor.moveToNext())
                }
                DatabaseHelper.getInstance(context)!!.closeDatabase(db)
            } catch (e: Exception) {
                Logger.d(TAG, "error :: " + e.message)
            }
            return logsArray
        }

        @JvmStatic
        fun updateCrashSyncDate(context: Context) {
            // The format puts the month first and uses the default time zone, so the fifth day of
            // the third month becomes "03/05/" followed by the four-digit year.
            val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy")
            val calendar = Calendar.getInstance()
            val newCrashReportSyncDate = simpleDateFormat.format(calendar.time)
            // If the preference write fails, the error is ignored and the previous sync date stays
            // in place.
            try {
                PreferenceManager.setStringPreference(context, "crashReportSyncDate", newCrashReportSyncDate)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns at once; the insert runs later on the AsyncTask and its Boolean result is discarded,
     * so callers get no completion signal.
     */
    fun addReportData(reportBean: ReportBean) {
        object : AsyncTask<String, String, String>() {

            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMGalleryListTable :: onPreExecute")
            }

            override fun doInBackground(vararg params: String): String? {
                addReport(reportBean)
                return null
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                Logger.d(TAG, "addDataInPMGalleryListTable :: onPostExecute")
            }
        }.execute()
    }

    /**
     * Inserts one row inside a transaction and returns false only when an exception is thrown.
     * created_date is not supplied, so its value comes from the table definition.
     */
    private fun addReport(report: ReportBean): Boolean {
        var IS_RECORD_INSTALLED = true
        val dbHelper = DatabaseHelper.getInstance(context)!!
        val db = dbHelper.writableDatabase
        db.beginTransaction()
        try {
            val values = ContentValues()
            values.put("user_id", report.userID)
            values.put("device_type", report.deiceType)
            values.put("failure_type", report.failureType)
            values.put("report_module", report.module)
            values.put("failure_reason", report.failureReason)
            values.put("device_info", report.deviceInfo)
            // SQLiteDatabase.insert reports a failed insert by returning -1 rather than throwing,
            // so a rejected row still reaches setTransactionSuccessful and the method returns
            // true.
            db.insert("pm_custom_report", null, values)
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Logger.e(TAG, "add Report exception  ::: " + e.message)
            IS_RECORD_INSTALLED = false
        } finally {
            Logger.e(TAG, "Finally ::: ")
            // endTransaction commits only when setTransactionSuccessful was reached and rolls back
            // otherwise; both steps run only while the database is still open.
            if (db.isOpen) {
                db.endTransaction()
                DatabaseHelper.getInstance(context)!!.closeDatabase(db)
            }
        }

        return IS_RECORD_INSTALLED
    }
}
