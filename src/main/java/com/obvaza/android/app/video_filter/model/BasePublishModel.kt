package com.obvaza.android.app.video_filter.model

/**
 * Row of a publish-tag list (PublishAdapter); each tab has its own subclass.
 */
open class BasePublishModel(var name: String = "")
