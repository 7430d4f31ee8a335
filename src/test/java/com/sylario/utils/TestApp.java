package com.sylario.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.objects.UserElement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens the app for a user of the backend stand-in, as the splash screen leaves it. */
public final class TestApp {

    private TestApp() {
    }

    /** The app created for the user on a link (or none), not started yet: a test may put its store in now. */
    public static ActivityController<GeneralActivity> create(String user, String token, String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class);
        if (link != null)
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        return create(user, token, intent);
    }

    public static ActivityController<GeneralActivity> create(String user, String token, Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.ID, user).putString(API.TOKEN, token).commit();
        MainActivity.sNoCoinShowed = true;
        return Robolectric.buildActivity(GeneralActivity.class, intent).create();
    }

    /** Starts the app and loads its user, as the splash screen does before it. */
    public static GeneralActivity start(ActivityController<GeneralActivity> app) {
        GeneralActivity activity = app.start().postCreate(null).resume().visible().get();
        String user = API.getID();
        if (API.loggedUser == null || !user.equals("" + API.loggedUser.id))
            reloadUser();
        return activity;
    }

    public static GeneralActivity open(String user, String token) {
        return start(create(user, token, (String) null));
    }

    /** Reloads the logged user from the server (its coins and diamonds as the server keeps them). */
    public static UserElement reloadUser() {
        UserElement before = API.loggedUser;
        API.refreshUser();
        AppTestRunner.waitFor(() -> API.loggedUser != null && API.loggedUser != before);
        return API.loggedUser;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
