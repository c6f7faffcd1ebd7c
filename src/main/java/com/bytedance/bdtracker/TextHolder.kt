/*
 * Holds a lateinit text that only the class itself can assign.
 */
package com.bytedance.bdtracker

class TextHolder {
    lateinit var text: String
        private set
}
