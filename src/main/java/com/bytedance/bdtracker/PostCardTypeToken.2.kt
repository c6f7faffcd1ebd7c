package com.bytedance.bdtracker

import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * Gson type token that captures PostCard for JsonUtil.fromJson; it can only be constructed inside
 * this module.
 */
class PostCardTypeToken internal constructor() : TypeToken<PostCard>()
