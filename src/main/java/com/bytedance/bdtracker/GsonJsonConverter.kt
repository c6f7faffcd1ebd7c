/*
 * Adapts Gson to IJsonConverter, parsing a JSON stream into the requested class and turning any
 * object back into a JSON string.
 */
package com.bytedance.bdtracker

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.ss.android.ugc.effectmanager.common.listener.IJsonConverter

import java.io.InputStream
import java.io.InputStreamReader

class GsonJsonConverter : IJsonConverter {
    override fun <T> convertJsonToObj(json: InputStream?, cls: Class<T>): T? {
        var reader: JsonReader? = null
        try {
            // Any parse or read failure is printed and gives null; the finally block closes the
            // reader, and with it the caller's stream, either way.
            reader = JsonReader(InputStreamReader(json))
            return Gson().fromJson(reader, cls)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    override fun <T> convertObjToJson(obj: T): String {
        return Gson().toJson(obj)
    }

}
