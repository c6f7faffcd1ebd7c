// Stand-in for the DebugLog annotation (pers.lyc.annotations), not served: marks a method whose calls a build plug-in
// would log; nothing here weaves it, so it only marks.
package pers.lyc.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface DebugLog {
}
