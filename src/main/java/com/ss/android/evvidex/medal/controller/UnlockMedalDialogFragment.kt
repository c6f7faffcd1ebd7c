/*
 * Shows a full-screen, half-transparent dialog announcing an unlocked medal, built from a medal
 * model and two outer-page strings that newInstance places in the argument bundle. onCreateView
 * inflates the layout and makes a tap on its root run the close action. onViewCreated then reads
 * the arguments, fills in the medal name and icon, and wires the buttons. The close action and the
 * view-medal action each log a click with the current user id. The close action then dismisses,
 * while the view-medal action first opens the medal activity and then dismisses. The view fields
 * come from bind delegates keyed by view id and are touched only after the layout is inflated.
 */
package com.ss.android.evvidex.medal.controller

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.medal.model.UserCameraMedalModel

import platform.android.extension.bind
import platform.android.extension.noDoubleClick

import rx.functions.Action1

@PageName("dialog_unlock_medal")
class UnlockMedalDialogFragment : BaseDialogFragment() {

    companion object {
        /**
         * Bundle keys shared by newInstance, which writes them, and onViewCreated, which reads
         * them back.
         */
        private val medalModelKey = "medal_model"
        private val outerPageNameKey = "outer_page_name"
        private val outerEnterFromKey = "outer_enter_from"

        /**
         * Use this factory instead of the constructor: values stored in arguments are restored
         * when the system recreates the fragment.
         */
        fun newInstance(
            medalModel: UserCameraMedalModel,
            outerPageName: String,
            outerEnterFrom: String
        ): UnlockMedalDialogFragment {
            val unlockMedalDialogFragment = UnlockMedalDialogFragment()
            val args = Bundle().apply {
                putSerializable(medalModelKey, medalModel)
                putString(outerPageNameKey, outerPageName)
                putString(outerEnterFromKey, outerEnterFrom)
            }
            unlockMedalDialogFragment.arguments = args
            return unlockMedalDialogFragment
        }
    }

    override fun getActivityContext(): Activity? {
        return activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the full-screen transparent dialog theme; setStyle must run before the dialog is
        // created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen_Transparent_50)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = inflater.inflate(R.layout.widget_unlock_model, container, false)
        // A tap on the root view runs the shared close action, which logs the click and dismisses
        // the dialog.
        contentView?.noDoubleClick(closeClickAction)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let { args ->
            args.getSerializable(medalModelKey).let {
                // Missing strings fall back to empty text.
                val outerPageName = args.getString(outerPageNameKey, "")
                val outerEnterFrom = args.getString(outerEnterFromKey, "")
                // Any other serialized type, including a missing model, skips all filling and
                // leaves the view-medal button without an action.
                if (it is UserCameraMedalModel) {
                    // A null inner medal model leaves the name and icon as the layout defines
                    // them, but the view-medal button is still wired.
                    it.cameraMedalModel?.let { medalInfoModel ->
                        medalNameTv?.text = medalInfoModel.cameraName
                        medalIv?.let { imageTarget ->
                            val color: Int = view.context.resources.getColor(R.color.transparent)
                            // A transparent color drawable is handed to displayImage along with
                            // the icon URL and the target view.
                            val errResId = ColorDrawable(color)
                            ImageLoaderUtils.displayImage(this, medalInfoModel.iconActiveUrl, imageTarget, errResId)
                        }
                    }
                    viewMedalTv?.noDoubleClick(object : Action1<Void> {
                        override fun call(t: Void?) {
                            handleGoClick(t)
                        }

                        fun handleGoClick(v: Void?) {
                            LogFacade.clickPopTaskViewAction(AccountManager.getUserId(), "go", "medal")
                            // If the fragment is detached, activity is null and the tap does
                            // nothing beyond the log entry.
                            activity?.let { activity ->
                                activity.startActivity(
                                    CameraMedalActivity.createIntent(this@UnlockMedalDialogFragment.activity!!, this@UnlockMedalDialogFragment, AccountManager.getUserId())
                                )
                                // Dismisses only after the activity is started;
                                // dismissAllowingStateLoss does not throw if the fragment state
                                // was already saved.
                                dismissAllowingStateLoss()
                            }
                        }
                    })
                }
            }
        }
        dimissIv?.noDoubleClick(closeClickAction)
        // The celebrate image and the content area get click actions that do nothing, unlike the
        // root view, whose action closes the dialog.
        celebrateMedalIv?.noDoubleClick(ImageClickNoOp.instance)
        medalContentVg?.noDoubleClick(LayoutClickNoOp.instance)
    }

    private val medalIv: ImageView? by bind<ImageView>(this, R.id.iv_medal_unlocked)
    private val medalNameTv: TextView? by bind<TextView>(this, R.id.tv_medal_name)
    private val viewMedalTv: TextView? by bind<TextView>(this, R.id.tv_view_medal)
    private val dimissIv: ImageView? by bind<ImageView>(this, R.id.iv_dismiss_unlock_medal)
    private val celebrateMedalIv: ImageView? by bind<ImageView>(this, R.id.iv_celebrate_medal)
    private val medalContentVg: ViewGroup? by bind<ViewGroup>(this, R.id.ll_unlock_medal_content)

    /**
     * Shared by the root view and the dismiss icon. As a property it is initialized at
     * construction, before onCreateView uses it.
     */
    private val closeClickAction = object : Action1<Void> {
        override fun call(t: Void?) {
            handleClose(t)
        }

        fun handleClose(v: Void?) {
            LogFacade.clickPopTaskViewAction(AccountManager.getUserId(), "close", "medal")
            dismissAllowingStateLoss()
        }
    }

}
