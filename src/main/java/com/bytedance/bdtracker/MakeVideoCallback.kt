/*
 * Listener for video export: progress updates, a failure, or the finished output.
 */
package com.bytedance.bdtracker

interface MakeVideoCallback {
    fun onProgress(progress: Float)

    fun onError(what: Int, ext: Int, activeItemIndex: Float, msg: String?)

    fun onDone(outputFilePath: String, resourcePaths: List<String>)
}
