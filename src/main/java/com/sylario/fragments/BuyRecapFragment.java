/*
 * Shows the recap for buying a coin package and collects the buyer's billing details before an
 * order is placed. onActivityCreated shows the package's coins and price, fills the form from
 * API.loggedUser, and wires checks that run when a field loses focus, plus a submit handler that
 * runs the same checks again. On submit, the trimmed values are written into API.loggedUser and
 * three requests run in a fixed chain: searchCity checks the place of birth, editUserInfo saves
 * the user, and createOrder makes the order whose id goes to BuyActivity.buyCoins. While a step is
 * in flight the go button is swapped for the loading view, and every path that ends the chain
 * swaps them back.
 */
package com.sylario.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.activitys.BuyActivity;
import com.sylario.dialogs.ChoiceDialog;
import com.sylario.dialogs.MessageDialog;
import com.sylario.objects.BuyElement;
import com.sylario.objects.ExtraInfosElement;
import com.sylario.objects.OrderElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.text.DecimalFormat;
import java.util.GregorianCalendar;

import widgets.DateText;

public class BuyRecapFragment extends BaseFragment {
	
	/**
	 * Package being bought, read from the bundle; its nextcoins and price are displayed, and its
	 * name, id and the object itself are used on submit.
	 */
	private BuyElement be = null;
	
	TextView coins_txt, price_txt;
	View billing_lay;
	EditText name_txt, surname_txt, city_txt, cap_txt, address_txt, phone_txt, place_txt;
	DateText date_txt;
	RadioButton male, female;
	Button go_btn;
	LinearLayout load_btn;
	
	@Override
	public String fragmentTitle() {
		return getString(R.string.payment);
	}
	
