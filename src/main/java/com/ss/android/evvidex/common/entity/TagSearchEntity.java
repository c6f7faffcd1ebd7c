/*
 * TagEntity with an extra post count kept as a string.
 */
package com.ss.android.evvidex.common.entity;

public class TagSearchEntity extends TagEntity {

    public String posts;

}
