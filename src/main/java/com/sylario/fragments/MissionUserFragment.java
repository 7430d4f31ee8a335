/*
 * Shows the user's mission levels in a ViewPager, one page per level up to 30, with arrow buttons
 * and a "level N" title. The page count starts at 0. onUserUpdate, registered with API from
 * onViewCreated to onDestroyView, sets it from user.level and jumps to that level. Each page is a
 * LevelFragment that fetches the achievements for its level and lays them out in rows of three
 * with dividers. It reloads on every mission change and opens StartMissionDialog when an item is
 * tapped.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.sylario.R;
import com.sylario.dialogs.StartMissionDialog;
import com.sylario.objects.AchievementElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.NetUtils;
import com.brirenex.cavagrande.utils.Utils;

public class MissionUserFragment extends BaseFragment implements UserFragment.ScrollableInterface, API.UserUpdateListener, ViewPager.OnPageChangeListener {

    TextView levelName;
    ImageView leftArrow, rightArrow;
    ViewPager missionPager;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // processView has already set missionPager; both listeners are removed again in
        // onDestroyView.
        missionPager.addOnPageChangeListener(this);

        API.addUserUpdateListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        missionPager.removeOnPageChangeListener(this);

        API.removeUserUpdateListener(this);
    }

    @Override
    protected void processView(ViewGroup root) {
        super.processView(root);
        levelName = root.findViewById(R.id.levelName);
        leftArrow = root.findViewById(R.id.leftArrow);
        rightArrow = root.findViewById(R.id.rightArrow);
        missionPager = root.findViewById(R.id.missionPager);

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves forward only while the next index is below the count, e.g. count 5 and
                // current 4 gives 5, which is ignored.
                int item = missionPager.getCurrentItem() + 1;
                if (missionPager.getAdapter().getCount() > item) {
                    missionPager.setCurrentItem(item);
                }
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at page 0.
                int item = missionPager.getCurrentItem() - 1;
                if (item>= 0) {
                    missionPager.setCurrentItem(item);
                }
            }
        });
        // The adapter starts with count 0, so onPageChange(0) shows level 1 and hides the left
        // arrow. The right arrow stays visible because count - 1 is -1, not 0.
        missionPager.setAdapter(new MissionPagerAdapter(getChildFragmentManager()));
        onPageChange(0);
    }

    private void onPageChange (int position) {
        levelName.setText(getString(R.string.level)+" "+(position+1));
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        // Both arrows are made visible first and then hidden at the ends, so with one page both
        // are hidden; INVISIBLE keeps their layout space.
        if (position == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        }
        if (position == missionPager.getAdapter().getCount()-1) {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_user_mission;
    }

    @Override
    public View getScrollableView() {
        return root;
    }

    @Override
    public void onUserUpdate(UserElement user) {
        if (user != null) {
            ((MissionPagerAdapter)missionPager.getAdapter()).setCount(user.level);
            missionPager.setCurrentItem(user.level-1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        onPageChange(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private static class MissionPagerAdapter extends FragmentPagerAdapter {
        int count = 0;
        public MissionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setCount(int newCount) {
            // Counts above 30 become 30.
            count = newCount > 30 ? 30 : newCount;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            LevelFragment levelFragment = new LevelFragment();
            Bundle args = new Bundle();
            // Page position 0 is level 1.
            args.putInt(LevelFragment.LEVEL, position+1);
            levelFragment.setArguments(args);
            return levelFragment;
        }
    }

    public static class LevelFragment extends androidx.fragment.app.Fragment implements API.MissionChangeListener {

        public static final String LEVEL = "level";
        /**
         * Items per row.
         */
        static final int COLUMNS = 3;

        LinearLayout containerRoot;
        int level;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Rows and horizontal dividers are built in code inside this vertical layout;
            // container must be non-null.
            containerRoot = new LinearLayout(container.getContext());
            containerRoot.setOrientation(LinearLayout.VERTICAL);
            return containerRoot;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The level comes from the arguments set by MissionPagerAdapter.getItem; the mission
            // listener added here is removed in onDestroyView.
            level = getArguments().getInt(LEVEL);
            API.addOnMissionChangeListener(this);
            loadLevel();
        }

        private void loadLevel() {
            // Runs on view creation and again on every mission change; each result rebuilds the
            // grid.
            API.getAchievements(level)
                    .vai(new NetUtils.RequestListener<AchievementElement[]>() {
                        @Override
                        public void onComplete(AchievementElement[] result) {
                            onAchievements(result);
                        }
                    });
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            API.removeOnMissionChangeListener(this);
        }

        private void onAchievements(AchievementElement[] allElements) {
            // A null result, or a fragment no longer added, leaves the grid as it is; otherwise
            // the grid is cleared and rebuilt, so reloads replace the old items.
            if (allElements!=null && isAdded()) {
                // Divider thickness of 1dp, in pixels.
                int dividerMeasure = (int)Utils.dpToPixelFloat(1);
                containerRoot.removeAllViews();
                LinearLayout containerItem = null;
                for (int i=0; i<allElements.length; i++) {
                    final AchievementElement e = allElements[i];
                    // One-based row number: i from 0 to 2 gives row 1, 3 to 5 gives row 2.
                    int row = i / COLUMNS+1;
                    // A new horizontal row starts at every multiple of COLUMNS.
                    if (containerItem == null || i%COLUMNS==0) {
                        containerItem = new LinearLayout(containerRoot.getContext());
                        containerItem.setOrientation(LinearLayout.HORIZONTAL);
                        containerRoot.addView(containerItem);
                        // The divider goes under a row only when row < length / 3 (integer
                        // division); with 7 items that is row 1 only, and with 6 items also row 1
                        // only.
                        if (row<(allElements.length/COLUMNS)) {
                            View divider = new View(getContext());
                            divider.setBackgroundColor(
                                    getContext().getResources().getColor(R.color.oddColor));
                            containerRoot.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, dividerMeasure);
                        }
                    }
                    // Inflated against the row for its layout params but not attached; it is added
                    // below with weighted params.
                    View item = LayoutInflater.from(containerItem.getContext()).inflate(R.layout.item_achievement, containerItem, false);

                    TextView title = item.findViewById(R.id.title);
                    ImageView image = item.findViewById(R.id.image);
                    e.loadImage(image);
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            achievementClick(e);
                        }
                    });

                    title.setText(e.name);
                    // Zero width with weight 1 gives each item an equal share of the row.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    // Items in row length / 3 get a 20dp bottom margin, e.g. with 7 items those at
                    // i = 3 to 5.
                    if (row == (allElements.length/COLUMNS)) {
                        params.bottomMargin = Utils.convertDpToPixel(20);
                    }
                    containerItem.addView(item, params);
                    // A vertical divider follows items in columns 0 and 1, so with 7 items one
                    // still follows the lone item at i = 6.
                    if (i % COLUMNS < 2) {
                        View divider = new View(getContext());
                        divider.setBackgroundColor(getResources().getColor(R.color.oddColor));
                        containerItem.addView(divider, dividerMeasure, LinearLayout.LayoutParams.MATCH_PARENT);
                    }
                }
            }
        }

        private void achievementClick(AchievementElement achievementElement) {
            StartMissionDialog dialog = new StartMissionDialog();
            // The transaction is put on the back stack before being handed to the dialog with the
            // achievement's id_2.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            dialog.show(achievementElement.id_2, ft);
        }

        @Override
        public void onMissionChange() {
            loadLevel();
        }
    }
}
