/*
 * Robolectric tests of the play screen's match lists and bet slip. play() logs in, starts
 * PlayActivity for one sport, loads the user, and removes any pending bet on the server, waiting
 * until API.PendingBet has none, so each test starts with an empty slip. texts(), row() and
 * league() find the visible match texts, a match's whole list row and a league entry. Tests filter
 * by league, day and race type, tick and untick quotes while checking API.PendingBet, and open one
 * match's detail. Two tests hold the backend's replies by synchronizing on TestBackend, so the
 * screen can be tapped or closed before its sports arrive.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestBackend;
import com.sylario.TestScreens;
import com.sylario.activitys.PlayActivity;
import com.sylario.objects.QuoteElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Matches by league and day, ticking and unticking quotes, motor races by race type, one match with every market. */
@RunWith(AppTestRunner.class)
public class ChampionshipFragmentTest {
    /**
     * Records every activity started through screens.start, so close() can shut them all after
     * each test.
     */
    private final TestScreens screens = new TestScreens();

    @After
    public void close() {
        screens.closeAll();
    }

    private PlayActivity play(String sport) {
        TestScreens.login("2", "tok-giulia-2");
        PlayActivity play = screens.start(PlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("sport", sport));
        TestScreens.loadUser();
        // The pending bet is removed with betId "0", and the wait after it confirms the local copy
        // is cleared too.
        TestScreens.call(API.removePendingBet().put("betId", "0"));
        AppTestRunner.waitFor(() -> API.PendingBet.getPendingBet() == null);
        return play;
    }

    /** The shown texts of the views with the id in the match lists (not in the league list). */
    private static List<String> texts(PlayActivity a, int id) {
        List<String> t = new ArrayList<>();
        // Every list_1 under the window's decor view is searched, and only views that are shown
        // are taken.
        for (View list : TestScreens.find(a.getWindow().getDecorView(), R.id.list_1))
            for (View v : TestScreens.find(list, id)) if (v.isShown()) t.add(((TextView) v).getText().toString());
        return t;
    }

    private static View row(PlayActivity a, String match) {
        // Walks up from the match text to the view whose parent is the ListView, that is the whole
        // row, so its quote checkboxes can be found in it; returns null if no shown row has
        // exactly this text.
        for (View v : TestScreens.find(TestScreens.shown(a, R.id.list_1), R.id.match_txt))
            if (v.isShown() && ((TextView) v).getText().toString().equals(match)) {
                while (!(v.getParent() instanceof android.widget.ListView)) v = (View) v.getParent();
                return v;
            }
        return null;
    }

    private static View league(PlayActivity a, String name) {
        // League entries are the direct children of championshipContainer; the child holding a
        // name_txt with this text is returned, or null.
        ViewGroup leagues = a.findViewById(R.id.championshipContainer);
        for (int i = 0; i < leagues.getChildCount(); i++)
            for (View t : TestScreens.find(leagues.getChildAt(i), R.id.name_txt))
                if (name.contentEquals(((TextView) t).getText())) return leagues.getChildAt(i);
        return null;
    }

    @Test
    public void listsTheMatchesOfTheLeagueAndDayChosen() {
        PlayActivity a = play("calcio");
        AppTestRunner.waitFor(() -> !texts(a, R.id.match_txt).isEmpty());
        league(a, "LaLiga").performClick();
        assertEquals("LaLiga", ((TextView) a.findViewById(R.id.filterTitle)).getText().toString());
        // A match text holds both team names separated by a newline.
        AppTestRunner.waitFor(() -> texts(a, R.id.match_txt).equals(List.of("Real Madrid\nBarcellona")));

        // tomorrow's Serie A only
        league(a, "Serie A").performClick();
        AppTestRunner.waitFor(() -> texts(a, R.id.match_txt).contains("Juventus\nRoma"));
        TestScreens.shown(a, R.id.timeFilterBtn).performClick();
        a.findViewById(R.id.time_tomorrow).performClick();
        // After the tomorrow filter, the match listed before is gone.
        AppTestRunner.waitFor(() -> !texts(a, R.id.match_txt).contains("Juventus\nRoma"));
    }

    @Test
    public void filterButtonWaitsForTheSports() {
        TestScreens.login("2", "tok-giulia-2");
        PlayActivity a;
        // the stand-in holds its replies: the sports are still on their way when the button is tapped
        synchronized (TestBackend.get()) {
            // The screen is started and the filter button tapped while the lock is held, so the
            // tap happens before any sport reply is handled.
            a = screens.start(PlayActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("sport", "calcio"));
            a.findViewById(R.id.timeFilterBtn).performClick();
        }
        AppTestRunner.waitFor(() -> !texts(a, R.id.match_txt).isEmpty());
        // The early tap opened no time menu; once the matches are loaded, the same button opens
        // it.
        assertNull(TestScreens.shown(a, R.id.time_tomorrow));
        a.findViewById(R.id.timeFilterBtn).performClick();
        assertNotNull(TestScreens.shown(a, R.id.time_tomorrow));
    }

