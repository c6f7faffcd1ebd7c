/*
 * Exercises MediaSelectionManager under Robolectric by toggling photos against real CheckBox
 * widgets and reading back their checked state and number label, the latest toast, and the
 * listener's record of each change. Each test builds its manager through manager(), so the two
 * recording lists fill in call order. Photos are real PNG files of a chosen size written to a
 * temporary folder. The tests cover the count limit, the size, aspect-ratio and video refusals,
 * and removing a range when net photos lead the list.
 */
package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.ss.android.evvidex.common.entity.MediaItem;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.entity.VideoUpItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Picking the photos of a post: MediaSelectionManager with the checks of MediaValidator.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectionTest {

    /**
     * Gives each test a fresh directory, so ids reused across tests ("a", "b") still get new
     * files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * One entry per listener call, holding operateType, startPosition and endPosition in that
     * order; the tests read the last entry for the most recent change.
     */
    private final List<int[]> changes = new ArrayList<>();
    /**
     * Runs parallel to changes: the selectionStateChanged flag of the same listener call.
     */
    private final List<Boolean> stateChanges = new ArrayList<>();

    private MediaSelectionManager manager() {
        MediaSelectionManager manager = new MediaSelectionManager();
        // The listener records only the operation, the range and the state flag; fromUser and
        // selectedList are ignored.
        manager.setListener((fromUser, selectedList, selectionStateChanged, operateType, startPosition, endPosition) -> {
            changes.add(new int[]{operateType, startPosition, endPosition});
            stateChanges.add(selectionStateChanged);
        });
        return manager;
    }

    /**
     * Writes a real PNG of width by height, so the manager's checks see true pixel sizes on disk;
     * newFile throws if the name exists, so ids must be unique within one test.
     */
    private PhotoUpImageItem photo(String id, int width, int height) throws Exception {
        File file = folder.newFile(id + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        PhotoUpImageItem item = new PhotoUpImageItem();
        item.setFileId(id);
        item.setFilePath(file.getPath());
        return item;
    }

    /**
     * Has no file path, only the net flag.
     */
    private static PhotoUpImageItem netPhoto(String id) {
        PhotoUpImageItem item = new PhotoUpImageItem();
        item.setFileId(id);
        item.setNetPhoto(true);
        return item;
    }

    /**
     * A CheckBox needs a Context, so it takes Robolectric's application.
     */
    private static CheckBox box() {
        return new CheckBox(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pickingPhotosNumbersThemUpToTheLimit() throws Exception {
        MediaSelectionManager manager = manager();
        // A limit of two makes the third pick the one that is refused.
        manager.setMaxPhotoCount(2);
        PhotoUpImageItem a = photo("a", 800, 600);
        PhotoUpImageItem b = photo("b", 600, 800);
        CheckBox boxA = box();
        CheckBox boxB = box();
        CheckBox boxC = box();

        manager.togglePhoto(a, boxA);
        manager.togglePhoto(b, boxB);
        assertTrue(boxB.isChecked());
        // The label is the 1-based order of the pick, so the second photo reads "2".
        assertEquals("2", boxB.getText().toString());
        assertTrue(manager.isPhotoSelected());
        assertFalse(manager.getCanSelectMore());

        // The refusal leaves the box unchecked, toasts the limit, and keeps the list at two.
        manager.togglePhoto(photo("c", 800, 600), boxC);
        assertFalse(boxC.isChecked());
        assertEquals("最多只能选择2张照片", ShadowToast.getTextOfLatestToast());
        assertEquals(2, manager.getSelectedPhotos().size());

        // Toggling a photo that is already selected removes it, which frees a slot again.
        manager.togglePhoto(a, boxA);
        assertFalse(boxA.isChecked());
        assertEquals(Arrays.asList(b), manager.getSelectedPhotos());
        assertTrue(manager.getCanSelectMore());
        // Photo a sat first, so its removal is reported with start 0 and end 1.
        int[] removal = changes.get(changes.size() - 1);
        assertEquals(MediaSelectionManager.SelectionListener.TYPE_REMOVE, removal[0]);
        assertEquals(0, removal[1]);
        assertEquals(1, removal[2]);
        // The first pick switched to photo mode, the second reached the limit, the removal left it.
        assertEquals(Arrays.asList(true, true, true), stateChanges);
    }

    @Test
    public void photosThatAreTooSmallOrTooNarrowOrBesideAVideoAreRefused() throws Exception {
        MediaSelectionManager manager = manager();
        CheckBox small = box();
        // The long side, 640, passes 600, but the short side, 470, is under 480, so the size rule
        // refuses it.
        manager.togglePhoto(photo("small", 640, 470), small);
        assertFalse(small.isChecked());
        assertEquals("图片长边不能小于600像素，短边不能小于480像素！", ShadowToast.getTextOfLatestToast());

        CheckBox strip = box();
        // Both sides pass, but 3100 / 600 ≈ 5.17 is above 5:1, so the aspect-ratio rule refuses
        // it.
        manager.togglePhoto(photo("strip", 3100, 600), strip);
        assertFalse(strip.isChecked());
        assertEquals("图片宽高比不能大于5:1或者小于1:5，换一张试试", ShadowToast.getTextOfLatestToast());
        // Neither refused photo left anything in the selection.
        assertTrue(manager.getSelectedMediaItems().isEmpty());

        CheckBox least = box();
        // Exactly 480 by 600 with a ratio of 1.25 is accepted, so both minimums are inclusive.
        manager.togglePhoto(photo("least", 480, 600), least);
        assertTrue(least.isChecked());

        VideoUpItem video = new VideoUpItem();
        video.fileId = "v";
        // Setting a video turns off photo mode; afterwards the selected media hold only the video.
        manager.setVideoItem(video);
        assertTrue(manager.isVideoSelected());
        assertFalse(manager.isPhotoSelected());
        assertEquals(Arrays.<MediaItem>asList(video), manager.getSelectedMediaItems());
        CheckBox after = box();
        // Once a video is chosen, any photo is refused with its own toast.
        manager.togglePhoto(photo("after", 800, 600), after);
        assertFalse(after.isChecked());
        assertEquals("选择视频后不能选择图片", ShadowToast.getTextOfLatestToast());
        assertEquals(1, manager.getSelectedMediaItems().size());
    }

    @Test
    public void removingARangeSkipsTheNetPhotosAhead() throws Exception {
        MediaSelectionManager manager = manager();
        PhotoUpImageItem a = photo("a", 800, 600);
        PhotoUpImageItem b = photo("b", 800, 600);
        PhotoUpImageItem c = photo("c", 800, 600);
        // The two net photos lead the list, yet getSelectedMediaItems returns only the three local
        // ones.
        manager.replacePhotos(true, Arrays.asList(netPhoto("n1"), netPhoto("n2"), a, b, c));
        assertEquals(Arrays.<MediaItem>asList(a, b, c), manager.getSelectedMediaItems());

        // Positions count within the media list (a, b, c), so 1 to 3 removes b and c. The net
        // photos ahead are not counted.
        manager.removeRange(1, 3);
        assertEquals(Arrays.<MediaItem>asList(a), manager.getSelectedMediaItems());
        // getSelectedPhotos still holds n1, n2 and a, so the net photos survive the removal.
        assertEquals(3, manager.getSelectedPhotos().size());
    }
}
