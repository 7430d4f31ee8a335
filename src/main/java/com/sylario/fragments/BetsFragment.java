/*
 * Shows bets in four recycler lists, each with its own header holding a filter panel, and builds
 * each list's request from that list's FilterHandler plus a state name picked by list index.
 * onActivityCreated creates the handlers once, hides their origin and state groups, and waits for
 * the first layout of hide_lay to pad each header and place each swipe progress bar below it. It
 * then calls DoList, which does nothing while filters[0] is still null, so loading waits for the
 * handlers. Any radio change reloads, and tapping any filter button opens or closes the panels of
 * all four lists together.
 */
package com.sylario.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.sylario.R;
import com.sylario.adapters.BetAdapterRecycler;
import com.sylario.objects.BetElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.nineoldandroids.animation.ObjectAnimator;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingRecycleFragment;
import com.brirenex.cavagrande.utils.ImageUtils;

import widgets.LineSwipe;

public class BetsFragment extends LoadingRecycleFragment<BetElement, BetAdapterRecycler> {

    /**
     * One handler per list, at the same index as the list; each slot stays null until
     * onActivityCreated fills it.
     */
    FilterHandler[] filters = new FilterHandler[numList()];
    ObjectAnimator show, hide;
    /**
     * Set on the first onActivityCreated so a later call on the same instance does not build new
     * handlers or add a second layout listener.
     */
    boolean created = false;
    View hide_lay;
    ViewGroup hide_parent;
    int[] lastScroll = new int[numList()];
    boolean shown = true;

    @Override
    protected BetAdapterRecycler getAdapt(int list) {
        return new BetAdapterRecycler(aList.get(list));
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_bets;
    }

    @Override
    protected int getHeader(int num) {
        return R.layout.header_bets;
    }

    @Override
    protected int numList() {
        // This count sizes filters and lastScroll when the fields are created, and selects indexes
        // 0 to 3 of the state names in listAPI.
        return 4;
    }

    @Override
    protected void setMainList(ViewGroup pars, int list) {
        // Each list view is looked up inside the bets_cont container, not directly in the given
        // parent.
        View parent = pars.findViewById(R.id.bets_cont);
        mainList[list] = parent.findViewById(getListID(list));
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
        return "Lista schedine";
    }

    @Override
    public String fragmentTitle() {
        return app.getString(R.string.betcards);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A repeat call still runs the super call above but skips all setup below.
        if (created)
            return;
        created = true;

        for (int list = 0; list < numList(); list++) {

            // The handler reloads on any radio change, and its click override replaces the base
            // toggle: it reads only this list's panel visibility, applies the result to all four
            // panels, and leaves filter_btn's selected state unchanged.
            filters[list] = new FilterHandler(header[list].findViewById(R.id.filter_btn), header[list].findViewById(R.id.filter_lay)) {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    reload();
                }

                @Override
                public void onClick(View v) {
                    if (filter_lay.isShown())
                        for (int list=0; list<numList(); list++)
                            (filters[list]).filter_lay.setVisibility(View.GONE);
                    else
                        for (int list=0; list<numList(); list++)
                            (filters[list]).filter_lay.setVisibility(View.VISIBLE);

                }
            };
            // The state comes from the list index in listAPI and origin is not sent, so only the
            // who, match, quote and most groups stay visible here.
            filters[list].origin_grp.setVisibility(View.GONE);
            filters[list].state_grp.setVisibility(View.GONE);

        }

        hide_lay = root.findViewById(R.id.hide_lay);
        hide_parent = (ViewGroup) hide_lay.getParent();

        // The listener runs after layout, when hide_lay has a height. With a height of 120 px and
        // 8 dp at density 2 (16 px), each header gets 136 px of top padding, and each progress bar
        // starts at 120 px. Each list's parent must be a LineSwipe for the cast to work.
        hide_lay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                for (int list = 0; list < numList(); list++) {
                    (header[list].findViewById(R.id.android2schifo)).setPadding(0, Math.round(hide_lay.getHeight() + ImageUtils.convertDpToPixel(8, app)), 0, 0);
                    header[list].requestLayout();
                    ((LineSwipe) it(list).getParent()).setProgressBarTop(hide_lay.getHeight());
                }