    @Test
    public void leavingBeforeTheSportsArriveOrWithoutThemBuildsNoTabs() {
        TestScreens.login("2", "tok-giulia-2");
        View loading;
        ViewGroup tabs;
        // the stand-in holds its replies: the screen is closed while the sports are on their way
        synchronized (TestBackend.get()) {
            PlayActivity left = screens.start(PlayActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("sport", "calcio"));
            loading = left.findViewById(R.id.loading);
            tabs = left.findViewById(R.id.customTabs);
            // Closing inside the lock means the screen is gone before its replies are handled.
            screens.closeAll();
        }
        // The closed screen still hides its loading view when the replies arrive, and adds no
        // tabs.
        AppTestRunner.waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(0, tabs.getChildCount());

        // no answer at all: the screen stays, with no tabs
        TestBackend.get().stop();
        // try/finally makes TestBackend.fresh restart the backend even when an assertion fails.
        try {
            PlayActivity a = screens.start(PlayActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class).putExtra("sport", "calcio"));
            AppTestRunner.waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
            assertEquals(0, ((ViewGroup) a.findViewById(R.id.customTabs)).getChildCount());
            // With no answer the activity stays open instead of finishing itself.
            assertFalse(a.isFinishing());
        } finally {
            TestBackend.fresh();
        }
    }

    @Test
    public void tickingAnotherQuoteReplacesItAndUntickingRemovesIt() {
        PlayActivity a = play("calcio");
        AppTestRunner.waitFor(() -> !texts(a, R.id.match_txt).isEmpty());
        String match = texts(a, R.id.match_txt).get(0);
        row(a, match).findViewById(R.id.quote1_chk).performClick();
        AppTestRunner.waitFor(() -> API.PendingBet.getPendingBet() != null);
        // The quote checkbox carries its SingleQuote as its tag; it is read before the click so
        // the slip can be checked for it.
        QuoteElement.SingleQuote x = (QuoteElement.SingleQuote) row(a, match).findViewById(R.id.quoteX_chk).getTag();
        row(a, match).findViewById(R.id.quoteX_chk).performClick();
        AppTestRunner.waitFor(() -> API.PendingBet.hasQuote(x));
        // Ticking X on the same match replaces quote 1: the slip still holds one single bet.
        assertEquals(1, API.PendingBet.getPendingBet().single_bets.length);
        assertTrue(row(a, match).findViewById(R.id.quoteX_chk).isSelected());
        assertFalse(row(a, match).findViewById(R.id.quote1_chk).isSelected());
        // Quote 1 loses its selection but stays activated.
        assertTrue(row(a, match).findViewById(R.id.quote1_chk).isActivated());

        // Tapping the selected quote again unticks it; with the slip empty the pending bet becomes
        // null and the go button is hidden.
        row(a, match).findViewById(R.id.quoteX_chk).performClick();
        AppTestRunner.waitFor(() -> API.PendingBet.getPendingBet() == null);
        assertFalse(row(a, match).findViewById(R.id.quoteX_chk).isSelected());
        assertEquals(View.GONE, a.findViewById(R.id.go_btn).getVisibility());
    }

    @Test
    public void listsMotorRacesByRaceTypeAndPicksADriver() {
        PlayActivity a = play("automobilismo");
        // Motor races list one row per race type, with name texts such as "GP Monza - Gara".
        AppTestRunner.waitFor(() -> texts(a, R.id.name).contains("GP Monza - Gara"));
        assertTrue(texts(a, R.id.name).contains("GP Monza - Qualifiche"));
        assertFalse(texts(a, R.id.category_name).isEmpty());
        // race_race keeps only the race itself.
        a.findViewById(R.id.race_race).performClick();
        AppTestRunner.waitFor(() -> texts(a, R.id.name).equals(List.of("GP Monza - Gara")));

        View driver = TestScreens.shown(a, R.id.value_chk);
        ((View) driver.getParent()).performClick();
        QuoteElement.SingleQuote q = (QuoteElement.SingleQuote) ((View) driver.getParent()).getTag();
        AppTestRunner.waitFor(() -> API.PendingBet.getPendingBet() != null && API.PendingBet.hasQuote(q));
        assertTrue(((View) TestScreens.shown(a, R.id.value_chk).getParent()).isSelected());
    }

    @Test
    public void opensAMatchWithEveryMarket() {
        PlayActivity a = play("calcio");
        // Waits for the league list to be built before clicking one of its entries.
        AppTestRunner.waitFor(() -> league(a, "Serie A") != null);
        league(a, "Serie A").performClick();
        AppTestRunner.waitFor(() -> row(a, "Inter\nMilan") != null);
        row(a, "Inter\nMilan").performClick();
        // Waits for both the MatchFragment and a shown market title, so the markets have rendered.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof MatchFragment && TestScreens.shown(a, R.id.type_txt) != null);
        View detail = Nav.frag().getView();
        assertEquals("Inter - Milan", ((TextView) TestScreens.find(detail, R.id.match_txt).get(0)).getText().toString());
        assertEquals(2, TestScreens.find(detail, R.id.type_txt).size());

        View under = null;
        for (View v : TestScreens.find(detail, R.id.value_chk)) {
            while (!(v.getTag() instanceof QuoteElement.SingleQuote) && v.getParent() instanceof View) v = (View) v.getParent();
            if (!(v.getTag() instanceof QuoteElement.SingleQuote)) continue;
            // If more than one UNDER quote is found, the last one is kept.
            if (((QuoteElement.SingleQuote) v.getTag()).bet_type.equals("UNDER")) under = v;
        }
        under.performClick();
        QuoteElement.SingleQuote q = (QuoteElement.SingleQuote) under.getTag();
        AppTestRunner.waitFor(() -> API.PendingBet.getPendingBet() != null && API.PendingBet.hasQuote(q));
        assertTrue(under.isSelected());
        // The UNDER quote is expected to be stored in the slip under the category "UnderOver25".
        assertEquals("UnderOver25", API.PendingBet.getPendingBet().single_bets[0].bet_category);
    }
}
