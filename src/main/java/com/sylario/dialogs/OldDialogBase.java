/*
 * Supplies old_alert_main as the main container layout for every dialog that extends this
 * DialogUtils.BaseDialog subclass.
 */
package com.sylario.dialogs;

import com.sylario.R;
import com.brirenex.cavagrande.utils.DialogUtils;

public abstract class OldDialogBase extends DialogUtils.BaseDialog {
    @Override
    protected int getMainContainer() {
        return R.layout.old_alert_main;
    }
}
