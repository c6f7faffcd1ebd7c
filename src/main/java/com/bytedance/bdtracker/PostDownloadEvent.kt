package com.bytedance.bdtracker

/**
 * EventBus event: the images of the post postId were downloaded once more.
 */
class PostDownloadEvent(@JvmField val postId: String)
