/*
 * Offers three ways to earn diamonds: sharing a referral link through the messaging share dialog,
 * opening the promo code screen, and opening an ad offerwall. onActivityCreated binds the option
 * buttons while the layout is being built, hides the invite option when that dialog cannot show
 * link content, then restripes the visible rows. Tapping the ads option creates the offerwall
 * agent and a listener that closes a progress dialog and refreshes the user when credits arrive.
 * onPause and onResume forward to the agent once it exists, and resuming also resets the host's
 * menu position to 0.
 */
package com.sylario.fragments;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class FreeDiamondFragment extends BaseFragment {
	ViewGroup opt_lay;
	View invite_btn,
			 promocode_btn,
			 ads_btn;
	
	String open = "";
	@Override
	protected void handleBundle(Bundle bundle) {
		if ((open != null) && bundle.containsKey("open"))
			open = bundle.getString("open");
	}
	
	@Override
	public String fragmentTitle() {
		return getString(R.string.diamonds);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// When the host is not a GeneralActivity the fragment navigates up one level, yet the view
		// setup below still runs.
		if (!(app instanceof GeneralActivity))
			Nav.up(1);
		
		if (isLayingOut()) {
			opt_lay = app.findViewById(R.id.opt_lay);
			invite_btn = app.findViewById(R.id.invite_btn);
			promocode_btn = app.findViewById(R.id.promocode_btn);
			ads_btn = app.findViewById(R.id.ads_btn);
			
			// Visibility is settled here, before updateOptBackground, so the stripe order counts
			// only the rows that remain shown.
			invite_btn.setVisibility(MessageDialog.canShow(ShareLinkContent.class) ? View.VISIBLE : View.GONE);
			
			invite_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The shared link is API.BASE_URL followed by "/referral/" and the logged
					// user's username, so the recipient gets a per-user referral address.
					ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentUrl(Uri.parse(API.BASE_URL+"/referral/"+API.loggedUser.username));
					
					MessageDialog.show(app, builder.build());
				}
			});
			
			promocode_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Nav.promocode();
				}
			});
			
			ads_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					adsNextcoins();
				}
			});
		}
		// Runs after the invite button's visibility is set, so the alternating backgrounds match
		// the rows actually on screen.
		updateOptBackground();
	}

	/**
	 * Stays null until the ads option is first tapped; onPause and onResume check for null before
	 * forwarding to it.
	 */
	Supersonic mMediationAgent;
	private void adsNextcoins() {
		// The dialog is dismissed when the offerwall is initialised, opened or fails; a failure is
		// also told to the user.
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait));
		progressDialog.show();
		OfferwallListener offerwallListener = new OfferwallListener() {
			@Override
			public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
			}
			
			@Override
			public void onOfferwallClosed() {
			}
			
			@Override
			public void onOfferwallInitFail(SupersonicError supersonicError) {
				progressDialog.dismiss();
				Toast.makeText(Base.getApp(), R.string.generic_error, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onOfferwallInitSuccess() {
				// A successful init shows the wall straight away, so one tap both loads and opens
				// it.
				mMediationAgent.showOfferwall();
				progressDialog.dismiss();
			}
			
			@Override
			public void onOfferwallOpened() {
				progressDialog.dismiss();
			}
			
			@Override
			public void onOfferwallShowFail(SupersonicError supersonicError) {
				progressDialog.dismiss();
				Toast.makeText(Base.getApp(), R.string.generic_error, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
				// The user is refreshed on every credit, but the toast shows only when the
				// credited amount is positive.
				API.refreshUser();
				
				if (credits > 0) {
					Toast.makeText(Base.getApp(), getString(R.string.received_bonus_diamonds, credits), Toast.LENGTH_LONG).show();
				}
				return true;
			}
		};
		
		// The listener is attached before showing or initialising, so every callback from either
		// path reaches this call's progress dialog.
		mMediationAgent = SupersonicFactory.getInstance();
		mMediationAgent.setOfferwallListener(offerwallListener);
		String userId = API.getID();
		SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
		// An already loaded wall is shown at once and its opened callback closes the dialog;
		// otherwise init is requested and its success callback shows the wall.
		if (mMediationAgent.isOfferwallAvailable())
			mMediationAgent.showOfferwall();
		else
			mMediationAgent.initOfferwall(getActivity(), "YOUR_SUPERSONIC_APP_KEY", userId);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mMediationAgent != null) {
			mMediationAgent.onPause(getActivity());
		}
	}
	
	/**
	 * Counts only visible children from 0, giving even positions selectable_item_odd and odd
	 * positions selectable_item; for example with invite hidden, promo code becomes position 0 and
	 * ads position 1.
	 */
	private void updateOptBackground() {
		int item_pos = 0;
		for (int i=0; i<opt_lay.getChildCount(); i++) {
			View ch = opt_lay.getChildAt(i);
			if (ch.getVisibility() != View.VISIBLE)
				continue;
			ch.setBackgroundResource((item_pos % 2== 0) ? R.drawable.selectable_item_odd : R.drawable.selectable_item);
			item_pos++;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mMediationAgent != null) {
			mMediationAgent.onResume(getActivity());
		}
		
		 ((MainActivity)app).menuPos = 0;
		 ((MainActivity) app).updateNavbar();
	}
	
	@Override
	public String toString() {
		return "Acquisto diamanti";
	}
	
	@Override
	protected int getFragmentID() {
		return R.layout.fragment_free_diamond;
	}
}
