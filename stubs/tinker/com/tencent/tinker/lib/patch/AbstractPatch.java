/*
 * Stand-in for Tinker's AbstractPatch (see com.tencent.tinker.entry.ApplicationLike): the type of a patch processor.
 */
package com.tencent.tinker.lib.patch;

public abstract class AbstractPatch {
}
