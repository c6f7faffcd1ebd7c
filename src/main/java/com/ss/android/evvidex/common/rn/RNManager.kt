package com.ss.android.evvidex.common.rn

import android.app.Activity
import android.content.Intent

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper

import java.lang.ref.WeakReference

class RNManager(context: ReactApplicationContext, rnCallback: RNCallback?)
    : ReactContextBaseJavaModule(context) {

    /**
     * Held weakly so this module does not keep the host alive. get() may return null, and each
     * forward then does nothing.
     */
    private val mRnCallback: WeakReference<RNCallback> = WeakReference(rnCallback)
    /**
     * Request code for the chooser. Activity results with any other code leave the pending promise
     * alone.
     */
    private val imageRequest = 1
    /**
     * The pending picker result. It is non-null only between a launch and its resolve, reject or
     * replacement.
     */
    private var mPickerPromise: Promise? = null

    init {
        context.addActivityEventListener(object : ActivityEventListener {
            override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
                val activity = currentActivity
                if (requestCode == imageRequest && mPickerPromise != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        val uri = intent?.data
                        if (uri != null) {
                            val filePath = FileUtil.queryUriFilePath(activity, uri)
                            if (filePath.isNullOrEmpty())
                                mPickerPromise?.resolve("file://" + uri.path)
                            else
                                mPickerPromise?.resolve("file://" + filePath)

                        } else {
                            mPickerPromise?.reject("E_NO_IMAGE_DATA", "No image data found")
                        }
                    } else {
                        // Any result code other than RESULT_OK, including a cancel, rejects the
                        // promise.
                        mPickerPromise?.reject("E_PICKER_CANCELLED", "Image picker was cancelled")
                    }
                    // Cleared after settling so that a later result cannot settle the same promise
                    // twice.
                    mPickerPromise = null
                }

            }
        })
    }

    override fun getName(): String {
        return RNManager::class.java.simpleName
    }

    @ReactMethod
    fun resetFeedBackChatId(map: ReadableMap?) {
        map?.let {
            // Stores the id sent from JS under "feedback_max_id". A null map does nothing.
            val id = it.getInt("id")
            SharedPrefHelper.getInstance().sp.edit().putInt("feedback_max_id", id).apply()
        }
    }

    @ReactMethod
    fun moreOperate(arg: ReadableMap?) {
        if (arg != null) {
            // A missing "type" drops the call. The other keys default to "" when they are absent
            // or null, so only type can reach the callback as null.
            if (!arg.hasKey("type"))
                return
            val type = arg.getString("type")
            val url = if (arg.hasKey("url"))
                arg.getString("url") ?: ""
            else ""
            val title = if (arg.hasKey("title"))
                arg.getString("title") ?: ""
            else ""
            val content = if (arg.hasKey("content"))
                arg.getString("content") ?: ""
            else ""
            val image_url = if (arg.hasKey("image_url"))
                arg.getString("image_url") ?: ""
            else ""
            mRnCallback?.get()?.moreOperate(type, url, title, content, image_url)
        }
    }

    @ReactMethod
    fun openPhotoPickerViewController(promise: Promise) {
        // With no current activity nothing happens, and the promise is neither resolved nor
        // rejected.
        currentActivity?.let {
            // Only one promise is tracked. A second call rejects and replaces the first one.
            mPickerPromise?.reject("E_PICKER_REPLACED", "Image picker was opened again")
            mPickerPromise = promise
            try {
                val pickPhoto = Intent(Intent.ACTION_PICK)
                pickPhoto.type = "image/*"
                val wrapIntent = Intent.createChooser(pickPhoto, "Pick an image")
                currentActivity!!.startActivityForResult(wrapIntent, imageRequest)
            } catch (e: Throwable) {
                // If the chooser cannot be started, the pending promise is rejected.
                mPickerPromise?.reject("E_PICKER_FAILED", e)
                mPickerPromise = null
            }
        }
    }

    @ReactMethod
    fun open(arg: ReadableMap?) {
        if (arg != null) {
            // Same key handling as moreOperate, with the "site_id" key passed as siteId.
            if (!arg.hasKey("type"))
                return
            val type = arg.getString("type")
            val id = if (arg.hasKey("id"))
                arg.getString("id") ?: ""
            else ""
            val siteId = if (arg.hasKey("site_id"))
                arg.getString("site_id") ?: ""
            else ""
            mRnCallback?.get()?.open(type, id, siteId)
        }
    }

    @ReactMethod
    fun popViewController() {
        mRnCallback?.get()?.popViewController()
    }

    @ReactMethod
    fun closeGesture() {
        mRnCallback?.get()?.closeGesture()
    }

    @ReactMethod
    fun openGesture() {
        mRnCallback?.get()?.openGesture()
    }
}
