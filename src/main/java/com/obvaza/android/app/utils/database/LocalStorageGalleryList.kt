/*
 * Caches a user's posts in SQLite across five tables: one post row per list type, plus media, tag,
 * like and comment rows. It reads them back page by page as GalleryDetailBean objects. Writes go
 * through addDataInPMGalleryListTable, which may first clear a list and its orphaned child rows
 * and then calls addAllGalleryList inside one transaction. Reads go through
 * getGalleryListListFromDB, which runs getAllGalleryList off the main thread, flattens each post's
 * children into joined strings with one grouped query, splits them back by index and reports
 * through LocalDataBaseCallBack. The list 1 and list 2 rows of one post share child rows, which
 * are keyed by user and gallery id only.
 */
package com.obvaza.android.app.utils.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.os.AsyncTask
import com.harsh.instatag.TagUser
import com.obvaza.android.app.modal.CommentBean
import com.obvaza.android.app.modal.GalleryDetailBean
import com.obvaza.android.app.modal.GridListBean
import com.obvaza.android.app.modal.LikeDetailBean
import com.obvaza.android.app.modal.MediaListBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import java.util.ArrayList

/**
 * Every method takes the user id explicitly. The stored context is used only to reach
 * DatabaseHelper and PreferenceManager, and the like, archive and save methods run on whatever
 * thread calls them.
 */
class LocalStorageGalleryList(private val context: Context) {

    private var databaseAPICallback: LocalDatabaseAPICallback? = null

    fun setAPICallback(apiCallback: LocalDatabaseAPICallback?) {
        this.databaseAPICallback = apiCallback
    }

    /**
     * Receives paging results from getGalleryListListFromDB. onLoadingStart runs before the query,
     * and exactly one of the other three runs after it; AsyncTask delivers both on the main
     * thread.
     */
    abstract class LocalDataBaseCallBack {
        abstract fun onLoadingStart(pageNumber: Int)
        abstract fun onSuccessGalleryList(pageNumber: Int, list: ArrayList<GalleryDetailBean>)
        abstract fun onDataLoadingFinished()
        abstract fun onNoRecordFound()
    }

    /**
     * Loads one page of posts for userId and listType on a background thread and chooses the
     * callback from the page number and the result size. An empty page 1 means the list is empty,
     * while a later empty page means paging has run out.
     */
    fun getGalleryListListFromDB(
        userId: Int,
        pageNumber: Int,
        listType: Int,    // 1 -> gallery list , 2-> save list
        localDataBaseCallBack: LocalDataBaseCallBack
    ) {

        @SuppressLint("StaticFieldLeak")
        object : AsyncTask<String, String, ArrayList<GalleryDetailBean>>() {

            override fun onPreExecute() {
                super.onPreExecute()
                localDataBaseCallBack.onLoadingStart(pageNumber)
            }

            override fun doInBackground(vararg strings: String): ArrayList<GalleryDetailBean> {
                // The query runs here, off the main thread. The callback is only touched in
                // onPreExecute and onPostExecute.
                return getAllGalleryList(userId,pageNumber,listType)
            }

            override fun onPostExecute(result: ArrayList<GalleryDetailBean>) {
                super.onPostExecute(result)
                // A partial page, say 30 rows on page 3, still goes to onSuccessGalleryList. Only
                // a later, empty page triggers onDataLoadingFinished.
                if (result.size > 0) {
                    localDataBaseCallBack.onSuccessGalleryList(pageNumber, result)
                } else {
                    // A pageNumber of 0 or below counts as the first page here, so an empty result
                    // for it reports onNoRecordFound.
                    if (pageNumber <= 1) {
                        localDataBaseCallBack.onNoRecordFound()
                    } else {
                        localDataBaseCallBack.onDataLoadingFinished()
                    }
                }
            }
        }.execute()
    }


