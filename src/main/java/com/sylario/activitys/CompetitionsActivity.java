/*
 * Opens the competitions list fragment inside MainActivity's screen, and only when no fragment
 * exists yet, so a recreated activity keeps its restored one.
 */
package com.sylario.activitys;

import android.os.Bundle;

import com.sylario.utils.Base;
import com.sylario.utils.Nav;

public class CompetitionsActivity extends MainActivity  {

	public static CompetitionsActivity get() {
		return (CompetitionsActivity) Base.getApp(); 
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(0);
		if (!hasFragment()) setFragment(Nav.getCompetitionsFragment(0, null));
		
	}


}
