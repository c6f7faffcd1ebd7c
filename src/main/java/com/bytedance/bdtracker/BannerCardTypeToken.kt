/*
 * Gives Gson the full generic type of BannerCard for decoding banner feed entries.
 */
package com.bytedance.bdtracker

import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.common.model.bean.BannerCard

class BannerCardTypeToken : TypeToken<BannerCard>()
