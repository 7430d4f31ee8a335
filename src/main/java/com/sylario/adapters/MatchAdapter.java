/*
 * Feeds a list that mixes day-separator rows and match rows, each drawn from a MatchElement, where
 * the element's id decides the row type. getType picks the view type, getLayout maps it to one of
 * two layouts, getHolder caches the row's views through layoutSet, and setHolderData fills them on
 * every bind. The outcome columns come from getVals, which depends on the sport given at
 * construction and on the match's competition. Match rows look up the bet category named by
 * getMainQuote. Quote taps go to API.PendingBet, whose state also decides which quotes are drawn
 * selected or activated.
 */
package com.sylario.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.sylario.R;
import com.sylario.objects.MatchElement;
import com.sylario.objects.QuoteElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.DateUtils;

import java.util.ArrayList;

import widgets.CustomShowcaseView;

public class MatchAdapter extends OptimizedAdapter<MatchElement> {

    /**
     * Compared with "calcio" in getMainQuote and getVals; any other value, including the empty
     * default, takes the two-way "Winner" branch.
     */
    public String sport = "";
    /**
     * When true, match rows hide the competition label. It is read on each bind, so after
     * setHasLeague only rows drawn later reflect the change.
     */
    private boolean hasLeague;
    /**
     * Makes the showcase hint get scheduled at most once per adapter instance, even though
     * position 1 is bound again whenever it scrolls back into view.
     */
    private boolean mShowCase;

    /**
     * Gives 0 (separator) for an id of 0 and 1 (match) for any id of 1 or more, since min caps
     * larger ids at 1. A null element counts as a match.
     */
    @Override
    protected int getType(MatchElement element) {
        return Math.min(element != null ? element.id : 1, 1);
    }

    public MatchAdapter(ArrayList<MatchElement> arrayList, String sport) {
        super(arrayList);
        this.sport = sport;
    }

    /**
     * The view type indexes the array directly, so its order must follow getType: index 0 is the
     * separator layout and index 1 the match layout.
     */
    @Override
    protected int getLayout(int position) {

        int type = getItemViewType(position);

        int[] layouts = new int[]{
                R.layout.layout_day_match, // separator
                R.layout.layout_match}; // match

        return layouts[type];
    }

    /**
     * Names the bet category whose quotes the match row shows. A "calciomercato" competition, in
     * any letter case, wins over the sport: sport "calcio" with competition "Serie A" gives "1X2",
     * while sport "tennis" gives "Winner".
     */
    String getMainQuote(MatchElement match) {
        return (match.competition.toLowerCase().equals("calciomercato")) ? "Cambia squadra Sì/No"
                : sport.equals("calcio") ? "1X2" : "Winner";
    }

    /**
     * Outcome labels in column order; a length of 3 turns on the middle X column in both match
     * rows and separator headers. The labels are looked up inside the category from getMainQuote,
     * so the two methods must change together.
     */
    String[] getVals(MatchElement match) {
        return (match.competition.toLowerCase().equals("calciomercato")) ? new String[] {"Si", "No"}
                : sport.equals("calcio") ? new String[] {"1", "X", "2"} : new String[] {"1", "2"};
    }

