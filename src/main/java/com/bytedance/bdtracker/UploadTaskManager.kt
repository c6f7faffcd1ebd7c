/*
 * Runs picture-blog publish tasks one at a time through a singleton: enqueue starts a task at once
 * when nothing is running and otherwise puts it in a priority queue, while onTaskFinished and
 * onTaskFailed clear the current task and start the next queued one. The companion also manages an
 * on-disk cache under the upload directory and user id, where each entry in the entity folder can
 * be saved, read back, turned into tasks or deleted.
 */
package com.bytedance.bdtracker

import android.content.Context

import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.publish.model.PublishPicBlogCacheModel

import java.io.File
import java.util.PriorityQueue
import java.util.Queue

public class UploadTaskManager private constructor() {
    // 任务队列
    private val taskQueue: Queue<PicBlogPublishTask> = PriorityQueue()
    // 当前正在执行的task
    private var currentTask: PicBlogPublishTask? = null

    /**
     * 添加task 到队列中
     */
    public fun enqueue(task: PicBlogPublishTask) {
        // Duplicates are found with equals, checked against both the queue and the running task,
        // and are silently ignored.
        if (!taskQueue.contains(task) && currentTask != task) {
            if (currentTask == null) {
                currentTask = task
                currentTask?.startPublish()
            } else {
                // Queued tasks come out in their natural ordering, which PriorityQueue requires to
                // be Comparable, not in arrival order.
                taskQueue.offer(task)
            }
        }
        LogUtil.i("Add-UploadTaskManager-TaskQueue's Size is: " + taskQueue.size)
    }

    /**
     * 任务完成
     */
    public fun onTaskFinished() {
        // Only a finished task drops its cache; onTaskFailed keeps it, so a failed task's entry
        // stays available to loadCachedTasks.
        currentTask?.clearTaskCache()
        currentTask = null
        LogUtil.i("Finished-UploadTaskManager-TaskQueue's Size is: " + taskQueue.size)
        if (!taskQueue.isEmpty()) {
            currentTask = taskQueue.poll()
            currentTask?.startPublish()
        }
    }

    /**
     * Task 失败回调
     */
    public fun onTaskFailed() {
        // Unlike onTaskFinished, the failed task's cache is left in place before the next task
        // starts.
        currentTask = null
        LogUtil.i("Failed-UploadTaskManager-TaskQueue's Size is: " + taskQueue.size)
        if (!taskQueue.isEmpty()) {
            currentTask = taskQueue.poll()
            currentTask?.startPublish()
        }
    }

    companion object {
        /**
         * The cache paths below are built once when the companion initialises, so they keep the
         * userId read at that moment.
         */
        private val sharedManager = UploadTaskManager()
        // 缓存根目录
        private val cacheRootDir = AppUtils.getUploadDirPath() + File.separator + AccountManager.userId
        // entry root
        private val entryDir = cacheRootDir + File.separator + "entity"

        public val manager: UploadTaskManager
            get() = sharedManager


        /**
         * 本地缓存路径
         */
        public val cacheRoot: String
            get() = cacheRootDir


        /**
         * 缓存的task列表
         */
        public val entryDirPath: String
            get() = entryDir

        public fun getEntryDir(): String = entryDir

        @JvmStatic
        public fun getInstance(): UploadTaskManager {
            return manager
        }

        @JvmStatic
        public fun saveCache(publishPicBlogCacheModel: PublishPicBlogCacheModel) {
            // Writes the model's JSON into the entity folder under the picBlog's
            // compressedDirName, passing null as the name when picBlog is null.
            val entryFilePath = entryDirPath
            val text = publishPicBlogCacheModel.toJson()
            val picBlog = publishPicBlogCacheModel.picBlog
            FileUtil.writeFile(entryFilePath, picBlog?.compressedDirName, text)
        }

        @JvmStatic
        public fun loadCache(): PublishPicBlogCacheModel? {
            val entryFile = File(entryDirPath)
            // Parses only the first entry returned by listFiles, whose order is not guaranteed; a
            // missing or empty folder gives null.
            if (entryFile.exists() && entryFile.isDirectory()) {
                val files = entryFile.listFiles()
                if (files.isEmpty()) {
                    return null
                }
                val file = entryFile.listFiles()[0]
                val content = FileUtil.readFile(file.absolutePath)
                return PublishPicBlogCacheModel.parseJson(content)
            }
            return null
        }


        @JvmStatic
        public fun loadCachedTasks(context: Context, referer: String?): ArrayList<PicBlogPublishTask> {
            val taskList = ArrayList<PicBlogPublishTask>()
            val entryFile = File(entryDirPath)
            if (entryFile.isDirectory()) {
                val files = entryFile.listFiles()
                if (files != null) {
                    // Each entry name in the entity folder is reused as a folder name directly
                    // under the cache root to form the task's source path, so entity/abc pairs
                    // with cacheRoot/abc.
                    for (folder in files) {
                        val rootPath = cacheRoot
                        val separator = File.separator
                        val cacheFileSource = rootPath + separator + folder.getName()
                        val entryDirPath = folder.getAbsolutePath()
                        val ref = if (referer == null) "" else referer
                        val task = PicBlogPublishTask(context, cacheFileSource, entryDirPath, ref)
                        taskList.add(task)
                    }
                }
            }
            return taskList
        }

        @JvmStatic
        public fun deleteCacheFile(failCacheFilePath: String): Boolean {
            return FileUtil.deleteFile(failCacheFilePath)
        }

        @JvmStatic
        public fun clearCache(): Boolean {
            val entryFile = File(entryDirPath)
            if (entryFile.isDirectory()) {
                // Deletes the entity folder and everything in it; returns false when it is not a
                // directory.
                return entryFile.deleteRecursively()
            }
            return false
        }
    }
}
