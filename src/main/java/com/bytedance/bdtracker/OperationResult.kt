/*
 * Wraps a single success flag reporting whether an operation succeeded.
 */
package com.bytedance.bdtracker

class OperationResult(val success: Boolean)
