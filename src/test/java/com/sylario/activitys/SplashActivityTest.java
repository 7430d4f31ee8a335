package com.sylario.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsTheLandingScreen() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.fb_btn));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signin_btn).getVisibility());
        System.out.println(((TextView) activity.findViewById(R.id.login_txt)).getText());
    }
}
