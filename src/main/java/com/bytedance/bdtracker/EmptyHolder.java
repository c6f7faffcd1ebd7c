/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.bytedance.bdtracker;

public class EmptyHolder {
}
