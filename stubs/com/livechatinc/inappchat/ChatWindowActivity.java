// Stand-in for LiveChat's in-app chat window (not served): a plain screen that says the live
// chat is not available in this build.
package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Chat dal vivo non disponibile: questa è una schermata sostitutiva di LiveChat.");
        setContentView(text);
    }
}
