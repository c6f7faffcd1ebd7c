/*
 * Declares a class with no fields or methods, so it carries no data.
 */
package com.bytedance.bdtracker;

public class EmptyBean {
}
