/*
 * Robolectric tests that open the publishing activities with real intents and check them against a
 * LoopbackApi server that is started fresh for each test. Each test first registers canned replies
 * with api.reply, then opens an activity through open. It then waits with LoopbackApi.await for a
 * view state or for requests the server recorded (api.sentTo), and asserts on those views or on
 * the recorded form fields and bodies. Tests that need an account call signIn before the action,
 * and tearDown stops the server after each test.
 */
package com.ss.android.evvidex.publish.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.android.evvidex.LoopbackApi;
import com.google.gson.Gson;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.app.AccountManager;
import com.ss.android.evvidex.common.app.AppSettingManager;
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView;
import com.ss.android.evvidex.common.dialog.controller.ShareDialogTest;
import com.ss.android.evvidex.common.entity.PhotoSelectedPram;
import com.ss.android.evvidex.common.entity.PhotoUpImageItem;
import com.ss.android.evvidex.common.entity.VideoUpItem;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.main.controller.MainActivity;
import com.ss.android.evvidex.main.model.HomeTabModel;
import com.ss.android.evvidex.main.model.NavigateResultModel;
import com.ss.android.evvidex.photomovie.domain.PhotoMovieTemplate;
import com.ss.android.evvidex.publish.beat.flow.BeatVideoFlowActivity;
import com.ss.android.evvidex.publish.submit.BeatVideoSubmitActivity;
import com.ss.android.evvidex.publish.view.manager.SelectMusicActivity;
import com.ss.android.ugc.effectmanager.effect.model.Effect;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the film and video pages, each opened with the intent its caller builds: a beat film's
 * flow and its submit page, a beat film made from two photos and posted, a picked video's preview
 * going on to its publish page and uploaded, the music pick (from the hot list, or a search that
 * pages on while the host has more) and a filter author's works, against the stand-in host; a beat
 * film's download tells the user it failed when the host gives no download address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPublishPagesTest {

    /**
     * The Robolectric application: it is the context for building intents and the source of the
     * cache and external-files directories, and it holds the granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by every setUp, so replies and recorded requests from one test never reach the
     * next.
     */
    private LoopbackApi api;

    /**
     * Runs before each test: starts the server and grants both storage permissions on the shadow
     * application, so permission checks in the pages find them held.
     */
    @Before
    public void setUp() throws Exception {
        api = LoopbackApi.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs after every test, whether it passed or failed, and stops the server started in setUp.
     */
    @After
    public void tearDown() {
        api.stop();
    }

    /**
     * Sets the activity class on the caller's intent, keeping its extras, then drives the activity
     * through Robolectric's setup (create, start, resume, visible) and returns the resumed
     * instance.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Builds a selection of two photos with ids photo0 and photo1 and paths under /missing that
     * the test never creates, for pages that only need a selection to be present, not readable
     * images.
     */
    private static PhotoSelectedPram twoPhotos() {
        PhotoSelectedPram pram = new PhotoSelectedPram();
        for (int i = 0; i < 2; i++) {
            PhotoUpImageItem photo = new PhotoUpImageItem();
            photo.setFileId("photo" + i);
            photo.setFilePath("/missing/photo" + i + ".jpg");
            pram.selectPhotoList.add(photo);
        }
        return pram;
    }

    @Test
    public void aBeatFilmPlaysInItsFlowAndItsSubmitPageOffersTheFilmAuthorisation() throws Exception {
        // The recommend endpoint is formatted with vid v1, the same vid the flow intent carries,
        // so the flow's request matches this reply.
        String url = String.format(Urls.TC_GET_VIDEO_RECOMMEND_VIDEO, "v1");
        api.reply(url, "{\"result\":\"success\",\"video\":{\"vid\":\"v1\",\"title\":\"Lake\",\"favorites\":3,"
                + "\"author\":{\"site_id\":\"5\",\"name\":\"Ann\"}},\"video_list\":[]}");
        Activity flow = open(BeatVideoFlowActivity.class, BeatVideoFlowActivity.IntentFactory.createIntentForVid("page_test", "v1"));
        RecyclerView films = flow.findViewById(R.id.beat_video_flow_rl_list);
        // The reply holds one video and an empty video_list, so exactly one row is bound once the
        // response arrives.
        LoopbackApi.await(() -> films.getChildCount() == 1);
        assertEquals("Lake", ((TextView) films.getChildAt(0).findViewById(R.id.beat_video_item_tv_desc)).getText().toString());
        assertEquals("@Ann", ((TextView) films.getChildAt(0).findViewById(R.id.beat_video_item_tv_user_name)).getText().toString());

        // The submit page takes the two-photo selection, template t1 with a default Effect, and
        // null as its third argument.
        Activity submit = open(BeatVideoSubmitActivity.class, BeatVideoSubmitActivity.Companion.createIntent(twoPhotos(),
                new PhotoMovieTemplate("t1", new Effect()), null));
        assertEquals("授权影集视频", ((TextView) submit.findViewById(R.id.switch_cover_view)).getText().toString());
        assertTrue(submit.findViewById(R.id.beat_video_submit_ll_footer).isShown());
    }

    @Test
    public void aBeatFilmsDownloadSaysItFailedWhenTheHostGivesNoAddress() throws Exception {
        signIn();
        api.reply(String.format(Urls.TC_GET_VIDEO_RECOMMEND_VIDEO, "v1"), "{\"result\":\"success\",\"video\":{\"vid\":\"v1\","
                + "\"type\":\"new_film\",\"title\":\"Lake\",\"author\":{\"site_id\":\"5\",\"name\":\"Ann\"}},\"video_list\":[]}");
        // The download-address endpoint for site 5 and vid v1 answers 500 with an empty body, so
        // the page never receives an address.
        api.reply(String.format(Urls.TC_NEW_FILM_VIDEO_DOWN_URL, "5", "v1"), 500, "");
        Activity flow = open(BeatVideoFlowActivity.class, BeatVideoFlowActivity.IntentFactory.createIntentForVid("page_test", "v1"));
        RecyclerView films = flow.findViewById(R.id.beat_video_flow_rl_list);
        LoopbackApi.await(() -> films.getChildCount() == 1);
        films.getChildAt(0).findViewById(R.id.iv_share_btn).performClick();
        // Runs the work posted by the share click so the sheet dialog exists before it is fetched.
        ShadowLooper.idleMainLooper();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The sheet's window is given focus as it would be on a device, and the looper is idled so
        // any work posted on that focus runs before its entries are read.
        sheet.dispatchWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        // ShareDialogTest.entries maps the sheet's entry labels to their views, and the entry
        // labelled with the more_video_download string is clicked.
        ShareDialogTest.entries(sheet, new LinkedHashMap<>()).get(flow.getString(R.string.more_video_download)).performClick();
        // The failure goes the way of a failed download: a toast, and the download's callback told.
        LoopbackApi.await(() -> ShadowToast.showedToast("下载失败"));
    }

    /**
     * Writes user identity 42 and a token into the AccountManager singleton, which the pages read
     * to decide that someone is signed in.
     */
    private static void signIn() {
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_IDENTITY, "42");
        AccountManager.INSTANCE.modify(AccountManager.KEY_USER_TOKEN, "token");
    }

    @Test
    public void aBeatFilmIsMadeFromTwoPhotosAndUploaded() throws Exception {
        signIn();
        // The template as the beat flow installs it, and two photos of the album.
        File template = new File(app.getExternalFilesDir("/ve"), "package/t1");
        // mkdirs returns false if the directory already exists, so the assertion needs a fresh
        // external-files directory.
        assertTrue(template.mkdirs());
        // extra is itself a JSON string, hence the escaped quotes; it declares AspectFill with an
        // input size of 72 by 128.
        Files.write(new File(template, "effect.json").toPath(), ("{\"name\":\"Lake\",\"extra\":"
                + "\"{\\\"pic_fill_mode\\\":\\\"AspectFill\\\",\\\"input_width\\\":72,\\\"input_height\\\":128}\"}")
                .getBytes(StandardCharsets.UTF_8));
        PhotoSelectedPram photos = new PhotoSelectedPram();
        for (int i = 0; i < 2; i++) {
            // Each photo is a real 80 by 60 PNG in the cache directory, the first blue and the
            // second green, so the page has decodable images to compose.
            File file = new File(app.getCacheDir(), "photo" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(i == 0 ? Color.BLUE : Color.GREEN);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            PhotoUpImageItem photo = new PhotoUpImageItem();
            photo.setFilePath(file.getPath());
            photos.selectPhotoList.add(photo);
        }
        // Every image post gets the same id i1, so two photos make the images field "i1,i1"
        // checked below.
        api.reply(Urls.TC_POST_TCC_IMAGES, "{\"result\":\"success\",\"image\":{\"img_id\":\"i1\"}}");
        // The upload host's reply supplies vid v9 and a relative cover_url, which the later API
        // request must carry.
        api.reply("/upload", "{\"vid\":\"v9\",\"cover_url\":\"/v9.jpg\"}");
        // The main screen beneath, its home tab listing the films (卡点) where the upload shows.
        NavigateResultModel tabs = new NavigateResultModel();
        HomeTabModel films = new HomeTabModel();
        films.type = "newfilm";
        films.name = "卡点";
        tabs.navigateList.add(films);
        AppSettingManager.INSTANCE.modifyHomeNavigateModel(tabs);
        // The main activity is opened first so that it is alive to show the upload tip once the
        // submit page finishes.
        Activity main = open(MainActivity.class, new Intent());
        Activity submit = open(BeatVideoSubmitActivity.class, BeatVideoSubmitActivity.Companion.createIntent(photos,
                new PhotoMovieTemplate("t1", new Gson().fromJson("{\"effect_id\":\"t1\"}", Effect.class)), null));
        ((EditText) submit.findViewById(R.id.beat_submit_video_et_input)).setText("Lake at dawn");
        submit.findViewById(R.id.beat_video_submit_tv_submit).performClick();

        // Waits for the first API upload request; by then both image posts have been recorded.
        LoopbackApi.await(() -> !api.sentTo(Urls.TC_VIDEO_UPLOAD).isEmpty());
        // Two image posts, one per photo.
        assertEquals(2, api.sentTo(Urls.TC_POST_TCC_IMAGES).size());
        Map<String, String> sent = api.sentTo(Urls.TC_VIDEO_UPLOAD).get(0).form;
        assertEquals("v9", sent.get("vid"));
        assertEquals("Lake at dawn", sent.get("title"));
        assertEquals("t1", sent.get("tmpl_id"));
        assertEquals("i1,i1", sent.get("images"));
        // The main screen's film tab shows the film posted.
        LoopbackApi.await(() -> "发布成功".contentEquals(((TextView) main.findViewById(R.id.upload_tip)).getText()));
    }

    @Test
    public void aPreviewedVideoGoesOnToItsPublishPageAndIsUploaded() throws Exception {
        // The clip's bytes are the text "the clip", so the upload body can be compared byte for
        // byte below.
        File clip = new File(app.getCacheDir(), "video.mp4");
        Files.write(clip.toPath(), "the clip".getBytes(StandardCharsets.UTF_8));
        VideoUpItem video = new VideoUpItem();
        video.fileId = "9";
        video.filePath = clip.getPath();
        // A plain resumed activity serves as the caller the launcher needs to build the preview
        // intent, with request code 1.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Activity preview = open(PreviewVideoActivity.class,
                PreviewVideoActivity.launcher.createIntent(caller, 1, video, new PhotoSelectedPram(), "page_test"));
        View next = preview.findViewById(R.id.tv_goto_publish);
        assertTrue(next.isShown());
        next.performClick();

        // Robolectric records started activities instead of launching them, so the intent the
        // click produced is taken and opened explicitly.
        Intent publishIntent = shadowOf(preview).getNextStartedActivity();
        Activity publish = open(PublishVideoActivity.class, publishIntent);
        TextView send = ((SimpleNavigationView) publish.findViewById(R.id.simple_navigation_view)).getRightTextView();
        assertEquals("发布", send.getText().toString());
        assertTrue(send.isShown());
        // Nobody is signed in: publishing asks for it first.
        send.performClick();
        // The toast is shown synchronously on the click, so it is read at once without waiting.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Signed in, the video goes to the upload host (here the stand-in) and its id to the API host.
        signIn();
        // The upload reply is registered only now, after the signed-out click has been answered by
        // the toast.
        api.reply("/upload", "{\"vid\":\"v9\",\"cover_url\":\"/v9.jpg\"}");
        ((EditText) publish.findViewById(R.id.publish_video_et_title)).setText("Lake");
        send.performClick();
        LoopbackApi.await(() -> !api.sentTo(Urls.TC_VIDEO_UPLOAD).isEmpty());
        // The publish page finishes itself once the API upload request has gone out.
        assertTrue(publish.isFinishing());
        assertEquals("the clip", new String(api.sentTo("/upload").get(0).body, StandardCharsets.UTF_8));
        Map<String, String> sent = api.sentTo(Urls.TC_VIDEO_UPLOAD).get(0).form;
        assertEquals("v9", sent.get("vid"));
        assertEquals("Lake", sent.get("title"));
        // Only the suffix is checked, because the page may prefix the relative /v9.jpg from the
        // reply with a host.
        assertTrue(sent.get("cover_url").endsWith("/v9.jpg"));

        // An intent carrying a selection but no video makes the publish page finish straight away.
        Intent noVideo = new Intent().putExtra("photo_selected_pram", new PhotoSelectedPram());
        assertTrue(open(PublishVideoActivity.class, noVideo).isFinishing());
    }

    /**
     * Scans only the attached children, not every adapter item, and returns the first row whose
     * visible tv_music_name equals musicName, or null if none does.
     */
    private static View hotCell(RecyclerView hot, String musicName) {
        for (int i = 0; i < hot.getChildCount(); i++) {
            TextView name = hot.getChildAt(i).findViewById(R.id.tv_music_name);
            if (name != null && musicName.contentEquals(name.getText()) && name.isShown()) {
                return hot.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void musicIsPickedFromTheHotList() throws Exception {
        api.reply(Urls.TC_HOT_MUSIC, "{\"result\":\"success\",\"list\":["
                + "{\"music_id\":1,\"music_name\":\"Rain\",\"author_name\":\"Ann\",\"music_url\":\"http://127.0.0.1:1/a.mp3\"},"
                + "{\"music_id\":2,\"music_name\":\"Sun\",\"author_name\":\"Bob\",\"music_url\":\"http://127.0.0.1:1/b.mp3\"}],\"more\":false}");
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable("photo_selected_pram", twoPhotos());
        Activity music = open(SelectMusicActivity.class, SelectMusicActivity.createIntent(app, fragmentArgs));
        RecyclerView hot = music.findViewById(R.id.recyclerview_hot_music);
        // The reply lists two songs, so waiting for at least three adapter items means the adapter
        // also holds at least one row besides the songs.
        LoopbackApi.await(() -> hot.getAdapter().getItemCount() >= 3);
        // Idles the main looper for 100 ms so the layout and binding posted after the data arrives
        // run before the children are scanned.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue("the hot list shows Rain", hotCell(hot, "Rain") != null);
        hotCell(hot, "Rain").performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // After the click, Rain is marked selected and Sun is not.
        assertTrue(hotCell(hot, "Rain").isSelected());
        assertTrue(!hotCell(hot, "Sun").isSelected());
    }

    @Test
    public void aMusicSearchPagesOnWhileTheHostHasMoreAndEndsWhenItHasNone() throws Exception {
        // Shared page body that ends right after "more":, completed with true or false by the two
        // replies.
        String page = "{\"result\":\"success\",\"musicList\":[{\"music_id\":77,\"music_name\":\"Rain\"}],\"more\":";
        api.reply(Urls.TC_GET_SEARCH_MUSICS, page + "true}");
        // An empty hot list keeps the page's first load from adding rows.
        api.reply(Urls.TC_HOT_MUSIC, "{\"result\":\"success\",\"list\":[],\"more\":false}");
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable("photo_selected_pram", twoPhotos());
        Activity music = open(SelectMusicActivity.class, SelectMusicActivity.createIntent(app, fragmentArgs));
        // The view-more control opens the search dialog, fetched below as the latest dialog.
        music.findViewById(R.id.select_music_tv_view_more).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText query = dialog.findViewById(R.id.et_search_music_content);
        // A touch-down is dispatched to the search field before typing, as a user's tap would.
        query.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        query.setText("rain");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The playing music's cover spins without end, which would keep each idle of the main looper busy.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        // While every page answers more true, at least two search requests show that the list
        // asked for a further page.
        LoopbackApi.await(() -> api.sentTo(Urls.TC_GET_SEARCH_MUSICS).size() >= 2);

        // From here every page answers more false, so the next page is the last one.
        api.reply(Urls.TC_GET_SEARCH_MUSICS, page + "false}");
        RecyclerView found = dialog.findViewById(R.id.search_music_rv);
        // The footer, once scrolled to, shows that the list has ended.
        LoopbackApi.await(() -> {
            found.scrollToPosition(found.getAdapter().getItemCount() - 1);
            View end = found.getChildCount() == 0 ? null : found.getChildAt(found.getChildCount() - 1).findViewById(R.id.tv_success_label);
            return end != null && end.isShown();
        });
    }

    @Test
    public void aFilterAuthorsWorksAreListed() throws Exception {
        String url = String.format(Urls.TC_GET_FILTER_JOINT_NAME_USER, "7");
        api.reply(url, "{\"result\":\"success\",\"user_info\":{\"site_id\":\"7\",\"name\":\"Ann\","
                + "\"images\":[\"file:///missing/a.jpg\",\"file:///missing/b.jpg\"]}}");
        // The user_id extra carries the same id 7 that the endpoint URL was formatted with, so the
        // page's request matches the reply.
        Activity author = open(FilterJointNameUserActivity.class, new Intent().putExtra("user_id", "7"));
        RecyclerView works = author.findViewById(R.id.rlv_works);
        // Three children: one header row plus one row for each of the two image URLs in user_info.
        LoopbackApi.await(() -> works.getChildCount() == 3);
        // The header with the author's name, then both works.
        assertEquals("Ann", ((TextView) works.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}
