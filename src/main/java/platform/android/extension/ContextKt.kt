/*
 * Context extensions that forward resource lookups and display density to the Resources
 * extensions, which choose calls by API level.
 */
@file:JvmName("ContextKt")

package platform.android.extension

import android.content.Context

/**
 * getDrawable(id)被弃用，所以在21以上使用带了两个参数的，21以下使用一个参数的
 */
fun Context.findDrawable(id: Int) = this.resources.findDrawable(id)

fun Context.findColor(id: Int) = this.resources.findColor(id)

fun Context.findString(id: Int) = this.resources.findString(id)

fun Context.findString(id: Int, vararg formatArgs: Any) = this.resources.findString(id, *formatArgs)

val Context.density: Float
    get() = this.resources.density
