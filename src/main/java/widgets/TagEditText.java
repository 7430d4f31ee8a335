/*
 * An edit text that shows each SEPARATOR-delimited word as a tag image, drawn from a TextView with
 * the tag_res background. getTags splits the text, trims the parts and drops empty and repeated
 * ones. refreshTagList rebuilds the text from that list, covering each tag with an ImageSpan made
 * by convertViewToBitmap. onTextChanged calls refreshTagList on edits, and the manual flag keeps
 * the text it sets from starting another rebuild.
 */
package widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirenex.cavagrande.R;
import com.brirenex.cavagrande.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TagEditText extends EditText {

    /**
     * Replaced by the tag_spacer attribute when present; getTags passes it to String.split, which
     * reads it as a regular expression.
     */
    String SEPARATOR = ",";

    public TagEditText(Context context) {
        super(context);
        init();
    }

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init so the first rebuild already uses the XML separator and
        // drawable.
        setAttrs(attrs, context);
        init();
    }

    public TagEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttrs(attrs, context);
        init();
    }


    private void init()
    {
        refreshTagList();
    }

    /**
     * Background resource for each tag label; stays 0 when no tag_drawable attribute is given.
     */
    private int tag_res;

    private void setAttrs(AttributeSet attrs, Context context)
    {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TagEditText);

        final int N = a.getIndexCount();

        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.TagEditText_tag_drawable) {
                tag_res = a.getResourceId(attr, 0);
            }
            if (attr == R.styleable.TagEditText_tag_spacer) {
                String sep = a.getString(attr);
                if(sep != null)
                    SEPARATOR = sep;
            }


        }
        a.recycle();
    }

    /**
     * True while this class sets the text itself, so onTextChanged does not rebuild a second time.
     */
    boolean manual = false;
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if(SEPARATOR == null)
            return;
        String stringaAppoggio = text.toString();
        // Rebuilds only when the text does not end in the separator and its length changed: typing
        // "ab," skips the rebuild, while typing "c" after it turns "ab" and "c" into tags.
        if(stringaAppoggio.lastIndexOf(SEPARATOR) != stringaAppoggio.length()-1 && lengthAfter != lengthBefore && !manual) {
            manual = true;
            refreshTagList();
            manual = false;
        }
    }


    public void refreshTagList() {

        String tags = getText().toString();

        SpannableStringBuilder builder = new SpannableStringBuilder();

        boolean isFirst = true;
        for(String t: getTags())
        {
            // Hash signs are stripped here and one is put back on the drawn label, so "#ab" and
            // "ab" show the same.
            t = t.replace("#", "");
            String newValue = (isFirst ? "" : SEPARATOR) +t;
            builder.append(newValue);

            ImageSpan span = new ImageSpan(getContext(), convertViewToBitmap(getTagTextView(t)));

            // the span skips the leading separator, except on the first tag
            builder.setSpan(span,  builder.length()-newValue.length()+(isFirst ? 0 : 1), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            isFirst = false;
        }

        manual = true;
        // setTextKeepState keeps the cursor and selection across the rebuild.
        setTextKeepState(builder);
        manual = false;
    }

    public TextView getTagTextView(String t)
    {
        TextView tv = new TextView(getContext());
        tv.setText("#"+t);
        tv.setTextColor(Color.WHITE);
        int padding = Utils.convertDpToPixel(5, getContext());
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        tv.setBackgroundResource(tag_res);
        return tv;
    }

    public void setTagDrawable(int res)
    {
        this.tag_res = res;
    }



    /**
     * Writes each current tag followed by SEPARATOR, then tagtext; the setText fires
     * onTextChanged, which rebuilds the tag images.
     */
    public void addTag(String tagtext) {
        List<String> tags = getTags();

        String newTextString = "";
        for(String t: tags)
        {
            newTextString += t + SEPARATOR;
        }

        setText(newTextString + tagtext);
    }

    public String getIncompleteTag() {
        String text = getText().toString();
        int start = 0;
        start = text.lastIndexOf(SEPARATOR);
        start = (start == -1 ? 0 : start + SEPARATOR.length());

        // The result starts after the last separator. "a,bc" gives "bc", and text with no
        // separator is returned whole.
        return text.substring(start, text.length());
    }

    /**
     * For "a, b,,a" the result is [a, b]: parts are trimmed, empty parts dropped and repeats
     * skipped, keeping first-seen order.
     */
    public List<String> getTags() {
        List<String> tags = new ArrayList<String>();
        String tag = null;

        // Check if there was text in the first place
        if (!getText().toString().equals("")) {
            // split the text:
            String[] values = getText().toString().split(SEPARATOR);
            for (String s : values) {
                tag = s.trim();

                // add it to the list:
                if (!tags.contains(tag) && !tag.equals(""))
                    tags.add(tag);
            }
        }

        return tags;
    }


    /**
     * Measures the view with no limits, lays it out one pixel wider than measured, and returns a
     * mutable ARGB_8888 copy of its drawing cache.
     */
    public static Bitmap convertViewToBitmap(View v){
        int spec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        v.measure(spec, spec);
        v.layout(0, 0, v.getMeasuredWidth() + 1, v.getMeasuredHeight() );

        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth() + 1, v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        v.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = v.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        v.destroyDrawingCache();
        return viewBmp;
    }

}
