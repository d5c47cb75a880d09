/*
 * Builds the JSON signalling messages that a live portal session and its video, single audio and
 * group audio calls exchange: pause, resume and stop, orientation, chat, camera and
 * picture-in-picture switches, audio permission requests and call state changes. Each public
 * method makes a new JSONObject, puts an "id" that names the event (one of the string constants,
 * or the chat id for chat messages) plus that event's payload, and hands it back for the caller to
 * send. The call builders read the local user's "userID" and "displayName" from PreferenceManager
 * through the given Context, so those preferences must be written before these methods are useful.
 * Instances keep no state, so calls do not depend on one another or on their order. Each
 * JSONException is caught inside its builder, which then returns whatever fields were put before
 * the failure.
 */
package com.obvaza.android.app.voice_call.utils;

import android.content.Context;

import com.obvaza.android.app.modal.ChatMessage;
import com.obvaza.android.app.utils.AppUtils;
import com.obvaza.android.app.utils.Logger;
import com.obvaza.android.app.utils.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, so any instance builds the same messages; only the static constants
 * are shared.
 */
public class XMPPEvent {

    /**
     * The simple class name is used as the Logger tag for every debug line below.
     */
    private static final String TAG = XMPPEvent.class.getSimpleName();

    public static final String PORTAL_LIVE_CHAT = "portalLiveChat";

    public static final String PORTAL_LIVE_EMOJI_CHAT = "portalLiveEmojiChat";
    /**
     * These constant values are the wire identifiers written into the "id" field, and the
     * receiving side matches the string itself, so renaming a constant leaves messages unchanged
     * while editing its value changes what peers receive.
     */
    public static final String PRESENTER_ORIENTATION_CHANGED = "presenterOrientationChanged";

    public static final String PRESENTER_PORTAL_PAUSE = "presenterPortalPause";
    public static final String PRESENTER_PORTAL_RESUME = "presenterPortalResume";
    public static final String PRESENTER_PORTAL_STOP = "presenterPortalStop";
    public static final String PORTAL_LIVE_VIEWER_FRONT_CAMERA_ON = "viewerFrontCameraOn";
    public static final String PORTAL_LIVE_VIEWER_FRONT_CAMERA_OFF = "viewerFrontCameraOff";
    public static final String PRESENTER_FRONT_CAMERA_PIP = "presenterFrontPIP";
    public static final String VIEWER_CAMERA_PIP = "viewer_camera_pip";
    public static final String PRESENTER_PORTAL_PAUSE_OR_PLAY = "presenterPortalPauseOrPlay";
    public static final String VIEWER_PORTAL_PAUSE_OR_PLAY = "ViewerPortalPauseOrPlay";

/// Audio on permission///
    public static final String AUDIO_ON_PERMISSION = "audio_on_permission";
    /**
     * AUDIO_ON_PERMISSION is the request, carrying the requester's id and name;
     * AUDIO_PERMISSION_GIVEN and AUDIO_PERMISSION_DENIED are the answers, carrying only the target
     * user id.
     */
    public static final String AUDIO_PERMISSION_GIVEN = "audio_permission_given";
    public static final String AUDIO_PERMISSION_DENIED= "audio_permission_denied";

    /// Video Call///

    public static final String VIDEO_CALL_CONNECT = "voiceCallConnect";
    /**
     * Used by callConnect, muteVideoCall, muteUnMuteVideoCall and disconnectUser.
     */
    public static final String VIDEO_CALL_MUTE = "videoCallMute";
    public static final String VIDEO_CALL_UN_MUTE = "videoCallUnMute";
    public static final String VIDEO_CALL_DISCONNECT = "voiceCallDisconnect";
  ///Single Audio Call///
    public static final String SINGLE_AUDIO_CALL_CONNECT = "singleAudioCallConnect";
    /**
     * The single and group audio ids below drive builders whose payload shape matches the video
     * call builders; only the id and some message texts differ.
     */
    public static final String SINGLE_AUDIO_CALL_MUTE = "singleAudioCallMute";
    public static final String SINGLE_AUDIO_CALL_UN_MUTE = "singleAudioCallUnMute";
    public static final String SINGLE_AUDIO_CALL_DISCONNECT = "singleAudioCallDisconnect";
//// Group Audio Call///
    public static final String GROUP_AUDIO_CALL_CONNECT = "groupAudioCallConnect";
    public static final String GROUP_AUDIO_CALL_MUTE = "groupAudioCallMute";
    public static final String GROUP_AUDIO_CALL_UN_MUTE = "groupAudioCallUnMute";
    public static final String GROUP_AUDIO_CALL_DISCONNECT = "groupAudioCallDisconnect";