	/**
	 * A bundle without "be" leaves the field null, which onActivityCreated treats as a reason to
	 * leave the screen.
	 */
	@Override
	protected void handleBundle(Bundle bundle) {
		be = (BuyElement)bundle.getSerializable("be");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The return is needed: without it the be.nextcoins read below would throw on a null
		// package.
		if(be == null){
			Nav.up(1);
			return;
		}
		
		coins_txt = (TextView)app.findViewById(R.id.coins_txt);
		price_txt = (TextView)app.findViewById(R.id.price_txt);
		billing_lay = app.findViewById(R.id.billing_lay);
		name_txt = (EditText)app.findViewById(R.id.name_txt);
		surname_txt = (EditText)app.findViewById(R.id.surname_txt);
		city_txt = (EditText)app.findViewById(R.id.city_txt);
		cap_txt = (EditText)app.findViewById(R.id.cap_txt);
		address_txt = (EditText)app.findViewById(R.id.address_txt);
		phone_txt = (EditText)app.findViewById(R.id.phone_txt);
		date_txt = (DateText)app.findViewById(R.id.date_txt);
		place_txt = (EditText)app.findViewById(R.id.place_txt);
		female = (RadioButton)app.findViewById(R.id.female);
		male = (RadioButton)app.findViewById(R.id.male);
		go_btn = (Button)app.findViewById(R.id.go_btn);
		load_btn = (LinearLayout)app.findViewById(R.id.load_btn);
		
		// The pattern groups digits in threes with the default locale's separator, so 1500 shows
		// as "1,500" (or "1.500" in an Italian locale), and 0 still shows as "0" because of the
		// trailing 0.
		coins_txt.setText(new DecimalFormat("#,###,###,##0").format(be.nextcoins));
		price_txt.setText(CopyUtils.getVal(be.price, "€"));
		
		// Pre-filling happens only with a logged user; extra fields come from extra_infos only
		// when that object exists, and an unknown gender code checks neither radio button.
		if(API.loggedUser != null){
			name_txt.setText(API.loggedUser.first_name);
			surname_txt.setText(API.loggedUser.last_name);
			city_txt.setText(API.loggedUser.city);
			date_txt.setStringDate(API.loggedUser.birthday);
			if(API.loggedUser.extra_infos != null){
				cap_txt.setText(API.loggedUser.extra_infos.zip_code);
				address_txt.setText(API.loggedUser.extra_infos.address);
				phone_txt.setText(API.loggedUser.extra_infos.telephone);
				place_txt.setText(API.loggedUser.extra_infos.place_of_birth);
				if("M".equals(API.loggedUser.extra_infos.gender)) male.setChecked(true);
				if("F".equals(API.loggedUser.extra_infos.gender)) female.setChecked(true);
			}
		}
		
		if(!male.isChecked() && !female.isChecked()){
			male.setChecked(true);
		}
		
		// These blur checks only mark a field; they block nothing. They repeat the rules in the
		// click handler, so a rule changed in one place must also be changed in the other.
		name_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(name_txt.getText().toString().trim().length() < 1) name_txt.setError(app.getString(R.string.error_empty_field));
					else name_txt.setError(null);
				}
			}
		});
		surname_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(surname_txt.getText().toString().trim().length() < 1) surname_txt.setError(app.getString(R.string.error_empty_field));
					else surname_txt.setError(null);
				}
			}
		});
		city_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(city_txt.getText().toString().trim().length() < 1) city_txt.setError(app.getString(R.string.error_empty_field));
					else city_txt.setError(null);
				}
			}
		});
		cap_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(cap_txt.getText().toString().trim().length() < 1) cap_txt.setError(app.getString(R.string.error_empty_field));
					else cap_txt.setError(null);
				}
			}
		});
		address_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(address_txt.getText().toString().trim().length() < 1) address_txt.setError(app.getString(R.string.error_empty_field));
					else address_txt.setError(null);
				}
			}
		});
		date_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// The date must be set and at least 18 whole years before today, so a birthday
					// 17 years and 11 months ago is flagged.
					if(!date_txt.isDateSet() || DateUtils.yearsDiff(date_txt.getGC(), (GregorianCalendar) GregorianCalendar.getInstance()) < 18) date_txt.setError(app.getString(R.string.error_invalid_value));
					else date_txt.setError(null);
				}
			}
		});
		place_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Place of birth needs at least two characters after trimming, unlike the
					// one-character minimum of the other fields.
					if(place_txt.getText().toString().trim().length() < 2) place_txt.setError(app.getString(R.string.error_invalid_value));
					else place_txt.setError(null);
				}
			}
		});
		
		// This is the idle state: loader hidden and go button shown and enabled. Every way the
		// submit chain can end restores it.
		load_btn.setVisibility(View.INVISIBLE);
		go_btn.setVisibility(View.VISIBLE);
		go_btn.setEnabled(true);
		
		go_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tracking calls run on every tap, before validation, so they fire even when
				// the form is then rejected.
				Base.trackFB("fb_mobile_initiated_checkout");
				Base.trackAF("af_initiated_checkout");
				Base.track("click acquista pacchetto " + be.name.toLowerCase());
				// Every field is checked without stopping at the first failure, so all invalid
				// fields shake and show their errors together. The phone field is not checked.
				int errors = 0;
				
				if(name_txt.getText().toString().trim().length() < 1){
					errors++;
					name_txt.startAnimation(AnimationUtils.loadAnimation(app, R.anim.shake));
					name_txt.setError(app.getString(R.string.error_empty_field));
				}
				
				if(surname_txt.getText().toString().trim().length() < 1){
					errors++;
					surname_txt.startAnimation(AnimationUtils.loadAnimation(app, R.anim.shake));
					surname_txt.setError(app.getString(R.string.error_empty_field));
				}
				
				if(city_txt.getText().toString().trim().length() < 1){
					errors++;
					city_txt.startAnimation(AnimationUtils.loadAnimation(app, R.anim.shake));
					city_txt.setError(app.getString(R.string.error_empty_field));
				}
				
				if(cap_txt.getText().toString().trim().length() < 1){
					errors++;
					cap_txt.startAnimation(AnimationUtils.loadAnimation(app, R.anim.shake));
					cap_txt.setError(app.getString(R.string.error_empty_field));
				}
				
				if(address_txt.getText().toString().trim().length() < 1){
					errors++;
					address_txt.startAnimation(AnimationUtils.loadAnimation(app, R.anim.shake));
					address_txt.setError(app.getString(R.string.error_empty_field));
				}
				
				if(!date_txt.isDateSet() || DateUtils.yearsDiff(date_txt.getGC(), (GregorianCalendar) GregorianCalendar.getInstance()) < 18){
					errors++;
					date_txt.startAnimation(AnimationUtils.loadAnimation(app, R.anim.shake));
					date_txt.setError(app.getString(R.string.error_invalid_value));
				}
				
				if(place_txt.getText().toString().trim().length() < 2){
					errors++;
					place_txt.startAnimation(AnimationUtils.loadAnimation(app, R.anim.shake));
					place_txt.setError(app.getString(R.string.error_invalid_value));
				}
				
				// Only a fully valid form proceeds. Hiding and disabling the go button first stops
				// a second tap from starting a parallel chain.
				if(errors < 1){
					load_btn.setVisibility(View.VISIBLE);
					go_btn.setVisibility(View.INVISIBLE);
					go_btn.setEnabled(false);
					
					// The shared logged-user object is changed here, before any request, so these
					// edits stay in memory even if a later step fails.
					API.loggedUser.first_name = name_txt.getText().toString().trim();
					API.loggedUser.last_name = surname_txt.getText().toString().trim();
					API.loggedUser.city = city_txt.getText().toString().trim();
					API.loggedUser.birthday = date_txt.getStringDate();
					
					if(API.loggedUser.extra_infos == null){
						API.loggedUser.extra_infos = new ExtraInfosElement();
					}
					API.loggedUser.extra_infos.zip_code = cap_txt.getText().toString().trim();
					API.loggedUser.extra_infos.address = address_txt.getText().toString().trim();
					API.loggedUser.extra_infos.telephone = phone_txt.getText().toString().trim();
					API.loggedUser.extra_infos.place_of_birth = place_txt.getText().toString().trim();
					API.loggedUser.extra_infos.gender = male.isChecked() ? "M" : "F";
					API.loggedUser.extra_infos.cf = "";
					
					// searchCity is expected to return a list of city names. A null result ends
					// the chain, and the button is restored below.
					API.searchCity().put("city", API.loggedUser.extra_infos.place_of_birth).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<String[]>() {
						public void onComplete(final String[] result){
							if(result != null){
								boolean found = false;
								// The match is exact apart from case, so "roma" matches "Roma" but
								// "Rom" matches nothing. The loop keeps going after a hit, but
								// found stays true.
								for(String s : result) if(s.toLowerCase().equals(API.loggedUser.extra_infos.place_of_birth.toLowerCase())) found = true;
								// The save-then-order steps are kept in one Runnable so that a
								// direct match and an accepted suggestion run the same chain.
								final Runnable update = new Runnable() {
									@Override
									public void run() {
										// The request sends the whole user as JSON with "required"
										// set to "true"; only a true reply moves on to creating
										// the order.
										API.editUserInfo().put("newInfo", API.loggedUser.toJson().toString()).put("required", "true").vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
											public void onComplete(Boolean result){
												if(result != null && result){
													API.createOrder().put("packageId", ""+be.id).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<OrderElement>() {
														public void onComplete(OrderElement result){
															// The order id is passed to buyCoins as text, next
															// to the package being bought.
															if(result != null){
																((BuyActivity)app).buyCoins(be, ""+result.id);
															}else{
																AlertDialog.Builder ab = new AlertDialog.Builder(app);
																ab.setTitle(R.string.error);
																ab.setPositiveButton(android.R.string.ok, null);
																ab.setMessage(R.string.error_creating_order).show();
															}
															// Runs after both outcomes, so the button comes back
															// even after buyCoins has been called.
															load_btn.setVisibility(View.INVISIBLE);
															go_btn.setVisibility(View.VISIBLE);
															go_btn.setEnabled(true);
														}
													});
												}else{
													// A null or false reply from editUserInfo restores
													// the button with no message.
													load_btn.setVisibility(View.INVISIBLE);
													go_btn.setVisibility(View.VISIBLE);
													go_btn.setEnabled(true);
												}
											}
										});
									}
								};
								if(found){
									update.run();
								}else{
									// The button is restored before the dialog appears, so closing
									// the dialog leaves the form usable.
									load_btn.setVisibility(View.INVISIBLE);
									go_btn.setVisibility(View.VISIBLE);
									go_btn.setEnabled(true);
									if(result.length > 0){
										// Only the first suggestion is offered. Confirming it
										// starts loading again, replaces place_of_birth in the
										// user object (the text field keeps what was typed) and
										// runs the same save-then-order chain.
										DialogUtils.showDialog(new ChoiceDialog(app.getString(R.string.error_invalid_place_of_birth) + "\n" + app.getString(R.string.did_you_mean_, result[0])), true, new DialogUtils.OnDialogActionListener() {
											@Override
											public void onNextStep() {
												load_btn.setVisibility(View.VISIBLE);
												go_btn.setVisibility(View.INVISIBLE);
												go_btn.setEnabled(false);
												API.loggedUser.extra_infos.place_of_birth = result[0];
												update.run();
											}
											@Override
											public boolean onBackPress() {
												return false;
											}
										});
									}else{
										// With no suggestions only a message is shown, and the
										// user must edit the field and submit again.
										DialogUtils.showDialog(new MessageDialog(app.getString(R.string.error_invalid_place_of_birth)));
									}
								}
							}else{
								// A failed city check restores the button, so the purchase can be tried again.
								load_btn.setVisibility(View.INVISIBLE);
								go_btn.setVisibility(View.VISIBLE);
								go_btn.setEnabled(true);
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Supplies the layout that holds the form views looked up above.
	 */
	@Override
	protected int getFragmentID() {
		return R.layout.fragment_buy_recap;
	}
	
	@Override
	public String toString() {return "Riepilogo acquisto";}
}
