/*
 * Each PhotoUpImageItem carries its own filterModel and adjustParams, and every control here edits
 * those of the photo at the pager's current position, then calls renderCurrent to rebind that
 * page's holder with the filter applied. The filter tab lists the kinds of one filter type, chosen
 * in the type strip, and tapping the kind already on the photo opens the LUT strength panel
 * instead of reapplying it. The adjust tab lists the adjust params; picking one either opens the
 * rotate-and-crop panel or drives the value seek bar through adjustSelection. showFilterType,
 * updateAdjustPanel and runAfterSelection are not called in this class; they are public for
 * callers that hold the activity.
 */
package com.ss.android.evvidex.publish.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bytedance.bdtracker.AdjustOptions
import com.bytedance.bdtracker.ConfirmCallback
import com.bytedance.bdtracker.FilterLookupManager
import com.bytedance.bdtracker.SelectableText
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.entity.PhotoSelectedPram
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.publish.adjust.AdjustFilterButtonAdapter
import com.ss.android.evvidex.publish.adjust.panel.rotate.RotateCropFilterPanelView
import com.ss.android.evvidex.publish.filter.FilterCategoryTabAdapter
import com.ss.android.evvidex.publish.adjust.params.RotateCropParam
import com.ss.android.evvidex.publish.adjust.params.SerializableRectF
import com.ss.android.evvidex.publish.filter.LUTFilterPanelView
import com.ss.android.evvidex.publish.model.FilterKindAdapter
import com.ss.android.evvidex.publish.model.FilterKindModel
import com.ss.android.evvidex.publish.model.FilterPhotoPagerAdapter
import platform.android.extension.bind
import platform.android.extension.setVisible
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * Filter and adjustment page of the publish flow: the picked photos in a pager, the filters of the
 * current filter type below them, and the adjustments (sliders, rotate and crop). "Next" goes on to
 * the create page with the choices kept on each photo; UploadService renders them on upload.
 */
@PageName("page_filter_selection")
class FilterPhotoPagerActivity : BaseActivity() {

    /**
     * The pram travels as a Serializable extra under "photo_selected_pram", the key parseArguments
     * reads back.
     */
    companion object launcher {
        @JvmStatic
        fun createIntent(context: Context, pram: PhotoSelectedPram): Intent {
            return Intent(context, FilterPhotoPagerActivity::class.java).apply {
                putExtra("photo_selected_pram", pram)
            }
        }
    }

    val titleBar: SimpleNavigationView by bind(R.id.simple_navigation_view)
    val photoPager: ViewPager by bind(R.id.filter_pager_vp_photos)
    val progressView: View by bind(R.id.filter_pager_pb_loading_progress)
    private val categoryListView: RecyclerView by bind(R.id.filter_pager_rv_categories)
    private val kindListView: RecyclerView by bind(R.id.filter_pager_rv_kinds)
    private val adjustListView: RecyclerView by bind(R.id.filter_pager_rv_adjust)
    private val filterTabView: View by bind(R.id.filter_pager_tv_tab_filter)
    private val adjustTabView: View by bind(R.id.filter_pager_tv_tab_adjust)
    private val valueSeekBar: SeekBar by bind(R.id.filter_pager_sb_value)
    private val lutPanel: LUTFilterPanelView by bind(R.id.filter_pager_lut_panel)
    private val rotatePanel: RotateCropFilterPanelView by bind(R.id.filter_pager_rotate_panel)

    lateinit var publishParams: PhotoSelectedPram
    lateinit var photoAdapter: FilterPhotoPagerAdapter
    lateinit var kindAdapter: FilterKindAdapter
    lateinit var adjustAdapter: AdjustFilterButtonAdapter
    /**
     * Becomes true once a filter with a non-zero id is applied; nothing in this class sets it back
     * to false.
     */
    var tryFilter = false
    /**
     * Written only through setCurrentFilterIndex; a negative position is stored but not scrolled
     * to.
     */
    private var currentFilterIndex = 0
    /**
     * Index into the current photo's adjustParams of the picked adjust item, kept across page
     * changes. It is -1 until one is picked, which keeps the seek bar hidden in showFilterTab and
     * makes the getOrNull lookups return null.
     */
    private var adjustSelection = -1

