/*
 * Feeds FCM data messages to FirebasePushService.onMessageReceived and inspects what it posts
 * through Robolectric's notification manager shadow. receive turns alternating key and value
 * strings into a RemoteMessage, and tap reads the intent wrapped by a notification's content
 * PendingIntent. The tests cover how the notification tag and id are chosen, which target each
 * push type opens, a push that posts nothing, a plain notification message, and two pushes that
 * must not overwrite each other. JUnit builds a new instance per test, so the service and the
 * shadow fields are fresh each time.
 */
package com.sylario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(AppTestRunner.class)
public class PushFirebaseTest {

    /**
     * The follower's user JSON, sent under data. The photo host comes from the sylario.local
     * system property.
     */
    static final String GIULIA = "{\"id\":2,\"username\":\"giuliab\",\"first_name\":\"Giulia\",\"last_name\":\"Bianchi\",\"fb_id\":\"0\","
            + "\"photo\":\"http://" + System.getProperty("sylario.local") + "/app/assets/img/users/giulia.png\"}";

    /**
     * setupService creates the service and runs its onCreate before any message is delivered.
     */
    PushFirebase.FirebasePushService service = Robolectric.setupService(PushFirebase.FirebasePushService.class);
    ShadowNotificationManager notifications = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Each data[i] is a key and data[i + 1] its value. An odd count would throw on the last key.
     */
    void receive(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("123456@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2)
            message.addData(data[i], data[i + 1]);
        service.onMessageReceived(message.build());
    }

    static Intent tap(Notification n) {
        // getSavedIntent returns the intent the PendingIntent was built with, that is, what a tap
        // would launch.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aFollowPushOpensTheSplashOnTheFollower() {
        receive("type", "follow", "id", "77", "user_id", "2", "object_id", "9", "message", "Giulia Bianchi ha iniziato a seguirti", "data", GIULIA);

        // The numeric id 77 becomes the notification id, with an empty tag.
        Notification n = notifications.getNotification("", 77);
        assertNotNull(n);
        assertEquals(service.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Giulia Bianchi ha iniziato a seguirti", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(service.getString(R.string.def_channel_id), n.getChannelId());
        Intent tap = tap(n);
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // COMM_ACTION takes the push type, and for a follow COMM_ID is user_id 2 rather than
        // object_id 9.
        assertEquals("follow", tap.getStringExtra(Nav.COMM_ACTION));
        assertEquals("2", tap.getStringExtra(Nav.COMM_ID));
        // The name is built from the first and last name in the data JSON.
        assertEquals("Giulia Bianchi", tap.getStringExtra(Nav.COMM_NAME));
        // The notification id is passed on under nid, so the opened screen can refer to it.
        assertEquals(77, tap.getIntExtra("nid", -1));
    }

    @Test
    public void otherPushesTargetTheirObjectAndPlainOnesOpenTheApp() {
        receive("type", "like", "id", "x1", "user_id", "2", "object_id", "301", "message", "Piace la tua schedina");
        // The id x1 is not a number, so the tag becomes type plus id, likex1, and the notification
        // id is 0.
        Notification like = notifications.getNotification("likex1", 0);
        Intent tap = tap(like);
        assertEquals("like", tap.getStringExtra(Nav.COMM_ACTION));
        // For a like the target is object_id 301, not the sender's user_id.
        assertEquals("301", tap.getStringExtra(Nav.COMM_ID));

        // A bonus push without a message posts nothing, so only the like is counted.
        receive("type", "bonus", "object_id", "5");
        assertEquals(1, notifications.size());

        android.os.Bundle plainMessage = new android.os.Bundle();
        plainMessage.putString("gcm.n.e", "1");
        plainMessage.putString("gcm.n.title", "Sylario");
        plainMessage.putString("gcm.n.body", "Nuove partite disponibili");
        // This message carries its title and body in the notification keys and has no type.
        service.onMessageReceived(new RemoteMessage(plainMessage));
        assertEquals(2, notifications.size());
        // The plain notification is taken as the one that is not the like.
        Notification plain = notifications.getAllNotifications().stream().filter(n -> n != like).findFirst().get();
        assertEquals("Nuove partite disponibili", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A plain message opens SplashActivity with no target extras checked.
        assertEquals(SplashActivity.class.getName(), tap(plain).getComponent().getClassName());
    }

    @Test
    public void eachOfTwoPushesOpensItsOwnTarget() {
        receive("type", "follow", "id", "77", "user_id", "2", "object_id", "9", "message", "Giulia Bianchi ha iniziato a seguirti");
        receive("type", "like", "id", "x1", "user_id", "2", "object_id", "301", "message", "Piace la tua schedina");
        Notification follow = notifications.getNotification("", 77);
        assertEquals("follow", tap(follow).getStringExtra(Nav.COMM_ACTION));
        assertEquals("2", tap(follow).getStringExtra(Nav.COMM_ID));
        // Each notification keeps its own extras, so the second push did not replace the first
        // one's intent.
        assertEquals("301", tap(notifications.getNotification("likex1", 0)).getStringExtra(Nav.COMM_ID));
        // The content PendingIntent is created immutable.
        assertTrue(shadowOf(follow.contentIntent).isImmutable());
    }

    @Test
    public void twoPushesWithoutIdBothStayAndOpenTheirOwnTarget() {
        receive("type", "like", "user_id", "2", "object_id", "301", "message", "Piace la tua schedina");
        receive("type", "comment", "user_id", "3", "object_id", "302", "message", "Nuovo commento");
        // Without an id, the two pushes still post under different keys and both remain.
        assertEquals(2, notifications.size());
        // The text tells the two apart: the like must open 301 and the comment 302.
        for (Notification n : notifications.getAllNotifications())
            assertEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Piace") ? "301" : "302",
                    tap(n).getStringExtra(Nav.COMM_ID));
    }
}
