package com.brirenex.cavagrande.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brirenex.cavagrande.Cavagrande;

/**
 * Share through the system chooser.
 */
public class ShareUtils {

    /**
     * Shares text as plain text, with title as subject and chooser title.
     */
    public static void shareBtn(String title, String text) {
        Context c = Cavagrande.getContext();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        if (!(c instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(chooser);
    }
}
