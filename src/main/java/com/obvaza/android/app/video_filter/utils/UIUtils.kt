package com.obvaza.android.app.video_filter.utils

import android.content.res.Resources
import androidx.annotation.StringRes
import com.obvaza.android.app.ui.PortalApp

/** Resource accessors over the application context. */
object UIUtils {
    /**
     * Every accessor reads through the application context, so no activity needs to be alive.
     */
    @JvmStatic
    fun getString(@StringRes id: Int): String = PortalApp.context.getString(id)

    @JvmStatic
    fun getResources(): Resources = PortalApp.context.resources

    @JvmStatic
    fun getPackageName(): String = PortalApp.context.packageName
}
