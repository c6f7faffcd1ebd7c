/*
 * Builds the service's parts on demand, all rooted in one base folder: storageDir when given, else
 * the app's external files ve folder. Package, workspace, transformed and output subfolders hang
 * under it. The repository, shared maker and cache manager are each created lazily once, while
 * movieMaker is built anew on every read.
 */
package com.bytedance.bdtracker

import android.content.Context

class PhotoMovieServiceImpl(
        private val ctx: Context,
        private val testingChannel: Boolean = false,
        private val storageDir: String? = null
) : PhotoMovieService {

    override val templateRepository: PhotoMovieTemplateRepository
        get() = movieTemplateRepository

    val movieTemplateRepository: MovieTemplateRepoImpl by lazy {
        MovieTemplateRepoImpl(ctx, packageDir, testingChannel)
    }

    override val photoMovieMaker: PhotoMovieMaker by lazy {
        PhotoMovieMaker(ctx, workspaceDir, transformedDir, outputDir)
    }

    /**
     * 每次访问都创建新的实例
     */
    override val movieMaker: PhotoMovieMaker
        get() = PhotoMovieMaker(ctx, workspaceDir, transformedDir, outputDir)

    override val cacheManager: PhotoMovieCacheManager by lazy {
        PhotoMovieCacheManager(transformedDir)
    }

    private val baseDir: String
        get() {
            if (null != this.storageDir) return this.storageDir!!
            // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
            // throws; the path is recomputed on every access.
            return ctx.getExternalFilesDir("/ve")!!.absolutePath
        }

    private val packageDir: String
        get() = baseDir + "/package"

    private val workspaceDir: String
        get() = baseDir + "/workspace"

    private val transformedDir: String
        get() = baseDir + "/transformed"

    private val outputDir: String
        get() = baseDir + "/output"
}
