package widgets;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable stretch of text (a user name, a "bet" word, the login link). Users subclass it and
 * override onClick; the TextView needs LinkMovementMethod for taps to reach it. The text keeps the
 * link colour but is not underlined.
 */
public abstract class ActionSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
