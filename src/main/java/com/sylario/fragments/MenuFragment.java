/*
 * Builds the side-menu screen: a list whose header shows the logged-in user's name, avatar, point
 * totals, coins and win rate, and whose footer holds policy, tutorial-restart and live-chat
 * buttons. onActivityCreated finds the views, creates an empty adapter and calls composeMenu. It
 * then asks API.me() for a fresh user and composes the menu again when one arrives. composeMenu
 * rebuilds the entries and mnAssoc together, and item clicks use mnAssoc to pick the fragment to
 * open. onPush writes the notification count onto the first entry. onStart and onStop hide and
 * then restore the main activity's action bar while the menu is shown.
 */
package com.sylario.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.MenuAdapter;
import com.sylario.objects.MenuElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.sylario.utils.Push;
import com.sylario.utils.Searcher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;
import java.util.Locale;

import widgets.CustomShowcaseView;
import widgets.ScrollListView;

public class MenuFragment extends BaseFragment implements Push.OnPush {

	/**
	 * Menu-type codes stored as values in mnAssoc and handed to GeneralActivity.menuAt when an
	 * entry is tapped.
	 */
	public static final int mnNOTIFICATIONS=0;
	public static final int mnBETS=1;
	public static final int mnSETTINGS=2;
	public static final int mnPLAYERS=3;
	public static final int mnRANK=2;
	
	ScrollListView menu_lst;
	ImageView close_fragment;
	TextView name_txt, point_txt, mpoint_txt, wpoint_txt, win_txt, coin_txt;
	ImageView avatar_img;
	View user_btn, logout_btn,settings_btn, buy_btn, invite_btn;

	public MenuAdapter menuAdapter;
	
	/**
	 * Maps a list position, not counting header rows, to a menu-type code; addMenu fills it in
	 * step with the adapter so key k matches adapter item k.
	 */
	private ArrayMap<Integer, Integer> mnAssoc = new ArrayMap<Integer, Integer>();
	/**
	 * Next mnAssoc key for addMenu; resetMenu puts it back to 0.
	 */
	int in = 0;

