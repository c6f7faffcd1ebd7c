package com.ss.android.evvidex.push.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bytedance.push.NotifyActivity;
import com.ss.android.evvidex.LoopbackApi;
import com.ss.android.evvidex.detail.controller.BlogDetailActivity;
import com.ss.android.evvidex.main.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Job: a message pushed to the app shows as a notification that opens the message's link. The
 * push SDK (a plain stand-in here) is the caller, so the test hands the message in as it would.
 *
 * Rule comments covered (PushHandler.handleMessagePush):
 * - "A null payload becomes "", which JSONObject rejects, so null and malformed payloads both just
 *   log and return."
 * - "optInt gives 0 when "id" is absent. This value is also the notification id, so a later
 *   message with the same id replaces the shown one"
 * - "optString gives "" for a missing key, so a message without a title or text is dropped."
 * - "On Android O and later, a notification posted to a channel that does not exist is not shown."
 */
@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void push(String payload) {
        PushHandler.INSTANCE.handleMessagePush(app, 3, payload, 1, "x");
    }

    @Test
    public void aPushedMessageShowsANotificationThatOpensItsLink() {
        push("{\"id\":7,\"title\":\"New like\",\"text\":\"Ann liked your photo\",\"open_url\":\"evvidex://post?post_id=11\"}");

        Notification shown = notifications().getNotification(7);
        assertNotNull(shown);
        assertEquals("New like", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Ann liked your photo", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(PushHandler.channelId));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("evvidex://post?post_id=11", open.getDataString());
        assertEquals(7, open.getIntExtra("msg_id", -1));

        // The same id replaces the shown notification.
        push("{\"id\":7,\"title\":\"New like\",\"text\":\"Bob liked your photo\",\"open_url\":\"\"}");
        assertEquals(1, notifications().size());
        assertEquals("Bob liked your photo",
                String.valueOf(notifications().getNotification(7).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void messagesWithoutTitleOrTextAndUnreadablePayloadsShowNothing() {
        push("{\"id\":1,\"text\":\"no title\"}");
        push("{\"id\":2,\"title\":\"no text\"}");
        push("not json");
        push(null);
        assertEquals(0, notifications().size());
    }

    @Test
    public void tappingTheNotificationOpensItsLinksPageThroughTheMainScreen() throws Exception {
        LoopbackApi api = LoopbackApi.start();
        try {
            push("{\"id\":8,\"title\":\"New post\",\"text\":\"Ann posted\",\"open_url\":\"evvidex://open?type=post&id=11\"}");
            Intent tap = shadowOf(notifications().getNotification(8).contentIntent).getSavedIntent();
            NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, tap).setup().get();
            Intent link = shadowOf(notify).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(),
                    app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

            MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
            assertEquals(BlogDetailActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            api.stop();
        }
    }
}
