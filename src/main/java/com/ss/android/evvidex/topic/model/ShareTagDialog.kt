/*
 * Shows a dialog that sets out a list of emoji on two lines and offers share buttons for WeChat
 * and QQ, showing only those whose app is installed. addContentView inflates the layout and then
 * calls refreshViews. Each click handler reads shareText, shareLabel and copyText at click time to
 * share, log the action and dismiss. The spacer views and the description text depend on which
 * buttons ended up visible, so the button setup must run before that choice.
 */
package com.ss.android.evvidex.topic.model

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.ShareLogHelper
import com.ss.android.evvidex.common.util.OverlayCloseIconDialogFragment

import platform.android.extension.getVisible
import platform.android.extension.setVisible
import platform.social.QQHelper
import platform.social.WxHelper

class ShareTagDialog : OverlayCloseIconDialogFragment() {

    companion object {
    }

    private var emojiList: List<String> = ArrayList()
    var shareText: String = ""
        private set
    var copyText: String = ""
        private set
    var shareLabel: String = ""
        private set
    /**
     * Assigned in addContentView; refreshViews reads it, so refreshViews must only run after
     * inflation.
     */
    private lateinit var mBodyView: View


    override fun addContentView(inflater: LayoutInflater, root: ViewGroup?) {
        // Because attachToRoot is true, the layout is added to root, and the returned view is root
        // itself whenever root is non-null.
        mBodyView = inflater.inflate(R.layout.dialog_share_tag_by_emoji, root, true)

        refreshViews()
    }

    private fun refreshViews() {
        val tvEmoji = mBodyView.findViewById<TextView>(R.id.dialog_share_tag_tv_emoji)
        // Splits the emoji into two rows and puts any odd one on the second row: with 5 emoji the
        // pivot is 2, giving rows of 2 and 3. An empty list leaves just a line break.
        val pivot = emojiList.size / 2
        var emoji = emojiList.subList(0, pivot).joinToString("")
        emoji += "\n" + emojiList.subList(pivot, emojiList.size).joinToString("")
        tvEmoji.text = emoji

        val tvDesc = mBodyView.findViewById<TextView>(R.id.dialog_share_tag_tv_desc)

        val llBtnGroup = mBodyView.findViewById<View>(R.id.dialog_share_tag_ll_btn_group)
        val sLeft = mBodyView.findViewById<View>(R.id.dialog_share_tag_s_left)
        val sRight = mBodyView.findViewById<View>(R.id.dialog_share_tag_s_right)
        val sMiddle = mBodyView.findViewById<View>(R.id.dialog_share_tag_s_middle)
        val llWeixin = mBodyView.findViewById<View>(R.id.dialog_share_tag_ll_weixin)
        val llQQ = mBodyView.findViewById<View>(R.id.dialog_share_tag_ll_qq)

        if (WxHelper.isAppInstalled()) {
            llWeixin.setVisible(true)
            llWeixin.setOnClickListener {
                WxHelper.doShareText(shareText)
                val prevPage = pageRefer
                ShareLogHelper.clickShareActionForTagByCode(prevPage, "weixinfriend", shareLabel, copyText)
                // dismissAllowingStateLoss lets the click close the dialog even after the host's
                // state has been saved.
                dismissAllowingStateLoss()
            }
        } else {
            llWeixin.setVisible(false)
        }


        if (QQHelper.isAppInstalled()) {
            llQQ.setVisible(true)
            llQQ.setOnClickListener {
                // With no activity attached, the QQ share and the log are skipped, but the dialog
                // still closes.
                activity?.apply {
                    QQHelper.doShareTextToQQ(this, "示例应用", shareText)
                    val prevPage = pageRefer
                    ShareLogHelper.clickShareActionForTagByCode(prevPage, "qq", shareLabel, copyText)
                }
                dismissAllowingStateLoss()
            }
        } else {
            llQQ.setVisible(false)
        }

        // 都有，只展示中间的间隔
        if (llWeixin.getVisible() && llQQ.getVisible()) {
            sLeft.setVisible(false)
            sRight.setVisible(false)
            sMiddle.setVisible(true)

            tvDesc.text = getString(R.string.open_weixin_or_qq_copy_this_msg_to_friends, "打开微信或QQ，", copyText)
        } else if (llWeixin.getVisible()) {
            sLeft.setVisible(true)
            sRight.setVisible(true)
            sMiddle.setVisible(false)

            tvDesc.text = getString(R.string.open_weixin_or_qq_copy_this_msg_to_friends, "打开微信，", copyText)
        } else if (llQQ.getVisible()) {
            sLeft.setVisible(true)
            sRight.setVisible(true)
            sMiddle.setVisible(false)

            tvDesc.text = getString(R.string.open_weixin_or_qq_copy_this_msg_to_friends, "打开QQ，", copyText)
        } else {
            llBtnGroup.setVisible(false)
            tvDesc.text = getString(R.string.open_weixin_or_qq_copy_this_msg_to_friends, "打开社交APP，", copyText)
        }

    }


}
