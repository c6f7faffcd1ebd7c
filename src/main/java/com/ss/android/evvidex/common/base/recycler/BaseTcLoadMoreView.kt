package com.ss.android.evvidex.common.base.recycler

import com.chad.library.adapter.base.loadmore.LoadMoreView

/**
 * The app's load-more footers for the quick adapters: subclasses give the layout and its three
 * state views. enableStartAnimationWhenAttach tells whether the loading animation starts as soon
 * as the footer is shown.
 */
abstract class BaseTcLoadMoreView(val enableStartAnimationWhenAttach: Boolean) : LoadMoreView()
