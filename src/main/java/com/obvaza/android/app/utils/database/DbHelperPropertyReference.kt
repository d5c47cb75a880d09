/*
 * Gives DatabaseHelper.Companion's dbHelper a mutable property reference. Reads and writes go
 * straight to the companion passed in as receiver.
 */
package com.obvaza.android.app.utils.database

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class DbHelperPropertyReference(companion: DatabaseHelper.Companion) :
    MutablePropertyReference0Impl(
        companion,
        DatabaseHelper.Companion::class.java,
        "dbHelper",
        "getDbHelper()Lcom/obvaza/android/app/utils/database/DatabaseHelper;",
        0
    ) {
    /**
     * Reads the live value from the companion on each call.
     */
    override fun get(): Any? {
        return (this.receiver as DatabaseHelper.Companion).dbHelper
    }

    /**
     * The cast rejects null or any value that is not a DatabaseHelper.
     */
    override fun set(value: Any?) {
        (this.receiver as DatabaseHelper.Companion).dbHelper = value as DatabaseHelper
    }
}
