/*
 * Holds paging state for requests and writes it into a parameter map under "page" and
 * "before_timestamp". Callers use reset() to start, next() to advance, and addToMap() to send the
 * page after the current one. The companion holds one NewPager, whose property setters throw.
 */
package com.ss.android.evvidex.common.net

import com.ss.android.evvidex.common.util.KeepClassAndMembers

@KeepClassAndMembers
open class Pager {

    open var page: Int = 0

    open var timestamp: Int = 0

    fun reset(timestamp: Int = 0) {
        page = 1
        this.timestamp = timestamp
    }

    fun next(timestamp: Int) {
        page += 1
        this.timestamp = timestamp
    }

    fun addToMap(map: MutableMap<String, String>) {
        // The value sent is one more than page. A fresh Pager with page 0 writes "1", and after
        // reset() sets page to 1 it writes "2".
        map.put("page", (page + 1).toString())
        map.put("before_timestamp", timestamp.toString())
    }


    // Shared pager whose page and timestamp are fixed at their initial values.
    @KeepClassAndMembers
    class NewPager : Pager() {

        /**
         * Any assignment, including those inside reset() or next(), throws. The initializers set
         * the backing fields directly, so construction still succeeds.
         */
        override var page: Int = 0
            set(value) {
                throw RuntimeException("page of NewPager cant be modified")
            }

        override var timestamp: Int = 0
            set(value) {
                throw RuntimeException("timestamp of NewPager cant be modified")
            }
    }

    companion object {

        /**
         * One instance shared by every caller. Its addToMap() always writes page "1" and
         * before_timestamp "0".
         */
        val newPager: NewPager = NewPager()

        @JvmStatic
        fun newPager(): Pager {
            return newPager
        }
    }
}
