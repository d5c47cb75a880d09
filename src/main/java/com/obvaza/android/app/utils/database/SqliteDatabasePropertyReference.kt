/*
 * Gives DatabaseHelper's sqliteDatabase a mutable property reference, reading and writing it on
 * the helper instance passed as receiver.
 */
package com.obvaza.android.app.utils.database

import android.database.sqlite.SQLiteDatabase
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class SqliteDatabasePropertyReference(helper: DatabaseHelper) : MutablePropertyReference0Impl(
    helper,
    DatabaseHelper::class.java,
    "sqliteDatabase",
    "getSqliteDatabase()Landroid/database/sqlite/SQLiteDatabase;",
    0
) {
    /**
     * Returns the helper's current database object at call time.
     */
    override fun get(): Any? {
        return (this.receiver as DatabaseHelper).sqliteDatabase
    }

    /**
     * Casting rejects null or a non-SQLiteDatabase value.
     */
    override fun set(value: Any?) {
        (this.receiver as DatabaseHelper).sqliteDatabase = value as SQLiteDatabase
    }
}
