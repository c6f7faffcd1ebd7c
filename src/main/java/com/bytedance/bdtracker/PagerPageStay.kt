package com.bytedance.bdtracker

/**
 * A page shown inside a pager: the pager tells it when it is shown and when it is left, so the
 * page logs how long it stayed.
 */
interface PagerPageStay {
    /** The page is shown: the stay starts. */
    fun onPageShown()

    /** The page is left for pageRefer: the stay is logged. */
    fun onPageLeft(pageRefer: String)
}
