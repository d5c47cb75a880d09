/*
 * Exposes the activity's groupVideoCallAdapter as a bound mutable property reference, with the
 * activity as the receiver that get and set read and write.
 */
package com.obvaza.android.app.video_call

import com.obvaza.android.app.video_call.adapter.GroupVideoCallAdapter
import kotlin.jvm.internal.MutablePropertyReference0Impl

class GroupVideoCallAdapterProperty(activity: GroupVideoCallActivity) : MutablePropertyReference0Impl(activity,
    GroupVideoCallActivity::class.java,
    "groupVideoCallAdapter",
    "getGroupVideoCallAdapter()Lcom/obvaza/android/app/video_call/adapter/GroupVideoCallAdapter;",
    0) {
    override fun get(): Any? {
        return (this.receiver as GroupVideoCallActivity).groupVideoCallAdapter
    }

    /**
     * The cast throws for null or for any value that is not a GroupVideoCallAdapter, and the
     * property stays unchanged.
     */
    override fun set(value: Any?) {
        (this.receiver as GroupVideoCallActivity).groupVideoCallAdapter = value as GroupVideoCallAdapter
    }
}
