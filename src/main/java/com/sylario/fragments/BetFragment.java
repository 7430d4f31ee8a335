/*
 * Shows one bet with its comments. headAPI loads the bet for bid and headPost draws it into
 * header[0], while listAPI fetches the comments for the same bid into the list. A one-item
 * BetAdapterRecycler that always returns currentBet binds that header, and its change observer
 * redraws it. Posting a comment sends it, clears currentBet and reloads once the server answers,
 * refreshing header and list. When the logged-in user owns the bet, headPost subscribes once to
 * live bet updates and merges them into currentBet, and onPause and onResume stop and restart the
 * live timer.
 */
package com.sylario.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.BetAdapterRecycler;
import com.sylario.adapters.CommentAdapter;
import com.sylario.adapters.TagAdapter;
import com.sylario.objects.BetElement;
import com.sylario.objects.CommentElement;
import com.sylario.objects.TagElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingListFragment;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;

import widgets.EditTagText;

public class BetFragment extends LoadingListFragment<CommentElement, CommentAdapter> {
    public static final String HIDE_BET = "hide";

    /**
     * Empty means no bet id was passed, and onActivityCreated then navigates up.
     */
    private String bid = "";
    private BetAdapterRecycler bet_adapter;
    BetAdapterRecycler.BetViewHolder betHolder;

    private EditTagText comment_txt;
    private Button comment_btn;
    boolean commentAction = false;
    BetElement currentBet = null;

    public String fragmentTitle() {
        return CopyUtils.capitalizeFirst(getString(R.string.bet));
    }


    protected void handleBundle(Bundle bundle) {
        // A missing "bid" becomes empty; "comment" keeps its false default when the key is absent,
        // and HIDE_BET defaults to false.
        bid = bundle.getString("bid");
        if (bid == null) bid = "";

        if (bundle.containsKey("comment"))
            commentAction = bundle.getBoolean("comment");
        hideBet = bundle.getBoolean(HIDE_BET, false);
    }

    boolean hideBet;

    @Override
    protected CommentAdapter getAdapt(int pos) {
        return new CommentAdapter(aList.get(pos));
    }

    @Override
    public int START_N() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (bid.equals("")) {
            Nav.up(1);
        }
        if (hideBet) {
            // Removes the bet header from the list, though headPost still binds header[0] when the
            // bet loads.
            it(activeList()).removeHeaderView(header[0]);
        }
        // getItem ignores the index and returns currentBet, so binding position 0 always draws the
        // latest loaded bet.
        bet_adapter = new BetAdapterRecycler(null) {
            @Override
            protected Context getContext() {
                return BetFragment.this.getContext();
            }

            @Override
            public BetElement getItem(int i) {
                return currentBet;
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        };
        // Any data-change notification from this adapter redraws the header from currentBet.
        bet_adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headPost(currentBet);
                super.onChanged();

            }
        });
        bet_adapter.noComment = true;
        bet_adapter.setBetSingleLine(false);
        comment_txt = ((EditTagText) app.findViewById(R.id.postcomment_txt));
        comment_txt.setAdapter(new TagAdapter(new ArrayList<TagElement>()) {
            @Override
            protected void selectItemAPI10(TagElement el) {
                comment_txt.addTag(el);
            }
        });
        comment_btn = ((Button) app.findViewById(R.id.postcomment_btn));
        comment_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends only when a bet is loaded and the tagged text is not blank.
                if (currentBet != null && !comment_txt.getTextWithTags().trim().equals("")) {
                    API.addComment().put("betId", bid).put("text", comment_txt.getTextWithTags()).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                        public void onComplete(Boolean result) {
                            // Skips the reload if the fragment was detached while the request ran.
                            if (isAdded())
                                reload();
                        }
                    });
                    // Clearing currentBet right after sending makes a second tap before the reload
                    // fail the check above.
                    currentBet = null;
                    comment_txt.setText("");
                }
            }
        });
        // Focus and the soft keyboard are requested in a Runnable posted 125 ms later rather than
        // immediately.
        if (commentAction)
            comment_txt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    comment_txt.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(comment_txt, 0);
                }
            }, 125);
        app.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.up(1);
            }
        });
        DoHead();
    }

    @Override
    public void reload() {
        DoHead();
        super.reload();
        if (comment_txt != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(comment_txt.getWindowToken(), 0);
        }
        if (mainList != null && it(0) != null)
            it(0).smoothScrollToPosition(it(0).getCount() + it(0).getHeaderViewsCount() + 10);
    }

    @Override
    protected void extraUpdate() {
        DoHead();
    }


    @Override
    protected BaseDo listAPI(int which, String start, String items, String... params) {
        // Fetches comments for this bid by start offset and count; START_N makes the offset begin
        // at 0.
        return API.getBetComments().limit(start, items).put("betId", bid);
    }

    @Override
    protected BaseDo headAPI(Object... params) {
        return API.getSingleBet().put("betId", bid);
    }

    boolean registered = false;

    /**
     * Casts the head result to BetElement; a null result leaves the header untouched. The view
     * holder is created once over header[0] and then reused.
     */
    @Override
    protected void headPost(Object head) {
        currentBet = (BetElement) head;
        if (currentBet != null) {
            if (betHolder == null)
                betHolder = new BetAdapterRecycler.BetViewHolder(header[0]);
            bet_adapter.onBindViewHolder(betHolder, 0);
            // Clears any click listener so tapping the header on this screen does nothing.
            header[0].setOnClickListener(null);
            header[0].setClickable(false);
            // headPost runs on every refresh, but registered limits this to one subscription per
            // fragment instance, and only the bet's owner subscribes.
            if (!registered && API.loggedUser != null && currentBet.user_id == API.loggedUser.id) {
                API.registerForBet(currentBet.bet_id, new API.OnBetListener() {
                    @Override
                    public void onBet(BetElement bet) {
                        if (currentBet != null) {
                            currentBet.last_update = bet.last_update;
                            currentBet.state = bet.state;
                            currentBet.count_like = bet.count_like;
                            currentBet.count_comment = bet.count_comment;
                            currentBet.count_copy = bet.count_copy;
                            currentBet.is_liked = bet.is_liked;
                            // Replaces each single bet whose id matches one in the update and
                            // leaves the rest; ids only in the update are not added. With ids
                            // [1,2] updated by [2,3], only 2 is replaced.
                            for (int i = 0; i < currentBet.single_bets.length; i++)
                                for (int j = 0; j < bet.single_bets.length; j++)
                                    if (currentBet.single_bets[i].id == bet.single_bets[j].id) {
                                        currentBet.single_bets[i] = bet.single_bets[j];
                                        break;
                                    }
                            // Redraws the header with the merged data.
                            headPost(currentBet);
                        }
                    }
                });
                registered = true;
            }
        }
    }

    @Override
    public void onPause() {
        // The live timer and cached live bets are dropped only if live updates were running.
        if (MainActivity.liveStarted) {
            MainActivity.stopTimer();
            API.liveBets.clear();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Redraws the header and restarts live checking only once a bet has loaded.
        if (currentBet != null) {
            headPost(currentBet);
            MainActivity.checkLiveBets();
            MainActivity.startTimer(false);
        }
        super.onResume();
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_bet;
    }

    @Override
    protected int getHeader(int q) {
        return R.layout.header_bet;
    }

    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    public String toString() {
        return "Schedina singola";
    }
}
