/*
 * Binds one income record to a list row. It handles reward, sell-picture and red-packet records.
 * Each record gets a fee prefix such as "+1.50", a thumbnail and a relative time. For reward
 * records, the tipping user's name becomes a tappable span that reports this holder through
 * userClickAction, while a tap on the whole row goes to itemClickAction. The spans and views are
 * created once in init and reused on every updateWithItem call. Instances come from make, which
 * supplies the PageLifecycle used for image loading.
 */
package com.ss.android.evvidex.mine.view

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.ImageModel
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.mine.model.MyRewardModel
import platform.android.extension.findColor
import platform.http.PageLifecycle
import platform.util.action.Action1
import java.util.Locale

@LayoutResource(R.layout.widget_my_reward_item)
class MyRewardItemViewHolder private constructor(
    val pageLifecycle: PageLifecycle,
    itemView: View
) : BaseViewHolder<MyRewardModel>(
    itemView
) {
    private lateinit var tvTitle: TextView
    private lateinit var tvTime: TextView
    private lateinit var ivThumb: ImageView
    /**
     * Set by the owner. It is invoked only when the user-name span inside the title is tapped.
     */
    var userClickAction: Action1<MyRewardItemViewHolder>? = null // 用户点击
    private lateinit var feeSpan: ForegroundColorSpan // 收入
    /**
     * These two span objects are created once and attached to a fresh SpannableString on every
     * bind.
     */
    private lateinit var clickableSpan: ClickableSpan // 点击区域

    override fun init() {
        tvTitle = itemView.findViewById(R.id.tv_title)
        tvTime = itemView.findViewById(R.id.tv_time)
        ivThumb = itemView.findViewById(R.id.iv_thumb)
        val colorUrl = itemView.findColor(R.color.lanse_1)
        val colorFee = itemView.findColor(R.color.theme_2)
        feeSpan = ForegroundColorSpan(colorFee)
        clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                userClickAction?.action(this@MyRewardItemViewHolder)
            }

            // Overrides the default link look so the name uses the lanse_1 color without an
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = colorUrl // 统一链接颜色
                ds.isUnderlineText = false // 去除链接的下划线
            }
        }
        // Row taps go through the base class's itemClickAction. They are separate from the name
        // span's userClickAction.
        itemView.setOnClickListener { itemClickAction?.action(this) }
    }

    override fun updateWithItem(item: MyRewardModel) {
        // 除以100后显示
        val feeStrTemp = String.format(Locale.ENGLISH, "+%.2f", item.fee.toDouble() / 100)
        // The fee prefix is divided by 100, so a fee of 150 becomes "+1.50". The record type
        // selects one of the branches, and the time below is set in every case.
        if (item.isRewardType()) {
            val rewardUser = item.user
            val rewardSourcePost = item.post
            if (rewardUser != null && rewardSourcePost != null) {
                // Text posts also append the post title. Other post types only say that the work
                // was tipped.
                val rewardDescStr: String = if (rewardSourcePost.type == "text") {
                    "$feeStrTemp ${rewardUser.name} 打赏了你的作品《${rewardSourcePost.title}》"
                } else {
                    "$feeStrTemp ${rewardUser.name} 打赏了你的作品"
                }
                val rewardSpannableString = SpannableString(rewardDescStr)
                // The color covers only the fee prefix. With "+1.50" that is the range [0, 5).
                rewardSpannableString.setSpan(
                    feeSpan, 0, feeStrTemp.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                ) // 设置整个"+xx"的颜色
                // The span starts one character after the fee to skip the separating space, then
                // covers the name. With "+1.50" and the name "Ann", the range is [6, 9).
                rewardSpannableString.setSpan(
                    clickableSpan,
                    feeStrTemp.length + 1,
                    feeStrTemp.length + 1 + rewardUser.name.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                tvTitle.text = rewardSpannableString
                // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                tvTitle.movementMethod = LinkMovementMethod.getInstance()
            } else {
                tvTitle.text = ""
            }
            // The thumbnail is the post's first image, or null when there is no post or its image
            // list is empty.
            val postImageModel: ImageModel? =
                if (rewardSourcePost != null) {
                    val images: List<ImageModel> = rewardSourcePost.images
                    if (images.isNotEmpty()) {
                        images[0]
                    } else {
                        null
                    }
                } else {
                    null
                }
            if (postImageModel != null) {
                // The URL is built from the server base, the image owner's userId, the size
                // segment "g" and the imgId, ending in ".jpg".
                val imgUrl = String.format(
                    Locale.ENGLISH,
                    "%s/%s/g/%s.jpg",
                    Urls.API_IMAGE_SERVER_URL,
                    postImageModel.userId,
                    postImageModel.imgId
                )
                ImageLoaderUtils.displayImage(pageLifecycle, imgUrl, ivThumb)
            } else {
                // The thumbnail is cleared so a reused row does not keep an image from a previous
                // record.
                ivThumb.setImageDrawable(null)
            }
        } else if (item.isSellPicType() || item.isRedPacketType()) {
            var sellDescStr: String
            // Only the wording differs between sale income and red-packet income. The fee coloring
            // is the same.
            sellDescStr =
                if (item.isSellPicType()) "$feeStrTemp 获得一笔售图收益" else "$feeStrTemp 获得一笔红包收益"
            val sellSpannableStr = SpannableString(sellDescStr)
            sellSpannableStr.setSpan(
                feeSpan, 0, feeStrTemp.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            ) // 设置整个"+xx"的颜色
            tvTitle.text = sellSpannableStr

            // 设置图片
            if (item.isRedPacketType()) {
                // Red packets use a fixed bundled icon. Sold pictures load item.image as a
                // complete URL.
                ivThumb.setImageResource(R.drawable.icon_red_packet_reward)
            } else {
                val postImage = item.image
                // An empty image string clears the thumbnail instead of loading anything.
                if (postImage != "") {
                    ImageLoaderUtils.displayImage(pageLifecycle, item.image, ivThumb)
                } else {
                    ivThumb.setImageDrawable(null)
                }
            }
        }
        // 设置时间
        val rewardedAt = item.rewardedAt
        // The rewardedAt string is parsed and then shown in the pretty relative format.
        val date = DateTimeUtils.parse(rewardedAt)
        val dateStr: String = DateTimeUtils.formatPretty(date)
        tvTime.text = dateStr

    }

    companion object {
        @JvmStatic
        fun make(pageLifecycle: PageLifecycle): MyRewardItemViewHolder {
            val view = makeView(MyRewardItemViewHolder::class.java)
            return MyRewardItemViewHolder(pageLifecycle, view)
        }
    }
}
