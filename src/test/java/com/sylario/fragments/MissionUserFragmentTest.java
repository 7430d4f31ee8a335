/*
 * Drives the mission grid on the user's own profile. openOwnProfile stores the id and token,
 * clears API.loggedUser, builds GeneralActivity and refreshes the user, then waits for that user
 * and a pager with pages. cell, openMission and findDialog build on this: they find a mission cell
 * by its title, tap it until its dialog has loaded, and find dialog fragments nested in child
 * managers. The tests check that pages run up to the user's level and that a mission's dialog and
 * start button depend on its type and state.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.activitys.PlayActivity;
import com.sylario.dialogs.QuizMissionDialog;
import com.sylario.dialogs.StartMissionDialog;
import com.sylario.utils.API;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Missions by level on the own profile, and a mission opened from its cell. */
@RunWith(AppTestRunner.class)
public class MissionUserFragmentTest {

    /** Logs the user in, loads it and opens home (the own profile, whose first tab is the missions). */
    public static GeneralActivity openOwnProfile(String id, String token) {
        // Stored with commit() so the credentials are written before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, id).putString(API.TOKEN, token).commit();
        // Sets eight keys, hasShot0 through hasShot7, to true in the "showcase_internal"
        // preferences.
        for (int shot = 0; shot < 8; shot++)
            RuntimeEnvironment.getApplication().getSharedPreferences("showcase_internal", 0).edit().putBoolean("hasShot" + shot, true).commit();
        MainActivity.sNoCoinShowed = true;
        // Clearing the user lets the wait below tell a freshly loaded user from one left over by
        // an earlier test.
        API.loggedUser = null;
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        API.refreshUser();
        // Turns the loaded id into a string to compare it, and also needs the pager to exist with
        // at least one page.
        AppTestRunner.waitFor(() -> API.loggedUser != null && id.equals("" + API.loggedUser.id) && activity.findViewById(R.id.missionPager) != null
                && ((ViewPager) activity.findViewById(R.id.missionPager)).getAdapter().getCount() > 0);
        return activity;
    }

    /** The cell of a mission, once its level's grid has loaded. */
    public static View cell(GeneralActivity activity, String name) {
        // A one-slot array lets the lambda pass the found view out, because a lambda cannot assign
        // a local variable.
        View[] found = new View[1];
        AppTestRunner.waitFor(() -> (found[0] = find(activity.findViewById(R.id.missionPager), name)) != null);
        return found[0];
    }

    private static View find(View v, String name) {
        // A match is a TextView with id title and exactly this text, and the cell returned is its
        // parent. The search is depth-first, so the first match wins.
        if (v instanceof TextView && v.getId() == R.id.title && name.equals(((TextView) v).getText().toString()))
            return (View) v.getParent();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        return null;
    }

    /** Taps a mission and waits for its dialog to show the detail. */
    public static Dialog openMission(GeneralActivity activity, String name) {
        // Remembers the current latest dialog. The wait then needs a different dialog that is
        // showing and whose loading view has become GONE.
        Dialog before = ShadowDialog.getLatestDialog();
        cell(activity, name).performClick();
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.loading) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.loading).getVisibility() == View.GONE);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesGoUpToTheUsersLevel() {
        // Mario is at level 2: two pages, opened on his level
        GeneralActivity activity = openOwnProfile("1", "tok-mario-1");
        ViewPager pager = activity.findViewById(R.id.missionPager);
        TextView levelName = activity.findViewById(R.id.levelName);
        // A user at level 2 gets two pages and opens on index 1. The right arrow is hidden there
        // because that is the last page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Livello 2", levelName.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rightArrow).getVisibility());
        cell(activity, "Quiz del calcio");

        // The left arrow moves to page 0, level 1, where the left arrow itself is hidden.
        activity.findViewById(R.id.leftArrow).performClick();
        AppTestRunner.waitFor(() -> pager.getCurrentItem() == 0);
        assertEquals("Livello 1", levelName.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.leftArrow).getVisibility());
        cell(activity, "Profilo completo");
    }

    @Test
    public void aMissionShowsItsDetailAndStartsByType() {
        GeneralActivity activity = openOwnProfile("1", "tok-mario-1");

        // a play mission: orange title, its skip cost; start opens the play screen and closes the dialog
        Dialog play = openMission(activity, "Copia e vinci");
        assertEquals("Copia e vinci", text(play, R.id.title));
        assertEquals("Copia 2 schedine.", text(play, R.id.description));
        assertEquals("3", text(play, R.id.skip_value));
        // A play mission's title background must be exactly the orange colour resource.
        assertEquals(activity.getResources().getColor(R.color.orange), ((ColorDrawable) play.findViewById(R.id.title).getBackground()).getColor());
        assertEquals(View.VISIBLE, play.findViewById(R.id.bottom_nav).getVisibility());
        // Start launches PlayActivity, checked through the next started intent, and the dialog
        // then closes.
        play.findViewById(R.id.play).performClick();
        assertEquals(PlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppTestRunner.waitFor(() -> !play.isShowing());

        // a quiz mission: start opens the quiz
        Dialog quiz = openMission(activity, "Quiz del calcio");
        assertEquals(activity.getString(R.string.start_now_2), text(quiz, R.id.subtitle));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.close).getVisibility());
        quiz.findViewById(R.id.play).performClick();
        // The quiz may sit in a child fragment manager, so it is found with findDialog rather than
        // the top-level list.
        AppTestRunner.waitFor(() -> findDialog(activity, QuizMissionDialog.class) != null);
        quiz.findViewById(R.id.close).performClick();

        // a completed mission (level 1): compliments, nothing left to start or skip
        ((ViewPager) activity.findViewById(R.id.missionPager)).setCurrentItem(0);
        Dialog done = openMission(activity, "Collega Facebook");
        assertEquals(activity.getString(R.string.end_dialgo_compliments), text(done, R.id.subtitle));
        assertEquals(View.GONE, done.findViewById(R.id.bottom_nav).getVisibility());

        // a social mission routes by its action: Facebook connect opens the settings
        done.findViewById(R.id.play).performClick();
        // For a completed social mission the button still acts: it closes the dialog and routes to
        // SettingsFragment.
        AppTestRunner.waitFor(() -> !done.isShowing() && com.sylario.utils.Nav.frag() instanceof SettingsFragment);
    }

    /** A dialog fragment of the given class anywhere in the activity's fragment tree. */
    public static <T> T findDialog(androidx.fragment.app.FragmentActivity activity, Class<T> c) {
        // Breadth-first walk of the fragment tree. Child fragments of added fragments are appended
        // to the same list, so the loop bound is read again on each pass. Returns the first added
        // instance of c, or null if there is none.
        List<androidx.fragment.app.Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            androidx.fragment.app.Fragment f = all.get(i);
            if (c.isInstance(f) && f.isAdded()) return c.cast(f);
            if (f.isAdded()) all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }
}
