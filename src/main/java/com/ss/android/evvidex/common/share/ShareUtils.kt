/*
 * Builds share models for posts, videos, tags, events, user pages, references and wallpapers, then
 * hands them to the social share actions for the platform chosen by a button type string. Most
 * entry points resolve an Activity from the calling page and build a link, photo, video-link or
 * mini-program action with TargetUrlProcessor. They then call share() and log the click through
 * ShareLogHelper. When share() returns true for blogs, music albums, videos, wallpapers and local
 * photos, a share-recall request is posted, and ShareRecallResponseHandler handles its reply.
 * Content gated by the review setting is refused with a toast unless it is recommended.
 */
package com.ss.android.evvidex.common.share

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.ShareLinkModel
import com.bytedance.common.utility.DigestUtils
import com.bytedance.common.utility.Logger
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.applog.ShareLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.ReferenceEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.SiteModel
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.share.model.DynamicSkyLinkModel
import com.ss.android.evvidex.common.share.model.EventLinkModel
import com.ss.android.evvidex.common.share.model.MusicAlbumLinkModel
import com.ss.android.evvidex.common.share.model.PicBlogLinkModel
import com.ss.android.evvidex.common.share.model.ReferenceLinkModel
import com.ss.android.evvidex.common.share.model.TagLinkModel
import com.ss.android.evvidex.common.share.model.TextBlogLinkModel
import com.ss.android.evvidex.common.share.model.UserHomeLinkModel
import com.ss.android.evvidex.common.share.model.VideoLinkModel
import com.ss.android.evvidex.common.share.model.WallpaperLinkModel
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.PhotoUtils
import com.ss.android.evvidex.feed.model.EventInfoModel

import java.io.File

