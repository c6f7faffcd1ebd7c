/*
 * Keeps the filter strip, adjustment panel and page counter in step with the photo the pager lands
 * on. onPageScrollStateChanged stores the page a drag starts from, and onPageSelected compares
 * that photo with the new one. It either reloads the filter list for the new photo's filter type
 * or re-marks the current list, then carries the selected adjustment row over. Filter adapter
 * refreshes finish inside callbacks passed to kindAdapter.updateModels, which then report the
 * filter position to the activity.
 */
package com.ss.android.evvidex.publish.controller

import androidx.viewpager.widget.ViewPager

import com.bytedance.bdtracker.AdjustOptions
import com.ss.android.evvidex.publish.model.FilterKindModel

/**
 * @功能:照片翻页监听
 */
class PhotoPageChangeListener(private val activity: FilterPhotoPagerActivity)
    : ViewPager.OnPageChangeListener {
    /**
     * Updated only when a drag begins, so a page change without dragging compares against the page
     * where the last drag started.
     */
    private var oldPhotoIndex:Int = 0

    override fun onPageSelected(position: Int) {
        // With one photo the title is left alone; otherwise position 2 of 5 shows 3 / 5.
        if (activity.photoAdapter.items.size > 1) {
            activity.titleBar.getTitleTextView()?.text = "${position + 1} / ${activity.photoAdapter.items.size}"
        }
        val oldPhoto = activity.photoAdapter.items[oldPhotoIndex]
        val newPhoto = activity.photoAdapter.items[position]
        val selectedFilter = activity.kindAdapter.items.firstOrNull { kind ->
            newPhoto.filterModel.filterId == kind.filterId && newPhoto.filterModel.filterType == kind.filterType
            }
        // The new photo's filter is not in the shown list, so the whole list for its filter type
        // is loaded instead.
        if (selectedFilter == null) {
            val kind = AdjustOptions.getFilterKinds().firstOrNull { kind ->
                newPhoto.filterModel.filterId == kind.filterId && newPhoto.filterModel.filterType == kind.filterType
                }
            if (kind != null) {
                // 新照片已有对应视图时，重置其已滤镜状态
                if (activity.photoAdapter.findHolderByPosition(position) != null) {
                    newPhoto.filterModel.filtered = false
                }
                val modelsByType = AdjustOptions.getFilterKindsByType(kind.filterType)
                modelsByType.forEach { model ->
                    model.checked = newPhoto.filterModel.filterId == model.filterId && newPhoto.filterModel.filterType == model.filterType
                }
                // Items are replaced before findFilterPosition runs, so the index refers to the
                // new list; a null file path is passed as an empty string.
                activity.kindAdapter.updateModels(modelsByType, newPhoto.filePath ?: "", {
                    activity.kindAdapter.setItems(modelsByType)
                    activity.kindAdapter.notifyDataSetChanged()
                    val position = activity.kindAdapter.findFilterPosition(newPhoto.filterModel.filterId, newPhoto.filterModel.filterType)
                    activity.setCurrentFilterIndex(position);
                })
            }
        } else {
            // Returning here also skips the adjustment sync below.
            if (position == oldPhotoIndex) {
                return
            }
            activity.photoAdapter.findHolderByPosition(position)?.let{
                it.resetFilterView()
                // The filtered flag becomes true only when both photos carry equal filter models.
                newPhoto.filterModel.filtered = newPhoto.filterModel == oldPhoto.filterModel
            }
            activity.kindAdapter.items.forEach{
                it.imagePosition = position
            }
            activity.kindAdapter.updateModels(activity.kindAdapter.items as ArrayList<FilterKindModel>, newPhoto.filePath ?: "", {
                var position = activity.kindAdapter.findFilterPosition(newPhoto.filterModel.filterId, newPhoto.filterModel.filterType)
                if (newPhoto.filterModel.filterId != oldPhoto.filterModel.filterId) {
                    // findFilterPosition counts header views; with one header and position 3, item
                    // 2 becomes checked.
                    activity.kindAdapter.items.forEachIndexed { index, filterModel ->
                        filterModel.checked = index + activity.kindAdapter.headerViewCount == position
                    }
                }
                activity.kindAdapter.notifyDataSetChanged()
                activity.setCurrentFilterIndex(position)
            })
        }
        // Keeps the same adjustment row selected across photos: if the old photo had index 2
        // selected and the new list has at least 3 entries, entry 2 is selected; -1 or a shorter
        // list leaves nothing selected.
        val oldSelection = oldPhoto.adjustParams.indexOfFirst { it.selected }
        // A photo without adjustment values gets the default set before the selection is applied.
        if (newPhoto.adjustParams.isEmpty()) {
            newPhoto.adjustParams = AdjustOptions.getAdjustParams()
        }
        newPhoto.adjustParams.forEach {
            it.selected = false
        }
        if(oldSelection >= 0 && oldSelection < newPhoto.adjustParams.size){
            newPhoto.adjustParams[oldSelection].selected = true
            activity.setAdjustSelection(oldSelection)
        }
        activity.adjustAdapter.setNewData(newPhoto.adjustParams)
        activity.adjustAdapter.notifyDataSetChanged()
        activity.showFilterType(newPhoto.filterModel.filterType)

        activity.updateAdjustPanel(newPhoto)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Read before the pager moves, so it is still the page being left.
            oldPhotoIndex = activity.photoPager.currentItem
        }
    }
}
