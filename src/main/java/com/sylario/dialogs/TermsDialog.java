/*
 * Shows terms text in a dialog whose next button just cancels it. The text is requested from
 * API.getConfirmTerms() with the CACHE_AND_WEB origin, cleaned of its heading and anchor tags,
 * wrapped in a small page with inline CSS and loaded into the web view.
 */
package com.sylario.dialogs;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.sylario.R;
import com.sylario.utils.API;
import com.brirenex.cavagrande.utils.NetUtils;

public class TermsDialog extends OldDialogBase {
    Button al_next_btn;
    WebView al_web;

    @Override
    protected int layout() {
        return R.layout.alert_terms;
    }

    @Override
    protected void onDialogCreate() {
        al_web = (WebView) findViewById(R.id.al_web);
        al_next_btn = (Button) findViewById(R.id.al_next_btn);
        // Loads each tapped URL inside the same web view instead of handing it to another app.
        al_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        al_next_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
        API.getConfirmTerms().vai(NetUtils.Origin.CACHE_AND_WEB, new NetUtils.RequestListener<String>() {
            @Override
            public void onComplete(String result) {
                // Skips loading when the web view reference is null by the time the result
                // arrives.
                if (al_web != null) {
                    // A null result or the literal "false" counts as a failed fetch and is
                    // replaced by a centred generic error message.
                    if (result == null || result.equals("false")) {
                        result = "<center>" + app.getString(R.string.generic_error) + "</center>";
                    }
                    // Removes the bold heading literal and strips anchors: closing tags go, and
                    // the regex matches opening tags with any attributes, so link text stays but
                    // is no longer clickable.
                    result = result.replace("<strong>TERMINI E CONDIZIONI</strong>", "")
                    .replace("</a>", "")
                    .replaceAll("<a[^>]*>", "");
                    String html = "<html><head><style>.box {" +
                            "   padding: 0px !important;" +
                            "   display: block;" +
                            "   white-space: normal;" +
                            "   word-wrap: break-word;" +
                            "}" +
                            "body {" +
                            "   width: 100%;" +
                            "   margin: 0;" +
                            "   padding: 0;" +
                            "   overflow: hidden;" +
                            "}" +
                            "</style>" +
                            "</head><body>" + result + "</body></html>";
                    // Declares UTF-8 so accented characters in the terms render correctly.
                    al_web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                }
            }
        });
    }
}
