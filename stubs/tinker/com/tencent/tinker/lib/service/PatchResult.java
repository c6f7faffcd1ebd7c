/*
 * Stand-in for Tinker's PatchResult (see com.tencent.tinker.entry.ApplicationLike): the result a patch service reports.
 */
package com.tencent.tinker.lib.service;

public class PatchResult {
    public boolean isSuccess;
    public String rawPatchFilePath;
}
