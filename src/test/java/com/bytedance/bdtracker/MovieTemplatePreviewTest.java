package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Previewing a photo-movie template: PhotoMovieMakeController picks its state from what is set and
 * the preview state shows and hides the template's preview video on the make view.
 *
 * Rule comments covered:
 * - PhotoMovieMakeController: "No template gives idle, a template alone gives preview";
 *   currentState: "Starts idle, and onEnter is not called for this first state."; updateState:
 *   "Each call builds a new instance, so setting the same template again exits and re-enters the
 *   state."; switchState: "The old state exits before the new one enters".
 * - PreviewState: "Shows the template's preview on enter and view start, and hides it on exit and
 *   view stop."
 * - PhotoMovieTemplate.getPreviewUrl: "Empty string when extra info is absent or has no preview
 *   url".
 */
@RunWith(RobolectricTestRunner.class)
public class MovieTemplatePreviewTest {

    private final List<String> shown = new ArrayList<>();

    private final PhotoMovieMakeView view = new PhotoMovieMakeView() {
        @Override
        public void showVideo(@NotNull String videoUrl) {
            shown.add("show " + videoUrl);
        }

        @Override
        public void hideVideo() {
            shown.add("hide");
        }
    };

    private static PhotoMovieTemplate template(String id, String extra) {
        Effect effect = new Gson().fromJson(extra == null
                ? "{\"effect_id\":\"" + id + "\"}"
                : "{\"effect_id\":\"" + id + "\",\"extra\":" + new Gson().toJson(extra) + "}", Effect.class);
        return new PhotoMovieTemplate(id, effect);
    }

    @Test
    public void aChosenTemplateShowsItsPreviewWhileTheViewRuns() {
        PhotoMovieMakeController controller = new PhotoMovieMakeController(view);
        controller.startView();
        controller.stopView();
        assertTrue(shown.isEmpty());

        controller.setTemplate(template("t1", "{\"preview_url\":\"http://cdn/t1.mp4\"}"));
        assertEquals(Arrays.asList("show http://cdn/t1.mp4"), shown);

        controller.stopView();
        controller.startView();
        assertEquals(Arrays.asList("show http://cdn/t1.mp4", "hide", "show http://cdn/t1.mp4"), shown);

        shown.clear();
        controller.setTemplate(template("t2", null));
        assertEquals(Arrays.asList("hide", "show "), shown);
    }
}
