/*
 * Checks that UserElement, as built by the login and me calls, matches the user JSON the backend
 * serves, and that toJson writes extra_infos back. parsedAsServed compares the values other tests
 * change, such as coins and level, against a fresh me reply fetched over plain HTTP with the same
 * id and token. Fields fixed per user, like fb_id and the thumb, are asserted as constants. The
 * login test switches users through API.saveAuth and keeps an activity in front for its whole run.
 */
package com.sylario.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sylario.AppTestRunner;
import com.sylario.TestBackend;
import com.sylario.activitys.SplashActivity;
import com.sylario.utils.API;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The user as login and me give it. Coins, level and points change as other tests play, so they are
 * checked against the stand-in's own reply; who is on Facebook does not change.
 */
@RunWith(AppTestRunner.class)
public class UserElementTest {

    /**
     * Fetches me for the user's id and the given token straight from the local backend port, then
     * asserts that each field of the parsed user equals the raw reply. Returning the user lets
     * callers chain the check onto a login or me call.
     */
    static UserElement parsedAsServed(UserElement user, String token) throws Exception {
        URL url = new URL("http://127.0.0.1:" + TestBackend.get().getPort() + "/app/mobapi/me?user_id=" + user.id + "&token=" + token);
        JSONObject raw;
        try (InputStream in = url.openStream()) {
            raw = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("user");
        }
        // The delta is 0 because both values come from the same stored figure, so they must match
        // exactly.
        assertEquals(raw.getDouble("coin"), user.coin, 0);
        assertEquals(raw.getInt("diamond"), user.diamond);
        assertEquals(raw.getInt("level"), user.level);
        assertEquals(raw.getDouble("point"), user.point, 0);
        assertEquals(raw.getJSONObject("title").getString("name"), user.title.name);    // the status
        // The color arrives as a hex string, so FF9800 must parse to 0xFF9800, which is 16750592.
        assertEquals(Integer.parseInt(raw.getJSONObject("title").getString("color"), 16), user.title.color);
        assertEquals(raw.getString("photo"), user.photo);
        return user;
    }

    @Test
    public void loginAndMeGiveTheUser() throws Exception {
        // replies are handled with a screen in front, as in the app
        ActivityController<SplashActivity> front = Robolectric.buildActivity(SplashActivity.class).setup();
        // dai runs the login synchronously and returns its user, which parsedAsServed then checks
        // against a me reply for that token.
        UserElement mario = parsedAsServed(API.login().log("mario.rossi@example.com", "mario123").dai(), "tok-mario-1");
        assertEquals(1, mario.id);
        assertEquals("0", mario.fb_id);          // not on Facebook
        assertEquals("Mario Rossi", mario.getName());
        assertEquals("tok-mario-1", API.getToken());
        assertSame(mario, API.loggedUser);

        // saveAuth swaps the stored id and token, so the next me call reads user 2 without a
        // login.
        API.saveAuth("2", "tok-giulia-2");
        UserElement giulia = parsedAsServed(API.me().dai(), "tok-giulia-2");
        assertEquals("100000000000002", giulia.fb_id);
        // When a user has both a photo and an fb_id, getThumb gives the photo.
        assertEquals(giulia.photo, giulia.getThumb());       // her own photo comes before Facebook's

        API.saveAuth("4", "tok-sara-4");
        UserElement sara = parsedAsServed(API.me().dai(), "tok-sara-4");
        // For user 4 the thumb is a picture URL built from the fb_id at 150 by 150.
        assertEquals("https://graph.facebook.com/100000000000004/picture?width=150&height=150", sara.getThumb());

        API.saveAuth("3", "tok-luca-3");
        UserElement luca = parsedAsServed(API.me().dai(), "tok-luca-3");
        assertEquals("0", luca.fb_id);
        // With fb_id 0 this user's thumb is the empty string, not null.
        assertEquals("", luca.getThumb());
        // Closes the activity opened at the start, going through pause, stop and destroy in order.
        front.pause().stop().destroy();
    }

    @Test
    public void extraInfosAreSentBackWithTheTaxCode() throws Exception {
        UserElement user = new UserElement(new JSONObject("{\"id\":1,\"extra_infos\":{\"gender\":\"M\",\"cf\":\"RSSMRA80A01F205X\"}}"));
        // toJson must carry both extra_infos keys back, the cf tax code included.
        JSONObject sent = user.toJson().getJSONObject("extra_infos");
        assertEquals("M", sent.getString("gender"));
        assertEquals("RSSMRA80A01F205X", sent.getString("cf"));
    }
}
