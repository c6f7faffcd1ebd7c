/*
 * Carries a single flag telling whether an upload ended successfully.
 */
package com.bytedance.bdtracker

class UploadStatus(val isSuccess: Boolean)
