/*
 * Shows three player lists, one per sort state, under a shared bar that slides out of view while
 * the user scrolls down and slides back when they scroll up. onActivityCreated runs its setup once
 * per instance and, after the first layout pass, sizes every list's header spacer and swipe
 * progress bar to the bar's height. Each scroll callback compares the list's scroll with the value
 * kept for that list in lastScroll. Before either the show or the hide animator starts, both are
 * cancelled, and each one moves the bar's translationY and the progress bar tops together.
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
import com.sylario.adapters.UserAdapter;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingListFragment;
import com.brirenex.cavagrande.utils.ImageUtils;

import widgets.LineSwipe;

public class PlayersFragment extends LoadingListFragment<UserElement, UserAdapter> {

    boolean created = false;
    View hide_lay;
    ViewGroup hide_parent;
    /**
     * One previous scroll value per list, indexed like the lists; numList() returns the constant 3
     * here, so the array is sized correctly during field initialisation.
     */
    int[] lastScroll = new int[numList()];
    /**
     * Each animator reference is reset to null when that animation ends or is cancelled, so the
     * null checks before cancel() only reach a running animator.
     */
    ObjectAnimator hide, show;

    @Override protected UserAdapter getAdapt (final int index){return new UserAdapter(aList.get(index));}
    @Override protected void setMainList(ViewGroup view, final int index) {
        View container = view.findViewById(R.id.players_cont);
        mainList[index] = container.findViewById(getListID(index));
    }
    @Override public String fragmentTitle() {
        return app.getString(R.string.players);
    }
    @Override public int START_N() {return 0;}
    @Override public boolean isPaged (){return false;}
    @Override protected int getFragmentID() {return R.layout.fragment_players;}
    @Override protected int getHeader(int index) {return R.layout.spaceholder;}
    @Override protected int numList() {return 3;}

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guards against repeated onActivityCreated calls, which would otherwise add another
        // layout listener and look the bar up again.
        if (created) return;
        created = true;
        hide_lay = app.findViewById(R.id.players_cont).findViewById(R.id.hide_lay);
        hide_parent = (ViewGroup) hide_lay.getParent();
        // The bar's height is 0 until it has been laid out, so the sizing waits for a global
        // layout pass and then removes its own listener so that it runs only once.
        hide_lay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                for (int i = 0; i < numList(); i++) {
                // Each header spacer is made exactly as tall as the bar, so the first row of every
                // list starts just below the overlaid bar instead of under it.
                PlayersFragment.this.header[i].findViewById(R.id.space_lay).getLayoutParams().height = hide_lay.getHeight();
                PlayersFragment.this.header[i].requestLayout();
                    ((LineSwipe)it(i).getParent()).setProgressBarTop(hide_lay.getHeight());}
                // removeOnGlobalLayoutListener exists only from API 16; older devices need the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    hide_lay.getViewTreeObserver().removeOnGlobalLayoutListener(this);} else {
                    hide_lay.getViewTreeObserver().removeGlobalOnLayoutListener(this);}
            }
        });
    }

    /**
     * Flipped as soon as an animation is chosen, not when it ends, so the following scroll
     * callbacks of the same gesture do not start it again.
     */
    boolean shown = true;
    @Override protected BaseDo listAPI (int i, String from, String to, String... params){
       // The list index picks the sort state: 0 popularity, 1 activity, 2 latest. The array has
       // three entries, one per list.
       return API.getPlayers().limit(from, to).state("", new String[]{"popularity", "activity", "latest"}[i]);
    }

    // Slides the top bar in or out depending on the scroll direction
    @Override protected void scrolled(final int index, AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.scrolled(index, view, firstVisibleItem, visibleItemCount, totalItemCount);
        // When c0(index) is null the method returns here, and lastScroll for that list is not
        // updated.
        if (c0(index) == null) return;
        // Positive delta means the list moved back toward its top since the last callback.
        // Example: a stored value of 500 and a current scroll of 470 give 30 before the
        // dp-to-pixel scaling, which is above 10 and shows the bar.
        int delta = Math.round(ImageUtils.convertDpToPixel(lastScroll[index] - getScroll(index), app));
        // The hidden bar comes back when the user scrolls up by more than 10, or whenever the
        // scroll is within one bar height of the top. Example: a 120 px bar and a scroll of 100
        // show it whatever the delta.
        if ( (!shown && (delta>10 || getScroll(index)<=hide_lay.getHeight() )) ) { shown = true;
            if (hide!=null) hide.cancel();
            if (show!=null) show.cancel();
            // Slides from one bar height above its place down to 0. The update listener adds the
            // animated value to the height, so the progress bar tops move from 0 to the bar
            // height.
            show = ObjectAnimator.ofFloat(hide_lay, "translationY", -hide_lay.getHeight(),0);
            show.setDuration(300);
            show.addListener(new Animator.AnimatorListener() {
                // The margin and the parent are restored first because the end of the hide
                // animation leaves the bar with a negative top margin and detached from its
                // parent.
                @Override public void onAnimationStart(Animator animation) {FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams)hide_lay.getLayoutParams();
                    rlp.topMargin = 0; hide_lay.invalidate();
                    // Reinserts the bar at child position numList(), that is 3, which is past the
                    // first three children of the parent.
                    if (hide_lay.getParent()==null) hide_parent.addView(hide_lay, PlayersFragment.this.numList());
                }
                @Override public void onAnimationEnd(Animator animation) {show=null;}
                @Override public void onAnimationCancel(Animator animation) {show=null;}
                @Override public void onAnimationRepeat(Animator animation) {}
            });
            show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    for (int i = 0; i < PlayersFragment.this.numList(); i++) {
                    ((LineSwipe) PlayersFragment.this.it(i).getParent()).setProgressBarTop(hide_lay.getHeight() + Math.round((float) animation.getAnimatedValue()));}
                }
            }); show.start();
        } else {
            // The bar hides only after a downward scroll of more than 10 while the list is already
            // scrolled past one bar height, so it never hides close to the top.
            if ( (shown && delta<-10) && getScroll(index)>hide_lay.getHeight()) {shown = false;
            if (show!=null) show.cancel();
            if (hide!=null) hide.cancel();
            hide = ObjectAnimator.ofFloat(hide_lay, "translationY", 0,-hide_lay.getHeight());
            hide.setDuration(300);
            hide.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}
                // At the end the translation is replaced by a negative top margin and the bar is
                // detached, so it no longer takes part in layout while hidden.
                @Override public void onAnimationEnd(Animator animation) {FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams)hide_lay.getLayoutParams();
                    rlp.topMargin = -hide_lay.getHeight(); hide_lay.invalidate();
                    if (hide_lay.getParent()!=null) hide_parent.removeView(hide_lay);
                    hide=null;
                }
                @Override public void onAnimationCancel(Animator animation) {hide=null;}
                @Override public void onAnimationRepeat(Animator animation) {}
            });
            hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override public void onAnimationUpdate(ValueAnimator animation) {
                    for (int i = 0; i < PlayersFragment.this.numList(); i++) {
                    ((LineSwipe) PlayersFragment.this.it(i).getParent()).setProgressBarTop(hide_lay.getHeight() + Math.round((float) animation.getAnimatedValue()));}
                }
            }); hide.start();
        }}
        // Recorded after every handled callback, so delta always measures the change since the
        // previous callback for the same list.
        lastScroll[index] = getScroll(index);
    }
    @Override public String toString() {return "Lista giocatori";}
}
