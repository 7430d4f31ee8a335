/*
 * Builds a horizontal row of clickable star images. Tapping a star fills it and every star before
 * it, and the rating is the selected index plus one. The XML attributes for count and drawables
 * are read in setAttrs before init creates the children, so that order matters. The one-argument
 * constructor skips setAttrs, which leaves both drawables null.
 */
package widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirenex.cavagrande.R;
import com.brirenex.cavagrande.utils.Utils;

/**
 * This class implements a rating bar with a custom number of stars.

 */
public class CustomRatingBar extends LinearLayout implements View.OnClickListener {

    private int mStarsNumber    = 5;
    private Drawable emptyDrawable;
    private Drawable fullDrawable;
    private int mStarPadding    = 0;

    /**
     * -1 means no star is chosen, so getRating returns 0.
     */
    private int selectedStar = -1;


    public CustomRatingBar(Context context) {
        super(context);
        init();
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {

        super(context, attrs);
        setAttrs(attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttrs(attrs);
        init();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setAttrs(attrs);
        init();
    }

    /**
     * Sets the attributes as indicated in the XML markup.
     *
     * @param attrs Attributes in XML markup.
     */
    private void setAttrs(final AttributeSet attrs) {

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);
        mStarsNumber        = a.getInt(R.styleable.CustomRatingBar_numStar, mStarsNumber);
        emptyDrawable       = a.getDrawable(R.styleable.CustomRatingBar_starDrawable);
        fullDrawable        = a.getDrawable(R.styleable.CustomRatingBar_starDrawableSelected);
        mStarPadding        = (int) a.getDimension(R.styleable.CustomRatingBar_starPadding, 0);
        // The TypedArray is recycled only after every attribute has been read from it.
        a.recycle();
    }

    /**
     * Initializes the layout.
     */
    private void init() {

        setOrientation(LinearLayout.HORIZONTAL);
        mStarPadding = (isInEditMode()) ? 10 : Utils.convertDpToPixel(10);

        for (int i = 0; i < mStarsNumber; i++) {

            ImageView staricon = new ImageView(getContext());
            // Padding goes on both sides of each star, so the gap between two neighbouring stars
            // is twice mStarPadding.
            staricon.setPadding(mStarPadding, 0, mStarPadding, 0);
            staricon.setImageDrawable(emptyDrawable);
            staricon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            staricon.setOnClickListener(this);
            // Every star has weight 1, so the stars share any spare width equally.
            addView(staricon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    @Override
    public void onClick(View view) {
        // The children are only the stars added in init, so a tap on the third star gives 2 and a
        // rating of 3.
        setSelected(indexOfChild(view));
    }

    /**
     * This is an int overload, separate from View.setSelected(boolean). A position of -1 empties
     * every star, and any position at or above mStarsNumber fills them all.
     */
    public void setSelected(int position){
        selectedStar = position;
        for (int i = 0; i < mStarsNumber; i++) {
            // The cast relies on the first mStarsNumber children being the ImageViews created in
            // init.
            ImageView staricon = (ImageView) getChildAt(i);
            if(i <= position)
                staricon.setImageDrawable(fullDrawable);
            else
                staricon.setImageDrawable(emptyDrawable);
        }
    }

    public int getRating(){
        return selectedStar + 1;
    }

    public int getTotalStars() {
        return mStarsNumber;
    }

}
