/*
 * Holds one filter's identity, display text, author info, optional settings and hot icon URL, plus
 * view state that callers change after construction: whether it is checked, and an image path,
 * position and compressed bitmap.
 */
package com.ss.android.evvidex.publish.model

import android.graphics.Bitmap

import com.ss.android.evvidex.filter.FilterSettings

import java.io.Serializable

//内容：滤镜的分类
class FilterKindModel constructor(var filterId: Int, var filterName: String,
                                  val filterType: String,
                                  var defaultProgress : Int = 100,
                                  var filterUserId: String = "",
                                  var filterAuthorAvatar: String = "",
                                  var settings: FilterSettings? =null,
                                  var hotIconUrl: String? = ""
): Serializable {
    var checked = false
    var imagePath: String? = null
    var imagePosition: Int = 0
    var originCompressBitmap: Bitmap? = null

}
