/*
 * Lists TagModel rows and shows a check mark on the one whose tagId equals toStarTagId. Tapping a
 * row's root view stores that row's tagId and rebinds every row, and getSelectedTag turns the
 * stored id back into a model.
 */
package com.ss.android.evvidex.detail.circle

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.TagModel

class StarCircleDialogTagAdapter(private val tags: List<TagModel>?, private var toStarTagId: Int) :
        BaseQuickAdapter<TagModel, BaseViewHolder>(R.layout.layout_top_circle_tag_list_item, tags) {

    init {
        setOnItemChildClickListener { _, view, position ->
            if (position >= 0 && position < data.size) {
                when (view.id) {
                    R.id.dialog_top_topic_ll_root -> {
                        setStarTagId(data[position].tagId)
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Only stores the id; a caller outside the click handler must refresh the rows itself for the
     * check mark to move.
     */
    fun setStarTagId(tagId: Int) {
        toStarTagId = tagId
    }

    override fun convert(helper: BaseViewHolder, item: TagModel) {
        bindTag(helper, item)
    }

    protected fun bindTag(helper: BaseViewHolder?, tagModel: TagModel?) {
        if (helper == null || tagModel == null) return
        helper.setText(R.id.dialog_top_topic_tv_tag_name, tagModel.tagName)
                .setVisible(R.id.dialog_top_topic_iv_selected, tagModel.tagId == toStarTagId)
                .addOnClickListener(R.id.dialog_top_topic_ll_root)
    }

    fun getSelectedTag(): TagModel? {
        // Null when no row's tagId matches, for example an initial id that is not in the list;
        // with duplicate ids the first row wins.
        return data.asSequence().firstOrNull { it.tagId == toStarTagId }
    }
}
