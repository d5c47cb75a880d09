/*
 * Enumerates chat item kinds; ordinal order follows this declaration.
 */
package com.obvaza.android.app.modal

enum class ChatMimeType {
    DATE_TITLE, TEXT, IMAGE, VIDEO, AUDIO, GIF, VOICE, FILE, GIF_IMAGE, GALLERY, SHOP, ALBUM,EMOJI,
    DELETED,GIPHY
}
