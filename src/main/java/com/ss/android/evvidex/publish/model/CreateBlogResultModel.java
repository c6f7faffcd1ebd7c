/*
 * Gson target for the reply to creating a post: created feed cards, points, a medal guide flag
 * with optional medal details, and the ass_id integer.
 */
package com.ss.android.evvidex.publish.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.bean.FeedCard;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;
import com.ss.android.evvidex.medal.model.UserCameraMedalModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class CreateBlogResultModel implements Serializable {

	/**
	 * Filled from activity_list, not post_list; the empty list survives only when the key is
	 * absent, not when it is null.
	 */
	@SerializedName("activity_list")
	public @NotNull List<FeedCard> post_list = new ArrayList<FeedCard>();

	@SerializedName("point")
	public @NotNull int point = 0;

	@SerializedName("camera_guide")
	public boolean medalGuide = false;

	@SerializedName("camera_info")
	public @Nullable UserCameraMedalModel medalInfo = null;

	@SerializedName("ass_id")
	public int redPacketId;

}
