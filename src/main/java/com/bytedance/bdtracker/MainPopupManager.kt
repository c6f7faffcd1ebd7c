/*
 * Runs a fixed sequence of startup popups for the main activity: app update, new-feature tip, tag
 * selection, publish tip, red packet and phone binding. checkVersion starts the chain, and each
 * check receives the rest of the chain as a callback, calling it only when it shows nothing or
 * when its dialog is done, so a shown popup can end the sequence for that pass. Network checks
 * pass the activity as their page lifecycle, and dialog steps return early while the activity is
 * finishing or the app is in background. Seen-state lives in shared preferences,
 * AppSettingManager, AccountManager and SpipeData, so later passes can skip steps already done.
 */
package com.bytedance.bdtracker

import android.content.DialogInterface
import android.text.TextUtils
import com.kedian.wei.R
import com.ss.android.evvidex.account.model.OpenRedPacketModel
import com.ss.android.evvidex.account.model.RedPacketResultModel
import com.ss.android.evvidex.account.model.TagMarkModel
import com.ss.android.evvidex.account.model.TagMarkStatusResultModel
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.SpipeData
import com.ss.android.evvidex.common.app.TestingEnvManager
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.dialog.controller.ConfirmDialogFragment
import com.ss.android.evvidex.common.dialog.controller.DialogFactory
import com.ss.android.evvidex.common.dialog.controller.FunctionTipDialogFragment
import com.ss.android.evvidex.common.dialog.controller.OpenRedPacketDialogFragment
import com.ss.android.evvidex.common.dialog.controller.TagMarkDialogFragment
import com.ss.android.evvidex.common.eventbus.TagMarkDialogEvent
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.main.controller.MainActivity
import com.ss.android.evvidex.main.model.CheckVersionResultModel
import com.ss.android.evvidex.main.model.VersionFunctionModel
import com.ss.android.evvidex.setting.model.UserSettingsResultModel
import de.greenrobot.event.EventBus
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult
import java.util.Locale

/**
 * Holds the activity whose dialog factory, lifecycle and foreground state every step uses; one
 * instance can run the chain more than once, each run overwriting pageName.
 */
class MainPopupManager(val activity: MainActivity) {

    private val dialogFactory: DialogFactory = activity.getDialogFactory()
    /**
     * Page name from the latest checkVersion call, forwarded to pages opened from the new-feature
     * tip and to the bind-phone dialog; null until checkVersion runs.
     */
    private var pageName: String? = null

