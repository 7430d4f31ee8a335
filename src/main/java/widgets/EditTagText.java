package widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.utils.API;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.utils.ImageUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.Arrays;
import java.util.Comparator;

public class EditTagText extends EditText implements AdapterView.OnItemClickListener {
    private int tagStart = 0, tagEnd = 0;
    private boolean isExplicit = false;
    private Handler search_timeHandler = new Handler();
    private String search_str;

    public EditTagText(Context context) {
        super(context);
        init();
    }

    public EditTagText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTagText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditTagText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @SuppressWarnings("unchecked")
	void init() {
        tmpText = inflate(getContext(), getElementLayout(), null).findViewById(getElementTextViewId());
        content = inflate(getContext(), getPopupListLayout(), null);
        listView = content.findViewById(getListViewId());
        listView.setOnItemClickListener(this);
        popupWindow = new PopupWindow(content);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isExplicit = false;
            }
        });
    }

    View content;

    ListView listView;
    PopupWindow popupWindow;
    TextView tmpText;
    ArrayAdapter<Taggable> taggableArrayAdapter;

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        tmpText.setLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        popupWindow.setWidth(right - left);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (!focused && popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!hasWindowFocus && popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public BaseDo getSearchAPI(String query) {
        return API.getPlayersByTag().filter(query, "", "");
    }

    public String getTagCodeById(long id) {
        return "[@" + id + "]";
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(ArrayAdapter ta) {
        taggableArrayAdapter = ta;
        listView.setAdapter(ta);
    }

    boolean itsMe = false;
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (!itsMe && start < text.length() && ((!explicitOnly() && lengthAfter > 3) || '@' == text.charAt(start) || isExplicit)) {
            search(text, start, start + lengthAfter);
        } else if ((!isExplicit || lengthAfter < 2) && popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    private void search(CharSequence text, int start, int end) {
        if (!isExplicit && text.charAt(start) == '@') {
            isExplicit = true;
            tagStart = start;
        }
        if (text.charAt(this.tagStart) == '@') {
            tagEnd = end;
            search_str = text.subSequence(tagStart+1, tagEnd).toString();
        } else {
            tagStart = start;
            tagEnd = end;
            search_str = text.subSequence(tagStart, tagEnd).toString();
        }
        search_timeHandler.removeCallbacks(updateSearch);
        search_timeHandler.postDelayed(updateSearch, popupWindow.isShowing() ? 0 : 500);
    }

    private Runnable updateSearch = new Runnable() {
        @Override
        public void run() {
            loadSearch();
        }
    };

    protected void loadSearch() {
        final String actualSearch = search_str;
        NetUtils.doAsync(new NetUtils.RequestListener<Taggable[]>() {
            @Override
            public void onComplete(Taggable[] taggables) {
                if (actualSearch.equals(search_str)) {
                    taggableArrayAdapter.clear();
                    if (taggables != null && taggables.length > 0) {
                        popupWindow.setWindowLayoutMode(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        popupWindow.setHeight(10 * Math.max(5, taggables.length));
                        popupWindow.showAsDropDown(EditTagText.this);
                        for (Taggable s : taggables) {
                            taggableArrayAdapter.add(s);
                        }
                        taggableArrayAdapter.notifyDataSetChanged();
                    } else {
                        popupWindow.dismiss();
                    }
                }
            }
        }, new NetUtils.AsyncAction<Taggable[]>() {
            @Override
            public Taggable[] onBackgroundExecute() throws Exception {
                return (Taggable[]) getSearchAPI(search_str).dai();
            }

            @Override
            public Taggable[] onBackgroundFail(Exception ex) {
                return null;
            }
        });
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (popupWindow != null && popupWindow.isShowing() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            popupWindow.dismiss();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        addTag(taggableArrayAdapter.getItem(position), tagStart, tagEnd);
    }

    public interface Taggable {
        public long getId();

        public String getName();
    }

    public void addTag(final Taggable user) {
        addTag(user, tagStart, tagEnd);
    }

    public void addTag(final Taggable user, int tagStart, int tagEnd) {
        itsMe = true;
        tmpText.setText(user.getName());
        tmpText.requestLayout();
        final BitmapDrawable d = ImageUtils.convertViewToDrawable(tmpText);
        getEditableText().replace(tagStart, tagEnd, "\u0000 ");
        getEditableText().setSpan(new ImageSpan(getContext(), d.getBitmap()) {
            @Override
            public String getSource() {
                return getTagCodeById(user.getId());
            }
        }, tagStart, tagStart + 2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTextKeepState(getEditableText());
        popupWindow.dismiss();
        itsMe = false;
    }

    public String getTextWithTags() {
        final Editable text = getEditableText();
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        // The spans come in the order the tags were added; each replaces the first placeholder
        // left, so they are taken in the order they stand in the text.
        Arrays.sort(spans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan a, ImageSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        String ss = getText().toString();
        for (ImageSpan span : spans) {
            ss = ss.replaceFirst("\u0000", span.getSource());
        }
        return ss;
    }

    public boolean explicitOnly() {
        return true;
    }

    public int getElementLayout() {
        return R.layout.layout_tagged;
    }

    public int getElementTextViewId() {
        return R.id.text_txt;
    }

    public int getListViewId() {
        return R.id.tag_lst;
    }

    public int getPopupListLayout() {
        return R.layout.popup_tag;
    }
}
