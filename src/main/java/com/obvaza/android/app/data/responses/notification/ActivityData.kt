/*
 * Serializable value holder wrapping a single read-only list of ActivityBean entries.
 */
package com.obvaza.android.app.data.responses.notification

import java.io.Serializable

data class ActivityData(
    val activityList: List<ActivityBean>
) : Serializable
