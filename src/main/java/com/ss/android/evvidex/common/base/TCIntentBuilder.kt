/*
 * Builds one Intent through chained calls, each of which writes into the same Intent and returns
 * the builder.
 */
package com.ss.android.evvidex.common.base

import android.content.Intent
import android.os.Parcelable
import com.ss.android.evvidex.application.EvviDexApplication
import java.io.Serializable

class TCIntentBuilder {
    /**
     * build() hands out this same instance, so appends made after build() still change the
     * returned Intent.
     */
    private val intent = Intent()
    
    fun appendPageRefer(refer: String): TCIntentBuilder {
        intent.putExtra("referer", refer)
        return this
    }
    
    
    /**
     * Reusing a key overwrites the earlier value, as putExtra does for any type.
     */
    fun append(key: String, value: String): TCIntentBuilder {
        intent.putExtra(key, value)
        return this
    }
    
    fun append(key: String, value: Long): TCIntentBuilder {
        intent.putExtra(key, value)
        return this
    }
    
    fun append(key: String, value: Boolean): TCIntentBuilder {
        intent.putExtra(key, value)
        return this
    }
    
    fun append(key: String, value: Int): TCIntentBuilder {
        intent.putExtra(key, value)
        return this
    }
    
    fun appendObject(key: String, value: Serializable?): TCIntentBuilder {
        intent.putExtra(key, value)
        return this
    }
    
    fun appendObject(key: String, value: Parcelable?): TCIntentBuilder {
        intent.putExtra(key, value)
        return this
    }
    
    /**
     * Makes the Intent explicit: the target class is resolved against the application context, and
     * delivery is limited to this app's package.
     */
    fun append(clz: Class<*>): TCIntentBuilder {
        intent.setClass(EvviDexApplication.instance(), clz)
        intent.setPackage(EvviDexApplication.instance().packageName)
        return this
    }
    
    fun build(): Intent {
        return intent
    }
}
