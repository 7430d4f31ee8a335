/*
 * Shows an HTML snippet passed in the arguments inside a WebView, wrapped in a minimal html and
 * body document; an empty snippet also triggers navigation up one level.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylario.R;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.fragments.BaseFragment;

public class WebFragment extends BaseFragment {

    String page = "";

    @Override
    protected void handleBundle(Bundle b) {
        // A missing page key becomes an empty string, so the equality check below cannot hit null.
        page = b.getString("page");

        if (page == null)
            page = "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nav.up does not end this method, so an empty document is still loaded afterwards.
        if (page.equals(""))
            Nav.up(1);

        WebView web = (WebView) getActivity().findViewById(getListID(0));
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Followed links load inside this same WebView.
                view.loadUrl(url);
                return true;
            }
        });
        web.loadDataWithBaseURL(null, "<html><body>" + page + "</body></html>",
                "text/html", "UTF-8", null);
    }

    @Override
    public String fragmentTitle() {
        return app.getString(R.string.title_details);
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_web;
    }

    @Override
    protected int getListID(int index) {
        return R.id.view_1;
    }

    @Override
    public String toString() {
        return "Browser interno";
    }
}
