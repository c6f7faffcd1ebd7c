/*
 * Deprecated holder of JSON key names in the inner Key class; as compile-time constants they are
 * read without any Parser instance.
 */
package com.ss.android.evvidex.common.http;

@Deprecated public class Parser{

    public class Key{
        public static final String KEY_FATHERID = "fatherid";
        public static final String KEY_RESULT = "result";
        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_TYPE = "type";

    }
}
