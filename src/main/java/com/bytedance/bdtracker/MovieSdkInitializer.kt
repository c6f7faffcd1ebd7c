package com.bytedance.bdtracker

import android.content.Context

object MovieSdkInitializer {

    /**
     * Call this before photoMovieService is read, because it sets the lateinit instance.
     */
    fun initialize(ctx: Context, z: Boolean) {
        this.configure(ctx, z)
    }

    private fun configure(context: Context, z: Boolean) {
        PhotoMovieService.instance = PhotoMovieServiceImpl(context.applicationContext, z)
    }
}
