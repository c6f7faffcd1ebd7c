/*
 * Checks and requests Android runtime permissions for a page (an activity, fragment or dialog
 * fragment) and reports each permission's result through a callback. checkAndRequestOnPermission
 * is the core: permissions already held are reported at once, and missing ones are requested under
 * a request code whose callback is stored in mRequestCallbackMap. The page must then pass its
 * permission result into onRequestPermissionResult, which answers the stored callback and any
 * queued duplicates, then clears both maps. checkAndRequestOnAllGranted folds the per-permission
 * answers into one boolean, and doubleRequestPermission adds denial-hint dialogs on top of it. The
 * request counter and mDupCallbackMap live in the companion object, so every delegate instance
 * shares them.
 */
package com.ss.android.evvidex.common.base

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bytedance.bdtracker.AppUtils.toBaseActivity
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.dialog.controller.TCDialogs

import java.util.LinkedList

import platform.android.util.ToastUtils
import platform.http.PageLifecycle

class TCPermissionDelegate
    /**
     * showToast and forceFinishIfNotGranted only take effect for requests made with
     * REQUEST_CODE_ON_START; checkPermissionOnAllGranted uses its own closePage flag instead.
     */
    constructor(private var showToast: Boolean = false,
                private var forceFinishIfNotGranted: Boolean = false) {

    companion object {
        /**
         * Code 0 marks the request made when a page starts, and only this code triggers the denial
         * toast and page close; -1 asks for a generated code.
         */
        const val REQUEST_CODE_ON_START = 0
        /**
         * Generated codes start here and are shared by all delegates, so they stay distinct from 0
         * and -1.
         */
        private var requestCode = 10001
        /**
         * Several permissions share one label, so storage, location or contacts appear only once
         * in a hint.
         */
        private val toastMap = hashMapOf(
                Manifest.permission.CAMERA to "相机",
                Manifest.permission.READ_EXTERNAL_STORAGE to "存储",
                Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
                Manifest.permission.ACCESS_FINE_LOCATION to "定位",
                Manifest.permission.ACCESS_COARSE_LOCATION to "定位",
                Manifest.permission.READ_CONTACTS to "联系人",
                Manifest.permission.GET_ACCOUNTS to "联系人",
                Manifest.permission.READ_PHONE_STATE to "电话"
        )

        // 以页面Activity类名为key，同一页面请求中重复申请时的回调
        private val mDupCallbackMap = HashMap<String, ArrayList<((permission: String, granted: Boolean, checked: Boolean) -> Unit)?>>()

        /**
         * Post-increment returns the current value and then advances it: the first call gives
         * 10001 and the next gives 10002.
         */
        private fun nextRequestCode(): Int = requestCode++

        fun mapPermissionToString(permissions: Array<out String>): String {
            // Holds labels already emitted, so duplicates become empty strings that the filter
            // then drops. Example: [CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
            // RECORD_AUDIO] gives the camera label, the storage label, "", "" and joins to two
            // labels in input order; a permission with no label is dropped.
            val set = LinkedList<String>()
            return permissions.map {
                if (toastMap.containsKey(it) && !set.contains(toastMap[it])) {
                    set.add(toastMap[it]!!)
                    toastMap[it]
                } else {
                    ""
                }
            }.filter {
                it?.isNotEmpty() == true
            }.joinToString("、")
        }

        /**
         * 根据页面类型取得权限代理，进行双重权限检查
         */
        @JvmStatic
        fun doubleCheckPermissionByLifecycle(pageLifecycle: PageLifecycle,
                                             permissions: Array<out String>,
                                             callback: (Boolean) -> Unit) {

            // Only these three page types provide a delegate; for any other page, or a null
            // delegate, the callback is never invoked.
            val tcPermissionDelegate: TCPermissionDelegate? = when (pageLifecycle) {
                is BaseActivity -> pageLifecycle.getPermissionDelegate()
                is BaseFragment -> pageLifecycle.permissionDelegate
                is BaseDialogFragment -> pageLifecycle.getPermissionDelegate()
                else -> null
            }

            tcPermissionDelegate?.doubleRequestPermission(pageLifecycle, permissions, whenGranted = callback)
        }
    }

    // Per-instance map from request code to the caller's per-permission callback; a stored value
    // may be null, and each entry is deleted when its result arrives.
    private val mRequestCallbackMap = SparseArray<((permission: String, granted: Boolean, checked: Boolean) -> Unit)?>();

    fun checkAndRequestOnPageCreate(lifecycle: PageLifecycle,
                                    savedInstanceState: Bundle?,
                                    permissions: Array<out String>,
                                    callback: (Boolean) -> Unit
    ) {
        // An empty list succeeds at once without touching either map.
        if (permissions.isEmpty()) {
            callback(true)
        } else if (savedInstanceState == null) {
            // A fresh page requests with code 0, so a denial can toast and close the page
            // according to the constructor flags.
            checkAndRequestOnAllGranted(lifecycle, permissions, REQUEST_CODE_ON_START, object: (Boolean) -> Unit {
                override fun invoke(granted: Boolean) {
                    callback(granted)
                }
            })
        } else {
            // After recreation it only checks and does not prompt again; with closePage true, any
            // missing permission shows the toast and closes the page whatever the constructor
            // flags say.
            checkPermissionOnAllGranted(lifecycle, permissions, true) { callback(it) }
        }
    }
    /**
     * 双重检查权限
     * @param rationalString: 权限被拒绝提示弹窗内的提示文案
     * @param whenGranted: 返回权限授权状态
     *
     * 1：全部授权时回调true
     * 2：被拒绝但仍可再次询问时，弹出权限被拒绝的提示框
     * 3：用户勾选不再提示（即shouldShowRequestPermissionRationale为false）时，先回调false，再弹出权限被拒绝的提示框
     * 4：android6以下版本直接回调false并toast提示
     */
    fun doubleRequestPermission(
            lifecycle: PageLifecycle,
            permissions: Array<out String>,
            rationalString: String = "", // 权限被拒绝提示弹窗内的提示文案：如：请在手机-》设置-》应用权限-》开启存储权限
            whenGranted: ((granted: Boolean) -> Unit)? = null) {

        // Without a base activity nothing is requested and whenGranted is never called.
        val activity = lifecycle.toBaseActivity() ?: return
        // 申请一次之后拒绝了再询问下
        checkAndRequestOnAllGranted(lifecycle, permissions, object : (Boolean) -> Unit {
            override fun invoke(granted: Boolean) {
                if (!granted) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        // True if at least one denied permission can still be prompted for; false
                        // when every one is permanently refused.
                        val shouldShowRequestPermissionRationale = permissions.any { activity.shouldShowRequestPermissionRationale(it) }
                        if (shouldShowRequestPermissionRationale) {
                            // true表示用户拒绝了但是没有勾选不再询问，false表示用户已经勾选不再提示，或者是系统授意用户永久拒绝了授权
                            TCDialogs.showPermissionDeniedHintDialog(lifecycle, arrayOf(*permissions), rationalString, canApply = true, whenGranted = whenGranted)
                        } else {
                            // The caller hears false before the dialog opens; the dialog also
                            // receives whenGranted.
                            whenGranted?.invoke(false)
                            // 用户已经勾选不再提示，或者用户点击了仅在本次授权提示框下的拒绝授权。
                            TCDialogs.showPermissionDeniedHintDialog(lifecycle, arrayOf(*permissions), rationalString, canApply = false, whenGranted = whenGranted)
                        }
                    } else {
                        whenGranted?.invoke(false)
                        // android6以下版本直接回调授权失败错误
                        ToastUtils.show(activity.getString(R.string.default_permission_request_failed_hint_text, mapPermissionToString(permissions)))
                    }
                } else {
                    whenGranted?.invoke(true)
                }
            }
        })
    }

    // 检查并且申请多个权限，全部被授权时返回true
    fun checkAndRequestOnAllGranted(lifecycle: PageLifecycle,
                                    permissions: Array<out String>,
                                    callback: (Boolean) -> Unit) {
        // -1 makes checkAndRequestOnPermission take a fresh code from nextRequestCode.
        checkAndRequestOnAllGranted(lifecycle, permissions, -1, callback)
    }

    /**
     * 所有权限检查完毕后回调是否全部被授权
     */
    fun checkAndRequestOnAllGranted(lifecycle: PageLifecycle,
                                    permissions: Array<out String>,
                                    requestCode: Int,
                                    callback: (Boolean) -> Unit) {

        val simpleName = lifecycle.javaClass.simpleName
        // Without a base activity the callback is never called.
        val activity = lifecycle.toBaseActivity()?: return

        if (permissions.isEmpty()) {
            callback(true)
        } else {
            // Answers can arrive in two batches: already-held permissions synchronously, and the
            // rest later through onRequestPermissionResult. The callback fires once, when one
            // answer per permission has been counted. Example: with three permissions and one
            // already held, count is 1 at first, and the two later results bring it to 3, giving
            // callback(false) with both denied permissions listed.
            var count = 0;
            var allGranted = true;
            val deniedPermissions = ArrayList<String>()
            checkAndRequestOnPermission(lifecycle, permissions, requestCode) { permission, granted, _ ->
                if (!granted) {
                    allGranted = false
                    deniedPermissions.add(permission)
                }
                count++
                if (count == permissions.size) {
                    // The caller is told before any toast or page close happens.
                    callback(allGranted)
                    if (allGranted) {
                        // 授权成功
                    } else {
                        if (requestCode == REQUEST_CODE_ON_START) {
                            // 权限被拒绝
                            if (showToast) {
                                // The hint names only the denied permissions, not every permission
                                // requested.
                                ToastUtils.show(activity
                                        .getString(R.string.default_permission_request_failed_hint_text
                                                , mapPermissionToString(deniedPermissions.toTypedArray())), Toast.LENGTH_LONG)
                            }
                            if (forceFinishIfNotGranted) {
                                // A dialog fragment is dismissed rather than finishing its host
                                // activity, the same choice closeCheckPage makes.
                                if(lifecycle is BaseDialogFragment) lifecycle.dismissAllowingStateLoss()
                                else lifecycle.toBaseActivity()?.finish()
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 权限没有被授予时，防止dialog弹出，需要做拦截，将dialog关闭
     */
    fun checkPermissionOnAllGranted(lifecycle: PageLifecycle,
                                    permissions: Array<out String>,
                                    closePage: Boolean = false,
                                    callback: (Boolean) -> Unit) {

        // Without a base activity the callback is never called.
        val activity = lifecycle.toBaseActivity() ?: return

        var success = true
        val deniedPermissions = ArrayList<String>()
        // Below Android 6 permissions are granted at install, so success stays true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            permissions.forEach {
                if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(it)
                    success = false
                }
            }
        }

        if (!success && closePage) {
            // This toast ignores showToast; closePage alone controls it.
            ToastUtils.show(activity.getString(R.string.default_permission_request_failed_hint_text, mapPermissionToString(deniedPermissions.toTypedArray())), Toast.LENGTH_LONG)
            closeCheckPage(lifecycle)
        }

        // The callback still runs after the page has been closed.
        callback(success)
    }

    @JvmOverloads
    fun checkAndRequestOnPermission(lifecycle: PageLifecycle,
                                    permissions: Array<out String>,
                                    callback: ((permission: String, granted: Boolean, checked: Boolean) -> Unit)? = null) {
        checkAndRequestOnPermission(lifecycle, permissions, -1, callback)
    }

    /**
     * 申请权限使用
     */
    @JvmOverloads
    fun checkAndRequestOnPermission(lifecycle: PageLifecycle,
                                    permissions: Array<out String>,
                                    requestCode: Int,
                                    callback: ((permission: String, granted: Boolean, checked: Boolean) -> Unit)? = null) {

        // With an empty list the callback is never invoked, so checkAndRequestOnAllGranted handles
        // the empty case itself.
        if (permissions.isEmpty()) return

        // permission check call back协议不一致
        val activity = lifecycle.toBaseActivity()?:return
        val simpleName = activity.javaClass.simpleName
        // The map lives in the companion object, so it is shared by every delegate and keyed only
        // by the activity's simple name. While an entry exists, a request is in flight for that
        // activity: the new callback is queued, and when the in-flight result arrives it is
        // answered once with the current state of its own permissions.
        if (mDupCallbackMap.containsKey(simpleName)) {
            // A key can map to an empty list, which marks a request in flight that nobody has
            // queued on yet.
            var list = mDupCallbackMap[simpleName]
            if (list == null) {
                list = arrayListOf()
                mDupCallbackMap[simpleName] = list
            }
            // onRequestPermissionResult calls each queued lambda once per result entry. This flag
            // makes the caller receive exactly one pass over its own permissions, read from the
            // current state and reported with checked set to false.
            var answered = false
            list.add { _, _, _ ->
                if (!answered) {
                    answered = true
                    permissions.forEach { p ->
                        callback?.invoke(p, ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED, false)
                    }
                }
            }
            // No request is made here; the queued caller relies on the result of the request
            // already in flight.
            return
        } else {
            // Marks this activity as having a request in flight until onRequestPermissionResult
            // removes the key.
            mDupCallbackMap[simpleName] = arrayListOf()
        }


        val err_permissions = ArrayList<String>()
        permissions.forEach {
            //android版本6以上时
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                err_permissions.add(it)
            } else { //android版本6以下时  或 检查有权限
                // Held permissions, or any permission below Android 6, are reported synchronously
                // with checked set to true.
                callback?.invoke(it, true, true)
                // When every permission is already granted, no request is in flight and the
                // marker for this activity is removed.
                if (mDupCallbackMap.containsKey(simpleName) && permissions.all { p ->
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                                    ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED
                        }) {
                    mDupCallbackMap.remove(simpleName)
                }
            }
        }

        // When some permissions are missing, the in-flight marker stays until the result arrives.
        if (!err_permissions.isEmpty()) {
            val err_permissions_array = err_permissions.toTypedArray()
            // A negative code is replaced by a generated one (for example -1 becomes 10001); 0 or
            // a caller's own code is kept as it is.
            val err_requestCode = if (requestCode < 0) nextRequestCode() else requestCode
            // Only Activity and Fragment pages issue a request. A fragment receives its result in
            // its own onRequestPermissionsResult, which must forward it here with the same code.
            when (lifecycle) {
                is Activity -> {
                    // The callback is stored before the request so that the result can find it by
                    // code.
                    mRequestCallbackMap.put(err_requestCode, callback)
                    ActivityCompat.requestPermissions(activity, err_permissions_array, err_requestCode)
                }
                is Fragment -> {
                    mRequestCallbackMap.put(err_requestCode, callback)
                    lifecycle.requestPermissions(err_permissions_array, err_requestCode)
                }
            }
        }
    }

    /**
     * request permission callback
     */
    fun onRequestPermissionResult(lifecycle: PageLifecycle, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        val simpleName = lifecycle.javaClass.simpleName
        // SparseArray.get returns null for an unknown code.
        val callback = mRequestCallbackMap.get(requestCode)

        val activity = lifecycle.toBaseActivity()?:return

        // A code with no stored callback, either unknown or registered as null, still releases
        // the shared queue before the code is cleared.

        val activitySimpleName = activity.javaClass.simpleName

        // Queued duplicate callbacks are read before the key is removed further down.
        val list = mDupCallbackMap[activitySimpleName]

        val failedPermissions = ArrayList<String>()
        // The index guard skips grant results that have no matching permission name.
        grantResults.forEachIndexed { index, i ->
            if (index < permissions.size) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    // Failed permissions are collected for the start-request toast below.
                    failedPermissions += permissions[index]
                    callback?.invoke(permissions[index], false, false)
                    list?.forEach {
                        it?.invoke(permissions[index], false, false)
                    }
                } else {
                    callback?.invoke(permissions[index], true, false)
                    list?.forEach {
                        it?.invoke(permissions[index], true, false)
                    }
                }
            }
        }
        // Removing the marker lets the next request for this activity go ahead instead of being
        // queued.
        if (mDupCallbackMap.containsKey(activitySimpleName)) {
            mDupCallbackMap.remove(activitySimpleName)
        }
        // With a stored callback, checkAndRequestOnAllGranted shows the toast and closes the page.
        if (callback == null && !failedPermissions.isEmpty() && requestCode == REQUEST_CODE_ON_START) {
            // This toast, unlike the one in checkPermissionOnAllGranted, respects showToast.
            if (showToast) {
                ToastUtils
                        .show(activity.getString(R.string.default_permission_request_failed_hint_text, mapPermissionToString(failedPermissions.toTypedArray()))
                                , Toast.LENGTH_LONG)
            }
            if (forceFinishIfNotGranted) {
                closeCheckPage(lifecycle)
            }
        }
        // Deleting the code means a later result with the same code finds no callback.
        mRequestCallbackMap.delete(requestCode)
    }

    // Dialog fragments are dismissed and any other page finishes its activity; without a base
    // activity nothing happens.
    private fun closeCheckPage(lifecycle: PageLifecycle) {
        val baseActivity = lifecycle.toBaseActivity() ?: return
        when (lifecycle) {
            is BaseDialogFragment -> lifecycle.dismissAllowingStateLoss()
            else -> baseActivity.finish()
        }
    }
}