    /**
     * Writes the same orientation string under both "orientation" and "message". With Android's
     * org.json, putting a null value removes the key, so a null orientation yields just
     * {"id":"presenterOrientationChanged"}.
     */
    public JSONObject changeOrientation(String orientation) {

        JSONObject object = new JSONObject();
        try {
            object.put("id", PRESENTER_ORIENTATION_CHANGED);
            object.put("orientation", orientation);
            object.put("message", orientation);
        } catch (JSONException e) {
        }
        return object;
    }
    /**
     * An id-only message; the full object is logged before it is returned.
     */
    public JSONObject portalPause() {

        JSONObject object = new JSONObject();
        try {
            object.put("id", PRESENTER_PORTAL_PAUSE);
            Logger.d(TAG, "portalPause :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }
    public JSONObject portalResume() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", PRESENTER_PORTAL_RESUME);
        } catch (JSONException e) {
        }
        return object;
    }
    /**
     * The caller's isStopByHost flag goes out under the key "isStopByPresenter", so readers must
     * look for that key, not the parameter name.
     */
    public JSONObject portalStop(boolean isStopByHost) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", PRESENTER_PORTAL_STOP);
            object.put("isStopByPresenter", isStopByHost);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Builds an id-only message carrying VIEWER_PORTAL_PAUSE_OR_PLAY and no pause state, so the
     * receiver must know the current state itself.
     */
    public JSONObject isPortalPause() {

        JSONObject object = new JSONObject();
        try {
            object.put("id", VIEWER_PORTAL_PAUSE_OR_PLAY);
        } catch (JSONException e) {
            // Only the exception message is logged; the returned object may then be empty.
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.getMessage());
        }
        return object;
    }

    /**
     * Puts the access token from AppUtils, the int "userID" preference and the room name into a
     * request object that exists only within this method; nothing is returned to the caller.
     */
    public void getPortalViewer(Context ctx,String roomName) {

        try {
            JSONObject object = new JSONObject();
            object.put("id", "getPortalViewers");
            int userId = PreferenceManager.getIntPreference(ctx,"userID");
            object.put("accessToken", AppUtils.getAccessToken(ctx));
            object.put("userId", userId);
            object.put("roomName ", roomName);
            // The request carries the access token, so only non-secret fields are logged.
            Logger.d(TAG, "getPortalViewer :: userId="+userId+", roomName="+roomName);
        } catch (JSONException e) {

        }
    }

    /**
     * The "id" here is the chat message's own chat id rather than one of the constants. A null
     * chatMessage skips every put and yields an empty {} object; null getter results drop their
     * keys for the same reason as in changeOrientation.
     */
    public JSONObject portalChat(ChatMessage chatMessage) {
        JSONObject object = new JSONObject();
        if (chatMessage != null) {
            try {
                object.put("id", chatMessage.getChatId());
                object.put("mimeType", chatMessage.getMimeType());
                object.put("message", chatMessage.getMessage());
                object.put("userName", chatMessage.getUserName());
                object.put("userProfile", chatMessage.getUserProfile());
                object.put("userId", chatMessage.getUserId());
                object.put("roomName ", chatMessage.getRoomName());
                // Logs the whole object, including the message text and user details.
                Logger.d(TAG, "portalChat :: "+object);
            } catch (JSONException e) {
            }
        }
        return object;
    }

    /**
     * Sends the caller's id as a string under "myUserId"; the matching OFF message below carries
     * no user id, so the receiver must tell senders apart some other way.
     */
    public JSONObject frontCameraON(String myUserId){
        JSONObject object = new JSONObject();
        try {
            object.put("id", PORTAL_LIVE_VIEWER_FRONT_CAMERA_ON);
            object.put("myUserId",myUserId);
        } catch (JSONException e) {
        }
        return object;
    }

