/*
 * Lets the user change their password with three fields: old, new and repeated. While attached,
 * the window pans for the keyboard, and on detach it is set back to resize. Save sends the request
 * only when the trimmed new and repeated values match. During the request the button is swapped
 * for a progress bar and the fields are locked, and every completion restores them.
 */
package com.sylario.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.dialogs.MessageDialog;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.ImageUtils;
import com.brirenex.cavagrande.utils.NetUtils;

public class PassUserFragment extends BaseFragment implements MainActivity.MenuInterface
{
	EditText old_txt, new_txt, last_txt;
	View save_btn, load_bar;
	
	@Override protected int getFragmentID() { return R.layout.fragment_userpass; }
	@Override public String toString() { return "Modifica password"; }
	@Override public String fragmentTitle() { return getString(R.string.edit_password); }

	@Override public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Panning shifts the window above the keyboard instead of shrinking the layout.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	@Override public void onDetach()
	{
		app.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onDetach();
	}

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		app.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { Nav.up(1); }
		});
		
		old_txt = app.findViewById(R.id.old_txt);
		new_txt = app.findViewById(R.id.new_txt);
		last_txt = app.findViewById(R.id.last_txt);
		
		save_btn = app.findViewById(R.id.save_btn);
		load_bar = app.findViewById(R.id.load_bar);
		load_bar.setVisibility(View.GONE);
		
		// 12dp converted to pixels and rounded, so a density of 2 gives 24 px of padding on every
		// side.
		int dp = Math.round(ImageUtils.convertDpToPixel(12, app));
		
		old_txt.setPadding(dp, dp, dp, dp);
		new_txt.setPadding(dp, dp, dp, dp);
		last_txt.setPadding(dp, dp, dp, dp);
		
		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				// Only the two new values are compared, after trimming. Two empty fields count as
				// a match, and the old password is not checked here.
				if (new_txt.getText().toString().trim().equals(last_txt.getText().toString().trim()))
				{
					save_btn.setVisibility(View.GONE);
					load_bar.setVisibility(View.VISIBLE);
					
					// Locking the fields keeps the values from changing while the request is in
					// flight.
					old_txt.setEnabled(false);
					new_txt.setEnabled(false);
					last_txt.setEnabled(false);

					API.changePassword()
						.put("oldPassword", old_txt.getText().toString().trim())
						.put("newPassword", new_txt.getText().toString().trim())

						.vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>(){
							@Override public void onComplete(Boolean elem) {
								// A null or false result shows nothing and keeps the typed text so
								// the user can retry. Only true clears the fields and shows the
								// success dialog.
								if (elem != null && elem) {
									DialogUtils.showDialog(new MessageDialog(getString(R.string.pass_changed)));
									old_txt.setText(""); new_txt.setText(""); last_txt.setText("");
								}
								
								// This runs for every result, so the form is always usable again
								// after a reply.
								old_txt.setEnabled(true); new_txt.setEnabled(true); last_txt.setEnabled(true);
								load_bar.setVisibility(View.GONE); save_btn.setVisibility(View.VISIBLE);
							}});
				}
				else Toast.makeText(Base.getApp(), R.string.error_non_matching_password, Toast.LENGTH_SHORT).show();
			}
		});
	
	} @Override public View createMenu(ViewGroup container) { return LayoutInflater.from(getContext()).inflate(R.layout.fragment_userpass_menu, container, false); }
}
