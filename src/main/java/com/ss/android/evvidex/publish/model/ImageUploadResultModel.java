/*
 * Reply to an image upload, read by Gson: an optional image record whose ids, title and
 * description default to empty strings, plus an optional nested source of seven string fields
 * under one-letter or two-letter keys.
 */
package com.ss.android.evvidex.publish.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class ImageUploadResultModel implements Serializable {

	@SerializedName("image")
	public @Nullable
	Image image = null;

	@KeepClassAndMembers
	public static class Image implements Serializable {

		@SerializedName("id")
		public @NotNull
		String id = "";

		/**
		 * Second id from the img_id key, separate from id; both start empty, so a missing key
		 * yields an empty string rather than null.
		 */
		@SerializedName("img_id")
		public @NotNull String webImageId = "";

		@SerializedName("title")
		public @NotNull String title = "";

		@SerializedName("description")
		public @NotNull String description = "";

		@SerializedName("source")
		public @Nullable Source source = null;

		public Image() {

		}
	}

	public static class Source implements Serializable {

		@SerializedName("t")
		public @NotNull String t = "";

		@SerializedName("g")
		public @NotNull String g = "";

		@SerializedName("s")
		public @NotNull String s = "";

		@SerializedName("m")
		public @NotNull String m = "";

		@SerializedName("mr")
		public @NotNull String mr = "";

		@SerializedName("l")
		public @NotNull String l = "";

		@SerializedName("lr")
		public @NotNull String lr = "";

		public Source() {

		}
	}

	public ImageUploadResultModel() {

	}
}
