package com.ss.android.evvidex.setting.model;

import com.ss.android.evvidex.common.util.KeepClassAndMembers;

/**
 * The answer to rebinding the phone number with a captcha; it carries nothing the app reads.
 */
@KeepClassAndMembers
public class CheckCaptchaResultModel {
}
