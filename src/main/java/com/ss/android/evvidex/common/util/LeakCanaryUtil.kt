/*
 * Clears references that system singletons and the input method manager keep to an activity, so
 * the activity can be collected once it is gone. eliminateOddLeak first checks Build.BRAND against
 * two vendor names and, on a match, uses reflection to null the mContext field of two
 * vendor-specific singletons. It then walks the InputMethodManager's view fields and nulls each
 * one whose view belongs to the given activity. Each reflective step has its own try, so a missing
 * class or field skips only that step.
 */
package com.ss.android.evvidex.common.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.view.explore.HeaderUtils
import java.lang.reflect.Field

object LeakCanaryUtil {
    @JvmStatic
    fun initLeakCanary(app: EvviDexApplication) {
    }

    @JvmStatic
    fun isInAnalyzerProcess(app: EvviDexApplication): Boolean {
        return false
    }

    /**
     * The brand-specific part nulls each singleton's mContext no matter which activity it holds,
     * while the input method part only clears views that belong to this activity.
     */
    @JvmStatic
    fun eliminateOddLeak(activity: Activity) {
        //不知道为啥华为的系统会在点击焦点的时候会创建gesture，但是没有释放，导致发生了泄漏
        try {
            val brand = Build.BRAND
            if (brand.contains("HUAWEI", ignoreCase = true) || brand.contains("HONOR", ignoreCase = true)) {
                //gesture
                try {
                    val clazz = Class.forName("android.gestureboost.GestureBoostManager")
                    var field = clazz.getDeclaredField("sGestureBoostManager")
                    field.isAccessible = true
                    // Reading a static field ignores the receiver, so this fetches the singleton
                    // instance itself.
                    val value = field[clazz]
                    field = clazz.getDeclaredField("mContext")
                    field.isAccessible = true
                    // If the singleton is null, setting an instance field on it throws, and the
                    // catch skips this step.
                    field[value] = null
                } catch (e: Exception) {
                }
                //fastgrab
                try {
                    val clazz = Class.forName("android.rms.iaware.FastgrabConfigReader")
                    var field = clazz.getDeclaredField("mFastgrabConfigReader")
                    field.isAccessible = true
                    val value = field[clazz]
                    field = clazz.getDeclaredField("mContext")
                    field.isAccessible = true
                    field[value] = null
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
            // A failure outside the inner tries, such as a null Build.BRAND, returns here and
            // skips the input method cleanup below.
            return
        }

        //hack fix leak
        try {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (imm != null) {
                // getDeclaredField only sees fields declared on the concrete class, so any name
                // that class lacks is skipped by the continue below.
                val strs = arrayOf("mCurRootView", "mServedView", "mNextServedView", "mLastSrvView")
                for (param in strs) {
                    val f: Field
                    try {
                        f = imm.javaClass.getDeclaredField(param)
                    } catch (t: Throwable) {
                        continue
                    }
                    f.isAccessible = true
                    val v = f[imm]
                    if (v is View) {
                        // Only views whose owning activity, as resolved by
                        // HeaderUtils.getActivityContext, is this activity are cleared; references
                        // held for another activity stay intact.
                        val acti = HeaderUtils.getActivityContext(param, v)
                        if (acti == activity) {
                            f[imm] = null
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogcatUtils.logException(e)
        }
        //end hack
    }
}
