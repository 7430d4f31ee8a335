/*
 * Lets the user enter a promo code and checks it with the server through API.validatePromoCode,
 * sending the user id and the typed code. The OK button is disabled while the request runs. A null
 * response enables it again so the user can retry. A non-null response closes this dialog, credits
 * the local balance, and shows the returned notification in a NotificationDialog titled with the
 * done string.
 */
package com.sylario.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sylario.R;
import com.sylario.objects.NotificationElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.NetUtils;

public class PromoDialog extends OldDialogBase {
    Button al_ok_btn;
    EditText code_txt;

    public PromoDialog() {
        super();
    }

    @Override
    protected void onDialogCreate() {
        code_txt = (EditText) findViewById(R.id.code_txt);
        al_ok_btn = (Button) findViewById(R.id.al_ok_btn);

        al_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button first stops a second tap from sending another request while
                // one is still pending.
                al_ok_btn.setEnabled(false);

                // Appending an empty string turns the field's Editable into a plain String before
                // it is sent.
                API.validatePromoCode()
                        .put("userId", API.getID())
                        .put("code", code_txt.getText() + "")
                        .vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<NotificationElement>() {
                            @Override
                            public void onComplete(NotificationElement response) {
                                // Null is the only case that enables OK again, so a check that
                                // returns nothing leaves the dialog open for another try.
                                if (response != null) {
                                    finish();
                                    UserElement loggedUser = API.loggedUser;
                                    // The local balance is raised by the server's amount without
                                    // reloading the user. This expects loggedUser to be set. The
                                    // amount is diamonds for a diamond bonus, as the notification
                                    // tells it, and coins otherwise.
                                    if ("diamond".equals(response.data_type)) loggedUser.diamond += response.amount;
                                    else loggedUser.coin = loggedUser.coin + response.amount;
                                    DialogUtils.showDialog(new NotificationDialog(response, app.getString(R.string.done)));
                                } else
                                    al_ok_btn.setEnabled(true);
                            }
                        });
            }
        });
    }

    @Override
    protected int layout() {
        return R.layout.alert_promo;
    }
}