    /**
     * Writes a fetched list to the cache in the background, optionally replacing what was stored
     * for this user and list type. The context parameter shadows the class field and must be
     * non-null when isOldRemoveRequire is true, because it is unwrapped with !! before the delete.
     * The insert itself uses the class field context.
     */
    fun addDataInPMGalleryListTable(
        context: Context?,
        userId: Int,
        list: java.util.ArrayList<GalleryDetailBean>,
        listType: Int,  // 1 -> gallery list , 2-> save list
        isOldRemoveRequire: Boolean
    ) {

        @SuppressLint("StaticFieldLeak")
        object : AsyncTask<String, String, String?>() {

            override fun onPreExecute() {
                super.onPreExecute()
                Logger.d(TAG, "addDataInPMGalleryListTable :: onPreExecute")
            }

            override fun doInBackground(vararg strings: String): String? {

                // Only pm_gallery_list is filtered by list type. The child tables are cleared only
                // for posts the user no longer has in any list, so the other list's posts keep
                // their media, likes, comments and tags.
                if (isOldRemoveRequire) {
                    // User id and list type are numbers written into the clause, so only rows of
                    // this one list are removed from pm_gallery_list.
                    val whereClause = "user_id = $userId AND list_type = $listType"
                    Logger.d(TAG, "delete old gallery list before install new list :: $whereClause")
                    DatabaseHelper.getInstance(context!!)!!
                        .deleteRecordByCustomQuery("pm_gallery_list", whereClause)

                    // Example: post 5 is only in list 1, and post 7 is in both lists. Refreshing
                    // list 1 removes both list 1 rows, but the subquery still finds post 7 through
                    // its list 2 row, so only post 5's child rows are deleted. The bound ? and the
                    // inline id carry the same user id.
                    val orphanWhereClause = "user_id = $userId AND gallery_id NOT IN (SELECT gallery_id FROM pm_gallery_list WHERE user_id = ?)"
                    DatabaseHelper.getInstance(context)!!.writableDatabase.delete("pm_gallery_media_list", orphanWhereClause, arrayOf("$userId"))
                    DatabaseHelper.getInstance(context)!!.writableDatabase.delete("pm_gallery_like_details", orphanWhereClause, arrayOf("$userId"))
                    DatabaseHelper.getInstance(context)!!.writableDatabase.delete("pm_gallery_comment_details", orphanWhereClause, arrayOf("$userId"))
                    DatabaseHelper.getInstance(context)!!.writableDatabase.delete("pm_gallery_media_tagged_user_details", orphanWhereClause, arrayOf("$userId"))
                }

                // Runs after the deletes so the new rows are not caught by them. The boolean
                // result is not used, and doInBackground returns null either way, so onPostExecute
                // only logs.
                addAllGalleryList(userId, list,listType)
                return null
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                Logger.d(TAG, "addDataInPMGalleryListTable :: onPostExecute")
            }
        }.execute()
    }

