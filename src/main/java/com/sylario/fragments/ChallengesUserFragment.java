/*
 * Shows one user's challenges, with the user id taken from the "pid" bundle entry, in numList()
 * lists. Each list has a FilterHandler panel whose three radio selections become the origin,
 * filter and result parameters of that list's request in listAPI, and any selection change
 * reloads. A header, hide_lay, slides up by half its height when a list is scrolled down and
 * slides back when scrolling up, near the top, or when the fragment is hidden; every LineSwipe
 * progress bar follows its movement. handleBundle must set pid and onActivityCreated must build
 * the filters before listAPI runs, which DoList enforces.
 */
package com.sylario.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sylario.R;
import com.sylario.adapters.ChallengeAdapter;
import com.sylario.objects.ChallengeElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingListFragment;
import com.brirenex.cavagrande.utils.ImageUtils;

import widgets.LineSwipe;

public class ChallengesUserFragment extends LoadingListFragment<ChallengeElement, ChallengeAdapter>
{
    /**
     * Wires a toggle button and a filter panel of four radio groups. Subclasses decide what a
     * selection change does, and the getters turn the checked buttons' tags into request values.
     */
    public abstract static class FilterHandler implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
    {
        final View filter_btn;
        final LinearLayout filter_lay;

        final RadioGroup origin_grp;
        final RadioGroup filter_grp;
        final LinearLayout result_lay;
        final RadioGroup result_grp;
        final RadioGroup result2_grp;

