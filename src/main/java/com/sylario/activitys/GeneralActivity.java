/*
 * Home screen that routes deep links, notification taps and menu requests to fragments and
 * screens, and shows a promo banner when the server reports a promo phase. onCreate builds the
 * in-app purchase helper, clears the referral and shows the current user's fragment. It then
 * routes the launch intent, but only on a fresh start, and requests the promo phase. onIntent
 * handles both the launch intent and intents delivered later through onNewIntent. The purchase
 * helper created in onCreate is also used by onActivityResult and buyCoins and is closed in
 * onDestroy, so those calls depend on onCreate having run first.
 */
package com.sylario.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sylario.R;
import com.sylario.dialogs.PromoBannerDialog;
import com.sylario.objects.BuyElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.InAppUtils;
import com.sylario.utils.Nav;
import com.sylario.utils.Searcher;
import com.brirenex.cavagrande.utils.NetUtils;
import com.yozio.android.Yozio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GeneralActivity extends MainActivity {

    private static final String MENU_POS = "menu_pos";

    InAppUtils iau;
    Searcher searcher;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing GeneralActivity in the
     * task. The menu position extra is added only when non-null, so onIntent's MENU_POS branch
     * runs only for callers that pass one.
     */
    public static void startActivity(Context parent, Integer menu_pos) {
        Intent intent = new Intent(parent, GeneralActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(menu_pos != null) {
            intent.putExtra(MENU_POS, menu_pos);
        }

        parent.startActivity(intent);
    }

    public static void startActivity(Context parent) {
        startActivity(parent, null);
    }

    /**
     * The cast throws ClassCastException if Base.getApp() does not currently hold a
     * GeneralActivity.
     */
    public static GeneralActivity get() {
        return (GeneralActivity) Base.getApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A restored instance whose saved state holds "init" is not a fresh start, so the launch
        // deep link is not replayed after the activity is recreated.
        boolean freshStart = savedInstanceState == null || !savedInstanceState.containsKey("init");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        // The helper must exist before onActivityResult, onDestroy or buyCoins can call it.
        iau = new InAppUtils();
        iau.checkPackages();

        API.clearReferral();

        setFragment(Nav.getUserFragment(API.getID()));
        navbar_lay.setVisibility(View.VISIBLE);
        search_btn.setVisibility(View.VISIBLE);

        if(freshStart)
            onIntent(getIntent(), false);

        // The cache is skipped, so the phase is fetched on every creation. Phases 1, 2 and 3
        // become 25, 35 and 50 percent; a null or other result leaves perc at 0 and no dialog
        // appears. For example, phase 2 shows a banner with 35.
        API.getNotifyPromoPhase().vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Integer>() {
            @Override
            public void onComplete(Integer result) {
                int perc = 0;
                if(result != null)
                switch (result)
                {
                    case 1:
                        perc = 25;
                        break;
                    case 2:
                        perc = 35;
                        break;
                    case 3:
                        perc = 50;
                        break;
                }
                if(perc != 0)
                {
                    new PromoBannerDialog(Base.getApp(), perc).show();
                }
            }
        });
    }

    @Override
    public boolean isHome() {
        return true;
    }

    /**
     * newIntent is true only when called from onNewIntent. In that case a "bet" link also finishes
     * this activity, and a "profile" link is acted on only then.
     */
    private void onIntent(Intent intent, boolean newIntent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            HashMap<String, ?> map = Yozio.getMetaData(intent);
            // A Yozio "page" value becomes a sylario URI. For example, page "play/x" gives host
            // "play" and path segment "x", which the sylario branch below turns into segments
            // [play, x].
            Uri uri = map != null && map.containsKey("page") ? Uri.parse("sylario://" + map.get("page")) : intent.getData();
            List<String> segments;
            // For sylario links the host is the first route segment. For other schemes only the
            // path counts, so ".../play/x" routes the same way.
            if(uri.getScheme().equals("sylario"))
            {
                segments = new ArrayList<>();
                segments.add(uri.getHost());
                segments.addAll(uri.getPathSegments());
            }
            else
                segments = intent.getData().getPathSegments();
            if(segments.size() > 0) {
                // The "bet" and "checkout" routes read segments.get(1) unconditionally. A link
                // with only one segment throws IndexOutOfBoundsException, which is caught below
                // and shows a toast.
                try {
                    switch (segments.get(0)) {
                        case "play":
                        case "gioca":
                            // A missing second segment is passed as null here and in the
                            // competition and ranking routes.
                            Nav.play(segments.size() > 1 ? segments.get(1) : null);
                            break;
                        case "schedina":
                        case "bet":
                            Nav.bet(segments.get(1), null);
                            if (newIntent)
                                finish();
                            break;
                        case "checkout":
                            setFragment(Nav.getBuyFragment(segments.get(1)));
                            break;
                        case "competizione":
                        case "competition":
                            // The first argument picks the page: 0 for competitions, 1 for the
                            // ranking.
                            setFragment(Nav.getCompetitionsFragment(0, segments.size() > 1 ? segments.get(1) : null));
                            break;
                        case "classifica":
                        case "ranking":
                            setFragment(Nav.getCompetitionsFragment(1, segments.size() > 1 ? segments.get(1) : null));
                            break;
                        // "nextcoins/free" and "nextcoins/promo" open their own screens. Any other
                        // form opens the buy fragment with an empty id.
                        case "nextcoins": {
                            if (segments.size() > 1 && segments.get(1).equals("free"))
                                Nav.freeCoinFragment();
                            else if (segments.size() > 1 && segments.get(1).equals("promo"))
                                Nav.promotionalBuyFragment();
                            else
                                setFragment(Nav.getBuyFragment(""));
                            break;
                        }
                        case "profile":
                        case "profilo":
                            if (newIntent) {
                                Nav.enable(this);
                                Nav.me();
                            }
                            break;
                    }
                } catch (IndexOutOfBoundsException e) {
                    Toast.makeText(this, "Malformed url", Toast.LENGTH_SHORT).show();
                }
            }
            // Runs for every view intent, whether a route matched, no route matched or the URL was
            // malformed.
            Nav.nullIntent(intent);
        }
        else if(intent.hasExtra(Nav.COMM_ID) && intent.hasExtra(Nav.COMM_ACTION))
        {
            // An action not in this list does nothing, but the intent is still passed to
            // Nav.nullIntent.
            switch(intent.getStringExtra(Nav.COMM_ACTION))
            {
                case "follow":
                    Nav.user(intent.getStringExtra(Nav.COMM_ID), intent.getStringExtra(Nav.COMM_NAME));
                    break;
                case "unlock_achievement":
                    Nav.me();
                    break;
                case "comment":
                case "congratulation":
                case "copy":
                case "like":
                case "mention":
                case "commentlike":
                    Nav.bet(intent.getStringExtra(Nav.COMM_ID), null);
                    break;
                case "allow_promo":
                    Nav.promotionalBuyFragment();
            }
            Nav.nullIntent(intent);
        }
        // This check runs independently of the branches above, so a menu position can be combined
        // with a deep link or notification. Position 3 opens the own profile, 0 opens the coin
        // shop, and any other value is ignored.
        if(intent.hasExtra(MENU_POS)) {
            Nav.enable(this);
            int pos = intent.getIntExtra(MENU_POS, 3);
            if(pos == 3)
                Nav.me();
            if(pos == 0)
                Nav.buyFragment("", "nextcoins");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onIntent(intent, true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The searcher gets the key first. The default handling runs when there is no searcher or
        // it returns false.
        return (searcher != null && searcher.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Close errors are only logged, so super.onDestroy still runs.
        try {
            iau.close(this);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the purchase helper consumes do not reach the default handling.
        if (!iau.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void buyCoins(BuyElement el, String referral) {
        iau.buyCoins(el, referral);
    }

}