	Searcher searcher;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Header, footer and their listeners are set up only when isLayingOut() is true, yet the
		// code after this block uses menu_lst, which is assigned only here.
		if (isLayingOut()) {

			menu_lst = app.findViewById(R.id.menu_lst);
			
			// Set up the searcher, tracking the list's scroll offset
			if (searcher==null) searcher = new Searcher(root.findViewById(R.id.root_lay), new Searcher.OffsetGetter() {
				@Override
				public int getOffset() {
					return menu_lst.computeVerticalScrollOffset();
				}
			});
			
			View header = getLayoutInflater(
					savedInstanceState).inflate(
							R.layout.header_menu2, null);

			// The header takes list position 0, so click positions are shifted by
			// getHeaderViewsCount() before the mnAssoc lookup.
			menu_lst.addHeaderView(header);
			name_txt = (TextView) header
					.findViewById(R.id.name_txt);
			avatar_img = (ImageView) header
					.findViewById(R.id.avatar_img);
			point_txt = (TextView) header
					.findViewById(R.id.point_txt);
			mpoint_txt = (TextView) header
					.findViewById(R.id.mpoint_txt);
			wpoint_txt = (TextView) header
					.findViewById(R.id.wpoint_txt);
			coin_txt = (TextView) header
					.findViewById(R.id.coin_txt);
			win_txt = (TextView) header
					.findViewById(R.id.win_txt);
			user_btn = header
					.findViewById(R.id.user_btn);
			settings_btn = app
					.findViewById(R.id.settings_btn);

			close_fragment = (ImageView) app
					.findViewById(R.id.close_fragment);
			close_fragment.setVisibility(View.VISIBLE);
			close_fragment
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Nav.up(1);
						}
					});
			
			View footer = getLayoutInflater(savedInstanceState).inflate(R.layout.footer_menu, null);
			
			footer.findViewById(R.id.terms_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The device language code is added as the lang parameter, e.g. "en" on an
					// English-locale device; ACTION_VIEW lets the system choose an app to open it.
					String url = "https://www.sportapp.example/policy?lang="+Locale.getDefault().getLanguage();
	                Intent i = new Intent(Intent.ACTION_VIEW);
	                i.setData(Uri.parse(url));
	                startActivity(i);
				}
			});
			
			footer.findViewById(R.id.restart_tutorial).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Needs API.loggedUser to be non-null, since its id selects the profile
					// fragment opened after the showcase store is reset.
					CustomShowcaseView.resetStore();
					((MainActivity)getActivity()).setFragment(Nav.getUserFragment(""+API.loggedUser.id));
				}
			});
			
			
			footer.findViewById(R.id.livechat).setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            final Intent i = new Intent(v.getContext(), ChatWindowActivity.class);
		            i.putExtra("KEY_LICENCE_NUMBER", "YOUR_LICENCE_NUMBER");
		            v.getContext().startActivity(i);
		        }
		    });
			
			menu_lst.addFooterView(footer);
			

		}
		
		// Runs on every onActivityCreated; the invite button is shown only when Facebook's
		// MessageDialog reports it can share link content, otherwise it is GONE.
		invite_btn = app.findViewById(R.id.invite_btn);
		invite_btn.setVisibility(MessageDialog.canShow(ShareLinkContent.class)
				?View.VISIBLE
				:View.GONE);
		invite_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
				// The referral link is built from API.loggedUser at click time, so a logged-in
				// user is needed.
				builder.setContentUrl(Uri.parse(API.BASE_URL+"/referral/"+API.loggedUser.username));
				MessageDialog.show(app, builder.build());
			}
		});
		
		buy_btn = app.findViewById(R.id.buy_btn); 
		buy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Base.track("click ottieni nextcoins from menu");
				Base.track("click more nextcoins");				
				((MainActivity)app).setFragment(Nav.getBuyFragment(""));
			}
		});
		logout_btn = app.findViewById(R.id.logout_btn);

		// Each call starts from an empty adapter that composeMenu fills.
		menuAdapter = new MenuAdapter(
				new ArrayList<MenuElement>());
		
		menu_lst.setAdapter(menuAdapter);
		menu_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {				
				// Example with one header: tapping position 2 gives key 1, which maps to mnBETS. A
				// footer tap gives a key past the last entry, which is absent from mnAssoc, so it
				// is ignored.
				if (mnAssoc.containsKey(position - menu_lst.getHeaderViewsCount())) {
					BaseFragment frag = GeneralActivity.menuAt(mnAssoc.get(position - menu_lst.getHeaderViewsCount()));
					Nav.loadFragment(frag, frag.toString());
				}
			}
		});
		composeMenu();


		
		// Bypasses the cache to get the current user. A null result keeps the old API.loggedUser.
		// A non-null one replaces it, and the menu is composed again only if the fragment is not
		// detached. Any Exception or Error from that step is caught and dropped.
		API.me().vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<UserElement>() {
			@Override
			public void onComplete(UserElement result) {
				if (result != null) {
					API.loggedUser = result;
					try {
						if (!isDetached())
							composeMenu();
					} catch (Exception e) {} 
					catch (Error e) {};
				}
			}
		});
	}
	
	/**
	 * Adapter, map and counter are cleared together so positions and keys stay aligned.
	 */
	private void resetMenu() {
		menuAdapter.clear();
		mnAssoc.clear();
		in = 0;
	}
	
	private MenuElement addMenu(int mnd, String mn, int mntype) {
		return addMenu(new MenuElement(mnd, mn), mntype);
	}

	/**
	 * The element goes to adapter index in, and the same index becomes its mnAssoc key.
	 */
	private MenuElement addMenu(MenuElement element, int mntype) {
		menuAdapter.add(element);
		mnAssoc.put(in++, mntype);
		return element;
	}
	
	private void composeMenu() {
		resetMenu();
		addMenu(R.drawable.menu_icon_notifications, getString(R.string.notifications), mnNOTIFICATIONS);
		// Called right after the notifications entry is added, because onPush writes to adapter
		// item 0.
		onPush();
		addMenu(R.drawable.betss,getString(R.string.bets), mnBETS);
		addMenu(R.drawable.settings, getString(R.string.menu_category_settings), mnSETTINGS);
		
		// The players entry is appended last and only for admins.
		if (Base.isAdmin()) {
			addMenu(R.drawable.users, getString(R.string.players), mnPLAYERS);
		}
		
		if (API.loggedUser != null) {
			
			name_txt.setText(API.loggedUser.getName());
			String thumb = API.loggedUser.getThumb();
			ImageLoader.getInstance().displayImage(thumb, avatar_img);
			
			// Only strictly positive values get a "+" prefix, e.g. 15 is shown as "+" followed by
			// CopyUtils.getVal(15), while 0 gets no prefix.
			point_txt.setText(((API.loggedUser.point > 0 ? "+" : ""))
					+ CopyUtils.getVal(API.loggedUser.point));
			
			mpoint_txt.setText((API.loggedUser.monthly_point > 0 ? "+" : "")
					+ CopyUtils.getVal(API.loggedUser.monthly_point));
			
			wpoint_txt.setText((API.loggedUser.weekly_point > 0 ? "+" : "")
					+ CopyUtils.getVal(API.loggedUser.weekly_point));
			
			coin_txt.setText(CopyUtils.getVal(API.loggedUser.coin));
			win_txt.setText(CopyUtils.getVal(API.loggedUser.chances) + "%");
			
			user_btn.setVisibility(View.VISIBLE);
			// Listeners are set again on each compose and read API.loggedUser when tapped.
			user_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Base.track("click my profile link");
	                ((MainActivity)app).setFragment(Nav.getUserFragment(""+API.loggedUser.id));
				}
			});

			logout_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// API.loggingOut stops repeated taps from starting a second logout while one
					// is in progress.
					if (!API.loggingOut) {
						Toast.makeText(app,
								R.string.logging_out,
								Toast.LENGTH_SHORT).show();
						Nav.logout();
					}
				}
			});

		} else {
			// With no user, the profile button is hidden and the name and avatar are blanked; the
			// logout listener set earlier is left in place.
			user_btn.setVisibility(View.GONE);
			name_txt.setText("");
			ImageLoader.getInstance().displayImage("", avatar_img);
		}
		
		menuAdapter.notifyDataSetChanged();
		
		if (API.loggedUser == null) {
			// The follow collection is emptied whenever no user is logged in.
			API.follow.clear();
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		((MainActivity)app).actionbar_lay.setVisibility(View.GONE);

	}

	@Override
	public void onStop() {
		super.onStop();
		((MainActivity)app).actionbar_lay.setVisibility(View.VISIBLE);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the notification badge each time the fragment resumes.
		onPush();
	}
	
	@Override
	protected int getFragmentID() {
		return R.layout.include_menu;
	}
	
	@Override
	public String toString() {
		return "Menu";
	}
	
	@Override
	public void onPush() {
		// menuAdapter is null until onActivityCreated runs, so earlier calls do nothing.
		if (menuAdapter!=null) {
			// A count of 3 shows "3"; a count of 0 or less clears the badge with null.
			menuAdapter.getItem(0).setCounter(API.notifications > 0 ? API.notifications+"" : null);		
			menuAdapter.notifyDataSetChanged();
		}
	}
	
}
