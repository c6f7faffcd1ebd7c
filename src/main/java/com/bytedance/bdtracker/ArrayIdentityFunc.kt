/*
 * Supplies one shared FuncN that returns its vararg arguments as the same array, so a zip can pass
 * every result on untouched.
 */
package com.bytedance.bdtracker

import rx.functions.FuncN

internal class ArrayIdentityFunc private constructor() : FuncN<Array<Any?>> {

    companion object {
        val instance = ArrayIdentityFunc()
    }

    @Suppress("UNCHECKED_CAST")
    override fun call(vararg args: Any?): Array<Any?> {
        return identity(args as Array<Any?>)
    }

    private fun identity(array: Array<Any?>): Array<Any?> {
        return array
    }
}
