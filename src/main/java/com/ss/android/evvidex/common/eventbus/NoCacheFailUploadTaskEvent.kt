package com.ss.android.evvidex.common.eventbus

import java.io.Serializable

/**
 * Posted when the upload service finds no failed upload task left in its cache. Serializable,
 * since outside the main process it travels in a broadcast.
 */
class NoCacheFailUploadTaskEvent : Serializable
