package com.bytedance.bdtracker

import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.model.bean.VideoCard

/**
 * Gson type token that captures VideoCard for JsonUtil.fromJson; it can only be constructed inside
 * this module.
 */
class VideoCardTypeToken internal constructor() : TypeToken<VideoCard>()
