package com.obvaza.android.app.utils.database

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.Logger

/**
 * The constructor is private, so instances are created only from inside this class or its
 * companion.
 */
class DatabaseHelper private constructor(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, name, factory, version) {

    companion object {
        private val TAG: String = DatabaseHelper::class.java.simpleName

    }

    // Each upgrade step also runs the steps of all later versions; failing ALTERs are only logged.
    fun upgradeFromV6(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 6")
        try {
            // IF NOT EXISTS makes this step repeatable, so it is a no-op when the table already
            // exists. Any other SQLException is printed and logged, and the upgrade continues.
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_custom_report(\nreport_id INTEGER NOT NULL, \nuser_id INTEGER,\ndevice_type TEXT,\nfailure_type TEXT,\nreport_module TEXT,\nfailure_reason TEXT,\ncreated_date DATETIME DEFAULT CURRENT_TIMESTAMP,\ndevice_info TEXT,\nPRIMARY KEY(report_id))")
        } catch (e: SQLException) {
            e.printStackTrace()
            // The log text names the method, the class and the step ("case 6
            // CREATE_CUSTOM_REPORT_TBL"), so a failed step can be traced to its version.
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 CREATE_CUSTOM_REPORT_TBL")
        }

        // SQLite has no ADD COLUMN IF NOT EXISTS. A repeated ALTER on an existing column throws,
        // and that error is caught and only logged here, so later steps still run.
        try {
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 friendList")
        }
        try {
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 7")
        }
        try {
            // The composite key (user_id, contact_number) allows one row per number for each user.
            // A second insert of the same pair conflicts.
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
            // This logs the full SQL text, and it runs only when the CREATE did not throw.
            Logger.e(TAG, "SQL Query ::CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT")
        }

        // Every call names pm_chat_message_list and one column. The call order matches the other
        // upgrade methods, so the columns end up in the same order whichever path a database
        // takes.
        columnAdd(db, "pm_chat_message_list", "from_user_id")
        columnAdd(db, "pm_chat_message_list", "to_user_id")
        columnAdd(db, "pm_chat_message_list", "category_id")
        columnAdd(db, "pm_chat_message_list", "category_name")
        columnAdd(db, "pm_chat_message_list", "item_id")
        columnAdd(db, "pm_chat_message_list", "item_title")
        columnAdd(db, "pm_chat_message_list", "item_description")
        columnAdd(db, "pm_chat_message_list", "item_status")
        columnAdd(db, "pm_chat_message_list", "item_url")
        columnAdd(db, "pm_chat_message_list", "item_price")

        try {
            db.execSQL("ALTER TABLE pm_friend add xmpp_user_name TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable")
        }
        try {
            db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable")
        }
        // media_id is added through columnAdd here. shop_item_id below uses a raw ALTER with an
        // explicit INTEGER type instead.
        columnAdd(db, "pm_notification", "media_id")

        // Unlike the ALTER steps, these two CREATE statements are not wrapped in try/catch, so an
        // SQLException here propagates out of the upgrade method and the remaining steps do not
        // run. IF NOT EXISTS keeps a rerun from failing when the table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

        // pm_chat_messages is created just above with stanza_id already in its column list, so
        // this add only matters for tables that existed before without it.
        columnAdd(db, "pm_chat_messages", "stanza_id")

        // The message tag "case 10" marks this as the version 10 change, and that tag is shared by
        // the same step in every method.
        try {
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }


    /**
     * This repeats the version 7 step and all later steps of upgradeFromV6, without the
     * pm_custom_report table. Keep its order in line with upgradeFromV6 so both paths end with the
     * same schema.
     */
    fun upgradeFromV7(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 7")
        try {
            db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 7")
        }
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
            Logger.e(TAG, "SQL Query ::CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT")
        }

        columnAdd(db, "pm_chat_message_list", "from_user_id")
        columnAdd(db, "pm_chat_message_list", "to_user_id")
        columnAdd(db, "pm_chat_message_list", "category_id")
        columnAdd(db, "pm_chat_message_list", "category_name")
        columnAdd(db, "pm_chat_message_list", "item_id")
        columnAdd(db, "pm_chat_message_list", "item_title")
        columnAdd(db, "pm_chat_message_list", "item_description")
        columnAdd(db, "pm_chat_message_list", "item_status")
        columnAdd(db, "pm_chat_message_list", "item_url")
        columnAdd(db, "pm_chat_message_list", "item_price")

        try {
            db.execSQL("ALTER TABLE pm_friend add xmpp_user_name TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable")
        }
        try {
            db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable")
        }
        columnAdd(db, "pm_notification", "media_id")

        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

        columnAdd(db, "pm_chat_messages", "stanza_id")

        try {
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }


    /**
     * This starts at the version 8 steps and then runs the same version 9 and 10 steps as the
     * earlier methods.
     */
    fun upgradeFromV8(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 8")
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
            Logger.e(TAG, "SQL Query ::CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT")
        }

        columnAdd(db, "pm_chat_message_list", "from_user_id")
        columnAdd(db, "pm_chat_message_list", "to_user_id")
        columnAdd(db, "pm_chat_message_list", "category_id")
        columnAdd(db, "pm_chat_message_list", "category_name")
        columnAdd(db, "pm_chat_message_list", "item_id")
        columnAdd(db, "pm_chat_message_list", "item_title")
        columnAdd(db, "pm_chat_message_list", "item_description")
        columnAdd(db, "pm_chat_message_list", "item_status")
        columnAdd(db, "pm_chat_message_list", "item_url")
        columnAdd(db, "pm_chat_message_list", "item_price")

        try {
            db.execSQL("ALTER TABLE pm_friend add xmpp_user_name TEXT ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable")
        }
        try {
            db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable")
        }
        columnAdd(db, "pm_notification", "media_id")

        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

        columnAdd(db, "pm_chat_messages", "stanza_id")

        try {
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }


    /**
     * Only the version 9 and 10 steps run here. pm_chat_member and pm_chat_messages are created
     * before stanza_id is added, because the column add needs the pm_chat_messages table to exist.
     */
    fun upgradeFromV9(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 9")
        columnAdd(db, "pm_notification", "media_id")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")
        db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")
        columnAdd(db, "pm_chat_messages", "stanza_id")
        try {
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }

    /**
     * This is the last step in every chain. Any future version's changes must also be appended
     * after it in each earlier method.
     */
    fun upgradeFromV10(db: SQLiteDatabase) {
        Logger.d(TAG, "onUpgrade - case 10")
        columnAdd(db, "pm_chat_messages", "stanza_id")
        try {
            db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
        } catch (e: SQLException) {
            ErrorHandler.errorLog(PortalApp.context, "onUpgrade", this.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
        }
    }

}
