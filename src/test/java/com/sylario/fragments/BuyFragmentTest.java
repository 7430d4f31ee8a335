/*
 * Robolectric tests of the coin and diamond shop. Most tests open the home screen with
 * TestApp.open, tap the coins button, and then call shop(), which polls until the BuyFragment is
 * in front with both package lists filled. They check how package rows render, that a purchase
 * ending unpaid shows an error and credits nothing, that deep links either start billing for one
 * package or only open the shop, and that a failing offerwall ends the wait with a message.
 * TestStore is installed on the activity before it starts, so the SKUs sent to billing can be read
 * afterwards.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.sylario.utils.TestApp;
import com.sylario.utils.TestStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class BuyFragmentTest {

    /** The shop in front, once both of its lists have loaded. */
    static BuyFragment shop() {
        // adapterCoins is checked for null first, since the fragment can be in front before its
        // lists are built; only then are the counts of both adapters read.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof BuyFragment && ((BuyFragment) Nav.frag()).adapterCoins != null
                && ((BuyFragment) Nav.frag()).adapterCoins.getCount() > 0 && ((BuyFragment) Nav.frag()).adapterDiamonds.getCount() > 0);
        return (BuyFragment) Nav.frag();
    }

    @Test
    public void shopListsCoinAndDiamondPackagesWithTheirDiscount() {
        GeneralActivity activity = TestApp.open("1", "tok-mario-1");
        activity.findViewById(R.id.coins_btn).performClick();
        BuyFragment shop = shop();
        // The shop is expected to offer five coin packages and four diamond packages.
        assertEquals(5, shop.adapterCoins.getCount());
        assertEquals(4, shop.adapterDiamonds.getCount());

        // getView with a null convertView builds a fresh row for that position, independent of
        // what the ListView currently shows.
        View plain = shop.adapterCoins.getView(0, null, shop.listCoins);
        assertEquals("1000", TestApp.text(plain, R.id.nextcoin_txt));
        // A package without a discount hides both the discount badge and the original price.
        assertEquals(View.GONE, plain.findViewById(R.id.frontDiscount).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.original_price_txt).getVisibility());
        // Row 2 is discounted: 4.99 € against an original 6.69 € is 1 - 4.99/6.69 ≈ 0.254 off,
        // shown as "- 25%", with the badge and the original price visible.
        View discounted = shop.adapterCoins.getView(2, null, shop.listCoins);
        assertEquals("- 25%", TestApp.text(discounted, R.id.saving_txt));
        assertEquals(View.VISIBLE, discounted.findViewById(R.id.frontDiscount).getVisibility());
        assertEquals(View.VISIBLE, discounted.findViewById(R.id.original_price_txt).getVisibility());
        assertEquals("6.69 €", TestApp.text(discounted, R.id.original_price_txt));
        assertEquals("4.99 €", TestApp.text(discounted, R.id.price_txt));
        View diamonds = shop.adapterDiamonds.getView(1, null, shop.listDiamonds);
        assertEquals("11", TestApp.text(diamonds, R.id.diamond_txt));
        // Diamond rows hide the coin-amount layout and show the diamond count instead.
        assertEquals(View.GONE, diamonds.findViewById(R.id.nextcoinLay).getVisibility());

        // radio1 switches the shop to its diamond tab, which swaps the visibility of the two
        // refresh views.
        activity.findViewById(R.id.radio1).performClick();
        assertEquals(View.VISIBLE, shop.refreshDiamonds.getVisibility());
        assertEquals(View.GONE, shop.refreshCoins.getVisibility());
    }

    @Test
    public void unpaidPurchaseCreditsNothing() {
        GeneralActivity activity = TestApp.open("1", "tok-mario-1");
        // Coins are read before the purchase, so the amount after it can be compared; the delta of
        // 0 asks for exact equality.
        double before = API.loggedUser.coin;
        activity.findViewById(R.id.coins_btn).performClick();
        BuyFragment shop = shop();
        // Tapping row 1 starts the purchase and shows a wait dialog, kept here so the test can
        // wait for that same dialog to close.
        shop.listCoins.performItemClick(null, 1, 0);
        Dialog wait = ShadowDialog.getLatestDialog();
        AppTestRunner.waitFor(() -> !wait.isShowing());
        // the billing stand-in ends the flow unpaid: the app says so, the loading view goes away, no coins
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Errore durante l'acquisto"));
        assertEquals(View.GONE, activity.load__.getVisibility());
        // TestApp.reloadUser fetches the user again, so the coin count compared is the one after
        // the purchase attempt.
        assertEquals(before, TestApp.reloadUser().coin, 0);
    }

    @Test
    public void checkoutLinkBuysThatPackageAndNextcoinsLinkOpensTheShop() {
        // create builds the activity with the deep link but does not start it, so the store can be
        // installed before the flow reaches billing; TestApp.start then runs it.
        ActivityController<GeneralActivity> app = TestApp.create("1", "tok-mario-1", "sylario://checkout/603");
        TestStore store = TestStore.install(app.get(), false);
        TestApp.start(app);
        shop();
        AppTestRunner.waitFor(() -> store.skus.size() > 0);
        // The checkout link for 603 is expected to send exactly one SKU, l1, to billing.
        assertEquals("[l1]", store.skus.toString());

        app = TestApp.create("1", "tok-mario-1", "sylario://nextcoins");
        TestStore none = TestStore.install(app.get(), false);
        TestApp.start(app);
        shop();
        // The nextcoins link only opens the shop: once the shop is in front, its own store has
        // received no SKU.
        assertTrue(none.skus.isEmpty());
    }

    /** Mario taps the free diamonds row of the shop, and the offerwall fails: the wait ends, and the user is told. */
    private static void diamondsOfferwallFailsAndLetsGo() {
        GeneralActivity activity = TestApp.open("1", "tok-mario-1");
        activity.findViewById(R.id.coins_btn).performClick();
        BuyFragment shop = shop();
        // Row 0 of the diamond list is the free diamonds row; its view is built and clicked
        // directly instead of going through an item click.
        shop.listDiamonds.getAdapter().getView(0, null, shop.listDiamonds).performClick();
        // No dialog is left showing, so the wait has ended.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diamondsHeaderOfferwallReportsNoneAndLetsGo() {
        // the offerwall stand-in has none
        diamondsOfferwallFailsAndLetsGo();
    }

    /**
     * FreeCoinFragmentTest.ShadowAdsReady is applied to this test only, so the same helper runs
     * against the case where the offerwall fails to show.
     */
    @Test
    @Config(shadows = FreeCoinFragmentTest.ShadowAdsReady.class)
    public void diamondsHeaderOfferwallThatFailsToShowLetsGo() {
        diamondsOfferwallFailsAndLetsGo();
    }
}
