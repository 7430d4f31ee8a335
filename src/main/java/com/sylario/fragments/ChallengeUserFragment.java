/*
 * Shows the list of players who can be challenged, narrowed by the text typed in the activity's
 * search box. Each keystroke restarts a 500 ms timer; when it fires, the list is emptied and
 * reloaded, and listAPI adds the typed text as a filter on the players request. On start it clears
 * any user already chosen in a hosting ChallengeActivity.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sylario.R;
import com.sylario.activitys.ChallengeActivity;
import com.sylario.objects.ChallengeUserElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.adapters.ElementAdapter;
import com.brirenex.cavagrande.fragments.LoadingListFragment;

public class ChallengeUserFragment extends LoadingListFragment<ChallengeUserElement, ElementAdapter<ChallengeUserElement>>
{
    /**
     * Looked up in the activity's views in onActivityCreated and null before that, which is why
     * listAPI checks it for null.
     */
    EditText search_txt;

    @Override
    public String fragmentTitle()
    {
        return app.getString(R.string.challenge_user);
    }

    @Override
    protected BaseDo listAPI(int which, String start, String items, String... args)
    {
        // The request is always the players request; only non-empty search text adds a filter, so
        // an empty box lists players unfiltered.
        API.Do request = API.getChallengePlayers();
        if (search_txt != null && search_txt.getText().length() > 0)
            request.filter("" + search_txt.getText(), "", "");

        return request;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Clears any earlier pick so the challenge screen starts with no user selected.
        if (app instanceof ChallengeActivity)
            ((ChallengeActivity)app).setUser(null);

        search_txt = app.findViewById(R.id.search_txt);

        search_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including a deletion, restarts the delay rather than querying
                // immediately.
                search();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler search_timeHandler = new Handler();
    private Runnable updateSearch = new Runnable() {
        public void run() {
            executeSearch();
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A search still waiting for the pause in typing is dropped with the screen.
        search_timeHandler.removeCallbacks(updateSearch);
    }

    private void search()
    {
        //reset search timer
        search_timeHandler.removeCallbacks(updateSearch);
        // Removing the pending run before posting means only the last change triggers a query:
        // typing "abc" with gaps under 500 ms searches once, 500 ms after "c".
        search_timeHandler.postDelayed(updateSearch, 500);
    }

    private void executeSearch()
    {
        // The old rows are cleared and the adapter notified before reloading, so results for
        // earlier text are not shown next to new ones.
        resetSearch();
        reload();
    }

    protected void resetSearch()
    {
        activeAdapter().clear();
        activeAdapter().notifyDataSetChanged();
    }

    @Override
    public int START_N()
    {
        return 0;
    }

    @Override
    protected int getFragmentID()
    {
        return R.layout.fragment_challenge_user;
    }

    /**
     * Utilizzo della paginazione fornita dalle API se =true
     */
    @Override
    public boolean isPaged()
    {
        return false;
    }

    @Override
    public String toString() {
        return "Sfida utente";
    }
}
