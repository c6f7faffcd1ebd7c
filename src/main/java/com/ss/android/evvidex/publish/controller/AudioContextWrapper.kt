package com.ss.android.evvidex.publish.controller

import android.content.Context
import android.content.ContextWrapper

/**
 * Serves the audio service from the application context instead of the wrapped one.
 */
class AudioContextWrapper(private val context: Context?, base: Context?) : ContextWrapper(base) {
    /**
     * Only the audio service is redirected; all other names resolve through the wrapped base.
     */
    override fun getSystemService(name: String): Any {
        if (Context.AUDIO_SERVICE == name) {
            return applicationContext.getSystemService(name)
        }
        return super.getSystemService(name)
    }

}
