/*
 * Asks for an e-mail address, prefilled from the constructor, and requests a password reset
 * through API.resetPassword. Pressing the button, or sending gopsw, IME_NULL or done from the
 * keyboard, hides the keyboard and swaps the button for the loading view while the field is
 * locked. An empty field shakes, shows a required-field error and restores the controls. A null
 * reply does the same with a generic error. A non-null reply closes this dialog and shows that
 * reply in a MessageDialog.
 */
package com.sylario.dialogs;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.utils.API;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.NetUtils;

public class RestorePasswordDialog extends OldDialogBase {

    EditText al_mail_btn;

    Button sign_in_btn;
    LinearLayout load_lay;

    String passmail;

    public RestorePasswordDialog(String passmail) {
        super();
        this.passmail = passmail;
    }

    @Override
    protected void onDialogCreate() {
        sign_in_btn = (Button) findViewById(R.id.sign_in_button);
        load_lay = (LinearLayout) findViewById(R.id.load_btn);
        al_mail_btn = (EditText) findViewById(R.id.al_mail_btn);
        // A null passmail leaves the field empty, because TextView.setText treats null as empty
        // text.
        al_mail_btn.setText(passmail);

        al_mail_btn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id reported when Enter is pressed on a hardware keyboard,
                // so that key also submits the form.
                if (id == R.id.gopsw || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {

                    // performClick reuses the button's listener, so the keyboard path runs the
                    // same checks and request.
                    sign_in_btn.performClick();
                    return true;
                }
                return false;
            }
        });

        // Sets the idle state: loading view hidden, button shown, and both controls enabled.
        load_lay.setVisibility(View.INVISIBLE);
        sign_in_btn.setVisibility(View.VISIBLE);
        sign_in_btn.setEnabled(true);
        al_mail_btn.setEnabled(true);

        sign_in_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) app.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(al_mail_btn.getWindowToken(), 0);
                load_lay.setVisibility(View.VISIBLE);
                sign_in_btn.setVisibility(View.INVISIBLE);
                // Locking both controls blocks a second request while one runs. Each branch below
                // either restores them or closes the dialog.
                sign_in_btn.setEnabled(false);
                al_mail_btn.setEnabled(false);


                // Reset errors.
                al_mail_btn.setError(null);

                boolean cancel = false;
                View focusView = null;

                // Only emptiness is checked; any text that is not empty is sent as it is.
                if (TextUtils.isEmpty(al_mail_btn.getText().toString())) {
                    al_mail_btn.startAnimation(AnimationUtils.loadAnimation(app, R.anim.shake));
                    al_mail_btn.setError(app.getString(R.string.error_field_required));
                    focusView = al_mail_btn;
                    cancel = true;
                }

                // focusView is set whenever cancel is true, so requestFocus always has a target
                // here.
                if (cancel) {
                    focusView.requestFocus();
                    load_lay.setVisibility(View.INVISIBLE);
                    sign_in_btn.setVisibility(View.VISIBLE);
                    sign_in_btn.setEnabled(true);
                    al_mail_btn.setEnabled(true);
                } else {
                    API.resetPassword()
                            .put("email", al_mail_btn.getText().toString())
                            .vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener <String>() {
                                @Override
                                public void onComplete(String response) {
                                    // A non-null reply becomes the message text shown to the user.
                                    // A null reply brings back the form with a generic error.
                                    if (response != null) {
                                        cancel();
                                        DialogUtils.showDialog(new MessageDialog(response));
                                    } else {
                                        load_lay.setVisibility(View.INVISIBLE);
                                        sign_in_btn.setVisibility(View.VISIBLE);
                                        sign_in_btn.setEnabled(true);
                                        al_mail_btn.setEnabled(true);
                                        al_mail_btn.startAnimation(AnimationUtils.loadAnimation(app, R.anim.shake));
                                        al_mail_btn.setError(app.getString(R.string.generic_error));
                                        al_mail_btn.requestFocus();
                                    }
                                }
                            });
                }
            }
        });

    }

    @Override
    protected int layout() {
        return R.layout.alert_restore_password;
    }

}
