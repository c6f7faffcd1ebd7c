/*
 * Carries one immutable flag telling whether red dot info should be updated.
 */
package com.bytedance.bdtracker

class RedDotState(val updateRedDotInfo: Boolean)
