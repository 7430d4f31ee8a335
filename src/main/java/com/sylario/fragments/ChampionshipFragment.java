/*
 * Shows one pager page per sport, with a radio-button tab strip above the pager and a league list
 * that acts as a filter for the active page. The sports are fetched once in processView, and
 * onSports then builds the tabs, the pager adapter and the per-sport arrays dataList and
 * leagueElementFilter, all indexed by pager position. Tabs and pages stay in step both ways: a
 * checked tab moves the pager, and a selected page checks its tab in onPageChanged. Leagues for a
 * sport arrive in headPost and are cached in dataList. A tapped league row goes through
 * setActiveFilter, which passes the choice to the page fragment through ChampionshipInterface.
 */
package com.sylario.fragments;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sylario.R;
import com.sylario.activitys.ChallengeActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.LeagueAdapter;
import com.sylario.objects.LeagueElement;
import com.sylario.objects.SportElement;
import com.sylario.utils.API;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.NetUtils;
import com.brirenex.cavagrande.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

import widgets.ExpandableFieldLayout;
import widgets.RadioButtonCenter;

public class ChampionshipFragment extends BaseFragment {
    public static final String SOCCER = "calcio";
    public static final String BASKET = "basket";
    public static final String TENNIS = "tennis";
    public static final String MOTOR_AUTO = "automobilismo";
    public static final String MOTOR_BIKE = "motociclismo";

    /**
     * Leagues per sport, indexed like the pager pages; a null or empty slot means that sport's
     * leagues still have to be fetched.
     */
    ArrayList<LeagueElement>[] dataList;
    /**
     * League chosen for each sport, kept so a page comes back to its own choice when shown again;
     * null means no league filter.
     */
    LeagueElement[] leagueElementFilter;
    ViewPager viewPager;
    ExpandableFieldLayout expandableFilter;
    ImageView filterBtn;
    TextView filterTitle;
    ViewGroup championshipContainer;
    View go_btn, shadow, goBtnLay, loading;
    PagerAdapter adapter;
    RadioGroup tabs;

    /**
     * Index of the tab first selected in onSports, taken from the SPORT argument or 0.
     */
    int last_sel = 0;

    /**
     * Read from the "challenge" argument; 0 keeps the filter panel's own color, 1 and higher modes
     * get a fixed background in onActivityCreated, and the value is also passed to LeagueAdapter.
     */
    int challengeMode = 0;

    public final static String SPORT = "sport";

    /**
     * Guards onActivityCreated so the go button wiring runs once per instance, even when the view
     * is created again.
     */
    boolean created = false;

    /**
     * Empty until the request completes, so before then getCount is 0 and getIndexSport returns
     * -1.
     */
    SportElement[] sports = new SportElement[0];

    @Override
    protected void handleBundle(Bundle bundle) {
        challengeMode = bundle.getInt("challenge", 0);
    }


    @Override
    public String fragmentTitle() {
        return getString(R.string.play);
    }

    @Override
    protected void processView(ViewGroup layout) {
        super.processView(layout);
        viewPager = layout.findViewById(R.id.view_pager);
        filterBtn = layout.findViewById(R.id.timeFilterBtn);
        shadow = layout.findViewById(R.id.shadow);
        filterTitle = layout.findViewById(R.id.filterTitle);
        championshipContainer = layout.findViewById(R.id.championshipContainer);
        expandableFilter = layout.findViewById(R.id.expandableFilter);
        loading = layout.findViewById(R.id.loading);
        tabs = layout.findViewById(R.id.customTabs);

        tabs.setOnCheckedChangeListener((radioGroup, checkId) -> {
            // The tab's position among its siblings equals the pager index, because onSports adds
            // one button per sport in order.
            int i = radioGroup.indexOfChild(radioGroup.findViewById(checkId));
            viewPager.setCurrentItem(i, true);
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                onPageChanged(index);
            }
        });

