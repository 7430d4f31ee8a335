/*
 * Adds a swipeable image header above a scrolling list. A ViewPager shows the images, each with a
 * blurred copy on top that fades in while the header shrinks as the list scrolls. Views are looked
 * up in the hosting activity in onViewCreated and onActivityCreated, and the list container's
 * parent must be a LineSwipe, whose pull-to-refresh calls DoHead and extraUpdate. Each loaded
 * image is blurred on an AsyncTask. onScrollChanged then sets the current page's blur alpha and
 * the header height from the list's scroll offset, and headPost binds the page indicator and ends
 * the refresh.
 */
package com.brirenex.cavagrande.fragments;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brirenex.cavagrande.Cavagrande;
import com.brirenex.cavagrande.R;
import com.brirenex.cavagrande.utils.BlurUtils;
import com.brirenex.cavagrande.utils.ImageUtils;

import widgets.CirclePageIndicator;
import widgets.LineSwipe;

public class ImageHeadedFragment extends BaseFragment implements ViewTreeObserver.OnScrollChangedListener{
    /**
     * Pages are keyed by position. Their image views are kept in the sparse arrays so
     * onScrollChanged can reach the blurred view of the current page.
     */
    public class HeaderAdapter extends PagerAdapter
    {
        final String[] objs;

        public SparseArray<ImageView> mNormalImage;
        public SparseArray<ImageView> mBlurredImage;

