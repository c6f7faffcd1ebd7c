/*
 * Empty utility type; the private constructor blocks instantiation from outside.
 */
package com.ss.android.evvidex.common.model;

public class Converter {
    private Converter() {}
}
