package com.ss.android.evvidex.common.eventbus

/**
 * Posted when the upload service finds no failed upload task left in its cache.
 */
class NoCacheFailUploadTaskEvent
