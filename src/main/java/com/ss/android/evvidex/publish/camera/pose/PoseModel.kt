package com.ss.android.evvidex.publish.camera.pose

/**
 * The camera's loaded poses: the categories, and the poses of each category loaded so far, by
 * category id.
 */
class PoseModel {
    var categories: ArrayList<PoseCategoryEntry>? = null
    val poseMap = HashMap<String, ArrayList<PoseDetail>>()
}
