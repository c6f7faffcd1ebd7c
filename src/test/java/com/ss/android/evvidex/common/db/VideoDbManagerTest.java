package com.ss.android.evvidex.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.entity.DaoMaster;
import com.ss.android.evvidex.common.entity.VideoUpItem;
import com.ss.android.evvidex.common.entity.VideoUploadEntity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Resuming a video upload: VideoDbManager stores a pending upload in the app's database (greenDAO
 * through GreenDaoDBManager) and gives back the signed-in user's latest unfinished one.
 *
 * Rule comments covered:
 * - saveInitVideoUploadEntity: "Lists are stored as JSON strings in single columns."; status 1
 *   (waiting); "The row is inserted immediately, before any upload starts."
 * - VideoUploadEntityDao: every column is bound and read back at its own index.
 * - getVideoUploadEntity: "Without a logged-in user id the database is never queried."; only the
 *   user's rows not in status 2; "Rows are newest updateTime first. Rows whose file is gone are
 *   deleted until the first existing file is found".
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDbManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void signIn() {
        VideoDbManager.INSTANCE.deleteCache();
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
    }

    @After
    public void signOut() {
        AccountManager.INSTANCE.getPreference().edit().clear().commit();
    }

    private static VideoUploadEntity save(String userId, String path) {
        VideoUpItem item = new VideoUpItem();
        item.filePath = path;
        VideoDbManager.VideoEntityExtraInfo extra = new VideoDbManager.VideoEntityExtraInfo();
        extra.setMusicId("m7");
        extra.setPhotoCount(3);
        extra.setSaveToLocal(true);
        extra.setCoverPath("/cover.jpg");
        return VideoDbManager.INSTANCE.saveInitVideoUploadEntity(userId, item, "Lake",
                Arrays.asList("c1"), Arrays.asList("e1", "e2"), Arrays.asList("9"),
                Collections.singletonList("tag"), extra);
    }

    @Test
    public void aPendingUploadComesBackWithEveryField() throws Exception {
        String path = folder.newFile("clip.mp4").getAbsolutePath();
        save("42", path);

        VideoUploadEntity entity = VideoDbManager.INSTANCE.getVideoUploadEntity();
        assertEquals(path, entity.getFilePath());
        assertEquals("Lake", entity.getTitle());
        assertEquals("m7", entity.getMusicId());
        assertEquals(3, entity.getPhotoCount());
        assertEquals(true, entity.getIsSaveToLocal());
        assertEquals("/cover.jpg", entity.getCoverPath());
        assertEquals("[\"e1\",\"e2\"]", entity.getEventJsonStr());
        assertEquals("[\"9\"]", entity.getEventIdJsonStr());
        assertEquals("[\"c1\"]", entity.getCategoryJsonStr());
        assertEquals(1, entity.getUploadStatus());
    }

    @Test
    public void onlyTheUsersUnfinishedUploadWithAFileIsResumed() throws Exception {
        String kept = folder.newFile("kept.mp4").getAbsolutePath();
        save("42", kept);
        Thread.sleep(5);
        save("7", folder.newFile("other.mp4").getAbsolutePath());
        VideoUploadEntity done = save("42", folder.newFile("done.mp4").getAbsolutePath());
        done.setUploadStatus(2);
        GreenDaoDBManager.INSTANCE.getSession().getVideoUploadEntityDao().update(done);
        Thread.sleep(5);
        save("42", new File(folder.getRoot(), "gone.mp4").getAbsolutePath());

        assertEquals(kept, VideoDbManager.INSTANCE.getVideoUploadEntity().getFilePath());
        // The row whose file is gone was deleted on the way: 4 rows were stored, 3 are left.
        assertEquals(3, GreenDaoDBManager.INSTANCE.getSession().getVideoUploadEntityDao().count());

        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "");
        assertNull(VideoDbManager.INSTANCE.getVideoUploadEntity());
    }

    @Test
    public void aDatabaseLeftByANewerVersionIsRebuiltOnOpen() {
        Application app = RuntimeEnvironment.getApplication();
        DbOpenHelper newer = new DbOpenHelper(app, "newer.db");
        newer.getWritableDatabase().setVersion(DaoMaster.SCHEMA_VERSION + 1);
        newer.close();

        SQLiteDatabase db = new DbOpenHelper(app, "newer.db").getWritableDatabase();
        assertEquals(0, new DaoMaster(db).newSession().getVideoUploadEntityDao().count());
    }
}
