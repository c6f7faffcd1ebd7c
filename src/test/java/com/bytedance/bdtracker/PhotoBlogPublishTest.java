/*
 * Drives photo-blog publishing against LoopbackApi, a local server that records every request by
 * URL and can give a canned reply per URL. Before each test the instance registers on the default
 * EventBus, so onEvent collects every CreatePicBlogEvent that an upload posts when it ends. form()
 * reads back the one request sent to a URL. Tests that go through UploadService write real JPEGs
 * in native graphics mode, start the service from the intent IntentUtils produced, wait for the
 * post event, then advance the main looper so the task's delayed end can run. Other tests call
 * PhotoBlogPublisher or BlogApi directly.
 */
package com.bytedance.bdtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.common.app.IntentUtils;
import com.ss.android.evvidex.common.entity.PhotoSelectedPram;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.entity.PicBlogEntity;
import com.ss.android.evvidex.common.entity.PicBlogSharePram;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.service.AliveKeeperService;
import com.ss.android.evvidex.common.service.UploadService;
import com.ss.android.evvidex.common.eventbus.CreatePicBlogEvent;
import com.ss.android.evvidex.publish.model.CreateBlogResultModel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import platform.http.responsehandler.JsonResponseHandler;
import platform.http.result.IResult;

/**
 * Publishing a photo blog: the check request that PhotoBlogPublisher sends before the upload, the
 * upload that UploadService runs, the post request BlogApi builds, and the pruning of photos whose
 * files are gone.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoBlogPublishTest {

    /**
     * Each test gets its own directory for the JPEG files it writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A fresh LoopbackApi is started for each test and stopped after it, so the requests from one
     * test never show up in another.
     */
    private LoopbackApi api;
    /**
     * A copy-on-write list, so the test thread can poll it while onEvent adds to it.
     */
    private final List<CreatePicBlogEvent> posted = new CopyOnWriteArrayList<>();

    @Before
    public void startApi() throws Exception {
        api = LoopbackApi.start();
        // Registering lets onEvent receive the events. Unregistering after the test keeps older
        // test instances from still collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopApi() {
        EventBus.getDefault().unregister(this);
        api.stop();
    }

    /**
     * Greenrobot's EventBus of this package finds subscriber methods by the name onEvent, so the
     * method must stay public and keep this name.
     */
    public void onEvent(CreatePicBlogEvent event) {
        posted.add(event);
    }

    /** The form of the one request sent to url, which went out with method. */
    private Map<String, String> form(String method, String url) {
        // Fails unless exactly one request went to url, so a retry or a duplicate send breaks the
        // test.
        List<LoopbackApi.Request> sent = api.sentTo(url);
        assertEquals(1, sent.size());
        assertEquals(method, sent.get(0).method);
        return sent.get(0).form;
    }

    /**
     * Sets only ids, with no file path; an empty uploadId marks a photo that still needs
     * uploading.
     */
    private static PhotoUpImageItem photo(String fileId, String uploadId) {
        PhotoUpImageItem item = new PhotoUpImageItem();
        item.setFileId(fileId);
        item.setFileUploadId(uploadId);
        return item;
    }

    /**
     * Every test gets its publisher through getOrCreate.
     */
    private static PhotoBlogPublisher publisher() {
        return PhotoBlogPublisher.PhotoBlogPublisherCompanion.getOrCreate();
    }

    /**
     * One photo with upload id u1, blog tags sky, sea and hill, event tags e1 and e2, and group 9;
     * the check test reads all of these back.
     */
    private static PicBlogEntity lakeBlog() {
        PhotoSelectedPram pram = new PhotoSelectedPram();
        pram.selectPhotoList.add(photo("p1", "u1"));
        return publisher().buildPicBlogEntity("a lake at dawn", pram,
                Arrays.asList("sky", "sea", "hill"), Arrays.asList("e1", "e2"),
                Collections.singletonList("9"), "", false);
    }

    @Test
    public void publishingChecksTheBlogThenGoesOn() throws Exception {
        List<Boolean> releaseStates = new CopyOnWriteArrayList<>();
        List<Boolean> checks = new ArrayList<>();
        // The false argument and the lack of a post_id make this a new post, so the check is sent
        // with source "publish". The first callback gets the release button's enabled states and
        // the second gets the check result.
        publisher().publishPicBlog(null, false, lakeBlog(),
                enabled -> { releaseStates.add(enabled); return Unit.INSTANCE; },
                ok -> { checks.add(ok); return Unit.INSTANCE; });
        // Two states mean the button was turned off for the request and turned back on when it
        // ended.
        LoopbackApi.await(() -> releaseStates.size() == 2);

        assertEquals(Arrays.asList(false, true), releaseStates);
        assertEquals(Collections.singletonList(true), checks);
        // The check goes out as a PUT. Since this is not an edit, it has no post_id.
        Map<String, String> fields = form("PUT", Urls.TC_USER_POST_CHECK_PARAMS);
        assertEquals("publish", fields.get("source"));
        assertFalse(fields.containsKey("post_id"));
        assertEquals("multi-photo", fields.get("type"));
        assertEquals("a lake at dawn", fields.get("content"));
        // Event tags come first, the blog's tags continue after them.
        assertEquals("e1", fields.get("tags[0]"));
        assertEquals("e2", fields.get("tags[1]"));
        assertEquals("sky", fields.get("tags[2]"));
        assertEquals("hill", fields.get("tags[4]"));
        assertFalse(fields.containsKey("tags[5]"));
        assertEquals("9", fields.get("groups[0]"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUploadServiceSendsThePhotoToTheHostInTheForeground() throws Exception {
        // Native graphics mode makes Bitmap.compress write real JPEG bytes, so the service has a
        // file it can decode and upload.
        File jpeg = folder.newFile("lake.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoSelectedPram pram = new PhotoSelectedPram();
        PhotoUpImageItem item = photo("p1", "");
        item.setFilePath(jpeg.getPath());
        item.setFileSize(jpeg.length());
        pram.selectPhotoList.add(item);
        PicBlogEntity blog = publisher().buildPicBlogEntity("a lake", pram, Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), "", false);
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first makes getNextStartedService return the intent this test starts.
        shadowOf(app).clearStartedServices();
        // A success reply whose activity list holds a post entry, so the post step gets a post
        // back.
        api.reply(Urls.TC_USER_POST_POST, "{\"result\":\"success\",\"activity_list\":[{\"type\":\"post\",\"entry\":{\"post_id\":\"9\",\"images\":[]}}]}");
        IntentUtils.startUploadService(app, blog, new PicBlogSharePram(), "publish");
        // The service is built from the very intent IntentUtils started, then created and given
        // start id 1.
        UploadService service = Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // The upload runs in the foreground under AliveKeeperService.SERVICE_ID and also starts
        // AliveKeeperService.
        assertEquals(AliveKeeperService.SERVICE_ID, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(AliveKeeperService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        LoopbackApi.await(() -> !api.sentTo(Urls.TC_USER_POST_IMAGES).isEmpty());
        LoopbackApi.Request upload = api.sentTo(Urls.TC_USER_POST_IMAGES).get(0);
        // ISO-8859-1 maps each byte to one char, so the binary JPEG in the multipart body cannot
        // break the search for the part header. The part is named photoupload and the file is
        // named by the fileId.
        assertTrue(new String(upload.body, StandardCharsets.ISO_8859_1).contains("name=\"photoupload\"; filename=\"p1\""));
        // The post follows; once it exists the task ends (100 ms later), leaving the upload queue free.
        LoopbackApi.await(() -> !posted.isEmpty());
        // Idling 200 ms on the main looper runs the task end that is due 100 ms after the post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The event's eventStr is the failure message if the post did not succeed.
        assertTrue(posted.get(0).eventStr, posted.get(0).isSuccess);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPostListWithoutAPostStillEndsTheTask() throws Exception {
        PicBlogEntity blog = localBlog("a pier", "p2");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        // The only entry has type notice, not post, so the reply gives no post card.
        api.reply(Urls.TC_USER_POST_POST, "{\"result\":\"success\",\"activity_list\":[{\"type\":\"notice\",\"entry\":{}}]}");
        IntentUtils.startUploadService(app, blog, new PicBlogSharePram(), "publish");
        // The service is only started here; the test then waits for the event on posted.
        Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // The entry that is no post leaves no post card; the task still ends when its message comes.
        LoopbackApi.await(() -> !posted.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(posted.get(0).eventStr, posted.get(0).isSuccess);
    }

    @Test
    public void theUploadServiceForegroundNotificationHasAChannel() {
        // Creating the service alone is enough to raise its foreground notification; no start
        // command is needed.
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        // Reads the channel of that notification, which must exist in the NotificationManager.
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        // From Android O, startForeground refuses a notification without an existing channel.
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel(channel));
    }

    /**
     * Writes a real 64×48 JPEG named after fileId and builds a blog with that one local photo and
     * no tags, event tags or groups.
     */
    private PicBlogEntity localBlog(String text, String fileId) throws Exception {
        File jpeg = folder.newFile(fileId + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoSelectedPram pram = new PhotoSelectedPram();
        PhotoUpImageItem item = photo(fileId, "");
        item.setFilePath(jpeg.getPath());
        item.setFileSize(jpeg.length());
        pram.selectPhotoList.add(item);
        return publisher().buildPicBlogEntity(text, pram, Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), "", false);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSecondBlogStartedWhileTheFirstCompressesIsPostedBesideIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // One canned post reply serves both blogs.
        api.reply(Urls.TC_USER_POST_POST, "{\"result\":\"success\",\"activity_list\":[{\"type\":\"post\",\"entry\":{\"post_id\":\"9\",\"images\":[]}}]}");
        shadowOf(app).clearStartedServices();
        IntentUtils.startUploadService(app, localBlog("a lake", "p1"), new PicBlogSharePram(), "publish");
        Intent first = shadowOf(app).getNextStartedService();
        IntentUtils.startUploadService(app, localBlog("a hill", "p2"), new PicBlogSharePram(), "publish");
        Intent second = shadowOf(app).getNextStartedService();
        // One service instance receives both intents, so the second start arrives while the first
        // blog is still in progress.
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        // The start ids 1 and 2 keep the two starts apart.
        service.onStartCommand(first, 0, 1);
        // Each start names its upload folder by the wall clock's millisecond. The second start
        // comes before the first blog's photo is compressed.
        Thread.sleep(2);
        // The 2 ms sleep before this start gives the second blog a different millisecond, and so
        // its own upload folder.
        service.onStartCommand(second, 0, 2);

        // Each blog's task end is due on the main looper, so the looper is idled after each event
        // before the test waits for the next one.
        LoopbackApi.await(() -> posted.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        LoopbackApi.await(() -> posted.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<String> texts = new ArrayList<>();
        for (LoopbackApi.Request post : api.sentTo(Urls.TC_USER_POST_POST)) {
            texts.add(post.form.get("content"));
        }
        // The two posts may finish in either order, so the contents are sorted before they are
        // compared.
        Collections.sort(texts);
        assertEquals(Arrays.asList("a hill", "a lake"), texts);
    }

    @Test
    public void aRefusedEditCheckShowsTheServerMessageAndStopsThere() throws Exception {
        // A failed check reply; its message is what the user should see.
        api.reply(Urls.TC_USER_POST_CHECK_PARAMS,
                "{\"result\":\"fail\",\"code\":2001,\"message\":\"title not allowed\"}");
        List<Boolean> releaseStates = new CopyOnWriteArrayList<>();
        List<Boolean> checks = new ArrayList<>();
        PicBlogEntity blog = lakeBlog();
        // A post_id together with the true flag makes this an edit, so the check carries source
        // "edit" and the id.
        blog.post_id = "77";
        publisher().publishPicBlog(null, true, blog,
                enabled -> { releaseStates.add(enabled); return Unit.INSTANCE; },
                ok -> { checks.add(ok); return Unit.INSTANCE; });
        LoopbackApi.await(() -> releaseStates.size() == 2);

        assertEquals(Arrays.asList(false, true), releaseStates);
        // A refused check never calls the check callback; it only shows the server message and
        // gives the button back.
        assertTrue(checks.isEmpty());
        assertEquals("title not allowed", ShadowToast.getTextOfLatestToast());
        Map<String, String> fields = form("PUT", Urls.TC_USER_POST_CHECK_PARAMS);
        assertEquals("edit", fields.get("source"));
        assertEquals("77", fields.get("post_id"));
    }

    @Test
    public void thePostNumbersOnlyTheImagesItSends() throws Exception {
        PhotoUpImageItem first = photo("p1", "u1");
        first.setDescription("the shore");
        PhotoUpImageItem background = photo("b", "bg1");
        // Background and watermark photos each go to their own form field instead of the images
        // list.
        background.type = PhotoUpImageItem.TYPE_TCC_BG;
        PhotoUpImageItem watermark = photo("w", "wm1");
        watermark.type = PhotoUpImageItem.TYPE_TCC_WATER_MARK;
        // In order: p1 (u1), p2 with no upload id, the background, p3 (u3), the watermark.
        List<PhotoUpImageItem> photos = Arrays.asList(first, photo("p2", ""), background,
                photo("p3", "u3"), watermark);
        List<IResult> ends = new CopyOnWriteArrayList<>();
        // Site id 5. The handler records only end, which comes whatever the result.
        BlogApi.createPost("5", lakeBlog(), photos, new JsonResponseHandler<CreateBlogResultModel>() {
            @Override
            public void success(@NotNull CreateBlogResultModel data) {
            }

            @Override
            public void end(@NotNull IResult result) {
                ends.add(result);
            }
        });
        LoopbackApi.await(() -> !ends.isEmpty());

        Map<String, String> fields = form("POST", Urls.TC_USER_POST_POST);
        assertEquals("5", fields.get("site_id"));
        // p2 has no upload id and is skipped, and the background and watermark go elsewhere, so u3
        // takes index 1 and the numbering stays gapless.
        assertEquals("u1", fields.get("images[0][img_id]"));
        assertEquals("the shore", fields.get("images[0][description]"));
        assertEquals("u3", fields.get("images[1][img_id]"));
        assertFalse(fields.containsKey("images[2][img_id]"));
        assertEquals("bg1", fields.get("bg_imgs[0]"));
        assertEquals("wm1", fields.get("wt_imgs[0]"));
    }

    @Test
    public void photosWhoseFilesAreGoneAreDroppedBeforePublishing() throws Exception {
        // newFile creates an empty file, so this path exists.
        File kept = folder.newFile("kept.jpg");
        PhotoUpImageItem local = photo("a", "");
        local.setFilePath(kept.getPath());
        PhotoUpImageItem gone = photo("b", "");
        // This path is never created, so the photo counts as missing.
        gone.setFilePath(new File(folder.getRoot(), "gone.jpg").getPath());
        PhotoUpImageItem net = photo("c", "");
        // A net photo has no local file to check, so it is kept.
        net.setNetPhoto(true);
        List<List<? extends PhotoUpImageItem>> trimmed = new ArrayList<>();

        // Returns false when something was dropped and passes the trimmed list, local then net, to
        // the callback.
        assertFalse(publisher().removeMissingPhotos(Arrays.asList(local, gone, net),
                list -> { trimmed.add(list); return Unit.INSTANCE; }));
        assertEquals(Collections.singletonList(Arrays.asList(local, net)), trimmed);

        // When nothing is missing it returns true without calling the callback, so trimmed keeps
        // its single entry.
        assertTrue(publisher().removeMissingPhotos(Arrays.asList(local, net),
                list -> { trimmed.add(list); return Unit.INSTANCE; }));
        assertEquals(1, trimmed.size());
    }
}
