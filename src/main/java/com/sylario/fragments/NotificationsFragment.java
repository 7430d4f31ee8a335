/*
 * Shows the user's notifications as one unpaged list by filling in the hooks of the base list
 * fragment: the request, the adapter, the title and the layout. Loading starts by itself only when
 * API.accessed() is true. The activity's back button is hidden once the view exists.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;

import com.sylario.R;
import com.sylario.adapters.NotificationAdapter;
import com.sylario.objects.NotificationElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingListFragment;

public class NotificationsFragment extends LoadingListFragment<NotificationElement, NotificationAdapter>
{
	@Override protected boolean autoLoad() { return API.accessed(); }
	@Override public String fragmentTitle() { return app.getString(R.string.notifications); }
	@Override public boolean isPaged() { return false; }
	@Override protected int getFragmentID() { return R.layout.fragment_notifications; }

	@Override public int START_N() { return 0; }
	/**
	 * The start and count values supplied by the base class go straight to limit, and "filter" is
	 * always sent as "false".
	 */
	@Override protected BaseDo listAPI(int page, String start, String count, String... args) { return API.getNotifications().limit(start, count).put("filter", "false"); }
	/**
	 * Each adapter wraps the entry of aList at the index the base class asks for.
	 */
	@Override protected NotificationAdapter getAdapt(int index) { return new NotificationAdapter(aList.get(index)); }

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		app.findViewById(R.id.back_btn).setVisibility(View.GONE);
	}

	@Override public void onResume()
	{
		super.onResume();
	}

	@Override public void onStop()
	{
		super.onStop();
	}
	
	@Override public String toString() { return "Lista notifiche"; }
}
