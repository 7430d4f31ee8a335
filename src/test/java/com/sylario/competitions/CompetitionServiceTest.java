/*
 * Calls the CompetitionService Retrofit interface built on Api.getRetrofit() and checks the parsed
 * models against the local server's data. login() stores the id and token in the "settings"
 * preferences that the calls send. Because of that, the registered flag of the same competition
 * depends on who is logged in. Rx calls are made synchronous with toBlocking().first(); the raw
 * calls use execute() and parse the body as JSON.
 */
package com.sylario.competitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brirenex.cavagrande.utils.DateUtils;
import com.sylario.AppTestRunner;
import com.sylario.competitions.model.Competition;
import com.sylario.competitions.model.User;
import com.sylario.utils.API;
import com.sylario.utils.v2.Api;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

/** The competitions' Retrofit calls (utils.v2.Api) parsed from the stand-in's JSON. */
@RunWith(AppTestRunner.class)
public class CompetitionServiceTest {

    final CompetitionService service = Api.getRetrofit().create(CompetitionService.class);

    static void login(String id, String token) {
        // commit() writes synchronously, so the very next request already carries the new
        // credentials.
        API.getCtx().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString(API.ID, id).putString(API.TOKEN, token).commit();
    }

    Competition weekly() {
        // Throws a named AssertionError when competition 301 is missing, instead of failing later
        // on null.
        for (Competition c : service.getCompetitions().toBlocking().first().getRankings()) if (c.getId() == 301) return c;
        throw new AssertionError("no competition 301");
    }

    @Test
    public void listsTheCompetitionsWithTheUsersOwnState() throws Exception {
        login("1", "tok-mario-1");
        Competition weekly = weekly();
        assertEquals("Coppa Settimanale", weekly.getTitle());
        assertEquals(Arrays.asList("Serie A", "LaLiga"), weekly.getChampionships());
        assertEquals(2, (int) weekly.getMinQuotation());
        assertNotNull(DateUtils.getGC(weekly.getStampEnd()));
        assertTrue(weekly.getRegistered());        // Mario takes part: his session went with the call

        List<User> users = service.getCompetition(301).toBlocking().first().getUsers();
        assertEquals("Giulia", users.get(0).getFirstName());
        assertEquals("100000000000002", users.get(0).getFbId());
        // Positions come as strings that must be "1", "2", … in list order.
        for (int i = 0; i < users.size(); i++) assertEquals(String.valueOf(i + 1), users.get(i).getPosition());
        // Profits are strings parsed as doubles; the first user's is at least the second's, so the
        // list is sorted by profit, descending.
        assertTrue(Double.parseDouble(users.get(0).getProfit()) >= Double.parseDouble(users.get(1).getProfit()));

        JSONObject me = new JSONObject(service.getLoggedUsersInCompetition(301).execute().body().string()).getJSONObject("user");
        assertEquals("Mario", me.getString("first_name"));
        JSONObject closed = new JSONObject(service.sendCompetitionRequest(303).execute().body().string());
        assertEquals("La competizione è chiusa", closed.getString("message"));

        // With an empty id and token no session is sent, and the same competition reads as not
        // registered.
        login("", "");
        assertFalse(weekly().getRegistered());
    }
}
