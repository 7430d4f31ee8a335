/*
 * Covers the landing screen and the ways a session reaches the home. It tests the landing buttons
 * and login link, a stored session passing a push straight on, and install referrer broadcasts. It
 * follows the email login through to the home, and the Facebook login with and without age
 * confirmation. It also checks intents delivered to a splash that is already open. Tests that log
 * in read the user id and token back from the settings preferences. Facebook tokens are built
 * locally by fbToken and handed to doFBLogin, so the SDK's own login screen never runs.
 */
package com.sylario.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    /**
     * The settings preferences that each test either fills with a session beforehand or reads back
     * after a login.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * peekNextStartedActivity looks without removing, so the wait leaves the intent for
     * getNextStartedActivity to take once the asynchronous login has started it.
     */
    static Intent next(android.app.Activity activity) {
        AppTestRunner.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void clickLoginLink(SplashActivity activity) {
        TextView loginTxt = activity.findViewById(R.id.login_txt);
        Spanned text = (Spanned) loginTxt.getText();
        // Exactly one clickable span must exist in the text, so a second link added to the text
        // would fail here.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // the link is the last word only
        assertEquals("Accedi", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // The span's onClick is called directly with the TextView, as a tap on that word would.
        spans[0].onClick(loginTxt);
    }

    static AccessToken fbToken(String userId) {
        // The token string is built from the id, so each fake user gets its own token; the
        // application id and two permissions are fixed values.
        return new AccessToken("fb-token-" + userId, "1234567890", userId, Arrays.asList("public_profile", "email"),
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
    }

    @Test
    public void showsTheLandingScreen() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no stored session and no extras, the landing shows the Facebook button and hides
        // the referral box.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fb_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.referral_lay).getVisibility());

        // Sign-in starts the login screen with the signin pre-action and leaves the landing open,
        // so back returns to it.
        activity.findViewById(R.id.signin_btn).performClick();
        Intent signin = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signin.getComponent().getClassName());
        assertEquals("signin", signin.getStringExtra(Nav.COMM_PREACTION));
        assertFalse(activity.isFinishing());

        // the Facebook button hands over to the SDK's login screen
        activity.findViewById(R.id.fb_btn).performClick();
        // The SDK starts its screen for a result, so it is read with
        // getNextStartedActivityForResult, and only the component's package prefix is checked.
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(facebook.getComponent().getClassName(), facebook.getComponent().getClassName().startsWith("com.facebook."));
    }

    @Test
    public void aLoggedInUserGoesStraightHomeWithThePushExtras() {
        // The stored session of user 1 is what sends this splash straight to the home instead of
        // showing the landing.
        prefs().edit().putString(API.ID, "1").putString(API.TOKEN, "tok-mario-1").commit();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Nav.COMM_ID, "42").putExtra(Nav.COMM_ACTION, "like").putExtra(Nav.COMM_NAME, "Giulia");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, push).setup().get();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralActivity.class.getName(), home.getComponent().getClassName());
        // The flag is tested by masking its bit, so other flags may be set as well.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("42", home.getStringExtra(Nav.COMM_ID));
        assertEquals("like", home.getStringExtra(Nav.COMM_ACTION));
        assertEquals("Giulia", home.getStringExtra(Nav.COMM_NAME));
        // The push extras, id 42, action and name, are passed on to the home unchanged, and the
        // splash finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInstallReferrerShowsWhoInvited() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setPackage keeps delivery to receivers in the app's own package; the referrer string
        // carries the inviter id 2 and a bonus of 500.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "user_id=2&bonus_amount=500&utm_source=invito"));
        TextView referral = activity.findViewById(R.id.referral_text);
        // The inviter's name for id 2 arrives after a lookup, so the box is awaited before the
        // text, formatted with the name and the bonus string 500, is compared.
        AppTestRunner.waitFor(() -> activity.findViewById(R.id.referral_lay).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.referral_text, "Giulia Bianchi", "500"), referral.getText().toString());
        // The inviter id from the referrer is kept and read back through API as the string "2".
        assertEquals("2", API.getReferrerUserID());
    }

    @Test
    public void anInstallReferrerWithAPageOpensItsLink() {
        // No splash is built here, so the start is read from the application context.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "user_id=2&page=nextcoins"));
        AppTestRunner.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page value nextcoins becomes the host of the link started, and resolveActivity
        // confirms that the splash is the activity that handles it.
        assertEquals(Uri.parse("sylario://nextcoins"), link.getData());
        assertEquals(SplashActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    @Test
    public void logsInThroughTheLandingAndReachesHomeWithTheUser() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        clickLoginLink(splash);
        // The login link starts the login screen with the login pre-action, and the test builds
        // that screen from this intent.
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals("login", login.getStringExtra(Nav.COMM_PREACTION));

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Idling runs work posted during setup before the email and password are filled in.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AutoCompleteTextView) activity.findViewById(R.id.mail_txt)).setText("mario.rossi@example.com");
        ((EditText) activity.findViewById(R.id.password_txt)).setText("mario123");
        activity.findViewById(R.id.login_btn).performClick();

        // The home start is awaited because the login finishes after the click; the stored id and
        // token checked next are written by that login.
        Intent home = next(activity);
        assertEquals(GeneralActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", prefs().getString(API.ID, ""));
        assertEquals("tok-mario-1", prefs().getString(API.TOKEN, ""));

        // The home is built from the intent the login started, and the wait ends once its content
        // frame shows the user's name.
        GeneralActivity general = Robolectric.buildActivity(GeneralActivity.class, home).setup().get();
        AppTestRunner.waitFor(() -> "Mario Rossi".equals(((TextView) general.findViewById(R.id.content_frame)
                .findViewById(R.id.name_txt)).getText().toString()));
    }

    @Test
    public void facebookLoginSavesTheSessionAndOpensTheTutorial() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The Facebook id ending in 2 leads to the stored app id 2 and its token, so the id saved
        // is the app's, not the Facebook one.
        activity.doFBLogin(fbToken("100000000000002"));

        Intent next = next(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tutorial", next.getStringExtra(Nav.COMM_PREACTION));
        assertEquals("2", prefs().getString(API.ID, ""));
        assertEquals("tok-giulia-2", prefs().getString(API.TOKEN, ""));
        // A new Facebook user is sent to the login screen with the tutorial pre-action, and the
        // splash finishes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookAgeConfirmationAsksForTheTermsAndLogsInAgain() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AccessToken token = fbToken("100000000000004");
        // Setting the current token is what lets the confirmation log in again; the test below
        // leaves it null.
        AccessToken.setCurrentAccessToken(token);
        activity.doFBLogin(token);

        // The next button is awaited until enabled; before that, nothing has started and
        // API.accessed() is still false.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.al_next_btn) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.al_next_btn).isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(API.accessed());

        Button next = dialog.findViewById(R.id.al_next_btn);
        CheckBox terms = dialog.findViewById(R.id.terms_chk);
        // Next with the terms unticked keeps the dialog open and sets an error on the checkbox.
        next.performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(terms.getError());

        // With the terms ticked the dialog closes, the login is repeated with the current token,
        // id 4 is stored and the login screen starts.
        terms.setChecked(true);
        next.performClick();
        assertFalse(dialog.isShowing());
        Intent tutorial = next(activity);
        assertEquals(LoginActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("4", prefs().getString(API.ID, ""));
    }

    @Test
    public void facebookAgeConfirmationWithoutATokenLeavesTheFacebookButtonWorking() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no current token, confirming the dialog leaves nothing to log in again with.
        AccessToken.setCurrentAccessToken(null);
        activity.doFBLogin(fbToken("100000000000004"));

        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.al_next_btn) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.al_next_btn).isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.terms_chk)).setChecked(true);
        dialog.findViewById(R.id.al_next_btn).performClick();
        assertFalse(dialog.isShowing());

        // nothing to log in again with: the Facebook button still opens the SDK's login
        activity.findViewById(R.id.fb_btn).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aLinkArrivingWhileTheSplashIsOpenIsHandled() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // A login link delivered to the open splash through newIntent is handled at once, like a
        // launch with it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sylario://login")));
        Intent login = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra(Nav.COMM_PREACTION));
    }

    @Test
    public void aPushArrivingWhileTheSplashIsOpenIsKeptForTheLogin() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // With no session, the push extras delivered to the open splash are kept, and sign-in
        // passes all three on to the login screen.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra(Nav.COMM_ID, "42").putExtra(Nav.COMM_ACTION, "like").putExtra(Nav.COMM_NAME, "Giulia"));
        controller.get().findViewById(R.id.signin_btn).performClick();
        Intent signin = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signin.getComponent().getClassName());
        assertEquals("42", signin.getStringExtra(Nav.COMM_ID));
        assertEquals("like", signin.getStringExtra(Nav.COMM_ACTION));
        assertEquals("Giulia", signin.getStringExtra(Nav.COMM_NAME));
    }

    @Test
    public void theLoginLinkOpensTheEmailLogin() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sylario://login"));
        // A launch carrying the login link goes straight to the login screen with the login
        // pre-action.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra(Nav.COMM_PREACTION));
    }
}
