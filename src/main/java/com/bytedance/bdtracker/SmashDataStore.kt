/*
 * Stores and loads objects of type T as JSON strings in the sp_app_smash_data preferences, using
 * the injected Gson for both directions. putValue serializes and applies asynchronously through
 * the editor. getValue parses whatever string is stored under the key and returns null when Gson
 * reports malformed JSON.
 */
package com.bytedance.bdtracker

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper

import platform.nanoinject.NanoInject

/**
 * app的smash数据存储
 */
open class SmashDataStore<T> {

    //文件名
    private val fileName="sp_app_smash_data"

    private val prefs=SharedPrefHelper.getInstance().getSp(fileName)

    /**
     * 获取数据
     */
    fun getValue(key:String,classOfT:Class<T>):T?{
        // Only JsonSyntaxException is caught below; any other failure from Gson propagates to the
        // caller.
        val json=prefs.getString(key,"")
        val gson=NanoInject.instance().get(Gson::class.java)
        return try {
            gson.fromJson(json,classOfT)
        }catch (e:JsonSyntaxException){
            null
        }
    }

    /**
     * 保存数据
     */
    fun putValue(key: String, value:T){
        val editor=prefs.edit()
        editor.putString(key,NanoInject.instance().get(Gson::class.java).toJson(value))
        editor.apply()
    }
}
