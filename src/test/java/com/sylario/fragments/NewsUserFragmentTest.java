/*
 * Checks user 1's activity stream. rows() builds NewsUserFragment with a "pid" argument, loads it
 * through Nav and collects the list rows that carry a name field once there are four. The test
 * then reads each row's sentence and message, taps the clickable word in one sentence, and checks
 * which bets API.liveBets follows.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestScreens;
import com.sylario.activitys.BetActivity;
import com.sylario.activitys.GeneralActivity;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A user's activity stream: what the user did on whose bet, each with the bet's card; the own open bets kept live. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class NewsUserFragmentTest {
    /**
     * Tracks the started activities so close() can shut them after the test.
     */
    private final TestScreens screens = new TestScreens();

    @After
    public void close() {
        screens.closeAll();
    }

    /** The stream's rows: nothing opens the screen, so it is built as its code expects (a "pid" argument). */
    private static List<View> rows(GeneralActivity a, String pid) {
        // The fragment is loaded under a tag built from the pid, for example "news-1". The
        // argument a is not used.
        NewsUserFragment f = new NewsUserFragment();
        Bundle args = new Bundle();
        args.putString("pid", pid);
        f.setArguments(args);
        Nav.loadFragment(f, "news-" + pid);
        List<View> rows = new ArrayList<>();
        // Rows are rebuilt from scratch on each attempt, so retries never pile up duplicates. Only
        // children holding name_txt count, and the wait ends only at exactly four.
        AppTestRunner.waitFor(() -> {
            rows.clear();
            // The view is null until the fragment has created it, so nothing can be searched
            // before then.
            if (f.getView() == null) return false;
            ListView list = (ListView) TestScreens.find(f.getView(), R.id.list_1).get(0);
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i).findViewById(R.id.name_txt) != null) rows.add(list.getChildAt(i));
            return rows.size() == 4;
        });
        return rows;
    }

    /**
     * Casts the found view to TextView, so it fails if the row has no such id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ownStreamTellsWhatWasDoneOnWhichBet() {
        // Login comes before start and loadUser after it, the same order the other screen tests
        // follow.
        TestScreens.login("1", "tok-mario-1");
        GeneralActivity a = screens.start(GeneralActivity.class);
        TestScreens.loadUser();
        List<View> rows = rows(a, "1");
        String bet = a.getString(R.string.bet);
        View copy = null;
        // Keeps the last row whose sentence begins with the copy phrase; if none matches, copy
        // stays null and the next line throws.
        for (View r : rows) if (text(r, R.id.time_txt).startsWith(a.getString(R.string.copy_someone_bet))) copy = r;
        // The sentence is built as phrase, then the bet word, then the "of" text, then the bet
        // author's name.
        assertEquals(a.getString(R.string.copy_someone_bet) + bet + a.getString(R.string._of_) + "Giulia Bianchi", text(copy, R.id.time_txt));
        assertEquals("Mario Rossi", text(copy, R.id.name_txt));
        assertEquals("Inter - Milan", text(copy, R.id.match_txt));
        assertEquals(View.GONE, copy.findViewById(R.id.message_txt).getVisibility());
        List<String> sentences = new ArrayList<>();
        // Joins each sentence and message with "|", so a row with no message, such as the
        // congratulation row, ends in "|".
        for (View r : rows) sentences.add(text(r, R.id.time_txt) + "|" + text(r, R.id.message_txt));
        assertTrue(sentences.toString(), sentences.contains(a.getString(R.string.comment_someone_bet) + bet + a.getString(R.string._of_)
                + "Giulia Bianchi|Copiata, speriamo bene"));
        assertTrue(sentences.toString(), sentences.contains(a.getString(R.string.congratulate_with) + "Mario Rossi"
                + a.getString(R.string._for_winning_his_) + bet + "|"));

        // the word "bet" opens the bet
        Spanned sentence = (Spanned) ((TextView) copy.findViewById(R.id.time_txt)).getText();
        // Finds the first occurrence of the bet word and takes the ClickableSpan covering its
        // first character. Clicking it starts BetActivity with "bid" "102".
        int at = sentence.toString().indexOf(bet);
        sentence.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(copy);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(BetActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("102", opened.getStringExtra("bid"));

        // the open bet is followed live, the settled one is not
        assertTrue(API.liveBets.containsKey(102L));
        // Bet 102 is open and is followed in API.liveBets; bet 101 is settled and is not.
        assertFalse(API.liveBets.containsKey(101L));
    }
}
