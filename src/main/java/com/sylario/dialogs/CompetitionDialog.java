/*
 * Shows a message in the alert_competition layout; when its OK button is tapped, the dialog closes
 * itself and opens the competition whose id was passed to the constructor.
 */
package com.sylario.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.utils.DialogUtils;

public class CompetitionDialog extends DialogUtils.BaseDialog {
    MainActivity mainActivity;

    TextView al_title_txt;
    TextView al_msg_txt;
    Button al_ok_btn;

    private String msg;
    private int competitionId=0;

    /**
     * competitionId keeps its default of 0 only if the field is read before this constructor
     * assigns it.
     */
    public CompetitionDialog(String msg, int competitionId) {

        this.msg = msg;
        this.competitionId=competitionId;
    }

    @Override
    protected void onDialogCreate() {
        al_title_txt = (TextView) findViewById(R.id.al_title_txt);
        al_msg_txt = (TextView) findViewById(R.id.al_msg_txt);


        al_ok_btn = (Button) findViewById(R.id.al_ok_btn);

        al_msg_txt.setText(msg);


        al_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before navigating, and Nav.competition receives the id as
                // text, so 42 becomes "42".
                finish();
                Nav.competition(""+competitionId);
            }
        });
    }

    @Override
    protected int layout() {
        return R.layout.alert_competition;
    }
}
