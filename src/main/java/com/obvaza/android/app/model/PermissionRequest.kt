/*
 * Enumerates nine Android permission names as constants, from READ_CONTACTS through CAMERA.
 */
package com.obvaza.android.app.model

enum class PermissionRequest {
    READ_CONTACTS,
    READ_EXTERNAL_STORAGE,
    WRITE_EXTERNAL_STORAGE,
    RECORD_AUDIO,
    MODIFY_AUDIO_SETTINGS,
    READ_PHONE_STATE,
    ACCESS_COARSE_LOCATION,
    ACCESS_FINE_LOCATION,
    CAMERA;
}
