/*
 * Shows one player's stream, chosen by the "pid" argument, under a header bar (hide_lay). The bar
 * slides up by half its height when the user scrolls down, and slides back when they scroll up or
 * come near the top. onActivityCreated hides the title bar and, after the first layout, sets each
 * list's header spacer and refresh indicator to half the bar's height. When pid matches the
 * logged-in user, handleSingleItem subscribes each bet not yet in state "win" or "lose" to live
 * updates, which patch the shown element in place. listPost and onResume start the live timer in
 * MainActivity, onPause stops it, and reload and extraUpdate clear the subscriptions.
 */
package com.sylario.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.StreamAdapter;
import com.sylario.objects.BetElement;
import com.sylario.objects.StreamElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingListFragment;
import com.brirenex.cavagrande.utils.ImageUtils;

import java.util.ArrayList;

import widgets.LineSwipe;

public class NewsUserFragment extends LoadingListFragment<StreamElement,StreamAdapter> {

    @Override
    public int START_N() {
        return 0;
    }

    @Override
    protected StreamAdapter getAdapt(int i) {
        return new StreamAdapter(aList.get(i));
    }

    /**
     * Ritorna il titolo per la view
     */
    @Override
    public String fragmentTitle() {
        return app.getString(R.string.news);
    }

    /**
     * Empty when the argument is missing, and onActivityCreated then navigates up.
     */
    private String pid="";
    @Override
    protected void handleBundle(Bundle args) {
        pid = args.getString("pid");
        if(pid==null) pid="";
    }


    View hide_lay; ViewGroup hide_parent;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(pid.equals("")) Nav.up(1);

        app.findViewById(R.id.titlebar_lay).setVisibility(View.GONE);

        hide_lay = app.findViewById(R.id.hide_lay);
        hide_parent = (ViewGroup) hide_lay.getParent();