                // The height of hide_lay is known now, so the listener is needed only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    hide_lay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    hide_lay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // By now every handler exists, so the first load runs with the default "all" choices.
        DoList();
    }

    @Override
    public void DoList() {
        // Any DoList call made before onActivityCreated builds the handlers is skipped, because
        // listAPI would read a null handler.
        if (filters[0]!=null)
            super.DoList();
    }

    @Override
    protected BaseDo listAPI(int list, String num, String size, String... args) {

        // The list index picks the state, so list 2 requests "win" and list 0 requests "all".
        String state = new String[] {"all", "wait", "win", "lose", "live"}[list];
        String most = filters[list].getMost();
        String quotation = filters[list].getQuote();
        String matchCount = filters[list].getMatch();
        String user = filters[list].getWho();
        // The filter tags go out as the quotation, matchCount and userFilter parameters, and most
        // goes with the state.
        return API.getBets().limit(num, size).state(state, most).put("quotation", quotation).put("matchCount", matchCount).put("userFilter", user);
    }


    /**
     * Wires the six radio groups inside one filter panel and reads their choices as strings.
     * Subclasses decide what a change does through onCheckedChanged.
     */
    public abstract static class FilterHandler implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

        final View filter_btn;
        final LinearLayout filter_lay;
        View arrow;

        final RadioGroup origin_grp;
        final RadioGroup who_grp;
        final RadioGroup state_grp;
        final RadioGroup match_grp;
        final RadioGroup quote_grp;
        final RadioGroup most_grp;


        public FilterHandler(View btn, View lay) {
            super();
            filter_btn = btn;
            filter_lay = (LinearLayout) lay;
            arrow = btn.findViewById(R.id.arrow);

            origin_grp = lay.findViewById(R.id.origin_grp);
            // Each group is checked to its "all" button before its listener is set, so setting the
            // defaults does not call onCheckedChanged while the handler is still being built.
            origin_grp.check(R.id.originall_btn);
            origin_grp.setOnCheckedChangeListener(this);

            who_grp = lay.findViewById(R.id.who_grp);
            who_grp.check(R.id.whoall_btn);
            who_grp.setOnCheckedChangeListener(this);

            state_grp = lay.findViewById(R.id.state_grp);
            state_grp.check(R.id.stateall_btn);
            state_grp.setOnCheckedChangeListener(this);

            match_grp = lay.findViewById(R.id.match_grp);
            match_grp.check(R.id.matchall_btn);
            match_grp.setOnCheckedChangeListener(this);

            quote_grp = lay.findViewById(R.id.quote_grp);
            quote_grp.check(R.id.quoteall_btn);
            quote_grp.setOnCheckedChangeListener(this);

            most_grp = lay.findViewById(R.id.most_grp);
            most_grp.check(R.id.mostall_btn);
            most_grp.setOnCheckedChangeListener(this);

            // The handler registers itself on the button, so the onClick used is the subclass
            // override when there is one.
            filter_btn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // isShown is false when the panel or any ancestor is hidden, so a tap then opens the
            // panel, marks the button selected, and a second tap closes it.
            if (filter_lay.isShown()) {
                filter_lay.setVisibility(View.GONE);
                filter_btn.setSelected(false);
            } else {
                filter_lay.setVisibility(View.VISIBLE);
                filter_btn.setSelected(true);
            }
        }


        /**
         * Returns the tag of the checked button. With nothing checked the id is -1, findViewById
         * gives null and the call throws, as it does with a null tag, and the catch then returns
         * "all". The other getters work the same way on their own groups.
         */
        public String getOrigin() {
            try {
                return origin_grp.findViewById(origin_grp.getCheckedRadioButtonId()).getTag().toString();
            }
            catch (Exception ex) {
                return "all";
            }
        }

        public String getWho() {
            try {
                return who_grp.findViewById(who_grp.getCheckedRadioButtonId()).getTag().toString();
            }
            catch (Exception ex) {
                return "all";
            }
        }

        public String getState() {
            try {
                return state_grp.findViewById(state_grp.getCheckedRadioButtonId()).getTag().toString();
            }
            catch (Exception ex) {
                return "all";
            }
        }

        public String getMatch() {
            try {
                return match_grp.findViewById(match_grp.getCheckedRadioButtonId()).getTag().toString();
            }
            catch (Exception ex) {
                return "all";
            }
        }

        public String getQuote() {
            try {
                return quote_grp.findViewById(quote_grp.getCheckedRadioButtonId()).getTag().toString();
            }
            catch (Exception ex) {
                return "all";
            }
        }

        public String getMost() {
            try {
                return most_grp.findViewById(most_grp.getCheckedRadioButtonId()).getTag().toString();
            }
            catch (Exception ex) {
                return "all";
            }
        }

        /**
         * Left to each user of the handler; both fragments reload their lists here.
         */
        @Override
        abstract public void onCheckedChanged(RadioGroup group, int checkedId);

        /**
         * Loads the animation through the application context and resets it so it starts from the
         * beginning. The view's running animation is cleared first, and a null view is ignored.
         */
        public void anim(View anim, int id) {
            Animation animation = AnimationUtils.loadAnimation(Base.getApp(), id);
            if (animation == null)
                return;
            animation.reset();
            if (anim != null) {
                anim.clearAnimation();
                anim.startAnimation(animation);
            }
        }
    }
}
