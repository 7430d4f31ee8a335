/*
 * Exercises the messages screen end to end. Each test stores a session, sets up the activity and
 * refreshes the user. It then waits on Nav.frag() and on the list adapter counts before reading
 * the row views the adapters build. The first test goes from the inbox into a conversation, then
 * to the group screen, and back each time. The second opens a conversation through
 * Nav.conversation as the other participant and checks its title. Every check after a click waits
 * first, because the content is filled in after the click returns.
 */
package com.sylario.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.fragments.ConversationFragment;
import com.sylario.fragments.GroupFragment;
import com.sylario.fragments.MessagesFragment;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The inbox, a conversation and the new group screen. */
@RunWith(AppTestRunner.class)
public class MessagesActivityTest {

    /**
     * A missing id or a view that is not a TextView throws here, instead of failing the assertion
     * with a message.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxOpensAConversationAndTheGroupScreen() {
        GeneralActivityTest.logIn("1", "tok-mario-1");
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        // refreshUser runs after setup. The wait needs the logged-in user, the inbox fragment and
        // at least two rows, because rows 0 and 1 are read next.
        API.refreshUser();
        AppTestRunner.waitFor(() -> API.loggedUser != null && Nav.frag() instanceof MessagesFragment
                && ((ListView) activity.findViewById(R.id.list_1)).getAdapter().getCount() >= 2);

        // one row a correspondent, with the last message
        ListView inbox = activity.findViewById(R.id.list_1);
        // Passing null as convertView makes the adapter build a fresh row, whatever the ListView
        // has laid out on screen.
        View luca = inbox.getAdapter().getView(0, null, inbox), giulia = inbox.getAdapter().getView(1, null, inbox);
        assertEquals("Luca Verdi", text(luca, R.id.title_txt));
        assertEquals("Giulia Bianchi", text(giulia, R.id.title_txt));
        assertEquals("Grande, incrociamo le dita", text(giulia, R.id.message_txt));

        // the row opens the conversation: its title and its messages come from the reply
        giulia.performClick();
        // The fragment switch, the message rows and the title may appear at different times, so
        // all three are awaited; a title length of 0 means it is not filled in yet.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof ConversationFragment
                && ((ListView) activity.findViewById(R.id.list_1)).getAdapter().getCount() >= 3
                && text(activity.findViewById(R.id.content_frame), R.id.title_txt).length() > 0);
        // The conversation's views are read from the current fragment's view, so its list and
        // title are not confused with the inbox, which also uses the list_1 id.
        View conversation = Nav.frag().getView();
        assertEquals("Giulia Bianchi", text(conversation, R.id.title_txt));
        ListView messages = conversation.findViewById(R.id.list_1);
        assertEquals("Ciao Mario, hai visto la mia schedina?", text(messages.getAdapter().getView(0, null, messages), R.id.message_txt));
        assertEquals("Sì, l'ho copiata!", text(messages.getAdapter().getView(1, null, messages), R.id.message_txt));
        // Cancel inside the conversation returns to the inbox fragment in the same activity.
        conversation.findViewById(R.id.cancel_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof MessagesFragment);

        // the group button opens the group screen; cancel goes back
        activity.findViewById(R.id.group_btn).performClick();
        // The group list is read from the fragment's own view, and at least five rows are awaited
        // before row 0 is checked.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof GroupFragment && Nav.frag().getView() != null
                && ((ListView) Nav.frag().getView().findViewById(R.id.list_1)).getAdapter().getCount() >= 5);
        ListView players = Nav.frag().getView().findViewById(R.id.list_1);
        assertEquals("Giulia Bianchi", text(players.getAdapter().getView(0, null, players), R.id.name_txt));
        // Cancel is looked up from the activity this time, and going back leaves the activity
        // open.
        activity.findViewById(R.id.cancel_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof MessagesFragment);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aConversationIsTitledWithTheOtherPerson() {
        // Giulia wrote first to Mario
        GeneralActivityTest.logIn("2", "tok-giulia-2");
        // The controller is not kept; the session of user 2 is stored, and the conversation is
        // opened only through Nav with the other user's id 1.
        Robolectric.buildActivity(MessagesActivity.class).setup();
        API.refreshUser();
        AppTestRunner.waitFor(() -> API.loggedUser != null);
        Nav.conversation("1");
        AppTestRunner.waitFor(() -> Nav.frag() instanceof ConversationFragment && Nav.frag().getView() != null
                && text(Nav.frag().getView(), R.id.title_txt).length() > 0);
        assertEquals("Mario Rossi", text(Nav.frag().getView(), R.id.title_txt));
    }
}
