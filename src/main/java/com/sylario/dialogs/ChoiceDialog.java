/*
 * Shows a message with an optional title and two buttons, each of which closes the dialog by a
 * different route.
 */
package com.sylario.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.activitys.MainActivity;

public class ChoiceDialog extends OldDialogBase {

    TextView al_title_txt, al_msg_txt;
    Button   al_prev_btn, al_next_btn;

    private String title = null;
    private String msg;

    MainActivity ma;

    public  ChoiceDialog (String msg) {
        this.msg = msg;
    }

    public  ChoiceDialog (String msg, String title) {
        this.msg = msg;
        this.title = title;
    }

    @Override
    protected int layout() {
        return R.layout.alert_choice;
    }

    @Override
    protected void onDialogCreate() {
        al_title_txt = (TextView) findViewById(R.id.al_title_txt);
        al_msg_txt = (TextView) findViewById(R.id.al_msg_txt);
        al_prev_btn = (Button) findViewById(R.id.al_prev_btn);
        al_next_btn = (Button) findViewById(R.id.al_next_btn);

        if(title != null) al_title_txt.setText(title);

        // The single-argument constructor leaves title null, so the title view is hidden rather
        // than shown empty.
        al_title_txt.setVisibility(title == null? View.GONE : View.VISIBLE);

        al_msg_txt.setText(msg);

        // Previous calls cancel() while next calls finish(), so the two choices end through
        // different base-class calls.
        al_prev_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            cancel();
            }
        });

        al_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
