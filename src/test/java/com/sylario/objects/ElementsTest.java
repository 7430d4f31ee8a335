/*
 * Parses bets, quizzes and quote groups from inline server JSON and checks that a null entry or a
 * missing field leaves the rest readable. Each test builds its own input. Only the bet test
 * touches shared state, the static API.loggedUser, and it sets it back to null in a finally block
 * so later tests see no user.
 */
package com.sylario.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.utils.API;
import com.sylario.utils.Base;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Bets, quizzes and quotes as the server sends them, an entry of which may not parse. */
@RunWith(AppTestRunner.class)
public class ElementsTest {

    @Test
    public void ownBetWithABrokenSelectionIsKept() throws Exception {
        // User id 1 matches the bet's user_id, so this is the logged user's own bet.
        API.loggedUser = new UserElement(new JSONObject("{\"id\":1}"));
        try {
            BetElement[] bets = BetElement.getArray(new JSONArray("[{\"bet_id\":7,\"user_id\":1,\"state\":\"open\","
                    + "\"single_bets\":[null,{\"id\":3,\"bet_id\":7,\"game_status\":\"1H\"}]}]"));
            assertEquals(7, bets[0].bet_id);
            // The null selection keeps its slot instead of being dropped, so index 1 still holds
            // the selection with id 3.
            assertNull(bets[0].single_bets[0]);
            // The served state is open, yet with a selection whose game_status is 1H the parsed
            // bet reads live.
            assertEquals("live", bets[0].state);
        } finally {
            API.loggedUser = null;
        }
    }

    @Test
    public void quizQuestionWithoutAnswersListsNone() throws Exception {
        QuizElement quiz = new QuizElement(new JSONObject("{\"quiz\":[{\"id\":1,\"question\":\"Chi ha vinto?\"},"
                + "{\"id\":2,\"question\":\"Quanti gol?\",\"answers\":[\"1\",\"2\"]}]}"));
        // The first question has no answers key and gets an empty list rather than null.
        assertEquals(0, quiz.questionElements.get(0).answers.size());
        assertEquals("2", quiz.questionElements.get(1).answers.get(1));
    }

    @Test
    public void quotesAreReadFromTheirOwnCategoryAndBrokenOnesSkipped() throws Exception {
        QuoteElement[] groups = QuoteElement.getArray(new JSONArray("[[{\"id\":11,\"bet_type\":\"1\",\"quotation\":1.8}],"
                + "[null,{\"id\":21,\"bet_type\":\"Goal\",\"quotation\":1.6}]]"));
        assertEquals(1, groups[0].quotes.length);
        assertEquals(11, groups[0].quotes[0].id);
        QuoteElement goal = groups[1];
        // Null entries keep their place, so quotes[1] is still the Goal quote, at the same index
        // as in the JSON.
        assertNull(goal.quotes[0]);
        assertSame(goal.quotes[1], goal.getQuote("Goal"));
        assertSame(goal.quotes[1], goal.getQuoteById(21));
        // A bet_type that is absent from the group yields null.
        assertNull(goal.getQuote("No Goal"));
    }

    @Test
    public void quoteWithoutCategoryKeepsItsName() {
        // getQuoteName reads string resources, so Base needs an activity set as its app.
        Base.setApp(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("1X", new QuoteElement.SingleQuote("1X", 2.5).getQuoteName());
        // A plain name such as 1X comes back unchanged, while Si is replaced by the localized yes
        // string.
        assertEquals(Base.getApp().getString(R.string.yes), new QuoteElement.SingleQuote("Si", 1.5).getQuoteName());
    }
}
