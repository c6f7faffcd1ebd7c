/*
 * Stand-in for Tinker's LoadReporter (see com.tencent.tinker.entry.ApplicationLike): the type Bugly's load reporter has.
 */
package com.tencent.tinker.lib.reporter;

public interface LoadReporter {
}
