package com.obvaza.android.app.video_filter.model

/**
 * Adds no fields. The subclass alone marks which tab the row belongs to.
 */
class PublishAtFriendsModel(name: String = "") : BasePublishModel(name)
