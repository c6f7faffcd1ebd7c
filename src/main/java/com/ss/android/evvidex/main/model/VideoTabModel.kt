package com.ss.android.evvidex.main.model

/**
 * A tab of the video home (VideoTabResultModel.videoTabList): it has the fields of a home tab
 * (name, type, entry.category, entry.url), so it is the home tab model under the name the video
 * page uses.
 */
typealias VideoTabModel = HomeTabModel
