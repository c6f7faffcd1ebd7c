package com.bytedance.bdtracker

import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * The subclass keeps the generic argument, so Gson can read PostCard from getType().
 */
class PostCardTypeToken : TypeToken<PostCard>()
