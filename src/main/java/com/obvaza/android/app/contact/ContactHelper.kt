/*
 * Reads every device contact from the Android contacts provider on a background AsyncTask and
 * turns each email address and phone number into its own ContactBean. readAllContacts checks the
 * READ_CONTACTS permission, reports the result of that check through the callback, then runs
 * getContactList off the main thread and hands the finished list to onSuccess on the main thread.
 * getContactList walks the contacts cursor sorted by upper-cased display name and, for each
 * contact, queries the email and phone tables by that contact's id. Phone numbers are reduced to
 * digits and '+', then split into a country code and a national number with libphonenumber, using
 * the stored country preference as the default region.
 */
package com.obvaza.android.app.contact

import android.Manifest
import android.content.Context
import android.os.AsyncTask
import android.provider.ContactsContract

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager

object ContactHelper {
    private val TAG = ContactHelper::class.java.simpleName

    /**
     * Callbacks arrive in this order: onPermissionError with true or false, then, only when
     * permission is granted, onStartContactRead before the background read and onSuccess with the
     * list after it. onError is reached only if creating or starting the task throws, because
     * exceptions inside doInBackground are not caught here.
     */
    @JvmStatic
    fun readAllContacts(context: Context, contactCallBacks: ContactCallBacks) {
        val checkPermissionGiven = PermissionHelper.checkPermissionGiven(context, Manifest.permission.READ_CONTACTS)
        // Called for both outcomes, so a receiver has to check the flag rather than treat the call
        // itself as a failure.
        contactCallBacks.onPermissionError(checkPermissionGiven)
        if (!checkPermissionGiven) return
        try {
            object : AsyncTask<Void, Void, ArrayList<ContactBean>>() {
                override fun onPreExecute() {
                    super.onPreExecute()
                    contactCallBacks.onStartContactRead()
                }

                /**
                 * Runs on the AsyncTask worker thread, so every provider query in getContactList
                 * happens off the main thread.
                 */
                override fun doInBackground(vararg voids: Void): ArrayList<ContactBean> {
                    return getContactList(context)
                }

                override fun onPostExecute(contactBeanArrayList: ArrayList<ContactBean>) {
                    super.onPostExecute(contactBeanArrayList)
                    contactCallBacks.onSuccess(contactBeanArrayList)
                }
            }.execute()
        } catch (e: Exception) {
            contactCallBacks.onError(e.message!!)
        }
    }

    /**
     * Produces one bean per email and one per kept phone number. For example, a contact with two
     * emails and one phone gives three beans that share androidContactId, and a contact with
     * neither gives none. The list is empty when the contacts query returns null or no rows.
     */
    private fun getContactList(context: Context): ArrayList<ContactBean> {
        val contactBeen = ArrayList<ContactBean>()
        val contentResolver = context.contentResolver
        val cur = contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            null, null, null,
            "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC"
        )

