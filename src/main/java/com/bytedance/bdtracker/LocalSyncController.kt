/*
 * Keeps the account's bind info in step with a remote bind service. Each public call that reaches
 * the service first needs a logged-in account. On the callback it reads the info from
 * AccountManager, changes one or two flags and writes the whole object back. The local checks only
 * combine the stored flags with an app setting.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager

/**
 * 头条号的绑定控制器
 */
object LocalSyncController {
    /**
     * 检查授权码是否授权成功
     * @param code String
     * @param callBack Function1<Boolean, Unit>
     */
    fun verifyCode(code: String, callBack: (Boolean) -> Unit) {
        // When logged out the method returns without ever calling callBack, so callers get no
        // answer.
        if (!AccountManager.isLogin) return
        // The bind flag is saved before localSyncOpened, so callBack runs after both writes are
        // stored.
        DbOpenApi.bindDbOpenApp(code) { isVerifySuccess ->
            setBind(isVerifySuccess)
            //如果校验成功就默认就打开同步按钮
            if(isVerifySuccess) setLocalSyncOpened(true)
            callBack.invoke(isVerifySuccess)
        }
    }

    /**
     *刷新同步按钮的状态
     */
    fun refreshLocalSyncOpened() {
        if (!AccountManager.isLogin) return
        DbOpenApi.getDbOpenBindStatus { bindStatus ->
            bindStatus?.apply {
                // The fetched status replaces the stored info, but the stored localSyncOpened is
                // copied onto it first so the user's local choice survives; a null status changes
                // nothing.
                localSyncOpened = AccountManager.getDbOpenInfo().localSyncOpened
                AccountManager.modifyAccountDbOpenInfo(this)
            }
        }

    }

    //同步开关状态，成功后更新按钮的显示状态
    fun updateBindState(opened: Boolean) {
        if (!AccountManager.isLogin) return
        // Only a successful sync changes the stored switch state; on failure nothing is saved.
        DbOpenApi.syncDbOpenSwitch(opened) {
            if (it)
                setSwitchButtonShow(opened)

        }
    }

    fun isLocalSyncEnabled(): Boolean {
        val dbOpenInfo = AccountManager.getDbOpenInfo()
        return dbOpenInfo.isBind && dbOpenInfo.localSyncOpened
    }

    fun setLocalSyncOpened(isOpened: Boolean) {
        with(AccountManager.getDbOpenInfo()) {
            localSyncOpened = isOpened
            AccountManager.modifyAccountDbOpenInfo(this)
        }
    }

    fun isSwitchVisible(): Boolean {
        val dbOpenInfo = AccountManager.getDbOpenInfo()
        // Visible only when bound, the stored switch flag is set and the app setting enables the
        // feature.
        return dbOpenInfo.isBind && dbOpenInfo.switchButtonShow && AppSettingManager.showSyncToToutiaoFun
    }

    private fun setSwitchButtonShow(isShow: Boolean) {
        with(AccountManager.getDbOpenInfo()) {
            switchButtonShow = isShow
            // Hiding the button leaves localSyncOpened as it was.
            if (isShow) {
                //如果按钮打开了，localSyncOpened就需要默认为true
                localSyncOpened = true
            }
            AccountManager.modifyAccountDbOpenInfo(this)
        }
    }

    //设置是否是绑定状态
    private fun setBind(isBind: Boolean) {
        with(AccountManager.getDbOpenInfo()) {
            this.isBind = isBind
            AccountManager.modifyAccountDbOpenInfo(this)
        }
    }


}
