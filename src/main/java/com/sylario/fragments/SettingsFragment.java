/*
 * Builds the account settings screen. Buttons open the notification, account and password screens
 * through Nav, and the delete button opens a browser URL built from stored credentials. The
 * Facebook button starts a login whose callback links the account through API.facebookConnect and
 * then calls API.refreshUser. The CallbackManager created in onCreate only receives results
 * because onActivityResult forwards them to it. The fragment listens for user updates from
 * onViewCreated until onDestroyView, and each update shows either the password controls or the
 * Facebook button, plus the email.
 */
package com.sylario.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.sylario.R;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.NetUtils;

public class SettingsFragment extends BaseFragment implements API.UserUpdateListener {

    View pushnotif_btn, mailnotif_btn, account_btn, delete_btn, facebook_btn, password_btn;
    TextView mail_txt, version_txt;
    View password_lay;

    /**
     * Created in onCreate, before any login can start, because the login is launched only from the
     * button wired up after the view exists.
     */
    CallbackManager callbackManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        // The callback is registered on the shared LoginManager instance and bound to this
        // fragment's own CallbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                callAPI(loginResult.getAccessToken());
            }
            @Override
            public void onCancel() {

            }
            @Override
            public void onError(FacebookException error) {

            }

            private void callAPI(AccessToken token){
                // WEB_NO_CACHE is passed so the connect call's result is not taken from a cache.
                API.facebookConnect(token).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                    @Override
                    public void onComplete(Boolean data) {
                        // A null or false result shows no toast, but refreshUser still runs in
                        // both cases, so the screen is refreshed from the server either way.
                        if(data!=null && data) {
                            Toast.makeText(Base.getApp(), "Account correttamente collegato", Toast.LENGTH_LONG).show();
                        }
                        API.refreshUser();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a logged user the screen has nothing to show, so Nav.up(1) is called at once.
        if(API.loggedUser==null)
            Nav.up(1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pushnotif_btn = view.findViewById(R.id.pushnotif_btn);
        mailnotif_btn = view.findViewById(R.id.mailnotif_btn);
        account_btn = view.findViewById(R.id.account_btn);
        delete_btn = view.findViewById(R.id.delete_btn);
        password_lay = view.findViewById(R.id.password_lay);
        password_btn = view.findViewById(R.id.password_btn);
        facebook_btn = view.findViewById(R.id.facebook_btn);

        mail_txt = view.findViewById(R.id.mail_txt);
        version_txt = view.findViewById(R.id.version_txt);

        pushnotif_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.settingsNotificationPush();
            }
        });

        mailnotif_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.settingsNotificationMail();
            }
        });

        account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.editUser();
            }
        });
        password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.passUser();
            }
        });

        // prepareDeleteUrl returns null when the context or stored credentials are missing, and
        // openUrl then does nothing, so the tap is silently ignored.
        delete_btn.setOnClickListener(view1 -> openUrl(prepareDeleteUrl()));

        version_txt.setText("5.4.6");

        facebook_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logging out first clears any current Facebook session, so the read-permission
                // login starts fresh and its result reaches the registered callback.
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions(SettingsFragment.this, API.getFacebookPermissions());
            }
        });

        // Registered only after every view field is assigned, because onUserUpdate writes to those
        // views; onDestroyView removes it again.
        API.addUserUpdateListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        API.removeUserUpdateListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook SDK never delivers the login result, and onSuccess
        // never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String fragmentTitle() {
        return app.getString(R.string.title_panel);
    }

    @Override
    public String toString() {
        return "Schermata impostazioni";
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_settings;
    }


    @Override
    public void onUserUpdate(UserElement user) {
        if(user == null)
            return;

        // An fb_id of "0" marks an account without Facebook. For example, "0" gives isFB false,
        // which shows the password layout and button and the Facebook button; any other id hides
        // the password controls and the Facebook button. The values are read from API.loggedUser,
        // not from the user argument.
        boolean isFB = !API.loggedUser.fb_id.equals("0")?true:false;

        password_lay.setVisibility(isFB?View.GONE:View.VISIBLE);
        password_btn.setVisibility(isFB?View.GONE:View.VISIBLE);
        facebook_btn.setVisibility(!isFB?View.VISIBLE:View.GONE);

        mail_txt.setText(API.loggedUser.email);
    }

    /**
     * Reads the "settings" preferences for "user_id" and "token". It returns null if the fragment
     * has no context or if either value is missing or empty.
     */
    private String prepareDeleteUrl() {
        if (getContext() == null) {
            return null;
        }
        SharedPreferences preferences = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String userId = preferences.getString("user_id", "");
        String token = preferences.getString("token", "");

        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return null;
        }

        // For example, userId "42" and token "abc" give BASE_URL + "/delete-account?i=42&t=abc";
        // the values are appended as they are.
        return API.BASE_URL + "/delete-account?i=" + userId + "&t=" + token;
    }

    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // ACTION_VIEW with the URL as data lets the system choose which app opens the page.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
