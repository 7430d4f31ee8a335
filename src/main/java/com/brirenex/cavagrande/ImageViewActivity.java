/*
 * Shows the image URLs from the launching intent in a full-screen pager of zoomable pages, opened
 * at the index given in EXTRA_IMAGE. Each page is a PhotoView filled by Universal Image Loader.
 * When a page's image is zoomed wider than the screen, the pager stops swiping so a drag pans the
 * image instead. A static, replaceable Extender, shared by every instance, can wrap the pager,
 * wrap each page and style the action bar.
 */
package com.brirenex.cavagrande;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import widgets.HackyViewPager;

public class ImageViewActivity extends AppCompatActivity implements View.OnClickListener {
	public static final String EXTRA_URLS = "extra_urls";
	public static final String EXTRA_IMAGE = "extra_image";
	HackyViewPager mViewPager;

	static Extender extender;
	public static void setExtender(Extender extender)
	{
		ImageViewActivity.extender=extender;
	}

	/**
	 * Lazily creates the default Extender when none has been set.
	 */
	public static Extender getExtender() {
		if(extender==null) extender=new Extender();
		return extender;
	}

	/**
	 * The default hooks give an untitled action bar with a fading background and an up arrow, use
	 * the bare pager as content, and leave each page unwrapped.
	 */
	public static class Extender
	{
		public void onCreate(ImageViewActivity activity,String[] urls,int selectedIndex)
		{
			if(activity.getSupportActionBar()!=null)
			{
				activity.getSupportActionBar().setTitle("");
				activity.getSupportActionBar().setHomeButtonEnabled(true);
				// The theme-aware getDrawable overload exists only from Lollipop.
				Drawable background=Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP?activity.getResources().getDrawable(R.drawable.fading_background,activity.getTheme()):activity.getResources().getDrawable(R.drawable.fading_background);
				activity.getSupportActionBar().setBackgroundDrawable(background);
				activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				activity.getSupportActionBar().setElevation(0f);

			}
		}
		public View getContentView(ImageViewActivity activity, HackyViewPager viewPager){
			return viewPager;
		}
		/**
		 * Whatever this returns is added to the pager and becomes that page's key object.
		 */
		public View instantiateItem(View view,String url,int position)
		{
			return view;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] urls = getIntent().getStringArrayExtra(EXTRA_URLS);

		// A missing or empty array leaves nothing to show, so the activity navigates up and stops.
		if(urls==null) {
			NavUtils.navigateUpFromSameTask(this);
			return;
		} else if(urls.length<1) {
			NavUtils.navigateUpFromSameTask(this);
			return;
		}
		mViewPager = new HackyViewPager(this);
		mViewPager.setBackgroundColor(Color.TRANSPARENT);

		setContentView(getExtender().getContentView(this,mViewPager));

		// Swiping stays off while a page is zoomed, so a horizontal drag pans the image.
		mViewPager.setAdapter(new SamplePagerAdapter(urls,new OnZoomedListener() {
			@Override public void onZoomStateChanged(boolean zoomed) {
				if(zoomed)
					mViewPager.setSwipeable(false);
				else
					mViewPager.setSwipeable(true);
			}
		}));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// -1 means no index was given, and the pager stays on its first page.
		int selectedIndex=getIntent().getIntExtra(EXTRA_IMAGE,-1);
		if(selectedIndex!=-1){
			mViewPager.setCurrentItem(selectedIndex);
		}

		// Runs after the pager has its adapter and current page, so an Extender can rely on both.
		getExtender().onCreate(this,urls,selectedIndex);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes this activity rather than navigating up.
		if(item.getItemId()==android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) public void onClick(View v) {
		// Toggles low-profile mode: when the flag is set the system bars are shown again,
		// otherwise they are dimmed.
		if((mViewPager.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE)!=0)
			mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		else
			mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	static class SamplePagerAdapter extends PagerAdapter {
		private final int mSize;
		private final String[] urls;
		private final OnZoomedListener zoomedListener;

		public SamplePagerAdapter(String[] urls, OnZoomedListener zoomedListener) {
			mSize = urls.length;
			this.urls=urls;
			this.zoomedListener=zoomedListener;
		}

		@Override public int getCount() {
			return mSize;
		}

		@Override
		public View instantiateItem(final ViewGroup container, final int position) {
			final PhotoView photoView = new PhotoView(container.getContext());
			photoView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
				@Override public void onMatrixChanged(RectF rectF) {
					// A page counts as zoomed when its drawn image is wider than the screen: on a
					// 1080-pixel display, a 1500-pixel rect turns swiping off and a 1080-pixel one
					// turns it back on.
					if(rectF.width()>Cavagrande.getContext().getResources().getDisplayMetrics().widthPixels)
						zoomedListener.onZoomStateChanged(true);
					else
						zoomedListener.onZoomStateChanged(false);
				}
			});
			ImageViewAware viewAware=new ImageViewAware(photoView,false);
			ImageLoader.getInstance().displayImage(urls[position],viewAware);

			// The Extender may wrap the PhotoView; the wrapper, not the PhotoView, is the view
			// that gets added and returned.
			View view=getExtender().instantiateItem(photoView,urls[position],position);

			container.addView(view,FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

			return view;
		}

		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override public boolean isViewFromObject(View view, Object o) {
			// Identity works because instantiateItem returns the very view it added to the
			// container.
			return view == o;
		}
	}

	public interface OnZoomedListener {

		void onZoomStateChanged(boolean zoomed);
	}
}
