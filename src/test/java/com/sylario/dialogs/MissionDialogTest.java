/*
 * Drives the mission dialogs from the user's own profile through MissionUserFragmentTest helpers.
 * openOwnProfile logs in and shows the profile, openMission opens a mission dialog by title, and
 * findDialog looks up a dialog fragment by class. The skip tests follow either the redirect to the
 * diamond shop or a paid skip and the chain of dialogs after it. In that chain each dialog is
 * closed before the next is awaited. The quiz test opens the quiz three times and moves the looper
 * clock with idle() to drive its countdown.
 */
package com.sylario.dialogs;

import static com.sylario.fragments.MissionUserFragmentTest.findDialog;
import static com.sylario.fragments.MissionUserFragmentTest.openMission;
import static com.sylario.fragments.MissionUserFragmentTest.openOwnProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.fragments.BuyFragment;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Skipping a mission with diamonds, and the timed quiz. */
@RunWith(AppTestRunner.class)
public class MissionDialogTest {

    static void idle(int seconds) {
        // idleFor moves the main looper's clock forward and runs the delayed tasks that fall due,
        // such as countdown ticks, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void skipWithoutEnoughDiamondsOpensTheDiamondShop() {
        // Luca has no diamonds
        GeneralActivity activity = openOwnProfile("3", "tok-luca-3");
        Dialog mission = openMission(activity, "Profilo completo");
        // With too few diamonds, skipping opens the shop on its diamonds tab, shows a toast and
        // dismisses the mission.
        mission.findViewById(R.id.skip).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof BuyFragment);
        assertEquals("diamonds", Nav.frag().getArguments().getString("tab"));
        assertEquals("Diamanti insufficienti", ShadowToast.getTextOfLatestToast().toString());
        assertTrue(!mission.isShowing());
    }

    @Test
    public void skipPaysDiamondsAndShowsTheUnlocks() {
        // Giulia (30 diamonds) has done every level-1 mission but "Mi piace!" (skip cost 2)
        GeneralActivity activity = openOwnProfile("2", "tok-giulia-2");
        // The diamond count before the skip is kept to compare with the refreshed user.
        int diamonds = API.loggedUser.diamond;
        Dialog mission = openMission(activity, "Mi piace!");
        mission.findViewById(R.id.skip).performClick();

        // The dialogs follow one at a time: the end of the mission, then the reward, then the new
        // level, each awaited only after the previous one is closed and a second has passed.
        AppTestRunner.waitFor(() -> findDialog(activity, EndMissionDialog.class) != null);
        EndMissionDialog skipped = findDialog(activity, EndMissionDialog.class);
        assertEquals(activity.getString(R.string.end_dialgo_compliments), text(skipped.getView(), R.id.text1));
        skipped.getView().findViewById(R.id.close).performClick();
        idle(1);

        // then the reply's unlocks: the reward, then the new level
        AppTestRunner.waitFor(() -> findDialog(activity, BonusEndDialog.class) != null);
        // The expected text comes from the same n_nextcoins string with 40, so the check follows
        // the string resource rather than a fixed wording.
        assertEquals(activity.getString(R.string.n_nextcoins, 40), text(findDialog(activity, BonusEndDialog.class).getView(), R.id.quantity));
        findDialog(activity, BonusEndDialog.class).getView().findViewById(R.id.close).performClick();
        idle(1);
        AppTestRunner.waitFor(() -> findDialog(activity, EndLevelDialog.class) != null);
        findDialog(activity, EndLevelDialog.class).getView().findViewById(R.id.close).performClick();
        idle(1);

        // the user is refreshed: two diamonds fewer, level 2
        AppTestRunner.waitFor(() -> API.loggedUser != null && API.loggedUser.diamond == diamonds - 2 && API.loggedUser.level == 2);
        assertNull(findDialog(activity, EndLevelDialog.class));
    }

    /** Opens the football quiz (level 2) of Mario and waits for its first question. */
    static QuizMissionDialog openQuiz(GeneralActivity activity) {
        Dialog mission = openMission(activity, "Quiz del calcio");
        mission.findViewById(R.id.play).performClick();
        // Waits both for the dialog and for its loading view to be gone, which marks the first
        // question as shown.
        AppTestRunner.waitFor(() -> findDialog(activity, QuizMissionDialog.class) != null
                && findDialog(activity, QuizMissionDialog.class).getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        return findDialog(activity, QuizMissionDialog.class);
    }

    static void answer(QuizMissionDialog quiz, String answer) {
        ListView list = quiz.getView().findViewById(R.id.listView);
        // Finds the answer by comparing adapter items, clicks it with a freshly built row and
        // idles the looper so the click's work runs; an answer not offered fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (answer.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no answer " + answer);
    }

    @Test
    public void quizAsksEachQuestionInTimeAndVerifiesTheAnswers() {
        GeneralActivity activity = openOwnProfile("1", "tok-mario-1");

        // each question has its own countdown
        QuizMissionDialog quiz = openQuiz(activity);
        View v = quiz.getView();
        assertEquals("Quante squadre giocano in Serie A?", text(v, R.id.question));
        assertEquals("20", text(v, R.id.timerText));
        idle(5);
        // Starting at 20, five seconds should leave 15; allowing up to 16 tolerates one tick not
        // yet counted.
        assertTrue(Integer.parseInt(text(v, R.id.timerText)) <= 16);
        answer(quiz, "20");
        assertEquals("Quanto dura un tempo regolamentare?", text(v, R.id.question));
        // The second question restarts its own countdown, at 15.
        assertEquals("15", text(v, R.id.timerText));

        // a wrong answer ends failed
        answer(quiz, "45 minuti");
        answer(quiz, "Francia");
        AppTestRunner.waitFor(() -> findDialog(activity, EndMissionDialog.class) != null);
        EndMissionDialog lost = findDialog(activity, EndMissionDialog.class);
        assertEquals(activity.getString(R.string.end_dialgo_mission_sorry), text(lost.getView(), R.id.text1));
        // The failed dialog closes through close_1, not the close button used on the skip path.
        lost.getView().findViewById(R.id.close_1).performClick();
        idle(1);

        // running out of time ends failed too
        QuizMissionDialog late = openQuiz(activity);
        // 21 seconds run past the first question's 20-second countdown with no answer given.
        idle(21);
        AppTestRunner.waitFor(() -> findDialog(activity, EndMissionDialog.class) != null);
        assertEquals(activity.getString(R.string.end_dialgo_mission_sorry), text(findDialog(activity, EndMissionDialog.class).getView(), R.id.text1));
        // On timeout the quiz dialog is removed as well.
        assertTrue(!late.isAdded());
        findDialog(activity, EndMissionDialog.class).getView().findViewById(R.id.close_1).performClick();
        idle(1);

        // every right answer completes the mission: the quiz closes and the completed mission shows
        QuizMissionDialog right = openQuiz(activity);
        answer(right, "20");
        answer(right, "45 minuti");
        answer(right, "Italia");
        AppTestRunner.waitFor(() -> !right.isAdded() && findDialog(activity, EndMissionDialog.class) != null);
        EndMissionDialog won = findDialog(activity, EndMissionDialog.class);
        // The passed message sits in text2, while the failed one sits in text1.
        assertEquals(activity.getString(R.string.end_dialgo_mission_passed), text(won.getView(), R.id.text2));
    }
}
