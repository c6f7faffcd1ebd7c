/*
 * Stand-in for Tinker's PatchListener (see com.tencent.tinker.entry.ApplicationLike): the type Bugly's patch listener has; no patch is received here.
 */
package com.tencent.tinker.lib.listener;

public interface PatchListener {
}
