package com.obvaza.android.app.video_filter.model

/**
 * Adds no fields. The subclass alone marks which tab the row belongs to.
 */
class PublishSharpActivityModel(name: String = "") : BasePublishModel(name)
