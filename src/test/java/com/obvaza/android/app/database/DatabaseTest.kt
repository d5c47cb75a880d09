/*
 * Checks under Robolectric that DatabaseHelper builds its whole schema on an empty file and brings
 * older files up to that schema while keeping their rows. The lazy shape records every table with
 * its column names from a database the helper creates itself. The upgrade tests then use oldFile
 * to plant a file in which chosen tables have their older definitions and the version is set back,
 * and they open it through a new helper so its upgrade runs. shape has to be read before oldFile
 * writes, because its initializer deletes the database file.
 */
package com.obvaza.android.app.database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.obvaza.android.app.utils.database.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * The file the helper opens by name; oldFile writes here so that the next helper opens the
     * planted file.
     */
    private val file = ctx.getDatabasePath(DatabaseHelper.DBInfo.DATABASE_NAME)

    /**
     * Lists every table sqlite_master records, including any the platform adds itself, so both
     * sides of a schema comparison contain them; the sequence ends at the first null, which
     * moveToNext returning false produces.
     */
    private fun tables(db: SQLiteDatabase) = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet() }

    private fun columns(db: SQLiteDatabase, table: String) = db.rawQuery("PRAGMA table_info($table)", null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet() }

    /** An old file: the current schema made by the app, with the tables of [old] written as they were then. */
    private fun oldFile(version: Int, old: Map<String, String>, rows: SQLiteDatabase.() -> Unit) {
        // mkdirs covers a databases directory that no open has made yet; delete makes sure
        // onCreate below builds on an empty file.
        file.parentFile!!.mkdirs(); file.delete()
        // Opened directly rather than through the helper, so none of the helper's create or
        // upgrade code runs on its own here.
        val fresh = SQLiteDatabase.openOrCreateDatabase(file, null)
        DatabaseHelper(ctx).onCreate(fresh)
        // Tables missing from old keep their current form; the rows block can still drop others,
        // as the version 1 test does.
        for ((t, sql) in old) { fresh.execSQL("DROP TABLE $t"); fresh.execSQL(sql) }
        fresh.rows()
        // Once closed with this lower number, the next DatabaseHelper open finds an older version
        // and runs its upgrade from this value.
        fresh.version = version
        fresh.close()
    }

    /**
     * Computed on first access within each test instance, from a file the helper creates from
     * scratch.
     */
    private val shape: Map<String, Set<String>> by lazy {
        file.delete()
        val h = DatabaseHelper(ctx)
        val db = h.readableDatabase
        // The helper is closed and the file deleted after the map is built, so whatever the test
        // does next starts without a file.
        tables(db).associateWith { columns(db, it) }.also { h.close(); file.delete() }
    }

    @Test
    fun freshDatabaseHasEveryTableAndStoresRows() {
        val all = shape
        assertTrue(all.keys.containsAll(listOf("pm_friend", "pm_group", "pm_group_detail", "pm_notification", "pm_chat_member", "pm_chat_messages",
            "pm_season_category_list", "pm_album_list", "pm_gallery_list", "pm_phone_contact", "pm_custom_report", "saved_portal", "user", "contact")))
        assertTrue(all.keys.any { it.contains("shop") })
        val h = DatabaseHelper(ctx)
        // A newly created file carries the helper's declared version.
        assertEquals(DatabaseHelper.DBInfo.DATABASE_VERSION, h.readableDatabase.version)
        val cv = ContentValues().apply { put("user_id", 1); put("friend_user_id", 2); put("display_name", "Ann") }
        assertTrue(h.insertRecord("pm_friend", cv) > 0)
        // Expects exactly one row, which holds only because shape deleted its file and this helper
        // created a new one.
        h.getTableAllData("pm_friend")!!.use { assertEquals(1, it.count); it.moveToFirst(); assertEquals("Ann", it.getString(it.getColumnIndexOrThrow("display_name"))) }
        h.close()
    }

    @Test
    fun upgradeFromVersion10AddsTheChatAndBlockColumnsAndKeepsRows() {
        val want = shape
        // These older definitions lack pm_chat_member's is_deleted, is_archived and
        // last_delete_message_id and pm_friend's is_blockedby_receiver; every other table keeps
        // its current form.
        oldFile(10, mapOf(
            "pm_chat_member" to "CREATE TABLE pm_chat_member(member_type INTEGER, user_id INTEGER, to_id INTEGER, display_name TEXT, xmpp_user_name TEXT, profile_pic TEXT, last_message TEXT, unread_count INTEGER, is_left INTEGER DEFAULT 0, is_friend INTEGER DEFAULT 0, is_requested INTEGER DEFAULT 0, is_block INTEGER DEFAULT 0, created DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(member_type,user_id,to_id))",
            "pm_friend" to "CREATE TABLE pm_friend(user_id INTEGER NOT NULL, friend_user_id INTEGER NOT NULL, user_name TEXT, display_name TEXT, user_image TEXT, created DATETIME DEFAULT CURRENT_TIMESTAMP, is_block_by_me INTEGER, xmpp_user_name TEXT, PRIMARY KEY(user_id,friend_user_id))")) {
            execSQL("INSERT INTO pm_chat_member(member_type, user_id, to_id, display_name) VALUES (1, 5, 6, 'Bob')")
            execSQL("INSERT INTO pm_friend(user_id, friend_user_id, display_name) VALUES (5, 6, 'Bob')")
        }
        val h = DatabaseHelper(ctx)
        val db = h.readableDatabase
        assertEquals(13, db.version)
        // After the upgrade, every table and column name must match a freshly created file, so any
        // missed or extra column fails here.
        assertEquals(want, tables(db).associateWith { columns(db, it) })
        db.rawQuery("SELECT display_name, is_deleted, is_archived, last_delete_message_id FROM pm_chat_member", null).use {
            // The row written before the upgrade survives, and the columns added to it read as 0.
            assertTrue(it.moveToFirst()); assertEquals("Bob", it.getString(0)); assertEquals(0, it.getInt(1)); assertEquals(0, it.getInt(2)); assertEquals(0, it.getInt(3))
        }
        db.rawQuery("SELECT is_blockedby_receiver FROM pm_friend WHERE friend_user_id = 6", null).use { assertTrue(it.moveToFirst()); assertEquals(0, it.getInt(0)) }
        h.close()
    }

    @Test
    fun upgradeFromVersion1BuildsTheLaterTablesAndColumns() {
        oldFile(1, mapOf(
            "pm_friend" to "CREATE TABLE pm_friend(user_id INTEGER NOT NULL, friend_user_id INTEGER NOT NULL, user_name TEXT, display_name TEXT, user_image TEXT, created DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(user_id,friend_user_id))",
            "pm_group" to "CREATE TABLE pm_group(user_id INTEGER NOT NULL, group_id INTEGER NOT NULL, group_name TEXT NOT NULL, group_icon TEXT, isAdmin INTEGER, group_member TEXT, PRIMARY KEY(user_id,group_id))",
            "pm_notification" to "CREATE TABLE pm_notification(user_id INTEGER NOT NULL, notification_id INTEGER NOT NULL, notification_type TEXT NOT NULL, message TEXT, PRIMARY KEY(user_id,notification_id))",
            "pm_chat_message_list" to "CREATE TABLE pm_chat_message_list(user_id INTEGER NOT NULL, chat_id INTEGER, chat_user_id INTEGER, chat_group_id INTEGER, chat_message TEXT, PRIMARY KEY(user_id,chat_user_id,chat_group_id,chat_id))")) {
            // Removes tables that only later versions have, so the upgrade must create them.
            for (t in listOf("pm_chat_member", "pm_chat_messages", "pm_phone_contact", "pm_custom_report")) execSQL("DROP TABLE $t")
            execSQL("INSERT INTO pm_group(user_id, group_id, group_name) VALUES (5, 9, 'Team')")
            execSQL("INSERT INTO pm_notification(user_id, notification_id, notification_type, message) VALUES (5, 1, 'Friend', 'hi')")
        }
        val h = DatabaseHelper(ctx)
        val db = h.readableDatabase
        assertEquals(13, db.version)
        assertTrue(tables(db).containsAll(listOf("pm_chat_member", "pm_chat_messages", "pm_phone_contact", "pm_custom_report")))
        assertTrue(columns(db, "pm_friend").containsAll(listOf("xmpp_user_name", "is_block_by_me", "is_blockedby_receiver")))
        assertTrue(columns(db, "pm_notification").containsAll(listOf("media_id", "shop_item_id")))
        assertTrue(columns(db, "pm_chat_message_list").containsAll(listOf("media_id", "item_id", "item_price", "from_user_id")))
        // The query fails if the upgrade did not add member_count, even though its value is not
        // checked.
        db.rawQuery("SELECT group_name, member_count FROM pm_group", null).use { assertTrue(it.moveToFirst()); assertEquals("Team", it.getString(0)) }
        db.rawQuery("SELECT message FROM pm_notification", null).use { assertTrue(it.moveToFirst()); assertEquals("hi", it.getString(0)) }
        h.close()
    }
}
