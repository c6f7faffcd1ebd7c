package com.bytedance.bdtracker

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate
import com.ss.android.ugc.effectmanager.effect.model.Effect
import java.io.File

/**
 * The film templates installed on the device: each folder under packageDir is one unpacked
 * template package, named by its effect id, holding an effect.json with its name and extra
 * (the template's TemplateExtraInfo as a JSON string). The effect platform that the templates
 * come from is an outside service; with testingChannel the "test" sub-folder is read instead.
 */
class MovieTemplateRepoImpl(
    private val context: Context,
    private val packageDir: String,
    private val testingChannel: Boolean,
) : PhotoMovieTemplateRepository {

    private val rootDir: File
        get() = if (testingChannel) File(packageDir, "test") else File(packageDir)

    override suspend fun listTemplates(): List<PhotoMovieTemplate> {
        val dirs = rootDir.listFiles()?.filter { File(it, DESCRIPTOR).isFile }?.sortedBy { it.name } ?: emptyList()
        return dirs.map { dir ->
            val effect = readEffect(dir)
            PhotoMovieTemplate(effect.id ?: dir.name, effect)
        }
    }

    override suspend fun loadEffectPackage(effectId: String): MVEffectPackage {
        val dir = File(rootDir, effectId)
        if (!File(dir, DESCRIPTOR).isFile) {
            throw IllegalStateException("template $effectId is not installed")
        }
        return MVEffectPackage(readEffect(dir))
    }

    private fun readEffect(dir: File): Effect {
        val gson = Gson()
        val descriptor = gson.fromJson(File(dir, DESCRIPTOR).readText(), JsonObject::class.java) ?: JsonObject()
        descriptor.addProperty("id", descriptor.get("id")?.asString ?: dir.name)
        descriptor.addProperty("effect_id", descriptor.get("effect_id")?.asString ?: dir.name)
        descriptor.addProperty("unzipPath", dir.absolutePath)
        return gson.fromJson(descriptor, Effect::class.java)
    }

    companion object {
        private const val DESCRIPTOR = "effect.json"
    }
}
