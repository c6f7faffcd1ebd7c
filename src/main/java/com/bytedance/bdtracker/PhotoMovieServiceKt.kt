/*
 * Shortcut to PhotoMovieService.instance; throws UninitializedPropertyAccessException before
 * MovieSdkInitializer.initialize runs.
 */
package com.bytedance.bdtracker

val photoMovieService: PhotoMovieService
    get() = PhotoMovieService.instance
