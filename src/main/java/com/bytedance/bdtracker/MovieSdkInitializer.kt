/*
 * Installs a PhotoMovieServiceImpl built on the application context as PhotoMovieService.instance;
 * run it before any service access.
 */
package com.bytedance.bdtracker

import android.content.Context

object MovieSdkInitializer {

    fun initialize(ctx: Context, testingChannel: Boolean) {
        this.configure(ctx, testingChannel)
    }

    private fun configure(context: Context, testingChannel: Boolean) {
        PhotoMovieService.instance = PhotoMovieServiceImpl(context.applicationContext, testingChannel)
    }
}
