package com.obvaza.android.app.voice_call.utils

import android.webkit.URLUtil

object Utils {
    /** True for an http or https URL. */
    @JvmStatic
    fun validateUrl(url: String): Boolean = URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)
}
