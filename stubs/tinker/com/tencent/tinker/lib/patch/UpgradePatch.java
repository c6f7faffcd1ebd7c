/*
 * Stand-in for Tinker's UpgradePatch (see com.tencent.tinker.entry.ApplicationLike): the processor Bugly hands over; it applies nothing.
 */
package com.tencent.tinker.lib.patch;

public class UpgradePatch extends AbstractPatch {
}
