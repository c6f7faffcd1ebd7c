/*
 * Runs the app's start under Robolectric with native graphics and saves the last screen it reaches
 * as a PNG. main hands the class to JUnitCore, prints the trace of any failure, and ends the
 * process with 0 on success or 1 otherwise. The single test gets the launcher intent from the
 * package manager and builds that activity. It then follows whatever activity each one starts
 * next, for at most five activities, and draws the last one's decor view into a bitmap written to
 * output.
 */
package com.ss.android.evvidex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the program under Robolectric as Android would (the manifest's Application, then
 * its launcher activity and the activities it opens) and writes a PNG of the last screen.
 * {@code mvn process-test-classes exec:exec@start}; not a test of the suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    /**
     * main replaces this default with its first argument, if there is one.
     */
    static String output = "target/start.png";

    public static void main(String[] args) {
        if (args.length > 0) {
            output = args[0];
        }
        // The crash handler is installed before the run, so an uncaught exception on another
        // thread is printed and the run goes on.
        HostCrashHandler.install();
        Result result = JUnitCore.runClasses(StartScreen.class);
        result.getFailures().forEach(f -> {
            System.err.println(f.getTrace());
            // The cause chain is walked until a missing class turns up; break prints the note once
            // per failure.
            for (Throwable t = f.getException(); t != null; t = t.getCause()) {
                if (t instanceof ClassNotFoundException || t instanceof NoClassDefFoundError) {
                    System.err.println("The start's classes are not in the build yet (build/left-out.txt).");
                    break;
                }
            }
        });
        // The exit code lets a calling script tell a failed start from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        Activity activity = null;
        // The loop stops when an activity starts nothing next, since intent is then null, or after
        // five hops, so a chain of redirects cannot run forever.
        for (int i = 0; intent != null && i < 5; i++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Activity: " + type.getName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Posted and delayed work gets up to ten seconds of looper time, so a splash delay can
            // fire and start the next activity.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            // Gives the next intent this activity started, or null if it started none.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // activity is not null here, because the assertion ensures the loop ran at least once.
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a view that was never laid out gives a 1×1
        // image rather than an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE the canvas draws real pixels, so the PNG shows the screen.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(output)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + output);
    }
}
