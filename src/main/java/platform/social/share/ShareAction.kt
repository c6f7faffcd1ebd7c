/*
 * Turns a share request into a call on the WeChat, QQ or Weibo helper. Each builder collects the
 * platform, link processors and an optional listener, then builds its action and hands the
 * listener on. share() checks that the target app is installed and then runs the subclass's
 * doShare. Link shares shape the model for the platform, run every processor over it in order, and
 * pass it with the listener to the helper, whose answer reaches that listener, by default the
 * toasts.
 */
package platform.social.share

import android.app.Activity
import com.ss.android.evvidex.common.observer.EventObserverUtils
import platform.social.QQHelper
import platform.social.SocialToastUtils
import platform.social.WbHelper
import platform.social.WxHelper
import platform.social.share.model.BaseImage
import platform.social.share.model.BaseLink
import platform.social.share.model.ILinkModel
import platform.social.share.processor.LinkProcessor

/**
 * One share to one platform, through that platform's helper. share() is false, after a toast,
 * when the platform's app is not installed; otherwise the share is on its way, and its outcome is
 * toasted when the app answers.
 */
abstract class ShareAction(
        protected val activity: Activity,
        protected val platform: SharePlatform,
        private val processors: List<LinkProcessor>
) {
    /**
     * Told how the share ended: the toasts, unless the builder was given another listener.
     */
    internal var listener: ShareListener = toastListener

    /**
     * WeChat friends and Moments share one app check, as do QQ and QZone; the when covers every
     * SharePlatform, so a new enum value will not compile here until it is added.
     */
    fun share(): Boolean {
        val installed = when (platform) {
            SharePlatform.WechatFriend, SharePlatform.WechatMoments -> WxHelper.isAppInstalled()
            SharePlatform.QQ, SharePlatform.QZone -> QQHelper.isAppInstalled()
            SharePlatform.Weibo -> WbHelper.isAppInstalled()
        }
        if (!installed) {
            SocialToastUtils.show("请安装客户端")
            return false
        }
        doShare()
        return true
    }

    /**
     * Runs only after the install check passes; each subclass picks its helper call here.
     */
    protected abstract fun doShare()

    /**
     * The model's shape for the platform (WeChat friends take the QQ shape, with its text), after
     * the processors.
     */
    protected fun linkFor(model: ILinkModel): BaseLink {
        // WechatFriend, QQ and QZone all fall to the else branch, so all three get the QQLink
        // shape with its text.
        val link = when (platform) {
            SharePlatform.WechatMoments -> model.toMoments()
            SharePlatform.Weibo -> model.toWeibo()
            else -> model.toQQ()
        }
        // Processors run in the order they were added and may change the link in place, for
        // example its mutable address, before the helper sees it.
        processors.forEach { it.process(platform, link) }
        return link
    }

    /**
     * Used for plain links and as the fallback where a platform has no richer card.
     */
    protected fun shareLink(link: BaseLink) {
        when (platform) {
            SharePlatform.WechatFriend, SharePlatform.WechatMoments -> WxHelper.doShareLink(activity, platform, link, listener)
            SharePlatform.QQ, SharePlatform.QZone -> QQHelper.doShareLink(activity, platform, link, listener)
            SharePlatform.Weibo -> WbHelper.doShareLink(activity, link, listener)
        }
    }

    companion object {
        /**
         * Tells the user how the share ended, and a page waiting for a share that it succeeded.
         */
        val toastListener = object : ShareListener {
            override fun onResult(platform: SharePlatform) {
                SocialToastUtils.show("分享成功")
                // Only a success notifies the observer; cancel and error only toast.
                EventObserverUtils.notifyShareSuccess(platform.name)
            }

            override fun onCancel(platform: SharePlatform) {
                SocialToastUtils.show("分享已取消")
            }

            // The throwable is dropped; the user sees only a generic failure toast.
            override fun onError(platform: SharePlatform, throwable: Throwable) {
                SocialToastUtils.show("分享失败")
            }
        }
    }

    /**
     * What every share builder collects.
     */
    abstract class Builder<B : Builder<B>>(protected val activity: Activity) {
        /**
         * lateinit: build() throws if platform() was never called.
         */
        protected lateinit var platform: SharePlatform
        protected val processors = ArrayList<LinkProcessor>()
        /**
         * Null means the built action keeps toastListener.
         */
        private var listener: ShareListener? = null

        @Suppress("UNCHECKED_CAST")
        fun platform(platform: SharePlatform): B {
            this.platform = platform
            // The self type B lets chained calls keep the concrete builder's own methods, e.g.
            // platform(...).model(...) on ShareLinkAction.Builder.
            return this as B
        }

        @Suppress("UNCHECKED_CAST")
        fun addProcessor(processor: LinkProcessor): B {
            processors.add(processor)
            return this as B
        }

        @Suppress("UNCHECKED_CAST")
        fun listener(listener: ShareListener): B {
            this.listener = listener
            return this as B
        }

        /**
         * Hands the listener given to this builder, if any, to the action it built.
         */
        protected fun <A : ShareAction> handOn(action: A): A {
            // Set after construction because the action's listener is a var that starts as
            // toastListener; when no listener was given, nothing changes.
            listener?.let { action.listener = it }
            return action
        }
    }
}

