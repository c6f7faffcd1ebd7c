package com.ss.android.evvidex.setting.model;

import com.ss.android.evvidex.common.util.KeepClassAndMembers;

/**
 * The answer to unbinding a WeChat, Weibo or QQ account; it carries nothing the app reads.
 */
@KeepClassAndMembers
public class UnbindThirdPartResultModel {
}