    override fun getViewLayout(): Int = R.layout.activity_filter_photo_pager

    override fun parseArguments(intent: Intent?): Boolean {
        // super.parseArguments runs before the extra is read, and its result is what this method
        // returns when the extra is present.
        val result = super.parseArguments(intent)
        // Without the picked photos there is nothing to edit: the page closes.
        publishParams = intent?.extras?.getSerializable("photo_selected_pram") as? PhotoSelectedPram ?: run {
            finish()
            return true
        }
        return result
    }

    override fun initializeView(savedInstanceState: Bundle?) {
        super.initializeView(savedInstanceState)
        // The copy is a new list holding the same item objects, so later edits to their
        // filterModel and adjustParams are also seen through publishParams.
        val photos = ArrayList(publishParams.selectPhotoList ?: arrayListOf())
        // Photos without adjust params get a fresh default set, so every photo has params before
        // any adjust index is looked up.
        photos.forEach { if (it.adjustParams.isEmpty()) it.adjustParams = AdjustOptions.getAdjustParams() }
        // The counter is set only for more than one photo; for example, 3 photos show "1 / 3" on
        // the first page.
        if (photos.size > 1) titleBar.getTitleTextView()?.text = "1 / ${photos.size}"
        titleBar.setLeftOnClickListener { onBackPressed() }
        titleBar.setRightText("下一步")
        titleBar.setRightOnClickListener(TryFilterClickListener(this))

        photoAdapter = FilterPhotoPagerAdapter(this, this)
        photoAdapter.setItems(photos)
        photoPager.adapter = photoAdapter
        photoPager.addOnPageChangeListener(PhotoPageChangeListener(this))

        kindAdapter = FilterKindAdapter(this, this)
        kindListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        kindListView.adapter = kindAdapter
        // Adapter positions include header rows, so headerViewCount is subtracted to index items;
        // with one header, position 3 is items[2]. Header rows and stale positions fall outside
        // the list and are ignored.
        kindAdapter.itemClickHandler = Action1 { holder ->
            val index = holder.adapterPosition - kindAdapter.headerViewCount
            kindAdapter.items.getOrNull(index)?.let { applyFilter(it) }
        }
        val first = photos.firstOrNull()
        // A photo without a filter type, and an empty photo list, both open on the "原图" type.
        val firstType = first?.filterModel?.filterType ?: "原图"
        showFilterKinds(firstType, first)
        // The filter types (原图 first) over the filters of the chosen type.
        categoryListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // The tab whose name equals firstType starts selected; picking another tab lists that
        // type's kinds, checked against whichever photo is shown at that moment.
        categoryListView.adapter = FilterCategoryTabAdapter(FilterLookupManager.getInstance().getFilterTypeNames()
            .map { SelectableText(it).apply { selected = it == firstType } })
            .apply { selectAction = Action2 { _, tab -> showFilterKinds(tab.text, currentPhoto()) } }

        // The adjust buttons are built from the first photo's params; with no photos a fresh
        // default set is used.
        adjustAdapter = AdjustFilterButtonAdapter(first?.adjustParams ?: AdjustOptions.getAdjustParams())
        adjustListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adjustListView.adapter = adjustAdapter
        adjustAdapter.setItemClickListener(Action1 { position -> setAdjustSelection(position) })

        // Confirm only hides the LUT panel, while render and cancel also re-render the current
        // photo from the model's values at that time.
        lutPanel.renderAction = Action1 { renderCurrent() }
        lutPanel.cancelAction = Action1 { lutPanel.setVisible(false); renderCurrent() }
        lutPanel.confirmAction = Action1 { lutPanel.setVisible(false) }
        rotatePanel.renderAction = Action1 { renderCurrent() }
        rotatePanel.cancelAction = Action1 { rotatePanel.setVisible(false); renderCurrent() }
        rotatePanel.confirmAction = Action1 { param ->
            rotatePanel.setVisible(false)
            // The crop view's rect, as fractions of the photo, is the crop the photo keeps; the
            // photo then shows cropped, without the crop view.
            currentHolder()?.let { holder ->
                val rect = holder.getCropRateRect()
                (param as RotateCropParam).rectF = SerializableRectF(rect)
                param.showRectF = SerializableRectF(rect)
                param.changed = true
                param.confirm()
                param.selected = false
                holder.setCropParam(param)
            }
            // Runs even when no holder is found, in which case the photo is re-rendered with the
            // params unchanged.
            renderCurrent()
        }
        // A chosen ratio reshapes the crop view over the photo.
        rotatePanel.cropSelectAction = Action1 { rotatePanel.targetParam?.let { currentHolder()?.setCropParam(it) } }
        // Each press steps the param to its next direction and marks it changed before the
        // re-render.
        rotatePanel.directionChangeAction = Action1 { param ->
            param.nextDirection()
            param.changed = true
            renderCurrent()
        }
        valueSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
                // Only user drags count, so progress set in code by setAdjustSelection or
                // updateAdjustPanel does not feed back as a change.
                if (!fromUser) return
                val param = currentPhoto()?.adjustParams?.getOrNull(adjustSelection) ?: return
                // The bar runs from 0 to progressMax - progressMin, so the minimum is added back;
                // with a range of -100..100 the max is 200, and bar value 150 stores progress 50.
                param.progress = value + param.progressMin.toInt()
                param.changed = true
                // headerLayoutCount is added because the adapter's positions include its header
                // rows.
                adjustAdapter.notifyItemChanged(adjustSelection + adjustAdapter.headerLayoutCount, 0)
                renderCurrent()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        filterTabView.setOnClickListener { showFilterTab(true) }
        adjustTabView.setOnClickListener { showFilterTab(false) }
        showFilterTab(true)
    }

