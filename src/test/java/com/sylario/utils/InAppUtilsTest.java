/*
 * Drives the in-app purchase flow of InAppUtils with a TestStore put in its place. The first test
 * buys in the shop and follows each done dialog to its next screen. The second test recovers a
 * purchase that was never consumed when the app starts. buyRow and doneDialog poll with
 * AppTestRunner.waitFor because the fragment, its list and the server credit all arrive
 * asynchronously. The recovery test reaches the private iau field by reflection and resets
 * InAppUtils.packageChecked through TestStore.forgetCheck, because checkPackages looks at the
 * inventory only once per process.
 */
package com.sylario.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.PlayActivity;
import com.sylario.fragments.BuyFragment;
import com.sylario.fragments.UserFragment;
import com.sylario.objects.OrderElement;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(AppTestRunner.class)
public class InAppUtilsTest {

    /** Taps row n of the shop's list (0 coins, 1 diamonds) once it has loaded; row 0 is the header. */
    static void buyRow(int list, int row) {
        // The shop fragment is shown by navigation after the coins button, so the test waits for
        // it before reading its views.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof BuyFragment);
        // Picks list_1 for list 0 and list_2 for any other value, and takes the container's second
        // child as the ListView.
        ListView lst = (ListView) ((ViewGroup) Nav.frag().root.findViewById(list == 0 ? R.id.list_1 : R.id.list_2)).getChildAt(1);
        // Waits until the adapter has more rows than the index. For example, row 2 needs a count
        // of at least 3.
        AppTestRunner.waitFor(() -> lst.getAdapter() != null && lst.getAdapter().getCount() > row);
        // A null view and id 0 suffice, since the click is resolved by position.
        lst.performItemClick(null, row, 0);
    }

    /** The done dialog, once it shows. */
    static Dialog doneDialog() {
        // Only the done dialog has a win_gif view, which tells it apart from any other dialog that
        // happens to be latest.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.win_gif) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void paidPurchaseIsVerifiedCreditedAndLeadsOn() {
        // Opens the app as user 4 with the user already loaded, so the coin and diamond counts can
        // be read right away.
        GeneralActivity activity = TestApp.open("4", "tok-sara-4");
        // This store pays every purchase flow and records its sku.
        TestStore store = TestStore.install(activity, true);
        // The baseline is taken now because other tests change the same user's balances on the
        // backend.
        double coins = API.loggedUser.coin;
        int diamonds = API.loggedUser.diamond;
        activity.findViewById(R.id.coins_btn).performClick();

        // coins: 3000 credited by the server, the dialog leads to play
        buyRow(0, 2);
        Dialog done = doneDialog();
        // The amount in the title is formatted by CopyUtils.getVal, so the test builds the
        // expected text the same way.
        assertEquals(CopyUtils.getVal(3000) + " NextCoins aggiunti!", TestApp.text(done.getWindow().getDecorView(), R.id.title_txt));
        // Polls until the verified order has been credited to the loaded user.
        AppTestRunner.waitFor(() -> API.loggedUser.coin == coins + 3000);
        done.findViewById(R.id.ok_btn).performClick();
        assertFalse(done.isShowing());
        // The coins dialog's OK starts PlayActivity.
        assertEquals(PlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // diamonds: the dialog leads to the own profile
        activity.findViewById(R.id.radio1).performClick();
        // On the diamonds list, row 1 is the first package after the header.
        buyRow(1, 1);
        Dialog doneDiamonds = doneDialog();
        assertEquals("3 diamanti aggiunti!", TestApp.text(doneDiamonds.getWindow().getDecorView(), R.id.title_txt));
        AppTestRunner.waitFor(() -> API.loggedUser.diamond == diamonds + 3);
        doneDiamonds.findViewById(R.id.ok_btn).performClick();
        // The diamonds dialog's OK navigates to the user's own profile fragment instead of
        // starting an activity.
        AppTestRunner.waitFor(() -> Nav.frag() instanceof UserFragment);
        // The store saw one flow per purchase, in order: m1 from the coins list and then 3d from
        // the diamonds list.
        assertEquals("[m1, 3d]", store.skus.toString());
    }

    @Test
    public void startRecoversUnconsumedPurchasesOnceAndTellsOfAFailedVerification() throws Exception {
        GeneralActivity activity = TestApp.open("4", "tok-sara-4");
        // an order paid in an earlier session whose purchase was never consumed
        OrderElement[] order = {null};
        // Creates a real server order for package 602; its id becomes the payload of the purchase
        // put in the store.
        API.createOrder().put("packageId", "602").vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<OrderElement>() {
            @Override
            public void onComplete(OrderElement result) {
                order[0] = result;
            }
        });
        AppTestRunner.waitFor(() -> order[0] != null);
        // This store pays no new flow, so only the purchase placed in owned can be credited.
        TestStore store = TestStore.install(activity, false);
        // The purchase carries the order id as developerPayload, which is how the server links it
        // to that order.
        store.owned.add(TestStore.storePurchase("m1", "" + order[0].id));
        double coins = API.loggedUser.coin;
        // checkPackages lives on the InAppUtils held in the activity's private iau field, which is
        // read by reflection.
        Field iau = GeneralActivity.class.getDeclaredField("iau");
        iau.setAccessible(true);
        InAppUtils inApp = (InAppUtils) iau.get(activity);

        // as GeneralActivity.onCreate does on the first start of the process
        TestStore.forgetCheck();
        // After forgetCheck, the first call looks at the inventory and reports true.
        assertTrue(inApp.checkPackages());
        AppTestRunner.waitFor(() -> API.loggedUser.coin == coins + 3000);
        // Verification consumed the purchase, and consumeAsync removed it from owned.
        assertTrue(store.owned.isEmpty());
        // A recovered purchase is credited silently, without a done dialog.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.win_gif) != null);

        // once a process: a later start looks no more
        store.owned.add(TestStore.storePurchase("m1", "" + order[0].id));
        // packageChecked is still set, so this call does not query the store.
        inApp.checkPackages();
        AppTestRunner.waitFor(() -> true);
        // The new purchase stays owned because nobody looked at it.
        assertEquals(1, store.owned.size());

        // the same purchase again: the server refuses it, the app says so
        TestStore.forgetCheck();
        // The same order id is sent again, and the server refuses to verify it a second time.
        inApp.checkPackages();
        AppTestRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Impossibile verificare il pagamento", shadowOf(alert).getMessage().toString());
        // reloadUser reads the server's balance, which still shows the single 3000 credit.
        assertEquals(coins + 3000, TestApp.reloadUser().coin, 0);
    }
}