    /**
     * Upserts every post and its media, tag, comment and like rows inside one transaction, and
     * returns true only if the loop finished without an exception. Each row is tried with insert
     * first. insert returns -1 when it fails, for example on a key conflict, and the row is then
     * updated in place by its key columns.
     */
    private fun addAllGalleryList(userId: Int, allGalleryList: ArrayList<GalleryDetailBean>,listType: Int): Boolean {

        val db = DatabaseHelper.getInstance(context)!!.writableDatabase!!
        var noError = false
        // All rows commit together or none do. If any step throws, setTransactionSuccessful is
        // skipped and endTransaction in finally rolls the whole batch back.
        db.beginTransaction()

        try {
            // One ContentValues is reused for every post. Each iteration puts the same set of
            // keys, so no value from the previous post is left behind.
            val values = ContentValues()

            for (i in 0 until allGalleryList.size) {

                val galleryDetailBean = allGalleryList[i]

                values.put("user_id", userId)
                values.put("list_type",listType)
                values.put("gallery_id", galleryDetailBean.galleryId)
                values.put("profile_image", galleryDetailBean.profileImage)
                values.put("gallery_username", galleryDetailBean.userName)
                values.put("caption", galleryDetailBean.caption)
                // Booleans are stored as 1 or 0, and getAllGalleryList reads them back as true
                // only when the value equals 1.
                values.put("is_multiple_post", if(galleryDetailBean.isMultiplePost) 1 else 0)
                values.put("gallery_type", galleryDetailBean.galleryType)
                values.put("is_like", if(galleryDetailBean.isLike) 1 else 0)
                values.put("is_save", if(galleryDetailBean.isSave) 1 else 0)
                values.put("is_archive", if(galleryDetailBean.isArchive) 1 else 0)
                values.put("is_extreme_like", if(galleryDetailBean.isExtremeLike) 1 else 0)
                values.put("like_count", galleryDetailBean.likeCount)
                values.put("like_count_str", galleryDetailBean.likeCountStr)
                values.put("comment_count", galleryDetailBean.commentCount)
                values.put("comment_count_str", galleryDetailBean.commentCountStr)
                values.put("created_time", galleryDetailBean.createdDateTime)

                // Child rows are written before the post row itself. A null or empty media,
                // comment or like list writes no rows of that kind and leaves any existing ones
                // untouched.
                val list = galleryDetailBean.mediaList
                if(list != null) {
                    if(list.size > 0) {

                        val valuesMedia = ContentValues()
                        for(j in list.indices) {

                            val media = list[j]

                            valuesMedia.put("user_id", userId)
                            valuesMedia.put("gallery_id", galleryDetailBean.galleryId)
                            valuesMedia.put("media_id", media.mediaId)
                            valuesMedia.put("media_url", media.mediaUrl)
                            valuesMedia.put("media_type", media.mediaType)
                            valuesMedia.put("media_thumb", media.mediaThumbnail)

                            // Tags are keyed by user, gallery, media and tag id, so the read query
                            // can group them per media item.
                            val tagged = media.taggedUser
                            if(tagged != null) {
                                if(tagged.size > 0) {

                                    val valuesTagged = ContentValues()
                                    for(k in tagged.indices){

                                        val tagUser = tagged[k]

                                        valuesTagged.put("user_id", userId)
                                        valuesTagged.put("gallery_id", galleryDetailBean.galleryId)
                                        valuesTagged.put("media_id", media.mediaId)
                                        valuesTagged.put("tag_id", tagUser.tagId)
                                        valuesTagged.put("tag_user_id", tagUser.userId)
                                        valuesTagged.put("tag_username", tagUser.userName)
                                        valuesTagged.put("tag_profile_image", tagUser.userProfileImage)
                                        valuesTagged.put("pos_x", tagUser.positionX)
                                        valuesTagged.put("pos_y", tagUser.positionY)
                                        valuesTagged.put("width", tagUser.width)
                                        valuesTagged.put("height", tagUser.height)
                                        valuesTagged.put("device_type", tagUser.deviceType)

                                        // Upsert: a failed insert falls back to an update matched
                                        // on the full tag key.
                                        if (db
                                                .insert(
                                                    "pm_gallery_media_tagged_user_details",
                                                    null,
                                                    valuesTagged
                                                ) == -1L) {

                                            db.update(
                                                "pm_gallery_media_tagged_user_details", valuesTagged, "user_id = $userId AND gallery_id = " + galleryDetailBean.galleryId
                                                        + " AND media_id = " + media.mediaId + " AND tag_id = " + tagUser.tagId, null
                                            )
                                        }

                                    }
                                }
                            }

                            // The media row is upserted after its tags, keyed by user, gallery and
                            // media id.
                            if (db
                                    .insert(
                                        "pm_gallery_media_list",
                                        null,
                                        valuesMedia
                                    ) == -1L) {

                                db.update(
                                    "pm_gallery_media_list", valuesMedia, "user_id = $userId AND gallery_id = " + galleryDetailBean.galleryId
                                            + " AND media_id = " + media.mediaId, null
                                )
                            }
                        }
                    }
                }

                val commentDetails = galleryDetailBean.commentList
                if(commentDetails != null) {
                    if(commentDetails.size > 0) {

                        val valuesComment = ContentValues()
                        for(j in commentDetails.indices) {

                            val commentDetailBean = commentDetails[j]

                            valuesComment.put("user_id", userId)
                            valuesComment.put("gallery_id", galleryDetailBean.galleryId)
                            valuesComment.put("comment_user_id", commentDetailBean.userId)
                            valuesComment.put("comment_username", commentDetailBean.userName)
                            valuesComment.put("comment_profile_image", commentDetailBean.profileImage)
                            valuesComment.put("comment_id", commentDetailBean.commentId)
                            valuesComment.put("comment_msg", commentDetailBean.commentMsg)
                            valuesComment.put("is_like", if(commentDetailBean.isLike) 1 else 0)
                            // The comment's like count comes from the bean's totalCommentCount
                            // fields and is read back into those same fields.
                            valuesComment.put("comment_like_count", commentDetailBean.totalCommentCount)
                            valuesComment.put("comment_like_count_str", commentDetailBean.totalCommentCountStr)

                            if (db
                                    .insert(
                                        "pm_gallery_comment_details",
                                        null,
                                        valuesComment
                                    ) == -1L) {

                                db.update(
                                    "pm_gallery_comment_details", valuesComment, "user_id = $userId AND gallery_id = " + galleryDetailBean.galleryId
                                            + " AND comment_id = " + commentDetailBean.commentId, null
                                )
                            }
                        }
                    }
                }

                // Like rows are keyed by like_user_id, so each liker has at most one row per post
                // once the update path runs.
                val likeDetails = galleryDetailBean.likeDetails
                if(likeDetails != null) {
                    if(likeDetails.size > 0) {

                        val valuesLike = ContentValues()
                        for(j in likeDetails.indices) {

                            val likeDetailBean = likeDetails[j]

                            valuesLike.put("user_id", userId)
                            valuesLike.put("gallery_id", galleryDetailBean.galleryId)
                            valuesLike.put("like_user_id", likeDetailBean.userId)
                            valuesLike.put("username", likeDetailBean.userName)
                            valuesLike.put("like_profile_image", likeDetailBean.profileImage)

                            if (db
                                    .insert(
                                        "pm_gallery_like_details",
                                        null,
                                        valuesLike
                                    ) == -1L) {

                                db.update(
                                    "pm_gallery_like_details", valuesLike, "user_id = $userId AND gallery_id = " + galleryDetailBean.galleryId
                                            + " AND like_user_id = " + likeDetailBean.userId, null
                                )
                            }
                        }
                    }
                }

                // The post row is written last. Its update key includes list_type, so the list 1
                // and list 2 rows of one post stay separate rows.
                if (db
                        .insert(
                            "pm_gallery_list",
                            null,
                            values
                        ) == -1L) {

                    db.update(
                        "pm_gallery_list", values, "user_id = $userId AND gallery_id = " + galleryDetailBean.galleryId
                                + " AND list_type = " + listType, null
                    )
                }
            }
            // Reached only when every post was written. This marks the transaction for commit and
            // sets the returned flag.
            db.setTransactionSuccessful()
            noError = true
        }
        catch (e: Exception) {
            // Exceptions are caught and logged, not rethrown, so callers learn of a failure only
            // through the false return value.
            Logger.e(TAG, "add gallery list exception  ::: " + e.message)
        }
        finally {
            Logger.e(TAG, "Finally ::: ")
            // The transaction is ended, and the database handed to closeDatabase, only while the
            // handle is still open.
            if (db.isOpen) {
                db.endTransaction()
                DatabaseHelper.getInstance(context)!!.closeDatabase(db)
            }
        }

        Logger.d(TAG, "addAllGalleryList :: end all adding records :: " + allGalleryList.size)
        return noError
    }