    override fun firstLoad() {
    }

    private fun currentPhoto(): PhotoUpImageItem? = photoAdapter.items.getOrNull(photoPager.currentItem)

    private fun currentHolder() = photoAdapter.findHolderByPosition(photoPager.currentItem)

    /**
     * Does nothing without a current photo or a bound holder for the current page.
     */
    private fun renderCurrent() {
        val photo = currentPhoto() ?: return
        currentHolder()?.bindWithFilter(photo, true)
    }

    private fun showFilterTab(filter: Boolean) {
        filterTabView.isSelected = filter
        adjustTabView.isSelected = !filter
        kindListView.setVisible(filter)
        adjustListView.setVisible(!filter)
        // The value bar is shown on the adjust tab once an adjust item has been picked.
        valueSeekBar.setVisible(!filter && adjustSelection >= 0)
    }

    /** Puts the filter on the current photo, or opens its strength panel when it is on already. */
    private fun applyFilter(kind: FilterKindModel) {
        val photo = currentPhoto() ?: return
        val model = photo.filterModel
        // The filter already on the photo opens the strength panel on the photo's own model,
        // except filter id 0, which is applied again instead.
        if (model.filterId == kind.filterId && model.filterType == kind.filterType && kind.filterId != 0) {
            lutPanel.targetModel = model
            lutPanel.setVisible(true)
            return
        }
        model.filterId = kind.filterId
        model.filterName = kind.filterName
        model.filterType = kind.filterType
        model.filterProgress = kind.defaultProgress
        model.filtered = false
        model.adjustSettings = kind.settings
        model.hasSettings = kind.settings != null
        (model as ConfirmCallback).confirm()
        tryFilter = tryFilter || kind.filterId != 0
        // Exactly the tapped kind is checked, matched by identity.
        kindAdapter.items.forEach { it?.checked = it === kind }
        kindAdapter.notifyDataSetChanged()
        // Scrolls the kind list to the applied filter; a negative position from findFilterPosition
        // skips the scroll.
        setCurrentFilterIndex(kindAdapter.findFilterPosition(kind.filterId, kind.filterType))
        renderCurrent()
    }