        public HeaderAdapter(String[] objs,String prefix) {
            // Builds a new array, so the caller's array is left unchanged. For example, prefix
            // "img/" and entry "a.jpg" give "img/a.jpg".
            final String[] copy = new String[objs.length];


            for (int i = 0; i < objs.length; i++) {
                copy[i] = prefix + objs[i];
            }

            this.objs =  copy;

            mBlurredImage = new SparseArray<>();
            mNormalImage = new SparseArray<>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final String url  = objs[position];

            View view = ((FragmentActivity) Cavagrande.getContext()).getLayoutInflater().inflate(R.layout.pager_blurrable_image, null);
            final ImageView normalImage = view.findViewById(R.id.normal_image);
            final ImageView blurredImage= view.findViewById(R.id.blurred_image);

            mNormalImage.put(position, normalImage);
            mBlurredImage.put(position, blurredImage);

            // The blurred copy starts invisible; scrolling fades it in.
            blurredImage.setAlpha(0f);

            ImageViewAware ava = new ImageViewAware(normalImage, true);
            container.addView(view);

            // cancelo facilmente esta imagen.
            ImageLoader.getInstance().cancelDisplayTask(ava);

            ImageLoader.getInstance().displayImage(url,
                    ava, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            ((ImageView)view).setImageBitmap(bitmap);

                            // Blurring starts only after the sharp bitmap is set, so the sharp
                            // image appears first.
                            new BlurringTask(blurredImage).execute(new NamedBitmap(url + "_blur", bitmap));

                        }
                    });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives all prefixed URLs plus the index of the tapped page.
                    ImageUtils.openImageViewer(Cavagrande.getContext(),objs,position, v);
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping these entries keeps onScrollChanged away from views of removed pages.
            mNormalImage.remove(position);
            mBlurredImage.remove(position);
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return objs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }
    }

    /**
     * Blurs a loaded bitmap off the main thread, passing 25 to BlurUtils, and sets the result on
     * the page's blurred view.
     */
    class BlurringTask extends AsyncTask<NamedBitmap,Void,Bitmap>
    {

        final ImageView blurredImage;
        public BlurringTask(ImageView imageView) {
            blurredImage =imageView;
        }

        @Override
        protected Bitmap doInBackground(NamedBitmap... params) {

            Bitmap bmCached;
            try{
                bmCached = BlurUtils.CreateBlurredImage(getContext(), params[0].bitmap,25);
            }
            catch(Exception e)
            {
                // Any failure yields null, and onPostExecute then leaves the blurred view empty.
                bmCached = null;
            }

            return bmCached;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            if(blurredImage!=null && bm!=null)
                blurredImage.setImageBitmap(bm);
        }
    }

    static class NamedBitmap
    {
        final String name;
        final Bitmap bitmap;

        public NamedBitmap(String name, Bitmap bitmap) {
            this.name = name;
            this.bitmap = bitmap;
        }
    }

    int diffH;
    int minH;
    ViewPager pager;
    FrameLayout pager_container;
    CirclePageIndicator indicator;
    ViewGroup listContainer;
    public ViewGroup it(){
        return listContainer;
    }
    protected int getListID()
    {
        return R.id.view;
    }
    LineSwipe
            swipeRefresh;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        diffH = (int) getResources().getDimension(R.dimen.height_head_item);
        minH = (int) getResources().getDimension(R.dimen.height_head_item_stretch);

        pager = app.findViewById(R.id.pager);
        pager_container = app.findViewById(R.id.pager_container);
        indicator = app.findViewById(R.id.indicator);

        // listContainer is set in onViewCreated, which runs before this. Its direct parent must be
        // a LineSwipe, or the cast throws.
        swipeRefresh = (LineSwipe) listContainer.getParent();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoHead();
                extraUpdate();
            }
        });
        // The progress bar starts at the full header height.
        swipeRefresh.setProgressBarTop(diffH);

        // An empty adapter keeps pager.getAdapter() non-null before any data arrives; limit 1
        // keeps one page alive on each side.
        setContent(new HeaderAdapter(new String[0], ""),1);
    }

    protected void extraUpdate(){

    }

    @Override
    public String fragmentTitle() {
        return "";
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Found in the activity rather than in root, using the no-argument getListID.
        listContainer = (ViewGroup) app.findViewById(getListID());
        listContainer.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listContainer.getViewTreeObserver().removeOnScrollChangedListener(this);
    }

    @Deprecated
    public void setMode(int mode)
    {

    }

    protected void scrolled(ViewGroup container,int scrollY)
    {

    }

    private float getScrollY() {
        // Caps the offset at minH, so the header stops shrinking once the list has scrolled that
        // far.
        return Math.min(minH,listContainer.getScrollY());
    }

    private float getBlurredAlpha() {
        // For example, with diffH 300 and minH 100, a scroll of 50 gives 50/200 = 0.25, and any
        // scroll of 100 or more gives 0.5. Math.min keeps the alpha at 1 or below.
        return (Math.min(1,getScrollY() / (diffH - minH)));
    }

    @Override
    public void onScrollChanged() {
        // Any exception in this block, such as no blurred view at the current item, is caught and
        // ignored, leaving the header unchanged.
        try {

            // Subclasses receive the raw, uncapped offset.
            scrolled(listContainer, listContainer.getScrollY());

            final int fH = (int) getScrollY();

            swipeRefresh.setProgressBarTop(diffH - fH);

            ((HeaderAdapter)pager.getAdapter()).mBlurredImage.get(pager.getCurrentItem()).setAlpha(getBlurredAlpha());


            FrameLayout ll = app.findViewById(R.id.pager_container);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();

            // With diffH 300 and minH 100, a scroll of 40 gives a header height and progress bar
            // top of 260; past 100 both stay at 200.
            lp.height = diffH -(fH);

            ll.requestLayout();
        }
        catch (Exception e)
        {


        }
    }

    @Override
    public void onResume() {
        // Reapplies header height and blur for the list's kept scroll offset before the superclass
        // resumes.
        onScrollChanged();
        super.onResume();
    }

    public void setContent(HeaderAdapter pa,int limit)
    {

        pager.setAdapter(pa);
        pager.setOffscreenPageLimit(limit);
    }

    /**
     * BaseFragment's two-argument headPost calls this. It binds the indicator once content is set
     * and stops the refresh spinner.
     */
    @Override
    protected void headPost(Object response) {
        indicator.setViewPager(pager);
        swipeRefresh.setRefreshing(false);
    }
}
