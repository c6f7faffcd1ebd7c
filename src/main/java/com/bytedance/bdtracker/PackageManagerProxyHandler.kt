package com.bytedance.bdtracker

import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Proxy handler for the hooked package manager: every call goes on to the original one.
 */
class PackageManagerProxyHandler(private val base: Any?) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        try {
            return method.invoke(base, *(args ?: arrayOf()))
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }
}