    /**
     * Stores the page name first, because later steps in the nested chain read it.
     */
    fun checkVersion(show: Boolean, pPageName: String) {
        pageName = pPageName
        checkVersionUpdate(show) { functionModel, versionCode ->
            showNewFunctionDialogIfNeeded(functionModel, versionCode) {
                checkTagMark { fetchingTagMarks ->
                    checkPublishTip {
                        checkRedPacket {
                            checkBindPhone {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 版本检查
     */
    private fun checkVersionUpdate(show: Boolean, callback: (functionModel: VersionFunctionModel?, versionCode: Int) -> Unit) {
        // When show is false or the channel skips checking, the chain goes on at once with no
        // feature info and the installed version code, so no new-feature dialog can appear.
        if (!show || !shouldCheckVersion()) {
            callback(null, EvviDexAppContext.getVersionCode());
            return
        }

        MainRequests.checkAppVersion(object :JsonResponseHandler<CheckVersionResultModel>(){
            override fun lifecycle(): PageLifecycle? {
                return activity;
            }

            override fun success(data: CheckVersionResultModel) {
                handleResult(data)
            }
            // A failed request still continues the chain, with the same arguments as a skipped
            // check.
            override fun failed(r: FailedResult) {
                super.failed(r)
                callback(null, EvviDexAppContext.getVersionCode());
            }

            private fun handleResult(data: CheckVersionResultModel) {
                val model = data.versionModel
                if (model != null) {
                    // An update dialog needs all three: the server flags an update, sends a code
                    // other than -1, and that code is above the installed one, e.g. installed 120
                    // and server 121. That branch never calls callback, so the rest of the chain
                    // does not run in this pass.
                    if (model.isUpdate && model.versionCode != -1 && EvviDexAppContext.getVersionCode() < model.versionCode) {
                        showUpdateDialog(model.isForce, model.url, model.versionName, model.comment);
                    } else {
                        // Otherwise the server's code is passed on; if it differs from the
                        // installed code, say server 119 and installed 120, the new-feature step
                        // is skipped.
                        callback(data.functionModel, model.versionCode);
                    }
                } else {
                    callback(data.functionModel, EvviDexAppContext.getVersionCode())
                }
            }
        })
    }

    private fun shouldCheckVersion(): Boolean {
        // Google channel builds skip the server version check entirely.
        if (AppUtils.isGoogleChannel()) {
            return false;
        }
        return true;
    }


    fun showUpdateDialog(force: Boolean, downloadUrl: String, versionName: String, message: String) {
        // Returns without a dialog while the activity is finishing or the app is in background.
        if (activity.isFinishing || !activity.isAppOnForeground) return

        var title: String;
        var positiveText: String;
        var cancelText: String
        if (force) {
            title = activity.getString(R.string.version_force_update_title);
            positiveText = activity.getString(R.string.version_force_update_positive_text);
            cancelText = activity.getString(R.string.version_force_update_cancel_text);
        } else {
            title = activity.getString(R.string.version_update_title);
            positiveText = activity.getString(R.string.version_update_positive_text);
            cancelText = activity.getString(R.string.version_update_cancel_text);
        }
        // A forced update makes the dialog non-cancelable, passed as !force.
        dialogFactory.showConfirmDialog(title, message, positiveText, cancelText, !force, object: ConfirmDialogFragment.ConfirmDialogListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                try {
                    // BUTTON1 is the older name for the positive button and starts the APK
                    // download service; any other button exits the app on a forced update and does
                    // nothing here on an optional one.
                    if (which == DialogInterface.BUTTON1) {
                        IntentUtils.startDownloadApkService(activity, downloadUrl, versionName)
                    } else if(force){
                        AppUtils.exitApp();
                    }
                } catch (e : Exception) {
                    // If starting the download or exiting throws, the dialog is dismissed.
                    dialog!!.dismiss()
                }

            }
        });
    }


    private fun showNewFunctionDialogIfNeeded(functionModel: VersionFunctionModel?, versionCode: Int, function: () -> Unit) {
        // Shown only when the server sent feature info and its version code equals the installed
        // one.
        if (functionModel != null && versionCode == EvviDexAppContext.getVersionCode()) {
            val key = "app_show_new_function_dialog"
            // The pref defaults to true, so the first eligible run shows the tip, and the testing
            // environment shows it every time. Showing the tip does not call function, so the
            // later steps do not run in that pass.
            if (TestingEnvManager.isTestingEnvEnable() || SharedPrefHelper.getInstance().getBoolean(key, true)) {
                showNewFunctionDialog(functionModel)
            } else {
                function()
            }
        } else {
            function()
        }
    }

    private fun showNewFunctionDialog(functionModel: VersionFunctionModel?) {
        if (activity.isFinishing || !activity.isAppOnForeground) return

        val manager = SharedPrefHelper.getInstance();
        val editor = manager.editor;
        // The flag is cleared before the dialog opens, so later runs skip the tip outside the
        // testing environment even if this dialog is never closed; apply writes asynchronously.
        editor.putBoolean("app_show_new_function_dialog", false);
        editor.apply();

        dialogFactory.showNewFunctionTagMarkDialog(functionModel, object: FunctionTipDialogFragment.VersionTipDialogListener{
            override fun onOpenClick(url: String) {
                // The tapped URL is parsed into a bridge reference; a URL that parses to null
                // opens nothing.
                val referenceEntity = BridgeUtil.parseWebViewUrl(url);
                if(referenceEntity != null){
                    BridgeUtil.openPageFromType(activity, null, referenceEntity, pageName);
                }
            }
        });
    }

    /**
     *
     * 标签选择
     *
     */

    private fun checkTagMark(function: (fetching: Boolean) -> Unit) {
        val appTagMarked = AppSettingManager.appTagMarked;
        // If the local flag says tags were already chosen, both the app and account flags are set
        // and the chain continues with fetching false and no network call.
        if (appTagMarked || AppSettingManager.appTagMarked) {
            AppSettingManager.modify("app_tag_mark", true);
            AccountManager.modify("user_tagmarks", true);
            function(false);
        } else {
            fetchTagMarkStatus(function);
        }
    }

    private fun fetchTagMarkStatus(function: (fetching: Boolean) -> Unit) {
        TagMarkApi.fetchTagMarkStatus(object : JsonResponseHandler<TagMarkStatusResultModel>() {
            override fun lifecycle(): PageLifecycle? {
                return activity;
            }

            override fun success(data: TagMarkStatusResultModel) {
                handleResult(data);
            }

            override fun failed(r: FailedResult) {
                // Failure is marked handled and the chain continues with fetching false, so a
                // network error here does not block later popups.
                r.setIsHandled(true);
                function(false);
            }

            private fun handleResult(data: TagMarkStatusResultModel) {
                // The server says tags were chosen: the app flag is saved every time, the account
                // flag only for a logged-in user.
                if (data.selected) {
                    AppSettingManager.instance().modify("app_tag_mark", true);
                    if (AccountManager.instance().isLogin()) {
                        AccountManager.instance().modify("user_tagmarks", true);
                    }

                    function(false);
                } else {
                    showTagMarkDialog(function);
                }
            }
        });
    }
    private fun showTagMarkDialog(callback: (fetching: Boolean) -> Unit) {
        // The callback is not invoked here, so the chain stops while the activity is finishing or
        // in background.
        if (activity.isFinishing || !activity.isAppOnForeground) {
            return
        }

        dialogFactory.showTagMarkDialog(object : TagMarkDialogFragment.TagMarkDialogListener {
            override fun onSubmitClick(tagMarks: List<TagMarkModel>) {
                // Flags are saved only after the upload succeeds, and the TagMarkDialogEvent with
                // 1 is posted to EventBus subscribers; a failed upload leaves the flags unset, so
                // a later checkTagMark asks the server again.
                TagMarkApi.postTags(tagMarks, object : SimpleJsonResponseHandler() {
                    override fun success() {
                        AppSettingManager.instance().modify("app_tag_mark", true);
                        if (AccountManager.instance().isLogin()) {
                            AccountManager.instance().modify("user_tagmarks", true);
                        }
                        EventBus.getDefault().post(TagMarkDialogEvent(1));
                    }
                })
                // The choice is logged right after the upload starts, whether or not it succeeds.
                LogFacade.recordGuideTagMark(tagMarks);
            }

            override fun onDismiss() {
                // Only dismissal continues the chain, with fetching true.
                callback(true)
            }
        })

    }

    /**
     * 发布引导
     */

    private fun checkPublishTip(function: () -> Unit) {
        val showPublishTip = AppSettingManager.instance().getAppTipInfo().showMainPublishTip;
        // When the publish tip is shown the chain ends here, so the red packet and phone-bind
        // checks do not run in this pass.
        if (showPublishTip) {
            activity.showMainPublishTip();
        } else {
            function()
        }
    }

    /**
     * 红包领取
     */
    private fun checkRedPacket(function: () -> Unit) {
        // State -1 asks the server, 0 (stored when the server prompted) shows the open dialog
        // again without a request, and 1 or any other value moves on.
        when (SpipeData.user_redpacket_state) {
            -1 -> {
                // Only success is handled here, so on a failed request the chain does not continue
                // from this step.
                RedPacketApi.getRedPacketTip(object : JsonResponseHandler<RedPacketResultModel>() {
                    override fun lifecycle(): PageLifecycle? {
                        return activity
                    }

                    override fun success(data: RedPacketResultModel) {
                        handleResult(data)
                    }

                    private fun handleResult(data: RedPacketResultModel) {
                        if (data.prompt) {
                            // Prompting stores 0 so a later run re-shows the dialog directly; no
                            // prompt stores 1 and the opened flag, so later runs skip this step.
                            SpipeData.user_redpacket_state = 0;
                            showOpenRedPacketDialog(true, function)
                        } else {
                            SpipeData.user_redpacket_state = 1;
                            AppSettingManager.instance().modify("hongbao_opened", true);
                            function()
                        }
                    }
                })
            }
            0 ->
                showOpenRedPacketDialog(true, function)
            else -> function()
        }
    }

    private fun showOpenRedPacketDialog(showDialog: Boolean, function: () -> Unit) {
        if (activity.isFinishing || !activity.isAppOnForeground) {
            return
        }

        if (showDialog) {
            // Neither listener method calls function, so showing this dialog ends the chain;
            // opening goes to openRedPacket.
            dialogFactory.showOpenRedPacketDialog(AccountManager.instance().userId, AccountManager.instance().userName, object : OpenRedPacketDialogFragment.OpenRedPacketDialogListener {
                override fun onOpenClicked() {
                    openRedPacket()
                }

                override fun onDismiss() {}
            })
        } else {
            function()
        }

    }

    private fun openRedPacket() {
        RedPacketApi.openRedPacket(object : JsonResponseHandler<OpenRedPacketModel>() {
            override fun success(data: OpenRedPacketModel) {
                handleResult(data);
            }

            override fun failed(r: FailedResult) {
                r.setIsHandled(true);
            }

            private fun handleResult(data: OpenRedPacketModel) {
                // State 1 and the opened flag are saved before display, so the packet is not
                // offered again even if the result dialog cannot show.
                SpipeData.user_redpacket_state = 1;
                AppSettingManager.instance().modify("hongbao_opened", true);
                // The amount is divided by 100 and kept to two decimals with an English locale so
                // the separator is a dot, e.g. 1234 gives 12.34 and 5 gives 0.05.
                val amountStr = String.format(Locale.ENGLISH, "%.2f", (data.amount / 100.toFloat()))
                LogFacade.recordRedPacket(amountStr);

                // The result dialog is skipped while finishing or in background, though the amount
                // was already logged.
                if (!activity.isFinishing && activity.isAppOnForeground) {
                    dialogFactory.showRedPacketDialog(AccountManager.instance().userName, amountStr)
                }
            }

            override fun lifecycle(): PageLifecycle? {
                return activity
            }

        })
    }

    /**
     * 绑定手机
     *
     */
    private fun checkBindPhone(function: () -> Unit){
        // The key ends with the user id, so each account keeps its own show-once flag.
        val bindPhoneCheckKey = "5.15.5_" + AccountManager.instance().userId;
        val showBindPhoneDialog = SharedPrefHelper.getInstance().getBoolean(bindPhoneCheckKey, true)
        // Only a logged-in user whose flag is still true triggers the settings request; everyone
        // else goes straight to function.
        if (AccountManager.instance().isLogin() && showBindPhoneDialog) {
            SettingsHttpApi.getUserSettings(object : JsonResponseHandler<UserSettingsResultModel>() {
                override fun lifecycle(): PageLifecycle? {
                    return activity
                }

                override fun success(data: UserSettingsResultModel) {
                    handleResult(data)
                }

                override fun failed(r: FailedResult) {
                    r.setIsHandled(true);
                    function()
                }

                private fun handleResult(data: UserSettingsResultModel) {
                    val user = data.user;
                    // With no mobile number, the flag is cleared before the bind dialog so it
                    // appears once per user, and the chain ends there; a user with a number
                    // continues to function.
                    if (TextUtils.isEmpty(user?.mobileNumber) && showBindPhoneDialog) {
                        val manager = SharedPrefHelper.getInstance();
                        manager.sp.edit().putBoolean(bindPhoneCheckKey, false).apply();
                        dialogFactory.showGotoBindPhoneDialog(pageName);
                    } else {
                        function()
                    }
                }
            })
        } else {
            function()
        }
    }

}
