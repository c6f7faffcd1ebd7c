/*
 * Runs submit tasks one at a time: enqueue starts work only when idle, and each task's failure or
 * finish callback cancels that task and starts the next. On failure the error handler, if set,
 * runs first, then a toast shows the error message, or a network-error string when the message is
 * empty.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.publish.submit.BeatSubmitVideoTask
import java.util.LinkedList

object BeatSubmitQueue {
    private val pendingTasks = LinkedList<BeatSubmitVideoTask>()
    private var running = false
    private var errorHandler: ((Throwable) -> Unit)? = null

    fun enqueue(task: BeatSubmitVideoTask) {
        // push and poll both work on the list head, so the newest waiting task runs next.
        pendingTasks.push(task)
        if (!running) {
            processNext()
        }
    }

    fun setErrorHandler(onError: (Throwable) -> Unit) {
        errorHandler = onError;
    }

    fun clearErrorHandler() {
        errorHandler = null
    }

    private fun processNext() {
        running = true;
        if (pendingTasks.isEmpty()) {
            running = false
            return;
        }
        val task = pendingTasks.poll()
        task.start({
            errorHandler?.invoke(it)
            if ((it.message?.length ?: 0) > 0) {
                platform.android.util.ToastUtils.show(it.message)
            } else {
                platform.android.util.ToastUtils.show(com.kedian.wei.R.string.ss_error_network_error)
            }
            task.cancel()
            processNext()
        }, {
            task.cancel()
            processNext()
        });
    }
}
