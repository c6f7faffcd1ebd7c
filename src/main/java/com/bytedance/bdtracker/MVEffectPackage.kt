/*
 * Wraps a template effect and decodes its JSON extra string into a TemplateExtraInfo with Gson. It
 * returns a default TemplateExtraInfo when extra is null or decoding yields null, while malformed
 * JSON makes Gson throw.
 */
package com.bytedance.bdtracker

import com.google.gson.Gson
import com.ss.android.evvidex.photomovie.domain.TemplateExtraInfo
import com.ss.android.ugc.effectmanager.effect.model.Effect

data class MVEffectPackage(
    private var effect: Effect
) {

    fun getEffect(): Effect {
        return effect
    }

    /**
     * 解析模版的原始额外属性
     * @return TemplateExtraInfo 具体的额外属性，见 [TemplateExtraInfo]
     */
    fun parseExtraInfo(): TemplateExtraInfo {
        if (effect!!.extra == null) {
            logDebug("MVEffectPackage.parse.extra:${effect!!.extra}")
            return TemplateExtraInfo()
        }
        return (Gson().fromJson(effect!!.extra, TemplateExtraInfo::class.java)) ?: TemplateExtraInfo()
    }
}
