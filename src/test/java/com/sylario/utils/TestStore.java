package com.sylario.utils;

import android.app.Activity;

import org.json.JSONException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import billing.util.IabHelper;
import billing.util.IabResult;
import billing.util.Inventory;
import billing.util.Purchase;

/**
 * The billing stand-in as a test wants it: it records the skus of the purchase flows, pays them
 * when told to, and its inventory holds the purchases put in owned until they are consumed.
 */
public class TestStore extends IabHelper {
    public final List<String> skus = new ArrayList<>();
    public final List<Purchase> owned = new ArrayList<>();
    private final boolean paid;

    private TestStore(boolean paid) {
        super(Base.getApp(), "");
        this.paid = paid;
    }

    /** Puts a store into the InAppUtils of a GeneralActivity or a BuyActivity (field "iau"). */
    public static TestStore install(Activity activity, boolean paid) {
        TestStore store = new TestStore(paid);
        try {
            Field iau = activity.getClass().getDeclaredField("iau");
            iau.setAccessible(true);
            ((InAppUtils) iau.get(activity)).mHelper = store;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return store;
    }

    /** Lets InAppUtils look at the store's inventory once more, as on the first start. */
    public static void forgetCheck() {
        InAppUtils.packageChecked = false;
    }

    /** A purchase as the store hands it over: the sku, the order id as payload, paid. */
    public static Purchase storePurchase(String sku, String orderId) {
        try {
            return new Purchase("{\"orderId\":\"GPA.1234\",\"productId\":\"" + sku + "\",\"developerPayload\":\"" + orderId
                    + "\",\"purchaseState\":0}", "c2lnbmF0dXJl");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected Purchase purchase(String sku, String developerPayload) {
        skus.add(sku);
        return paid ? storePurchase(sku, developerPayload) : null;
    }

    @Override
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        List<Purchase> all = new ArrayList<>(owned);
        listener.onQueryInventoryFinished(new IabResult(0, "ok"), new Inventory() {
            @Override
            public List<Purchase> getAllPurchases() {
                return all;
            }
        });
    }

    @Override
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        owned.remove(purchase);
        listener.onConsumeFinished(purchase, new IabResult(0, "ok"));
    }
}
