/*
 * Declares an empty class with no members, state or behavior.
 */
package com.bytedance.bdtracker

class ReservedPlaceholder
