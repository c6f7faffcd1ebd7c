/*
 * Entry point for the template repository, movie makers and cache manager; MovieSdkInitializer
 * sets instance.
 */
package com.bytedance.bdtracker

interface PhotoMovieService {

    val templateRepository: PhotoMovieTemplateRepository

    val photoMovieMaker: PhotoMovieMaker

    val movieMaker: PhotoMovieMaker

    val cacheManager: PhotoMovieCacheManager

    companion object {
        lateinit var instance: PhotoMovieService
    }
}
