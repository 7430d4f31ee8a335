/*
 * Shows one player's statistics: the total profit with a profit line chart, a pie of bets per
 * quote with a details panel for the touched slice, and win rate and yield pushed in through
 * onUserUpdate. The player id comes from the "pid" bundle entry, and an empty id sends navigation
 * up one level instead of loading anything. headAPI builds the stats request from that id and the
 * chosen period, and headPost fills the views from the StatsElement it gets back. Picking a period
 * in the radio group stores the checked id and calls reload.
 */
package com.sylario.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.sylario.R;
import com.sylario.objects.StatsElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.CopyUtils;

public class StatsUserFragment extends BaseFragment implements UserFragment.ScrollableInterface,API.UserUpdateListener{

    LineChart chart;
    PieChart pie;
    StatsElement se;
    TextView quotetitle_txt,percentage_txt,totalcoin_txt,yield_txt,win_rate_txt,copiedsel_txt,createdsel_txt,coinssel_txt;
    ScrollView main_scr;
    View pie_lay,hide_lay;
    RadioGroup periodFilter;
    /**
     * Stays null until the user picks a period; headAPI treats null as "all".
     */
    Integer checkedIdFilter;
    /**
     * Starts as "" and handleBundle turns a missing value into "", so pid is never null when
     * onActivityCreated calls equals on it.
     */
    private String pid="";

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_stats;
    }

    @Override
    public String toString() {
        return "Statistiche utente";
    }

    @Override
    protected void handleBundle(Bundle bundle) {
        pid = bundle.getString("pid");
        if(pid==null)
            pid="";
    }

    @Override
    protected void processView(ViewGroup allV) {
        super.processView(allV);
        totalcoin_txt = allV.findViewById(R.id.totalcoin_txt);
        chart = allV.findViewById(R.id.chart);
        pie = allV.findViewById(R.id.pie);
        quotetitle_txt = allV.findViewById(R.id.quotetitle_txt);
        percentage_txt = allV.findViewById(R.id.percentage_txt);
        win_rate_txt = allV.findViewById(R.id.win_rate_txt);
        yield_txt = allV.findViewById(R.id.yield_txt);
        pie_lay = allV.findViewById(R.id.pie_lay);
        copiedsel_txt = allV.findViewById(R.id.copiedsel_txt);
        createdsel_txt = allV.findViewById(R.id.createdsel_txt);
        coinssel_txt = allV.findViewById(R.id.coinssel_txt);
        main_scr = allV.findViewById(R.id.main_scr);
        hide_lay = allV.findViewById(R.id.hide_lay);

        periodFilter = allV.findViewById(R.id.periodFilter);
        periodFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The id must be stored before reload, because headAPI reads it to choose the date
                // filter.
                checkedIdFilter = checkedId;
                reload();
            }
        });

        // The slice details panel stays hidden until a slice is selected in the pie listener.
        pie_lay.setVisibility(View.GONE);

        // The info paint draws the no-data message, so both charts show it as white text at 16dp.
        Paint p = pie.getPaint(Chart.PAINT_INFO);
        p.setColor(Color.WHITE);
        p.setTextSize(Utils.convertDpToPixel(16));
        Paint pchart = chart.getPaint(Chart.PAINT_INFO);
        pchart.setColor(Color.WHITE);
        pchart.setTextSize(Utils.convertDpToPixel(16));
        pie.setNoDataText(app.getString(R.string.no_plays));
        chart.setNoDataText(app.getString(R.string.no_plays));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no player id the fragment navigates up one level and returns, so no request is
        // made.
        if(pid.equals("")) {
            Nav.up(1);
            return;
        }
        DoHead();
    }

    @Override
    protected BaseDo headAPI(Object... args) {
        // Maps the checked radio id to the API value. For example, oneMonth gives "last_30_days",
        // and any unknown id or no selection gives "all".
        String date="all";
        if(checkedIdFilter!=null) {
            if (checkedIdFilter == R.id.lastYear)
                date = "last_year";
            else if (checkedIdFilter == R.id.oneMonth)
                date = "last_30_days";
            else if (checkedIdFilter == R.id.threeMonth)
                date = "last_90_days";
            else
                date = "all";
        }
        return API.getUserStats().put("date",date).put("playerId",pid);
    }

    @Override
    protected void headPost(Object items) {
        // Null results leave every view as it was. Any exception in the block below, such as a
        // failed cast or a null field, is caught, and views updated before it keep their new
        // values.
        if(items!=null) {
            ///////////// Profit
            try {
                se = (StatsElement) items;
                totalcoin_txt.setText(CopyUtils.getVal(se.profit.doubleValue()));
                // The chart is set up only when the profit graph has x values; otherwise the
                // previous period's graph is cleared and the no-data text is shown.
                if(se.profit_graph.getXValCount()>0) {
                    chart.setData(se.profit_graph);
                    chart.setDescription("");
                    chart.setDrawGridBackground(false);
                    chart.getLegend().setEnabled(false);
                    // if disabled, scaling can be done on x- and y-axis separately
                    chart.setPinchZoom(true);
                    chart.setDoubleTapToZoomEnabled(false);
                    chart.setHighlightIndicatorEnabled(false);

                    XAxis x = chart.getXAxis();
                    x.setPosition(XAxis.XAxisPosition.BOTTOM);
                    x.setDrawGridLines(false);
                    x.setDrawAxisLine(false);
                    x.setTextColor(Color.WHITE);
                    x.setAxisLineColor(Color.WHITE);

                    YAxis y = chart.getAxisLeft();
                    y.setGridColor(Color.WHITE);
                    y.setTextColor(Color.WHITE);
                    y.setAxisLineColor(Color.WHITE);
                    y.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value) {
                            // Each axis value is shifted back by min_profit before it is shown.
                            // When the profit range is wider than 10000 the label is in thousands:
                            // with min_profit -500 and max_profit 12000, a value of 3500 gives
                            // 3000/1000, which shows as "3K". With a range of 800 and min_profit
                            // 100, a value of 300 shows as "400".
                            if (se.max_profit - se.min_profit > 10000)
                                return Math.round((value + se.min_profit) / 1000) + "K";
                            else
                                return "" + Math.round((value + se.min_profit));
                        }
                    });
                    YAxis y2 = chart.getAxisRight();
                    // Only the left axis shows labels.
                    y2.setEnabled(false);
                    chart.animateX(450);
                }else {
                    chart.clear();
                    chart.setNoDataText(app.getString(R.string.no_plays));
                }

                ///////////// Bets
                if(se.bets_graph.getXValCount()>0) {
                    pie.setData(se.bets_graph);
                    pie.getLegend().setEnabled(false);

                    // Shows slices as percentages of the total.
                    pie.setUsePercentValues(true);

                    pie.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, int i, Highlight highlight) {
                            // A null entry highlights the first slice again (x index 0, data set
                            // 0).
                            if (e == null) {
                                pie.highlightTouch(new Highlight(0, 0));
                            } else {
                                // Colors are reused in a cycle by modulo, so with 3 colors the
                                // slice at x index 4 gets color 1.
                                int color = se.colors.get(e.getXIndex() % se.colors.size());
                                percentage_txt.setTextColor(color);
                                // The share comes from the slice value against se.total_bets, so
                                // 12 of 48 bets shows "25%". The testo, copied, original and
                                // points lists are all read at the slice's x index, so they must
                                // line up with the pie's slices.
                                percentage_txt.setText(Math.round((e.getVal() * 100f) / se.total_bets) + "%");
                                quotetitle_txt.setText(getString(R.string.quotes_value_s, se.testo.get(e.getXIndex())));
                                copiedsel_txt.setText("" + se.copied.get(e.getXIndex()));
                                createdsel_txt.setText("" + se.original.get(e.getXIndex()));
                                coinssel_txt.setText(CopyUtils.getVal(se.points.get(e.getXIndex()).doubleValue()));
                                pie_lay.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });

                    pie.setDescription("");
                    pie.setHoleRadius(70f);
                    pie.setHoleColorTransparent(true);
                    pie.setTransparentCircleRadius(0f);
                    pie.setCenterTextSize(38f);
                    pie.setDrawSliceText(false);
                    pie.animateXY(900, 900);
                    // Starts with the first slice highlighted, using the same call the listener
                    // uses when a null entry arrives.
                    pie.highlightTouch(new Highlight(0, 0));
                }else {
                    // The previous period's slices and slice details go, so the no-data text shows.
                    pie.clear();
                    pie_lay.setVisibility(View.GONE);
                    pie.setNoDataText(app.getString(R.string.no_plays));
                    pie.setNoDataTextDescription(app.getString(R.string.no_plays));
                }
            }catch(Exception e){}
        }
    }

    @Override
    public View getScrollableView() {
        // Gives the parent the scroll view that holds this whole screen.
        return main_scr;
    }

    @Override
    public void onUserUpdate(UserElement ue) {
        if(ue!=null){
            // The int cast drops any fraction of chances, so 66.7 would show as "66%".
            win_rate_txt.setText((int)ue.chances+"%");
            yield_txt.setText(ue.getRoe());
        }
    }
}