    public JSONObject frontCameraOFF(){
        JSONObject object = new JSONObject();
        try {
            object.put("id", PORTAL_LIVE_VIEWER_FRONT_CAMERA_OFF);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Builds the audio permission request; both ids travel as strings, unlike the call builders,
     * which send "userId" as an int read from preferences.
     */
    public JSONObject setAudioPermissionON( String userId,String userName){
        JSONObject object = new JSONObject();
        try {
            object.put("id", AUDIO_ON_PERMISSION);
            object.put("userId",userId);
            object.put("userName",userName);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Grant reply for the user given by userId; the log line reuses the "portalPause" label.
     */
    public JSONObject giveAccessAudio(String userId){
        JSONObject object = new JSONObject();
        try {
            object.put("id", AUDIO_PERMISSION_GIVEN);
            object.put("userId",userId);
            Logger.d(TAG, "portalPause :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Deny reply; it has the same shape as the grant, differing only in id.
     */
    public JSONObject accessDenied(String userId){
        JSONObject object = new JSONObject();
        try {
            object.put("id", AUDIO_PERMISSION_DENIED);
            object.put("userId",userId);
            Logger.d(TAG, "portalPause :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }

    //// Portal video call Audio Call and Group Audio Call////

    //// Portal video call ////


    public JSONObject callConnect(Context ctx ,String callerType){
        // The connect builders are the only call messages that carry "callerType", copied from the
        // caller unchanged; mute, unmute and disconnect carry only id, userId, message and
        // displayName.
        JSONObject object = new JSONObject();
        try {
            object.put("id", VIDEO_CALL_CONNECT);
            // userId is read on each call, so a value changed in preferences mid-call shows up in
            // the next message.
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call connected by receiver");
            object.put("callerType", callerType);
            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"callConnect :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Video mute; the log labels in the mute, unmute and disconnect builders reuse "muteVideoCall"
     * for every call type.
     */
    public JSONObject muteVideoCall(Context ctx){
        JSONObject object = new JSONObject();
        try {
            object.put("id", VIDEO_CALL_MUTE);
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call muted by user");
            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"muteVideoCall :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Despite its name this sends only VIDEO_CALL_UN_MUTE, the unmute event.
     */
    public JSONObject muteUnMuteVideoCall(Context ctx){
        JSONObject object = new JSONObject();
        try {
            object.put("id", VIDEO_CALL_UN_MUTE);
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call un muted  by user");
            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"muteVideoCall :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Disconnect for the video call; the single and group versions below send the same message
     * text under their own ids.
     */
    public JSONObject disconnectUser(Context ctx){
        JSONObject object = new JSONObject();
        try {
            object.put("id", VIDEO_CALL_DISCONNECT);
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call disconnected by user");
            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"muteVideoCall :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }
    /// Single Audio Call///

    public JSONObject voiceSinglCallConnect(Context ctx,String callerType){
        // Same fields as callConnect with the message "Call connected" and
        // SINGLE_AUDIO_CALL_CONNECT as id.
        JSONObject object = new JSONObject();
        try {
            object.put("id", SINGLE_AUDIO_CALL_CONNECT);
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call connected");
            object.put("callerType", callerType);

            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"callConnect :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Single-call unmute; the mute builder that follows differs only in id and text.
     */
    public JSONObject unMuteSingleAudioCall(Context ctx){
        JSONObject object = new JSONObject();
        try {
            object.put("id", SINGLE_AUDIO_CALL_UN_MUTE);
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call un muted  by user");
            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"muteVideoCall :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }
    public JSONObject muteSingleAudioCall(Context ctx){
        JSONObject object = new JSONObject();
        try {
            object.put("id", SINGLE_AUDIO_CALL_MUTE);
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call muted by user");
            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"muteVideoCall :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }
    /**
     * Single-call disconnect, carrying SINGLE_AUDIO_CALL_DISCONNECT.
     */
    public JSONObject singleUserdisconnected(Context ctx){
        JSONObject object = new JSONObject();
        try {
            object.put("id", SINGLE_AUDIO_CALL_DISCONNECT);
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call disconnected by user");
            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"muteVideoCall :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }

    //// Group Audio Call////
    public JSONObject audioGroupCallConnect(Context ctx,String callerType){
        // Group counterpart of voiceSinglCallConnect; only the id differs, so receivers tell
        // single and group calls apart by "id" alone.
        JSONObject object = new JSONObject();
        try {
            object.put("id", GROUP_AUDIO_CALL_CONNECT);
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call connected");
            object.put("callerType", callerType);
            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"callConnect :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Group unmute, then group mute and disconnect follow with the same four fields.
     */
    public JSONObject unMuteAudioGroupCall(Context ctx){
        JSONObject object = new JSONObject();
        try {
            object.put("id", GROUP_AUDIO_CALL_UN_MUTE);
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call un muted  by user");
            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"muteVideoCall :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }
    public JSONObject muteAudioGroupCall(Context ctx){
        JSONObject object = new JSONObject();
        try {
            object.put("id", GROUP_AUDIO_CALL_MUTE);
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call muted by user");
            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"muteVideoCall :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }
    public JSONObject audioGroupUserDisconnected(Context ctx){
        JSONObject object = new JSONObject();
        try {
            object.put("id", GROUP_AUDIO_CALL_DISCONNECT);
            object.put("userId", PreferenceManager.getIntPreference(ctx, "userID"));
            object.put("message", "Call disconnected by user");
            object.put("displayName", PreferenceManager.getStringPreference(ctx, "displayName"));
            Logger.d(TAG,"muteVideoCall :: "+object);
        } catch (JSONException e) {
        }
        return object;
    }




    /**
     * Copies the flag to a local and writes it under a key equal to the id string, e.g. pip=true
     * gives {"id":"presenterFrontPIP","presenterFrontPIP":true}.
     */
    public JSONObject switchFrontPIP(boolean pip) {

        boolean isFrontCam = pip;
        JSONObject object = new JSONObject();
        try {
            object.put("id", PRESENTER_FRONT_CAMERA_PIP);
            object.put("presenterFrontPIP", isFrontCam);
            Logger.d(TAG, "switchFrontPIP :: "+object);
        } catch (JSONException e) {
            // On failure the object is still returned, holding only what was put before the
            // exception.
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.getMessage());
        }
        return object;
    }

    /**
     * An id-only VIEWER_CAMERA_PIP message with no on/off flag, unlike switchFrontPIP; it is
     * logged under the switchFrontPIP label.
     */
    public JSONObject viewerCamera() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", VIEWER_CAMERA_PIP);
            Logger.d(TAG, "switchFrontPIP :: "+object);
        } catch (JSONException e) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.getMessage());
        }
        return object;
    }
}
