/*
 * Email and password login screen. It builds address suggestions from device accounts and stored
 * mails, prefills the last address, and reloads the avatar for the typed address on every change.
 * Fields are checked on focus loss and on tap; while the login request runs the inputs are
 * disabled and a loading layout replaces the button, and the callback restores them whether or not
 * login succeeded. The window uses pan soft-input mode while attached and resize mode after
 * detaching.
 */
package com.sylario.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.dialogs.RestorePasswordDialog;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.ImageUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class LoginFragment extends BaseFragment {
	AutoCompleteTextView mail_txt;
	EditText password_txt;
	Button login_btn;
	TextView helpass_btn;
	LinearLayout load_lay;
	ImageView avatar_img;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Pan mode keeps the focused field visible above the keyboard without resizing the layout
		// while this screen is attached.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	@Override
	public void onDetach() {
		// Detaching sets resize mode rather than restoring whatever mode was active before attach.
		app.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onDetach();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) app).setNavPage(false);
		
		avatar_img = app.findViewById(R.id.avatar_img);
		
		// Suggestions list device account names that match the email pattern first, then stored
		// mails; duplicates from either source are skipped.
		ArrayList<String> Emails = new ArrayList<>();
		for (Account account : AccountManager.get(app).getAccounts())
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !Emails.contains(account.name))
				Emails.add(account.name);
		
		for (String mail : API.getMails())
			if (!Emails.contains(mail))
				Emails.add(mail);
		
		mail_txt = app.findViewById(R.id.mail_txt);
		ArrayAdapter<String> adapter =
				new ArrayAdapter<>(app, R.layout.dropdown_item, Emails);
		mail_txt.setAdapter(adapter);
		mail_txt.setText(API.getLastMail());
		
		mail_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					if (mail_txt.getText().toString().length() < 1)
						mail_txt.setError(app.getString(R.string.error_empty_field));
					else
						mail_txt.setError(null);
				}
			}
		});
		
		mail_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Every keystroke requests the avatar for the full current text.
				ImageLoader.getInstance().displayImage(API.getAvatar(mail_txt.getText().toString()), avatar_img);
			}
			@Override public void afterTextChanged(Editable editable) {}
		});
		
		// The prefilled address was set before the watcher existed, so the first avatar load is
		// triggered here.
		ImageLoader.getInstance().displayImage(API.getAvatar(mail_txt.getText().toString()), avatar_img);
		
		password_txt = app.findViewById(R.id.password_txt);
		password_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Done on the password keyboard acts as a tap on login; returning false leaves the
				// default editor action in place.
				if (i == EditorInfo.IME_ACTION_DONE)
					login_btn.performClick();
				return false;
			}
		});
		
		// With an address already prefilled, focus goes straight to the password.
		if (!mail_txt.getText().toString().equals(""))
			password_txt.requestFocus();
		
		password_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					if (password_txt.getText().toString().length() < 1)
						password_txt.setError(app.getString(R.string.error_empty_field));
					else
						password_txt.setError(null);
				}
			}
		});
		
		// 16dp converted to pixels and rounded, so on a density of 2.0 each side gets 32px; this
		// replaces any padding the layout set.
		int padd = Math.round(ImageUtils.convertDpToPixel(16, app));
		mail_txt.setPadding(padd, padd, padd, padd);
		password_txt.setPadding(padd, padd, padd, padd);
		helpass_btn = app.findViewById(R.id.helpass_btn);
		helpass_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogUtils.showDialog(new RestorePasswordDialog(mail_txt.getText().toString()));
			}
		});
		login_btn = app.findViewById(R.id.login_btn);
		load_lay = app.findViewById(R.id.load_lay);
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first empty field is flagged because of the else-if, so err_count ends
				// at 0 or 1; trimmed length means spaces alone count as empty.
				int err_count = 0;
				if (mail_txt.getText().toString().trim().length() < 1) {
					mail_txt.startAnimation(AnimationUtils.loadAnimation(Base.getApp(), R.anim.shake));
					mail_txt.setError(getString(R.string.error_empty_field));
					err_count++;
				} else if (password_txt.getText().toString().trim().length() < 1) {
					password_txt.startAnimation(AnimationUtils.loadAnimation(Base.getApp(), R.anim.shake));
					password_txt.setError(getString(R.string.error_empty_field));
					err_count++;
				}
				
				if (err_count < 1) {
					load_lay.setVisibility(View.VISIBLE);
					login_btn.setVisibility(View.INVISIBLE);
					
					login_btn.setEnabled(false);
					mail_txt.setEnabled(false);
					password_txt.setEnabled(false);
					helpass_btn.setEnabled(false);
					
					// The request sends the untrimmed field text and skips the cache.
					API.login().log(mail_txt.getText().toString(), password_txt.getText().toString()).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<UserElement>() {
						@Override
						public void onComplete(UserElement object) {
							// A null user means the login failed; no message is shown here, and
							// the controls below are re-enabled in both cases.
							if (object != null) {
								Base.track("first login standard");
								// Addresses already in the stored mail list go home, any other
								// goes to the tutorial.
								if (Arrays.asList(API.getMails()).contains(mail_txt.getText().toString()))
									Nav.home();
								else
									Nav.tutorial();
							}
							
							load_lay.setVisibility(View.INVISIBLE);
							login_btn.setVisibility(View.VISIBLE);
							
							login_btn.setEnabled(true);
							mail_txt.setEnabled(true);
							password_txt.setEnabled(true);
							helpass_btn.setEnabled(true);
						}
					});
				}
			}
		});
		
		// Initial state before any attempt: login button shown and enabled, loading layout hidden.
		login_btn.setVisibility(View.VISIBLE);
		login_btn.setEnabled(true);
		load_lay.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public String fragmentTitle() {
		return Base.getApp().getString(R.string.login);
	}
	
	@Override
	protected int getFragmentID() {
		return R.layout.fragment_login;
	}
	
	@Override
	public String toString() {
		return "Schermata login";
	}
}
