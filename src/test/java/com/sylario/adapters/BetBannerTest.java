package com.sylario.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylario.AppTestRunner;
import com.sylario.R;
import com.sylario.TestScreens;
import com.sylario.activitys.GeneralActivity;
import com.sylario.fragments.NewsFragment;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/** The small banner of the ad stand-in on the even bet cards of the feed: shown, opened, its impression logged. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp", shadows = BetBannerTest.ShadowGifInfoHandle.class)
public class BetBannerTest {
    private final TestScreens screens = new TestScreens();

    /**
     * The GIF decoder's native library, which the JVM lacks (its class fails to load): like the library, it refuses
     * bytes that are no GIF, and the app falls back to a bitmap.
     */
    @Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
    public static class ShadowGifInfoHandle {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static long openByteArray(byte[] bytes) throws IOException {
            throw new IOException("not a GIF");
        }
    }

    @After
    public void close() {
        screens.closeAll();
    }

    @Test
    public void evenCardsShowTheBannerWhichOpensTheAdvertiser() {
        GeneralActivity a = openFeed();
        // the next binds show the banner
        list().getAdapter().notifyDataSetChanged();
        AppTestRunner.waitFor(() -> true);
        RecyclerView list = list();
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (!(h instanceof BetAdapterRecycler.BetViewHolder)) continue;
            ViewGroup ad = ((BetAdapterRecycler.BetViewHolder) h).adContainer;
            int position = h.getAdapterPosition() - ((widgets.HeaderFooterRecyclerView) list).getHeaders().size();
            assertEquals("card " + position, position % 2 == 0 ? View.VISIBLE : View.GONE, ad.getVisibility());
            if (position % 2 == 0) shown++;
        }
        assertTrue(shown > 0);
        BetAdapterRecycler.BetViewHolder first = (BetAdapterRecycler.BetViewHolder) list.findViewHolderForAdapterPosition(((widgets.HeaderFooterRecyclerView) list).getHeaders().size());
        ImageView banner = first.adContainer.findViewById(R.id.ads_image);
        assertEquals(320 / 50f, banner.getDrawable().getIntrinsicWidth() / (float) banner.getDrawable().getIntrinsicHeight(), 0.01);
        // the impression: the hidden log image is fetched from the ad server
        ImageView log = (ImageView) first.adContainer.getChildAt(first.adContainer.getChildCount() - 1);
        AppTestRunner.waitFor(() -> log.getDrawable() != null);
        banner.performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Base.localHost + "/www/delivery/ck.php?zoneid=2", browser.getDataString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void onlyAShownSlotLogsTheBannerWithOneImageHoweverOftenBound() {
        openFeed();
        RecyclerView list = list();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        int first = ((widgets.HeaderFooterRecyclerView) list).getHeaders().size();

        // the second card hides its slot: no log image beside the banner
        BetAdapterRecycler.BetViewHolder second = (BetAdapterRecycler.BetViewHolder) adapter.createViewHolder(list, adapter.getItemViewType(first + 1));
        adapter.bindViewHolder(second, first + 1);
        assertEquals(View.GONE, second.adContainer.getVisibility());
        assertEquals(1, second.adContainer.getChildCount());

        // the first card shows it, bound again and again as scrolling does: one log image beside the banner
        BetAdapterRecycler.BetViewHolder card = (BetAdapterRecycler.BetViewHolder) adapter.createViewHolder(list, adapter.getItemViewType(first));
        for (int i = 0; i < 5; i++)
            adapter.bindViewHolder(card, first);
        assertEquals(View.VISIBLE, card.adContainer.getVisibility());
        assertEquals(2, card.adContainer.getChildCount());
    }

    /** Sara opens the feed, and the small banner its cards asked for arrives. */
    private GeneralActivity openFeed() {
        TestScreens.login("4", "tok-sara-4");
        GeneralActivity a = screens.start(GeneralActivity.class);
        TestScreens.loadUser();
        a.findViewById(R.id.news_btn).performClick();
        AppTestRunner.waitFor(() -> Nav.frag() instanceof NewsFragment && list().getChildCount() > 2);
        AppTestRunner.waitFor(() -> Base.getAdsManager().getAdsDataSmall() != null);
        return a;
    }

    private static RecyclerView list() {
        return (RecyclerView) TestScreens.find(Nav.frag().getView(), R.id.list_1).get(0);
    }
}
