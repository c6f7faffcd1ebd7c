/*
 * Holds mutable filter and paging state (query fields, load flags and selected ids), with
 * categoryId and pageCount starting at -1.
 */
package com.bytedance.bdtracker

class TagFilterState {
    var categoryId: Int = -1
    var keyword: String = ""
    var sourceTag: String = ""
    var sortOrder: String = ""
    var title: String = ""
    var hasMore: Boolean = false
    var visible: Boolean = true
    var loading: Boolean = false
    var empty: Boolean = false
    var pageCount: Int = -1
    val selectedIds: ArrayList<Int> = arrayListOf()
    var finished: Boolean = false
}
