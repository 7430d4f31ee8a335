/*
 * Runs a live user search from the EditText found in the given root layout and shows the results
 * in a full-screen popup. The first text change builds the popup, moves the EditText into it in
 * place of a placeholder, widens it and opens the keyboard. Later changes only restart a 500 ms
 * timer, after which executeSearch either asks for at least three characters or fetches matching
 * players in the background. Choosing a result navigates to that user and closes the popup;
 * dismissing the popup moves the field back. The typed text is held in a static field, so a new
 * Searcher starts with the last query.
 */
package com.sylario.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.adapters.SearchAdapter;
import com.sylario.objects.UserElement;
import com.brirenex.cavagrande.utils.NetUtils;
import com.brirenex.cavagrande.utils.NetUtils.AsyncAction;
import com.brirenex.cavagrande.utils.NetUtils.RequestListener;
import com.brirenex.cavagrande.utils.Utils;

import java.util.ArrayList;

import widgets.ResizeWidthAnimation;

public class Searcher{
	public interface OffsetGetter{
		public int getOffset();
	}
	View root_lay;
	View headerView, popupView, clearsearch_btn, close_btn;
    EditText search_txt, placeholder_searchtext;
    PopupWindow popupWindow;
    ListView searchlist;
    SearchAdapter searchAdapter;
    /**
     * The same list backs searchAdapter, so resetSearch clears it directly and then notifies the
     * adapter.
     */
    ArrayList searchArray;
    TextView emptySearch;
    private Handler search_timeHandler = new Handler();
    private Runnable updateSearch = new Runnable() {
        public void run(){
            executeSearch();
        }
    };
    /**
     * Static, so it is shared by all Searcher instances and keeps its value after this one is
     * gone.
     */
    static String text_search = "";
    private String search_str;
	
	/**
	 * True from preparePopupSearch until the popup is closed through stopSearch or the back key;
	 * it guards every dismiss call.
	 */
	boolean havePopSearch = false;
	OffsetGetter searchOffset;
	
