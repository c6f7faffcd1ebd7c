/*
 * Registers as the app's Glide module through the annotation, and when Glide applies builder
 * options it keeps the base class behaviour, then points ViewTarget at a resource id instead of
 * the default view tag.
 */
package com.ss.android.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.ss.android.apm.R;

@GlideModule
public class TcGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        // Use a dedicated view tag id for storing Glide requests on views
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

}