    private fun showFilterKinds(filterType: String, photo: PhotoUpImageItem?) {
        val kinds = AdjustOptions.getFilterKindsByType(filterType)
        // A kind is checked only when both its id and its type match the photo's filter; with no
        // photo it is compared against id 0 and type "原图".
        kinds.forEach { it.checked = it.filterId == (photo?.filterModel?.filterId ?: 0) && it.filterType == (photo?.filterModel?.filterType ?: "原图") }
        kindAdapter.setItems(kinds)
        // Without a photo the plain list is shown; with one, updateModels works from its file path
        // and the list is redrawn when it calls back.
        if (photo != null) {
            kindAdapter.updateModels(kinds, photo.filePath ?: "") { kindAdapter.notifyDataSetChanged() }
        }
    }

    fun setCurrentFilterIndex(position: Int) {
        currentFilterIndex = position
        if (position >= 0) kindListView.scrollToPosition(position)
    }

    /**
     * The index is stored even when the current photo has no param at it, and in that case the
     * panels and bar are left as they are.
     */
    fun setAdjustSelection(position: Int) {
        adjustSelection = position
        val param = currentPhoto()?.adjustParams?.getOrNull(position) ?: return
        // A rotate-and-crop item opens its panel and shows its crop view on the current page, with
        // the seek bar hidden.
        if (param is RotateCropParam) {
            rotatePanel.targetParam = param
            rotatePanel.setVisible(true)
            currentHolder()?.setCropParam(param)
            valueSeekBar.setVisible(false)
        } else {
            rotatePanel.setVisible(false)
            // Any other item hides the rotate panel and maps the param's range onto a bar that
            // starts at 0; the bar is visible only for itemType 0.
            valueSeekBar.max = (param.progressMax - param.progressMin).toInt()
            valueSeekBar.progress = param.progress - param.progressMin.toInt()
            valueSeekBar.setVisible(param.itemType == 0)
        }
    }

    /** Marks the photo's filter type in the type strip; the title keeps the photo counter. */
    fun showFilterType(filterType: String?) {
        val tabs = categoryListView.adapter as FilterCategoryTabAdapter
        // Names must match exactly, with null read as "原图"; a type not in the strip gives index
        // -1, which is passed to selectItem as it is.
        tabs.selectItem(tabs.data.indexOfFirst { (it as SelectableText).text == (filterType ?: "原图") })
    }

    /** Brings the adjust controls in line with the photo now shown. */
    fun updateAdjustPanel(photo: PhotoUpImageItem) {
        // Closes both panels, then shows the bar only if this photo has a param at the same index,
        // of itemType 0, while the adjust list is on screen; that photo's own value is then loaded
        // into the bar.
        lutPanel.setVisible(false)
        rotatePanel.setVisible(false)
        val param = photo.adjustParams.getOrNull(adjustSelection)
        valueSeekBar.setVisible(param != null && param.itemType == 0 && adjustListView.visibility == View.VISIBLE)
        if (param != null) {
            valueSeekBar.max = (param.progressMax - param.progressMin).toInt()
            valueSeekBar.progress = param.progress - param.progressMin.toInt()
        }
    }

    /** Runs after the selection on screen is settled: open panels are confirmed first. */
    fun runAfterSelection(block: () -> Unit) {
        lutPanel.setVisible(false)
        rotatePanel.setVisible(false)
        // block is posted to the pager's message queue, so it runs after the current event has
        // been handled and after both panels have been hidden.
        photoPager.post { block() }
    }
}
