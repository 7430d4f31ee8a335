/*
 * Covers the session: a user refresh reaching the drawer, logout from the drawer menu, the
 * automatic logout on a login-required reply, and sending the push token with retries. logIn
 * writes id and token into the settings preferences as a login leaves them. restarted checks that
 * the activity relaunched SplashActivity with the task cleared. Replies arrive asynchronously, so
 * each check polls with AppTestRunner.waitFor.
 */
package com.sylario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Logout, the automatic logout on 401, the user refresh and the push token. */
@RunWith(AppTestRunner.class)
public class SessionTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so an activity built right after reads the credentials.
     */
    static void logIn(String id, String token) {
        prefs().edit().putString(API.ID, id).putString(API.TOKEN, token).commit();
    }

    static Intent restarted(GeneralActivity activity) {
        // Polls until some activity start is recorded, then takes it off the queue.
        AppTestRunner.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK must be set so that nothing of the logged-in task stays behind the splash.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return next;
    }

    @Test
    public void theRefreshedUserReachesTheDrawerAndItsLogoutEndsTheSession() {
        logIn("1", "tok-mario-1");
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        // The user's name view inside the drawer fragment, which the refreshed user fills in.
        TextView drawerName = activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer_ref).getView().findViewById(R.id.name_txt);
        API.refreshUser();
        AppTestRunner.waitFor(() -> "Mario Rossi".equals(drawerName.getText().toString()));
        // The refresh also stores the user's mail as the last one used.
        assertEquals("mario.rossi@example.com", API.getLastMail());

        ListView menu = activity.findViewById(R.id.drawer_list_3);
        // Position 4 of the third drawer list is the logout entry, as the logging-out toast
        // confirms.
        shadowOf(menu).performItemClick(4);
        assertEquals(activity.getString(R.string.logging_out), ShadowToast.getTextOfLatestToast());
        restarted(activity);
        // After logout no credentials are stored, no user is loaded and the in-progress flag has
        // been cleared.
        assertFalse(API.accessed());
        assertNull(API.loggedUser);
        assertFalse(API.loggingOut);
    }

    @Test
    public void aLoginRequiredReplyLogsOut() {
        // The backend does not know this token, so the refresh gets the login-required reply.
        logIn("1", "tok-scaduto");
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        API.refreshUser();
        restarted(activity);
        assertFalse(API.accessed());
    }

    /** Replies are read with an activity in front (API.Do shows their unlock dialogs over it). */
    static void inFront() {
        // The activity is left running after setup, so it stays in front.
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    @Test
    public void aNewPushTokenIsLinked() {
        inFront();
        logIn("1", "tok-mario-1");
        PushFirebase.FirebasePushService service = Robolectric.setupService(PushFirebase.FirebasePushService.class);
        // A new token from the service is sent for the stored user, and fcm_id_sent turns true
        // once the server links it.
        service.onNewToken("push-token-mario");
        AppTestRunner.waitFor(() -> prefs().getBoolean("fcm_id_sent", false));
    }

    @Test
    public void aRefusedPushTokenIsSentAgainWithADoublingDelay() {
        inFront();
        logIn("1", "tok-mario-1");
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // An empty token is refused by the server.
        API.sendFcmToken("");
        AppTestRunner.waitFor(() -> prefs().contains("fcm_id_sent"));
        // A refusal writes false, so the key exists but is not set.
        assertFalse(prefs().getBoolean("fcm_id_sent", true));
        // The retry is scheduled on the main looper 2000 ms ahead.
        assertEquals(2000, main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());

        // Advancing the clock by 2000 ms runs the retry, and its refusal schedules the next retry
        // 4000 ms ahead, double the last delay.
        main.idleFor(Duration.ofMillis(2000));
        AppTestRunner.waitFor(() -> main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() == 4000);

        // A valid token replaces the empty one, and this send succeeds.
        API.sendFcmToken("push-token-mario");
        AppTestRunner.waitFor(() -> prefs().getBoolean("fcm_id_sent", false));
    }
}
