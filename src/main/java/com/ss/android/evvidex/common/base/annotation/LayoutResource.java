/*
 * A class annotation, readable at runtime, carrying a layout resource id that defaults to zero.
 */
package com.ss.android.evvidex.common.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface LayoutResource {
    int value() default 0;
}
