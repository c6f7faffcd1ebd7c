/*
 * Mutable holder for one String, letting code that shares the same wrapper see a value replaced in
 * place.
 */
package com.bytedance.bdtracker;

public class StringWrapper {

    public String value = "";

    public StringWrapper(String value) {
        this.value = value;
    }
}
