package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;

import java.util.Arrays;

/**
 * Notification settings for one channel, chosen by "type" in the bundle.
 */
public class NotificationSettingsFragment extends BaseFragment {
    /**
     * Order matters. Index 0 ("push") and 1 ("mail") select the title at the same index in
     * onActivityCreated.
     */
    public static String[] TYPES = new String[]{"push","mail"};
    /**
     * Ritorna il laytout da usare per l'activity
     *
     * @return L'id del layout
     */
    @Override
    protected int getFragmentID() {
        return R.layout.fragment_settings_notification;
    }

    /**
     * Ritorna il nome della classe
     *
     * @return Nome della classe
     */
    @Override
    public String toString() {
        return "Impostazioni notifiche";
    }

    private String type="";

    @Override
    protected void handleBundle(Bundle args) {
        type = args.getString("type");
        // Null becomes "" so the equals() check in onActivityCreated never sees null.
        if(type==null) type="";
    }

    /**
     * Ritorna il titolo per la view
     */
    @Override
    public String fragmentTitle() {
        return app.getString(R.string.title_panel);
    }

    SeekBar follower_swc,message_swc,mention_swc,win_swc,copy_swc,share_swc;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // TYPES is not sorted, so a linear lookup is used
        int typeIndex = Arrays.asList(TYPES).indexOf(type);
        // An empty or unknown type navigates up, as does a missing logged user below.
        if(type.equals("") || typeIndex<0){
            Nav.up(1);
            return;
        }

        if(API.loggedUser==null) Nav.up(1);

        TextView title = app.findViewById(R.id.title_txt);
        // typeIndex indexes the titles: 0 gives notifications_on_cellular, 1 gives
        // notifications_via_mail. It must be 0 or 1.
        title.setText(new int[]{R.string.notifications_on_cellular, R.string.notifications_via_mail}[typeIndex]);

        app.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.up(1);
            }
        });

        follower_swc = app.findViewById(R.id.follower_swc);
        message_swc = app.findViewById(R.id.message_swc);
        mention_swc = app.findViewById(R.id.mention_swc);
        win_swc = app.findViewById(R.id.win_swc);
        copy_swc = app.findViewById(R.id.copy_swc);
        share_swc = app.findViewById(R.id.share_swc);

    }
}
