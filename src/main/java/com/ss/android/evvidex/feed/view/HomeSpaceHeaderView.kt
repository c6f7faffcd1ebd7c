/*
 * Inflates the default home-list header layout as a child of this FrameLayout and keeps its root
 * RelativeLayout, which init looks up right after inflation, before construction returns.
 */
package com.ss.android.evvidex.feed.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.ss.android.evvidex.R

class HomeSpaceHeaderView(context: Context) : FrameLayout(context) {
    private lateinit var headerView:RelativeLayout
    init{
        LayoutInflater.from(context).inflate(R.layout.widget_home_list_default_header_view,this)
        initHeaderView()
    }

    private fun initHeaderView() {
        headerView = findViewById(R.id.default_header_view) as RelativeLayout
    }
}
