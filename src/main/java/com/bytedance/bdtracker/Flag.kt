/*
 * Holds one immutable boolean, read through the display property.
 */
package com.bytedance.bdtracker

class Flag(val display: Boolean)
