/*
 * Fans out a list view's scroll callbacks: observers join through register, and each event goes to
 * them in the order they registered.
 */
package platform.android.extension

import android.widget.AbsListView

/**
 * One list scroll listener that hands every event on to any number of registered observers.
 */
class ObservableScrollListener : AbsListView.OnScrollListener {

    /**
     * Both methods have empty defaults, so an observer overrides only the event it needs.
     */
    interface ScrollObserver {
        fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}

        fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
    }

    private val observers = ArrayList<ScrollObserver>()

    fun register(observer: ScrollObserver) {
        observers.add(observer)
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // Loops over a copy, so an observer that registers another during a callback doesn't break
        // the loop; the new one hears from the next event on.
        for (observer in observers.toList()) {
            observer.onScrollStateChanged(view, scrollState)
        }
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        for (observer in observers.toList()) {
            observer.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount)
        }
    }
}
