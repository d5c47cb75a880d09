package com.obvaza.android.app.voice_call

/**
 * Called with the position of the user to remove from the call.
 */
interface RemoveUserCallback {
    /**
     * Handle remove user from call.
     *
     * @param position user position in call.
     */
    fun onRemoveUser(position: Int)
}
