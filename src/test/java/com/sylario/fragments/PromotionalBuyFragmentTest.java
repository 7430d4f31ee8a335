/*
 * Tests the promotional coin shop PromotionalBuyFragment. promoShop() waits until Nav shows the
 * fragment with packages loaded. The tests open it from a deep link and buy a package, swap the
 * backend for a server that answers without discounts to check that the list can still be
 * refreshed, and open it from an "allow_promo" notification.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestBackend;
import com.sylario.activitys.GeneralActivity;
import com.sylario.utils.Nav;
import com.sylario.utils.TestApp;
import com.sylario.utils.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import widgets.LineSwipeTest;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(AppTestRunner.class)
public class PromotionalBuyFragmentTest {

    /**
     * Waits for both the fragment type and a non-empty dataList, since the packages load after the
     * fragment appears.
     */
    static PromotionalBuyFragment promoShop() {
        AppTestRunner.waitFor(() -> Nav.frag() instanceof PromotionalBuyFragment && ((PromotionalBuyFragment) Nav.frag()).dataList.size() > 0);
        return (PromotionalBuyFragment) Nav.frag();
    }

    @Test
    public void promoLinkShowsTheDiscountedPackagesAndBuysOne() {
        ActivityController<GeneralActivity> app = TestApp.create("1", "tok-mario-1", "sylario://nextcoins/promo");
        // The store is installed before the app starts, so the purchase flow reaches it and
        // records the skus asked for.
        TestStore store = TestStore.install(app.get(), false);
        TestApp.start(app);
        PromotionalBuyFragment promo = promoShop();
        assertEquals(3, promo.dataList.size());
        assertEquals("35%", promo.percentDiscount.getText().toString());
        // Binds row 0 from the adapter directly, without a parent list, to read the first
        // package's value, original price and discount block.
        View row = promo.listada.getView(0, null, promo.data_lst);
        assertEquals("7000", TestApp.text(row, R.id.value_txt));
        assertEquals("6.69 €", TestApp.text(row, R.id.original_price_txt));
        assertEquals(View.VISIBLE, ((View) row.findViewById(R.id.original_price_txt).getParent()).getVisibility());

        // List positions count the header as 0, so position 1 is the first package and asks the
        // store for "l1".
        promo.data_lst.performItemClick(null, 1, 0);
        AppTestRunner.waitFor(() -> store.skus.size() > 0);
        assertEquals("[l1]", store.skus.toString());
        // the header row buys nothing
        promo.data_lst.performItemClick(null, 0, 0);
        // A single pass through waitFor gives the header click a chance to act before the count is
        // checked; one sku means the header bought nothing.
        AppTestRunner.waitFor(() -> true);
        assertEquals(1, store.skus.size());
    }

    @Test
    public void aRefreshAnsweredWithoutTheDiscountCanBeTriedAgain() throws Exception {
        TestApp.start(TestApp.create("1", "tok-mario-1", "sylario://nextcoins/promo"));
        PromotionalBuyFragment promo = promoShop();
        // for a while the server answers the packages without their discount
        AtomicInteger asked = new AtomicInteger();
        // The new server reuses the backend's port, so the app keeps calling the same address. It
        // answers every path with status 1 and an empty package list, and counts the calls to
        // getLimitedPackages.
        int port = TestBackend.get().getPort();
        TestBackend.get().stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("/getLimitedPackages")) asked.incrementAndGet();
            byte[] body = "{\"status\":1,\"message\":\"\",\"packages\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            // the list is pulled again until a second refresh starts
            AppTestRunner.waitFor(() -> {
                LineSwipeTest.pull(promo.data_srl, 200);
                return asked.get() >= 2;
            });
        } finally {
            // Runs even if the wait fails, so later tests get a fresh TestBackend instead of this
            // server.
            server.stop(0);
            TestBackend.fresh();
        }
        // The three packages already shown survive the empty answers.
        assertEquals(3, promo.dataList.size());
    }

    @Test
    public void allowPromoNotificationOpensThePromoPackages() {
        // A notification intent with id "0" and action "allow_promo" must land on the promo shop
        // with its packages loaded.
        TestApp.start(TestApp.create("1", "tok-mario-1", new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class)
                .putExtra(Nav.COMM_ID, "0").putExtra(Nav.COMM_ACTION, "allow_promo")));
        assertTrue(promoShop().dataList.size() > 0);
    }
}
