/*
 * RxJava mapping step that, for each emitted string, deletes the files under the folder given at
 * construction and emits Unit.
 */
package com.ss.android.evvidex.publish.controller

import com.ss.android.evvidex.common.util.FileUtil

import rx.functions.Func1

/**
 * @功能:删除指定目录下的文件，忽略传入的值
 */
class DeleteFolderAction(private val folderPath:String): Func1<String, Unit> {
    override fun call(t: String?) {
        deleteFolder(t)
    }

    /**
     * The passed value is not used; only folderPath decides what gets deleted.
     */
    private fun deleteFolder(t:String?){
        FileUtil.deleteFolderFile(folderPath, false)
    }
}