    /**
     * Fills either a match row or a separator row. Each branch sets visibility, text and listeners
     * explicitly instead of relying on the layout's defaults.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void setHolderData(ObjectHolder object, final int position) {

        // SETTING VARS
        final MatchElement match = getItem(position);
        final ViewHolder viewHolder = (ViewHolder) object.viewHolder;

        // Only a match row at position 1 gets the hint, which points at its X quote view.
        if (getItemViewType(position) > 0 && position == 1 && !mShowCase)
        {
            mShowCase = true;
            // The hint is built inside a global layout listener so the target view already has a
            // size and position on screen. The listener removes itself after its first call, so
            // later layout passes do not build it again.
            viewHolder.quoteX_chk.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The cast requires the adapter's context to be an Activity.
                    new CustomShowcaseView.Builder((Activity)getContext()).autoCloseOnTouch().singleShot(CustomShowcaseView.FIRST_MATCH).setTarget(new ViewTarget(viewHolder.quoteX_chk))
                            .setContentText(R.string.hint_select_matches)
                            .build();
                    // removeOnGlobalLayoutListener exists only from API 16; older releases offer
                    // only the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        viewHolder.quoteX_chk.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else viewHolder.quoteX_chk.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

        }

        if (getItemViewType(position) > 0) { // IT'S A GAME

            // SETTING BACKGROUND
            int colorBg = position % 2 == 0 ? R.drawable.selectable_item_odd : R.drawable.selectable_item;
            viewHolder.root.setBackgroundResource(colorBg);

            // MATCH
            String player1 = match.player_1;
            String player2 = match.player_2;
            // When both player names are empty or blank, the joined text is just a line break,
            // which trims to empty, so the match name is shown instead.
            String tot = player1 + "\n" + player2;
            if (tot.trim().isEmpty())
                tot = match.name;
            viewHolder.match_txt.setText(tot);

            // COMPETITION AND HOUR
            if(!hasLeague) {
                viewHolder.competition_txt.setVisibility(View.VISIBLE);
                // The trailing " - " separates the competition from the time text that follows it.
                viewHolder.competition_txt.setText(match.original_competition + " - ");
            } else {
                viewHolder.competition_txt.setVisibility(View.GONE);
            }
            viewHolder.time_txt.setText(app.getString(R.string.hours_x, DateUtils.getSimpleTime(match.stampStart)));

            // QUOTATIONS
            QuoteElement quotes = null;
            // Takes the first bet group whose category equals the main quote; if none matches, all
            // three quote views stay hidden.
            for (QuoteElement q : match.all_bets)
                if (q.category.equals(getMainQuote(match))) {
                    quotes = q;
                    break;
                }

            // All three are hidden first so that a two-way market never shows the X column, and a
            // match without quotes shows none.
            viewHolder.quote1_chk.setVisibility(View.GONE);
            viewHolder.quoteX_chk.setVisibility(View.GONE);
            viewHolder.quote2_chk.setVisibility(View.GONE);

            if (quotes != null) {

                final boolean hasMatch = API.PendingBet.hasMatch(match);
                String[] vals = getVals(match);
                // Columns map by label count: with {"Si","No"} text[0] is quote1_chk and text[1]
                // is quote2_chk; with {"1","X","2"} the middle entry is quoteX_chk.
                TextView[] text = new TextView[vals.length];
                text[0] = viewHolder.quote1_chk;
                if (vals.length < 3) {
                    text[1] = viewHolder.quote2_chk;
                } else {
                    text[1] = viewHolder.quoteX_chk;
                    text[2] = viewHolder.quote2_chk;
                }

                if (text[0] != null)
                    text[0].setBackgroundResource(R.drawable.sel_quote);
                if (text[1] != null)
                    text[1].setBackgroundResource(R.drawable.sel_quote);
                if (text.length > 2 && text[2] != null)
                    text[2].setBackgroundResource(R.drawable.sel_quote);

                for(int i=0; i<vals.length; i++) {

                    // Looks up the quote by its outcome label, e.g. "X" inside the "1X2" group.
                    final QuoteElement.SingleQuote quote = quotes.getQuote(vals[i]);

                    text[i].setVisibility(View.VISIBLE);
                    text[i].setText(CopyUtils.getVal(quote.quotation.doubleValue()));
                    // Selected means this quote is already in the pending bet. Activated marks the
                    // other quotes of a match that already has a pick.
                    final boolean sel = API.PendingBet.hasQuote(quote);
                    text[i].setSelected(sel);
                    text[i].setActivated(hasMatch && !sel);

                    // The tag carries the SingleQuote so the click handling can read it from the
                    // tapped view.
                    text[i].setTag(quote);
                    text[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Marks the tapped view within its parent group first, then lets the
                            // pending bet add or change the pick for this match.
                            QuoteAdapter.setSelected((ViewGroup) view.getParent(), view);
                            API.PendingBet.clickQuote(view, match);
                        }
                    });

                }
            }

            // Finalizing
            Nav.setClickable(viewHolder.root, "games", match.id, match);

        } else { // IT'S A SEPARATOR

            // On a separator, the top divider shows only at even positions after the first, and
            // the bottom divider at every even position.
            viewHolder.top_divider.setVisibility(position % 2 == 0 && position != 0 ? View.VISIBLE : View.GONE);
            viewHolder.bottom_divider.setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
            // Day header, formatted from the element's start stamp with the pattern "EEE dd/MM"
            // and its first letter capitalized.
            viewHolder.day_txt.setText(CopyUtils.capitalizeFirst(DateUtils.getSimpleTime(match.stampStart, "EEE dd/MM")));
            // The headers use the same getVals as match rows, so the column titles line up with
            // the quotes below them.
            String[] vals = getVals(match);
            if (vals.length < 3) {
                viewHolder.quote1_txt.setText(vals[0]);
                viewHolder.quote2_txt.setText(vals[1]);
                viewHolder.quoteX_txt.setVisibility(View.GONE);
            } else {
                viewHolder.quote1_txt.setText(vals[0]);
                viewHolder.quoteX_txt.setText(vals[1]);
                viewHolder.quote2_txt.setText(vals[2]);
                viewHolder.quoteX_txt.setVisibility(View.VISIBLE);
            }
            // Separators are not clickable.
            viewHolder.root.setClickable(false);
        }


    }

    /**
     * Records the view type together with the cached views for this row.
     */
    @Override
    protected ObjectHolder getHolder(View convertView, int position) {

        ViewHolder holder = new ViewHolder();
        layoutSet(holder, convertView);
        ObjectHolder objectHolder = new ObjectHolder();
        objectHolder.type = getItemViewType(position);
        objectHolder.viewHolder = holder;
        return objectHolder;

    }

