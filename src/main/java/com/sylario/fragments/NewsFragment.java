/*
 * Lists bets in a recycler with a filter header. It loads only from onActivityCreated or when a
 * filter changes, because autoLoad returns false. onActivityCreated adds item spacing and wraps
 * the header's filter button and layout in a FilterHandler whose radio changes call reload, then
 * starts the first load. listAPI builds each request from the filter state, the most value and the
 * quote, and isPaged and START_N make that request unpaged, starting from 0. While the view
 * exists, the fragment also listens for pending bets and redraws the first adapter.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.BetAdapterRecycler;
import com.sylario.objects.BetElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingRecycleFragment;
import com.brirenex.cavagrande.utils.RecyclerSpacesDecorations;
import com.brirenex.cavagrande.utils.Utils;

public class NewsFragment extends LoadingRecycleFragment<BetElement,BetAdapterRecycler> implements API.PendingBet.PendingBetListener {

    /**
     * Created in onActivityCreated. listAPI dereferences it, so no load may start before then.
     */
    BetsFragment.FilterHandler filters;

    @Override
    protected BetAdapterRecycler getAdapt(int i) {
        return new BetAdapterRecycler(aList.get(i));
    }

    /**
     * Ritorna il titolo per la view
     */
    @Override
    public String fragmentTitle() {
        return getString(R.string.news);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 25 dp converted to pixels, used as the gap between items.
        int item_spacing = Utils.convertDpToPixel(25);
        it(0).addItemDecoration(new RecyclerSpacesDecorations.SpacesItemDecorationLinear(item_spacing, true));

        filters = new BetsFragment.FilterHandler(header[0].findViewById(R.id.filter_btn), header[0].findViewById(R.id.filter_lay)) {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                NewsFragment.this.reload();
            }
        };

        // The first load happens here because autoLoad is false, and it comes after filters is
        // assigned because listAPI reads it.
        loadContent();
    }


    @Override
    protected BaseDo listAPI(int p, String start, String items, String... args) {
        // start and items come from the base loader, and because paging is off they are passed
        // through unchanged. userFilter is always "none".
        return API.getBets().limit(start, items).state(filters.getState(), filters.getMost()).put("quotation", filters.getQuote()).put("userFilter","none");
    }

    @Override
    public void onResume() {
        // Marks navbar position 2 as current each time the fragment resumes, then refreshes the
        // navbar.
        super.onResume();
        ((MainActivity)app).menuPos = 2;
        ((MainActivity)app).updateNavbar();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        API.PendingBet.addPendingBetListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        API.PendingBet.removePendingBetListener(this);
    }

    @Override
    public void onPendingBet(BetElement pendingBet) {
        // Only the adapter at index 0 is refreshed. Its items are left unchanged and only rebound.
        adapt.get(0).notifyDataSetChanged();
    }

    /**
     * Ritorna l'id con cui partire
     */
    @Override
    public int START_N() {
        return 0;
    }

    /**
     * Ritorna true se usare la chiamata paginata
     */
    @Override
    public boolean isPaged() {
        return false;
    }

    /**
     * Se nella lista partono automaticamente le chiamte
     */
    @Override
    protected boolean autoLoad() {
        // With false, the base class makes no request on its own, which leaves the loadContent
        // call in onActivityCreated as the first load.
        return false;
    }

    /**
     * Ritorna l'indirizzo della risorsa per l'header di ogni tab
     *
     * @param i Posizione nella lista
     */
    @Override
    protected int getHeader(int i) {
        return R.layout.header_bets;
    }

    /**
     * Ritorna il laytout da usare per l'activity
     *
     * @return L'id del layout
     */
    @Override
    protected int getFragmentID() {
        return R.layout.fragment_stream;
    }

    /**
     * Ritorna il nome della classe
     *
     * @return Nome della classe
     */
    @Override
    public String toString() {
        return "Lista notizie";
    }
}
