package com.bytedance.bdtracker

import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.model.bean.VideoCard

/**
 * Captures VideoCard as a Gson type for JsonUtil.fromJson.
 */
class VideoCardTypeToken : TypeToken<VideoCard>()
