package com.bytedance.bdtracker

/**
 * EventBus event: the image that a share waits for is ready.
 */
class ShareImagePreparedEvent