        // The loading view stays shown until the sports request answers, whether or not it brings
        // a result.
        loading.setVisibility(View.VISIBLE);
        API.getSports().vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<SportElement[]>() {
            @Override
            public void onComplete(SportElement[] result) {
                loading.setVisibility(View.GONE);
                // A failed request, or a screen already closed (no context left), builds no tabs
                // and no pages.
                if (result == null || getContext() == null)
                    return;
                sports = result;
                onSports();
            }
        });

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the active page's filter view. The icon shows dots while the filter is
                // closed and the delete icon while it is open. Before the sports arrive, or while
                // the active page does not exist yet, there is no filter and the tap does nothing.
                final View filter = getFilter();
                if (filter == null)
                    return;
                // On fade-out the view is hidden only once alpha reaches 0, so it stays laid out
                // while it fades; on fade-in it becomes visible at once.
                if (filter.isShown()) {
                    ObjectAnimator out = ObjectAnimator.ofFloat(filter, "alpha", 0);
                    out.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if ((float) animation.getAnimatedValue() == 0)
                                filter.setVisibility(View.GONE);
                        }
                    });
                    out.start();
                    filterBtn.setImageResource(R.drawable.filter_dots);
                } else {
                    ObjectAnimator in = ObjectAnimator.ofFloat(filter, "alpha", 1);
                    in.start();
                    filter.setVisibility(View.VISIBLE);
                    filterBtn.setImageResource(R.drawable.ic_delete);
                }
            }
        });

        goBtnLay = layout.findViewById(R.id.go_btn_lay);
        // Checked before every draw because go_btn belongs to the activity and can change
        // visibility at any time; the layout work runs only when the visibility actually changed.
        goBtnLay.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Starts at -1, which no visibility constant equals, so the first draw always applies
            // the layout.
            int visibility = -1;

            @Override
            public boolean onPreDraw() {
                if (visibility != go_btn.getVisibility()) {
                    visibility = go_btn.getVisibility();
                    Utils.animate(goBtnLay);

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) filterBtn.getLayoutParams();
                    // With the go button showing, the filter button moves to the right edge;
                    // without it, the button is centered and the other shadow drawable is used.
                    if (go_btn.getVisibility() == View.VISIBLE) {
                        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        shadow.setBackgroundResource(R.drawable.navbar_shadow);
                    } else {
                        params.gravity = Gravity.CENTER;
                        shadow.setBackgroundResource(R.drawable.navbar_shadow_wo_play);

                    }
                    filterBtn.requestLayout();
                }
                return true;
            }
        });
    }

    private void onSports() {
        // Both arrays are sized to the sport count here; PagerAdapter must also be built after
        // sports is set, since it sizes its fragment array from getCount when constructed.
        dataList = new ArrayList[sports.length];
        leagueElementFilter = new LeagueElement[sports.length];

        tabs.removeAllViews();
        for (SportElement currentSport : sports) {
            RadioButtonCenter rb =
                    new RadioButtonCenter(new ContextThemeWrapper(getContext(), R.style.RadioButton_Orange),
                            null, R.style.RadioButton_Orange);

            int dp = Utils.convertDpToPixel(50);
            rb.setPadding(dp, dp / 5, dp, dp / 5);

            int iconSize = Utils.convertDpToPixel(30);
            // Icons load asynchronously, so a tab can appear without an icon until its bitmap
            // arrives; the checked state then picks an orange-tinted or a white-tinted copy.
            ImageLoader.getInstance().loadImage(currentSport.icon, new ImageSize(iconSize, iconSize), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    StateListDrawable drawable = new StateListDrawable();

                    // Two drawables wrap the same bitmap so each can carry its own tint.
                    BitmapDrawable checkedIcon = new BitmapDrawable(loadedImage);
                    checkedIcon.setTargetDensity(400);
                    DrawableCompat.setTint(checkedIcon, getResources().getColor(R.color.orange));
                    drawable.addState(new int[]{android.R.attr.state_checked}, checkedIcon);

                    BitmapDrawable uncheckedIcon = new BitmapDrawable(loadedImage);
                    uncheckedIcon.setTargetDensity(400);
                    DrawableCompat.setTint(uncheckedIcon, getResources().getColor(R.color.white));
                    drawable.addState(new int[]{}, uncheckedIcon);

                    rb.setButton(drawable);
                }
            });

            tabs.addView(rb, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        Bundle bundle = getArguments();

        adapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // A missing or unknown SPORT argument gives -1 from getIndexSport and falls back to the
        // first tab.
        last_sel = getIndexSport(bundle.getString(SPORT));
        if (last_sel == -1)
            last_sel = 0;
        RadioButton rb = (RadioButton) tabs.getChildAt(last_sel);
        // Checking the tab fires the tabs listener, which moves the pager and so reaches
        // onPageChanged for any index except 0.
        rb.setChecked(true);
        // The pager already sits on page 0 after setAdapter, so moving to it brings no page
        // change; onPageChanged is called directly instead.
        if (last_sel == 0)
            onPageChanged(last_sel);

    }

    /**
     * Creates one page fragment per sport and keeps references to the fragments currently
     * instantiated, so the parent can reach the active one.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Sized from getCount when the adapter is built, so sports must already be filled; later
         * changes to sports do not resize it.
         */
        BaseFragment[] fragments = new BaseFragment[getCount()];

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            Bundle bundle = new Bundle();

            String sportCode = getSport(index).code;

            bundle.putString(SPORT, sportCode);
            BaseFragment fragment;
            // Both motor codes get MotorChampionshipFragmentBody, and every other code, unknown
            // ones included, gets ChampionshipFragmentBody; each page receives its sport code
            // under SPORT.
            switch (sportCode) {
                case MOTOR_AUTO:
                    fragment = new MotorChampionshipFragmentBody();
                    break;
                case MOTOR_BIKE:
                    fragment = new MotorChampionshipFragmentBody();
                    break;
                default:
                    fragment = new ChampionshipFragmentBody();
                    break;
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            // Recorded here rather than in getItem because FragmentPagerAdapter can reuse a
            // fragment already held by the manager without calling getItem.
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Cleared so getFragment returns null for pages that are not instantiated; callers
            // check for null.
            fragments[position] = null;
        }

        public BaseFragment getFragment(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return sports.length;
        }
    }

    @Override
    protected int activeList() {
        // The current pager position is the index used for sports, dataList and
        // leagueElementFilter throughout.
        return viewPager.getCurrentItem();
    }

    private void onPageChanged(int index) {

        RadioButton rb = (RadioButton) tabs.getChildAt(index);
        rb.setChecked(true);

        filterBtn.setImageResource(R.drawable.filter_dots);

        HorizontalScrollView scroll = (HorizontalScrollView) rb.getParent().getParent();
        // Centers the tab in the scroll strip, taken as the button's grandparent; for a tab at
        // left 600 px and 200 px wide on a 1080 px screen, the target x is 600 + 100 - 540 = 160.
        scroll.smoothScrollTo(rb.getLeft() + rb.getWidth() / 2 - Utils.getScreenWidth() / 2, 0);

        // Without cached leagues, the head request is started and the title cleared; with them,
        // the list is rebuilt and the page's stored league, or else the first one, is marked.
        // Because setActiveFilter tells the page only when the league differs from the stored one,
        // returning to a page does not reload it.
        if (dataList[index] == null || dataList[index].size() == 0) {
            DoHead();
            setActiveFilter(null);
        } else {
            setLeagues(dataList[index]);
            setActiveFilter(leagueElementFilter[index] != null ? leagueElementFilter[index] : dataList[index].get(0));
        }
    }


    /**
     * Returns null before the sports arrive, when the active page is not instantiated or does not
     * implement ChampionshipInterface.
     */
    private View getFilter() {
        if (adapter == null)
            return null;
        BaseFragment frag = adapter.getFragment(activeList());
        if (frag != null && frag instanceof ChampionshipInterface)
            return ((ChampionshipInterface) frag).getFilter();
        return null;
    }

    interface ChampionshipInterface {
        void onLeague(LeagueElement leagueElement);

        View getFilter();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (created)
            return;
        created = true;

        // go_btn lives in the host activity, not in this fragment's layout; it is added to
        // MainActivity.bets_btn and opens the bets screen of whichever activity hosts the
        // fragment.
        go_btn = app.findViewById(R.id.go_btn);
        MainActivity.bets_btn.add(go_btn);
        go_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app instanceof ChallengeActivity) ((ChallengeActivity) app).openBets();
                else ((MainActivity) app).openBets();
            }
        });

        if (challengeMode > 0) {
            // Mode 1 gets one fixed background color for the filter panel, and any higher mode
            // gets the other.
            expandableFilter.setBackgroundColor(challengeMode == 1 ? 0xFF4BB5B5 : 0xFFE17D4B);
        }
    }


    private void setLeagues(ArrayList<LeagueElement> data) {
        // Rebuilds the league rows from scratch; a null list leaves the container empty, without
        // the separator.
        championshipContainer.removeAllViews();
        if (data == null)
            return;
        LeagueAdapter adapter = new LeagueAdapter(data, getSport(activeList()).code, challengeMode);

        for (int i = 0; i < data.size(); i++) {
            final LeagueElement element = data.get(i);

            // Each row is a fresh view from LeagueAdapter with no view reuse; its tag holds the
            // view holder that setActiveFilter reads later.
            View v = adapter.getView(i, null, championshipContainer);
            LeagueAdapter.ViewHolder holder;
            holder = (LeagueAdapter.ViewHolder) ((OptimizedAdapter.ObjectHolder) v.getTag()).viewHolder;

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setActiveFilter(element);
                    // Picking a league marks it and closes the filter panel.
                    expandableFilter.setOpened(false);
                }
            });

            championshipContainer.addView(v);
        }

        // The closing separator has no tag, which is how setActiveFilter skips it.
        View v = new View(getContext());
        v.setBackgroundResource(R.color.background_black);
        championshipContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, Utils.convertDpToPixel(1));
    }


    /**
     * Updates the title, tells the active page about a changed league, stores the choice for that
     * page and marks the matching row; null clears the title and unmarks every row.
     */
    private void setActiveFilter(LeagueElement leagueElement) {
        if (leagueElement == null) {
            filterTitle.setText("");
            filterTitle.setTextColor(getResources().getColor(R.color.white));
        } else {
            filterTitle.setText(leagueElement.new_name);
            filterTitle.setTextColor(getResources().getColor(R.color.orange));
        }
        // The page is told only while this fragment is visible and only when the league differs by
        // reference from the stored one; the stored value is updated either way.
        if (isVisible()) {
            if (leagueElement != leagueElementFilter[activeList()]) {
                BaseFragment frag = adapter.getFragment(activeList());
                if (frag != null && frag instanceof ChampionshipInterface)
                    ((ChampionshipInterface) frag).onLeague(leagueElement);
            }
        }
        leagueElementFilter[activeList()] = leagueElement;

        for (int i = 0; i < championshipContainer.getChildCount(); i++) {
            if (championshipContainer.getChildAt(i).getTag() != null) {
                LeagueAdapter.ViewHolder viewHolder = (LeagueAdapter.ViewHolder) ((OptimizedAdapter.ObjectHolder) championshipContainer.getChildAt(i).getTag()).viewHolder;

                // Rows are matched with equals, so a row is marked even when its element is a
                // different but equal object.
                if (leagueElement != null && viewHolder.element.equals(leagueElement)) {
                    viewHolder.name_txt.setTextColor(getResources().getColor(R.color.orange));
                    viewHolder.check.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.name_txt.setTextColor(getResources().getColor(R.color.white));
                    viewHolder.check.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected BaseDo headAPI(Object... params) {
        // Leagues are requested for the active page's sport across all days.
        String sport = getSport(activeList()).code;
        return API.getChampionships().put("day", "all").put("sport", sport);
    }

    @Override
    protected void headPost(Object object, int index) {
        try {
            // The object is expected to be a LeagueElement array for the page at index; a result
            // for a page that is no longer active is only cached.
            LeagueElement[] array = (LeagueElement[]) object;

            dataList[index] = new ArrayList<>();
            if (dataList[index] != null)
                Collections.addAll(dataList[index], array);

            if (index == activeList()) {
                setLeagues(dataList[index]);
                // An empty array makes get(0) throw, and the catch below ends the call, so the
                // list stays empty and no league is selected.
                setActiveFilter(dataList[index].get(0));
            }
        } catch (Exception e) {

        }
    }


    SportElement getSport(int index) {
        // Throws for an index outside the fetched sports, which includes any index before they
        // arrive.
        return sports[index];
    }

    int getIndexSport(String code) {
        // Returns the position of the first sport whose code equals the given one, or -1; a null
        // code matches nothing.
        for (int i = 0; i < sports.length; i++)
            if (sports[i].code.equals(code))
                return i;
        return -1;
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_championship;
    }

    @Override
    public String toString() {
        return "Lista campionati";
    }
}
