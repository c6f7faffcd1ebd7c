package com.bytedance.bdtracker

import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * The subclass keeps the generic argument, so Gson can read PostCard from getType().
 * Gson type token that captures PostCard for JsonUtil.fromJson; it can only be constructed inside
 * this module.
 */
class PostCardTypeToken internal constructor() : TypeToken<PostCard>()
