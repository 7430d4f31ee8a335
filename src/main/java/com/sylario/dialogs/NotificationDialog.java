/*
 * Shows one notification in a dialog by reusing the list adapter's item binding. It builds a
 * NotificationAdapter that reports a single item, binds that item into the existing notif_lay
 * view, and removes the holder's indicator view from it. Opening the dialog marks the element read
 * in memory. The title text is shown only when a title was passed, and OK closes the dialog.
 */
package com.sylario.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.adapters.NotificationAdapter;
import com.sylario.objects.NotificationElement;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;

public class NotificationDialog extends OldDialogBase {

    TextView al_title_txt;
    View notif_lay;
    Button al_ok_btn;
    private NotificationElement notif;

    NotificationAdapter notification_adapter;
    OptimizedAdapter.ObjectHolder oh;
    private String title = null;

    public NotificationDialog(NotificationElement notif, String title) {
        super();
        this.notif = notif;
        this.title = title;
    }

    @Override
    protected void onDialogCreate() {
        al_title_txt = (TextView) findViewById(R.id.al_title_txt);


        notif_lay = findViewById(R.id.notif_lay);
        al_ok_btn = (Button) findViewById(R.id.al_ok_btn);

        if (title != null)
            al_title_txt.setText(title);
        al_title_txt.setVisibility(title == null ? View.GONE : View.VISIBLE);
        // Only the in-memory element changes; nothing in this dialog sends the read state
        // anywhere.
        notif.read = "yes";
        // Null data is passed, and getCount and getItem are overridden so that position 0 always
        // yields notif. This lets the adapter's holder code bind a view that is not inside a list.
        notification_adapter = new NotificationAdapter(null) {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public NotificationElement getItem(int position) {
                return notif;
            }
        };

        // The holder wraps the existing notif_lay view instead of inflating a new row, and
        // setHolderData then fills it for position 0.
        if (oh == null)
            oh = notification_adapter.getHolder(notif_lay, 0);

        notification_adapter.setHolderData(oh, 0);

        // The click listener is cleared so the bound row does nothing when tapped. removeView only
        // has an effect if indicator_lay is a direct child of notif_lay.
        notif_lay.setOnClickListener(null);
        ((ViewGroup) notif_lay).removeView(((NotificationAdapter.ViewHolder) oh.viewHolder).indicator_lay);

        al_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int layout() {
        return R.layout.alert_notification;
    }
}
