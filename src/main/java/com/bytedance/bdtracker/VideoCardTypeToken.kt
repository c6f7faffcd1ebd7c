package com.bytedance.bdtracker

import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.model.bean.VideoCard

/**
 * The subclass keeps the generic argument, so Gson can read VideoCard from getType().
 * Captures VideoCard as a Gson type for JsonUtil.fromJson; it can only be constructed inside
 * this module.
 */
class VideoCardTypeToken internal constructor() : TypeToken<VideoCard>()
