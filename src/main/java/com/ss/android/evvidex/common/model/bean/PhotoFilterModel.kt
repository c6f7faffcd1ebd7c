/*
 * Tracks the filter chosen for a photo and its strength, with a confirm/cancel pair that commits
 * or rolls back filterProgress. confirm() copies the current progress into a private snapshot, and
 * cancel() restores it. Any progress change made after the last confirm is therefore undone on
 * cancel.
 */
package com.ss.android.evvidex.common.model.bean

import com.bytedance.bdtracker.ConfirmCallback
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import com.ss.android.evvidex.filter.FilterSettings
import java.io.Serializable
import kotlin.jvm.JvmField

@KeepClassAndMembers
open class PhotoFilterModel : ConfirmCallback, Serializable {

    @JvmField
    var filterId = 0

    @JvmField
    var filterProgress = 100

    var filtered = false

    var hasSettings = false

    var adjustSettings : FilterSettings? = null

    var filterName: String? = "原图"

    var filterType: String? = "原图"

    /**
     * This is the snapshot that cancel() restores. It starts at 100 because it copies
     * filterProgress when the object is built.
     */
    private var cleanFilterProgress = filterProgress

    @JvmField
    var filterFilePath : String = ""

    fun reset() {
        filterId = 0
        filterProgress = 100
        filtered = false
    }

    /**
     * Equality compares filterId, filterProgress, filtered, filterName and filterType. hashCode
     * hashes the same five values, so equal models hash alike. adjustSettings, hasSettings and
     * filterFilePath play no part in either.
     */
    override fun equals(other: Any?): Boolean {
        if (other is PhotoFilterModel) {
            return filterId == other.filterId && filterProgress == other.filterProgress
                    && filtered == other.filtered && filterName == other.filterName
                    && filterType == other.filterType
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return listOf(filterId, filterProgress, filtered, filterName, filterType).hashCode()
    }

    override fun confirm() {
        this.cleanFilterProgress = this.filterProgress
    }

    override fun cancel() {
        this.filterProgress = this.cleanFilterProgress
    }
}
