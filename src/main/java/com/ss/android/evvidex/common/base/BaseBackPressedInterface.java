package com.ss.android.evvidex.common.base;

/**
 * A page part that handles the back key itself; onBackPressed() tells whether it did.
 */
public interface BaseBackPressedInterface {
    boolean onBackPressed();
}
