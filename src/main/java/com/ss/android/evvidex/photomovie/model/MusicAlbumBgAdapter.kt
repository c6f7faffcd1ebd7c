/*
 * Pages a list of IMusicBg backgrounds through a ViewPager, with each page showing images in a
 * FilmImageAnimView. updateData replaces the list and rebuilds imageUrlPairs, a cache that runs
 * parallel to bgList and holds each entry's resolved URL plus a flag passed on to the view. A
 * holder shows one still image through bindItem, or plays a timed sequence through bindTimerArray,
 * which reads the cache and preloads the following entries. URLs resolve only while the stored
 * lifecycle yields an activity, so updateData must receive a non-null lifecycle before anything
 * can show. Every holder shares the lifecycle, bgColor and the cache.
 */
package com.ss.android.evvidex.photomovie.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.base.adapter.BaseReusePagerAdapter
import com.ss.android.evvidex.common.base.adapter.BaseReusePagerAdapter.Holder
import com.ss.android.evvidex.common.entity.IMusicBg
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.entity.SimpleMusicBg
import com.ss.android.evvidex.common.model.bean.Post
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.toActivity
import com.ss.android.evvidex.photomovie.effect.FilmImageAnimView
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action0
import rx.functions.Action1

open class MusicAlbumBgAdapter(
        private val context: Context,
        private val viewPager: ViewPager?,
        useCache: Boolean
) : BaseReusePagerAdapter<Holder<Any>>(useCache) {
    private val bgList = ArrayList<IMusicBg>()

    /**
     * 对解析出来的图片地址数据缓存
     */
    private val imageUrlPairs = ArrayList<Pair<String, Boolean>?>()
    /**
     * Kept across updateData calls that pass null. It is used to resolve URLs and is handed to the
     * view for loading and clearing images.
     */
    private var lifecycle: PageLifecycle? = null

    @ColorInt
    var bgColor = getUnsetColor()

    /**
     * A non-empty list replaces both the data and the color. A null or empty list clears the data
     * and the base class cache but leaves bgColor as it was. The URL cache is rebuilt before
     * notifyDataSetChanged, so pages recreated by that call read entries that match the new list.
     */
    fun updateData(lifecycle: PageLifecycle?, bgList: List<IMusicBg>?, @ColorInt bgColor: Int) {
        if (lifecycle != null) {
            this.lifecycle = lifecycle
        }
        if (bgList != null && bgList.isNotEmpty()) {
            this.bgList.clear()
            this.bgList.addAll(bgList)
            this.bgColor = bgColor
            internalBuildImageUrlPairCache()
            notifyDataSetChanged()
        } else {
            this.bgList.clear()
            clearCache()
            internalBuildImageUrlPairCache()
            notifyDataSetChanged()
        }
    }

    /**
     * 缓存当前所有图片地址
     */
    private fun internalBuildImageUrlPairCache() {
        // One entry per bgList item in the same order, null where no URL resolves, so
        // bindTimerArray can index it with a page position.
        imageUrlPairs.clear()
        if (bgList.isNotEmpty()) {
            for (bgModel in bgList) {
                imageUrlPairs.add(determineImageUrl(bgModel))
            }
        }
    }

    override fun getItemCount(): Int {
        return bgList.size
    }

    open fun createItemHolder(viewGroup: ViewGroup?, viewType: Int): BgItemHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_music_view_pager, viewPager, false)
        return BgItemHolder(itemView)
    }

    open fun bindItemHolder(holder: BgItemHolder?, position: Int) {
        // position is stored even when out of range, in which case the holder keeps showing
        // whatever it had.
        holder?.position = position
        if (position in 0 until bgList.size && holder != null) {
            val item = bgList[position]
            holder.bindItem(item)
        }
    }


    open fun destroyItemHolder(holder: BgItemHolder?, position: Int) {
        // Releases the view's images for the stored lifecycle as the page goes away.
        holder?.detachLifecycle()
    }


    inner class BgItemHolder(itemView: View) : Holder<Any>(itemView) {
        /**
         * The view is looked up on first use and cast, which throws if the layout's view is not a
         * FilmImageAnimView.
         */
        private val animViewLazy: Lazy<FilmImageAnimView> = lazy {
            itemView.findViewById(R.id.film_image_animator_fl_container) as FilmImageAnimView
        }

        private val animView: FilmImageAnimView
            get() = animViewLazy.value

        override fun updateWithItem(obj: Any) {
            bindItem(obj as IMusicBg)
        }

        /**
         * 注意此处与Adapter的区别
         *
         * Adapter#position 表示的是ViewPager中连续布局的位置
         *
         * Holder#currentIndex 表示当前显示的关键帧位置，在显示的时候可能连续出现多次，holder复用后ViewPager中已布局的位置没变，但
         * 显示内容可能不是上一次显示的内容了。
         *
         * @see Holder.position
         *
         */
        private var currentIndex = 0

        fun getCurrentIndex() = currentIndex

        fun bindItem(data: IMusicBg) {
            // The listener is set again on every bind. onBgClick is read when the click happens,
            // so a later setOnBgClick still takes effect.
            itemView.noDoubleClick(Action1<Void> {
                getOnBgClick()?.action()
            })
            // Resolved fresh rather than read from imageUrlPairs. When it yields null, the page
            // keeps its previous image and background.
            val imageUrlPair = determineImageUrl(data)
            if (imageUrlPair != null) {
                stopAnimation()
                animView.setAndKeepImageUrl(imageUrlPair.first, lifecycle, data.bgParam?.position, imageUrlPair.second)
                // Example: a bgColor of Integer.MIN_VALUE counts as unset, so the color resource
                // is used instead.
                if (bgColor != getUnsetColor()) {
                    animView.setBackgroundColor(bgColor)
                } else {
                    animView.setBackgroundResource(R.color.music_album_bg_default_color)
                }
            }
        }

        fun detachLifecycle() {
            animView.clearImages(lifecycle)
        }

        fun stopAnimation() {
            animView.cancelAnimations()
        }


        fun bindTimerArray(position: Int, timerModelArray: List<TimerModel>, mobilityCount: Int, duration: Int) {
            // The TimerModel for the shown image is picked by mobilityCount, not by position.
            val timerModel = timerModelArray[mobilityCount]
            val size = imageUrlPairs.size
            // An out-of-range position skips showing but still preloads and sets currentIndex. A
            // null cache entry returns at once, so it skips preloading and leaves currentIndex
            // unchanged.
            if (position in 0 until size) {
                val imageUrlPair = imageUrlPairs[position] ?: return
                animView.showImage(imageUrlPair.first, lifecycle, duration, timerModel.getBgModel(), imageUrlPair.second)
            }

            val prepareSize = animView.prepareSize
            for (prepareIndex in 1..prepareSize) {
                // Wraps past the end once. Example: with 5 entries, position 4 and prepareSize 2,
                // the indices are 0 and 1. Any index still out of range after one wrap, or beyond
                // timerModelArray, is skipped, and prepareIndex goes to the view as the preload
                // slot.
                var indexForPrepare = position + prepareIndex
                if (indexForPrepare >= imageUrlPairs.size) {
                    indexForPrepare = indexForPrepare - imageUrlPairs.size
                }
                if (indexForPrepare >= 0 && imageUrlPairs.size > indexForPrepare && timerModelArray.size > indexForPrepare) {
                    imageUrlPairs[indexForPrepare]?.let {
                        val timerModel = timerModelArray[indexForPrepare]
                        animView.preloadImage(it.first, lifecycle, it.second, timerModel.getBgModel(), prepareIndex)
                    }
                }
            }

            currentIndex = position
        }


        /**
         * 重置到开始位置
         */
        fun resetToStart() {
            currentIndex = 0
            // Only the index is reset here, and the view reloads its images for the stored
            // lifecycle.
            animView.reloadImage(lifecycle)
        }
    }

    override fun onBindViewHolder(holder: Holder<Any>?, position: Int) {
        // The cast throws ClassCastException for any holder that is not a BgItemHolder.
        holder as BgItemHolder?
        bindItemHolder(holder, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup?, viewType: Int): Holder<Any> {
        return createItemHolder(viewGroup, viewType)
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes ViewPager treat every page as removed on notifyDataSetChanged, so
        // all pages are destroyed and rebuilt from the new data.
        return PagerAdapter.POSITION_NONE
    }

    override fun onDestroyViewHolder(holder: Holder<Any>?, position: Int) {
        holder as BgItemHolder?
        destroyItemHolder(holder, position)
    }

    private var onBgClick: Action0? = null
    fun setOnBgClick(action: Action0?) {
        onBgClick = action
    }

    fun getOnBgClick(): Action0? {
        return onBgClick
    }

    /**
     * Returns null when there is no lifecycle, no activity, a null model or an unknown type, and
     * the Boolean is true only for BgModel. An empty string from any source counts as no URL, and
     * the code falls through to null.
     */
    private fun determineImageUrl(bgModel: IMusicBg?): Pair<String, Boolean>? {
        val activity = lifecycle?.toActivity()
        if (activity != null) {
            if (bgModel != null) {
                when (bgModel) {
                    is ImageEntity -> {
                        val applicationContext = activity.applicationContext
                        Post.getFrontImageUrl(applicationContext, bgModel.user_id.toString(), bgModel.img_id.toString())?.apply {
                            if (isNotEmpty()) {
                                return Pair(this, false)
                            }
                        }
                    }

                    is PhotoUpImageItem -> {
                        val filePath = bgModel.filePath
                        if (!filePath.isNullOrEmpty()) {
                            if (bgModel.needFilter()) {
                                bgModel.filterModel?.let {
                                    if (!it.filterFilePath.isNullOrEmpty()) {
                                        return Pair("file://" + it.filterFilePath, false)
                                    }
                                }
                            }
                            return Pair("file://" + bgModel.filePath, false)
                        } else {
                            Post.getLargeImageUrl(context, AccountManager.instance().userId, bgModel.fileUploadId)?.apply {
                                if (isNotEmpty()) {
                                    return Pair(this, false)
                                }
                            }
                        }
                    }

                    is BgModel -> {
                        bgModel.getShowFilePath()?.apply {
                            if (isNotEmpty()) {
                                return Pair(this, true)
                            }
                        }
                    }

                    is SimpleMusicBg -> {
                        bgModel.path?.apply {
                            if (isNotEmpty()) {
                                return Pair(this, false)
                            }
                        }
                    }

                    else -> LogcatUtils.e(this::class.java.simpleName, "type error")
                }
            }
        }
        return null
    }

    companion object {
        /**
         * 未設置的颜色
         */
        private var unsetColor = Integer.MIN_VALUE
        fun getUnsetColor(): Int {
            return unsetColor
        }
    }
}
