/*
 * Shows a fullscreen dialog holding a WebView that loads an ad banner. create builds the whole
 * dialog: it inflates the layout, wires the close view to dismiss, loads the banner page, fits the
 * page to the WebView and hides the loading view when the page finishes. Any link the page opens
 * leaves the WebView through an ACTION_VIEW intent.
 */
package com.sylario.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylario.R;
import com.sylario.utils.Base;

public class AdsDialog extends Dialog {
    public static final String FRAGMENT_TAG = AdsDialog.class.getSimpleName() + ".FRAGMENT_TAG";
    private static final String PARAM_ADS_ID = AdsDialog.class.getSimpleName() + ".PARAM_ADS_ID";


    /**
     * The container only supplies layout parameters for inflation; the view is not attached to it
     * and becomes the dialog's content instead.
     */
    public static AdsDialog create(Context context, ViewGroup container) {
        final AdsDialog dialog = new AdsDialog(context);
        View fRootView = LayoutInflater.from(context).inflate(R.layout.ads_dialog, container, false);

        fRootView.findViewById(R.id.close_view).setOnClickListener((view) -> dialog.dismiss());

        // The page URL loaded below uses Base.localHost when Base.loc is true, and the fixed
        // public host otherwise.
        WebView webView = fRootView.findViewById(R.id.webView);

        View loading = fRootView.findViewById(R.id.loading);

        // random cache-buster so the ad server returns a fresh banner
        webView.loadUrl((Base.loc ? Base.localHost : "https://adserver.example") + "/www/delivery/afr.php?zoneid=29&cb=" + (int) (Math.random() * 1000000));

        webView.setPadding(0, 0, 0, 0);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport together with overview mode lays the page out at its own width and then
        // scales it down to fit the WebView.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.zoomOut();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                context.startActivity(intent);

                // Returning true stops the WebView from loading the link itself, so the banner
                // stays in place while the target opens outside.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
            }
        });

        dialog.setContentView(fRootView);

        return dialog;
    }

    public AdsDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


    }

}
