/*
 * Observer for contact changes not reported as its own: it sets the "is_contact_change" preference
 * flag and, when READ_CONTACTS is granted, reads the last row of the contacts table and shows one
 * toast per phone entry of that contact, with name and space-free number. Any exception raised
 * along the way is printed and swallowed, so onChange never throws to its caller.
 */
package com.obvaza.android.app.events

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.ContactsContract
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.obvaza.android.app.utils.PreferenceManager

class ContactObserver : ContentObserver {
    private lateinit var context : Context

    /**
     * Leaves context uninitialized, so onChange fails on its first use of context and that
     * exception is caught and printed.
     */
    constructor(handler: Handler?) : super(handler) {}
    constructor(
        handler: Handler?,
        context: Context
    ) : super(handler) {
        this.context = context
    }

    override fun onChange(selfChange: Boolean, uri: Uri) {
        super.onChange(selfChange, uri)
        if (!selfChange) {
            try {
                // Written before the permission check, so the flag is set even when contacts
                // cannot be read.
                PreferenceManager.setBooleanPreference(context,"is_contact_change",true)
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_CONTACTS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val contentResolver = context.contentResolver
                    val cursorInfo = contentResolver.query(
                        ContactsContract.Contacts.CONTENT_URI,
                        null, null, null, null
                    )
                    if (cursorInfo != null && cursorInfo.count > 0) {
                        // No sort order is requested, so which contact sits in the last row
                        // depends on the provider's default ordering.
                        cursorInfo.moveToLast()
                        val id =
                            cursorInfo.getString(cursorInfo.getColumnIndex(ContactsContract.Contacts._ID))
                        val hasPhone =
                            cursorInfo.getString(cursorInfo.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                        // HAS_PHONE_NUMBER comes back as text, so "1" becomes 1 and passes while
                        // "0" skips the phone query.
                        if (hasPhone.toInt() > 0) {
                            // Selects every phone row of that contact, passing the id as a bound
                            // argument.
                            val cursorPhone = contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                arrayOf(id),
                                null
                            )
                            if (cursorPhone != null) {
                                while (cursorPhone.moveToNext()) {
                                    val phoneNumValue =
                                        cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                    val name =
                                        cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                                    var contactNumber = phoneNumValue
                                    if (!contactNumber.isNullOrEmpty()) {
                                        // Only spaces are stripped, e.g. "98 76 54" becomes
                                        // "987654"; dashes and brackets stay.
                                        contactNumber = contactNumber.replace(" ", "")
                                    }
                                    val data = "Name : $name Contact No. : $contactNumber"
                                    // One toast per phone row, so a contact with three numbers
                                    // shows three toasts in a row.
                                    Toast.makeText(context, data, Toast.LENGTH_SHORT).show()
                                }
                                cursorPhone.close()
                            }
                        }
                        cursorInfo.close()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