import platform.android.util.ToastUtils
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.HttpToastUtils
import platform.social.DYHelper
import platform.social.PhotoLoader
import platform.social.QQHelper
import platform.social.WbEntryActivity
import platform.social.WbHelper
import platform.social.WxHelper
import platform.social.share.ShareLinkAction
import platform.social.share.ShareMiniProgramAction
import platform.social.share.SharePhotoAction
import platform.social.share.SharePlatform
import platform.social.share.ShareVideoLinkAction
import platform.social.share.model.BaseImage
import platform.social.share.model.ILinkModel
import platform.social.share.processor.TargetUrlProcessor

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object ShareUtils {

    /**
     * Application context, resolved on first use. It serves only the string lookups in
     * makeShareMusicAlbumContent.
     */
    val context: Context by lazy { EvviDexApplication.instance() }

    /**
     * A BaseFragment yields its activity, or a RuntimeException if it has none. Any other page is
     * cast to Activity, so a page that is neither, or a null page, fails the cast.
     */
    private fun findActivity(page: PageRefer?): Activity{
        return if(page is BaseFragment) {
            page.getActivity()
                ?: throw RuntimeException("fragment cant find its activity")
        } else
            page as Activity
    }

    /**
     * build share model
     */
    @JvmStatic
    fun makeShareBlog(post: PostCard) : ILinkModel {
        // Text posts use a link model whose image is the title image, falling back to the site
        // icon. Every other type is built as a picture post.
        if (post.type == "text") {
            var titleImage = post.title_image?.url ?: ""
            // titleImage is never null here, so only the empty test matters. A missing title image
            // or an empty url falls through to the site icon, and if both are missing the image
            // stays an empty string.
            if (titleImage.isNullOrEmpty()) {
                titleImage = post.site?.icon ?: ""
            }
            return TextBlogLinkModel(post.title, post.excerpt, post.siteName, titleImage, post.url, post.followers,post.recommend)
        } else {
            // The cover comes from the first image's img_id through PhotoUtils.makeGUrl. A post
            // with no images gets an empty string.
            var picImage  = post.images.firstOrNull()?.run {
                PhotoUtils.makeGUrl(post.siteId, img_id.toString(), null)
            }?:""
            return PicBlogLinkModel(post.title, post.excerpt, post.siteName,picImage,post.url, post.followers,post.recommend )
        }
    }

    /**
     * Pairs the title, or else the content, with the author name. If both are empty, it uses a
     * localized line formatted with the author. It then appends " | " and a localized music line
     * when a music name exists. Example: title "T", author "A" and music "M" give "T - A | "
     * followed by the music string formatted with "M".
     */
    private fun makeShareMusicAlbumContent(title: String?, content: String?, authorName: String?, musicName: String?): String {
        // A null author becomes an empty string, so title "T" with no author gives "T - ".
        var author = authorName ?: ""
        var sharePrefix: String
        sharePrefix = if (!title.isNullOrEmpty()) {
            "$title - $author"
        } else {
            if (!content.isNullOrEmpty()) {
                "$content - $author"
            } else {
                context.getString(R.string.share_album_film_title_author,author)
            }
        }
        sharePrefix += if(!musicName.isNullOrEmpty())" | " + context.getString(R.string.share_album_film_title_music,musicName) else ""
        return sharePrefix
    }

    /**
     * 美图分享
     */
    @JvmStatic
    fun makeShareMusicAlbum(post: PostCard,musicModel: MusicModel?): ILinkModel {
        val imageUrl = post.images.firstOrNull()?.run {
            PhotoUtils.makeGUrl(post.siteId, img_id.toString(), null)
        }?:""
        // The description takes the music name from post.musicModel, not from the musicModel
        // parameter.
        val musicAlbumContent = makeShareMusicAlbumContent(post.title, post.content, post.siteName,post.musicModel?.musicName)
        // With a music model, the URL joins a fixed page path, the musicId and the post id.
        // Without one, the post's own URL is used.
        val musicAlbumWebUrl = if(musicModel !=null) "https://photos.example/yt/" + musicModel.musicId + "/" + post.post_id else post.url
        // The title falls back to the excerpt when the post title is null or empty.
        return MusicAlbumLinkModel(if(post.title.isNullOrEmpty()) post.excerpt else post.title, musicAlbumContent, post.siteName, imageUrl,musicAlbumWebUrl,post.recommend)
    }

    /**
     * 音电影分享
     */
    private fun makeShareMusicVideoFilm(video: VideoCard): ILinkModel {
        // The web URL is the video-film share endpoint with the video id as its id query
        // parameter.
        val musicAlbumWebUrl = Urls.TC_MOBILE_SHARE_VIDEO_FILM +"?id=" + video.vid
        // The content is passed as empty, so an empty title falls through to the localized author
        // line.
        val musicAlbumContent = makeShareMusicAlbumContent(video.title, "", video.author?.name, video.musicModel?.musicName)
        // For this model, the recommended flag is always true and a missing author name becomes
        // empty.
        return MusicAlbumLinkModel(video.title, musicAlbumContent, video.author?.name?:"", video.cover,musicAlbumWebUrl, true)
    }

    /**
     * common blog
     */
    @JvmStatic
    fun shareBlog(activity: Activity?, page: PageRefer, post: PostCard, shareType: String) {
        //分享限制
        if (AppSettingManager.getShareNeedReview()) {
            // With the review setting on, only recommended posts may be shared. Any other post
            // gets a toast, and nothing is shared, recalled or logged.
            if (!post.recommend) {
                HttpToastUtils.show(R.string.share_limit_toast)
                return
            }
        }
        // A null activity skips the share, the recall and the click log alike.
        activity?.let {
            val quickShareResult = ShareLinkAction.Builder(it).apply {
                platform(SharePlatform.fromButtonType(shareType))
                model(makeShareBlog(post))
                addProcessor(TargetUrlProcessor)
            }.build().share()
            val contentType = if (post.isPostText()) {
                "text"
            } else {
                "photo"
            }
            // The recall is sent only when share() reports success, while the click is logged
            // either way.
            if (quickShareResult) {
                postShareRecall(post.post_id, contentType, post.author_id, SharePlatform.fromButtonType(shareType).name, post.shares)
            }
            ShareLogHelper.clickShareActionForPost(post.post_id, contentType, shareType, page.pageName)
        }
    }

    /**
     * share for music album
     */
    @JvmOverloads
    @JvmStatic
    fun shareMusicAlbum(activity: Activity?, page: PageRefer, postCard: PostCard?, shareType: String,popupReason: String = "") {
        //分享限制
        if (AppSettingManager.getShareNeedReview()) {
            // A null postCard passes this gate, but the null test below then skips it, so nothing
            // is shared or logged.
            if(postCard!=null && !postCard.recommend) {
                HttpToastUtils.show(R.string.share_limit_can_download_video)
                return
            }
        }
        if (postCard != null && activity != null) {
            val builderAction = ShareMiniProgramAction.Builder(activity).apply {
                platform(SharePlatform.fromButtonType(shareType))
                model(makeShareMusicAlbum(postCard,postCard.musicModel))
                val miniProgramId = AppSettingManager.instance().filmMiniProgramId
                // Uses the configured film mini-program id, or a fixed fallback id when the
                // setting is null or empty.
                miniProgramId(miniProgramId.let {
                    if (it.isNullOrEmpty()) {
                        "YOUR_FILM_MINI_PROGRAM_ID"
                    }else {
                        it
                    }
                })
                // The path carries the post id and the music id. Post 12 with no music model gives
                // post_id=12&music_id= with an empty value.
                miniProgramPath("/pages/index/index?post_id=" + postCard.post_id + "&music_id=" + (postCard.musicModel?.musicId ?: ""))
                addProcessor(TargetUrlProcessor)
            }

            // The content type and recall are computed only on success. The film click log below
            // runs regardless and includes popupReason.
            var quickShareResult = builderAction.build().share()
            if (quickShareResult) {
                val contentType = if (postCard.isPostText()) {
                    "text"
                } else {
                    "photo"
                }
                postShareRecall(postCard.post_id, contentType, postCard.author_id, SharePlatform.fromButtonType(shareType).name, postCard.shares)
            }
            ShareLogHelper.clickShareActionForFilm(postCard.post_id, shareType, page.pageName, popupReason)
        }
    }

    /**
     * share for Tag
     */
    @JvmStatic
    fun shareTag(page: PageRefer, tagId: String, tagName: String?, icon: String?, participantCount: Int, link: String, shareType: String) {
        // A missing tag name falls back to a fixed default name, and a missing icon falls back to
        // an empty string. The share result is not checked, and no recall is sent.
        val shareModel = TagLinkModel(tagId, tagName ?: "光影", participantCount, icon ?: "", link)
        val  activity = findActivity(page)

        ShareLinkAction.Builder(activity).apply {
            platform(SharePlatform.fromButtonType(shareType))
            model(shareModel)
            addProcessor(TargetUrlProcessor)
        }.build().share()
        ShareLogHelper.clickShareActionForTag(tagId, shareType, page.pageName)
    }

    /**
     * share for token
     */
    @JvmStatic
    fun shareToken(pageLifecycle: PageLifecycle, shareType: String, token: String) {
        // The page is converted through AppUtils.toBaseActivity rather than findActivity. The QQ
        // and Weibo branches require that result to be non-null.
        var platform = SharePlatform.fromButtonType(shareType)
        val activity = AppUtils.toBaseActivity(pageLifecycle)

        // QQ and QZone send plain text through QQHelper, and both WeChat platforms send it through
        // WxHelper. Weibo opens WbEntryActivity with WbHelper's request code. Any other platform
        // does nothing, and no platform is logged.
        when (platform) {
            SharePlatform.QQ, SharePlatform.QZone -> QQHelper.doShareTextToQQ(activity!!, "光影", token, platform)
            SharePlatform.WechatMoments, SharePlatform.WechatFriend -> WxHelper.doShareText(token, platform)
            SharePlatform.Weibo -> WbEntryActivity.startShareText(activity!!, token, WbHelper.kRequestCode)
            else -> {
            }
        }
    }

    /**
     * share for event
     */
    @JvmStatic
    fun shareEvent(page: PageRefer, event: EventInfoModel, shareType: String) {
        // The link model is built from the whole event, while the click log records the event's
        // tagId.
        val shareModel = EventLinkModel(event)
        val  activity = findActivity(page)

        ShareLinkAction.Builder(activity).apply {
            platform(SharePlatform.fromButtonType(shareType))
            model(shareModel)
            addProcessor(TargetUrlProcessor)
        }.build().share()
        ShareLogHelper.clickShareActionForEvent(event.tagId, shareType, page.pageName)
    }

    /**
     * share user home link
     */
    @JvmStatic
    fun shareUserHome(page: PageRefer, site: SiteModel, shareType: String,popupReason: String = "") {
        // User home shares send no recall request. popupReason defaults to empty and reaches only
        // the log.
        val shareModel = UserHomeLinkModel(site.name, site.description, site.iconUrl, site.url, site.followers)
        val  activity = findActivity(page)
        val shareQuickly = ShareLinkAction.Builder(activity).apply {
            platform(SharePlatform.fromButtonType(shareType))
            model(shareModel)
            addProcessor(TargetUrlProcessor)
        }
        shareQuickly.build().share()

        ShareLogHelper.clickShareActionForUserLink(site.siteId, shareType, page.pageName,popupReason)
    }


    /**
     * share user home card pic link
     */
    @JvmStatic
    fun shareUserHomeForCard(page: PageRefer, site: SiteModel, localPath: String, shareType: String, popupReason: String) {

        val  activity = findActivity(page)
        // Shares an image already rendered at localPath. The result is ignored, and only the click
        // is logged.
        SharePhotoAction.Builder(activity).apply {
            platform(SharePlatform.fromButtonType(shareType))
            withLocalPath(localPath)
        }.build().share()

        ShareLogHelper.clickShareActionForUserImage(site.siteId, shareType, page.pageName,popupReason)
    }
    /**
     * share for VideoPostCard
     */
    @JvmStatic
    fun shareVideo(page: PageRefer, video: VideoCard, shareType: String) {

        //分享限制
        if (AppSettingManager.getShareNeedReview()) {
            // Uses the same review gate as shareBlog, based on the video's recommend flag.
            if (!video.recommend) {
                HttpToastUtils.show(R.string.share_limit_toast)
                return
            }
        }
        // The model uses shareCover and shareUrl rather than cover, and leaves the description
        // slot empty.
        val shareVideoModel = VideoLinkModel(video.title, video.author?.name ?:"", "", video.shareCover, video.shareUrl)
        var activity = findActivity(page)
        // Shares as a mini-program with a fixed id. The path carries the video id and
        // source_from=android.
        if (ShareMiniProgramAction.Builder(activity).apply {
                    platform(SharePlatform.fromButtonType(shareType))
                    model(shareVideoModel)
                    miniProgramId("YOUR_VIDEO_MINI_PROGRAM_ID")
                    miniProgramPath("/pages/index/index?type=detail&vid=" + video.vid+"&source_from=android")
                    addProcessor(TargetUrlProcessor)
                }.build().share()) {
            // Passes -1 as the share count, so ShareRecallResponseHandler posts no PostShareEvent.
            // The author id is the author's siteId, or empty when there is no author.
            postShareRecall(video.vid, "video", video.author?.siteId?.toString() ?: "", SharePlatform.fromButtonType(shareType).name, -1)
        }

        ShareLogHelper.clickShareActionForVideo(video.vid, shareType, page.pageName)
    }

    @JvmStatic
    fun shareSkyVideoUrlLink(page: PageRefer, shareUrl: String, path: String?, shareType: String) {
        // Only the path (or an empty string) and the URL are filled in. The title and description
        // stay empty.
        val shareVideoModel = DynamicSkyLinkModel("", "", path?:"", shareUrl)
        val  activity = findActivity(page)

        ShareVideoLinkAction.Builder(activity).apply {
            platform(SharePlatform.fromButtonType(shareType))
            model(shareVideoModel)
            addProcessor(TargetUrlProcessor)
        }.build().share()

        ShareLogHelper.clickShareActionForSky(shareType, page.pageName)
    }

    /**
     * Returns the share() result to the caller. Unlike its neighbours, it neither logs the click
     * nor sends a recall.
     */
    fun shareMusicVideoUrlLink(page: PageRefer, videoCard: VideoCard, shareType: String): Boolean {
        val shareVideoModel = makeShareMusicVideoFilm(videoCard)
        val  activity = findActivity(page)

        return ShareVideoLinkAction.Builder(activity).apply {
            platform(SharePlatform.fromButtonType(shareType))
            model(shareVideoModel)
            addProcessor(TargetUrlProcessor)
        }.build().share()
    }

    /**
     * Posts share_id, content_type, author_id and platform (the SharePlatform enum name) to the
     * recall endpoint. shareCount is not sent; the handler keeps it to compute the count in its
     * event.
     */
    private fun postShareRecall(shareId: String, contentType: String, authorId: String, sharePlatform: String, shareCount: Int) {
        val map = HashMap<String, String>()
        map["share_id"] = shareId
        map["content_type"] = contentType
        map["author_id"] = authorId
        map["platform"] = sharePlatform
        HttpAgent.post(Urls.TC_POST_SHARE_RECALL, map, ShareRecallResponseHandler(shareCount, shareId))
    }

    const val SHARE_PLATFORM_WEIXIN = "weixinfriend"
    const val SHARE_PLATFORM_PYQ = "weixin"
    const val SHARE_PLATFORM_QQ = "qq"
    const val SHARE_PLATFORM_QZONE = "qzone"
    const val SHARE_PLATFORM_WEIBO = "weibo"

    const val SHARE_PLATFORM_DOUYIN = "douyin"

    /**
     * shareReference writes these values into ReferenceEntity.type to record which share path ran.
     */
    const val SHARE_TYPE_LINK = "link"
    const val SHARE_TYPE_IMAGE = "image"
    const val SHARE_TYPE_MINIPROGRAM = "miniprogram"

    /**
     * Returns true only for the five listed platform strings, so SHARE_PLATFORM_DOUYIN is
     * excluded.
     */
    fun isCommonSocialShare(shareType: String): Boolean {
        return (shareType == SHARE_PLATFORM_PYQ
                || shareType == SHARE_PLATFORM_QQ
                || shareType == SHARE_PLATFORM_QZONE
                || shareType == SHARE_PLATFORM_WEIBO
                || shareType == SHARE_PLATFORM_WEIXIN)
    }

    @JvmStatic
    fun shareApp(page: PageRefer, shareType: String) {
        // Shares a ShareLinkModel built with its default constructor. Nothing is logged or
        // recalled.
        val shareModel = ShareLinkModel()
        val activity = findActivity(page)
        ShareLinkAction.Builder(activity).apply {
            platform(SharePlatform.fromButtonType(shareType))
            model(shareModel)
            addProcessor(TargetUrlProcessor)
        }.build().share()
    }

    /**
     * 分享参考文献
     */
    @JvmStatic
    fun shareReference(page: PageRefer, ref: ReferenceEntity, shareType: String) {
        // Missing reference fields become empty strings.
        val shareModel = ReferenceLinkModel(ref.title?:"", ref.content?:"", ref.image_url?:"", ref.url?:"")
        val activity = findActivity(page)
        // Image references download the image asynchronously. The click log at the end runs before
        // this download finishes.
        if (ref.type == ShareUtils.SHARE_TYPE_IMAGE) {
            val fileUrl = ref.image_url?:""
            PhotoLoader.toLocalFile(BaseImage.fromUrl(fileUrl)) { file, exception ->
                var sucess = exception == null && file != null && file.exists()
                if (sucess && file != null) {
                    // The copy goes into the default cache directory, named by the MD5 hex of the
                    // source path plus .jpg. The same source path therefore always maps to the
                    // same file name.
                    val tempFile = File(AppUtils.getDefaultCachePath(), DigestUtils.md5Hex(file.path) + ".jpg")
                    sucess = FileUtil.copyfile(file.absolutePath, tempFile.absolutePath)
                    if (sucess) {
                        SharePhotoAction.Builder(activity).apply {
                            platform(SharePlatform.fromButtonType(shareType))
                            withLocalPath(tempFile.path)
                        }.build().share()
                    }
                }
                // A failed download or copy shows a centered toast, and nothing is shared.
                if (!sucess) {
                    HttpToastUtils.showCenter("获取图片失败")
                }
            }
        } else if (!ref.user_name.isNullOrEmpty() && !ref.path.isNullOrEmpty()) {
            ShareMiniProgramAction.Builder(activity).apply {
                platform(SharePlatform.fromButtonType(shareType))
                model(shareModel)
                miniProgramId(ref.user_name?:"")
                miniProgramPath(ref.path?:"")
                addProcessor(TargetUrlProcessor)
            }.build().share()
            // Records the branch taken, so the log below reports miniprogram.
            ref.type = ShareUtils.SHARE_TYPE_MINIPROGRAM
        } else {
            // Otherwise the reference falls back to a plain link share and records link for the
            // log.
            ShareLinkAction.Builder(activity).apply {
                platform(SharePlatform.fromButtonType(shareType))
                model(shareModel)
                addProcessor(TargetUrlProcessor)
            }.build().share()
            ref.type = ShareUtils.SHARE_TYPE_LINK
        }

        // ref.type is always image, miniprogram or link at this point, because each branch above
        // either required or set it.
        ShareLogHelper.clickShareActionForWebPage(shareType, ref.type ?: "", page.pageName)
    }

    @JvmStatic
    fun shareWallpaper(page: PageRefer, post: PostCard, wallpaperUrl: String, shareType: String) {
        // The wallpaper image URL comes in separately, and a missing site name becomes empty.
        val shareModel = WallpaperLinkModel(post.title, post.site?.name ?: "", wallpaperUrl, post.url)

        val activity = findActivity(page)
        val quickShareResult = ShareLinkAction.Builder(activity).apply {
            platform(SharePlatform.fromButtonType(shareType))
            model(shareModel)
            addProcessor(TargetUrlProcessor)
        }.build().share()
        // A successful share is recalled with content type photo and the post's share count.
        if (quickShareResult) {
            postShareRecall(post.post_id, "photo", post.author_id, SharePlatform.fromButtonType(shareType).name, post.shares)
        }
        ShareLogHelper.clickShareActionForPhoto(post.post_id, shareType, page.pageName, "wallpaper")
    }

    /**
     * Runs callBack only when the review setting is off or the content is recommended. Otherwise
     * it shows the film limit toast or the general limit toast, depending on isFilm. shareBlog,
     * shareMusicAlbum and shareVideo apply the same rule inline.
     */
    @JvmStatic
    fun checkLimit(recommend: Boolean, isFilm: Boolean, callBack: () -> Unit) {
        //分享限制
        if (AppSettingManager.getShareNeedReview()) {
            if (!recommend) {
                HttpToastUtils.show(if (isFilm) R.string.share_limit_can_download_video else R.string.share_limit_toast)
            } else {
                callBack()
            }
        } else {
            callBack()
        }
    }

    @JvmStatic
    fun shareLocalPhoto(page: PageRefer, postId: String, localPath: String, authorId: String, shareCount: Int, shareType: String, popupReason: String) {
        val activity = findActivity(page)
        val isShared = SharePhotoAction.Builder(activity).apply {
            platform(SharePlatform.fromButtonType(shareType))
            withLocalPath(localPath)
        }.build().share()
        // The recall needs a successful share plus a non-empty postId and authorId. The click log
        // runs in every case.
        if (isShared && !TextUtils.isEmpty(postId) && !TextUtils.isEmpty(authorId)) {
            postShareRecall(postId, "photo", authorId, SharePlatform.fromButtonType(shareType).name, shareCount)
        }
        ShareLogHelper.clickShareActionForLocalPhoto(postId, shareType, page.pageName, popupReason)
    }

    /**
     * Plain photo share for a known Activity, with no review gate, recall or log.
     */
    fun shareLocalPhoto(activity: Activity, localPath: String, shareType: String) {
        SharePhotoAction.Builder(activity).apply {
            platform(SharePlatform.fromButtonType(shareType))
            withLocalPath(localPath)
        }.build().share()
    }

    /**
     * Checks in order whether the app is installed, then whether sharing is supported. A failed
     * check calls callBack with false and the localized text, then toasts it. Success calls back
     * true with empty text.
     */
    fun checkDouyinInstallVersion(activity: Activity,callBack: (Boolean,String)-> Unit) {
        if(!DYHelper.isDYInstalled(activity)){
            val toastText = EvviDexApplication.instance().getString(R.string.douyin_not_installed)
            callBack(false,toastText)
            ToastUtils.show(toastText)
        }else if (!DYHelper.isDYShareSupported(activity)) {
            val toastText = EvviDexApplication.instance().getString(R.string.douyin_share_not_supported)
            callBack(false,toastText)
            ToastUtils.show(toastText)
        }else {
            callBack(true,"")
        }
    }

    /**
     * Runs the same checks but returns the outcome. The toast is optional and off by default.
     */
    fun checkDouyinInstallVersion(activity: Activity, toast: Boolean=false): Pair<Boolean, String> {
        if(!DYHelper.isDYInstalled(activity)){
            val toastText = EvviDexApplication.instance().getString(R.string.douyin_not_installed)
            if (toast) {
                ToastUtils.show(toastText)
            }
            return Pair(false, toastText)
        }else if (!DYHelper.isDYShareSupported(activity)) {
            val toastText = EvviDexApplication.instance().getString(R.string.douyin_share_not_supported)
            if (toast) {
                ToastUtils.show(toastText)
            }
            return Pair(false, toastText)
        }else {
            return Pair(true, "")
        }
    }

    /**
     * Loads the file's metadata asynchronously and shares the video only when its duration allows
     * it. Missing metadata calls back false with a fixed message and shares nothing.
     */
    fun  shareDouyinVideoAndCheck(activity: Activity, localPath: String, hashTag: String? = "",callBack: (Boolean,String)-> Unit) {
        AppUtils.loadMetadataAsync(localPath) {
            var validDuration = true
            if(it != null) {
                // index 9 holds the video duration in milliseconds
                val duration = it.first[9]
                duration?.let {
                    // A duration of "2500" is rejected with a toast, while "3000" passes. A null
                    // or empty duration also passes.
                    if(duration.isNotEmpty() && duration.toLong() < 3000) {
                        val toastText = EvviDexApplication.instance().getString(R.string.douyin_video_too_short)
                        callBack(false,toastText)
                        validDuration = false
                        ToastUtils.show(toastText)
                    }
                }

                // The callback is told true before DYHelper.shareLocalVideo starts.
                if(validDuration) {
                    callBack(true,"")
                    DYHelper.shareLocalVideo(activity, localPath, hashTag)
                }
         }else {
                callBack(false,"视频未找到")
            }
        }
    }

    /**
     * A single step of multiShareLink. The Rx subscriber is wrapped in ShareInnerListener and
     * registered as the action's listener, so the share outcome flows back into the chain.
     */
    private fun doShareLink(activity: Activity, model: ILinkModel, platform: SharePlatform, subscriber: Subscriber<in Any?>) {
        Logger.e("ShareUtils","doSingleShare: "+platform.toString())
        var uiListener : ShareInnerListener = ShareInnerListener(subscriber)
        ShareLinkAction.Builder(activity).apply {
            model(model)
            platform(platform)
            listener(uiListener)
            addProcessor(TargetUrlProcessor)
        }.build().share()
    }


    @JvmStatic
    fun multiShareLink(page: PageRefer, model: ILinkModel, platforms: List<SharePlatform>) {
        val activity = findActivity(page)
        val subjects = ArrayList<Observable<Any>>()
        val subscriber = object : Subscriber<Any>() {
            // i is the index of the platform being shared. With three platforms, the first onNext
            // subscribes to subjects[1] and the second to subjects[2]. The third onNext makes i 3,
            // which stops the chain.
            var i: Int = 0
            override fun onNext(t: Any?) {
                i++
                if (subjects.size > i) {
                    subjects[i].subscribe(this)
                }
            }

            // An error is only logged, and the remaining platforms are not started.
            override fun onError(e: Throwable?) {
                Logger.e("ShareUtils", "${e.toString()}")
            }

            override fun onCompleted() {
            }
        }
        for(p in platforms) {
            // unsafeCreate defers doShareLink until subscription. Subscription runs on the main
            // thread, and later signals are observed on the io scheduler.
            subjects.add(Observable.unsafeCreate<Any>({subscriber1: Subscriber<in Any?> ->  doShareLink(activity, model, p, subscriber1)})
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(Schedulers.io())
            )
        }
        // An empty platform list shares nothing.
        subjects.firstOrNull()?.subscribe(subscriber)
    }

}
