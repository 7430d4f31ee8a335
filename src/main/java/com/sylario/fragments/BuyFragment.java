/*
 * Shows two lists of purchasable packages, coins and diamonds, each inside a pull-to-refresh
 * layout with a tappable header row. Both lists are filled from the same package request, which
 * differs only by its "type" parameter. Tapping a package, or a bundle naming one to open
 * automatically, goes through buyPackage. buyPackage creates a server order and then hands the
 * package and order id to the hosting activity. The diamonds header instead opens a Supersonic
 * offerwall, and credits earned there trigger a user refresh.
 */
package com.sylario.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylario.R;
import com.sylario.activitys.BuyActivity;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.BuyElementAdapter;
import com.sylario.objects.BuyElement;
import com.sylario.objects.OrderElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.MathUtils;
import com.brirenex.cavagrande.utils.NetUtils;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.ArrayList;

public class BuyFragment extends BaseFragment {
    /**
     * Bundle key for the starting tab; its value is compared with TAB_NEXTCOINS, and any other
     * value selects the diamonds radio button.
     */
    public static final String TAB = "tab";
    public static final String TAB_NEXTCOINS = "nextcoins";

    public static final String TAB_DIAMONDS = "diamonds";
    String tab = TAB_NEXTCOINS;

    /**
     * Package to buy as soon as a list loads, given as a numeric id or an android_id; empty means
     * none. handleAutoOpening sets it to null after one purchase.
     */
    String open = "";

    @Override
    protected void handleBundle(Bundle bundle) {
        // Once handleAutoOpening has set open to null, a later bundle with "open" is ignored, so
        // the auto-purchase cannot be re-armed.
        if (open != null)
            if (bundle.containsKey("open"))
                open = bundle.getString("open");
        // With no tab key the coins tab is selected.
        tab = bundle.getString(TAB, TAB_NEXTCOINS);
    }

