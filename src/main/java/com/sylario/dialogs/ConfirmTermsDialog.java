/*
 * Shows the terms text in a WebView and holds the user there until they tick a checkbox. The terms
 * are fetched from API.getConfirmTerms; each response is cleaned, wrapped in a small HTML page and
 * loaded into the view. The next button stays disabled until a response has been loaded. Pressing
 * it then either flags the unticked checkbox or closes the dialog.
 */
package com.sylario.dialogs;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import com.sylario.R;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.brirenex.cavagrande.utils.NetUtils;

public class ConfirmTermsDialog extends OldDialogBase {

    WebView al_web;

    Button al_next_btn;
    CheckBox terms_chk;


    @Override
    protected void onDialogCreate() {
        al_web = (WebView) findViewById(R.id.al_web);
        al_next_btn = (Button) findViewById(R.id.al_next_btn);
        terms_chk = (CheckBox) findViewById(R.id.terms_chk);

        // Returning true after loading the URL in this same view keeps any followed link inside
        // the WebView.
        al_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Disabled until the terms have been loaded, so the user cannot go on past an empty view.
        al_next_btn.setEnabled(false);

        al_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box shakes and shows an error instead of closing; only a ticked box
                // lets finish() run.
                if (!terms_chk.isChecked()) {
                    terms_chk.startAnimation(AnimationUtils.loadAnimation(Base.getApp(), R.anim.shake));
                    terms_chk.setError(app.getString(R.string.error_empty_field));
                } else {
                    finish();
                }
            }
        });

        API.getConfirmTerms().vai(NetUtils.Origin.CACHE_AND_WEB, new NetUtils.RequestListener<String>() {
            @Override
            public void onComplete(String response) {
                if (al_web != null) {  // Controlla che il WebView sia ancora valido

                    String head = "<html><head><style>"
                            + ".box {"
                            + "   padding: 0px !important;"
                            + "   display: block;"
                            + "   white-space: normal;"
                            + "   word-wrap: break-word;"
                            + "}"
                            + "body {"
                            + "   width: 100%;"
                            + "   margin: 0;"
                            + "   padding: 0;"
                            + "   overflow: hidden;"
                            + "}"
                            + "</style></head><body>";
                    // A null body or the literal text "false" is replaced with the generic error,
                    // centred, so the page is never blank.
                    if (response == null || response.equals("false"))
                        response = "<center>" + app.getString(R.string.generic_error) + "</center>";

                    // The heading is removed only on an exact, case-sensitive match.
                    response=response.replace("<strong>TERMINI E CONDIZIONI</strong>","");
                    response=response.replace("</a>","");
                    // Anchor tags are stripped but their text is kept: <a href="x">Privacy</a>
                    // becomes Privacy.
                    response=response.replaceAll("<a[^>]*>","");
                    response += "</body></html>";

                    // With a null base URL, relative links in the HTML have nothing to resolve
                    // against.
                    al_web.loadDataWithBaseURL(null, head + response, "text/html", "UTF-8", null);
                    al_next_btn.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected int layout() {
        return R.layout.alert_confirm_terms;
    }

}
