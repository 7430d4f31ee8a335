/*
 * Checks that getTextWithTags writes each mention as [@id] plus a space at the mention's own place
 * in the text, even when tags are added from right to left.
 */
package widgets;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The comment field with @-mentions, sent with each player's code in place. */
@RunWith(AppTestRunner.class)
public class EditTagTextTest {

    static EditTagText.Taggable player(long id, String name) {
        return new EditTagText.Taggable() {
            @Override
            public long getId() {
                return id;
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    @Test
    public void mentionsKeepTheirPlacesWhateverTheOrderTheyWereAdded() {
        EditTagText text = new EditTagText(RuntimeEnvironment.getApplication());
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setText("Forza @ e @");
        // In "Forza @ e @" the second @ is at index 10, so 10 to 11 covers it; 6 to 7 covers the
        // first.
        text.addTag(player(2, "Giulia Bianchi"), 10, 11);
        text.addTag(player(4, "Sara Neri"), 6, 7);
        // Each @ becomes [@id] and a space, and the space already after the first @ stays, hence
        // two spaces before "e".
        assertEquals("Forza [@4]  e [@2] ", text.getTextWithTags());
    }
}
