/*
 * Shows the partner offers for one bet id, taken from the bundle, in two linked views: a
 * pull-to-refresh list and a swipeable pager of cards. Each card repeats the bet's events and its
 * total quote. headPost refills dataList, the list adapter and the pager together from one
 * response. Tapping a list row opens the partner_lay overlay on the matching card and enables
 * play2_btn. That button's tag holds the partner whose url it opens, and cancel or back close the
 * overlay again.
 */
package com.sylario.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sylario.R;
import com.sylario.adapters.BetAdapterRecycler;
import com.sylario.adapters.PartnerAdapter;
import com.sylario.objects.BetElement;
import com.sylario.objects.PartnerElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.Cavagrande;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;

import widgets.CirclePageIndicator;
import widgets.LineSwipe;

public class PartnerFragment extends BaseFragment implements View.OnClickListener
{
	ArrayList<PartnerElement> dataList;
	ListView data_lst;
	LineSwipe data_srl;
	
	Button play2_btn;
	LinearLayout partner_lay;
	
	ViewPager partner_pag;
	CirclePageIndicator partner_dot;
	
	private String bid = "";

	@Override protected int getFragmentID() { return R.layout.fragment_partner; }
	/**
	 * A missing "bid" becomes "", which onActivityCreated treats as having no bet.
	 */
	@Override protected void handleBundle(Bundle b) { if ((bid = b.getString("bid")) == null) bid = ""; }
	@Override public String toString() { return "Comparatore"; }
		
	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// An empty bid navigates up one level, but the setup below, including DoHead, still runs
		// after this call.
		if (bid.equals(""))
			Nav.up(1);
		