	public Searcher(View root_lay, OffsetGetter searchOffset){
		// Without a getter the offset is 0, so the list slide animations move nothing.
		this.searchOffset = searchOffset!=null ? searchOffset : new OffsetGetter() {
			
			@Override
			public int getOffset() {
				return 0;
			}
		};
		this.root_lay = root_lay;
		
		search_txt = root_lay.findViewById(R.id.search_txt);
		// The text is set before the watcher is attached, so restoring the query starts no search.
		search_txt.setText(text_search);
	    
		searchArray = new ArrayList();
	    searchAdapter = new SearchAdapter(searchArray);
	    
	    
	    
		TextWatcher searchWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The handler reads search_txt and ignores its argument, so it returns early
				// whenever the field still equals the last seen text.
				if(text_search.equals(search_txt.getText().toString()))
					return;
				text_search = search_txt.getText().toString();
				
				if(clearsearch_btn != null){
					clearsearch_btn.setVisibility(search_txt.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
					clearsearch_btn.bringToFront();
				}
				
				// The tag is true only while the field sits in the popup, so the popup is built
				// once per opening and later keystrokes only search.
				if(search_txt.getTag() == null || (search_txt.getTag() != null && !(Boolean) search_txt.getTag())){
					final int init_size = search_txt.getWidth();
					// The field widens to the screen width minus the search padding and margin on
					// both sides; for example, a 1080 px screen with 16 px padding and 8 px margin
					// gives 1080 - 32 - 16 = 1032 px.
					final int final_size = (int) (Utils.getScreenWidth() - 2*Base.getApp().getResources().getDimension(R.dimen.search_padding) - 2*Base.getApp().getResources().getDimension(R.dimen.search_margin));
					
					preparePopupSearch(init_size, final_size);
					
					
					popupWindow.setFocusable(true);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.showAtLocation(root_lay, Gravity.NO_GRAVITY, 0, 0);

					search_txt.setFocusable(true);
		    		search_txt.setFocusableInTouchMode(true);
					
					Log.d("CS", "final: " + final_size + ", init: " + init_size);
					L.d("scroll: "+ searchOffset.getOffset());
					// The list starts shifted up by the offset and slides to its place over 50 ms.
					final TranslateAnimation transAnim = new TranslateAnimation(0, 0, -searchOffset.getOffset(), 0);
					transAnim.setDuration(50);
					searchlist.startAnimation(transAnim);
					
					// Animazione di "allargamento" del campo EditText
					ResizeWidthAnimation openAnim = new ResizeWidthAnimation(search_txt, init_size, final_size);
					openAnim.setDuration(50);
				    openAnim.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							search_txt.requestFocus();
							InputMethodManager imm = (InputMethodManager)Base.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(search_txt, 0);
							
						}
					});
					search_txt.startAnimation(openAnim);
				}
				
				search();
				
			}
		};
		search_txt.addTextChangedListener(searchWatcher);
		
		search_txt.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes are ignored while the popup is showing.
				if(popupWindow!=null && popupWindow.isShowing()) return;
				if(hasFocus){
					searchWatcher.afterTextChanged(null);
				}
			}
		});
	    // Matches the padding given to the placeholder in preparePopupSearch, so the two fields
	    // line up.
	    search_txt.setPadding(Utils.convertDpToPixel(26), 0, Utils.convertDpToPixel(40), 0);
	}
	
	/**
	 * Inflates new popup views on each call and swaps the EditText with the popup's placeholder.
	 * The placeholder goes into the field's old parent and the field into the popup, so the same
	 * EditText, with its text and listeners, keeps working there. addView without an index appends
	 * each view as its parent's last child.
	 */
	void preparePopupSearch(int init_size, final int final_size){
		LayoutInflater layoutInflater = LayoutInflater.from(root_lay.getContext());
		popupView = layoutInflater.inflate(R.layout.alert_search, null);
		searchlist = popupView.findViewById(R.id.search_lst);
	
		emptySearch = popupView.findViewById(R.id.empty);
		
		headerView = layoutInflater.inflate(R.layout.header_menu, null);
		
		searchlist.addHeaderView(headerView);
		
		clearsearch_btn = popupView.findViewById(R.id.clearsearch_btn);
		clearsearch_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getVisibility() == View.VISIBLE)
					search_txt.setText("");
			}
		});
		
		close_btn = popupView.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopSearch();
			}
		});
		close_btn.setVisibility(View.VISIBLE);
		
		placeholder_searchtext = popupView.findViewById(R.id.search_txt);
		placeholder_searchtext.setVisibility(View.INVISIBLE);
		placeholder_searchtext.setPadding(Utils.convertDpToPixel(26), 0, Utils.convertDpToPixel(40), 0);
		
		// Set before the views are swapped, marking the field as being in the popup.
		search_txt.setTag(true);
		
		ViewGroup parent = (ViewGroup) search_txt.getParent();
		if(parent!=null){
			parent.removeView(search_txt);
		}
		ViewGroup popupParent = (ViewGroup) placeholder_searchtext.getParent();
		if(popupParent!=null){
			popupParent.removeView(placeholder_searchtext);
			
			if(parent!=null){
				parent.addView(placeholder_searchtext);
			}
			
			popupParent.addView(search_txt);
		}
		
		
		popupWindow = new PopupWindow(
				  popupView, 
				  LayoutParams.MATCH_PARENT, 
				  LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// On dismiss, the open animations run in reverse with the same two widths, the tag is
		// cleared and the two fields swap back to their first parents.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				final TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, -searchOffset.getOffset());
				transAnim.setDuration(50);
				searchlist.startAnimation(transAnim);
				
				ResizeWidthAnimation closeAnim = new ResizeWidthAnimation(search_txt, final_size, init_size);
				closeAnim.setDuration(50);
				search_txt.startAnimation(closeAnim);
				
				search_txt.setTag(false);
				
				ViewGroup popupParent = (ViewGroup) search_txt.getParent();
				if(popupParent!=null){
					popupParent.removeView(search_txt);
				}
				ViewGroup parent = (ViewGroup) placeholder_searchtext.getParent();
				if(parent!=null){
					parent.removeView(placeholder_searchtext);
					
					if(popupParent!=null){
						popupParent.addView(placeholder_searchtext);
					}
					
					parent.addView(search_txt);
				}
				
				
			}
		});
		searchlist.setAdapter(searchAdapter);
		
		searchlist.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long uid) {
				// Positions include the header row, which is subtracted before indexing the
				// adapter; a tap on the header itself opens nothing.
				if (pos < searchlist.getHeaderViewsCount()) return;
				UserElement el = searchAdapter.getItem(pos - searchlist.getHeaderViewsCount());
				Nav.click("user", "" + el.id, el.getName());
				
                stopSearch();
			}
		});
		
		havePopSearch = true;
	}
	
	/**
	 * Dismissing the popup runs the listener set in preparePopupSearch, which moves the field
	 * back.
	 */
	public void stopSearch(){
		if(havePopSearch){
			popupWindow.dismiss();
			havePopSearch = false;
		}
	}
	
	/**
	 * Back closes an open popup and consumes the key. A short menu press is consumed only while
	 * the field has focus; a long press and every other key are passed on.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK && havePopSearch){
			popupWindow.dismiss();
			havePopSearch = false;
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.isLongPress()) {
                return false;
            } else {
            	if(search_txt.hasFocus()){
            		return true;
            	}else{
            		return false;
            	}
            }
        }
		return false;
	}
	
	
	private void search() {
        // Each keystroke cancels the pending run, so typing "abc" quickly starts only one search,
        // 500 ms after the "c".
        search_timeHandler.removeCallbacks(updateSearch);

        // Run the search only after a short pause in typing
        search_timeHandler.postDelayed(updateSearch, 500);
    }
	
	/**
	 * Queries shorter than three characters show a hint and send no request. Longer ones set the
	 * empty label to "no result" but hide it, so loadSearch can show it if nothing comes back. It
	 * uses emptySearch, which exists only after preparePopupSearch.
	 */
	private void executeSearch() {
    	
        if (search_txt.getText().toString().equals("")) {
        	search_str = "";
        }else
        {
        	search_str = search_txt.getText().toString();
        }
        resetSearch();
        if (search_str.length() < 3){
			emptySearch.setText(R.string.write_at_least_three);
			emptySearch.setVisibility(View.VISIBLE);
		}
		else{
			emptySearch.setText(R.string.no_result);
			emptySearch.setVisibility(View.INVISIBLE);
			loadSearch();
		}
    }
	
	protected void resetSearch() {
		searchArray.clear();
		searchAdapter.notifyDataSetChanged();
    }
	
	/**
	 * The background step reads search_str when it runs. A failed request returns null, which the
	 * completion step treats like an empty result and shows the empty label.
	 */
	protected void loadSearch() {
    	NetUtils.doAsync(new RequestListener<UserElement[]>() {
			
			@Override
			public void onComplete(UserElement[] result) {
				// Earlier results are dropped before the new ones are added.
				searchAdapter.clear();

				if (result != null && result.length > 0) {
					emptySearch.setVisibility(View.INVISIBLE);
					
					for (UserElement p : result) {
						searchAdapter.add(p);
					}
					
					
					searchAdapter.notifyDataSetChanged();

				}else emptySearch.setVisibility(View.VISIBLE);
			}
			
		}, new AsyncAction<UserElement[]>() {

			@Override
			public UserElement[] onBackgroundExecute() throws Exception {
				return API.getPlayers().filter(search_str, "", "").dai();
			}

			@Override
			public UserElement[] onBackgroundFail(Exception ex) {
				return null;
			}
		});
        
    }
}