        public FilterHandler(View filter_btn, View filter_lay)
        {
            this.filter_btn = filter_btn;
            this.filter_lay = (LinearLayout)filter_lay;

            //radiogroup data fill
            origin_grp = filter_lay.findViewById(R.id.origin_grp);
            origin_grp.check(R.id.originall_btn);
            origin_grp.setOnCheckedChangeListener(this);

            filter_grp = filter_lay.findViewById(R.id.filter_grp);
            filter_grp.check(R.id.filterall_btn);
            filter_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The result groups are shown only while the filter button with id result_chk
                    // is chosen.
                    FilterHandler.this.result_lay.setVisibility(checkedId == R.id.result_chk?View.VISIBLE:View.GONE);
                    FilterHandler.this.onCheckedChanged(group, checkedId);
                }
            });

            result_lay = filter_lay.findViewById(R.id.result_lay);
            result_lay.setVisibility(View.GONE);

            result_grp = filter_lay.findViewById(R.id.result_grp);
            result_grp.check(R.id.resultall_btn);
            result_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    RadioButton btn = group.findViewById(checkedId);
                    boolean isChecked = btn.isChecked();
                    // Fires only for a newly checked button other than resultall_btn, then moves
                    // result2_grp to result2_uncheck. That check reaches result2_grp's listener,
                    // which ignores result2_uncheck, so one user pick calls onCheckedChanged once
                    // and the cross-reset does not loop.
                    if (isChecked && (!isChecked || R.id.resultall_btn != checkedId)) {
                        FilterHandler.this.result2_grp.check(R.id.result2_uncheck);
                        FilterHandler.this.onCheckedChanged(group, checkedId);
                    }
                }
            });

            result2_grp = filter_lay.findViewById(R.id.result2_grp);
            result2_grp.check(R.id.result2all_btn);
            result2_grp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    RadioButton btn = group.findViewById(checkedId);
                    boolean isChecked = btn.isChecked();
                    // Mirror of result_grp's rule: a real pick here resets result_grp to
                    // resultall_btn, which result_grp's listener ignores, so only one of the two
                    // groups holds a real choice.
                    if (isChecked && (!isChecked || R.id.result2_uncheck != checkedId)) {
                        FilterHandler.this.result_grp.check(R.id.resultall_btn);
                        FilterHandler.this.onCheckedChanged(group, checkedId);
                    }
                }
            });

            filter_btn.setOnClickListener(this);
        }

        @Override
        abstract public void onCheckedChanged(RadioGroup group, int checkedId);

        @Override
        public void onClick(View v)
        {
            // isShown is also false when an ancestor is hidden, and the panel is then made
            // visible.
            if (filter_lay.isShown())
            {
                filter_lay.setVisibility(View.GONE);
                filter_btn.setSelected(false);
            }
            else
            {
                filter_lay.setVisibility(View.VISIBLE);
                filter_btn.setSelected(true);
            }
        }

        public String getOrigin()
        {
            // With no button checked the id is -1, findViewById returns null and getTag throws;
            // any such exception yields the default "all".
            try
            {
                int checkedId = origin_grp.getCheckedRadioButtonId();
                View rb = origin_grp.findViewById(checkedId);
                return rb.getTag().toString();
            }
            catch (Exception e){}
            return "all";
        }

        public String getFilter()
        {
            try
            {
                int checkedId = filter_grp.getCheckedRadioButtonId();
                View rb = filter_grp.findViewById(checkedId);
                return rb.getTag().toString();
            }
            catch (Exception e){}
            // Default when the filter group has no readable tag.
            return "pending";
        }

        public String getResult()
        {
            try
            {
                int checkedId = result_grp.getCheckedRadioButtonId();
                View rb = result_grp.findViewById(checkedId);
                String ret = rb.getTag().toString();

                // A result_grp button tagged "result2" defers to the second group: its checked
                // button's tag becomes the result value instead.
                if ("result2".equals(ret))
                {
                    checkedId = result2_grp.getCheckedRadioButtonId();
                    rb = result2_grp.findViewById(checkedId);
                    return rb.getTag().toString();
                }

                return ret;
            }
            catch (Exception e){}
            return "all";
        }

        public void anim(View view, int id)
        {
            Animation animation = AnimationUtils.loadAnimation(Base.getApp(), id);
            if (animation != null)
            {
                animation.reset();
                if (view != null)
                {
                    view.clearAnimation();
                    view.startAnimation(animation);
                }
            }
        }
    }

    /**
     * One handler per list; the index matches the which passed to listAPI.
     */
    FilterHandler filters[] = new FilterHandler[numList()];
    private String pid = "";

    @Override
    protected void handleBundle(Bundle b)
    {
        // A missing pid becomes "", the value onActivityCreated tests for.
        pid = b.getString("pid");

        if (pid == null)
            pid = "";
    }

    @Override
    protected ChallengeAdapter getAdapt(int i)
    {
        return new ChallengeAdapter(aList.get(i));
    }

    @Override
    public String fragmentTitle() {
        return app.getString(R.string.challenges);
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // With no user id given, Nav.up(1) is called.
        if (pid.equals(""))
            Nav.up(1);

        hide_lay = app.findViewById(R.id.hide_lay);
        // The parent is kept because hide_lay is removed from it when fully hidden and added back
        // before showing.
        hide_parent = (ViewGroup)hide_lay.getParent();

        for (int i = 0; i < numList(); ++i)
        {
            // Any selection change reloads. The click override ignores the base toggle and sets
            // every list's panel to the opposite of this panel's current visibility, without
            // changing filter_btn's selected state.
            filters[i] = new FilterHandler(it(i).findViewById(R.id.filter_btn), it(i).findViewById(R.id.filter_lay))
            {
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    reload();
                }

                @Override
                public void onClick(View v)
                {
                    //controllo visivilità
                    boolean isVisibile = filter_lay.isShown();

                    //effettuo la modifica su tutti gli altri fragment
                    if (isVisibile)
                    {
                        for (int i = 0; i < numList(); ++i)
                            filters[i].filter_lay.setVisibility(View.GONE);
                    }
                    else
                    {
                        for (int i = 0; i < numList(); ++i)
                            filters[i].filter_lay.setVisibility(View.VISIBLE);
                    }
                }
            };
        }

        // Runs only after every filters entry exists, since listAPI reads them.
        loadContent();

        // Runs once hide_lay has a measured height. Each header's android2schifo view gets top
        // padding of half that height plus 8 dp; for example a 200 px header at density 2 gives
        // 100 + 16 = 116 px. Each progress bar top goes to half the height.
        hide_lay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                for (int i = 0; i < numList(); ++i)
                {
                    header[i].findViewById(R.id.android2schifo).setPadding(0, Math.round(hide_lay.getHeight() / 2 + ImageUtils.convertDpToPixel(8, app)), 0, 0);
                    header[i].requestLayout();
                    ((LineSwipe)it(i).getParent()).setProgressBarTop(hide_lay.getHeight() / 2);
                }

                // removeOnGlobalLayoutListener exists only from Jelly Bean, so older versions use
                // the earlier name; removal makes this a one-time adjustment.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    hide_lay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    hide_lay.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * The running hide and show animators, each null when not running; both are cancelled before a
     * new one starts.
     */
    ObjectAnimator hide;
    ObjectAnimator show;

    /**
     * Whether the header is visible or sliding in; hidden mirrors the fragment's hidden state.
     */
    boolean shown = true;
    boolean hidden = false;

    ViewGroup hide_parent;
    View hide_lay;

    /**
     * Per-list scroll value from the previous call, used to get the scroll change.
     */
    int[] lastScroll = new int[numList()];

    @Override
    protected void scrolled(int i, AbsListView it, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        super.scrolled(i, it, firstVisibleItem, visibleItemCount, totalItemCount);

        // Scrolling is ignored when c0(i) is null or while the fragment is hidden; lastScroll is
        // then not updated either.
        if (c0(i) == null || hidden)
            return;

        // Positive when getScroll(i) fell since the last call. For example, 300 to 290 at density
        // 2 gives 20, beyond the 10 px threshold, so small moves do nothing.
        int dist = Math.round(ImageUtils.convertDpToPixel(lastScroll[i] - getScroll(i), app));

        //controllo su quale debba essere mostrata
        if (!shown && (dist > 10 || getScroll(i) <= hide_lay.getHeight()))
        {
            shown = true;

            // If hide is still running, cancelling it also fires its end listener, which removes
            // hide_lay; show's start listener re-adds it, so this order matters.
            if (hide != null)
                hide.cancel();

            if (show != null)
                show.cancel();

            // Moves from half the height above back to 0; the update listener keeps each progress
            // bar top at half the height plus this offset.
            show = ObjectAnimator.ofFloat(hide_lay, "translationY", -hide_lay.getHeight()/2, 0);
            show.setDuration(300);
            show.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ((FrameLayout.LayoutParams)hide_lay.getLayoutParams()).topMargin = 0;
                    hide_lay.invalidate();

                    if (hide_lay.getParent() == null)
                        hide_parent.addView(hide_lay, numList());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    show = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    show = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    for (int i = 0; i < numList(); ++i)
                        ((LineSwipe) it(i).getParent()).setProgressBarTop(hide_lay.getHeight() / 2 + Math.round((Float) animation.getAnimatedValue()));
                }
            });
            show.start();
        }
        else if (shown && dist < -10 && getScroll(i) > hide_lay.getHeight())
        {
            shown = false;

            if (show != null)
                show.cancel();

            if (hide != null)
                hide.cancel();

            hide = ObjectAnimator.ofFloat(hide_lay, "translationY", 0, -hide_lay.getHeight()/2);
            hide.setDuration(300);
            hide.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ((FrameLayout.LayoutParams)hide_lay.getLayoutParams()).topMargin = -hide_lay.getHeight();
                    hide_lay.invalidate();

                    if (hide_lay.getParent() != null)
                        hide_parent.removeView(hide_lay);

                    hide = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Only clears the reference; the end listener does the layout work.
                    hide = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    for (int i = 0; i < numList(); ++i)
                        ((LineSwipe) it(i).getParent()).setProgressBarTop(hide_lay.getHeight() / 2 + Math.round((Float) animation.getAnimatedValue()));
                }
            });
            hide.start();
        }

        //memorizzazione per calcoli futuri
        lastScroll[i] = getScroll(i);
    }

    @Override
    public void onHiddenChanged(boolean hide)
    {
        super.onHiddenChanged(hide);

        // The parameter hide shadows the animator field, which is reached as this.hide here.
        this.hidden = hide;

        // When the fragment is hidden while the header is up, it slides back in so it shows on
        // return.
        if (!shown && hide)
        {
            shown = true;

            if (this.hide != null)
                this.hide.cancel();

            if (this.show != null)
                this.show.cancel();

            show = ObjectAnimator.ofFloat(hide_lay, "translationY", -hide_lay.getHeight()/2, 0);
            show.setDuration(300);
            show.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ((FrameLayout.LayoutParams)hide_lay.getLayoutParams()).topMargin = 0;
                    hide_lay.invalidate();

                    if (hide_lay.getParent() == null)
                        hide_parent.addView(hide_lay, numList());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    show = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    show = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    for (int i = 0; i < numList(); ++i)
                        ((LineSwipe) it(i).getParent()).setProgressBarTop(hide_lay.getHeight() / 2 + Math.round((Float) animation.getAnimatedValue()));
                }
            });
            show.start();
        }
    }

    public void DoList()
    {
        // Lists load only after onActivityCreated has built the filters, because listAPI reads
        // filters[which].
        if (filters[0] != null)
            super.DoList();
    }

    @Override
    protected BaseDo listAPI(int which, String start, String items, String... args)
    {
        // which is used as an index into filters, so it must lie between 0 and numList() - 1.
        return API.
                getUserChallenges().
                limit(start, items).
                        put("userId", this.pid).
                        put("origin", filters[which].getOrigin()).
                        put("filter", filters[which].getFilter()).
                        put("result", filters[which].getResult());
    }

    public void anim(View view, int id)
    {
        // Loads the animation resource id with the activity's context and restarts it on view,
        // doing nothing when either is null.
        Animation animation = AnimationUtils.loadAnimation(app, id);
        if (animation != null)
        {
            animation.reset();
            if (view != null)
            {
                view.clearAnimation();
                view.startAnimation(animation);
            }
        }
    }

    @Override
    public int START_N()
    {
        return 0;
    }

    @Override
    protected int getFragmentID()
    {
        return R.layout.fragment_userchallenges;
    }

    @Override
    protected int getHeader(int i)
    {
        // Every list uses the same header layout, which holds the views the layout listener pads.
        return R.layout.header_challenges;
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
        return "Lista sfide utente";
    }
}
