package com.obvaza.android.app.utils.database

import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.Logger

// This file shows part of the DatabaseHelper class: the upgrade path that creates and alters
// the local tables when the database moves from version 1 to a newer schema.
// Members used here but declared in other parts of the class:
//   fun columnAdd(db: SQLiteDatabase, tableName: String, columnName: String)
//   DATABASE_NAME, DATABASE_VERSION
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

	companion object {
		private val TAG = DatabaseHelper::class.java.simpleName
	}

	/**
	 * Brings a version-1 database up to the current schema. Every step must tolerate running
	 * against a database where the table or column already exists, because CREATE uses IF NOT
	 * EXISTS and each ALTER either swallows its SQLException or goes through columnAdd.
	 */
	fun upgradeFromV1(db: SQLiteDatabase) {
		Logger.d(TAG, "onUpgrade - case 1")

		// The tables below are created with their full current column lists, so on a device that
		// never had them the later ALTER statements hit columns that already exist and fail into
		// their catch blocks; that failure is expected and only logged.
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_friend(\nuser_id INTEGER NOT NULL,\nfriend_user_id INTEGER NOT NULL,\nuser_name TEXT,\ndisplay_name TEXT,\nuser_image TEXT,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nis_block_by_me INTEGER,\nis_blockedby_receiver INTEGER DEFAULT 0,\nxmpp_user_name TEXT,\nPRIMARY KEY(user_id,friend_user_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_group(\nuser_id INTEGER NOT NULL,\ngroup_id INTEGER NOT NULL,\ngroup_name TEXT NOT NULL,\ngroup_icon TEXT,\nisAdmin INTEGER,\ngroup_member TEXT,member_count INTEGER DEFAULT 0,PRIMARY KEY(user_id,group_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_notification(\nuser_id INTEGER NOT NULL, \nnotification_id INTEGER NOT NULL,\nnotification_type TEXT NOT NULL,\nmessage TEXT,\nnotification_user_id INTEGER,\nuser_profile TEXT,\nnotification_date TEXT,\nnotification_username TEXT,\nnotification_time TEXT,\nportal_id INTEGER,\nportal_name TEXT,\nfriend_key INTEGER,\nevent_id INTEGER,\nfriend_id INTEGER,\nserver_ip TEXT,\nport INTEGER,\nstream_server TEXT,\nstream_domain TEXT,\nis_portal_live INTEGER,\nportal_key INTEGER,\nis_missed_session INTEGER,\nis_portal_save INTEGER,\nis_complete INTEGER,\ngallery_id INTEGER,\ncomment_id INTEGER,\nmedia_id INTEGER,\nshop_item_id INTEGER,\nPRIMARY KEY(user_id,notification_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_list(\nuser_id INTEGER NOT NULL, \ncontact_type INTEGER,\nchat_user_id INTEGER,\nchat_group_id INTEGER,\nlast_chat_message TEXT,\nunread_count INTEGER,\ndisplay_name TEXT,\nprofile_image TEXT,\nis_left INTEGER,\nis_friend INTEGER,\nisRequested INTEGER,\nis_block INTEGER,\nxmpp_user_name TEXT,\ncreated DATETIME,\nPRIMARY KEY(user_id,chat_user_id,chat_group_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_message_list(\nuser_id INTEGER NOT NULL, \nchat_id INTEGER,\nchat_user_id INTEGER,\nchat_group_id INTEGER,\ncontact_type INTEGER,\nsend_type TEXT,\nchat_message TEXT,\nsend_by_me INTEGER,\nsend_date TEXT,\ntime_stamp TEXT,\nfile_path TEXT,\ndisplay_name TEXT,\nis_read INTEGER,\ngallery_id INTEGER,\ngallery_user_id TEXT,\ngalley_username TEXT,\ngallery_caption TEXT,\ngallery_media TEXT,\ngallery_user_profile TEXT,\nis_deliver INTEGER,\nis_message_sent INTEGER,\nmedia_id TEXT,\nfrom_user_id TEXT,\nto_user_id TEXT,\ncategory_id TEXT,\ncategory_name TEXT,\nitem_id TEXT,\nitem_title TEXT,\nitem_description TEXT,\nitem_status TEXT,\nitem_url TEXT,\nitem_price TEXT,\nPRIMARY KEY(user_id,chat_user_id,chat_group_id,chat_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_portal_list(\nuser_id INTEGER NOT NULL, \nportal_id INTEGER,\nportal_name TEXT,\nvideo_url TEXT,\nportal_time TEXT,\nportal_thumb TEXT,\nsession_type TEXT,\nview_count TEXT,\nis_in_season INTEGER,\nPRIMARY KEY(user_id,portal_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_missed_portal_list(\nuser_id INTEGER NOT NULL, \nportal_id INTEGER,\nportal_name TEXT,\nvideo_url TEXT,\nportal_time TEXT,\nportal_thumb TEXT,\nsession_type TEXT,\nview_count TEXT,\nPRIMARY KEY(user_id,portal_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_shared_portal_list(\nuser_id INTEGER NOT NULL, \nportal_id INTEGER,\nportal_name TEXT,\nvideo_url TEXT,\nsend_time TEXT,\nportal_thumb TEXT,\ndisplay_name TEXT,\nsession_type TEXT,\nview_count TEXT,\nPRIMARY KEY(user_id,portal_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_season_category_list(\nuser_id INTEGER NOT NULL, \ncategory_id TEXT,\ncategory_name TEXT,\ncategory_desc TEXT,\ncover_image TEXT,\ncategory_mode TEXT,\nsub_mode TEXT,\nseason_count TEXT,\nPRIMARY KEY(user_id,category_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_album_list(\nuser_id INTEGER NOT NULL, \nalbum_id TEXT,\nalbum_desc TEXT,\nalbum_name TEXT,\nmode TEXT,\nsubmode TEXT,\nalbum_type TEXT,\ncover_image TEXT,\nPRIMARY KEY(user_id,album_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_album_media_list(\nuser_id INTEGER NOT NULL, \nalbum_id TEXT,\nalbum_image_id TEXT,\nalbum_image_url TEXT,\nPRIMARY KEY(user_id,album_id,album_image_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_album_detail_list(\nuser_id INTEGER NOT NULL, \nalbum_id TEXT,\nimage_id TEXT,\nimage_url TEXT,\nmedia_type TEXT,\nPRIMARY KEY(user_id,album_id,image_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_list(\nuser_id INTEGER NOT NULL, \nlist_type INTEGER,\ngallery_id INTEGER,\nprofile_image TEXT,\ngallery_username TEXT,\ncaption TEXT,\nis_multiple_post INTEGER,\ngallery_type INTEGER,\nis_like INTEGER,\nis_save INTEGER,\nis_archive INTEGER,\nis_extreme_like INTEGER,\nlike_count INTEGER,\nlike_count_str TEXT,\ncomment_count INTEGER,\ncomment_count_str TEXT,\ncreated_time TEXT,\nPRIMARY KEY(user_id,gallery_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_media_list(\nuser_id INTEGER NOT NULL, \ngallery_id INTEGER,\nmedia_id INTEGER,\nmedia_url TEXT,\nmedia_type TEXT,\nmedia_thumb TEXT,\nPRIMARY KEY(user_id,gallery_id,media_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_like_details(\nuser_id INTEGER, \ngallery_id INTEGER,\nlike_user_id INTEGER,\nusername TEXT,\nlike_profile_image TEXT,\nPRIMARY KEY(user_id,gallery_id,like_user_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_comment_details(\nuser_id INTEGER NOT NULL, \ngallery_id INTEGER,\ncomment_user_id INTEGER,\ncomment_username TEXT,\ncomment_profile_image TEXT,\ncomment_id INTEGER,\ncomment_msg TEXT,\nis_like INTEGER,\ncomment_like_count INTEGER,\ncomment_like_count_str TEXT,\nPRIMARY KEY(user_id,gallery_id,comment_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_media_tagged_user_details(\nuser_id INTEGER, \ngallery_id INTEGER,\nmedia_id INTEGER,\ntag_id INTEGER,\ntag_user_id INTEGER,\ntag_username TEXT,\ntag_profile_image TEXT,\npos_x TEXT,\npos_y TEXT,\nwidth TEXT,\nheight TEXT,\ndevice_type INTEGER,\nPRIMARY KEY(user_id,gallery_id,media_id,tag_id))")
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_gallery_grid(\nuser_id INTEGER NOT NULL, \nlist_type INTEGER,\ngallery_id INTEGER,\nis_multiple_post INTEGER,\ngallery_type INTEGER,\nmedia_id INTEGER,\nmedia_url TEXT,\nmedia_type TEXT,\nmedia_thumb TEXT,\nPRIMARY KEY(user_id,gallery_id))")
		// add new field for media image in chat table
		try {
			// Guarded separately so a duplicate-column error here does not abort the remaining
			// upgrade steps; an uncaught SQLException would propagate out of the upgrade.
			db.execSQL("ALTER TABLE pm_chat_message_list add media_id TEXT ")
		} catch (e: SQLException) {
			ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
					  this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 5 - alterChatMessage")
		}

		try {
			// SQLite's ALTER TABLE ADD accepts a single column definition, so this statement does
			// not add two columns; any SQLException it raises is caught and logged, and
			// pm_album_list keeps whatever columns its CREATE above gave it.
			db.execSQL("ALTER TABLE pm_album_list add album_type TEXT cover_image TEXT ")
		} catch (e: SQLException) {
			ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
					  this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 5 - alterAlbumList")
		}

		try {
			// Unlike the other CREATE TABLE statements, this one is wrapped in try/catch, so a
			// failure here is logged and the upgrade continues instead of propagating.
			db.execSQL("CREATE TABLE IF NOT EXISTS pm_custom_report(\nreport_id INTEGER NOT NULL, \nuser_id INTEGER,\ndevice_type TEXT,\nfailure_type TEXT,\nreport_module TEXT,\nfailure_reason TEXT,\ncreated_date DATETIME DEFAULT CURRENT_TIMESTAMP,\ndevice_info TEXT,\nPRIMARY KEY(report_id))")
		} catch (e: SQLException) {
			e.printStackTrace()
			ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
					  this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 CREATE_CUSTOM_REPORT_TBL")
		}

		try {
			// pm_friend already declares is_block_by_me in its CREATE above, so on a freshly
			// created table this ALTER fails with a duplicate-column error and is only logged.
			db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
		} catch (e: SQLException) {
			ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
					  this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 6 friendList")
		}

		try {
			// Same statement as the previous block; whichever of the two runs second against an
			// existing column fails and is logged under a different tag, which leaves the schema
			// unchanged.
			db.execSQL("ALTER TABLE pm_friend add is_block_by_me INTEGER ")
		} catch (e: SQLException) {
			ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
					  this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 7")
		}

		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")
			// Logs the exact statement at error level after it succeeds; the text must be kept in
			// step with the execSQL call above by hand.
			Logger.e(TAG, "SQL Query ::CREATE TABLE IF NOT EXISTS pm_phone_contact(\nuser_id INTEGER,\ncontact_name TEXT,\ncontact_number TEXT,\ncountry_code TEXT,\nis_synced INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(user_id,contact_number))")

		} catch (e: SQLException) {
			ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
					  this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - CREATE_PM_PHONE_CONTACT")
		}

		// columnAdd is called without a try/catch here, so these ten calls rely on columnAdd
		// itself handling a column that the CREATE of pm_chat_message_list already defines.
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
			// xmpp_user_name is already part of the pm_friend CREATE, so this ALTER only takes
			// effect for a pm_friend table that existed before this upgrade without it.
			db.execSQL("ALTER TABLE pm_friend add xmpp_user_name TEXT ")
		} catch (e: SQLException) {
			ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
					  this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addXMPPFriendTable")
		}

		try {
			// Added without the DEFAULT 0 that the CREATE of pm_group uses, so rows in a
			// pre-existing table get NULL member_count while freshly created tables default to 0.
			db.execSQL("ALTER TABLE pm_group add member_count INTEGER ")
		} catch (e: SQLException) {
			ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
					  this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 8 - addMemberCountInGroupTable")
		}

		// pm_notification already has media_id in its CREATE; this covers a table that existed
		// before the upgrade without that column.
		columnAdd(db, "pm_notification", "media_id")

		// Not wrapped in try/catch; a syntax or I/O failure here propagates out of the upgrade,
		// while an existing table is skipped by IF NOT EXISTS. The key (member_type, user_id,
		// to_id) allows one row per member type and pair of ids.
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_member(\nmember_type INTEGER,\nuser_id INTEGER,\nto_id INTEGER,\ndisplay_name TEXT,\nxmpp_user_name TEXT,\nprofile_pic TEXT,\nlast_message TEXT,\nunread_count INTEGER,\nis_left INTEGER DEFAULT 0,\nis_friend INTEGER DEFAULT 0,\nis_requested INTEGER DEFAULT 0,\nis_block INTEGER DEFAULT 0,\nis_deleted INTEGER DEFAULT 0,\nlast_delete_message_id INTEGER DEFAULT 0,\nis_archived INTEGER DEFAULT 0,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP,\nPRIMARY KEY(member_type,user_id,to_id));")

		// id is AUTOINCREMENT, so SQLite never reuses a deleted row's id; chat_member_id is a
		// plain INTEGER with no foreign-key constraint to pm_chat_member.
		db.execSQL("CREATE TABLE IF NOT EXISTS pm_chat_messages(\nid INTEGER PRIMARY KEY AUTOINCREMENT,\nchat_member_id INTEGER,\nstanza_id TEXT,\nmam_id INTEGER,\nmime_type TEXT,\nmessage TEXT,\nis_send_by_me INTEGER,\nis_sent INTEGER,\nis_delivered INTEGER,\nis_read INTEGER,\ncreated DATETIME DEFAULT CURRENT_TIMESTAMP\n);")

		// stanza_id is already in the CREATE just above, so this only matters when
		// pm_chat_messages existed beforehand without it.
		columnAdd(db, "pm_chat_messages", "stanza_id")

		try {
			// shop_item_id is in the pm_notification CREATE as well; on a freshly created table
			// this fails with a duplicate-column error and is logged as case 10.
			db.execSQL("ALTER TABLE pm_notification add shop_item_id INTEGER ")
		} catch (e: SQLException) {
			ErrorHandler.errorLog(PortalApp.context, "onUpgrade",
					  this@DatabaseHelper.javaClass.simpleName, "===EXCEPTION===" + e.message + " case 10")
		}
	}

}
