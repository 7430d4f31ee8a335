package com.sylario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sylario.utils.API;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.utils.NetUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the play, slip, bet and feed tests: a logged user as the splash screen leaves it, screens started and
 * closed again (the app keeps pending-bet listeners in static lists, so a screen left open would hear later tests),
 * and views looked up in lists.
 */
public final class TestScreens {
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Saves the user's credentials, as login does; call before the first screen starts. */
    public static void login(String id, String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("user_id", id).putString("token", token).commit();
    }

    /** Loads the logged user and its slip as the splash screen does; needs a started screen. */
    public static void loadUser() {
        API.refreshUser();
        AppTestRunner.waitFor(() -> API.loggedUser != null && String.valueOf(API.loggedUser.id).equals(API.getID()));
        API.PendingBet.updatePendingBet();
        AppTestRunner.waitFor(() -> true);
    }

    /** Sends a request of the app and waits for its answer (null when the server refused it). */
    public static <T> T call(BaseDo<T> request) {
        Object[] answer = {null, null};
        request.vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<T>() {
            @Override
            public void onComplete(T result) {
                answer[0] = result;
                answer[1] = true;
            }
        });
        AppTestRunner.waitFor(() -> answer[1] != null);
        @SuppressWarnings("unchecked") T result = (T) answer[0];
        return result;
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    public <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the screen another one asked for. */
    public Activity start(Intent intent) throws ClassNotFoundException {
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Leaves the screen and comes back to it, as switching apps does. */
    public void leaveAndReturn(Activity activity) {
        for (ActivityController<?> c : started)
            if (c.get() == activity) c.pause().stop().restart().start().resume();
        AppTestRunner.waitFor(() -> true);
    }

    public void closeAll() {
        // lets the screens' short delayed posts (the once-per-run free coins offer) run while they are alive
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> c = started.get(i);
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        started.clear();
        AppTestRunner.waitFor(() -> true);
    }

    public static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    public static View shown(Activity activity, int id) {
        for (View v : find(activity.getWindow().getDecorView(), id)) if (v.isShown()) return v;
        return null;
    }
}
