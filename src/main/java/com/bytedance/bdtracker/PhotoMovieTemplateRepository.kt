/*
 * Suspending source of photo movie templates and, by effect id, their effect packages; either call
 * may throw.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate

interface PhotoMovieTemplateRepository {

    @Throws(Exception::class)
    suspend fun listTemplates(): List<PhotoMovieTemplate>

    @Throws(Exception::class)
    suspend fun loadEffectPackage(effectId: String): MVEffectPackage
}
