/*
 * Stand-in for Tinker's SharePatchInfo (see com.tencent.tinker.entry.ApplicationLike): a patch's version record.
 */
package com.tencent.tinker.loader.shareutil;

public class SharePatchInfo {
}
