/*
 * Drives the publish start page and the pages it leads to under Robolectric, with native graphics
 * so bitmaps hold real pixels. album() writes real PNG files and registers a "media" provider that
 * answers image queries with them, and LoopbackApi answers every HTTP request. A test moves from
 * page to page by building the activity named in the last started intent (next). Services the app
 * asked for are pulled from the started-service queue and run by hand (startedService), because
 * Robolectric only records them. State shared across the process, such as AccountManager keys and
 * UploadTaskManager's single current task, is why tearDown waits for that task to clear.
 */
package com.ss.android.evvidex.publish.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.bdtracker.FilterLookupManager;
import com.bytedance.bdtracker.AppSettingsApi;
import com.bytedance.bdtracker.SkyAnimationResManager;
import com.bytedance.bdtracker.SkySmashResManager;
import com.bytedance.bdtracker.SkyAnimationVersion;
import com.bytedance.bdtracker.UploadTaskManager;
import com.bytedance.bdtracker.WaterColorConfig;
import com.bytedance.bdtracker.WaterColorResManager;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView;
import com.ss.android.evvidex.common.entity.MediaItem;
import com.ss.android.evvidex.common.entity.PhotoSelectedPram;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.common.service.EvviDexService;
import com.ss.android.evvidex.common.service.UploadService;
import com.ss.android.evvidex.publish.model.LocalPhotoListAdapter;
import com.ss.android.evvidex.smash.model.FilterSkyAnimationResultModel;
import com.ss.android.evvidex.smash.model.SkyAnimationModel;
import com.ss.android.evvidex.smash.model.WaterColorItemModel;
import com.ss.android.evvidex.smash.model.WaterColorResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the publish start page (main → 发布, PhotoPublishStartActivity.createIntent): photos
 * picked from the album tab go through the filter page (its title counts the photo shown; a photo
 * cropped 1:1 there is uploaded square) on to the create page and are published to the stand-in host; a
 * tapped photo opens its preview; an edited description comes back to the open create page; the
 * camera tab opens the camera only with its permission; a photo painted in water colour gets its
 * video made by the host and opens the download page; a photo picked in the sky tab gets its sky;
 * the history tab of the stored tabs lists the earlier posts and opens a tapped one in the edit
 * page. The album is the device's MediaStore,
 * answered here by a provider over real image files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPublishStartTest {

    /**
     * Holds the album's image files; JUnit deletes them after each case.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Permissions, started activities and started services are all granted or read through this
     * application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackApi api;
    /** The bucket of the album's first image; a picture in the storage root has none. */
    private String firstBucket = "Camera";

    @Before
    public void setUp() throws Exception {
        // Only storage is granted here; the camera test depends on CAMERA starting out ungranted.
        api = LoopbackApi.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // UploadTaskManager runs one task at a time for the whole process: a case's post must be
        // answered and its task ended, or the next case's task waits behind it and never uploads.
        Field running = UploadTaskManager.class.getDeclaredField("currentTask");
        // currentTask is private, so it is read by reflection and polled until an upload finishes
        // and clears it.
        running.setAccessible(true);
        LoopbackApi.await(() -> {
            try {
                return running.get(UploadTaskManager.getInstance()) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The server is stopped only after the task ends, since the task's requests still need
        // answers.
        api.stop();
    }

    /** The device's images: one of width x height for each pair, as MediaStore lists them. */
    private List<String> album(int... sizes) throws Exception {
        // Sizes come in width-height pairs, and i steps by 2, so the files are photo0.png,
        // photo2.png and so on. For example, album(800, 600, 600, 800) makes an 800x600 and a
        // 600x800 image. An odd count of sizes throws on sizes[i + 1].
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < sizes.length; i += 2) {
            File file = folder.newFile("photo" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(sizes[i], sizes[i + 1], Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        // The provider is registered under the "media" authority, and the query closure reads the
        // paths list built above.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // Only URIs containing "images" get rows; any other query gets an empty cursor
                // with the requested columns.
                for (int i = 0; uri.toString().contains("images") && i < paths.size(); i++) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        switch (projection[c]) {
                            case "_data": row[c] = paths.get(i); break;
                            case "bucket_display_name": row[c] = i == 0 ? firstBucket : "Camera"; break;
                            case "mime_type": row[c] = "image/png"; break;
                            case "_size": row[c] = new File(paths.get(i)).length(); break;
                            // Every column not named above gets the row number plus one, so ids
                            // run 1, 2, 3 and any other numeric column gets the same value.
                            default: row[c] = i + 1;
                        }
                    }
                    cursor.addRow(row);
                }
                return cursor;
            }

            // Only query is served; the other operations report that nothing was done.
            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return paths;
    }

    private PhotoPublishStartActivity openStart(String defaultTab) {
        // createIntent gives the entry extras; setClass adds the component that Robolectric needs
        // to build the activity, and default_tab_page selects the tab shown first.
        Intent intent = PhotoPublishStartActivity.createIntent("page_main", "CommonPostEntry");
        intent.setClass(app, PhotoPublishStartActivity.class);
        intent.putExtra("default_tab_page", defaultTab);
        return Robolectric.buildActivity(PhotoPublishStartActivity.class, intent).setup().get();
    }

    private static RecyclerView albumGrid(Activity start, int rows) throws Exception {
        RecyclerView grid = start.findViewById(R.id.rcv_local_album_list);
        // Waits for exactly the given number of rows, then gives the grid 100 ms of looper time to
        // lay them out.
        LoopbackApi.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == rows);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return grid;
    }

    private static View row(RecyclerView grid, String path) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The row is found by file path rather than album order, after a second of looper time so
        // its holder is laid out. findViewHolderForAdapterPosition returns null for a position
        // that is not laid out.
        List<MediaItem> photos = ((LocalPhotoListAdapter) grid.getAdapter()).getData();
        for (int i = 0; i < photos.size(); i++) {
            if (path.equals(photos.get(i).filePath)) {
                return grid.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row for " + path);
    }

    private static Activity next(Activity from) {
        // Reads the intent most recently started from the given activity, resolves its class by
        // name, and builds and sets that activity up.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The service that the app asked to do action. */
    private Intent startedService(String action) {
        // Drains the started-service queue until the action matches. Services passed over on the
        // way are consumed, so each action can be taken only once.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(started.getAction())) {
                return started;
            }
        }
        throw new AssertionError(action + " not started");
    }

    private static PhotoSelectedPram twoPhotos(List<String> paths) {
        // Wraps the first two paths as picked photos with file ids photo0 and photo1; it needs at
        // least two paths.
        PhotoSelectedPram pram = new PhotoSelectedPram();
        for (int i = 0; i < 2; i++) {
            PhotoUpImageItem photo = new PhotoUpImageItem();
            photo.setFileId("photo" + i);
            photo.setFilePath(paths.get(i));
            pram.selectPhotoList.add(photo);
        }
        return pram;
    }

    @Test
    public void twoPhotosArePickedFromTheStartAndPublished() throws Exception {
        // The account gets an identity and token before the page opens, so the publish requests go
        // out for a user.
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
        // Three images: 800x600, 600x800 and 300x200; the last is the one refused with the size
        // toast further down.
        List<String> paths = album(800, 600, 600, 800, 300, 200);
        // Two filters of one type; the picker asks for the list and EvviDexService fetches their tables.
        String host = "http://" + System.getProperty("evvidex.host.api");
        api.reply(Urls.TC_GET_FILTER_LIST, "{\"result\":\"success\",\"filter_types\":[{\"filter_type_name\":\"胶片\","
                + "\"filter_type_id\":\"3\",\"filters\":[{\"id\":7,\"filter_name\":\"暖阳\",\"lookup_table_url\":\""
                + host + "/lut/7.png\"},{\"id\":8,\"filter_name\":\"冷雾\",\"lookup_table_url\":\"" + host + "/lut/8.png\"}]}]}");
        // 暖阳's table is a picture, so the photo it goes on is rendered through GPUImage.
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        // A blank 64x64 PNG is the table for filter 7; no table is served for filter 8.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, table);
        api.reply(host + "/lut/7.png", table.toByteArray());
        PhotoPublishStartActivity start = openStart("album");
        // One filter-list request, then an idle looper so the download request to EvviDexService
        // has been queued before the service is run.
        LoopbackApi.await(() -> api.sentTo(Urls.TC_GET_FILTER_LIST).size() == 1);
        ShadowLooper.idleMainLooper();
        // The recorded intent is handed to a service built by hand and started with start id 1.
        Robolectric.buildService(EvviDexService.class, startedService("android.intent.action.DOWNLOAD_FILTER_LOOKUP_TABLE")).create().startCommand(0, 1);
        LoopbackApi.await(FilterLookupManager.obtain()::hasUsableFilters);
        // The stored publish tabs, none saved yet: the defaults, with the album shown first.
        assertEquals(Arrays.asList("takePhoto", "album", "dynamicFilter"), start.getTabTypes());
        // Pager index 1 is "album", its position in the default tab list.
        assertEquals(1, ((ViewPager) start.findViewById(R.id.ll_publish_start_view_pager)).getCurrentItem());
        RecyclerView grid = albumGrid(start, 3);

        // The 300x200 photo is refused with the toast and is not counted among the picks.
        row(grid, paths.get(2)).findViewById(R.id.framelayout_select_pic).performClick();
        assertEquals("图片长边不能小于600像素，短边不能小于480像素！", ShadowToast.getTextOfLatestToast());
        // Both remaining photos pass, so the confirm button reads a count of 2.
        row(grid, paths.get(0)).findViewById(R.id.framelayout_select_pic).performClick();
        row(grid, paths.get(1)).findViewById(R.id.framelayout_select_pic).performClick();
        ShadowLooper.idleMainLooper();
        TextView confirm = start.findViewById(R.id.publish_draggable_tv_next);
        assertEquals(View.VISIBLE, start.findViewById(R.id.local_start_ll_draggable_confirm).getVisibility());
        assertEquals("完成 (2)", confirm.getText().toString());

        confirm.performClick();
        // The host draws GLES2 and filters are at hand: the filter page comes first. The 胶片 type
        // lists its filters (between the spacers: 原图, 暖阳, 冷雾); 暖阳 goes on the first photo.
        FilterPhotoPagerActivity filter = (FilterPhotoPagerActivity) next(start);
        // Waits until the first photo's source bitmap has been decoded before any filter goes on
        // it.
        LoopbackApi.await(() -> filter.getPhotoAdapter().findHolderByPosition(0).getSourceBitmap() != null);
        ((RecyclerView) filter.findViewById(R.id.filter_pager_rv_categories)).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView kinds = filter.findViewById(R.id.filter_pager_rv_kinds);
        // Five kinds, so position 0 is a spacer, 1 is 原图 and 2 is 暖阳.
        assertEquals(5, kinds.getAdapter().getItemCount());
        kinds.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The second photo (3:4): the title counts it; 调节 at 1:1, then 完成, crops it square.
        SimpleNavigationView title = filter.findViewById(R.id.simple_navigation_view);
        ((ViewPager) filter.findViewById(R.id.filter_pager_vp_photos)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("2 / 2", title.getTitleTextView().getText().toString());
        LoopbackApi.await(() -> filter.getPhotoAdapter().findHolderByPosition(1).getSourceBitmap() != null);
        filter.findViewById(R.id.filter_pager_tv_tab_adjust).performClick();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) filter.findViewById(R.id.filter_pager_rv_adjust)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.adjust_button_item_ll_root).performClick();
        ShadowLooper.idleMainLooper();
        View rotate = filter.findViewById(R.id.filter_pager_rotate_panel);
        ((RecyclerView) rotate.findViewById(R.id.rotate_crop_panel_rv_ratio)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.crop_ratio_cell_ll_cl_root).performClick();
        // A second of looper time passes both after picking the ratio and after confirming, before
        // the title's next button is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        rotate.findViewById(R.id.filter_addition_panel_tv_confirm).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        title.getRightTextView().performClick();
        ShadowLooper.idleMainLooper();
        PhotoCreatePublishActivity create = (PhotoCreatePublishActivity) next(filter);
        // The header, both photos, the add cell and the footer.
        assertEquals(5, ((RecyclerView) create.findViewById(R.id.rv_photo_list)).getAdapter().getItemCount());
        TextView publish = ((SimpleNavigationView) create.findViewById(R.id.simple_navigation_view)).getRightTextView();
        assertEquals("发布", publish.getText().toString());

        ((EditText) create.findViewById(R.id.publish_desc)).setText("two photos of the lake");
        publish.performClick();
        // Publishing first sends a parameter check and finishes the page; the check carries the
        // description as content.
        LoopbackApi.await(create::isFinishing);
        assertEquals("two photos of the lake", api.sentTo(Urls.TC_USER_POST_CHECK_PARAMS).get(0).form.get("content"));
        // UploadService sends both photos (the filtered one rendered again), then the post with the filter's tag.
        Robolectric.buildService(UploadService.class, startedService("android.intent.action.UPLOAD_SERVICE_CREATE_BLOG")).create().startCommand(0, 1);
        LoopbackApi.await(() -> api.sentTo(Urls.TC_USER_POST_POST).size() == 1);
        assertEquals(2, api.sentTo(Urls.TC_USER_POST_IMAGES).size());
        assertEquals("暖阳滤镜", api.sentTo(Urls.TC_USER_POST_POST).get(0).form.get("tags[0]"));
        // The cropped one is square (to the pixel its crop rounds to), the other keeps its 4:3.
        long square = api.sentTo(Urls.TC_USER_POST_IMAGES).stream().map(r -> uploaded(r.body))
                .filter(b -> Math.abs(b.getWidth() - b.getHeight()) <= 1).count();
        assertEquals(1, square);
    }

    /** The JPEG in an upload's multipart body. */
    private static Bitmap uploaded(byte[] body) {
        // Decodes from the first FF D8 FF bytes, the JPEG start-of-image marker, to the end of the
        // body.
        for (int i = 0; i + 2 < body.length; i++) {
            if (body[i] == (byte) 0xFF && body[i + 1] == (byte) 0xD8 && body[i + 2] == (byte) 0xFF) {
                return BitmapFactory.decodeByteArray(body, i, body.length - i);
            }
        }
        throw new AssertionError("no picture in the upload");
    }

    @Test
    public void aPhotoWithoutABucketLeavesTheOthersInTheAlbum() throws Exception {
        // With firstBucket null, row 0 carries a null bucket; the case passes if both rows still
        // reach the grid.
        firstBucket = null;
        album(800, 600, 600, 800);
        albumGrid(openStart("album"), 2);
    }

    @Test
    public void aTappedPhotoOpensInItsPreviewAndIsPickedThere() throws Exception {
        List<String> paths = album(800, 600, 600, 800);
        PhotoPublishStartActivity start = openStart("album");
        // Tapping the row itself, not its select frame, opens the preview instead of picking.
        row(albumGrid(start, 2), paths.get(1)).performClick();
        Activity preview = next(start);
        ShadowLooper.idleMainLooper();

        RecyclerView pages = preview.findViewById(R.id.rv_photo_list);
        assertEquals(2, pages.getAdapter().getItemCount());
        View shown = pages.getChildAt(0);
        // Picking on the preview numbers the photo by pick order, so the first pick shows "1".
        shown.findViewById(R.id.fl_select_image).performClick();
        assertEquals("1", ((TextView) shown.findViewById(R.id.ctv_select_image)).getText().toString());
    }

    @Test
    public void thePreviewKeepsItsPhotosAndPickWhenTheScreenTurns() throws Exception {
        List<String> paths = album(800, 600, 600, 800);
        PhotoPublishStartActivity start = openStart("album");
        row(albumGrid(start, 2), paths.get(1)).performClick();
        ActivityController<LocalPhotoPreviewActivity> preview = Robolectric.buildActivity(
                LocalPhotoPreviewActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) preview.get().findViewById(R.id.rv_photo_list)).getChildAt(0)
                .findViewById(R.id.fl_select_image).performClick();

        // recreate() destroys the activity and builds it again from saved state, as a screen turn
        // does; the pages and the pick must survive that.
        preview.recreate();
        ShadowLooper.idleMainLooper();
        assertFalse(preview.get().isFinishing());
        RecyclerView pages = preview.get().findViewById(R.id.rv_photo_list);
        assertEquals(2, pages.getAdapter().getItemCount());
        assertEquals("1", ((TextView) pages.getChildAt(0).findViewById(R.id.ctv_select_image)).getText().toString());
    }

    @Test
    public void anEditedDescriptionComesBackToTheOpenCreatePage() throws Exception {
        List<String> paths = album(800, 600, 600, 800);
        // The create page is opened directly from two picked photos, with a refer built from a
        // plain activity.
        Intent intent = PhotoCreatePublishActivity.factory.createIntent(
                com.ss.android.evvidex.common.app.PageReferKt.newRefer("page_test", "page_test",
                        Robolectric.buildActivity(Activity.class).setup().get(), ""), twoPhotos(paths));
        org.robolectric.android.controller.ActivityController<PhotoCreatePublishActivity> controller =
                Robolectric.buildActivity(PhotoCreatePublishActivity.class, intent).setup();
        PhotoCreatePublishActivity create = controller.get();
        // The edit page starts this page again; as singleTask it is the open page that gets it.
        ActivityInfo info = app.getPackageManager().getActivityInfo(create.getComponentName(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);

        RecyclerView list = create.findViewById(R.id.rv_photo_list);
        // Adapter position 1 is the first photo, because position 0 is the header; the edit title
        // reads "1/2".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity edit = next(create);
        assertEquals("1/2", ((TextView) edit.findViewById(R.id.title)).getText().toString());
        // The view with id 0 inside the pager is the first photo's page here.
        EditText desc = edit.findViewById(R.id.content_viewpager).findViewById(0).findViewById(R.id.edit_photo_desc);
        desc.requestFocus();
        desc.setText("morning mist");
        edit.findViewById(R.id.right_btn).performClick();

        // The edit page's save starts the create page again, and that intent is delivered to the
        // open controller through newIntent.
        controller.newIntent(shadowOf(edit).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertEquals(5, list.getAdapter().getItemCount());
        // getData() index 0 is the photo shown at adapter position 1, since the header is not part
        // of the data.
        PhotoUpImageItem first = (PhotoUpImageItem) ((com.ss.android.evvidex.publish.model.PublishPhotoListAdapter) list.getAdapter()).getData().get(0);
        assertEquals("morning mist", first.getDescription());
    }

    @Test
    public void aPostRetriedWithThePrivateSwitchTurnedOffGoesOutPublic() throws Exception {
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
        PhotoSelectedPram pram = twoPhotos(album(800, 600, 600, 800));
        // With a music picked, the create page offers the private switch.
        pram.musicModel = new MusicModel();
        pram.musicModel.musicId = 9;
        PhotoCreatePublishActivity create = Robolectric.buildActivity(PhotoCreatePublishActivity.class,
                PhotoCreatePublishActivity.factory.createIntent(com.ss.android.evvidex.common.app.PageReferKt.newRefer(
                        "page_test", "page_test", Robolectric.buildActivity(Activity.class).setup().get(), ""), pram)).setup().get();
        View secret = create.findViewById(R.id.photo_publish_footer_cb_private);
        TextView publish = ((SimpleNavigationView) create.findViewById(R.id.simple_navigation_view)).getRightTextView();
        // Sent private, it is refused; the switch is turned off and it is sent again.
        api.reply(Urls.TC_USER_POST_CHECK_PARAMS, "{\"result\":\"fail\",\"code\":2001,\"message\":\"title not allowed\"}");
        // The first tap turns private on; the second tap, after the refusal, turns it off again.
        secret.performClick();
        publish.performClick();
        LoopbackApi.await(() -> "title not allowed".equals(ShadowToast.getTextOfLatestToast()));
        api.reply(Urls.TC_USER_POST_CHECK_PARAMS, "{\"result\":\"success\"}");
        secret.performClick();
        publish.performClick();
        LoopbackApi.await(create::isFinishing);
        Robolectric.buildService(UploadService.class, startedService("android.intent.action.UPLOAD_SERVICE_CREATE_BLOG")).create().startCommand(0, 1);
        LoopbackApi.await(() -> api.sentTo(Urls.TC_USER_POST_POST).size() == 1);
        // is_self "0" means the post went out public.
        assertEquals("0", api.sentTo(Urls.TC_USER_POST_POST).get(0).form.get("is_self"));
    }

    @Test
    public void theCameraTabOpensTheCameraOnlyWithItsPermission() throws Exception {
        // album() with no sizes registers a provider with no images.
        album();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera is id 0 and the back camera is id 1.
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        api.reply(Urls.TC_POSE_CATEGORIES, "{\"result\":\"success\",\"categories\":[{\"id\":\"c1\",\"name\":\"站姿\"},{\"id\":\"c2\",\"name\":\"坐姿\"}]}");

        openStart("takePhoto");
        ShadowLooper.idleMainLooper();
        // Storage is the only permission granted so far, so the page asks for the camera
        // permission through the toast.
        assertEquals("请在系统设置中开启相机权限", ShadowToast.getTextOfLatestToast());
        // No camera opened: the back one is id 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // With CAMERA granted, the page is opened again in a new activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PhotoPublishStartActivity start = openStart("takePhoto");
        LoopbackApi.await(() -> api.sentTo(Urls.TC_POSE_CATEGORIES).size() == 2);
        ShadowLooper.idleMainLooper();
        // The back camera (facing 0) opens.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        start.findViewById(R.id.camera_tv_open_pose_category).performClick();
        RecyclerView categories = start.findViewById(R.id.camera_rlv_pose_categories);
        assertTrue(categories.isShown());
        // Close and clear, then the two categories.
        assertEquals(4, categories.getAdapter().getItemCount());
        assertTrue(start.findViewById(R.id.camera_iv_take_photo).isShown());
    }

    private static <T> T fragmentOf(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        // Searches depth first: each fragment is checked, then the child fragments of an added
        // one. The first match wins, and null is returned when none is found.
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = fragment.isAdded() ? fragmentOf(fragment.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    // Its own sandbox (a package named again), as a new process: the smash folder is copied once a process.
    @Config(instrumentedPackages = "com.ss.android.evvidex.publish.controller")
    public void aWaterColourPaintingGetsItsVideoMadeAndOpensTheDownloadPage() throws Exception {
        // One 800x600 photo is the only image the picker can list.
        album(800, 600);
        // One style, its preview already fetched; the engine's models come from the smash assets.
        WaterColorItemModel ink = new WaterColorItemModel();
        ink.setId(3);
        ink.setName("Ink");
        ink.setPreview("http://127.0.0.1/ink.mp4");
        WaterColorResult styles = new WaterColorResult();
        styles.setDataList(new ArrayList<>(Arrays.asList(ink)));
        // saveRemoteData stores the style list locally. The empty file created at the path
        // copyAssetDir returns stands in the place of style 3's fetched preview; createNewFile
        // returns true only if the file did not exist.
        WaterColorConfig.Companion.getInstance().saveRemoteData(styles);
        assertTrue(new File(WaterColorResManager.INSTANCE.copyAssetDir("3", ink.getPreview())).createNewFile());
        // Waits until the asset copy has recorded cache version 1.
        LoopbackApi.await(() -> SkyAnimationVersion.getCacheVersion() == 1);
        // The made video's URL is on the API host, so LoopbackApi serves "the film" as its bytes.
        String video = "http://" + System.getProperty("evvidex.host.api") + "/made/ink.mp4";
        api.reply(Urls.TC_POST_WATER_COLOR_GEN_VIDEO, "{\"result\":\"SUCCESS\",\"video_url\":\"" + video + "\"}");
        api.reply(video, "the film");

        Intent intent = PhotoPublishStartActivity.createIntent("page_main", "watercolor");
        intent.setClass(app, PhotoPublishStartActivity.class);
        PhotoPublishStartActivity start = Robolectric.buildActivity(PhotoPublishStartActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        start.findViewById(R.id.water_color_tv_select_photo).performClick();
        ShadowLooper.idleMainLooper();
        WaterColorSelectPhotoFragment picker = fragmentOf(start.getSupportFragmentManager(), WaterColorSelectPhotoFragment.class);
        RecyclerView grid = picker.getView().findViewById(R.id.recycler_view);
        LoopbackApi.await(() -> grid.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tapping the only photo sends it for painting; the page then downloads the video and
        // opens the download page.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view).performClick();

        LoopbackApi.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WaterColorDownloadActivity.class.getName(), opened.getComponent().getClassName());
        // ISO-8859-1 maps each byte to one char, so the multipart part names can be searched as
        // text.
        String body = new String(api.sentTo(Urls.TC_POST_WATER_COLOR_GEN_VIDEO).get(0).body, "ISO-8859-1");
        assertTrue(body.contains("name=\"src\"") && body.contains("name=\"paint\""));
        // The downloaded file holds exactly the body served for the video URL.
        assertEquals("the film", new String(java.nio.file.Files.readAllBytes(
                new File(opened.getStringExtra("local_video_path")).toPath()), "UTF-8"));
        assertTrue(new File(opened.getStringExtra("local_image_path")).isFile());
    }

    @Test
    public void theStoredHistoryTabShowsTheEarlierPostsOnceTheyLoad() throws Exception {
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
        // The host's settings list the history tab.
        api.reply(Urls.APP_SETTINGS, "{\"result\":\"success\",\"publisher_tabs\":[\"album\",\"history\"]}");
        // Settings are fetched with no-op callbacks; the wait then holds until the stored publish
        // tabs include history.
        AppSettingsApi.INSTANCE.fetchAppSettings(() -> Unit.INSTANCE, model -> Unit.INSTANCE, () -> Unit.INSTANCE, null);
        LoopbackApi.await(() -> AppSettingManager.instance().getPublishTabStr().contains("history"));
        album(800, 600);
        // A failed load drops the history tab.
        api.reply(Urls.TC_HISTORY_PIC_POST, 500, "{}");
        PhotoPublishStartActivity failed = openStart("history");
        // Waits for the tab list to be filled before checking that only "album" is left.
        LoopbackApi.await(() -> !failed.getTabTypes().isEmpty());
        assertEquals(Arrays.asList("album"), failed.getTabTypes());

        // Three posts; the second has two images, which gives the count shown on the row.
        api.reply(Urls.TC_HISTORY_PIC_POST, "{\"result\":\"success\",\"post_list\":["
                + "{\"post_id\":3,\"title\":\"one\",\"images\":[{\"img_id\":5,\"width\":100,\"height\":80}]},"
                + "{\"post_id\":4,\"title\":\"two\",\"images\":[{\"img_id\":6,\"width\":100,\"height\":80},{\"img_id\":7,\"width\":10,\"height\":8}]},"
                + "{\"post_id\":5,\"title\":\"three\",\"images\":[{\"img_id\":8,\"width\":60,\"height\":80}]}]}");
        PhotoPublishStartActivity start = openStart("history");
        LoopbackApi.await(() -> !start.getTabTypes().isEmpty());
        assertEquals(Arrays.asList("album", "history"), start.getTabTypes());
        ListView list = start.findViewById(R.id.history_blog_lv);
        LoopbackApi.await(() -> list.getChildCount() > 0);
        // The three posts share one row, the second with its count of two photos.
        View row = list.getChildAt(0);
        assertEquals("three", ((TextView) row.findViewById(R.id.pic_title_3)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.pic_count_2)).getText().toString());

        // A tapped post opens in the edit page with its two photos, entered from 发布 with no event.
        row.findViewById(R.id.content_2).performClick();
        assertTrue(start.isFinishing());
        PhotoEditPublishActivity edit = (PhotoEditPublishActivity) next(start);
        ShadowLooper.idleMainLooper();
        assertEquals(5, ((RecyclerView) edit.findViewById(R.id.rv_photo_list)).getAdapter().getItemCount());
    }

    @Test
    // Its own sandbox, as a new process: the smash folder is copied once a process.
    @Config(instrumentedPackages = "com.ss.android.evvidex.publish.model")
    public void aPhotoPickedInTheSkyTabGetsItsSkyFromTheEngine() throws Exception {
        // One 800x600 photo serves both as the album's image and as the template frame.
        List<String> paths = album(800, 600);
        // One sky template, its frame already fetched; the engine's models come from the smash assets.
        SkyAnimationModel sky = new SkyAnimationModel();
        sky.id = 1;
        sky.image = "http://127.0.0.1/sky.jpg";
        // The photo is copied to the path copyAssetDir gives for template 1's image, so the frame
        // counts as already fetched.
        java.nio.file.Files.copy(new File(paths.get(0)).toPath(), new File(SkySmashResManager.INSTANCE.copyAssetDir("1", sky.image)).toPath());
        FilterSkyAnimationResultModel templates = new FilterSkyAnimationResultModel();
        templates.setFilterSkyRemoteList(new ArrayList<>(Arrays.asList(sky)));
        SkyAnimationResManager.Companion.getInstance().saveRemoteData(templates);
        // Waits until the asset copy has recorded cache version 1.
        LoopbackApi.await(() -> SkyAnimationVersion.getCacheVersion() == 1);

        Intent intent = PhotoPublishStartActivity.createIntent("page_main", "dynamicFilter");
        intent.setClass(app, PhotoPublishStartActivity.class);
        PhotoPublishStartActivity start = Robolectric.buildActivity(PhotoPublishStartActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ImageView preview = start.findViewById(R.id.dynamic_cloud_iv_preview);
        // No sample image: nothing to show until a photo is picked.
        assertNull(preview.getDrawable());
        start.findViewById(R.id.dynamic_cloud_tv_select_photo).performClick();
        ShadowLooper.idleMainLooper();
        DynamicCloudSelectPhotoFragment picker = fragmentOf(start.getSupportFragmentManager(), DynamicCloudSelectPhotoFragment.class);
        RecyclerView grid = picker.getView().findViewById(R.id.recycler_view);
        LoopbackApi.await(() -> grid.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tapping the photo runs the sky engine on it; the result is shown in the preview.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view).performClick();

        // Waits for the engine's picture, whose width must equal the screen width.
        LoopbackApi.await(() -> preview.getDrawable() != null);
        // The engine's picture, at the screen's size.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    }
}
