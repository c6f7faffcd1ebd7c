/*
 * Holds the emoji faces parsed from a bundled JSON asset and serves them as pages for a grid, plus
 * a few fixed selections chosen by code. loadFaces replaces the in-memory list on a background
 * thread and then calls the callback. getFacePage and the lookup helper read that list. The fixed
 * selections are lazy, so each one is computed once. If it is first read before a load finishes,
 * it keeps an empty or partial result.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.os.AsyncTask
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.comment.rich.face.FaceInfo
import java.io.BufferedReader
import java.io.InputStreamReader
import platform.nanoinject.NanoInject

/**
 * 表情相关页面数据管理
 */
object EmotionFaceRepository {
    /**
     * Gson comes from the NanoInject container rather than being created here.
     */
    private val gson: Gson = NanoInject.instance().get(Gson::class.java)


    /**
     * Starts empty and is replaced as a whole on each successful load. It is never changed in
     * place.
     */
    var faces: List<FaceInfo> = ArrayList()

    /**
     * 直接写死吧~
     */
    @JvmStatic
    val recommendAboveInputCodes: List<FaceInfo> by lazy {
        // Faces keep the order of the codes listed here. A code with no loaded face is skipped, so
        // the list can be shorter than eight.
        findFacesByCodes(arrayOf(28, 38, 51, 32, 60, 8, 21, 41))
    }

    /**
     * 直接写死吧~
     */
    val threeFastFaces: List<FaceInfo> by lazy {
        findFacesByCodes(arrayOf(52, 57, 53))
    }

    /**
     * 直接写死吧~
     */
    @JvmStatic
    val oneFastFace: List<FaceInfo> by lazy {
        findFacesByCodes(arrayOf(18))
    }

    /**加载表情*/
    fun loadFaces(context: Context, function: ((List<FaceInfo>) -> Unit)? = null) {
        // If faces are already loaded, the callback runs right away on the caller's thread. It
        // runs a second time after the reload, on a background thread.
        if (faces.isNotEmpty()) {
            function?.invoke(faces)
        }
        // The reload always runs, even when faces are cached, so each call reads and parses the
        // asset again.
        AsyncTask.execute {
            try {
                val reader = BufferedReader(
                    InputStreamReader(context.assets.open("tt_format_emotion.json"))
                )
                var line: String?
                val builder = StringBuilder()
                reader.use {
                    line = reader.readLine()
                    while (line != null){
                        builder.append(line)
                        line = reader.readLine()
                    }
                }

                val tempFaceList: List<FaceInfo> =
                    gson.fromJson(builder.toString(), object : TypeToken<List<FaceInfo?>?>() {}.type)
                faces = tempFaceList
                function?.invoke(faces)
            } catch (e: Throwable) {
                e.printStackTrace()
                function?.invoke(faces)
            }
        }
    }

    /**获取指定页的表情，不足一页时用空位补齐，末尾附加删除按钮*/
    fun getFacePage(page: Int): List<FaceInfo> {
        // Pages hold 20 faces. With 45 faces, page 2 has start 40, end 60 and size 45, which gives
        // 5 faces plus 15 blanks with code -2. The delete entry is then added, for 21 items.
        val start = page * 20
        val end = (page + 1) * 20
        if (start >= faces.size) {
            return ArrayList(faces)
        }
        val size = if (end > faces.size) faces.size else end
        val list = faces.subList(start, size).toMutableList()
        if (list.size < 20) {
            val i = 20 - list.size
            for (j in 0 until i) {
                FaceInfo().also {
                    it.code = -2
                }.also {
                    list.add(it)
                }
            }
        }
        FaceInfo().apply {
            code = -1
            name = "face_delete_icon.png"
        }.also {
            list.add(it)
        }
        return list
    }

    /**
     * For each code, takes the first face with that code, in the order of the codes. This scans
     * the whole face list once per code.
     */
    private fun findFacesByCodes(codes: Array<Int>): List<FaceInfo> {
        val result = ArrayList<FaceInfo>()
        for (code in codes) {
            for (face in faces) {
                if (face.code == code) {
                    result.add(face)
                    break
                }
            }
        }
        return result
    }
}
