/*
 * Shows the promotional coin packages in a pull-to-refresh list whose header displays the current
 * discount. Loading goes through headAPI and headPost, started once when the views are set up and
 * again on each pull-to-refresh. headPost reads the discount from the raw response, colours the
 * header, the text and the adapter from it, and then replaces the shared data list. Tapping a
 * package row passes it to BuyFragment.buyPackage.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sylario.R;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.BuyPromotionalElementAdapter;
import com.sylario.objects.BuyElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;
import java.util.Collections;

import widgets.CustomLineSwipe;

public class PromotionalBuyFragment extends BaseFragment {
    CustomLineSwipe data_srl;
    ListView data_lst;
    View header;
    TextView percentDiscount, justToday;


    BuyPromotionalElementAdapter listada;
    /**
     * Owned by this fragment and handed to the adapter, which reads the same list; headPost clears
     * and refills it in place and then notifies the adapter.
     */
    ArrayList<BuyElement> dataList = new ArrayList<>();
    @Override protected int getFragmentID() {return R.layout.fragment_promotional_buy;}
    @Override public String fragmentTitle() {return getString(R.string.offer);}
    @Override protected void processView(ViewGroup view) {
        super.processView(view);
        // The list is the first id given by listIds().
        data_lst = (ListView) view.findViewById(listIds()[0]);
        Base.track("promotional nextcoins");
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Outside a GeneralActivity the screen asks to go up one level, but the setup below still
        // runs.
        if (!(app instanceof GeneralActivity)) Nav.up(1);
        // The header is added before setAdapter because older ListView versions accept header
        // views only before an adapter is set.
        if (isLayingOut()) {
        header = LayoutInflater.from(this.getContext()).inflate(R.layout.promotion_header, data_lst, false);
        data_lst.addHeaderView(header);
        percentDiscount = header.findViewById(R.id.percentage_txt);
        justToday = header.findViewById(R.id.justToday);
        data_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Positions count the header rows, so position 0 is
                                                // the discount header and is not a package.
                                                if (position < data_lst.getHeaderViewsCount()) return;
                                                BuyFragment.buyPackage((BuyElement) parent.getAdapter().getItem(position));
                                            }
                                        }
            );
        listada = new BuyPromotionalElementAdapter(dataList, false);
        data_lst.setAdapter(listada);
        // The refresh layout is taken as the list's direct parent, so the layout must keep the
        // ListView directly inside a CustomLineSwipe.
        data_srl = (widgets.CustomLineSwipe) data_lst.getParent();

        data_srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoHead();
            }
        });

        DoHead();
        }
    }

    @Override protected BaseDo headAPI(Object... params) {
        return API.getPromotionalNextcoinsPackages();}
    @Override protected void headPost(Object result, int selectedPos) {
        // A null network result closes the screen. The code below still runs, and any exception it
        // throws is swallowed, leaving the views as they were from that point; the refresh
        // indicator stops either way.
        if (lastOriginHead== NetUtils.Origin.WEB && result ==null) Nav.up(1);
        try {
            // The discount is read from the JSON of the last head request, not from the parsed
            // result, so a response without "discount" jumps to the catch before any colour is
            // set.
            int discount = getLastHeadRequest().getResponse().getInt("discount");
            percentDiscount.setText(discount+"%");
            // Background, button, price and text colours all come from the same discount value, so
            // 35 and 50 each get a set of their own and any other value gets the default set.
            header.setBackgroundColor(getColorForDiscountBackground(discount));
            listada.setColor(getColorForDiscountButton(discount));
            listada.setPriceColor(getColorForDiscountBackground(discount));
            percentDiscount.setTextColor(getColorForDiscountText(discount));
            justToday.setTextColor(getColorForDiscountText(discount));
            // The list is replaced only after the colours are applied, so when the cast or the
            // copy fails the new colours stay with the old packages.
            BuyElement[] se = (BuyElement[]) result;
            dataList.clear();
            Collections.addAll(dataList, se);
            listada.notifyDataSetChanged();
            data_srl.setRefreshing(false);
        } catch(Exception ex){
            data_srl.setRefreshing(false);
        }
    }
    @Override public void onResume() {
        super.onResume();
        ((MainActivity)app).menuPos = 0;
        ((MainActivity)app).updateNavbar();
    }

    /**
     * Returns an opaque ARGB colour: 35 and 50 have their own values and every other percentage, 0
     * included, falls to the default. The two methods below follow the same three-way split.
     */
    private int getColorForDiscountBackground(int percentage) {
        switch (percentage) {
            case 35:
                return 0xfff64743;
            case 50:
                return 0xffff8a00;
            default:
                return 0xff00b1b0;
        }
    }

    private int getColorForDiscountText(int percentage) {
        switch (percentage) {
            case 35:
                return 0xff00d7a0;
            case 50:
                return 0xff75ff98;
            default:
                return 0xffffe400;
        }
    }

    private int getColorForDiscountButton(int percentage) {
        switch (percentage) {
            case 35:
                return 0xff00d7a0;
            case 50:
                return 0xff5cc175;
            default:
                return 0xffffb900;
        }
    }

    @Override public String toString() {return "Acquisto nextcoins (Promo)";}
}