    public void setHasLeague(boolean hasLeague) {
        this.hasLeague = hasLeague;
    }

    /**
     * Looks up every id used by both layouts. Ids missing from a layout leave their fields null,
     * and setHolderData only touches the fields of the branch it takes.
     */
    public static void layoutSet(ViewHolder holder, View view) {

        holder.match_txt = view.findViewById(R.id.match_txt);
        holder.time_txt = view.findViewById(R.id.time_txt);
        holder.competition_txt = view.findViewById(R.id.competition_txt);
        holder.day_txt = view.findViewById(R.id.day_txt);
        holder.quote1_chk = view.findViewById(R.id.quote1_chk);
        holder.quoteX_chk = view.findViewById(R.id.quoteX_chk);
        holder.quote2_chk = view.findViewById(R.id.quote2_chk);
        holder.quote1_txt = view.findViewById(R.id.quote1_txt);
        holder.quoteX_txt = view.findViewById(R.id.quoteX_txt);
        holder.quote2_txt = view.findViewById(R.id.quote2_txt);
        holder.top_divider = view.findViewById(R.id.top_divider);
        holder.bottom_divider = view.findViewById(R.id.bottom_divider);
        holder.root = view;

    }

    /**
     * Must equal the size of the layouts array in getLayout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The _chk views are the tappable quote values in match rows; the _txt views are the column
     * headers in separator rows.
     */
    public static class ViewHolder {

        public TextView match_txt;
        public TextView competition_txt;
        public TextView time_txt;
        public TextView day_txt;
        public View top_divider;
        public View bottom_divider;

        public TextView quote1_chk;
        public TextView quoteX_chk;
        public TextView quote2_chk;

        public TextView quote1_txt;
        public TextView quoteX_txt;
        public TextView quote2_txt;

        public View root;

    }

}