    @Override
    public String fragmentTitle() {
        return getString(R.string.buy);
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_buy;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views, adapters and loads are set up only when isLayingOut() is true; the radio
        // selection after this block runs either way.
        if (isLayingOut()) {
            // listIds()[0] is the coins layout and listIds()[1] the diamonds one; every later
            // index 0/1 pairing follows this order.
            refreshCoins = (SwipeRefreshLayout) app.findViewById(listIds()[0]);
            refreshDiamonds = (SwipeRefreshLayout) app.findViewById(listIds()[1]);
            // The ListView is expected as child 1 of each refresh layout; another child order
            // makes these casts fail.
            listCoins = (ListView) refreshCoins.getChildAt(1);
            listDiamonds = (ListView) refreshDiamonds.getChildAt(1);
            listCoins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The header added below takes list position 0, so the adapter index is
                    // position minus one.
                    buyPackage(adapterCoins.getItem(position - 1));
                }
            });
            listDiamonds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    buyPackage(adapterDiamonds.getItem(position - 1));
                }
            });

            View viewHead = app.getLayoutInflater().inflate(R.layout.header_buy, null);
            listCoins.addHeaderView(viewHead);
            viewHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.freeCoinFragment();
                }
            });
            // A second header is inflated for the diamonds list because one view cannot sit in two
            // lists.
            View viewHeadDiamonds = app.getLayoutInflater().inflate(R.layout.header_buy, null);
            TextView textHead = ((TextView) viewHead.findViewById(R.id.textGet));
            String getText = textHead.getText().toString();
            // The "get" label is hidden when the layout leaves its text empty; the same check is
            // repeated for the diamonds header.
            if (getText.isEmpty()) {
                textHead.setVisibility(View.GONE);
            }
            textHead = ((TextView) viewHeadDiamonds.findViewById(R.id.textGet));
            getText = textHead.getText().toString();
            if (getText.isEmpty()) {
                textHead.setVisibility(View.GONE);
            }
            viewHeadDiamonds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    freeDiamonds();
                }
            });
            ((TextView) viewHeadDiamonds.findViewById(R.id.type)).setText(R.string.diamonds);
            // The header must be added before setAdapter below, on both lists.
            listDiamonds.addHeaderView(viewHeadDiamonds);

            // Adapters start empty and are filled by the load calls; the third argument is 0 for
            // the coins adapter and 1 for the diamonds adapter.
            adapterCoins = new BuyElementAdapter(new ArrayList<>(), false, 0);

            listCoins.setAdapter(adapterCoins);
            adapterDiamonds = new BuyElementAdapter(new ArrayList<>(), false, 1);

            listDiamonds.setAdapter(adapterDiamonds);
            refreshCoins.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadCoins();
                }
            });
            refreshDiamonds.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadDiamonds();
                }
            });
            // Both loads start together and each reply calls handleAutoOpening, so whichever list
            // first contains the wanted package buys it.
            loadCoins();
            loadDiamonds();
        }

        ((RadioButton) root.findViewById(radioIds()[tab.equals(TAB_NEXTCOINS) ? 0 : 1])).setChecked(true);

    }

    /**
     * Shows a wait dialog and registers a listener on the shared Supersonic instance. If the
     * offerwall is already available it is shown at once. Otherwise it is initialised for the
     * current user id, and onOfferwallInitSuccess then shows it.
     */
    private void freeDiamonds() {
        // The wait dialog closes when the offerwall finishes initialising, opens or fails; a
        // failure is also told to the user.
        final ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait));
        pd.show();
        OfferwallListener mOfferwallListener = new OfferwallListener() {

            @Override
            public void onOfferwallInitSuccess() {
                // Showing happens here on the init path; the available path shows directly below.
                mMediationAgent.showOfferwall();
                pd.dismiss();
            }

            @Override
            public void onOfferwallInitFail(SupersonicError supersonicError) {
                pd.dismiss();
                Toast.makeText(Base.getApp(), R.string.generic_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onOfferwallOpened() {
                Base.trackAF("offerwall_opened");
                pd.dismiss();
            }

            @Override
            public void onOfferwallShowFail(SupersonicError supersonicError) {
                pd.dismiss();
                Toast.makeText(Base.getApp(), R.string.generic_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                // Each credit callback refreshes the user so the new diamond balance appears, but
                // the toast appears only when credits is positive. Returning true reports the
                // credits as handled.
                API.refreshUser();
                if (credits > 0) {
                    Toast.makeText(Base.getApp(), getString(R.string.received_bonus_diamonds, credits), Toast.LENGTH_LONG).show();
                }
                return true;
            }

            @Override
            public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
            }

            @Override
            public void onOfferwallClosed() {
            }
        };

        mMediationAgent = SupersonicFactory.getInstance();
        mMediationAgent.setOfferwallListener(mOfferwallListener);
        String userId = API.getID();
        // Client-side callbacks are switched on before init or show so that onOfferwallAdCredited
        // is called in the app.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        if (mMediationAgent.isOfferwallAvailable()) {
            mMediationAgent.showOfferwall();
        } else {
            mMediationAgent.initOfferwall(getActivity(), "YOUR_SUPERSONIC_APP_KEY", userId);
        }
    }

    /**
     * Set by freeDiamonds and read by the listener when init succeeds.
     */
    Supersonic mMediationAgent;
    BuyElementAdapter adapterCoins;
    BuyElementAdapter adapterDiamonds;
    ListView listCoins;
    ListView listDiamonds;
    SwipeRefreshLayout refreshCoins;
    SwipeRefreshLayout refreshDiamonds;

    //carica pacchetti nextcoins
    void loadCoins() {
        // A null result leaves the old list in place and the refresh spinner running.
        API.getAllNextcoinsPackages()
                .put("type", "nextcoin")
                .vai(new NetUtils.RequestListener<BuyElement[]>() {
                    @Override
                    public void onComplete(BuyElement[] result) {
                        if (result != null) {
                            adapterCoins.clear();
                            adapterCoins.addAll(result);
                            adapterCoins.notifyDataSetChanged();
                            refreshCoins.setRefreshing(false);
                            handleAutoOpening(result);
                        }
                    }
                });
    }

    /**
     * Same request as loadCoins with type "diamond"; it fills the diamonds adapter and stops the
     * diamonds spinner.
     */
    void loadDiamonds() {
        API.getAllNextcoinsPackages()
                .put("type", "diamond")
                .vai(new NetUtils.RequestListener<BuyElement[]>() {
                    @Override
                    public void onComplete(BuyElement[] result) {
                        if (result != null) {
                            adapterDiamonds.clear();
                            adapterDiamonds.addAll(result);
                            adapterDiamonds.notifyDataSetChanged();
                            refreshDiamonds.setRefreshing(false);
                            handleAutoOpening(result);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        // Marks navbar entry 0 as current and redraws it; the cast requires the host to be
        // MainActivity.
        super.onResume();
        ((MainActivity) app).menuPos = 0;
        ((MainActivity) app).updateNavbar();
    }

    @Override
    public String toString() {
        return "Acquisto nextcoins";
    }

    @Override
    protected BaseDo headAPI(Object... params) {
        // Builds the same package request with a "discount" flag set to "true".
        return API.getAllNextcoinsPackages().put("discount", "true");
    }

    /**
     * Creates an order for the given package and starts the purchase through the activity.
     */
    public static void buyPackage(final BuyElement bu) {
        // Sends checkout tracking with the package price, id, type and a fixed EUR currency before
        // any network call.
        Base.trackFB("fb_mobile_initiated_checkout");
        ArrayMap<String, Object> map2 = new ArrayMap<>();
        map2.put("af_price", bu.price);
        map2.put("af_currency", "EUR");
        map2.put("af_content_id", bu.id);
        map2.put("af_content_type", bu.type);

        Base.trackAF("af_initiated_checkout", map2);
        Base.track("click acquista pacchetto " + bu.name.toLowerCase());

        // The app reference must be an Activity, since the progress dialog and the alert need one.
        final Activity app = (Activity) Base.getApp();
        final ProgressDialog progress = ProgressDialog.show(app, "", app.getString(R.string.please_wait));
        API
                .createOrder()
                .put("packageId", "" + bu.id)
                .vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<OrderElement>() {
                    @Override
                    public void onComplete(OrderElement result) {
                        progress.dismiss();
                        if (result != null) {
                            // The order id is passed as a string; any host other than BuyActivity
                            // is cast to GeneralActivity.
                            if (app instanceof BuyActivity) ((BuyActivity) app).buyCoins(bu, result.id + "");
                            else ((GeneralActivity) app).buyCoins(bu, result.id + "");
                        } else {
                            // A null result means the order could not be created; the user sees an
                            // error dialog and no purchase starts.
                            AlertDialog.Builder builder = new AlertDialog.Builder(app);
                            builder.setTitle(R.string.error);
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.setMessage(R.string.error_creating_order).show();
                        }
                    }
                });
    }

    /**
     * Picks the package named by the open field from the loaded results and buys it. When getInt
     * gives a positive number, for example 42 from "42", it matches buy.id == 42. Otherwise the
     * text is compared with android_id.
     */
    private void handleAutoOpening(BuyElement[] result) {
        if (open != null && !open.equals("")) {
            BuyElement[] buys = result;
            int id = MathUtils.getInt(open);
            // This local open shadows the field; this.open below still refers to the field.
            BuyElement open = null;
            if (id > 0) {
                for (BuyElement buy : buys) {
                    if (buy.id == id) {
                        open = buy;
                        break;
                    }
                }
            } else {
                for (BuyElement buy : buys) {
                    // android_id is dereferenced, so a package without one throws here.
                    if (buy.android_id.equals(this.open)) {
                        open = buy;
                        break;
                    }
                }
            }
            if (open != null) {
                buyPackage(open);
                // Clearing the field stops a later refresh or the other list's load from buying
                // again.
                this.open = null;

            }
        }
    }
}
