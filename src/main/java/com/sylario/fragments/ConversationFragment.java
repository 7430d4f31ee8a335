/*
 * Shows the messages of one conversation, identified by the "cid" bundle value. The list comes
 * from getConversations filtered by that id and limited by start and items, while the head comes
 * from getConversation and supplies the name shown as title. The head is requested on activity
 * creation and again on every extraUpdate, so the title follows later refreshes.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.adapters.SingleMessageAdapter;
import com.sylario.objects.SingleMessageElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingListFragment;

public class ConversationFragment extends LoadingListFragment<SingleMessageElement, SingleMessageAdapter> {
    /**
     * Empty rather than null when no id was given, so the equals check and the id calls need no
     * null checks.
     */
    private String cid = "";

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_conversation;
    }

    @Override
    public String fragmentTitle() {
        return app.getString(R.string.title_conversation);
    }

    @Override
    protected void handleBundle(Bundle bundle) {
        cid = bundle.getString("cid");
        if (cid == null)
            cid="";
    }

    SingleMessageElement conversation = null;

    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    public int START_N() {
        return 0;
    }

    @Override
    protected SingleMessageAdapter getAdapt(int which) {
        // One adapter per list, built from that list's elements.
        return new SingleMessageAdapter(aList.get(which));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty id means no conversation was chosen, so the screen navigates up one level.
        if (cid.equals(""))
            Nav.up(1);

        // The cancel button is in the activity's layout, hence app.findViewById rather than root.
        app.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.up(1);
            }
        });

        DoHead();
    }
    @Override
    protected void extraUpdate() {
        DoHead();
    }
    @Override
    protected BaseDo listAPI(int which, String start, String items, String... args) {
        return API.getConversations().id(cid).limit(start, items);
    }
    @Override
    protected BaseDo headAPI(Object... a) {
        return API.getConversation().id(cid);
    }
    @Override
    protected void headPost(Object h) {
        conversation = (SingleMessageElement) h;
        // A null head leaves the current title as it is.
        if (conversation!=null){
            ((TextView)app.findViewById(R.id.title_txt)).setText(conversation.getName());
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String toString() {
        return "Conversazione";
    }
}