        // Default region for parsing numbers written without a leading '+'. It falls back to "US"
        // when AppUtils.isStrNotNull rejects the stored value.
        var locale = PreferenceManager.getStringPreference(context, "countryCodeName")
        if (!AppUtils.isStrNotNull(locale)) locale = "US" //US is USA's code
        // A null cursor counts as zero rows, so both the loop and the close are skipped.
        if ((cur?.count ?: 0) > 0) {
            while (cur!!.moveToNext()) {

                val hasPhoneNumber = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                // HAS_PHONE_NUMBER comes back as a string flag. Contacts above zero get email and
                // phone beans; the else branch gives only email beans.
                if (Integer.parseInt(hasPhoneNumber) > 0) {

                    val id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))
                    var name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                    val emailCur = contentResolver.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(id), null
                    )
                    val emailColumn = emailCur!!.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)
                    val emailTypeColumn = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)
                    val emailLis = ArrayList<String>()

                    if (emailCur.count > 0) {
                        while (emailCur.moveToNext()) {
                            val email = emailCur.getString(emailColumn)
                            emailCur.getString(emailTypeColumn)
                            emailLis.add(email)
                        }
                    }
                    emailCur.close()

                    val phoneCursor = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null
                    )
                    val phoneColumn = phoneCursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)
                    val phoneTypeColumn = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)
                    val phoneArrList = ArrayList<String>()

                    if (phoneCursor.count > 0) {
                        while (phoneCursor.moveToNext()) {
                            val phoneNo = phoneCursor.getString(phoneColumn)
                            phoneCursor.getString(phoneTypeColumn)
                            phoneArrList.add(phoneNo)
                        }
                    }
                    phoneCursor.close()

                    // The name is cleared when it matches the email ignoring case. Because name is
                    // declared outside the loop, once cleared it stays empty for every later bean
                    // of the same contact, including its phone beans.
                    if (!emailLis.isEmpty()) {
                        for (i in 0 until emailLis.size) {
                            if (name.equals(emailLis[i], true))
                                name = ""
                            val contactBean = ContactBean()
                            contactBean.androidContactId = id
                            contactBean.name = name
                            contactBean.number = emailLis[i]
                            contactBeen.add(contactBean)
                        }
                    }

                    if (!phoneArrList.isEmpty()) {
                        for (i in 0 until phoneArrList.size) {
                            // Keeps only '+' and digits, so "(555) 123-4567" becomes "5551234567"
                            // and "+1 555-1234" becomes "+15551234".
                            val number = phoneArrList[i].replace(regex = Regex("[^+0-9]"), "")
                            if (name.equals(number, true))
                                name = ""
                            val contactBean = ContactBean()
                            contactBean.androidContactId = id
                            contactBean.name = name
                            contactBean.number = number

                            val phoneUtils = PhoneNumberUtil.getInstance()
                            // Numbers that fail to parse are kept as they are; impossible numbers are skipped
                            try {
                                // With locale "US", "5551234567" gives countryCode "+1" and number
                                // "5551234567". "+447911123456" gives "+44" and "7911123456"
                                // whatever the locale is.
                                val phoneNumber = phoneUtils.parse(contactBean.number, locale)
                                if (!phoneUtils.isPossibleNumber(phoneNumber))
                                    // Skips only this number; the contact's other numbers are
                                    // still processed.
                                    continue
                                val countryCode = "+" + phoneNumber.countryCode.toString()
                                val nationalNumber = "" + phoneNumber.nationalNumber.toString()
                                contactBean.countryCode = countryCode
                                contactBean.number = nationalNumber
                            } catch (e: Exception) {
                            }
                            contactBeen.add(contactBean)
                        }
                    }

                } else {
                    // A contact without a phone number contributes only email beans, built the
                    // same way as in the branch above.
                    val id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))
                    var name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                    val emailCur = contentResolver.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(id), null
                    )
                    val emailColumn = emailCur!!.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)
                    val emailTypeColumn = emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)
                    val emailLis = ArrayList<String>()

                    if (emailCur.count > 0) {
                        while (emailCur.moveToNext()) {
                            val email = emailCur.getString(emailColumn)
                            emailCur.getString(emailTypeColumn)
                            emailLis.add(email)
                        }
                    }
                    emailCur.close()

                    if (!emailLis.isEmpty()) {
                        for (i in 0 until emailLis.size) {
                            if (name.equals(emailLis[i], true))
                                name = ""
                            val contactBean = ContactBean()
                            contactBean.androidContactId = id
                            contactBean.name = name
                            contactBean.number = emailLis[i]
                            contactBeen.add(contactBean)
                        }
                    }
                }
            }
            cur.close()
        }

        Logger.e(TAG, "read all contacts:: size:" + contactBeen.size)
        return contactBeen
    }

    /**
     * Receives the results of readAllContacts. onStartContactRead and onSuccess run on the main
     * thread, since they are called from the AsyncTask's onPreExecute and onPostExecute.
     */
    abstract class ContactCallBacks {
        abstract fun onStartContactRead()
        abstract fun onSuccess(contactBeanArrayList: java.util.ArrayList<ContactBean>)
        abstract fun onError(error: String)
        abstract fun onPermissionError(hasReadContactPermission: Boolean)
    }
}
