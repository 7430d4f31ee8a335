/*
 * Runs the tutorial screen: a ViewPager of tutorial pages with a dot indicator, opened with the
 * navigation page turned off. The skip button finishes the hosting activity and then navigates
 * home. HeaderAdapter inflates one tutorial page layout for each stored entry and adds it straight
 * to the pager container.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.Cavagrande;
import com.brirenex.cavagrande.fragments.BaseFragment;

import widgets.CirclePageIndicator;

public class TutorialFragment extends BaseFragment {

    ViewPager pager;
    CirclePageIndicator indicator_dot;

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_tutorial;
    }

    @Override
    public String toString() {
        return "Tutorial";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)app).setNavPage(false);
        // Skip closes the current activity first, then calls Nav.home().
        app.findViewById(R.id.skip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.finish();
                Nav.home();
            }
        });
        // The pager and indicator are looked up on the activity, not on this fragment's own view.
        pager = app.findViewById(R.id.view_pager);
        indicator_dot = app.findViewById(R.id.indicator_dot);
        HeaderAdapter mAdapter = new HeaderAdapter(new String[0],"");
        setContent(mAdapter, 1);
    }

    /**
     * The adapter has to be set before the indicator is bound, because the indicator is attached
     * to the pager.
     */
    public void setContent(HeaderAdapter mAdapter,int offScreen){
        pager.setAdapter(mAdapter);
        // This sets how many pages on each side of the current page stay inflated.
        pager.setOffscreenPageLimit(offScreen);
        indicator_dot.setViewPager(pager);
    }

    public static class HeaderAdapter extends PagerAdapter{

        final String[] objs;
        public int currentPosition=0;

        /**
         * Stores each entry with key in front of it, so key "a/" and entry "x" become "a/x".
         */
        public HeaderAdapter(String[] arr,String key) {
            objs = new String[arr.length];
            for(int i=0;i<arr.length;i++)
                objs[i]=key+arr[i];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String path = objs[position];
            // Inflated with no parent, then added to the container by hand below.
            View v = ((FragmentActivity)Cavagrande.getContext()).getLayoutInflater().inflate(R.layout.pager_tutorial, null);
            TextView title_txt = v.findViewById(R.id.title_txt);
            TextView description_txt = v.findViewById(R.id.description_txt);

            container.addView(v);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity and destroyItem casts the key back to a View.
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return objs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
