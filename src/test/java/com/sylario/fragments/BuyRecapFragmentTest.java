/*
 * Robolectric tests of the billing details form shown before a coin package is bought. openForm()
 * logs in, opens the shop, and calls Nav.buyRecap with its second coin package. It then builds
 * BuyActivity from the Intent the home screen started, installs a TestStore on it and waits for
 * the BuyRecapFragment. The store field keeps that TestStore, so each test can check which SKUs
 * reached billing. Tests cover a filled form that saves the details and buys, a birthplace check
 * left without an answer, a payment screen opened with no package, and field validation followed
 * by the birthplace suggestion dialog.
 */
package com.sylario.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestBackend;
import com.sylario.activitys.BuyActivity;
import com.sylario.activitys.GeneralActivity;
import com.sylario.objects.UserElement;
import com.sylario.utils.Nav;
import com.sylario.utils.TestApp;
import com.sylario.utils.TestStore;
import com.brirenex.cavagrande.utils.CopyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(AppTestRunner.class)
public class BuyRecapFragmentTest {

    /**
     * Set by openForm to the billing recorder of the form it opened; null until openForm has run.
     */
    TestStore store;

    /** Opens the billing form for package M (3000 coins) through Nav.buyRecap, in BuyActivity. */
    BuyRecapFragment openForm() {
        GeneralActivity home = TestApp.open("4", "tok-sara-4");
        home.findViewById(R.id.coins_btn).performClick();
        // Nav.buyRecap starts BuyActivity through an Intent; Robolectric does not launch it, so
        // the test reads the next started Intent and builds the activity itself.
        Nav.buyRecap(BuyFragmentTest.shop().adapterCoins.getItem(1));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), intent.getComponent().getClassName());
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        // The store is installed right after setup and before the fragment is awaited, so no
        // billing call can go out before it is in place.
        store = TestStore.install(buy, false);
        AppTestRunner.waitFor(() -> Nav.frag() instanceof BuyRecapFragment);
        BuyRecapFragment form = (BuyRecapFragment) Nav.frag();
        // The expected price is built with CopyUtils.getVal(2.49, "€") instead of a literal
        // string.
        assertEquals(CopyUtils.getVal(2.49, "€"), form.price_txt.getText().toString());
        return form;
    }

    @Test
    public void filledFormSavesTheDetailsAndBuys() {
        BuyRecapFragment form = openForm();
        form.cap_txt.setText("10121");
        form.address_txt.setText("Via Po 3");
        form.phone_txt.setText("3401234567");
        form.place_txt.setText("torino");
        form.go_btn.performClick();
        AppTestRunner.waitFor(() -> store.skus.size() > 0);
        // The package opened in the form is expected to go to billing as SKU m1, and only that
        // one.
        assertEquals("[m1]", store.skus.toString());
        // Waiting for the go button to come back makes sure the flow has finished before the saved
        // user is reloaded.
        AppTestRunner.waitFor(() -> form.go_btn.getVisibility() == View.VISIBLE);
        UserElement saved = TestApp.reloadUser();
        assertEquals("Via Po 3", saved.extra_infos.address);
        // The birthplace is saved as typed, in lower case.
        assertEquals("torino", saved.extra_infos.place_of_birth);
    }

    @Test
    public void aFailedBirthplaceCheckLetsTheUserTryAgain() {
        BuyRecapFragment form = openForm();
        form.cap_txt.setText("10121");
        form.address_txt.setText("Via Po 3");
        form.place_txt.setText("torino");
        // no answer to the birthplace check: the button comes back for another try
        TestBackend.get().stop();
        // try/finally makes TestBackend.fresh restart the backend even when an assertion fails, so
        // later tests find it running.
        try {
            form.go_btn.performClick();
            AppTestRunner.waitFor(() -> form.go_btn.getVisibility() == View.VISIBLE && form.go_btn.isEnabled());
            // The loading view is INVISIBLE again, not GONE.
            assertEquals(View.INVISIBLE, form.load_btn.getVisibility());
        } finally {
            TestBackend.fresh();
        }
        // Checked once the backend is back: nothing was sent to billing.
        assertTrue(store.skus.isEmpty());
    }

    @Test
    public void withoutAPackageThePaymentScreenCloses() {
        TestApp.open("4", "tok-sara-4");
        // The "buy" extra is present but null; the cast picks the Serializable overload of
        // putExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyActivity.class).putExtra("buy", (Serializable) null);
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, intent).setup().get();
        // BuyActivity finishes itself during setup when the package it gets is null.
        assertTrue(buy.isFinishing());
    }

    @Test
    public void formWantsEveryFieldAnAdultAndAKnownBirthplace() {
        BuyRecapFragment form = openForm();
        // Seventeen years before today, so the date check for an adult fails.
        GregorianCalendar minor = new GregorianCalendar();
        minor.add(Calendar.YEAR, -17);
        // A name of only a space gets an error, just like an empty one.
        form.name_txt.setText(" ");
        form.cap_txt.setText("10121");
        form.address_txt.setText("");
        form.date_txt.setGC(minor);
        // A one-letter birthplace gets an error before any request is made.
        form.place_txt.setText("T");
        form.go_btn.performClick();
        assertNotNull(form.name_txt.getError());
        assertNotNull(form.address_txt.getError());
        assertNotNull(form.date_txt.getError());
        assertNotNull(form.place_txt.getError());
        assertNull(form.surname_txt.getError());
        assertNull(form.cap_txt.getError());
        // The go button stays visible: a failed validation never starts loading.
        assertEquals(View.VISIBLE, form.go_btn.getVisibility());

        // a birthplace the server does not know: the app offers the city it found; the server still
        // wants the telephone, which the form lets go: it refuses, the user is told, nothing is bought
        form.name_txt.setText("Sara");
        form.address_txt.setText("Via Po 3");
        // A fixed birth date that passes the age check.
        form.date_txt.setGC(new GregorianCalendar(2001, Calendar.JUNE, 30));
        form.phone_txt.setText("");
        // "Tor" is a partial name; the server answers with a city to offer instead.
        form.place_txt.setText("Tor");
        form.go_btn.performClick();
        // Polls until the newest dialog has al_next_btn, which tells the suggestion dialog apart
        // from any loading dialog.
        AppTestRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.al_next_btn) != null);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertEquals("Luogo di nascita non valido\nForse intendevi Torino?", TestApp.text(choice.getWindow().getDecorView(), R.id.al_msg_txt));
        // Accepting the offered city sends the form again, and the server then refuses it over the
        // empty phone.
        choice.findViewById(R.id.al_next_btn).performClick();
        AppTestRunner.waitFor(() -> "Completa tutti i campi obbligatori".equals(ShadowToast.getTextOfLatestToast()));
        AppTestRunner.waitFor(() -> form.go_btn.getVisibility() == View.VISIBLE && form.go_btn.isEnabled());
        assertTrue(store.skus.isEmpty());
    }
}
