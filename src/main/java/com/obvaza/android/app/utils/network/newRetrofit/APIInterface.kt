/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Retrofit turns each abstract
 * method into a request whose verb and relative path come from its annotation, and each method
 * returns an unexecuted Call whose raw ResponseBody the caller parses. Most reads put their
 * arguments in the URL through QueryMap, and most writes send a form-urlencoded body through
 * FieldMap. Uploads build multipart bodies from PartMap text parts plus prebuilt file parts, and
 * the call-control, login and notification methods also take a HeaderMap. The interface holds no
 * state: base URL, HTTP client and interceptors all come from the Retrofit instance that creates
 * the proxy.
 */
package com.obvaza.android.app.utils.network.newRetrofit

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.QueryMap

/**
 * Each Call returned here can be executed or enqueued only once, so a retry needs call.clone().
 * Because the declared type is ResponseBody rather than a model class, no converter parses the
 * reply. The caller owns the body and must read or close it so the connection is released. Map
 * arguments are expanded entry by entry in the map's iteration order, so a LinkedHashMap keeps
 * parameter order stable. A Map cannot hold a repeated key, so none of these methods can send the
 * same parameter name twice.
 */
interface APIInterface {

    /**
     * The value type is String?, but Retrofit throws IllegalArgumentException for a null value
     * inside a QueryMap (or a null map) when it creates the request, before anything is sent.
     * Callers must therefore leave absent keys out rather than map them to null. Retrofit
     * percent-encodes keys and values itself, so callers pass them raw. For example, mapOf("a" to
     * "b c") is appended as ?a=b%20c.
     */
    @GET("v6/user/city_list")
    fun cityList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/state_list")
    fun stateList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * Uses exactly the same path and parameter style as getHomeSearch further down, so both build
     * identical GET requests. A change to this endpoint's path has to be made in both
     * declarations.
     */
    @GET("v7/search/elastic/getSearch")
    fun getSearch(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/get")
    fun getUserDetail(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/friendlist")
    fun getFriendList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/get_all_chats")
    fun getChatList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/sync/getMyContacts")
    fun getMyContacts(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/gallery/getMediaDetail")
    fun getMediaDetail(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * FormUrlEncoded makes Retrofit send the FieldMap entries as an
     * application/x-www-form-urlencoded body, encoding each key and value. As with QueryMap, a
     * null map or a null value inside it throws IllegalArgumentException when the request is
     * created. An empty map still produces a POST, with an empty form body.
     */
    @FormUrlEncoded
    @POST("v6/user/get_userid_from_username")
    fun getUserId(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/get_updated_profile_details")
    fun getUserInfoDetail(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/member_list")
    fun memberList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * The one-to-one audio notification has no header parameter, so only headers added by the
     * client's own interceptors reach this endpoint.
     */
    @FormUrlEncoded
    @POST("v6/audio_call/send_notification")
    fun sentAudioCallNotification(@FieldMap param: Map<String, String?>): Call<ResponseBody>


    /**
     * The header map is declared nullable, but Retrofit throws IllegalArgumentException for a null
     * HeaderMap argument and for any null value in it. Callers should pass an empty map when no
     * extra headers are needed. The headers go on the request line by line, while the form fields
     * travel in the body as with the other FieldMap posts.
     */
    @FormUrlEncoded
    @POST("v8/audio_call/accept_reject_end_group_audio")
    fun acceptRejectEndGroupAudioCall(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>


    /**
     * The path has no version segment, unlike most paths here, so it resolves directly under the
     * base URL's path. Because no path starts with a slash, every one is appended to the base
     * URL's path rather than replacing it; Retrofit insists that the base URL ends with a slash
     * for exactly this reason.
     */
    @FormUrlEncoded
    @POST("user/insert_log")
    fun addLog(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/event_accept_reject")
    fun eventAcceptReject(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/eventCalender/multiple_event")
    fun multipleEventAddDelete(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * Shares the v6/eventCalender prefix with eventList below, but the two are separate paths; the
     * prefix is repeated literally in each annotation and nothing ties them together.
     */
    @GET("v6/eventCalender/getCalendarEventList")
    fun eventDotMonthList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/eventCalender/getEventList")
    fun eventList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/album/likeUserListAlbum")
    fun albumUserList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/album/mediaLikeUnLike")
    fun albumPostLikeDislike(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/album/listAlbumComment")
    fun albumCommentList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/album/mediaCommentViewer")
    fun likeAlbumComment(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/album/likeReply")
    fun likeAlbumReplyComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/album/mediaPostComment")
    fun postAlbumMediaComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/album/postReply")
    fun postAlbumMediaReplyComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/album/deleteAlbumComment")
    fun deleteAlbumComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/album/deleteReply")
    fun deleteReplyComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>


    @FormUrlEncoded
    @POST("v6/album/createEditAlbum")
    fun createEditAlbum(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * Multipart: each PartMap entry becomes a form-data part named by its key, with the
     * RequestBody as its content. Each list adds prebuilt MultipartBody.Part objects that already
     * carry their own field and file names. JvmSuppressWildcards keeps the Java signature free of
     * wildcards, so Retrofit sees the element types exactly as written. A null list adds nothing.
     * If the map is empty and both lists are null or empty, OkHttp refuses to build a multipart
     * body with no parts and the call fails.
     */
    @Multipart
    @POST("v7/album/addImages")
    fun uploadMedia(
        @PartMap param: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part imgFile: List<@JvmSuppressWildcards MultipartBody.Part>?,
        @Part fileToUpload: List<@JvmSuppressWildcards MultipartBody.Part>?
    ): Call<ResponseBody>


    /**
     * The one-to-one start uses a v6 path while the group start below uses v8. The version is only
     * part of each literal path, so moving one endpoint to a new version means editing that single
     * annotation.
     */
    @FormUrlEncoded
    @POST("v6/audio_call/start_audio_call")
    fun StartAudioCall(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v8/audio_call/start_group_audio_call")
    fun startAudioGroupCall(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/video_call/start_video_call")
    fun startVideoCall(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v8/video_call/start_group_video_call")
    fun startVideoGroupCall(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    /**
     * This POST and the GET switchCamera below target different paths,
     * v7/video_call/change_camera_video_call and v6/video_call/change_camera. They are two
     * separate server endpoints, not two encodings of one.
     */
    @FormUrlEncoded
    @POST("v7/video_call/change_camera_video_call")
    fun change_camera_video_call(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * Ending a one-to-one video call is a GET, so its parameters travel in the query string rather
     * than a body.
     */
    @GET("v6/video_call/end_video_call")
    fun endVideoCall(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v6/video_call/change_camera")
    fun switchCamera(@QueryMap params: Map<String, String?>): Call<ResponseBody>


    /**
     * Unlike the audio counterpart acceptRejectEndGroupAudioCall, this group video variant takes
     * no header map, so any extra headers must come from the client itself.
     */
    @FormUrlEncoded
    @POST("v8/video_call/accept_reject_end_group_video")
    fun acceptRejectEndGroupVideoCall(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/video_call/send_notification")
    fun sentVideoCallNotification(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/portal/delete")
    fun portalDelete(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/postNotificationSetting")
    fun notificationSetting(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/portal/share")
    fun sharePortal(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v8/portal/start")
    fun createPortal(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    /**
     * The path is resolved against the same base URL as every other method. It only reaches a host
     * that serves fcm/send if the Retrofit instance creating this interface was built with such a
     * base. No fixed Headers annotation is declared, so any header that endpoint needs has to be
     * supplied through the header map.
     */
    @FormUrlEncoded
    @POST("fcm/send")
    fun sendNotification(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/portal/send_notifications")
    fun sendCreatePortalNotification(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * Named as a send, but declared as a GET, with all arguments placed in the URL.
     */
    @GET("v6/portal/resumePortal")
    fun sendResumePortalNotification(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/chat_delivery_report")
    fun chatDeliveryReport(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * The PartMap value type is RequestBody?, but Retrofit throws IllegalArgumentException for a
     * null entry, so a text field cannot be skipped by mapping it to null. A null audioFile, by
     * contrast, is ignored and that part is simply left out of the body.
     */
    @Multipart
    @POST("v6/portal/save_chat")
    fun savePortalChat(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part audioFile: MultipartBody.Part?
    ): Call<ResponseBody>

    @GET("v6/portal/portal_video_url")
    fun gerPortalVideoLink(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/checkUserDetail")
    fun checkUserDetails(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/resendEmail")
    fun resendEmail(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * Login check, login and register are the user endpoints that take a header map, which
     * Retrofit adds to the request before sending; the credentials and other fields go in the form
     * body.
     */
    @FormUrlEncoded
    @POST("v6/user/logincheck")
    fun logincheck(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/login")
    fun loginUser(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/register")
    fun registerUser(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @GET("v6/user/suggestedFriends")
    fun friendSuggestionList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/set_user_dnd")
    fun updateDND(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST(" v6/user/saveFilter")
    fun saveFilter(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * The file part's form-data name is whatever the caller gave when building the
     * MultipartBody.Part, for example with MultipartBody.Part.createFormData; the Kotlin parameter
     * name is not sent. A null profileImage leaves only the text parts in the body.
     */
    @Multipart
    @POST("v6/user/update_profile_image")
    fun uploadCoverProfileImage(
        @PartMap param: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part profileImage: MultipartBody.Part?
    ): Call<ResponseBody>


    @FormUrlEncoded
    @POST("v6/user/delete_profile_image")
    fun removePhoto(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/update_profile_details")
    fun updateUserDetail(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/delete_one_to_one_conversation")
    fun deleteSingleConversations(@FieldMap params: Map<String, String?>): Call<ResponseBody>


    @GET("v6/user/checkFriends")
    fun havingFriendOrNot(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * A POST carrying only query parameters: with no FieldMap or Body parameter, Retrofit sends an
     * empty request body and puts every value in the URL.
     */
    @POST("v6/user/setTokens")
    fun setFCMTokens(@QueryMap param: Map<String, String?>): Call<ResponseBody>


    /**
     * Same shape as setFCMTokens: POST with an empty body and all values in the query string.
     */
    @POST("v6/portal/accept_reject")
    fun acceptRejectPortal(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/group/delete_group")
    fun deleteUserGroup(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * Fetches a list but is declared as a form POST, so its filter values are sent in the body
     * rather than the URL.
     */
    @FormUrlEncoded
    @POST("v6/group/list")
    fun userGroupList(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v6/sync/get_group_details")
    fun getGroupDetail(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/GetPortalEditGroupDetails")
    fun getGroupMembers(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/follow")
    fun followUser(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/unfollow")
    fun unfollowUser(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/follow/list")
    fun followerFollowingList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/block_unblock")
    fun blockUnblockUser(@FieldMap params: Map<String, String?>): Call<ResponseBody>


    @FormUrlEncoded
    @POST("v6/audio_call/group_send_notification")
    fun sentGroupAudioCallNotification(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/video_call/group_send_notification")
    fun sentGroupVideoCallNotification(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/season/updateEpisode")
    fun updateEpisode(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v6/sync/otpVerify")
    fun verifyOTP(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/sync/generateOTP")
    fun getOTP(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/list_chat")
    fun userChatList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/user_recent_contact")
    fun getRecentList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/logout")
    fun userLogout(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/list")
    fun userList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/report")
    fun reportUser(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/blocklist")
    fun blockList(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/getRequested")
    fun getRequested(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * The only method here without parameters, so the request is always the bare path with no
     * query string.
     */
    @GET("v6/user/country_list")
    fun countryList(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/set_pin")
    fun setUserPIN(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/fried_request_accept_reject")
    fun friendRequestAcceptReject(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/send_friend_request")
    fun sendFriendRequest(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/get_friend_request_id_and_notification_id")
    fun getFriendNotificationId(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/season/listCategoryName")
    fun getCategoryNameList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/sync/listSyncContacts")
    fun getSyncContacts(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/sync/userSyncContactList")
    fun getUSerSyncedContacts(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/sync/syncMobileContact")
    fun syncContact(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/sync/syncSingleContact")
    fun singleSyncContact(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/remove_friend")
    fun removeFriend(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/deleteSuggestion")
    fun removeFromFriendSuggestion(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/user/getCallHistory")
    fun getUserCallList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * Combines a header map and a query map on a GET; both maps follow the same null rules, and
     * neither adds a body.
     */
    @GET("v6/audio_call/check_audio_call_running")
    fun checkAudioCallRunningOP(
        @HeaderMap header: Map<String, String?>?,
        @QueryMap param: Map<String, String?>
    ): Call<ResponseBody>

    /**
     * Mixes a header map, text parts, a list of file parts and a single file part in one multipart
     * body. A null list or a null single part is skipped. The request fails at body construction
     * only if the text map is empty as well and no part is left.
     */
    @Multipart
    @POST("v7/user/crash_logs")
    fun crashReport(
        @HeaderMap header: Map<String, String?>?,
        @PartMap param: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part filess: List<@JvmSuppressWildcards MultipartBody.Part>?,
        @Part file: MultipartBody.Part?
    ): Call<ResponseBody>


    @FormUrlEncoded
    @POST("v6/user/forgot_password")
    fun forgotPassword(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/change_password")
    fun changePassword(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * The PartMap value type here is non-null RequestBody, so the null-entry question does not
     * arise. The optional file part is dropped when it is null.
     */
    @Multipart
    @POST("v6/group/create_edit_group")
    fun createEditFriendGroup(
        @PartMap param: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part?
    ): Call<ResponseBody>

    /**
     * A read-only status check on a GET; the method name is kept as declared and is what callers
     * reference.
     */
    @GET("v6/user/CheckBlockedStatus")
    fun checkeBlockedUserStatus(@QueryMap params: Map<String, String?>): Call<ResponseBody>


    @GET("v6/audio_call/end_audio_call")
    fun endAudioCallOP(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/shop/shoppingCategoryList")
    fun shopCateGoryList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/shop/create_shop_category")
    fun createShopCategory(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/shop/deleteCategory")
    fun deleteShopCategory(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/shop/categoryDetail")
    fun categoryDetailItemList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/shop/shopItemDetail")
    fun shopItemDetail(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v6/shop/getLikeUserList")
    fun shopLikeUserList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * Like toggles in the shop section are form POSTs, whereas the album like toggle above is a
     * GET with query parameters, so the two send their arguments in different places.
     */
    @FormUrlEncoded
    @POST("v6/shop/postLike")
    fun shopPostLikeDislike(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/shop/deleteComment")
    fun deleteShopComment(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/change_status")
    fun activeDeactiveUser(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/shop/postCommentLike")
    fun likeDislikeShopComment(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/shop/PostReplyLike")
    fun likeDislikeShopReplyComment(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/shop/postComment")
    fun postShopItemComment(@FieldMap params: Map<String, String?>): Call<ResponseBody>


    @FormUrlEncoded
    @POST("v6/shop/postReply")
    fun shopPostReplyComment(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v6/shop/getCommentList")
    fun shopCommentList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/shop/recentlySoldItemList")
    fun recentlySoldItemList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/shop/categoryWiseItemList")
    fun categoryWiseItemList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * The portal list endpoints in this section use a mix of v6 and v7 paths; each method's
     * version is fixed by its own annotation.
     */
    @GET("v7/portal/list")
    fun userVideoList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/portal/public_live_portal_list")
    fun publicLivePortalList(@QueryMap params: Map<String, String?>): Call<ResponseBody>
    @GET("v6/portal/removePortal")
    fun getRemovePortal(@QueryMap params: Map<String, String?>): Call<ResponseBody>


    @GET("v6/portal/listViewers")
    fun getLiveViewers(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/portal/end")
    fun endPortalScreen(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v7/user/clearActivity")
    fun clearNotification(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/user/getUsersActivity")
    fun getUserActivity(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v7/user/notifications")
    fun getNotificationList(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/report/postStatistic")
    fun postWebRTCStatistic(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/update")
    fun updateUserInfo(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/update_user_timezone")
    fun updateTimezone(@FieldMap params: Map<String, String?>): Call<ResponseBody>


    /**
     * Album media detail and album listing use v7 paths, while deleting album media and albums
     * uses v6.
     */
    @GET("v7/album/albumMediaDetail")
    fun getAlbumMediaDetail(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/album/deleteImage")
    fun deleteAlbumMedia(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/album/deleteAlbum")
    fun deleteAlbum(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * Like checkAudioCallRunningOP, this GET takes headers and query parameters together, and both
     * maps reject null values.
     */
    @GET("v6/video_call/check_video_call_status")
    fun checkVideoRunning(
        @HeaderMap header: Map<String, String?>?,
        @QueryMap param: Map<String, String?>
    ): Call<ResponseBody>

    @GET("v6/eventCalender/event_details")
    fun eventDetails(@QueryMap params: Map<String, String?>): Call<ResponseBody>


    @GET("v6/eventCalender/editRemainder")
    fun editReminder(@QueryMap param: Map<String, String?>): Call<ResponseBody>


    @FormUrlEncoded
    @POST("v6/album/setCoverImage")
    fun makeCoverAlbum(@FieldMap param: Map<String, String?>): Call<ResponseBody>


    @GET("v6/gallery/likeUserListGalleryPost")
    fun getGalleryLikeList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/gallery/galleryLikeUnLike")
    fun galleryPostLikeDislike(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/gallery/galleryPostComment")
    fun galleryPostComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>


    @FormUrlEncoded
    @POST("v6/gallery/galleryCommentViewer")
    fun likeDislikeGalleryComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/gallery/likeReply")
    fun likeDislikeGalleryReplyComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/gallery/postCommentReply")
    fun galleryPostReplyComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>


    /**
     * Same multipart pattern as uploadMedia: named text parts from the map plus two optional lists
     * of prebuilt parts, with an empty multipart body rejected by OkHttp. The second list's parts
     * carry whatever names the caller set when building them.
     */
    @Multipart
    @POST("v8/gallery/createGallery")
    fun postGallery(
        @PartMap param: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part imgFile: List<@JvmSuppressWildcards MultipartBody.Part>?,
        @Part thumbnails: List<@JvmSuppressWildcards MultipartBody.Part>?
    ): Call<ResponseBody>

    @GET("v7/gallery/getHashtagDetails")
    fun hashtagDetail(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/gallery/hashtagId")
    fun getHashtagIdFromName(@FieldMap params: Map<String, String?>): Call<ResponseBody>


    @FormUrlEncoded
    @POST("v6/gallery/reportGallery")
    fun reportGallery(@FieldMap params: Map<String, String?>): Call<ResponseBody>


    @FormUrlEncoded
    @POST("v6/gallery/archiveGalleryPost")
    fun archiveGalleryPost(@FieldMap params: Map<String, String?>): Call<ResponseBody>


    /**
     * A bare path with no version segment, resolved against the base URL like every other method.
     * These bare paths can point at a different host from the versioned ones only if separate
     * Retrofit instances create this interface with different base URLs.
     */
    @GET("search")
    fun getGiphyGIF(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("trending")
    fun getGiphyGIFRandom(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * Named as a friend list, but it requests the gallery path v6/gallery/getUserList.
     */
    @GET("v6/gallery/getUserList")
    fun getAllFriendList(@QueryMap params: Map<String, String?>): Call<ResponseBody>


    @GET("v7/gallery/listArchiveGallery")
    fun getMyArchivePost(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/gallery/listSavedGallery")
    fun getMySavedPost(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/gallery/listSavedGalleryGrid")
    fun saveGalleryGrid(@QueryMap params: Map<String, String?>): Call<ResponseBody>


    @GET("v6/gallery/mediaList")
    fun getGalleryPostMediaList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/gallery/saveGalleryPost")
    fun saveGalleryPost(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/gallery/deleteGalleryPost")
    fun galleryPostDelete(@FieldMap param: Map<String, String?>): Call<ResponseBody>


    @GET("v7/gallery/publicPostImages")
    fun publicPostList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/gallery/publicPostImagesGrid")
    fun publicPostGrid(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/gallery/publicGalleryPostList")
    fun getGalleryPublicList(@QueryMap params: Map<String, String?>): Call<ResponseBody>


    @GET("v7/gallery/listArchiveGalleryGrid")
    fun archiveGrid(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/gallery/deleteReply")
    fun deleteGalleryReplyComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>


    @FormUrlEncoded
    @POST("v6/gallery/deleteGalleryComment")
    fun deleteGalleryComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/gallery/listComment")
    fun galleryCommentList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v7/gallery/listGallery")
    fun galleryList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v7/gallery/listGalleryGrid")
    fun listGalleryGrid(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v7/season/listLatestSeasonCategory")
    fun listLatestSeasonCategory(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v7/season/listSeasonCategoryByType")
    fun listSeasonCategoryByType(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v7/season/listCategory")
    fun seasonCategoryList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/season/listSeason")
    fun seasonList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v7/season/listEpisode")
    fun seasonEpisodeList(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v7/season/listWithSeasonAndPortal")
    fun listWithSeasonAndPortal(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * The group audio participant list is a v8 path, while the group video participant list below
     * is v7.
     */
    @GET("v8/audio_call/group_audio_call_user_list")
    fun groupUserStatusList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * Ringing-status reports for audio and video take a header map plus form fields. They differ
     * only in the v8 audio_call versus v8 video_call path.
     */
    @FormUrlEncoded
    @POST("v8/audio_call/call_ringing")
    fun callRiningStatus(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v8/video_call/call_ringing")
    fun videoCallRiningStatus(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>


    @GET("v7/video_call/group_video_call_user_list")
    fun videoGroupUserList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/album/addMediaGallery")
    fun addImagesFromGallery(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/shop/deleteReply")
    fun deleteShopReplyComment(@FieldMap param: Map<String, String?>): Call<ResponseBody>


    /**
     * Shares its path with createEditEventWithVideo below. This variant sends the event as form
     * fields, so the same server endpoint receives either a urlencoded or a multipart request
     * depending on which method the caller picks.
     */
    @FormUrlEncoded
    @POST("v6/eventCalender/event")
    fun createEditEvent(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/eventCalender/inviteeList")
    fun eventInviteeList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    /**
     * Multipart, but the text fields go in the URL through QueryMap rather than as parts, so only
     * the two file parts make up the body. If both files are null, the multipart body has no parts
     * and OkHttp throws while building it, so a text-only edit belongs on createEditEvent.
     */
    @Multipart
    @POST("v6/eventCalender/event")
    fun createEditEventWithVideo(
        @QueryMap params: Map<String, @JvmSuppressWildcards String?>,
        @Part file: MultipartBody.Part?,
        @Part file2: MultipartBody.Part?
    ): Call<ResponseBody>

    @GET("v7/gallery/hashtagDetailAll")
    fun getHashtagDetailAll(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/shop/deleteItem")
    fun deleteItemMedia(@FieldMap param: Map<String, String?>): Call<ResponseBody>


    /**
     * The list's element type is nullable: Retrofit skips a null element and a null list alike, so
     * only non-null parts reach the body. The text map still has to contribute a part if no image
     * is given.
     */
    @Multipart
    @POST("v7/shop/add_category_item")
    fun addItemInCateogry(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part imgFile: List<@JvmSuppressWildcards MultipartBody.Part?>?
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/season/deleteCategory")
    fun deleteCategory(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/season/deleteSeason")
    fun deleteSeason(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/season/deleteEpisode")
    fun deleteEpisode(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/portal/update_video_name")
    fun updatePortalName(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * Form variant of the season create/update. createMultipartUpdateSeason below posts to the
     * same path as multipart when files are attached.
     */
    @FormUrlEncoded
    @POST("v7/season/createUpdateSeason")
    fun createUpdateSeason(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/portal/viewersCount")
    fun viewersCount(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * The text values go in the query string with a non-null value type. The body consists of
     * imgFile alone, so a null imgFile leaves a multipart body with no parts, which OkHttp
     * rejects.
     */
    @Multipart
    @POST("v6/voice_mail/save_audio_file")
    fun saveVoiceMail(
        @QueryMap params: Map<String, String>,
        @Part imgFile: MultipartBody.Part?
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/voice_mail/get_voice_call_file_list")
    fun voiceMailList(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/voice_mail/clear_voice_call_file")
    fun clearVoiceMail(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/audio_call/check_group_audio_call_status")
    fun checkGroupAudioCallRunning(
        @HeaderMap header: Map<String, String?>?,
        @QueryMap param: Map<String, String?>
    ): Call<ResponseBody>

    @GET("v7/video_call/check_group_video_call_status")
    fun checkVideoGroupCallStatusRunning(
        @HeaderMap header: Map<String, String?>?,
        @QueryMap param: Map<String, String?>
    ): Call<ResponseBody>

    @GET("v6/sync/getInvitedContacts")
    fun getInvitedContact(@QueryMap param: Map<String, String?>): Call<ResponseBody>
    /**
     * Declared as an operator so a caller can write api[params] instead of api.get(params).
     * Retrofit still treats it as an ordinary GET to the annotated path.
     */
    @GET("v6/sync/user_mobile_verified_list")
    operator fun get(@QueryMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/sync/inviteUsers")
    fun inviteUser(@QueryMap params: Map<String, String?>): Call<ResponseBody>


    @GET("v6/user/deleteCallHistory")
    fun getDeleteCallHistory(@QueryMap param: Map<String, String?>): Call<ResponseBody>


    @GET("v7/portal/shared_portal_list")
    fun sharedVideoList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v6/portal/friends_portal_list")
    fun friendPortalList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/portal/missed_portal_list")
    fun missedVideoList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/portal/subscribed_portal_list")
    fun subScribedVideoList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v6/season/portalList")
    fun portalList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/group/delete_group_chats")
    fun deleteGroupConversations(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v6/user/configfields")
    fun getConfigField(@QueryMap params: Map<String, String?>): Call<ResponseBody>



    @GET("v6/gallery/searchHashtag")
    fun searchHashtagList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/gallery/deleteMedia")
    fun removeGalleryMedias(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/deleteUserByType")
    fun deleteUserByType(@FieldMap params: Map<String, String?>): Call<ResponseBody>


    @FormUrlEncoded
    @POST("v7/album/albumDetail")
    fun albumDetail(@FieldMap params: Map<String, String?>): Call<ResponseBody>

    @GET("v7/album/listAlbum")
    fun albumList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @Multipart
    @POST("v7/season/createCategory")
    fun createUpdateCategory(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part imgFile: MultipartBody.Part?
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/season/deleteCoverImage")
    fun deleteCoverImage(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @GET("v6/album/getHashTagDetail")
    fun getAlbumHashtagDetail(@QueryMap params: Map<String, String?>): Call<ResponseBody>


    /**
     * Identical request to getSearch above: same path and verb, with all arguments in the query
     * string.
     */
    @GET("v7/search/elastic/getSearch")
    fun getHomeSearch(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/delete_chat_message")
    fun singleMessageDelete(@FieldMap param: Map<String, String?>): Call<ResponseBody>


    /**
     * Multipart counterpart of createUpdateSeason on the same path. A null file or thumbnail is
     * left out, but the text map must supply at least one part when both files are null.
     */
    @Multipart
    @POST("v7/season/createUpdateSeason")
    fun createMultipartUpdateSeason(
        @PartMap param: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part file: MultipartBody.Part?,
        @Part thumbnail: MultipartBody.Part?
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/user/clear_unblocked_users_from_block_list")
    fun deleteUnblockFriend(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/sync/remove_group_member")
    fun leftGroup(@FieldMap param: Map<String, String?>): Call<ResponseBody>

    /**
     * The add-user and remove-member endpoints for group calls all take a header map, while the
     * mute endpoints below do not.
     */
    @FormUrlEncoded
    @POST("v8/audio_call/group_audio_call_add_user")
    fun groupAudioCallAddUser(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v7/video_call/group_video_call_add_user")
    fun groupVideoCallAddUser(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v8/video_call/removeMemberFromCall")
    fun removeMemberFromCallVideo(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v8/audio_call/removeMemberFromCall")
    fun removeMemberFromCall(
        @HeaderMap header: Map<String, String?>?,
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>


    /**
     * No header map here, unlike the other group-call controls, so only the form fields and
     * whatever the client adds are sent.
     */
    @FormUrlEncoded
    @POST("v8/audio_call/mute_group_audio_call")
    fun groupCallMute(
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v7/video_call/mute_group_video_call")
    fun groupVideoCallMute(
        @FieldMap param: Map<String, String?>
    ): Call<ResponseBody>


    @GET("v7/portal/portal_with_friend_suggestion")
    fun getFriendPortalWithSuggestion(@QueryMap params: Map<String, String?>): Call<ResponseBody>


    @GET("v7/gallery/galleryDetail")
    fun getGalleryDetail(@QueryMap params: Map<String, String?>): Call<ResponseBody>


    @GET("v6/chat/getChatList")
    fun xmppGetChatMemberList(@QueryMap params: Map<String, String?>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/chat/postChat")
    fun xmppPostChatMember(@FieldMap params: Map<String, String?>): Call<ResponseBody>


    /**
     * The chat media upload sends text parts plus an optional media part and an optional thumbnail
     * part. saveChat below has the same parameter shape but a different path.
     */
    @Multipart
    @POST("v6/chat/chatMediaUpload")
    fun xmppChatMediaUpload(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part profileImage: MultipartBody.Part?,
        @Part thumbnail: MultipartBody.Part?
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/chat/deleteChat")
    fun xmppPostDeleteChatMessage(@FieldMap params: Map<String, String?>): Call<ResponseBody>


    /**
     * Same multipart shape as xmppChatMediaUpload, posting to v6/user/savechat instead. Null file
     * parts are skipped, and null map values throw.
     */
    @Multipart
    @POST("v6/user/savechat")
    fun saveChat(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part profileImage: MultipartBody.Part?,
        @Part thumbnail: MultipartBody.Part?
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("v6/chat/sendChatNotification")
    fun sendXMPPConnection(@FieldMap params: Map<String, String?>): Call<ResponseBody>


    /**
     * A bare script path with no version segment. Like the other unversioned paths, it resolves
     * against whichever base URL the creating Retrofit instance was given, and its fields are sent
     * as a form-urlencoded body.
     */
    @FormUrlEncoded
    @POST("convertmjrtowebm.php")
    fun convertToWebm(@FieldMap params: Map<String, String?>): Call<ResponseBody>

}
