/*
 * Plain holder for the fields of a third-party account binding response.
 */
package com.ss.android.evvidex.setting.model;

import com.ss.android.evvidex.common.util.KeepClassAndMembers;

@KeepClassAndMembers
public class ThirdPartBindResult {
	public String result;
	public int code;
	public String identity;
	public String nickname;
	public String message;
}
