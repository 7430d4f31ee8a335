/*
 * Checks how API.Do handles a reply's unlocked_achievements. request builds a Do whose getJson
 * always returns REPLY, whatever the origin. Each dialog is found with findDialog, its share link
 * is read from the chooser intent, and it is closed through its close button, which lets the next
 * one appear. After the last dialog closes, the logged user is reloaded. The same reply taken from
 * the cache then shows nothing.
 */
package com.sylario.utils;

import static com.sylario.fragments.MissionUserFragmentTest.findDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brirenex.cavagrande.utils.NetUtils;
import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.MessagesActivity;
import com.sylario.dialogs.BonusEndDialog;
import com.sylario.dialogs.EndLevelDialog;
import com.sylario.dialogs.EndMissionDialog;
import com.sylario.dialogs.EndStatusDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.time.Duration;

/** A reply's unlocked_achievements: one dialog after another, then the user refreshed; never for a cached reply. */
@RunWith(AppTestRunner.class)
public class UnlockDialogsTest {

    /**
     * org.json accepts unquoted keys and single quotes. There are four entries, one per dialog: a
     * mission (QUIZ), a level, a status change and rewards.
     */
    static final String REPLY = "{status: 1, message: '', unlocked_achievements: ["
            + "{id: '514', type: 'QUIZ', action_type: 'QUIZ', name: 'Quiz del calcio', description: 'Rispondi', skip_cost: 5},"
            + "{type: 'level', level: 3},"
            + "{type: 'status', old_status: {id: '2', name: 'Esperto', color: '2196F3'}, new_status: {id: '3', name: 'Campione', color: 'FF9800'}},"
            + "{type: 'rewards', coins: 5, currency: 'diamonds', achievement_type: 'QUIZ'}]}";

    /** A request whose reply, from the web or from the cache, is REPLY. */
    static API.Do<Boolean> request() {
        // Only getJson and proc are overridden, so no network request is made and both origins get
        // the same JSON.
        return new API.Do<Boolean>("me") {
            @Override protected JSONObject getJson(URI uri, NetUtils.Origin cached) throws Exception {
                return new JSONObject(REPLY);
            }
            @Override protected Boolean proc(JSONObject response) {
                // dai returns this value, so true means a non-null reply reached proc.
                return response != null;
            }
        };
    }

    static String shared(MessagesActivity activity, DialogFragment dialog) {
        // Share starts a chooser; the share intent sits in its EXTRA_INTENT, and that intent's
        // EXTRA_TEXT is the link.
        dialog.getView().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static <T extends DialogFragment> T next(MessagesActivity activity, Class<T> c) {
        // A dialog counts as shown only once it is attached and has a view, since its buttons are
        // clicked right after.
        AppTestRunner.waitFor(() -> findDialog(activity, c) != null && findDialog(activity, c).getView() != null);
        return findDialog(activity, c);
    }

    static void close(DialogFragment dialog) {
        dialog.getView().findViewById(R.id.close).performClick();
        // Idling one second on the main looper lets the close finish and the next dialog be
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void unlocksShowOneAfterAnotherThenTheUserIsRefreshed() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, "1").putString(API.TOKEN, "tok-mario-1").commit();
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        // The share links contain the user id, so the user must be loaded first.
        API.refreshUser();
        AppTestRunner.waitFor(() -> API.loggedUser != null);

        // WEB_NO_CACHE marks the reply as fresh, which triggers the dialogs.
        assertTrue(request().dai(NetUtils.Origin.WEB_NO_CACHE));
        EndMissionDialog mission = next(activity, EndMissionDialog.class);
        // The dialogs appear one at a time: the level waits until the mission is closed.
        assertNull(findDialog(activity, EndLevelDialog.class));
        // The link holds user id 1 and achievement id 514.
        assertEquals(API.BASE_URL + "/mission-complete/1/514", shared(activity, mission));
        close(mission);

        EndLevelDialog level = next(activity, EndLevelDialog.class);
        // The level link ends in the new level, 3.
        assertEquals(API.BASE_URL + "/new-level/1/3", shared(activity, level));
        close(level);

        EndStatusDialog status = next(activity, EndStatusDialog.class);
        assertEquals("Esperto", ((TextView) status.getView().findViewById(R.id.oldStatus)).getText().toString());
        assertEquals("Campione", ((TextView) status.getView().findViewById(R.id.newStatus)).getText().toString());
        // The status link uses new_status id 3.
        assertEquals(API.BASE_URL + "/change-status/1/3", shared(activity, status));
        close(status);

        BonusEndDialog bonus = next(activity, BonusEndDialog.class);
        // coins 5 with currency diamonds is shown as 5 diamonds.
        assertEquals(activity.getString(R.string.n_diamonds, 5), ((TextView) bonus.getView().findViewById(R.id.quantity)).getText().toString());
        // Clearing the user while the last dialog is open shows that no refresh runs before it
        // closes.
        API.loggedUser = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(API.loggedUser);
        close(bonus);
        // Closing the last dialog triggers the refresh that loads the user again.
        AppTestRunner.waitFor(() -> API.loggedUser != null);

        // the same reply from the cache shows nothing again
        assertTrue(request().dai(NetUtils.Origin.CACHE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findDialog(activity, EndMissionDialog.class));
        assertNull(findDialog(activity, BonusEndDialog.class));
    }
}
