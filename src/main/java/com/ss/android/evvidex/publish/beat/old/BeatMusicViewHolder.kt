/*
 * Binds a MusicModel to one cell of a beat-music list, in one of two modes fixed at construction
 * by mIsMore. A normal cell shows the cover, an optional hot icon, a suggested photo count, the
 * name, and a "make" badge visible only when the item is selected. A "more" cell reuses that badge
 * group as an always-visible "view more" label with a right arrow. Child views are looked up
 * lazily on first access. Both modes end by moving a 3dp gap between top and bottom padding
 * depending on selection.
 */
package com.ss.android.evvidex.publish.beat.old

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import widget.RoundedImageView

@LayoutResource(R.layout.layout_beat_music_cell)
class BeatMusicViewHolder(private val mLifecycle: PageLifecycle, itemView: View, private val mIsMore: Boolean) : BaseViewHolder<MusicModel>(itemView) {

    private val mBkgImageView: RoundedImageView by lazy {
        itemView.findViewById<RoundedImageView>(R.id.beat_music_cover)
    }

    private val mSuggestCountView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.beat_music_suggest_count)
    }
    private val mNameView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.beat_music_name)
    }
    private val mHotIconView: RoundedImageView by lazy {
        itemView.findViewById<RoundedImageView>(R.id.beat_music_hot_icon)
    }
    private val mMakeGroupView: View by lazy {
        itemView.findViewById<View>(R.id.beat_music_make_group)
    }
    private val mRootView: View by lazy {
        itemView.findViewById<View>(R.id.beat_music_root)
    }
    private val mGapContainer: ViewGroup by lazy {
        itemView.findViewById<ViewGroup>(R.id.beat_music_gap_container)
    }
    private val mMakeImageView: View by lazy {
        itemView.findViewById<View>(R.id.beat_music_make_image)
    }
    private val mMakeTextView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.beat_music_make_text)
    }
    /**
     * Fallback label shown when the model's suggestCount is empty.
     */
    private val mDefaultSuggestText = "2-78张"
    /**
     * Passed as the hot icon's default image in place of a drawable resource.
     */
    private val mDefaultIconBkg = ColorDrawable(Color.TRANSPARENT)
    companion object {
        fun create(lifecycle: PageLifecycle, isMore: Boolean): BeatMusicViewHolder {
            // makeView receives this class, which carries the @LayoutResource annotation above.
            val view = BaseViewHolder.makeView(BeatMusicViewHolder::class.java)
            return BeatMusicViewHolder(lifecycle, view, isMore)
        }
    }
    override fun init() {

    }

    override fun updateWithItem(item: MusicModel) {
        if (!mIsMore) {
            ImageLoaderUtils.displayImage(mLifecycle, item.coverUrl, mBkgImageView, R.drawable.icon_default_select_music_cover)
            // The hot icon is shown and loaded only when recommendUrl is non-empty; otherwise it
            // is hidden.
            if (item.recommendUrl.isNotEmpty()) {
                setVisible(mHotIconView, true)
                ImageLoaderUtils.displayImage(mLifecycle, item.recommendUrl, mHotIconView, mDefaultIconBkg)
            } else {
                setVisible(mHotIconView, false)
            }
            mSuggestCountView.text = if (item.suggestCount.isNotEmpty()) item.suggestCount else mDefaultSuggestText
            mNameView.text = item.musicName
            setVisible(mMakeGroupView, item.isSelected())
            // The background and the make-image visibility are set explicitly on every bind rather
            // than left from a previous one.
            mMakeGroupView.setBackgroundResource(R.drawable.beat_music_make_status_bkg)
            setVisible(mMakeImageView, true)
            // With a positive count the badge shows progress; for example 3 selected of a limit of
            // 9 formats the string with 3 and 9. Zero or less shows the make-film label.
            if(item.getCurrentSelectCount()>0){
               mMakeTextView.text = itemView.context.getString(R.string.beat_music_current_select_count,item.getCurrentSelectCount(),item.getImageMaxLimit())
            }else {
               mMakeTextView.text = itemView.context.getString(R.string.tc_make_film)
            }

            // Clears any compound drawable so the text stands alone in a normal cell.
            mMakeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            setVisible(mMakeGroupView, true)
            setVisible(mMakeImageView, false)
            // Converts 5dp to pixels for the spacing between the label and its right arrow.
            mMakeTextView.compoundDrawablePadding = UIUtils.dip2Px(itemView.context, 5F).toInt()
            mMakeTextView.text = itemView.context.getString(R.string.view_more)
            mMakeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_white_music_more, 0)
            mMakeGroupView.setBackgroundResource(R.drawable.beat_music_make_more_bkg)
        }
        // Converts 3dp to pixels. A selected item gets it as bottom padding and an unselected one
        // as top padding, so the total height stays the same while a selected cell's content sits
        // 3dp higher.
        val gap = UIUtils.dip2Px(itemView.context, 3F).toInt()
        if (item.isSelected()) {
            mGapContainer.setPadding(0, 0, 0, gap)
        } else {
            mGapContainer.setPadding(0, gap, 0, 0)
        }
    }

}
