/*
 * Exercises the sky check screen and the sky and watercolour engines under Robolectric. The first
 * test taps the check button on SmashTestActivity, drains the main looper so the posted result
 * reaches the view, and reads the label and updateSkyState. The second writes a small JPEG into a
 * temporary folder, registers one sky template whose frame file sits where the resource manager
 * looks for it, and waits for the cache version to reflect that template. It then runs the sky
 * preview and the watercolour processor on the JPEG and waits for each callback, since neither
 * result is there when the call returns.
 */
package com.ss.android.evvidex.smash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.bytedance.bdtracker.SkyAnimationResManager;
import com.bytedance.bdtracker.SkySmashResManager;
import com.bytedance.bdtracker.SkyAnimationVersion;
import com.bytedance.bdtracker.SkyImageHelper;
import com.bytedance.bdtracker.WaterColorProcessor;
import com.bytedance.bdtracker.WaterColorResManager;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.smash.model.FilterSkyAnimationResultModel;
import com.ss.android.evvidex.smash.model.SkyAnimationModel;
import com.ss.android.evvidex.smash.model.WaterColorItemModel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sky check screen: tapping the check asks SkyImageHelper whether the sample image holds sky
 * and labels the answer. With no sky templates loaded the answer is no. With the smash models
 * copied out of the assets, a sky template's preview and a water colour reach their engines.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyCheckScreenTest {

    /**
     * Creates a fresh folder for each test and deletes it afterwards, along with the photo written
     * into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anImageWithoutSkyIsLabelledSo() {
        SmashTestActivity activity = Robolectric.buildActivity(SmashTestActivity.class).setup().get();
        activity.findViewById(R.id.bt_sky_check).performClick();
        // The label is set by work posted to the main looper; without idling, the text would still
        // be the one from before the tap.
        ShadowLooper.idleMainLooper();

        // With no sky templates loaded, the label reads the no-sky text and updateSkyState reports
        // false.
        assertEquals("不包含天空", ((TextView) activity.findViewById(R.id.sample_text)).getText().toString());
        assertFalse(activity.updateSkyState());
    }

    /**
     * Native graphics mode is needed so that Bitmap.compress writes real JPEG bytes that the
     * engines can decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    // Its own sandbox (a package named again): the smash folder is copied once a process.
    @Config(instrumentedPackages = "com.ss.android.evvidex.smash")
    public void theSkyPreviewAndTheWaterColourReachTheirEngines() throws Exception {
        File photo = folder.newFile("lake.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 64 by 48 ARGB_8888 bitmap, encoded as a JPEG at quality 90, is enough input
            // for both engines.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Id 1 and image "sky.jpg" must match the arguments given to copyAssetDir below, so the
        // frame lands at the path this template resolves to.
        SkyAnimationModel sky = new SkyAnimationModel();
        sky.id = 1;
        sky.image = "sky.jpg";
        // The template's frame where its download puts it.
        Files.copy(photo.toPath(), Paths.get(SkySmashResManager.INSTANCE.copyAssetDir("1", "sky.jpg")));
        FilterSkyAnimationResultModel templates = new FilterSkyAnimationResultModel();
        templates.setFilterSkyRemoteList(new ArrayList<>(Collections.singletonList(sky)));
        SkyAnimationResManager.Companion.getInstance().saveRemoteData(templates);
        // Saving is asynchronous; the cache version reaching 1 shows that the single template has
        // been stored.
        LoopbackApi.await(() -> SkyAnimationVersion.getCacheVersion() == 1);

        List<Bitmap> previews = new ArrayList<>();
        // The callback is a Kotlin function type, so the lambda must return Unit.INSTANCE; the
        // preview bitmap is collected for the wait below.
        new SkyImageHelper().loadSkyAnimation(photo.getPath(), sky, (bitmap, hasSky) -> {
            previews.add(bitmap);
            return Unit.INSTANCE;
        });
        LoopbackApi.await(() -> !previews.isEmpty());
        assertNotNull(previews.get(0));

        // The output folder is named after the photo, and the processor writes watercolor.jpg into
        // it, which the last assertion looks for.
        String outDir = WaterColorResManager.INSTANCE.getOutImagesSubDirPath("lake");
        List<Boolean> painted = new ArrayList<>();
        new WaterColorProcessor().processWaterColor(photo.getPath(), new WaterColorItemModel(), outDir, ok -> {
            painted.add(ok);
            return Unit.INSTANCE;
        });
        LoopbackApi.await(() -> !painted.isEmpty());
        // Exactly one callback, reporting success, is expected.
        assertEquals(Collections.singletonList(true), painted);
        assertTrue(new File(outDir, "watercolor.jpg").exists());
    }
}
