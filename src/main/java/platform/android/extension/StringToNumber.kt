@file:JvmName("StringToNumberKt")

package platform.android.extension

/*
 * Numbers from strings that may be null or not numbers: those give 0.
 */

fun String?.toIntSafely(): Int = this?.trim()?.toIntOrNull() ?: 0

fun String?.toLongSafely(): Long = this?.trim()?.toLongOrNull() ?: 0L

fun String?.toDoubleSafely(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0
