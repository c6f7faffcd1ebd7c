/*
 * Pairs a string with a mutable selection flag that starts false.
 */
package com.bytedance.bdtracker

class SelectableText(val text: String) {
    var selected=false
}
