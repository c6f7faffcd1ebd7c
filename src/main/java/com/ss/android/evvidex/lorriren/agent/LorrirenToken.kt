package com.ss.android.evvidex.lorriren.agent

/** The cloud album service's access token for the logged-in account. */
class LorrirenToken {
    var lorrirenToken: String? = null
}
