/*
 * Shows the user's messages through LoadingListFragment as one unpaged list that starts at 0.
 * getAdapt wraps the loaded list in a MessageAdapter, and listAPI supplies the request from
 * API.getMessages limited by offset and count. The back button goes up one level through Nav, and
 * the group button calls Nav.group().
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;

import com.sylario.R;
import com.sylario.adapters.MessageAdapter;
import com.sylario.objects.MessageElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingListFragment;

@SuppressWarnings("rawtypes")
public class MessagesFragment extends LoadingListFragment<MessageElement, MessageAdapter> {

	@Override
	protected MessageAdapter getAdapt(int page) {
		return new MessageAdapter(aList.get(page));
	}

	@Override
	public String fragmentTitle() {
		return app.getString(R.string.title_messages);
	}
	
	@Override
	protected int getFragmentID() {
		return R.layout.fragment_messages;
	}

	@Override
	public boolean isPaged() {
		return false;
	}

	@Override
	public int START_N() {
		return 0;
	}
	

	@Override
	protected BaseDo listAPI(int pag_offset, String offset, String count, String... extras) {
		return API.getMessages().limit(offset, count);
	}

	@Override
	public String toString() {
		return "Lista messaggi";
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both buttons are looked up in the activity, so they must exist in the activity's layout
		// when this runs.
		app.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Nav.up(1);
			}
		});
		
		app.findViewById(R.id.group_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Nav.group();
			}
		});
	}
}