		app.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The enabled state of play2_btn doubles as the "overlay open" flag, so the first
				// cancel closes the overlay and a second cancel leaves the screen.
				if (play2_btn.isEnabled()) {
					partner_lay.setVisibility(View.INVISIBLE);
					play2_btn.setEnabled(false);
				}
				else
					Nav.up(1);
			}
		});
		
		dataList = new ArrayList<PartnerElement>();
		data_lst = (ListView) app.findViewById(listIds()[0]);
		data_lst.setAdapter(new PartnerAdapter(dataList, this));
		// The list must sit directly inside a LineSwipe, otherwise this cast throws.
		data_srl = (LineSwipe) data_lst.getParent();
		data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() { DoHead(); }
		});
		
		partner_lay = app.findViewById(R.id.partner_lay);
		
		play2_btn = app.findViewById(R.id.play2_btn);
		play2_btn.setEnabled(false);
		play2_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The tag is the PartnerElement stored by onClick or by the page listener below,
				// so it follows the card in view.
				Base.track("play on " + ((PartnerElement) v.getTag()).name);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(((PartnerElement) v.getTag()).url));
				startActivity(intent);
			}
		});
		
		partner_pag = app.findViewById(R.id.partner_pag);
		partner_dot = app.findViewById(R.id.partner_dot);
	
		// An empty adapter binds the indicator to the pager before any data arrives.
		setContent(new QuotesAdapter(new PartnerElement[] {}), 1);
		
		// Registered on the indicator rather than the pager, this keeps the button's tag on the
		// partner of the selected page; the size check skips pages that have no list entry.
		partner_dot.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			public void onPageScrollStateChanged(int state) { }
			public void onPageSelected(int pos) {
				if (dataList.size() > pos)
					play2_btn.setTag(dataList.get(pos));
			}
		});
	
		DoHead();
	}
	
	/**
	 * The offscreen limit comes from the caller. headPost passes the partner count, so with 4
	 * partners every card stays built.
	 */
	public void setContent(QuotesAdapter adapter, int dim)
	{
		partner_pag.setAdapter(adapter);
		partner_pag.setOffscreenPageLimit(dim);
    	partner_dot.setViewPager(partner_pag);
	}
	
    @Override protected BaseDo headAPI(Object... ss) { return API.getPartnersBet().put("betId", bid); }    
    /**
     * If the cast or any later step throws, the error is swallowed and the old list stays, but the
     * refresh spinner is stopped in either case.
     */
    @Override protected void headPost(Object result, int status)
    {
		try {
			PartnerElement[] partners = (PartnerElement[]) result;
			
			dataList.clear();
			if (dataList != null) Collections.addAll(dataList, partners);
    		((PartnerAdapter) data_lst.getAdapter()).notifyDataSetChanged();

			// A new pager adapter is built on each response instead of updating the old one.
			setContent(new QuotesAdapter(partners), partners.length);
		}
		catch (Exception e) { }

    	data_srl.setRefreshing(false);
    }

	/**
	 * Called for list rows: the overlay is shown and the button enabled before the index lookup,
	 * so they stay on even when the lookup fails.
	 */
	@Override public void onClick(View v)
	{
		play2_btn.setEnabled(true);
		partner_lay.setVisibility(View.VISIBLE);
		
		try {
			// The row index is read from the R.id.navtag tag. A missing or non-Integer tag throws
			// and is swallowed, leaving the pager page unchanged.
			int pos = (int) v.getTag(R.id.navtag);
			
			if (dataList.size() > pos)
				play2_btn.setTag(dataList.get(pos));
			
			// Passing false jumps to the page without a scroll animation.
			partner_pag.setCurrentItem(pos, false);
		}
		catch (Exception e) { }
	}
	
	@Override public boolean backPress(boolean isFrag) {
		// While the overlay is visible, back only closes it and returns true to consume the press.
		if (partner_lay.getVisibility() == View.VISIBLE) {
			play2_btn.setEnabled(false);
			partner_lay.setVisibility(View.INVISIBLE);
			return true;
		}
		
		return super.backPress(isFrag);
	}
	
	/**
	 * One card per partner, where the inflated view itself is the page key that isViewFromObject
	 * compares by identity.
	 */
	public class QuotesAdapter extends PagerAdapter
	{
		final PartnerElement[] objs;

		public QuotesAdapter(PartnerElement[] array) { objs = array; }

		@Override public int getCount() { return objs.length; }
		@Override public boolean isViewFromObject(View view, Object obj) { return view == obj; }

		@Override public Object instantiateItem(ViewGroup container, int position)
		{
			PartnerElement partner = objs[position];
	        LayoutInflater inflater = ((FragmentActivity) Cavagrande.getContext()).getLayoutInflater();
	        View baseView = inflater.inflate(R.layout.pager_partner, null);
	        
			final ImageView logo_img = baseView.findViewById(R.id.logo_img);
			
			final LinearLayout bets_lay = baseView.findViewById(R.id.bets_lay);
			final TextView total_lbl = baseView.findViewById(R.id.tot_quote_txt);
			
			// Clearing the bitmap first stops an old image showing while the logo loads.
			logo_img.setImageBitmap(null);
			ImageLoader.getInstance().displayImage(partner.logo, logo_img);
			
			addMatches(partner.bet, bets_lay);
			// A quotation of exactly 1 is shown as "N.D" instead of a number.
			total_lbl.setText(partner.bet.quotation == 1 ? "N.D" : CopyUtils.getVal(partner.bet.quotation));
	        
	        container.addView(baseView);
	        
	        return baseView;
		}

		@Override public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
		
		/**
		 * Appends one row per single bet to ll. The BetAdapterRecycler view holder only gathers
		 * the row's views here and is not kept.
		 */
		public void addMatches(BetElement be, LinearLayout ll)
		{
			for (int i=0; i < be.single_bets.length; i++)
			{
				BetElement.SingleBetElement sbe = be.single_bets[i];
				
				View rootView = LayoutInflater.from(Base.getApp()).inflate(R.layout.layout_single_bet, null);
				ll.addView(rootView);

				BetAdapterRecycler.InflateViewHolder ivh = new BetAdapterRecycler.InflateViewHolder();
				ivh.root = rootView;
				
				ivh.time_txt = (TextView) rootView.findViewById(R.id.time_txt);
				ivh.match_txt = (TextView) rootView.findViewById(R.id.match_txt);
				ivh.result_txt = (TextView) rootView.findViewById(R.id.result_txt);
				
				ivh.bet_txt = (TextView) rootView.findViewById(R.id.bet_txt);
				ivh.quote_txt = (TextView) rootView.findViewById(R.id.quote_txt);
				
				ivh.delete_btn = (ImageButton) rootView.findViewById(R.id.delete_btn);
				ivh.status_img = (ImageView) rootView.findViewById(R.id.status_img);
				
				ivh.time_txt.setText(DateUtils.getLocalizedDateTime(DateUtils.getGC(sbe.stamp_start).getTime()));
				ivh.match_txt.setText(sbe.name);
				ivh.result_txt.setText(sbe.generic_result);
				
				ivh.bet_txt.setText(sbe.playText());
				ivh.quote_txt.setText(sbe.quotation == 1 ? "N.D" : CopyUtils.getVal(sbe.quotation));
				
				// Rows on these cards hide the status icon and use one fixed quote colour.
				ivh.status_img.setVisibility(View.GONE);
				ivh.quote_txt.setTextColor(0xFFE17D4B);
			}
		}
	}
}
