/*
 * Checks that getIncompleteTag returns the text after the last comma.
 */
package widgets;

import static org.junit.Assert.assertEquals;

import com.sylario.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The field of comma-separated tags. */
@RunWith(AppTestRunner.class)
public class TagEditTextTest {

    @Test
    public void theTagBeingTypedIsWhatFollowsTheLastSeparator() {
        TagEditText tags = new TagEditText(RuntimeEnvironment.getApplication());
        tags.setText("calcio,te");
        // In "calcio,te" the comma closes the tag calcio, leaving "te" as the tag still being
        // typed.
        assertEquals("te", tags.getIncompleteTag());
    }
}