    /**
     * Reads one page of posts for userId and listType and rebuilds each bean with its media, tags,
     * likes and comments. The query returns one row per post with child values joined into
     * strings, and the loop splits those strings and pairs the pieces by position.
     */
    private fun getAllGalleryList(userId: Int, pageNumber: Int, listType: Int): ArrayList<GalleryDetailBean> {

        val galleryList: ArrayList<GalleryDetailBean> = ArrayList()
        // Subqueries c and d pre-group likes and comments per post, so each post joins one row of
        // each. b joins one row per media item, and e joins one tag row per media item. The outer
        // group by folds the media rows together; the bare c and d columns are the same on every
        // media row of a post, so they come through once. Tag columns use ifnull because
        // group_concat skips NULLs, and an empty string keeps an untagged media item's slot so
        // later items stay aligned.
        val selectQuery =
            "SELECT  a.gallery_id , a.profile_image , a.gallery_username," +
                    "a.caption , a.is_multiple_post , a.gallery_type," +
                    "a.is_like , a.is_save , a.is_archive," +
                    "a.is_extreme_like,a.like_count , a.like_count_str , a.comment_count," +
                    "a.comment_count_str , a.created_time ," +
                    " group_concat(b.media_id) as media_id, group_concat(b.media_url) as media_url, group_concat(b.media_type) as media_type, group_concat(b.media_thumb) as media_thumb," +
                    " c.like_user_id as like_user_id, c.username as username, c.like_profile_image as like_profile_image," +
                    " d.comment_user_id as comment_user_id, d.comment_username as comment_username, d.comment_profile_image as comment_profile_image, d.comment_id as comment_id," +
                    " d.comment_msg as comment_msg, d.comment_is_like as comment_is_like, d.comment_like_count as comment_like_count, d.comment_like_count_str as comment_like_count_str," +
                    " group_concat(ifnull(e.tag_id, ''), '$TAG_MEDIA_SEPARATOR') as tag_id, group_concat(ifnull(e.tag_user_id, ''), '$TAG_MEDIA_SEPARATOR') as tag_user_id, group_concat(ifnull(e.tag_username, ''), '$TAG_MEDIA_SEPARATOR') as tag_username, group_concat(ifnull(e.tag_profile_image, ''), '$TAG_MEDIA_SEPARATOR') as tag_profile_image," +
                    " group_concat(ifnull(e.pos_x, ''), '$TAG_MEDIA_SEPARATOR') as pos_x, group_concat(ifnull(e.pos_y, ''), '$TAG_MEDIA_SEPARATOR') as pos_y, group_concat(ifnull(e.width, ''), '$TAG_MEDIA_SEPARATOR') as width, group_concat(ifnull(e.height, ''), '$TAG_MEDIA_SEPARATOR') as height, group_concat(ifnull(e.device_type, ''), '$TAG_MEDIA_SEPARATOR') as device_type FROM " + "pm_gallery_list" + " a" +
                    " left join " + "pm_gallery_media_list" + " b on a.user_id = b.user_id AND a.gallery_id = b.gallery_id" +
                    " left join ( SELECT user_id, gallery_id, group_concat(like_user_id) as like_user_id, group_concat(username) as username, group_concat(like_profile_image) as like_profile_image FROM " + "pm_gallery_like_details" + " group by user_id, gallery_id) c on a.user_id = c.user_id AND a.gallery_id = c.gallery_id" +
                    " left join ( SELECT user_id, gallery_id, group_concat(comment_user_id) as comment_user_id, group_concat(comment_username) as comment_username, group_concat(comment_profile_image) as comment_profile_image, group_concat(comment_id) as comment_id, group_concat(comment_msg, '$COMMENT_MSG_SEPARATOR') as comment_msg, group_concat(is_like) as comment_is_like, group_concat(comment_like_count) as comment_like_count, group_concat(comment_like_count_str) as comment_like_count_str FROM " + "pm_gallery_comment_details" + " group by user_id, gallery_id) d on a.user_id = d.user_id AND a.gallery_id = d.gallery_id" +
                    " left join ( SELECT user_id, gallery_id, media_id, group_concat(tag_id) as tag_id, group_concat(tag_user_id) as tag_user_id, group_concat(tag_username) as tag_username, group_concat(tag_profile_image) as tag_profile_image, group_concat(pos_x) as pos_x, group_concat(pos_y) as pos_y, group_concat(width) as width, group_concat(height) as height, group_concat(device_type) as device_type FROM " + "pm_gallery_media_tagged_user_details" + " group by user_id, gallery_id, media_id)  e " +
                    " on b.user_id = e.user_id AND b.gallery_id = e.gallery_id AND b.media_id = e.media_id" +
                    " WHERE a.user_id = $userId AND a.list_type = $listType group by a.gallery_id" +
                    " ORDER BY a.gallery_id DESC LIMIT ${CHAT_FRIEND_50 * (pageNumber - 1)},$CHAT_FRIEND_50"

            // The LIMIT offset is CHAT_FRIEND_50 * (pageNumber - 1). Page 1 reads rows 0 to 49,
            // and page 3 skips 100 rows and reads the next 50, highest gallery_id first.
            Logger.d("getAllGalleryListList", "getAllGalleryListList :: query :: $selectQuery")

            val db = DatabaseHelper.getInstance(context)!!.readableDatabase!!
            val cursor = db.rawQuery(selectQuery, null)
            Logger.e(TAG, "GalleryList count ::: " + cursor.count)
            // An empty cursor skips the loop and an empty list is returned. The caller then turns
            // it into onNoRecordFound or onDataLoadingFinished by page.
            if (cursor.count > 0) {
                cursor.moveToFirst()
                do {
                    val galleryDetailBean = GalleryDetailBean()
                    galleryDetailBean.galleryId = cursor.getInt(cursor.getColumnIndex("gallery_id"))
                    galleryDetailBean.profileImage = cursor.getString(cursor.getColumnIndex("profile_image"))
                    galleryDetailBean.userName = cursor.getString(cursor.getColumnIndex("gallery_username"))
                    galleryDetailBean.caption = cursor.getString(cursor.getColumnIndex("caption"))
                    val isMultiple = cursor.getInt(cursor.getColumnIndex("is_multiple_post"))
                    galleryDetailBean.isMultiplePost = isMultiple == 1
                    galleryDetailBean.galleryType = cursor.getInt(cursor.getColumnIndex("gallery_type"))
                    // Each flag is true only for a stored 1; a 0 or NULL column reads as false.
                    galleryDetailBean.isLike = cursor.getInt(cursor.getColumnIndex("is_like")) == 1
                    galleryDetailBean.isSave = cursor.getInt(cursor.getColumnIndex("is_save")) == 1
                    galleryDetailBean.isArchive = cursor.getInt(cursor.getColumnIndex("is_archive")) == 1
                    galleryDetailBean.isExtremeLike = cursor.getInt(cursor.getColumnIndex("is_extreme_like")) == 1
                    galleryDetailBean.likeCount = cursor.getInt(cursor.getColumnIndex("like_count"))
                    galleryDetailBean.likeCountStr = cursor.getString(cursor.getColumnIndex("like_count_str"))
                    galleryDetailBean.commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"))
                    galleryDetailBean.commentCountStr = cursor.getString(cursor.getColumnIndex("comment_count_str"))
                    galleryDetailBean.createdDateTime = cursor.getString(cursor.getColumnIndex("created_time"))
                    val mediaThumbList = cursor.getString(cursor.getColumnIndex("media_thumb"))
                    // Media is parsed only when the post has at least one media URL. Otherwise
                    // mediaList is not set here.
                    if (AppUtils.isStrNotNull(cursor.getString(cursor.getColumnIndex("media_url")))) {
                        // Values are split on commas. A URL or name that itself holds a
                        // comma gives more pieces than ids, and the lists then fall out of step by
                        // index.
                        val mediaUrlList = cursor.getString(cursor.getColumnIndex("media_url")).split(",")
                        val mediaIdList = cursor.getString(cursor.getColumnIndex("media_id")).split(",")
                        val mediaTypeList = cursor.getString(cursor.getColumnIndex("media_type")).split(",")
                        var thumbArray: List<String> = emptyList()
                        if (AppUtils.isStrNotNull(mediaThumbList)) {
                            thumbArray = cursor.getString(cursor.getColumnIndex("media_thumb")).split(",")
                        }
                        val mediaListDetailsArrayList = ArrayList<MediaListBean>()
                        if (mediaUrlList.isNotEmpty()) {
                            for (i in mediaUrlList.indices) {
                                val mediaListBean = MediaListBean()
                                // Media ids parse as Int, and toInt throws NumberFormatException
                                // on a non-numeric piece. Nothing in this method catches it.
                                mediaListBean.mediaId = mediaIdList[i].toInt()
                                mediaListBean.mediaUrl = mediaUrlList[i]
                                mediaListBean.mediaType = mediaTypeList[i]
                                // A thumbnail is assigned by index only when the thumbnail count
                                // equals the URL count. With 3 URLs and 2 thumbnails, group_concat
                                // having dropped a NULL, every item gets an empty thumbnail rather
                                // than a shifted one.
                                mediaListBean.mediaThumbnail = if (thumbArray.size == mediaUrlList.size) thumbArray[i] else ""


                                // The tag columns hold one part per media item, in the same order
                                // as the media list. Part i holds the tags of this media item.
                                val tagIdList = mediaPart(cursor.getString(cursor.getColumnIndex("tag_id")), i)
                                // Each media item gets a tag list, which stays empty when it has
                                // no tags.
                                val tagDetailsArrayList = ArrayList<TagUser>()
                                // Example: two media items, where the first has tags 3 and 4 and
                                // the second has none. tag_id reads "3,4", then the separator,
                                // then an empty part. Item 0 gets tags 3 and 4; item 1 fails this
                                // check and keeps an empty list.
                                if(AppUtils.isStrNotNull(tagIdList)){

                                    val tagIdListArray = tagIdList.split(",")
                                    val tagUserIdListArray = mediaPart(cursor.getString(cursor.getColumnIndex("tag_user_id")), i).split(",")
                                    val tagUserNameListArray = mediaPart(cursor.getString(cursor.getColumnIndex("tag_username")), i).split(",")
                                    var tagUserProfileImageListArray: List<String> = emptyList()
                                    // Profile images may be missing. They are split only when this
                                    // media item's part is non-empty, and assigned only when their
                                    // count matches the tag count.
                                    if (AppUtils.isStrNotNull(mediaPart(cursor.getString(cursor.getColumnIndex("tag_profile_image")), i))) {
                                        tagUserProfileImageListArray = mediaPart(cursor.getString(cursor.getColumnIndex("tag_profile_image")), i).split(",")
                                    }

                                    val tagPositionXListArray = mediaPart(cursor.getString(cursor.getColumnIndex("pos_x")), i).split(",")
                                    val tagPositionYListArray = mediaPart(cursor.getString(cursor.getColumnIndex("pos_y")), i).split(",")
                                    val tagWidthListArray = mediaPart(cursor.getString(cursor.getColumnIndex("width")), i).split(",")
                                    val tagHeightListArray = mediaPart(cursor.getString(cursor.getColumnIndex("height")), i).split(",")
                                    val tagDeviceTypeListArray = mediaPart(cursor.getString(cursor.getColumnIndex("device_type")), i).split(",")

                                    // Every other tag array is read at the tag id's position, so
                                    // each tag column needs as many pieces as tag_id. Positions
                                    // and sizes parse as Float, and tag id and device type parse
                                    // as Int.
                                    if(tagIdListArray.isNotEmpty()){
                                        for(j in tagIdListArray.indices){
                                            val tagUser = TagUser()
                                            tagUser.tagId = tagIdListArray[j].toInt()
                                            tagUser.userId = tagUserIdListArray[j]
                                            tagUser.userName = tagUserNameListArray[j]
                                            if(tagUserProfileImageListArray.isNotEmpty() && tagUserProfileImageListArray.size == tagIdListArray.size) {
                                                tagUser.userProfileImage = tagUserProfileImageListArray[j]
                                            }
                                            tagUser.positionX = tagPositionXListArray[j].toFloat()
                                            tagUser.positionY = tagPositionYListArray[j].toFloat()
                                            tagUser.width = tagWidthListArray[j].toFloat()
                                            tagUser.height = tagHeightListArray[j].toFloat()
                                            tagUser.deviceType = tagDeviceTypeListArray[j].toInt()
                                            tagDetailsArrayList.add(tagUser)
                                        }
                                    }
                                }
                                mediaListBean.taggedUser = tagDetailsArrayList
                                mediaListDetailsArrayList.add(mediaListBean)
                            }
                        }
                        galleryDetailBean.mediaList = mediaListDetailsArrayList
                    }

                    // Like columns come from subquery c as one comma-joined string per post. A
                    // post with no likes gets an empty likeDetails list, not null.
                    val likeUserId = cursor.getString(cursor.getColumnIndex("like_user_id"))
                    val likeUserDetails = ArrayList<LikeDetailBean>()
                    if (AppUtils.isStrNotNull(likeUserId)) {
                        val likeUserIdList = likeUserId.split(",")
                        val likeUserNameList = cursor.getString(cursor.getColumnIndex("username")).split(",")
                        var likeProfileImageList: List<String> = emptyList()
                        if (AppUtils.isStrNotNull(cursor.getString(cursor.getColumnIndex("like_profile_image")))) {
                            likeProfileImageList = cursor.getString(cursor.getColumnIndex("like_profile_image")).split(",")
                        }

                        if (likeUserIdList.isNotEmpty()) {
                            for (i in likeUserIdList.indices) {
                                val likeDetailBean = LikeDetailBean()
                                likeDetailBean.userId = likeUserIdList[i].toInt()
                                likeDetailBean.userName = likeUserNameList[i]
                                // Profile images are applied only when their count matches the
                                // like count. group_concat drops NULL images, so the rest would no
                                // longer line up by index.
                                if (likeProfileImageList.isNotEmpty() && likeProfileImageList.size == likeUserIdList.size) {
                                    likeDetailBean.profileImage = likeProfileImageList[i]
                                }

                                likeUserDetails.add(likeDetailBean)
                            }
                        }
                    }

                    galleryDetailBean.likeDetails = likeUserDetails

                    // A post with no comments gets an empty commentList.
                    val commentIdList = cursor.getString(cursor.getColumnIndex("comment_id"))
                    val commentDetailsArrayList = ArrayList<CommentBean>()
                    if(AppUtils.isStrNotNull(commentIdList)) {
                        val commentIdListArray = commentIdList.split(",")
                        // Messages are split on COMMENT_MSG_SEPARATOR, the same character subquery
                        // d joins them with, so a comma inside a message stays in one piece. "hi,
                        // there" and "ok" join into one string that splits back into exactly those
                        // two.
                        val commentMsgListArray = cursor.getString(cursor.getColumnIndex("comment_msg")).split(COMMENT_MSG_SEPARATOR)
                        val commentUserIdListArray = cursor.getString(cursor.getColumnIndex("comment_user_id")).split(",")
                        val commentUserNameListArray = cursor.getString(cursor.getColumnIndex("comment_username")).split(",")
                        var commentUserProfileImageListArray: List<String> = emptyList()
                        if (AppUtils.isStrNotNull(cursor.getString(cursor.getColumnIndex("comment_profile_image")))) {
                            commentUserProfileImageListArray = cursor.getString(cursor.getColumnIndex("comment_profile_image")).split(",")
                        }
                        // This reads the comment is_like aggregate. It has its own name, apart
                        // from the post's own a.is_like column.
                        val commentIsLikeListArray = cursor.getString(cursor.getColumnIndex("comment_is_like")).split(",")
                        val commentCountListArray = cursor.getString(cursor.getColumnIndex("comment_like_count")).split(",")
                        val commentCountStrListArray = cursor.getString(cursor.getColumnIndex("comment_like_count_str")).split(",")

                        if(commentIdListArray.isNotEmpty()) {
                            for (i in commentIdListArray.indices) {
                                val commentBean = CommentBean()
                                // Comment ids, user ids, is_like values and like counts all parse
                                // as Int, so each of those columns needs a numeric piece at every
                                // comment index.
                                commentBean.commentId = commentIdListArray[i].toInt()
                                commentBean.commentMsg = commentMsgListArray[i]
                                commentBean.userId = commentUserIdListArray[i].toInt()
                                commentBean.userName = commentUserNameListArray[i]
                                if (commentUserProfileImageListArray.isNotEmpty() && commentUserProfileImageListArray.size == commentIdListArray.size) {
                                    commentBean.profileImage = commentUserProfileImageListArray[i]
                                }
                                commentBean.isLike = commentIsLikeListArray[i].toInt() == 1
                                commentBean.totalCommentCount = commentCountListArray[i].toInt()
                                // The count string is optional, like the profile image. When there
                                // are fewer strings than ids, totalCommentCountStr is left unset
                                // for every comment of the post.
                                if(commentCountStrListArray.isNotEmpty() && commentCountStrListArray.size == commentIdListArray.size) {
                                    commentBean.totalCommentCountStr = commentCountStrListArray[i]
                                }
                                commentDetailsArrayList.add(commentBean)
                            }
                        }
                    }

                    galleryDetailBean.commentList = commentDetailsArrayList

                    galleryList.add(galleryDetailBean)
                }
                while (cursor.moveToNext())
            }

        // The database is handed to closeDatabase only after the last row has been read from the
        // cursor.
        DatabaseHelper.getInstance(context)!!.closeDatabase(db)
        return galleryList
    }


