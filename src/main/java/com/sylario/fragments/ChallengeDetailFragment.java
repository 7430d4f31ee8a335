/*
 * Shows one challenge, loaded by the id passed in the bundle, in one of two layouts.
 * onActivityCreated binds a scroll view used for open invitations and a list with an inflated
 * header used for other states, and hides both until data arrives. headAPI builds the
 * getChallengeById request, and headPost casts its result to SingleChallengeElement: an "open"
 * challenge fills the scroll view with both players and the accept and reject buttons, and any
 * other state fills the list with the challenge's bets, topped by a result header for win, lose or
 * draw.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylario.R;
import com.sylario.activitys.ChallengeActivity;
import com.sylario.adapters.BetAdapterRecycler;
import com.sylario.objects.BetElement;
import com.sylario.objects.SingleChallengeElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;

import widgets.HeaderFooterRecyclerView;

public class ChallengeDetailFragment extends BaseFragment {
	
	long challengeId = 0;
	
	TextView name_txt, name2_txt;
	ImageView avatar_img, avatar2_img;
	
	SingleChallengeElement challenge = null;
	
	ArrayList<BetElement> array;
	BetAdapterRecycler adapter;
	
	TextView title_txt, Hjackpot2_txt, jackpot2_txt;
	TextView spur_txt, Hspur_txt;
	TextView Htitle_txt;
	
	View buttons_lay;
	Button reject_btn, accept_btn;
	
	HeaderFooterRecyclerView view_lst;
	View header_lay;
	ScrollView view_scr;
	
	@Override
	public String fragmentTitle() {
		return app.getString(R.string.challenge_detail);
	}
	
	@Override
	protected void handleBundle(Bundle bundle) {
		// Without the key the id stays 0, which the check in onActivityCreated treats as invalid.
		if(bundle.containsKey("challengeId")) challengeId = bundle.getLong("challengeId");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(challengeId < 1) Nav.up(1);
		
		// Clears any challenger the activity holds, so only a later accept in this screen sets
		// one.
		if(app instanceof ChallengeActivity) ((ChallengeActivity)app).setUser(null);
		
		view_lst = app.findViewById(R.id.view_lst);
		view_scr = app.findViewById(R.id.view_scr);
		
		// These lookups are scoped to view_scr because the header inflated below reuses the ids
		// title_txt, spur_txt and jackpot2_txt.
		title_txt = view_scr.findViewById(R.id.title_txt);
		spur_txt = view_scr.findViewById(R.id.spur_txt);
		jackpot2_txt = view_scr.findViewById(R.id.jackpot2_txt);
		avatar_img = view_scr.findViewById(R.id.avatar_img);
		name_txt = view_scr.findViewById(R.id.name_txt);
		name2_txt = view_scr.findViewById(R.id.name2_txt);
		avatar2_img = view_scr.findViewById(R.id.avatar2_img);
		buttons_lay = view_scr.findViewById(R.id.buttons_lay);
		reject_btn = view_scr.findViewById(R.id.reject_btn);
		accept_btn = view_scr.findViewById(R.id.accept_btn);
		
		view_lst.setVisibility(View.GONE);
		view_scr.setVisibility(View.GONE);
		
		array = new ArrayList<>();
		adapter = new BetAdapterRecycler(array);
		// Inflating with view_lst as parent but not attaching it gives the header proper layout
		// params; addHeader then places it in the list.
		header_lay = getLayoutInflater(savedInstanceState).inflate(R.layout.header_challenge_detail, view_lst, false);
		header_lay.setVisibility(View.GONE);
		Hjackpot2_txt = header_lay.findViewById(R.id.jackpot2_txt);
		Htitle_txt = header_lay.findViewById(R.id.title_txt);
		Hspur_txt = header_lay.findViewById(R.id.spur_txt);
		view_lst.addHeader(header_lay);
		
		view_lst.setAdapter(adapter);
		
		DoHead();
	}
	
	protected BaseDo headAPI(Object... parameters) {
		return API.getChallengeById().put("challengeId", ""+challengeId);
	}
	protected void headPost(Object result) {
		if(result != null){
			challenge = (SingleChallengeElement)result;
			
			if(challenge.state.equals("open")){
				view_lst.setVisibility(View.GONE);
				view_scr.setVisibility(View.VISIBLE);
				
				int pos = 0;
				// pos picks the other player. If the logged user is users[0], pos is 1 and the
				// challenge is waiting for them to accept. Otherwise pos is 0 and the other player
				// challenged the logged user, which shows the spur text and the accept and reject
				// buttons.
				if(challenge.users[0].id == API.loggedUser.id) pos = 1;
				
				UserElement ue = challenge.users[pos];
				
				title_txt.setText(app.getString(pos ==  0 ? R.string.challenged_you : R.string.challenge_not_yet_accepted, ue.getName()));
				spur_txt.setVisibility(pos != 0 ? View.INVISIBLE : View.VISIBLE);
				jackpot2_txt.setText(CopyUtils.getVal(challenge.jackpot));
				
				// Clearing the bitmap first keeps the previous picture from showing while
				// ImageLoader fetches the new one. The avatars always follow array order, whatever
				// pos is.
				avatar_img.setImageBitmap(null);
				ImageLoader.getInstance().displayImage(challenge.users[0].getPhoto(), avatar_img);
				name_txt.setText(challenge.users[0].getName());
				name2_txt.setText(challenge.users[1].getName());
				avatar2_img.setImageBitmap(null);
				ImageLoader.getInstance().displayImage(challenge.users[1].getPhoto(), avatar2_img);
				
				buttons_lay.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
				
				reject_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						API.refuseChallengeRequest().put("challengeId", ""+challengeId).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
							public void onComplete(Boolean result) {
								// Only a refusal the server accepted navigates and shows the toast;
								// a failed one keeps the challenge on screen.
								if (result != null && result) {
									Nav.up(1);
									Toast.makeText(app, R.string.rejected_challenge, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				});
				
				accept_btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Accepting makes no request here: the challenger and the jackpot are handed
						// on, and the bet played against them answers the challenge.
						if (app instanceof ChallengeActivity) {
							((ChallengeActivity) app).setUser(ue);
							((ChallengeActivity) app).setJackpot(challenge.jackpot);
						}
						Nav.championship(2);
					}
				});
			}else{
				view_lst.setVisibility(View.VISIBLE);
				view_scr.setVisibility(View.GONE);
				
				// Only these three types get the result header; the switch below covers exactly
				// the same set, so title and pitch are always set when it runs.
				if(challenge.type.equals("win") || challenge.type.equals("lose") || challenge.type.equals("draw")){
					header_lay.setVisibility(View.VISIBLE);
					Hjackpot2_txt.setText(CopyUtils.getVal(challenge.jackpot));
					
					int title = 0, pitch = 0;
					switch(challenge.type){
						case "win":
							title = R.string.you_win;
							pitch = R.string.win_challenge_text;
							break;
						case "lose":
							title = R.string.you_lose;
							pitch = R.string.lose_challenge_text;
							break;
						case "draw":
							title = R.string.you_draw;
							pitch = R.string.draw_challenge_text;
							break;
					}
					
					Htitle_txt.setText(title);
					Hspur_txt.setText(pitch);
				}else{
					header_lay.setVisibility(View.GONE);
				}
				
				// The list is rebuilt from scratch, and null bets are skipped, before a single
				// change notice.
				adapter.clear();
				for(BetElement be : challenge.bets) if(be != null) adapter.add(be);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Supplies the layout that holds view_lst and view_scr.
	 */
	@Override
	protected int getFragmentID() {
		return R.layout.fragment_challenge_detail;
	}
	
	@Override
	public String toString() {return "Dettaglio sfida";}
}
