/*
 * Shows the "no music" entry of the music list, built through make() from the item_select_no_music
 * layout. Text colours and two top drawables are loaded once when the holder is created.
 * doUpdateWithItem then swaps both by the item's selection state: dark text with the opaque icon
 * when selected, light text with the transparent icon otherwise.
 */
package com.ss.android.evvidex.publish.view

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.model.bean.MusicModel

@LayoutResource(R.layout.item_select_no_music)
class NoMusicViewHolder(itemView: View) : BaseHotMusicModelViewHolder(itemView) {

    /**
     * gray_22 is used for the selected state and gray_a6 for the unselected one.
     */
    private val mBlackTextColor: Int

    private val mWhiteTextColor: Int

    private val mNoMusicTextView : TextView by bind(this, itemView, R.id.no_music_label_text_view)

    companion object {

        @JvmStatic
        fun make() : NoMusicViewHolder {
            // Builds the view through BaseViewHolder.makeView for this class, then wraps it in a
            // new holder.
            val view = BaseViewHolder.makeView(NoMusicViewHolder::class.java)
            return NoMusicViewHolder(view)
        }
    }

    /**
     * Nullable because ContextCompat.getDrawable may return null; both drawables come from the
     * application context.
     */
    private val mDrawable: Drawable?

    private val mTransDrawable: Drawable?

    init{
        mBlackTextColor = itemView.context.resources.getColor(R.color.gray_22)
        mWhiteTextColor = itemView.context.resources.getColor(R.color.gray_a6)
        mDrawable = ContextCompat.getDrawable(EvviDexApplication.instance(), R.drawable.ic_select_no_music)
        mTransDrawable = ContextCompat.getDrawable(EvviDexApplication.instance(), R.drawable.ic_select_no_music_transparent)
    }

    /**
     * Nothing to set up here: the label is bound by delegate on first access.
     */
    override fun doInit() {

    }

    override fun getBlankViewResId(): Int {
        return R.id.blank_view
    }

    override fun doUpdateWithItem(item: MusicModel) {

        itemView.isSelected = item.isSelected()
        if (item.isSelected()) {
            mNoMusicTextView.setTextColor(mBlackTextColor)
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // minimum size first; without this the icon would have zero size.
            if (mDrawable != null) {
                mDrawable.setBounds(0, 0, mDrawable.minimumWidth, mDrawable.minimumHeight)
            }
            // A null drawable here clears the top icon instead of failing.
            mNoMusicTextView.setCompoundDrawables(null, mDrawable, null, null)
        } else {
            mNoMusicTextView.setTextColor(mWhiteTextColor)
            if (mTransDrawable != null) {
                mTransDrawable.setBounds(0, 0, mTransDrawable.minimumWidth, mTransDrawable.minimumHeight)
            }
            mNoMusicTextView.setCompoundDrawables(null, mTransDrawable, null, null)
        }
    }
}