    /**
     * Returns the index-th part of a tag column joined with TAG_MEDIA_SEPARATOR. It returns an
     * empty string when the column is null or has fewer parts, so a two-part value at index 2
     * gives "", which callers treat as no tags for that media item.
     */
    private fun mediaPart(value: String?, index: Int): String {
        return value?.split(TAG_MEDIA_SEPARATOR)?.getOrNull(index) ?: ""
    }

    /**
     * Applies a like action to the cached post row of one list type and to the user's own like
     * row. Status 1 sets is_like, 3 sets is_extreme_like and 2 clears is_like. Any other value
     * changes neither flag, but like_count is written in every case.
     */
    fun setLikeStatusInDB(myUserId: Int, galleryId: Int, likeStatus: Int, listType: Int, likeCount: Int) {
        val values = ContentValues()

        if(likeStatus == 1) {
            values.put("is_like", 1)
        }
        else if(likeStatus == 3){
            values.put("is_extreme_like", 1)
        }
        else if(likeStatus == 2) {
            values.put("is_like", 0)
        }
        values.put("like_count", likeCount)

        // Only the row for the given list type is updated. The same post's row in the other list
        // keeps its old flags and count.
        var whereClause = "user_id = $myUserId AND gallery_id = $galleryId AND list_type = $listType"
        DatabaseHelper.getInstance(context).updateRow("pm_gallery_list", values, whereClause)

        val valuesLikeDetails = ContentValues()
        valuesLikeDetails.put("user_id", myUserId)
        valuesLikeDetails.put("gallery_id", galleryId)
        valuesLikeDetails.put("like_user_id", myUserId)
        // The like row uses the display name and profile image saved in preferences, since the
        // caller passes only ids.
        valuesLikeDetails.put("username", PreferenceManager.getStringPreference(context, "displayName"))
        valuesLikeDetails.put("like_profile_image", PreferenceManager.getStringPreference(context, "userProfileImage"))
        // My own like row is removed for status 2, when the like is removed.
        whereClause = "user_id = $myUserId AND gallery_id = $galleryId"
        if (likeStatus == 2) {
            DatabaseHelper.getInstance(context).writableDatabase.delete("pm_gallery_like_details", "$whereClause AND like_user_id = ?", arrayOf("$myUserId"))
        } else {
            // Statuses 1, 3 and any other value except 2 add the user's own like row through
            // insertNewRecord with the post-level clause.
            DatabaseHelper.getInstance(context).insertNewRecord("pm_gallery_like_details", valuesLikeDetails, whereClause)
        }
    }

