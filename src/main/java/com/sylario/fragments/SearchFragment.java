/*
 * Provides a user search screen as a list fragment that loads results from API.getPlayers filtered
 * by the typed text. A 300 ms debounce on the text field calls search, which stores the query in
 * searchText and calls refresh; listAPI reads searchText when building the request. A blank query
 * clears the list instead of loading it. Tapping a result opens that user through Nav.user and
 * closes the search via MainActivity. The soft keyboard is shown or hidden as the fragment's
 * hidden state changes, and autoLoad is off, so nothing loads until text is entered.
 */
package com.sylario.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.SearchAdapter;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingListFragment;

import java.util.ArrayList;

public class SearchFragment extends LoadingListFragment<UserElement, SearchAdapter> {


    /**
     * Returns false, so results are treated as one unpaged set rather than loaded page by page.
     */
    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    public int START_N() {
        return 0;
    }

    ListView listView;
    EditText searchTxt;
    
    @Override
    protected void processView(ViewGroup view) {
        super.processView(view);

        listView = view.findViewById(R.id.list_1);
        searchTxt = view.findViewById(R.id.search_txt);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is ignored, so a tap on a row that yields no user does nothing.
                UserElement user = (UserElement) parent.getAdapter().getItem(position);
                if(user == null)
                    return;
                // Concatenating with "" turns the numeric id into the String that Nav.user takes.
                Nav.user(user.id + "",user.getName());
                ((MainActivity)app).hideSearch();
            }
        });

        searchTxt.addTextChangedListener(new TextWatcher() {
            // One Handler per watcher is created with the view, so the delayed search runs on the
            // thread that built the view, and removeCallbacksAndMessages can cancel only this
            // watcher's pending search.
            Handler debounceHandler = new Handler();
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Debounce
                debounceHandler.removeCallbacksAndMessages(null);
                // Each change cancels the pending run and schedules a new one. For example, typing
                // "a", then "b" 100 ms later, queues a single search about 300 ms after the "b".
                // The runnable reads the field when it fires, not the Editable passed in.
                debounceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        search(searchTxt.getText().toString());
                    }
                }, 300);
            }
        });
    }

    /**
     * Set only by search, just before refresh, so every listAPI call sees the latest non-blank
     * query.
     */
    String searchText;
    @Override
    protected BaseDo listAPI(int request, String start, String items, String... args) {
        // The extra args are ignored; the two other filter values are always empty strings.
        return API.getPlayers().limit(start, items).filter(searchText, "", "");
    }

    @Override
    protected SearchAdapter getAdapt(ArrayList<UserElement> list) {
        return new SearchAdapter(list);
    }

    InputMethodManager imm;

    void search(String search){
        // A query of only spaces counts as empty; it resets the list and does not overwrite
        // searchText, which keeps the previous query.
        if(search.trim().isEmpty()){
            resetContent(true);
            hideFooter(activeList());
            return;
        }
        showFooter(activeList());
        // searchText has to be assigned before refresh, or the request would still filter by the
        // old text.
        searchText = search;
        refresh();
    }

    @Override
    protected boolean autoLoad() {
        // Off so that opening the screen does not fire a request while searchText is still null.
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // imm is set only in onActivityCreated, so hidden changes that arrive earlier skip the
        // keyboard handling.
        if(imm==null)
            return;
        if(hidden)
            imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        else {
            searchTxt.requestFocus();
            imm.showSoftInput(searchTxt, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        root.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)app).hideSearch();
            }
        });

        // The footer stays hidden until search shows it for a non-blank query.
        hideFooter(activeList());
    }

    @Override
    public String fragmentTitle() {
        return "Ricerca utenti";
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_search;
    }
}
