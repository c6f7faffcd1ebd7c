/*
 * Opens every activity listed in one part's block of the app manifest under Robolectric and checks
 * that each one shows a layout. activities reads the manifest as text, cuts out the span between
 * the part's start and end marker comments, and collects each activity's android:name. opens
 * builds each of those activities through setup, idles the main looper, and then needs the content
 * view to have a child unless the activity is finishing or the caller excused it. Each part's test
 * passes its part name to opens, and two further tests each check a single behaviour of one page.
 */
package com.ss.android.evvidex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.ss.android.evvidex.common.app.WebViewActivity;
import com.ss.android.evvidex.publish.controller.PublishLargePhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each part's activities, as its manifest block names them, open with their layout. */
@RunWith(RobolectricTestRunner.class)
public class PartActivitiesTest {

    private static List<String> activities(String part) throws Exception {
        // The path is relative, so the run has to start in the module folder that holds src/main.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // A missing start or end marker gives -1 from indexOf, and substring then throws, so an
        // unmarked part fails before any activity opens.
        String block = manifest.substring(manifest.indexOf("<!-- part:" + part + " -->"),
                manifest.indexOf("<!-- end:" + part + " -->"));
        List<String> names = new ArrayList<>();
        // [^>] keeps the match inside one opening tag, and the lazy quantifier takes the first
        // android:name in it.
        Matcher m = Pattern.compile("<activity[^>]*?android:name=\"([^\"]+)\"").matcher(block);
        while (m.find()) {
            String name = m.group(1);
            // Relative names get the package prefixed: ".home.MainActivity" becomes
            // "com.ss.android.evvidex.home.MainActivity".
            names.add(name.startsWith(".") ? "com.ss.android.evvidex" + name : name);
        }
        return names;
    }

    /** Opens each activity of the part; those named in withoutLayout only have to open without a crash. */
    private static void opens(String part, String... withoutLayout) throws Exception {
        List<String> names = activities(part);
        // An empty block fails here, so a part whose markers enclose no activity cannot pass
        // without checking anything.
        assertFalse(names.isEmpty());
        // Every excused name must be in the block, so an excuse for an activity that is no longer
        // listed fails the test.
        assertTrue(names.containsAll(Arrays.asList(withoutLayout)));
        for (String name : names) {
            // forName fails for a class that is not on the classpath, and asSubclass throws
            // ClassCastException for a listed class that is not an Activity.
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type,
                    new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
            // Work the activity posted during setup runs here, so views that are added by posted
            // tasks are counted too.
            ShadowLooper.idleMainLooper();
            if (Arrays.asList(withoutLayout).contains(name)) {
                continue;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            // An activity that finishes itself on a plain start passes even with an empty content
            // view.
            assertTrue(name + " shows no layout", activity.isFinishing() || content.getChildCount() > 0);
        }
    }

    @Test
    @Config(shadows = ShadowWebIconDatabase.class)
    public void commonCore() throws Exception {
        // The shadow is needed because Robolectric's WebIconDatabase.getInstance fails without a
        // WebView engine.
        opens("common-core");
    }

    @Test
    public void commonUi() throws Exception {
        opens("common-ui");
    }

    @Test
    public void home() throws Exception {
        // WXPayEntryActivity has no layout of its own: it hands WeChat's pay answer on and then
        // finishes, so on a plain start it only has to open without a crash.
        opens("home", "com.ss.android.evvidex.wxapi.WXPayEntryActivity");
    }

    @Test
    public void detail() throws Exception {
        opens("detail");
    }

    @Test
    public void publish() throws Exception {
        opens("publish");
    }

    @Test
    public void aLargePhotoPageOpenedWithoutItsPostClosesWithoutACrash() {
        // The test passes if no exception is thrown from create through destroy when the intent
        // carries no extras.
        Robolectric.buildActivity(PublishLargePhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishLargePhotoActivity.class)).setup().destroy();
    }

    @Test
    public void movie() throws Exception {
        opens("movie");
    }

    @Test
    public void me() throws Exception {
        opens("me");
    }

    @Test
    @Config(shadows = ShadowWebIconDatabase.class)
    public void aWebPagesOwnPromptIsLeftToTheBrowser() {
        String url = "https://photoapp.example/help";
        Intent intent = WebViewActivity.makeIntent(url, "", "page_mine")
                .setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        WebView web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().findViewById(R.id.webview);
        // The receiver ignores the result; the test only needs a JsPromptResult to pass in.
        JsPromptResult answer = new JsPromptResult(result -> { });
        // A false answer means the chrome client did not take the prompt, so WebView handles it
        // the default way.
        assertFalse(shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "Your name?", "", answer));
    }
}
