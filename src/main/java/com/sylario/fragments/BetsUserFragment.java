/*
 * Shows one player's bets in a single list, with the shared BetsFragment.FilterHandler header
 * minus its who group, and sends the player id from the bundle with every request. If that player
 * is the logged-in user, each bet not yet won or lost is registered with API for live updates as
 * items are handled, and listPost then starts MainActivity's live timer. onPause, reload and
 * extraUpdate stop the timer and clear API.liveBets, and onResume registers the remembered bets
 * again. Each update is copied into the BetElement already in the list, and that list's adapter is
 * refreshed.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.BetAdapterRecycler;
import com.sylario.objects.BetElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingRecycleFragment;
import com.brirenex.cavagrande.utils.RecyclerSpacesDecorations;
import com.brirenex.cavagrande.utils.Utils;

import java.util.ArrayList;

import widgets.CustomRecyclerView;

public class BetsUserFragment extends LoadingRecycleFragment<BetElement, BetAdapterRecycler>
        implements UserFragment.ScrollableInterface {

    /**
     * An empty pid means no player; onActivityCreated then navigates up.
     */
    private String pid = "";

    BetsFragment.FilterHandler filters;
    /**
     * Bets that already have a live listener, compared by RegisteredBet.equals; cleared on reload
     * and extraUpdate, but kept across pause so onResume can register them again.
     */
    ArrayList<RegisteredBet> registered = new ArrayList<>();
    UserElement t = null;

    @Override
    protected void handleBundle(Bundle bundle) {
        pid = bundle.getString("pid");
        // A missing "pid" key gives null, which is turned into "" so the equals checks later
        // cannot throw.
        if (pid == null) pid = "";
    }

    @Override
    protected BetAdapterRecycler getAdapt(int list) {
        return new BetAdapterRecycler(aList.get(list));
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_userbets;
    }

    @Override
    protected int getHeader(int num) {
        return R.layout.header_bets;
    }

    @Override
    public int START_N() {
        return 0;
    }

    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    public String toString() {
        return "Lista schedine utente";
    }

    @Override
    public String fragmentTitle() {
        return app.getString(R.string.betcards);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Returning here leaves filters null, so DoList stays blocked and nothing loads for a
        // missing player.
        if (pid.equals("")) {
            Nav.up(1);
            return;
        }

        // Adds 25 dp of spacing, converted to pixels, between items of the only list.
        int spaces = Utils.convertDpToPixel(25.0F);
        it(0).addItemDecoration(new RecyclerSpacesDecorations.SpacesItemDecorationLinear(spaces, true));

        filters = new BetsFragment.FilterHandler(header[0].findViewById(R.id.filter_btn), header[0].findViewById(R.id.filter_lay)) {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                reload();
            }

            @Override
            public void onClick(View v) {
                // If the panel is closed and the list is scrolled past the header, opening the
                // panel would push the rows down. After its next layout the list scrolls by the
                // panel height to keep the same rows in view. For example, with a 300 px header,
                // 900 px scrolled and a 200 px panel, it scrolls 200 px. The listener removes
                // itself, so it runs once.
                if (!filter_lay.isShown() && header[0].getHeight() < ((CustomRecyclerView) it(0)).getRecyclerScrollY())
                    filter_lay.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            it(0).scrollBy(0, filter_lay.getHeight());
                            filter_lay.removeOnLayoutChangeListener(this);
                        }
                    });
                // The base toggle then shows or hides the panel and sets the button's selected
                // state.
                super.onClick(v);
            }
        };
        // The player is fixed by pid, so the who filter is not offered.
        filters.who_grp.setVisibility(View.GONE);

        // Loading starts only now that filters exists.
        loadContent();
    }

    @Override
    public void DoList() {
        if (filters!=null)
            super.DoList();
    }

    @Override
    public void reload() {
        // Registrations are cleared before the reload so the new results register again in
        // handleSingleItem.
        registered.clear();
        stopLive();
        super.reload();
    }

    @Override
    protected void extraUpdate() {
        registered.clear();
        stopLive();
    }

    @Override
    protected BaseDo listAPI(int list, String num, String size, String... args) {

        String state = filters.getState();
        String most = filters.getMost();
        String quotation = filters.getQuote();
        String matchCount = filters.getMatch();
        String origin = filters.getOrigin();
        // Unlike BetsFragment, the state comes from the state group, and origin and playerId are
        // sent instead of userFilter.
        return API.getBets().limit(num, size).state(state, most).put("playerId", pid).put("quotation", quotation).put("matchCount", matchCount).put("origin", origin);
    }

    @Override
    public View getScrollableView() {
        return it(0);
    }

    @Override
    protected BetElement handleSingleItem(final BetElement betElement, final int position, final int list) {

        final RegisteredBet registeredBet = new RegisteredBet(betElement.bet_id, list, betElement, position);

        // Live updates only for the logged user's own bets that are not settled yet
        if (!registered.contains(registeredBet) && API.loggedUser != null && pid.equals(API.loggedUser.id + "") && !betElement.state.equals("lose") && !betElement.state.equals("win")) {
            // The update is written into the same BetElement object the list holds, so
            // notifyDataSetChanged shows it. Each existing single bet is replaced by the first new
            // one with the same id; a new single bet with no matching id is not added.
            API.registerForBet(betElement.bet_id, new API.OnBetListener() {
                @Override
                public void onBet(BetElement newElement) {
                    BetElement exElement = registeredBet.element;
                    exElement.last_update = newElement.last_update;
                    exElement.state = newElement.state;
                    exElement.count_like = newElement.count_like;
                    exElement.count_comment = newElement.count_comment;
                    exElement.count_copy = newElement.count_copy;
                    exElement.is_liked = newElement.is_liked;

                    for (int ex = 0; ex < exElement.single_bets.length; ex++)
                        for (int newex = 0; newex < newElement.single_bets.length; newex++)
                            if (exElement.single_bets[ex].id == newElement.single_bets[newex].id) {
                                exElement.single_bets[ex] = newElement.single_bets[newex];
                                break;
                            }
                    adapt.get(registeredBet.list).notifyDataSetChanged();
                }
            });
            // Recorded after registering, so handling the same bet again at the same list and
            // position does not register it twice.
            registered.add(registeredBet);
        }

        return super.handleSingleItem(betElement, position, list);
    }

    @Override
    protected BetElement[] listPost(int list, BetElement[] elements) {
        // The timer starts only if at least one bet was registered while this batch was handled.
        BetElement[] ret = super.listPost(list, elements);
        if (registered.size() > 0)
        {
            MainActivity.checkLiveBets();
            MainActivity.startTimer(false);
        }
        return ret;
    }

    void stopLive() {
        // Only acts while the timer runs, and clears API.liveBets while keeping registered, so
        // startLive can restore the listeners.
        if (MainActivity.liveStarted)
        {
            MainActivity.stopTimer();
            API.liveBets.clear();
        }
    }

    @Override
    public void onPause() {
        stopLive();
        super.onPause();
    }

    void startLive()
    {
        // stopLive cleared API.liveBets, so each remembered bet gets a new listener that applies
        // updates the same way as in handleSingleItem, and the timer starts again.
        if (registered.size() > 0) {
            for (final RegisteredBet registeredBet : registered)
                API.registerForBet(registeredBet.id, new API.OnBetListener() {
                    @Override
                    public void onBet(BetElement newElement) {
                        BetElement exElement = registeredBet.element;
                        exElement.last_update = newElement.last_update;
                        exElement.state = newElement.state;
                        exElement.count_like = newElement.count_like;
                        exElement.count_comment = newElement.count_comment;
                        exElement.count_copy = newElement.count_copy;
                        exElement.is_liked = newElement.is_liked;

                        for (int ex = 0; ex < exElement.single_bets.length; ex++)
                            for (int newex = 0; newex < newElement.single_bets.length; newex++)
                                if (exElement.single_bets[ex].id == newElement.single_bets[newex].id) {
                                    exElement.single_bets[ex] = newElement.single_bets[newex];
                                    break;
                                }
                        adapt.get(registeredBet.list).notifyDataSetChanged();
                    }
                });
            MainActivity.checkLiveBets();
            MainActivity.startTimer(false);
        }
    }

    @Override
    public void onResume() {
        // Live updates restart before the base resume, and then the navbar is updated to menu
        // position 3; app must be a MainActivity for the cast.
        startLive();
        super.onResume();
        ((MainActivity) app).menuPos = 3;
        ((MainActivity) app).updateNavbar();
    }

    /**
     * Does the same as FilterHandler.anim, but loads the animation through this fragment's app.
     */
    public void anim(View anim, int id) {
        Animation animation = AnimationUtils.loadAnimation(app, id);
        if (animation == null)
            return;
        animation.reset();
        if (anim != null) {
            anim.clearAnimation();
            anim.startAnimation(animation);
        }
    }


    /**
     * Links a live listener to the BetElement it updates and to the list whose adapter is
     * refreshed.
     */
    class RegisteredBet {
        long id;
        BetElement element;
        int list;
        int position;

        public RegisteredBet(long id, int list, BetElement el, int pos) {
            this.id = id;
            this.list = list;
            this.position = pos;
            this.element = el;
        }

        @Override
        public boolean equals(Object object) {
            // The element is not compared, so the same bet id at positions 2 and 5 counts as two
            // separate registrations.
            RegisteredBet r = (RegisteredBet) object;
            return r.id == this.id && r.list == list && r.position == position;
        }
    }
}
