/*
 * Lists tags page by page through LoadingListFragment, querying API.getPlayersByTag with the
 * requested start and end limits. The adapter's element selection hook is empty, and both the
 * cancel and create buttons only navigate back one level.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;

import com.sylario.R;
import com.sylario.adapters.TagAdapter;
import com.sylario.objects.TagElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingListFragment;

public class GroupFragment extends LoadingListFragment<TagElement, TagAdapter> {
	@Override
	protected TagAdapter getAdapt(int which) {
		// Each adapter wraps aList.get(which), the list held for that index; selectItemAPI10 has
		// an empty body, so selecting an element starts nothing on this screen.
		return new TagAdapter(aList.get(which)) {
			@Override
			protected void selectItemAPI10(TagElement element) {
			
			}
		};
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		app.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Nav.up(1);
			}
		});
		
		// Like cancel, this only navigates up one level; no create request is sent from here.
		app.findViewById(R.id.create_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Nav.up(1);
			}
		});
	}
	
	@Override
	public String fragmentTitle() {
		return app.getString(R.string.new_group);
	}
	
	@Override
	public int START_N() {
		// Player offsets start at 0, as in every other getPlayers list.
		return 0;
	}
	
	@Override
	protected BaseDo listAPI(int which, String start, String end, String... strings) {
		// Only start and end affect the query; which and strings are ignored.
		return API.getPlayersByTag().limit(start, end);
	}
	
	@Override
	protected int getFragmentID() {
		return R.layout.fragment_group;
	}
	
	@Override
	public String toString() {
		return "Creazione gruppo";
	}
}
