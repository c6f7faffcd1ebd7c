/*
 * Stand-in for Tinker's PatchReporter (see com.tencent.tinker.entry.ApplicationLike): the type Bugly's patch reporter has.
 */
package com.tencent.tinker.lib.reporter;

public interface PatchReporter {
}