/**
 * Shares a web page.
 */
class ShareLinkAction private constructor(activity: Activity, platform: SharePlatform, processors: List<LinkProcessor>,
                                          private val model: ILinkModel) : ShareAction(activity, platform, processors) {
    /**
     * Shape the model for the platform, run the processors, then send through shareLink.
     */
    override fun doShare() = shareLink(linkFor(model))

    class Builder(activity: Activity) : ShareAction.Builder<Builder>(activity) {
        // Must be set before build(), or build throws.
        private lateinit var model: ILinkModel

        fun model(model: ILinkModel): Builder {
            this.model = model
            return this
        }

        fun build() = handOn(ShareLinkAction(activity, platform, processors, model))
    }
}

/**
 * Shares a WeChat mini program card to a WeChat friend; elsewhere, where mini programs can't be
 * shown, the page's link.
 */
class ShareMiniProgramAction private constructor(activity: Activity, platform: SharePlatform, processors: List<LinkProcessor>,
                                                 private val model: ILinkModel,
                                                 private val miniProgramId: String,
                                                 private val miniProgramPath: String) : ShareAction(activity, platform, processors) {
    override fun doShare() {
        val link = linkFor(model)
        if (platform == SharePlatform.WechatFriend) {
            // Only WechatFriend gets the mini program card; Moments and the other platforms get
            // the processed link.
            WxHelper.doShareWXMiniProgram(activity, miniProgramId, miniProgramPath, link, listener)
        } else {
            shareLink(link)
        }
    }

    class Builder(activity: Activity) : ShareAction.Builder<Builder>(activity) {
        private lateinit var model: ILinkModel
        /**
         * Empty unless set, and handed to the helper as it is.
         */
        private var miniProgramId = ""
        private var miniProgramPath = ""

        fun model(model: ILinkModel): Builder {
            this.model = model
            return this
        }

        fun miniProgramId(miniProgramId: String): Builder {
            this.miniProgramId = miniProgramId
            return this
        }

        fun miniProgramPath(miniProgramPath: String): Builder {
            this.miniProgramPath = miniProgramPath
            return this
        }

        fun build() = handOn(ShareMiniProgramAction(activity, platform, processors, model, miniProgramId, miniProgramPath))
    }
}

/**
 * Shares a local image file.
 */
class SharePhotoAction private constructor(activity: Activity, platform: SharePlatform,
                                           private val localPath: String) : ShareAction(activity, platform, emptyList()) {
    override fun doShare() {
        // No processors run for photos, since the constructor passes emptyList; an unset path
        // reaches BaseImage as an empty string.
        val photo = BaseImage.fromLocalPath(localPath)
        when (platform) {
            SharePlatform.WechatFriend, SharePlatform.WechatMoments -> WxHelper.doSharePhoto(activity, platform, photo, listener)
            SharePlatform.QQ, SharePlatform.QZone -> QQHelper.doSharePhoto(activity, platform, photo, listener)
            SharePlatform.Weibo -> WbHelper.doSharePhoto(activity, photo, listener)
        }
    }

    class Builder(activity: Activity) : ShareAction.Builder<Builder>(activity) {
        private var localPath = ""

        fun withLocalPath(localPath: String): Builder {
            this.localPath = localPath
            return this
        }

        /**
         * Processors added to this builder are not passed to the action.
         */
        fun build() = handOn(SharePhotoAction(activity, platform, localPath))
    }
}

/**
 * Shares a video's page: as a WeChat video card, elsewhere as a link.
 */
class ShareVideoLinkAction private constructor(activity: Activity, platform: SharePlatform, processors: List<LinkProcessor>,
                                               private val model: ILinkModel) : ShareAction(activity, platform, processors) {
    override fun doShare() {
        val link = linkFor(model)
        if (platform == SharePlatform.WechatFriend || platform == SharePlatform.WechatMoments) {
            // Both WeChat targets take the video card; QQ, QZone and Weibo get the link.
            WxHelper.doShareVideoUrl(activity, platform, link, listener)
        } else {
            shareLink(link)
        }
    }

    class Builder(activity: Activity) : ShareAction.Builder<Builder>(activity) {
        private lateinit var model: ILinkModel

        fun model(model: ILinkModel): Builder {
            this.model = model
            return this
        }

        /**
         * As with the other builders, model and platform must be set first.
         */
        fun build() = handOn(ShareVideoLinkAction(activity, platform, processors, model))
    }
}
