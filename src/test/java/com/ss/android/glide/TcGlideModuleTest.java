package com.ss.android.glide;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.request.Request;
import com.ss.android.apm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Glide set up from the app's module keeps each view's request under the app's own tag id, which
 * leaves the view's plain tag to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TcGlideModuleTest {

    @Test
    public void requestsAreStoredUnderTheModulesTagId() {
        Application app = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(app);

        GlideApp.with(app).load(new ColorDrawable(0xff00ff00)).into(view);

        assertTrue(view.getTag(R.id.glide_tag_id) instanceof Request);
        assertNull(view.getTag());
    }
}