        DoHead();
        // The bar's height is 0 until layout, so sizing waits for the first global layout and then
        // removes the listener. For example, a 120 px bar gives each header spacer and each
        // refresh indicator 60 px.
        hide_lay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                for(int i=0;i<numList();i++){
                    header[i].findViewById(R.id.space_lay).getLayoutParams().height = hide_lay.getHeight()/2;
                    header[i].requestLayout();
                    ((LineSwipe) it(i).getParent()).setProgressBarTop(hide_lay.getHeight() / 2);
                }
                // removeOnGlobalLayoutListener exists from API 16. Older releases only have
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    hide_lay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    hide_lay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }


    /**
     * Each start cancels both animators first. Their listeners set the field back to null on
     * cancel or end.
     */
    ObjectAnimator show, hide;
    /**
     * Holds each list's scroll offset from the previous scrolled call, which the next call uses to
     * work out the scroll direction.
     */
    int[] lastScroll = new int[numList()];
    /**
     * This is the bar's target state. It flips when an animation starts, not when the animation
     * ends.
     */
    boolean shown = true;
    @Override
    protected void scrolled(int i, AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.scrolled(i, view, firstVisibleItem, visibleItemCount, totalItemCount);

        if(c0(i)==null) return;
        // No bar animation runs while the fragment is hidden.
        if(hidden) return;

        // diff is positive when getScroll fell since the last call, that is, when the user
        // scrolled up. It is passed through convertDpToPixel and rounded before being checked
        // against the ±10 thresholds.
        int diff = Math.round(ImageUtils.convertDpToPixel(lastScroll[i] - getScroll(i), app));
        // Show the bar if it is slid away and either there is a clear upward scroll or the offset
        // is within one bar height of the top.
        if(!shown && (diff>10 || getScroll(i)<=hide_lay.getHeight())){
            shown=true;
            if(hide!=null) hide.cancel();
            if(show!=null) show.cancel();
            //mostra
            show = ObjectAnimator.ofFloat(hide_lay, "translationY", -hide_lay.getHeight()/2 ,0);
            show.setDuration(300);
            // On start, the top margin is reset and the bar is added back at index numList() of
            // its parent if a finished hide detached it.
            show.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ((FrameLayout.LayoutParams)hide_lay.getLayoutParams()).topMargin = 0;
                    hide_lay.invalidate();
                    if(hide_lay.getParent()==null)
                        hide_parent.addView(hide_lay, numList());
                }

                @Override
                public void onAnimationEnd(Animator animation) { show = null; }
                @Override
                public void onAnimationCancel(Animator animation) { show = null; }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The animated value runs from -h/2 to 0, so the refresh indicators move with the bar.
            // For h=120, each indicator's top goes from 0 to 60.
            show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    for(int i=0;i<numList();i++) {
                        ((LineSwipe) it(i).getParent()).setProgressBarTop(hide_lay.getHeight() / 2 + Math.round((Float) animation.getAnimatedValue()));
                    }
                }
            });
            show.start();
        }else if(shown && diff<-10 && getScroll(i)>hide_lay.getHeight()){
            shown = false;
            if(show!=null) show.cancel();
            if(hide!=null) hide.cancel();

            //nascondi
            hide = ObjectAnimator.ofFloat(hide_lay, "translationY", 0, -hide_lay.getHeight()/2);
            hide.setDuration(300);
            hide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                // Only after a hide finishes is the bar given a top margin of minus its height and
                // detached from its parent. The start of the next show undoes both.
                @Override
                public void onAnimationEnd(Animator animation) {
                    ((FrameLayout.LayoutParams)hide_lay.getLayoutParams()).topMargin =-hide_lay.getHeight();
                    hide_lay.invalidate();
                    if(hide_lay.getParent()!=null) hide_parent.removeView(hide_lay);
                    hide = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) { hide = null; }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            });
            // Mirrors the show animation: the value goes from 0 to -h/2, so each indicator's top
            // drops from h/2 to 0.
            hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    for(int i=0;i<numList();i++) {
                        ((LineSwipe) it(i).getParent()).setProgressBarTop(hide_lay.getHeight() / 2 + Math.round((Float) animation.getAnimatedValue()));
                    }
                }
            });
            hide.start();
        }


        // Stored after the checks so that the next call measures movement from this position.
        lastScroll[i] = getScroll(i);
    }

    private boolean hidden = false;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden=hidden;

        // If the fragment becomes hidden while the bar is slid away, the bar is animated back in.
        // Here only the first list's indicator follows the bar.
        if(!shown && hidden){
            shown=true;
            if(hide!=null) hide.cancel();
            if(show!=null) show.cancel();
            //mostra
            show = ObjectAnimator.ofFloat(hide_lay, "translationY", -hide_lay.getHeight()/2 ,0);
            show.setDuration(300);
            show.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ((FrameLayout.LayoutParams)hide_lay.getLayoutParams()).topMargin = 0;
                    hide_lay.invalidate();
                    if(hide_lay.getParent()==null)
                        hide_parent.addView(hide_lay, numList());
                }

                @Override
                public void onAnimationEnd(Animator animation) { show = null; }
                @Override
                public void onAnimationCancel(Animator animation) { show = null; }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ((LineSwipe) it(0).getParent()).setProgressBarTop(hide_lay.getHeight()/2 + Math.round((Float) animation.getAnimatedValue()));
                }
            });
            show.start();
        }
    }






    /**
     * Ritorna il laytout da usare per l'activity
     *
     * @return L'id del layout
     */
    @Override
    protected int getFragmentID() {
        return R.layout.fragment_stream_user;
    }

    @Override
    protected BaseDo listAPI(int p, String start, String items, String... args) {
        // Asks for every state of the stream of player pid.
        return API.getNews().limit(start, items).state("all","").put("playerId", pid);
    }

    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    protected int getHeader(int i) {
        return R.layout.spaceholder;
    }


    @Override
    public void reload() {
        // Subscriptions are cleared and the live timer is stopped before the base reload, so
        // handleSingleItem subscribes again for the items' new positions.
        registered.clear();
        stopLive();
        super.reload();
    }

    @Override
    protected void extraUpdate() {
        // Does the same reset as reload for updates that go through the base class.
        registered.clear();
        stopLive();
    }

    /**
     * Identifies a subscription by bet id together with the list and position where that bet is
     * shown. Equality checks all three fields, so the same bet at a new position is registered
     * again. ArrayList.contains relies on this equals.
     */
    class RegisteredBet{
        long id; int list; int position;
        public RegisteredBet(long id,int list, int position){
            this.id = id;
            this.list = list;
            this.position = position;
        }
        @Override
        public boolean equals(Object o){
            RegisteredBet r = (RegisteredBet)o;
            return r.id==id && r.list==list && r.position == position;
        }
    }
    ArrayList<RegisteredBet> registered = new ArrayList<>();
    @Override
    protected StreamElement handleSingleItem(StreamElement item, int position, int list) {
        RegisteredBet b = new RegisteredBet(item.bet_id,list,position);
        // Registers at most once per id, list and position, only when pid equals the logged-in
        // user's id as text, and only for bets whose state is neither "lose" nor "win".
        if(!registered.contains(b) && pid.equals(API.loggedUser.id + "") && !item.state.equals("lose") && !item.state.equals("win")) {
            API.registerForBet(item.bet_id, new API.OnBetListener() {
                @Override
                public void onBet(BetElement updated) {
                    // The element is looked up by the stored list and position when the update
                    // arrives, not when the subscription was made.
                    StreamElement element = adapt.get(b.list).getItem(b.position);
                    element.bet.last_update = updated.last_update;
                    element.bet.state=updated.state;
                    element.bet.count_like=updated.count_like;
                    element.bet.count_comment=updated.count_comment;
                    element.bet.count_copy=updated.count_copy;
                    element.bet.is_liked=updated.is_liked;
                    // Each shown single bet is replaced by the updated one with the same id.
                    // Single bets with no match keep their old value.
                    for(int j=0;j<element.bet.single_bets.length;j++){
                        for(int z=0;z<updated.single_bets.length;z++){
                            if(element.bet.single_bets[j].id==updated.single_bets[z].id){
                                element.bet.single_bets[j]=updated.single_bets[z];
                                break;
                            }
                        }
                    }
                    adapt.get(b.list).notifyDataSetChanged();
                }
            });
            registered.add(b);
        }
        return super.handleSingleItem(item, position, list);
    }

    @Override
    protected StreamElement[] listPost(int i, StreamElement[] o) {
        o = super.listPost(i, o);
        // The live check and timer start only if at least one bet is registered. Otherwise they
        // are skipped.
        if(registered.size()>0) {
            MainActivity.checkLiveBets();
            MainActivity.startTimer(false);
        }
        return o;
    }

    void stopLive(){
        // Acts only while MainActivity reports that the live timer is running. It stops the timer
        // and clears API.liveBets.
        if(MainActivity.liveStarted) {
            MainActivity.stopTimer();
            API.liveBets.clear();
        }
    }

    @Override
    public void onPause() {
        stopLive();
        super.onPause();
    }

    void startLive(){
        if(registered.size()>0) {
            // After a pause, subscribes every remembered bet again with the same in-place update
            // as handleSingleItem. The registered list itself is not changed.
            for(final RegisteredBet b : registered){
                API.registerForBet(b.id, new API.OnBetListener() {
                    @Override
                    public void onBet(BetElement updated) {
                        StreamElement element = adapt.get(b.list).getItem(b.position);
                        element.bet.last_update = updated.last_update;
                        element.bet.state=updated.state;
                        element.bet.count_like=updated.count_like;
                        element.bet.count_comment=updated.count_comment;
                        element.bet.count_copy=updated.count_copy;
                        element.bet.is_liked=updated.is_liked;
                        for(int j=0;j<element.bet.single_bets.length;j++){
                            for(int z=0;z<updated.single_bets.length;z++){
                                if(element.bet.single_bets[j].id==updated.single_bets[z].id){
                                    element.bet.single_bets[j]=updated.single_bets[z];
                                    break;
                                }
                            }
                        }
                        adapt.get(b.list).notifyDataSetChanged();
                    }
                });
            }
            MainActivity.checkLiveBets();
            MainActivity.startTimer(false);
        }
    }

    @Override
    public void onResume() {
        startLive();
        super.onResume();
    }

    /**
     * Ritorna il nome della classe
     *
     * @return Nome della classe
     */
    @Override
    public String toString() {
        return "Lista notizie utente";
    }
}
