/*
 * Exercises the login screen. open() builds LoginActivity with the "login" pre-action, idles the
 * main looper so the fragment is attached, and keeps the mail and password fields in instance
 * fields that every test uses. The tests cover mail suggestions taken from saved preferences,
 * validation and a refused login, and the recovery dialog for a known and an unknown address. A
 * button or field becoming enabled again is used as the sign that the server has answered.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.LoginActivity;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginFragmentTest {

    /**
     * Set by open() and null until it runs, so every test calls open() first.
     */
    LoginActivity activity;
    AutoCompleteTextView mail;
    EditText password;

    void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra(Nav.COMM_PREACTION, "login");
        activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Idling runs the posted work, so Nav.frag() is a LoginFragment before the fields are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Nav.frag() instanceof LoginFragment);
        mail = activity.findViewById(R.id.mail_txt);
        password = activity.findViewById(R.id.password_txt);
    }

    @Test
    public void savedMailsAreSuggestedAndTheLastOneIsFilledIn() {
        // Saves two comma-separated mails under API.MAIL with commit(), so they are written before
        // the screen opens. The field must get the last one, and focus must move to the password.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(API.MAIL, "paolo.gallo@example.com,mario.rossi@example.com").commit();
        open();
        assertEquals("mario.rossi@example.com", mail.getText().toString());
        assertTrue(password.hasFocus());
        ListAdapter suggestions = mail.getAdapter();
        // Typing a prefix must narrow the suggestions to the one saved mail that starts with it.
        mail.setText("pao");
        AppTestRunner.waitFor(() -> suggestions.getCount() == 1 && "paolo.gallo@example.com".equals(suggestions.getItem(0)));
    }

    @Test
    public void emptyFieldsAndARefusedLoginKeepTheUserHere() {
        open();
        String required = activity.getString(R.string.error_empty_field);
        // A mail made only of a space counts as empty. Errors appear one field at a time: the
        // password is flagged only after the mail is filled.
        mail.setText(" ");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(required, mail.getError().toString());

        mail.setText("mario.rossi@example.com");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(required, password.getError().toString());

        password.setText("sbagliata");
        // With both fields filled, the button is disabled while the request runs. It becomes
        // enabled again when the refusal comes back.
        activity.findViewById(R.id.login_btn).performClick();
        assertFalse(activity.findViewById(R.id.login_btn).isEnabled());
        AppTestRunner.waitFor(() -> activity.findViewById(R.id.login_btn).isEnabled());
        assertEquals("Email o password non corretti", ShadowToast.getTextOfLatestToast().toString());
        assertTrue(mail.isEnabled());
        // No activity is started and API.accessed() stays false, so the user remains on login.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(API.accessed());
    }

    @Test
    public void passwordRecoveryShowsTheServerMessage() {
        open();
        mail.setText("giulia.bianchi@example.com");
        // The recovery dialog takes its address from the mail field.
        activity.findViewById(R.id.helpass_btn).performClick();
        Dialog restore = ShadowDialog.getLatestDialog();
        EditText restoreMail = restore.findViewById(R.id.al_mail_btn);
        assertEquals("giulia.bianchi@example.com", restoreMail.getText().toString());

        restore.findViewById(R.id.sign_in_button).performClick();
        // On success the recovery dialog is replaced by a message dialog, so the wait is for a new
        // latest dialog.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != restore);
        assertFalse(restore.isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.al_msg_txt);
        assertEquals("Ti abbiamo inviato un'email per reimpostare la password", message.getText().toString());
    }

    @Test
    public void passwordRecoveryForAnUnknownMailStaysOpenWithAnError() {
        open();
        mail.setText("");
        activity.findViewById(R.id.helpass_btn).performClick();
        Dialog restore = ShadowDialog.getLatestDialog();
        EditText restoreMail = restore.findViewById(R.id.al_mail_btn);
        // An empty address is refused with error_field_required and the dialog stays open.
        restore.findViewById(R.id.sign_in_button).performClick();
        assertEquals(activity.getString(R.string.error_field_required), restoreMail.getError().toString());

        restoreMail.setText("nessuno@example.com");
        restore.findViewById(R.id.sign_in_button).performClick();
        // The field is enabled again once the answer arrives. For an unknown mail the dialog stays
        // open, the field shows generic_error and the toast shows the server's text.
        AppTestRunner.waitFor(() -> restoreMail.isEnabled());
        assertTrue(restore.isShowing());
        assertEquals(activity.getString(R.string.generic_error), restoreMail.getError().toString());
        assertEquals("Nessun utente registrato con questa email", ShadowToast.getTextOfLatestToast().toString());
    }
}
