/*
 * Tests the sign-up form of LoginActivity, opened on SigninFragment through the COMM_PREACTION
 * extra set to signin. fill puts valid values in every field and ticks the terms box, so each test
 * changes only what it checks, and submit clicks login_btn. The tests cover local validation, a
 * successful sign-up leading to EmailCheckFragment and then back to login, a refused sign-up, and
 * a camera photo uploaded as the avatar. loginPhoto confirms the upload by logging in to the local
 * server over HTTP.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.LoginActivity;
import com.sylario.utils.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

@RunWith(AppTestRunner.class)
public class SigninFragmentTest {

    LoginActivity activity;

    void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(Nav.COMM_PREACTION, "signin");
        // setup runs the activity lifecycle through to resumed, and idling the main looper lets
        // posted fragment transactions finish before the fragment is checked.
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Nav.frag() instanceof SigninFragment);
    }

    EditText field(int id) {
        return activity.findViewById(id);
    }

    void fill(String mail, String username) {
        field(R.id.name_txt).setText("Anna");
        field(R.id.surname_txt).setText("Russo");
        field(R.id.username_txt).setText(username);
        field(R.id.mail_txt).setText(mail);
        field(R.id.password_txt).setText("anna1234");
        field(R.id.password2_txt).setText("anna1234");
        ((CheckBox) activity.findViewById(R.id.terms_chk)).setChecked(true);
    }

    void submit() {
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void theFormChecksHoldBeforeAnythingIsSent() {
        open();
        String required = activity.getString(R.string.error_empty_field);
        fill("anna.russo@example.com", "annar");
        int[] fields = {R.id.name_txt, R.id.surname_txt, R.id.username_txt, R.id.mail_txt, R.id.password_txt, R.id.password2_txt};
        for (int id : fields) {
            String value = field(id).getText().toString();
            // Each field in turn is set to spaces only, so whitespace must count as empty; the
            // value and error are then restored so the next round starts from a valid form.
            field(id).setText("  ");
            submit();
            // String.valueOf turns a missing error into the text null, so the comparison fails
            // instead of throwing.
            assertEquals(required, String.valueOf(field(id).getError()));
            field(id).setText(value);
            field(id).setError(null);
        }
        field(R.id.password2_txt).setText("anna9999");
        submit();
        assertEquals(activity.getString(R.string.error_non_matching_password), String.valueOf(field(R.id.password2_txt).getError()));

        field(R.id.password2_txt).setText("anna1234");
        CheckBox terms = activity.findViewById(R.id.terms_chk);
        terms.setChecked(false);
        submit();
        assertEquals(required, String.valueOf(terms.getError()));
        // After the local errors the button stays enabled and the screen unchanged, so none of
        // these submits started a request.
        assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
        assertTrue(Nav.frag() instanceof SigninFragment);
    }

    @Test
    public void signingUpOpensTheEmailCheck() {
        open();
        fill("anna.russo@example.com", "annar");
        submit();
        // The form locks as soon as submit is clicked, before the request completes.
        assertFalse(field(R.id.name_txt).isEnabled());
        AppTestRunner.waitFor(() -> Nav.frag() instanceof EmailCheckFragment);
        TextView text = activity.findViewById(R.id.email_check_txt);
        assertEquals(activity.getString(R.string.email_check_text, "anna.russo@example.com"), text.getText().toString());

        // On the email check screen, login_btn leads to LoginFragment with the new mail already
        // filled in.
        activity.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Nav.frag() instanceof LoginFragment);
        assertEquals("anna.russo@example.com", field(R.id.mail_txt).getText().toString());
    }

    @Test
    public void aRefusedSignUpUnlocksTheForm() {
        open();
        // The toast below shows that this mail is already registered, so the server refuses the
        // sign-up and the form unlocks.
        fill("mario.rossi@example.com", "altro");
        submit();
        AppTestRunner.waitFor(() -> field(R.id.name_txt).isEnabled());
        assertTrue(Nav.frag() instanceof SigninFragment);
        assertEquals("Email già registrata", org.robolectric.shadows.ShadowToast.getTextOfLatestToast().toString());
    }

    @Test
    public void aPhotoFromTheCameraIsSentAsTheAvatar() throws Exception {
        open();
        activity.findViewById(R.id.avatar_img).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the picker is the choice that launches image capture, as the action check
        // below confirms.
        shadowOf(picker).clickOnItem(1);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // the camera writes its photo into the file the app prepared
        File[] photos = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles((d, n) -> n.startsWith("photo_"));
        // Exactly one file named photo_… must have been prepared. The test writes a 40×40 JPEG
        // into it, as the camera would.
        assertEquals(1, photos.length);
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", photos[0]);
        // RESULT_OK is delivered with no data intent, so the photo has to be read from the
        // prepared file rather than from the result.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        fill("marco.blu@example.com", "marcob");
        submit();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof EmailCheckFragment);
        // The new account's password is anna1234, set by fill; logging in with it returns the
        // stored photo path.
        String photo = loginPhoto("marco.blu@example.com", "anna1234");
        assertTrue(photo, photo.contains("/uploads/avatar-"));
    }

    /** The photo of the new account, read straight from the stand-in. */
    static String loginPhoto(String mail, String password) throws Exception {
        // The host comes from the sylario.local system property, and setDoOutput makes the request
        // a POST with a form body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("sylario.local") + "/app/mobapi/login").openConnection();
        c.setDoOutput(true);
        // Only the mail is URL-encoded; the password is written as it is.
        c.getOutputStream().write(("email=" + URLEncoder.encode(mail, "UTF-8") + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body as UTF-8 JSON and returns user.photo; a missing key throws a
            // JSONException, which fails the test.
            return new org.json.JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("user").getString("photo");
        }
    }
}
