/*
 * Feeds a copied file list to the Android media scanner: the constructor connects only for a
 * non-empty list, onMediaScannerConnected requests one scan per file, and each completion
 * decrements a shared counter and passes the path and Uri to the callback.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri

import com.ss.android.evvidex.common.util.LogcatUtils

import java.io.File
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

class MediaScanHelper(context: Context, fileList: ArrayList<File>):MediaScannerConnection.MediaScannerConnectionClient{
    private val connection:MediaScannerConnection = MediaScannerConnection(context.applicationContext,this)
    private val files: ArrayList<File> = ArrayList(fileList)
    /**
     * Counts scans still outstanding, starting at the size of the copied list.
     */
    private val pending = AtomicInteger(files.size)
    private var callback:(String?,Uri?)->Unit ={_,_->}

    init {
        if(files.isNotEmpty()) {
            LogcatUtils.v("mediaScannerConnection connect")
            connection.connect()
        }
    }

    constructor(context: Context, fileList: ArrayList<File>, callback:(String?,Uri?)->Unit) : this(context, fileList) {
        this.callback = callback
    }

    override fun onMediaScannerConnected() {
       files.forEach {
           connection.scanFile(it.absolutePath,null)
           LogcatUtils.v("scan file ${it.path}")
       }
    }

    override fun onScanCompleted(path: String?, uri: Uri?) {
        // With three files, the third completion takes pending from 1 to 0, so the connection is
        // closed before the callback runs.
        if (pending.decrementAndGet() <= 0) {
            connection.disconnect()
        }
        callback(path, uri)
    }

}
