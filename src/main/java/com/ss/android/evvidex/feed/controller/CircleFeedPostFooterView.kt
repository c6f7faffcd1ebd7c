/*
 * Renders the footer under a circle feed post: the signed-in user's portrait, a comment entry row,
 * a hot comment list and a row of quick emoji faces. It routes their taps to three callbacks the
 * owner assigns. setPageLifecycle should come before setInitUpdateView, which reads pageLifecycle
 * and pageName once to load the portrait, set up the comment list and fill the face grid. With no
 * lifecycle set, the face grid is left unconfigured. The callbacks are read only when a tap
 * happens, so they may be assigned before or after setInitUpdateView.
 */
package com.ss.android.evvidex.feed.controller

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.EmotionFaceRepository
import com.ss.android.evvidex.R
import com.ss.android.evvidex.comment.rich.face.FaceInfo
import com.ss.android.evvidex.comment.rich.face.TCFaceGridView
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.detail.model.CommentModel
import com.ss.android.ui.tools.RecycleBin
import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

class CircleFeedPostFooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val commentListLazy = bind<CirclePostHotCommentView>(R.id.feed_list_comment_ll_container)
    private val commentListLayout by commentListLazy

    private val ivPortraitLazy = bind<ImageView>(R.id.let_me_say_layout_civ_portrait)
    private val ivPortraitView by ivPortraitLazy

    private val bottomCommentRootLazy = bind<View>(R.id.let_me_say_layout_ll_root)
    private val tvBottomCommentRootView by bottomCommentRootLazy

    private val faceGridLazy = bind<TCFaceGridView>(R.id.circle_footer_fl_face_group)
    private val mFaceGridView by faceGridLazy

    private val commentEntryLazy = bind<TextView>(R.id.circle_footer_tv_input_text_entry)
    private val mCommentEntryText by commentEntryLazy

    private var pageLifecycle: PageLifecycle? = null
    private var pageName = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.circle_feed_list_post_item_footer, this)
        orientation = VERTICAL
        // Adds text_margin_16 of horizontal padding on both sides and no vertical padding.
        val dimen16 = context.resources.getDimensionPixelSize(R.dimen.text_margin_16)
        setPadding(dimen16, 0, dimen16, 0)
        // A clickable view consumes its own taps, so taps on empty footer space are not passed on
        // to a parent's click handling.
        setOnClickListener {
            // makes the footer clickable without any action of its own
        }

    }

    fun setPageLifecycle(pageLifecycle: PageLifecycle, pageName: String) {
        this.pageLifecycle = pageLifecycle
        this.pageName = pageName
    }

    fun setInitUpdateView(postCard: PostCard, recycleBin: RecycleBin<View>?) {
        // The portrait is loaded only when logged in with a non-empty icon; otherwise the image
        // view is left as it was.
        if (AccountManager.instance().isLogin() && !TextUtils.isEmpty(AccountManager.instance().icon)) {
            ImageLoaderUtils.displayImage(pageLifecycle, AccountManager.instance().icon, ivPortraitView)
        }

        // The empty second argument marks a plain input tap, while a face tap passes that face's
        // value through the same callback.
        tvBottomCommentRootView.setOnClickListener { commentInputClickAction?.action(postCard, "") }
        tvBottomCommentRootView.setVisible(pageName != "page_find")

        commentListLayout.pageName = pageName
        commentListLayout.mRecycleBin = recycleBin

        commentListLayout.pageLifecycle = pageLifecycle
        commentListLayout.post = postCard
        // Tapping the list or any comment line reports "comment_choice" through
        // commentBtnClickAction; like taps go separately to commentLikeClickAction together with
        // the tapped comment.
        commentListLayout.noDoubleClick {
            commentBtnClickAction?.action(postCard, "comment_choice")
        }
        commentListLayout.commentLikeClickAction = object : Action1<CommentModel> {
            override fun action(commentModel: CommentModel) {
                commentLikeClickAction?.action(postCard, commentModel)
            }
        }
        commentListLayout.commentLineClickAction = object : Action1<CommentModel> {
            override fun action(model: CommentModel) {
                commentBtnClickAction?.action(postCard, "comment_choice")
            }
        }

        // All of the three fast faces are shown, since the count passed is the list's own size.
        pageLifecycle?.let {
            mFaceGridView.setFaces(EmotionFaceRepository.threeFastFaces, it, EmotionFaceRepository.threeFastFaces.size, false)
            mFaceGridView.faceClickAction = object :Action1<FaceInfo>{
                override fun action(face: FaceInfo) {
                    ButtonClickLogHelper.clickFace("circle_feed")
                    commentInputClickAction?.action(postCard, face.value)
                }
            }
        }
        // A new random tip is set on every bind, so a recycled footer may show different hint
        // text.
        mCommentEntryText.setText(AppUtils.getRandomTip())

    }

    /**
     * Only the post shown by the comment list is replaced; the click handlers set in
     * setInitUpdateView keep the post they captured there.
     */
    fun setCommentListPost(postCard: PostCard) {
        commentListLayout.post = postCard
    }

    /**
     * Each callback is nullable; a tap while it is null does nothing.
     */
    var commentBtnClickAction: Action2<PostCard, String>? = null
    var commentInputClickAction: Action2<PostCard, String>? = null
    var commentLikeClickAction: Action2<PostCard, CommentModel>? = null

}
