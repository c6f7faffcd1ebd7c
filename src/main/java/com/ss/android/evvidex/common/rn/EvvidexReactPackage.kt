package com.ss.android.evvidex.common.rn

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Gives the React Native pages the app's native module, RNManager, which hands their requests
 * to the hosting page's RNCallback.
 */
class EvvidexReactPackage(private val rnCallback: RNCallback?) : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
            listOf(RNManager(reactContext, rnCallback))

    override fun createJSModules(): List<Class<out JavaScriptModule>> = emptyList()

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
