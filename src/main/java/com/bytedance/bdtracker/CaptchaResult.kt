package com.bytedance.bdtracker

import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * The answer to a captcha request; it carries nothing the app reads.
 */
@KeepClassAndMembers
class CaptchaResult
