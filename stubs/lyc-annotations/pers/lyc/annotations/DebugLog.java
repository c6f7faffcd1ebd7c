/*
 * Stand-in for the pers.lyc debug-log annotation library (method tracing added at build time by
 * its plug-in, which this build doesn't run): the annotation alone, so marked methods compile.
 */
package pers.lyc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface DebugLog {
}
