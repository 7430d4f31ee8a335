/*
 * Entry screen that routes the user onward. On create it builds nextIntent, pointing at
 * GeneralActivity when API.accessed() is true and LoginActivity otherwise, and copies the launch
 * intent's extras into it through Nav.fillCommIntent. It then either forwards at once or wires up
 * the Facebook, sign-in and login controls. A Facebook login runs through LoginManager, and its
 * result comes back in onActivityResult, goes to callbackManager and ends in doFBLogin, which
 * calls the backend and starts nextIntent when it succeeds. Deep links and Yozio metadata are read
 * in onIntent, and is_fb_logging is shared by loginFacebook, the callbacks, doFBLogin and the
 * static relogFB.
 */
package com.sylario.activitys;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sylario.R;
import com.sylario.YozioNewInstallMetaDataCallback;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.utils.NetUtils;
import com.yozio.android.Yozio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import widgets.ActionSpan;

public class SplashActivity extends FragmentActivity
{
    /**
     * Receives results from onActivityResult and passes them to the FacebookCallback registered in
     * onCreate.
     */
    CallbackManager callbackManager;
    /**
     * Built in onCreate and rebuilt in onNewIntent; handlers write COMM_PREACTION onto it before
     * starting it, so each start carries the last preaction written.
     */
    Intent nextIntent;

    /**
     * Set true when a Facebook login starts; cleared on error, on a cancel without an extra
     * permission request, and when the backend reply arrives.
     */
    boolean is_fb_logging = false;
    /**
     * Sent to the backend as "1" or "0"; only relogFB sets it true, and when true a successful
     * login also records registration events.
     */
    boolean age_confirm = false;
    /**
     * In the shown code it is only ever reset to false, in loginFacebook; when true, a cancelled
     * Facebook dialog still logs in with the current token.
     */
    boolean wasExtraPermissionRequested = false;

    /**
     * Returns the object last stored with Base.setApp, cast to SplashActivity; onCreate stores
     * this activity there.
     */
    public static SplashActivity get()
    {
        return (SplashActivity)Base.getApp();
    }

    /**
     * With a referrer id, fetches that user by "playerId" and, once the request completes, fills
     * the banner with their name and the bonus amount, or shows a toast if the response is null;
     * with no referrer the banner is hidden.
     */
    public void updateReferral()
    {
        final View referralLay = findViewById(R.id.referral_lay);
        String referrerId = API.getReferrerUserID();

        if (referrerId != null)
        {
            final TextView referralText = findViewById(R.id.referral_text);

            API.getUser().put("playerId", referrerId).vai(new NetUtils.RequestListener<UserElement>() {

                @Override
                public void onComplete(UserElement response) {
                    if (response != null) {
                        referralLay.setVisibility(View.VISIBLE);
                        referralText.setText(getString(R.string.referral_text, response.getName(), API.getBonusAmount()));
                    } else {
                        Toast.makeText(Base.getApp(), "Errore nel caricare il referral, riavviare l'app", Toast.LENGTH_LONG).show();
                    }
                }
            });

            Log.i("REFERRAL", "Referral from uid: " + referrerId);
        }
        else
        {
            referralLay.setVisibility(View.GONE);
        }
    }

