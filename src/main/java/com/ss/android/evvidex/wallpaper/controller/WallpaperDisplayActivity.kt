package com.ss.android.evvidex.wallpaper.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.bytedance.bdtracker.WallpaperCardLoader
import com.bytedance.bdtracker.WallpaperDisplayTransferLargeDataEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.KEY_PAGE_REFER
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel
import com.ss.android.evvidex.wallpaper.model.WallpaperDisplayAdapter
import com.ss.android.evvidex.wallpaper.view.WallpaperDisplayFooterView
import de.greenrobot.event.EventBus
import platform.util.action.Action1

/**
 * Pages through wallpapers one image (or live video) at a time, with the author's footer below.
 * The cards come through a sticky WallpaperDisplayTransferLargeDataEvent, since they can be too
 * large for the intent; when a loader class is given, the next page is loaded at the last card.
 */
class WallpaperDisplayActivity : BaseActivity() {

    private lateinit var viewPager: ViewPager
    private lateinit var footerView: WallpaperDisplayFooterView
    private lateinit var adapter: WallpaperDisplayAdapter
    private val cards = ArrayList<WallpaperCardModel>()
    private var loader: WallpaperCardLoader? = null
    private var loaderExtras: Bundle? = null
    private var page = 0
    private var loading = false

    override fun getViewLayout(): Int = R.layout.activity_wallpaper_display

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val targetId = intent.getLongExtra(KEY_TARGET_ID, 0L)
        val event = EventBus.getDefault().getStickyEvent(WallpaperDisplayTransferLargeDataEvent::class.java)
        if (event != null && event.targetId == targetId) {
            EventBus.getDefault().removeStickyEvent(event)
            cards.addAll(event.cardList)
        }
        if (cards.isEmpty()) {
            finish()
            return
        }
        page = intent.getIntExtra(KEY_PAGE, 0)
        loaderExtras = intent.getBundleExtra(KEY_EXTRAS)
        @Suppress("UNCHECKED_CAST")
        val loaderClass = intent.getSerializableExtra(KEY_LOADER) as? Class<out WallpaperCardLoader>
        loader = loaderClass?.newInstance()

        viewPager = findViewById(R.id.wallpaper_view_pager)
        footerView = findViewById(R.id.wallpaper_footer_view)
        adapter = WallpaperDisplayAdapter(this, this)
        adapter.setCards(cards)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showFooter(position)
            }
        })
        showFooter(0)
    }

    private fun showFooter(position: Int) {
        val target = adapter.resolvePosition(position)
        footerView.setCardModel(this, target?.let { cards[it.first] })
        if (target != null && target.first == cards.size - 1) {
            loadMore()
        }
    }

    private fun loadMore() {
        val cardLoader = loader ?: return
        val extras = loaderExtras ?: return
        if (loading) return
        loading = true
        cardLoader.loadWallpaperCards(extras, page + 1, this, Action1 { list ->
            loading = false
            page++
            if (!list.isNullOrEmpty()) {
                cards.addAll(list)
                adapter.setCards(cards)
            }
        }) { loading = false }
    }

    override fun firstLoad() {
    }

    companion object IntentFactory {
        private const val KEY_TARGET_ID = "target_id"
        private const val KEY_PAGE = "page"
        private const val KEY_EXTRAS = "loader_extras"
        private const val KEY_LOADER = "loader"

        /**
         * The cards go through a sticky event, under an id that only this intent carries.
         */
        @JvmStatic
        fun createIntent(activity: Activity, pageName: String, cards: ArrayList<WallpaperCardModel>, page: Int,
                         extras: Bundle?, loaderClass: Class<out WallpaperCardLoader>?): Intent {
            val targetId = System.nanoTime()
            EventBus.getDefault().postSticky(WallpaperDisplayTransferLargeDataEvent(targetId, cards))
            return Intent(activity, WallpaperDisplayActivity::class.java).apply {
                putExtra(KEY_PAGE_REFER, pageName)
                putExtra(KEY_TARGET_ID, targetId)
                putExtra(KEY_PAGE, page)
                extras?.let { putExtra(KEY_EXTRAS, it) }
                loaderClass?.let { putExtra(KEY_LOADER, it) }
            }
        }

        /**
         * Opens one wallpaper by its id, as a link from a web page asks for it.
         */
        @JvmStatic
        fun createIntent(pageName: String, id: String, secondType: String?): Intent {
            return Intent(EvviDexApplication.instance(), WallpaperDisplayActivity::class.java).apply {
                putExtra(KEY_PAGE_REFER, pageName)
                putExtra("id", id)
                putExtra("second_type", secondType)
            }
        }
    }
}
