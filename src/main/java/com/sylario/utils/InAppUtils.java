/*
 * Wraps the in-app billing helper so the app can buy coin packs, consume owned purchases and have
 * each one verified by the server. The constructor starts the helper's asynchronous setup; once it
 * succeeds, a purchases-updated receiver is registered and checkPackages queries the inventory. A
 * purchase goes from buyCoins to the purchase listener, then to consumation, then to the consume
 * listener, which sends the purchase to the server and, when a BuyElement is known, reports
 * analytics and shows a confirmation dialog. Billing calls that find the helper busy are reposted
 * every 1500 ms, and every step fades in load__ until its callback hides it. Callers must forward
 * activity results to handleActivityResult and call close when done.
 */
package com.sylario.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.collection.ArrayMap;

import billing.util.IabBroadcastReceiver;
import billing.util.IabHelper;
import billing.util.IabResult;
import billing.util.Inventory;
import billing.util.Purchase;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.dialogs.BuyDoneDialog;
import com.sylario.objects.BuyElement;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Currency;

public class InAppUtils implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Set to null by close; callbacks that check for null stop early once it is gone.
     */
    IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Becomes true only after setup succeeded and the receiver was registered; checkPackages
     * refuses to run until then.
     */
    boolean registered = false;

    /**
     * show is a 500 ms fade-in shared by all loading steps; each callback resets it so the next
     * start replays it from the beginning.
     */
    Animation show, hide;

    View load__;

    /**
     * Static, so the inventory is queried at most once per process even if several instances are
     * created.
     */
    static boolean packageChecked = false;

    /**
     * One builder is reused for all error messages; setMessage replaces the previous text before
     * each show.
     */
    AlertDialog.Builder alert;

    public InAppUtils() {

        // Base.getAct() must be a MainActivity here, otherwise the cast throws.
        load__ = ((MainActivity)Base.getAct()).load__;

        alert = new AlertDialog.Builder(Base.getApp());
        alert.setTitle(R.string.error);
        alert.setPositiveButton(android.R.string.ok, null);

        mHelper = new IabHelper(Base.getApp(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Helper debug output follows the same Base.justLog switch that L uses.
        mHelper.enableDebugLogging(Base.justLog);

        show = new AlphaAnimation(0.0f, 1.0f);
        show.setDuration(500);
        hide = new AlphaAnimation(1.0f, 0.0f);

        load__.setVisibility(View.VISIBLE);
        load__.setAnimation(show);
        show.start();

        // Setup is asynchronous; the callback hides the loading view whether setup succeeded or
        // not.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                load__.clearAnimation();
                show.reset();
                load__.setVisibility(View.GONE);

                if (!result.isSuccess()) {
                    alert.setMessage(Base.getApp().getString(R.string.error_setting_in_app, result)).show();
                    return;
                }
                // The helper can already be null if close ran while setup was still pending.
                if (mHelper == null) return;

                mBroadcastReceiver = new IabBroadcastReceiver(InAppUtils.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                Base.getApp().registerReceiver(mBroadcastReceiver, broadcastFilter);
                registered = true;

                // registered is now true, so checkPackages can pass its guard and query the
                // inventory.
                checkPackages();
            }
        });
    }

    /**
     * Format is "<user id>-sylario", so id 42 gives "42-sylario".
     */
    String getDeveloperPayload(){
        return API.loggedUser.id + "-sylario";
    }

    public void buyCoins(final BuyElement be, final String order_id){
        if(mHelper == null) return;
        // Reposts itself every 1500 ms, with no attempt limit, until the helper is idle and a user
        // is logged in.
        if (mHelper.isWorking() || API.loggedUser == null){
            load__.postDelayed(new Runnable() {
                @Override
                public void run() {
                    buyCoins(be, order_id);
                }
            }, 1500);
            return;
        }

        load__.setVisibility(View.VISIBLE);
        load__.setAnimation(show);
        show.start();

        // The listener carries the BuyElement, so the later consume and verification steps know
        // which pack was bought.
        OnOrderedIabPurchaseFinishedListener mPurchaseFinishedListener = new OnOrderedIabPurchaseFinishedListener(be);
        // order_id becomes the purchase's developer payload and is later sent to the server as
        // orderId; 10001 is the request code of the purchase activity result that arrives through
        // handleActivityResult.
        mHelper.launchPurchaseFlow(Base.getAct(), be.android_id, 10001, mPurchaseFinishedListener, order_id);
    }

    class OnOrderedIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

        BuyElement bought;

        OnOrderedIabPurchaseFinishedListener(BuyElement be){
            bought = be;
        }

        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            load__.clearAnimation();
            show.reset();
            load__.setVisibility(View.GONE);

            if (mHelper == null) return;

            if (result.isFailure()) {
                if(result.getResponse() != -1005) //cancelled
                    alert.setMessage(Base.getApp().getString(R.string.error_purchasing, result)).show();
                return;
            }

            // Only a successful purchase is consumed, and the bought element is passed on so
            // analytics and the dialog run after verification.
            consumation(purchase, bought);
        }
    }

    /**
     * Returns false only when the helper is gone or the receiver is not registered; true means the
     * query was started, deferred or already done.
     */
    public boolean checkPackages(){
        if(mHelper == null || !registered) return false;
        if (mHelper.isWorking() || API.loggedUser == null){
            load__.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPackages();
                }
            }, 1500);
            return true;
        }
        if(packageChecked) return true;
        // The flag is set before the query runs, so a failed query is not repeated in this
        // process.
        packageChecked = true;

        load__.setVisibility(View.VISIBLE);
        load__.setAnimation(show);
        show.start();

        mHelper.queryInventoryAsync(inventoryFinishedListener);
        return true;
    }

    IabHelper.QueryInventoryFinishedListener inventoryFinishedListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            load__.clearAnimation();
            show.reset();
            load__.setVisibility(View.GONE);

            if (mHelper == null) return;
            if (result.isFailure()) {
                return;
            }
            // Owned purchases found here, for example ones left unconsumed earlier, are consumed
            // with a null element, so after verification only the generic tracking event fires.
            for (Purchase pur : inventory.getAllPurchases()) {
                consumation(pur, null);
            }
        }
    };

    /**
     * Unlike buyCoins and checkPackages, this waits only for an idle helper and not for a
     * logged-in user.
     */
    private void consumation(final Purchase purchase, final BuyElement element){

        if(mHelper.isWorking()){
            load__.postDelayed(new Runnable() {
                @Override
                public void run() {
                    consumation(purchase, element);
                }
            }, 1500);
        }
        else {
            load__.setVisibility(View.VISIBLE);
            load__.setAnimation(show);
            show.start();

            OnOrderedConsumeFinishedListener listener = new OnOrderedConsumeFinishedListener(element);
            mHelper.consumeAsync(purchase, listener);
        }
    }

    class OnOrderedConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener{

        BuyElement bought;

        OnOrderedConsumeFinishedListener(BuyElement be){
            bought = be;
        }

        public void onConsumeFinished(final Purchase purchase, final IabResult result) {

            load__.setVisibility(View.VISIBLE);
            load__.setAnimation(show);
            show.start();

            // orderId is filled from the developer payload, that is, the order_id given to
            // buyCoins; the server gets the raw JSON and signature to check the purchase.
            API.verifyPayment()
                    .put("orderId", purchase.getDeveloperPayload())
                    .put("data", purchase.getOriginalJson())
                    .put("signature", purchase.getSignature())
                    .vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                        public void onComplete(Boolean success) {

                            load__.clearAnimation();
                            show.reset();
                            load__.setVisibility(View.GONE);

                            // A null response counts as a failed verification, the same as false.
                            if(success == null || !success){
                                alert.setMessage(R.string.error_payment_verification).show();
                                return;
                            }

                            // Fires for every verified purchase, including those consumed from the
                            // inventory without a BuyElement.
                            Base.track("acquisto completato");
                            if(bought != null) {
                                // All revenue reports use EUR as the currency, with the pack's
                                // price as the amount.
                                Base.fbLogger.logPurchase(
                                        new BigDecimal(bought.price), Currency.getInstance("EUR"));

                                Base.mixpanel.getPeople().trackCharge(bought.price, null);

                                ArrayMap<String, Object> params = new ArrayMap<>();
                                params.put("af_revenue", bought.price);
                                params.put("af_currency", "EUR");
                                params.put("af_content_id", bought.id);
                                params.put("af_content_type", bought.type);
                                Base.trackAF("af_purchase", params);

                                DialogUtils.showDialog(new BuyDoneDialog(bought), true, new DialogUtils.OnDialogActionListener() {
                                    public void onNextStep() { }

                                    public boolean onBackPress() {
                                        return false;
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Returns false once the helper is disposed, so the caller can treat the result as not
     * handled.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return false;
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The purchases-updated broadcast is received but deliberately ignored.
     */
    public void receivedBroadcast() { }

    public void close(Activity act) throws IOException {
        if (mBroadcastReceiver != null)
            act.unregisterReceiver(mBroadcastReceiver);
        if (mHelper != null) {
            mHelper.dispose();
            // Clearing the field makes callbacks that check for null stop instead of using a
            // disposed helper.
            mHelper = null;
        }
    }
}