    /**
     * Removes one post row for the given list type. This call names only pm_gallery_list; child
     * rows left without any list row are cleared by the orphan delete in
     * addDataInPMGalleryListTable.
     */
    fun deleteFromDB(myUserId: Int, galleryId: Int, listType: Int) {
        val whereClause = "user_id = $myUserId AND gallery_id = $galleryId AND list_type = $listType"
        DatabaseHelper.getInstance(context).deleteRecordByCustomQuery("pm_gallery_list", whereClause)
    }

    fun setArchiveInDB(myUserId: Int, galleryId: Int, isArchive: Boolean) {
        // The stored flag is the inverse of the argument: true writes 0 and false writes 1.
        val archiveStatus: Int = if(isArchive) {
            0
        } else {
            1
        }
        val values = ContentValues()
        values.put("is_archive", archiveStatus)
        // Archiving updates only the list 1 row of this post. A list 2 row of the same post keeps
        // its own key.
        values.put("list_type", 1)

        val whereClause = "user_id = $myUserId AND gallery_id = $galleryId AND list_type = 1"
        // Only the list 1 row of this post is matched and updated, through
        // DatabaseHelper.updateRow.
        DatabaseHelper.getInstance(context).updateRow("pm_gallery_list", values, whereClause)
    }

    /**
     * Toggles a post's saved state. With isSaved true, it writes is_save 0 on the listType row and
     * deletes the post's list 2 row. With isSaved false, it writes is_save 1 and copies the whole
     * bean into list 2 through addAllGalleryList, synchronously on the calling thread.
     */
    fun setSaveInDB(myUserId: Int, galleryId: Int, isSaved: Boolean, galleryDetailBean: GalleryDetailBean, listType: Int) {

        val saveStatus: Int
        val isAddedInSave: Boolean
        if(isSaved) {
            saveStatus = 0
            isAddedInSave = false
        } else {
            saveStatus = 1
            isAddedInSave = true
        }

        Logger.e(TAG, "saveStatus ::  $saveStatus")
        Logger.e(TAG, "isAddedInSave :: $isAddedInSave")
        val values = ContentValues()
        values.put("is_save", saveStatus)
        // The flag is written to the row of the list named by listType, which may itself be list
        // 2.
        val whereClause = "user_id = $myUserId AND gallery_id = $galleryId AND list_type = $listType"
        DatabaseHelper.getInstance(context).updateRow("pm_gallery_list", values, whereClause)

        if(isAddedInSave) {
            Logger.e(TAG, "in added mode :")
            val arrayList = ArrayList<GalleryDetailBean>()
            arrayList.add(galleryDetailBean)
            // The list 2 copy takes every column, is_save included, from the bean as passed. Its
            // child rows are upserted under the same user and gallery id the list 1 row uses.
            addAllGalleryList(myUserId,arrayList,2)

            val galleryList = ArrayList<GridListBean>()
            val objGrid = GridListBean()
            objGrid.galleryId = galleryDetailBean.galleryId
            objGrid.galleryType = galleryDetailBean.galleryType
            objGrid.isMultiplePost = galleryDetailBean.isMultiplePost
            val objMedia = MediaListBean()
            // mediaList must be non-null and hold at least one item here, since the !! and index 0
            // throw otherwise. The grid entry is built from that first item.
            objMedia.mediaId = galleryDetailBean.mediaList!![0].mediaId
            objMedia.mediaUrl = galleryDetailBean.mediaList!![0].mediaUrl
            objMedia.mediaType = galleryDetailBean.mediaList!![0].mediaType
            objMedia.mediaThumbnail = galleryDetailBean.mediaList!![0].mediaThumbnail
            objGrid.mediaList = objMedia
            galleryList.add(objGrid)
        }
        else {
            Logger.e(TAG, "in delete mode :")
            // Unsaving removes only the list 2 row of the post, through deleteFromDB.
            deleteFromDB(myUserId, galleryId,2)
        }
    }

    companion object {
        private val TAG = LocalStorageGalleryList::class.java.simpleName
        /**
         * Page size for getAllGalleryList: each page holds up to 50 posts, and the offset grows by
         * 50 per page.
         */
        const val CHAT_FRIEND_50 = 50
        /**
         * Separates the per-media parts of each tag column in the read query. It differs from the
         * comma used inside each part, so mediaPart can split by media item before the tag values
         * are split on commas.
         */
        private const val TAG_MEDIA_SEPARATOR = "\u001E"
        /**
         * Joins comment messages in subquery d, and getAllGalleryList splits them back on it, in
         * place of the comma the other columns use.
         */
        private const val COMMENT_MSG_SEPARATOR = "\u001F"
    }

}
