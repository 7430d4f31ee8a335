/*
 * A plain message box: the text and an optional title are given at construction, and
 * onDialogCreate binds them to the alert_message layout with an OK button that closes the dialog.
 */
package com.sylario.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.activitys.MainActivity;

public class MessageDialog extends OldDialogBase {
    private String msg;
    private String title = null;
    MainActivity ma;

    public MessageDialog(String msg, String title) {
        this.msg = msg;
        this.title = title;
    }

    public MessageDialog(String msg) {
        this.msg = msg;
    }


    @Override
    protected int layout() {
        return R.layout.alert_message;
    }

    TextView al_title_txt, al_msg_txt;
    Button al_ok_btn;

    @Override
    protected void onDialogCreate() {
        al_title_txt = (TextView) findViewById(R.id.al_title_txt);
        al_msg_txt = (TextView) findViewById(R.id.al_msg_txt);
        al_ok_btn = (Button) findViewById(R.id.al_ok_btn);

        if (title != null)
            al_title_txt.setText(title);

        // A null title hides the title view, so the one-argument constructor and a null title give
        // the same result.
        al_title_txt.setVisibility(title == null ? View.GONE : View.VISIBLE);

        al_msg_txt.setText(msg);

        al_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK closes the dialog through the base class's finish().
                finish();
            }
        });

    }
}
