package com.bytedance.bdtracker

import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.model.bean.VideoCard

/**
 * The subclass keeps the generic argument, so Gson can read VideoCard from getType().
 */
class VideoCardTypeToken : TypeToken<VideoCard>()
