/*
 * Asks the user to confirm adding a bet to a competition. The message names the competition. The
 * no button closes the dialog; the yes button sends the request and closes the dialog only after
 * the server reports success.
 */
package com.sylario.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.CompetitionElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.brirenex.cavagrande.utils.NetUtils;

public class AddBetCompetitionDialog extends OldDialogBase {

        TextView al_title_txt, al_msg_txt;
        Button al_yes_btn, al_no_btn;

        int betId;
        CompetitionElement competition;

        public AddBetCompetitionDialog(int betId, CompetitionElement competition) {
            this.betId = betId;
            this.competition = competition;
        }

        @Override
        protected int layout() {
            return R.layout.alert_add_bet_competition;
        }

        @Override
        protected void onDialogCreate() {
            al_title_txt = (TextView) findViewById(R.id.al_title_txt);
            al_msg_txt = (TextView) findViewById(R.id.al_msg_txt);
            al_yes_btn = (Button) findViewById(R.id.al_yes_btn);
            al_no_btn = (Button) findViewById(R.id.al_no_btn);

            // Only the message text is set here; the title view is left as inflated.
            al_msg_txt.setText(Base.getApp().getString(R.string.add_bet_to_competition, competition.name));

            al_no_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            al_yes_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOkClick();
                }
            });
        }

        /**
         * Disabling yes while the request is in flight keeps repeated taps from sending the same
         * bet twice.
         */
        private void onOkClick() {

            al_yes_btn.setEnabled(false);

            // The reply arrives in onComplete, which re-enables the button whatever the result is.
            API.addBetToCompetition(betId, competition.id).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                @Override
                public void onComplete(Boolean res) {

                    al_yes_btn.setEnabled(true);

                    // A null or false result leaves the dialog open with the button enabled again,
                    // so the user can retry or press no.
                    if (res != null && res) finish();
                }
            });

        }

}
