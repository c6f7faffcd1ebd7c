/*
 * Wraps one immutable Long value, read through the id property.
 */
package com.bytedance.bdtracker

class Identifier(val id: Long)