    private void onIntent(Intent intent, boolean newIntent) {
        // Yozio metadata is handled for every incoming intent, before the ACTION_VIEW check and
        // apart from it.
        HashMap<String, Object> metaData = Yozio.getMetaData(intent);
        if (metaData != null) {
            YozioNewInstallMetaDataCallback.handleYozioData(this, metaData);
        }

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = null;
            if(metaData != null && metaData.containsKey("page")) {
                data = Uri.parse("sylario://" + metaData.get("page"));
            } else {
                data = intent.getData();
            }

            List<String> parts;
            if (data.getScheme().equals("sylario")) {
                parts = new ArrayList<>();
                parts.add(data.getHost());

                // Other arguments are in the Path component
                parts.addAll(data.getPathSegments());
            } else {
                parts = intent.getData().getPathSegments();
            }
            // Clears data and resets the action so the deep link is not handed on to the next
            // activity.
            nextIntent.setData(null);
            nextIntent.setAction(Intent.ACTION_MAIN);

            if (parts.size() > 0) {
                try {
                    // Only a first segment of "login" triggers anything; every other value falls
                    // through.
                    switch (parts.get(0)) {
                        case "login":
                            startLogin();
                            break;
                    }
                }
                catch (IndexOutOfBoundsException e) {
                    Toast.makeText(this, "Malformed url", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity as the app object so get() and relogFB can reach it.
        Base.setApp(this);
        Yozio.initialize(this);
        setContentView(R.layout.activity_login);
        updateReferral();

        // Must exist before registerCallback and before any result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        doFBLogin(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        // A cancel that follows an extra permission request still logs in with the
                        // token already held.
                        if (wasExtraPermissionRequested)
                            doFBLogin(AccessToken.getCurrentAccessToken());
                        else
                            is_fb_logging = false;
                    }

                    @Override
                    public void onError(FacebookException e) {
                        is_fb_logging = false;
                    }
                });

        // Picked once from API.accessed(): logged-in users go to GeneralActivity, others to
        // LoginActivity.
        nextIntent = new Intent(this, API.accessed() ? GeneralActivity.class : LoginActivity.class);

        if (getIntent() != null)
            Nav.fillCommIntent(getIntent(), nextIntent);

        // Already logged in, so forward with CLEAR_TOP and close this screen; none of the login
        // controls get wired.
        if (API.accessed())
        {
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextIntent);

            finish();
        }
        else {
            findViewById(R.id.fb_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loginFacebook();
                }
            });

            TextView loginTxt = findViewById(R.id.login_txt);

            // Makes the last word of login_txt a bold link that calls startLogin, e.g. in "Already
            // registered? Login" the span runs from after the last space to the end. With no
            // space, lastIndexOf gives -1, so the span covers the whole text.
            SpannableStringBuilder linkText = new SpannableStringBuilder(loginTxt.getText().toString());

            linkText.setSpan(new ActionSpan() {

                @Override
                public void onClick(View widget) {
                    startLogin();
                }
            }, linkText.toString().lastIndexOf(" ") + 1, linkText.length(), 0);
            linkText.setSpan(new StyleSpan(Typeface.BOLD), linkText.toString().lastIndexOf(" ") + 1, linkText.length(), 0);
            loginTxt.setText(linkText, TextView.BufferType.SPANNABLE);
            loginTxt.setMovementMethod(LinkMovementMethod.getInstance());

            findViewById(R.id.signin_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks nextIntent with the "signin" preaction before starting it.
                    nextIntent.putExtra(Nav.COMM_PREACTION, "signin");
                    startActivity(nextIntent);
                }
            });
        }

        // Fresh starts always handle the launch intent; a restore skips it only when the saved
        // state holds "init".
        if (savedInstanceState == null || !savedInstanceState.containsKey("init")) {
            onIntent(getIntent(), false);
        }
    }

    /**
     * Reuses nextIntent, so extras set on it earlier stay on it.
     */
    private void startLogin() {
        nextIntent.putExtra(Nav.COMM_PREACTION, "login");
        startActivity(nextIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Rebuilt on each new intent so the target follows the current login state; unlike
        // onCreate, CLEAR_TOP is added in both cases.
        nextIntent = new Intent(this, API.accessed() ? GeneralActivity.class : LoginActivity.class);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (intent != null)
            Nav.fillCommIntent(intent, nextIntent);

        if (API.accessed())
        {
            startActivity(nextIntent);
            finish();
        }

        // Runs even after finish() in the logged-in branch, so the deep link is still parsed.
        onIntent(intent, true);
    }

    /**
     * Sends the Facebook user id, token and age_confirm to the backend with no cache. Any reply
     * clears is_fb_logging, and only a non-null user leads on: it tracks events, sets the
     * preaction to "tutorial" unless API reports the tutorial viewed (an empty string otherwise),
     * then starts nextIntent and finishes.
     */
    public void doFBLogin(AccessToken accessToken) {
        API.fbLogin().fbData(accessToken.getUserId(), accessToken.getToken())
                .put("age_confirm", age_confirm ? "1" : "0")
                .vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<UserElement>() {

                    @Override
                    public void onComplete(UserElement userElement) {
                        is_fb_logging = false;
                        if (userElement != null) {

                            if (age_confirm) {
                                Base.trackFB(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);

                                Map<String, Object> params = new ArrayMap<String, Object>();
                                params.put("fb_registration_method", "facebook");
                                Base.trackAF("af_complete_registration", params);
                            }
                            Base.track("first login Facebook");

                            nextIntent.putExtra(Nav.COMM_PREACTION, API.viewedTutorial() ? "" : "tutorial");
                            startActivity(nextIntent);

                            finish();
                        }
                    }
                });
    }

    /**
     * Retries Facebook login through the stored activity with age_confirm forced to true; it runs
     * inside a catch-all, so callers never see an exception from it.
     */
    public static void relogFB()
    {
        try {
            SplashActivity instance = get();

            // Skips the request while a Facebook login is already running, so the backend is never
            // called twice at once, and when no Facebook token is left to log in with.
            if (instance.is_fb_logging || AccessToken.getCurrentAccessToken() == null)
                return;

            instance.is_fb_logging = true;
            instance.age_confirm = true;
            instance.doFBLogin(AccessToken.getCurrentAccessToken());
        }
        catch(Exception e) {
        }
    }

    private void loginFacebook() {
        if (is_fb_logging)
            return;

        is_fb_logging = true;
        // Reset so that cancelling this fresh dialog clears is_fb_logging instead of logging in.
        wasExtraPermissionRequested = false;
        // Clears any current Facebook session first, so the login starts with no token.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, API.getFacebookPermissions());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Facebook app-event activation, paired with deactivateApp in onPause.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forward the FacebookCallback from onCreate never fires and a Facebook login
        // never completes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
