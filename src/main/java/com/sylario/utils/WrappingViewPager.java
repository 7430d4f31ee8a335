/*
 * A ViewPager whose height follows the page currently shown. It sets itself as its own page
 * transformer; transformPage picks the current page, onChangeView moves a global layout listener
 * onto that page's view tree, and onMeasure measures that page and uses its height. The listener
 * asks for a new layout when the page's layout changes outside the pager's own measure, so the
 * pager resizes with the content. Detaching clears the current page and removes the listener.
 */
package com.sylario.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

public class WrappingViewPager extends ViewPager implements ViewPager.PageTransformer {
	public WrappingViewPager(Context context) {
		super(context);
		init();
	}

	public WrappingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	View actualView;
	/**
	 * Set at each onMeasure and cleared by the listener after the next global layout.
	 */
	boolean manualRequest = false;

	/**
	 * The current page is measured at the pager's inner width with unconstrained height, and its
	 * height is forced as the pager's. manualRequest marks this pass as self-made.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (null != actualView) {
			int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
			actualView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(actualView.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		manualRequest = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	void init() {
		setPageTransformer(false, this);
	}

	@Override
	protected void onDetachedFromWindow() {
		onChangeView(null);
		super.onDetachedFromWindow();
	}

	ViewTreeObserver observer;

	ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Layouts that follow the pager's own measure do not call requestLayout again, which
			// would start the measure and layout cycle once more.
			if (!manualRequest) {
				requestLayout();
			} 
			manualRequest = false;
		}
	};

	private void onChangeView(View page) {
		if (page != actualView) {
			if (null != actualView) {
				// The listener is removed with removeOnGlobalLayoutListener from API 16 and with
				// the older method name below that.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					observer.removeOnGlobalLayoutListener(listener);
				} else {
					observer.removeGlobalOnLayoutListener(listener);
				}
			}
			actualView = page;
			if (actualView != null) { 
				// The observer is kept so the listener is later removed from the same observer it
				// was added to.
				observer = actualView.getViewTreeObserver();
				observer.addOnGlobalLayoutListener(listener);
			}
			requestLayout();
		}
	}

	@Override
	public void transformPage(View page, float position) {
		// Position 0 is a centered page, so a page becomes current once it is at most half a width
		// to the right. During a swipe to the next page, its position falls from 1 to 0 and it
		// takes over at 0.5.
		if (position >= 0 && position <= 0.5) {
			onChangeView(page);
		}
	}
}
