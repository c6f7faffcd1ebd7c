/*
 * Gson adapter that writes an AdjustFilterParam subclass as an object with "classname" holding its
 * runtime class and "instance" holding its fields, and reads it back by loading that class. A
 * plain AdjustFilterParam is written as an empty object, so it reads back as a new default
 * AdjustFilterParam. A missing class name, a null context or any exception while reading also
 * yields that default.
 */
package com.bytedance.bdtracker

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ss.android.evvidex.publish.adjust.params.AdjustFilterParam

import java.lang.reflect.Type

/**
 * Serializes adjust filter params to JSON together with their concrete class name.
 */
class AdjustFilterParamAdapter : JsonDeserializer<AdjustFilterParam>, JsonSerializer<AdjustFilterParam> {

    override fun deserialize(json: JsonElement?, type: Type?, context: com.google.gson.JsonDeserializationContext?): AdjustFilterParam {
        return try {
            val jsonObject = json?.asJsonObject
            val className = jsonObject?.get(CLASS_NAME)?.asString
            if (!className.isNullOrEmpty() && context != null) {
                // Class.forName loads the recorded subclass so the "instance" element is read as
                // that concrete type; an unknown name throws and ends in the catch below.
                context.deserialize<AdjustFilterParam>(jsonObject!!.get(INSTANCE), Class.forName(className))
            } else {
                AdjustFilterParam()
            }
        } catch (throwable: Throwable) {
            AdjustFilterParam()
        }
    }

    override fun serialize(src: AdjustFilterParam?, type: Type?, context: JsonSerializationContext?): JsonElement {
        val jsonObj = JsonObject()
        // src must be non-null here; a null src throws before anything is written.
        val className = src!!.javaClass.name
        if (className == AdjustFilterParam::class.java.name) {
            return jsonObj
        }
        jsonObj.addProperty(CLASS_NAME, className)
        context?.run {
            // With a null context, only the class name is written and reading yields the recorded
            // subclass built from a missing "instance".
            jsonObj.add(INSTANCE, serialize(src))
        }
        return jsonObj
    }

    companion object {
        private const val CLASS_NAME = "classname"
        private const val INSTANCE = "instance"
    }
}
