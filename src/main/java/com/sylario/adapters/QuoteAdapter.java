/*
 * Binds each bet market of one match to an expandable row, and builds that row's quote buttons
 * anew on every bind. setHolderData picks a builder through getQuoteView by the market's category:
 * a wrapping flexbox of buttons, a fixed-column grid, or blocks grouped by each quote's own
 * category with columns chosen from its bet type. Every button shows a quotation and reflects the
 * API.PendingBet selection state. On tap it toggles selection among its siblings via setSelected,
 * then hands the view to API.PendingBet.clickQuote. The expanded state of each market is kept in a
 * map so it survives row recycling.
 */
package com.sylario.adapters;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.google.android.flexbox.FlexboxLayout;
import com.sylario.R;
import com.sylario.objects.MatchElement;
import com.sylario.objects.QuoteElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.Utils;

import java.util.Arrays;

import widgets.ExpandableFieldLayout;

public class QuoteAdapter extends OptimizedAdapter<QuoteElement>
{
    /**
     * Inflater for the single-quote views; they are inflated without a parent and get their layout
     * params when added.
     */
    LayoutInflater infly;

    /**
     * Whether the match already has a pending bet. It is set in setHolderData just before
     * getQuoteView runs and read only by underOverView, so that assignment must come first.
     */
    boolean hasQuoteSelected;
    /**
     * Last expand state per market, written by the expand listener and read back on bind; a market
     * never toggled has no entry and falls back to the default opening rule.
     */
    ArrayMap<QuoteElement , Boolean> expandableLayoutStatus = new ArrayMap<>();
    /**
     * Match whose markets fill the list; used for the pending-bet checks and passed to clickQuote
     * on every tap.
     */
    MatchElement me;

    public QuoteAdapter(MatchElement me , LayoutInflater infly)
    {
        // Items are the match's all_bets array wrapped as a fixed-size list.
        super(Arrays.asList(me.all_bets));
        this.me = me;
        this.infly = infly;
    }

    /**
     * Rebinds a possibly recycled row: resets the divider rule, rebuilds the quote view and
     * restores or derives the expanded state.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setHolderData(ObjectHolder holder, int position) {

        final QuoteElement item = getItem(position);
        final ViewHolder viewHolder = (ViewHolder) holder.viewHolder;
        // The listener below reads element when the event fires, so a recycled holder records the
        // state under the market it currently shows, not the one it was created for.
        viewHolder.element = item;
        final  Boolean savedExpanded = expandableLayoutStatus.get(item);
        // Reset to true on each bind, because getQuoteView sets it to false only for flexbox
        // markets and a recycled holder would otherwise keep the old flag.
        viewHolder.divider.setTag(true);
        viewHolder.root.setOnExpandListener(new ExpandableFieldLayout.OnExpandListener()
        {
            @Override
            public void onExpandStatusChange(boolean isExpanded)
            {
                expandableLayoutStatus.put( viewHolder.element , isExpanded);
                // The divider is hidden only for a flexbox market while it is expanded; every
                // other case shows it.
                if(!(boolean)viewHolder.divider.getTag() && isExpanded)
                    viewHolder.divider.setVisibility(View.GONE);
                else
                    viewHolder.divider.setVisibility(View.VISIBLE);
            }
        });
        viewHolder.type_txt.setText(item.playType());

        hasQuoteSelected = API.PendingBet.hasMatch(me);


                    // Old buttons are dropped and a new view is built on each bind, so the
                    // selection shown is read from API.PendingBet at build time rather than kept
                    // in reused views.
                    viewHolder.quoteContainer.removeAllViews();
                    viewHolder.quoteContainer.addView(getQuoteView(item , viewHolder));


                    // Default opening applies to the first three rows (positions 0 to 2) of a
                    // match whose sport equals "calcio": position 2 opens, position 3 stays
                    // closed, and any other sport starts closed. A saved state from the map
                    // overrides this.
                    boolean isFirst = (position <= 2) ;
                    boolean expanded = me.sport.equals("calcio")  && isFirst;
                    viewHolder.root.setOpened( savedExpanded != null ? savedExpanded : expanded , false);

    }



    /**
     * Chooses the builder by market category, and the three 1X2 under/over categories share one
     * builder. Only the default branch clears the divider tag, so only flexbox markets hide their
     * divider when expanded.
     */
    private View getQuoteView(QuoteElement item , ViewHolder viewHolder) {

        // True when the match has a pending bet.
        boolean isSingleQuote = API.PendingBet.hasMatch(me);
        switch (item.category)
        {
            case "UnderOver":
                return underOverView(item);
            case "ResultOddEven":
                return defaultQuoteView(item,2 , isSingleQuote);
            case "Soccer_Combo_1X2_GNG":
                return _1X2GolNoGolView(item, isSingleQuote);
            case "1X2UnderOver":
                return _1X2UnderOverView(item, isSingleQuote);
            case "1X2UnderOverHT1":
                return _1X2UnderOverView(item, isSingleQuote);
            case "1X2UnderOverHT2":
                return _1X2UnderOverView(item, isSingleQuote);
            case "Soccer_Combo_GNG_OU":
                return GolNoGolUnderOverView(item, isSingleQuote);
            case "CorrectScore":
                return defaultQuoteView(item,2 , isSingleQuote);
             default:
                 viewHolder.divider.setTag(false);
                 return defaultQuoteView(item);
        }
    }

    /**
     * Groups the market's quotes into one block per distinct quote category, each block with 1, X
     * and 2 columns. A block's title is the first-half or second-half string when the category
     * remainder contains HT1 or HT2; otherwise the title view is hidden.
     */
    private View _1X2GolNoGolView(QuoteElement item, boolean isSingleQuote) {

        final LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        for(int i = 0 ; i < item.quotes.length ;i++)
        {
            String currentText;

            currentText = item.quotes[i].category.replace("Soccer_Combo_1X2_GNG", "");
            // The tag is the category string, so later quotes of the same category land in the
            // block created for the first one.
            View child =  root.findViewWithTag(item.quotes[i].category);
            if(child == null) {
                child = LayoutInflater.from(getContext()).inflate(R.layout.layout_1x2_under_over, root, false);
            String specialTitle = "";
            if(currentText.contains("HT1"))
                specialTitle = getContext().getString(R.string.first_half);
            if(currentText.contains("HT2"))
                specialTitle = getContext().getString(R.string.second_half);
            TextView name_txt = child.findViewById(R.id.name_txt);
            if( specialTitle.isEmpty() )
                name_txt.setVisibility(View.GONE);
                        else
                name_txt.setText(specialTitle);
                    child.setTag(item.quotes[i].category);
                    root.addView(child);
            }

            ViewGroup group1 = child.findViewById(R.id.container1);
            ViewGroup groupX = child.findViewById(R.id.containerX);
            ViewGroup group2 = child.findViewById(R.id.container2);

            View singleView = getSingleQuoteView(item.quotes[i] , !isSingleQuote);
            // Zero size with weight 1 makes the buttons in one container share its space equally.
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(0 ,LinearLayout.LayoutParams.WRAP_CONTENT,1f);

            // Order matters here. A bet type containing "1" goes to column 1 even if it also
            // contains "X", and a bet type with none of 1, 2 or X is not added at all.
            if(item.quotes[i].bet_type.contains("1"))
                group1.addView(singleView, childParams);
            else if(item.quotes[i].bet_type.contains("2"))
                group2.addView(singleView, childParams);
            else if(item.quotes[i].bet_type.contains("X"))
                groupX.addView(singleView, childParams);
        }

        return root;

    }

    /**
     * Same grouping as _1X2GolNoGolView, but each block has under and over columns, and its title
     * is derived from the category remainder.
     */
    private View GolNoGolUnderOverView(QuoteElement item, boolean isSingleQuote) {

        final LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        for(int i = 0 ; i < item.quotes.length ;i++)
        {
            String currentText;

            currentText = item.quotes[i].category.replace("Soccer_Combo_GNG_OU", "");
            View child =  root.findViewWithTag(item.quotes[i].category);
            if(child == null) {
                child = LayoutInflater.from(getContext()).inflate(R.layout.layout_gol_no_gol_under_over, root, false);

                String specialTitle;
                try
                {
                    // The first two characters become a decimal line, so a remainder "25" gives
                    // "2.5". A remainder shorter than two characters throws and is used as is, so
                    // an empty one leaves the title hidden below.
                    specialTitle = currentText.charAt(0) +"." + currentText.charAt(1);
                }
                catch (Exception e)
                {
                    specialTitle = currentText;
                }

                // HT1 or HT2 replaces the line title entirely with the half name.
                if(currentText.contains("HT1"))
                    specialTitle = getContext().getString(R.string.first_half);
                if(currentText.contains("HT2"))
                    specialTitle = getContext().getString(R.string.second_half);
                TextView name_txt = child.findViewById(R.id.name_txt);
                if( specialTitle.isEmpty())
                    name_txt.setVisibility(View.GONE);
                else
                    name_txt.setText(specialTitle);

                child.setTag(item.quotes[i].category);
                root.addView(child);
            }


            ViewGroup uGroup = child.findViewById(R.id.containerUnder);
            ViewGroup oGroup = child.findViewById(R.id.containerOver);

            View singleView = getSingleQuoteView(item.quotes[i] , !isSingleQuote);
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(0 ,LinearLayout.LayoutParams.WRAP_CONTENT,1f);

            // "U" is checked first, so a bet type with both letters goes under, and one with
            // neither is dropped.
            if(item.quotes[i].bet_type.contains("U"))
                uGroup.addView(singleView, childParams);
            else if(item.quotes[i].bet_type.contains("O"))
                oGroup.addView(singleView, childParams);
        }

        return root;
    }

    /**
     * Builds a 1X2 grid per distinct quote category, titled with the remainder after the combo
     * prefix is stripped. Unlike the other grouped builders, the title is always shown and there
     * is no half-time substitution.
     */
    private View _1X2UnderOverView(QuoteElement item , boolean isSingleQuote) {

        final LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        for(int i = 0 ; i < item.quotes.length ;i++)
        {
            String currentText;

                currentText = item.quotes[i].category.replace("Soccer_Combo_1X2_OU", "");

            View child =  root.findViewWithTag(item.quotes[i].category);
            if(child == null) {
                child = LayoutInflater.from(getContext()).inflate(R.layout.layout_1x2_under_over, root, false);

                try
                {
                    // Formats the line as in GolNoGolUnderOverView; on a short remainder the
                    // exception is swallowed and the unformatted remainder is kept.
                    currentText = currentText.charAt(0) +"." + currentText.charAt(1);
                }
                catch (Exception e)
                {

                }
                TextView name_txt = child.findViewById(R.id.name_txt);
                name_txt.setText(currentText);
                child.setTag(item.quotes[i].category);
                root.addView(child);
            }

            ViewGroup group1 = child.findViewById(R.id.container1);
            ViewGroup groupX = child.findViewById(R.id.containerX);
            ViewGroup group2 = child.findViewById(R.id.container2);

            View singleView = getSingleQuoteView(item.quotes[i] ,!isSingleQuote);
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(0 ,LinearLayout.LayoutParams.WRAP_CONTENT,1f);

            if(item.quotes[i].bet_type.contains("1"))
                group1.addView(singleView, childParams);
            else if(item.quotes[i].bet_type.contains("2"))
                group2.addView(singleView, childParams);
            else if(item.quotes[i].bet_type.contains("X"))
                groupX.addView(singleView, childParams);
        }

        return root;
    }

    /**
     * Builds one sub-quotation block per quote category. The under and over quotes are written
     * into two buttons already present in the inflated layout, rather than into new ones.
     */
    private View underOverView(QuoteElement item) {

        final LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        for(int i = 0 ; i < item.quotes.length ;i++)
        {
            // For example, a category "UnderOver25" leaves "25", which is titled "2.5" below.
            String currentText = item.quotes[i].category.replace("UnderOver", "");

            View child =  root.findViewWithTag(item.quotes[i].category);
            if(child == null) {
                child = LayoutInflater.from(getContext()).inflate(R.layout.layout_sub_quotation, root, false);
                try
                {
                    currentText = currentText.charAt(0) +"." + currentText.charAt(1);
                }
                catch (Exception e)
                {

                }

                TextView name_txt = child.findViewById(R.id.name_txt);
                name_txt.setText(currentText);
                child.setTag(item.quotes[i].category);
                root.addView(child);
            }

            ViewGroup qua_container = child.findViewById(R.id.container);

            final View productView;

            // Slot 0 of the container holds UNDER and slot 1 holds OVER, so the layout must
            // provide at least two children. Any other bet type is skipped and its quote is not
            // shown.
            switch (item.quotes[i].bet_type)
            {
                case "UNDER":
                    productView = qua_container.getChildAt(0);
                    break;
                case "OVER":
                    productView = qua_container.getChildAt(1);
                    break;
                default:
                    productView = null;
                    break;
            }

            if(productView != null)
            {
                TextView name_txt = productView.findViewById(R.id.name_txt);
                name_txt.setText(item.quotes[i].bet_type);
                TextView value_chk = productView.findViewById(R.id.value_chk);
                value_chk.setText(CopyUtils.getVal(item.quotes[i].quotation));
                boolean currentlySelected = API.PendingBet.hasQuote(item.quotes[i]);
                productView.setSelected(currentlySelected);
                // Uses the field set in setHolderData instead of a fresh lookup; it has the same
                // meaning as isSingleQuote in the other builders.
                value_chk.setActivated( hasQuoteSelected && !currentlySelected);

                productView.setTag(item.quotes[i]);
                productView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        setSelected(root , v);
                        API.PendingBet.clickQuote(v , me);
                    }
                });
            }


        }

        return root;
    }

    /**
     * Lays quotes out in rows of col_count, starting a new horizontal row at each multiple. Five
     * quotes with col_count 2 give rows of 2, 2 and 1, and the lone last button stretches across
     * its row by weight. col_count must be positive, since zero would divide by zero; row is set
     * at i = 0 before its first use.
     */
    private View defaultQuoteView(final QuoteElement item , int col_count, boolean isSingleQuote) {

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

            LinearLayout row = null;
            for(int i = 0 ; i < item.quotes.length ; i++)
            {
                if(i % col_count == 0)
                {
                    row = new LinearLayout(getContext());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    root.addView(row , LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
                }


                final View v = getSingleQuoteView(item.quotes[i], !isSingleQuote);
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(0 ,LinearLayout.LayoutParams.WRAP_CONTENT,1f);
                row.addView(v ,childParams);
            }

        return root;
    }

    /**
     * Builds a wrapping flexbox for categories without a dedicated builder, with its buttons made
     * inline. Because all buttons are direct children of the flexbox, a tap deselects every other
     * button of the market.
     */
    private View defaultQuoteView(final QuoteElement item) {

        final FlexboxLayout root = new FlexboxLayout(getContext());

        root.setAlignContent(com.google.android.flexbox.AlignContent.FLEX_START);
        root.setAlignItems(com.google.android.flexbox.AlignItems.FLEX_START);
        root.setFlexDirection(com.google.android.flexbox.FlexDirection.ROW);
        root.setFlexWrap(com.google.android.flexbox.FlexWrap.WRAP);
        root.setJustifyContent(com.google.android.flexbox.JustifyContent.FLEX_START);

        boolean isSingleQuote = API.PendingBet.hasMatch(me);

        for(int i = 0 ; i <item.quotes.length ; i++ )
        {
            // Inflating without a parent drops the root layout params from the layout file, so the
            // flexbox params are set explicitly below.
            View view = infly.inflate(R.layout.layout_single_quotation , null);

            TextView name_txt = view.findViewById(R.id.name_txt);
            name_txt.setText(item.quotes[i].getQuoteName());
            TextView value_chk = view.findViewById(R.id.value_chk);
            value_chk.setText(CopyUtils.getVal(item.quotes[i].quotation));

            boolean currentlySelected = API.PendingBet.hasQuote(item.quotes[i]);
            view.setSelected(currentlySelected);
            value_chk.setActivated(isSingleQuote && !currentlySelected);

            view.setTag(item.quotes[i]);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setSelected(root , v);
                    API.PendingBet.clickQuote(v , me);
                }
            });

            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            // Every button has the same grow factor, so spare space on a line is split evenly,
            // with each button capped at 200 dp converted to pixels.
            params.setFlexGrow(10f);
            params.setMaxWidth(Utils.convertDpToPixel(200f));
            view.setLayoutParams(params);


            root.addView(view);
        }

        return root;
    }

    /**
     * Builds one tappable quote button. The flag arrives already negated by the caller and is
     * negated again here, so activation is set when the match has a pending bet and this quote is
     * not the selected one.
     */
    private View getSingleQuoteView(QuoteElement.SingleQuote item , boolean isSingleQuote)
    {
        View quote_view = infly.inflate(R.layout.layout_single_quotation , null);
        TextView name_txt = quote_view.findViewById(R.id.name_txt);
        name_txt.setText(item.getQuoteName());
        TextView value_chk = quote_view.findViewById(R.id.value_chk);
        value_chk.setText(CopyUtils.getVal(item.quotation));

        boolean currentlySelected = API.PendingBet.hasQuote(item);
        quote_view.setSelected(currentlySelected);
        value_chk.setActivated(!isSingleQuote && !currentlySelected);


        quote_view.setTag(item);
        quote_view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears selection only within the button's own parent container, its column or
                // grid row, not across the whole market.
                setSelected(((ViewGroup)v.getParent()) , v);
                API.PendingBet.clickQuote(v , me);
            }
        });

        return quote_view;
    }

    /**
     * Deselects every other direct child of parent, then toggles selected, so a second tap on a
     * selected view clears it and leaves none selected. Views nested deeper than one level are not
     * touched.
     */
    public static void setSelected(ViewGroup parent , View selected)
    {
        for(int i = 0 ; i < parent.getChildCount() ; i++)
        {
             View iv = parent.getChildAt(i);
             if(iv != selected)
                iv.setSelected(false);
        }

        selected.setSelected( !selected.isSelected());
    }

    public static class ViewHolder
    {
        public ExpandableFieldLayout root;
        public TextView type_txt;
        public ViewGroup quoteContainer;
        public View divider;
        /**
         * Market currently bound to this holder; read by the expand listener when an event fires.
         */
        public QuoteElement element;
    }

    @Override
    protected ObjectHolder getHolder(View convertView,  int position)
    {
        // Fills a holder from the inflated row and wraps it together with the row's view type.
        ViewHolder holder = new ViewHolder();

        layoutSet(holder , convertView);

        ObjectHolder object = new ObjectHolder();

        object.type = getItemViewType(position);
        object.viewHolder = holder;
        return object;
    }

    public static void layoutSet(ViewHolder holder , View convertView)
    {
        holder.type_txt = convertView.findViewById(R.id.type_txt);
        holder.quoteContainer = convertView.findViewById(R.id.quoteContainer);
        holder.divider = convertView.findViewById(R.id.divider);
        // The cast requires the row root to be an ExpandableFieldLayout; any other view throws
        // ClassCastException.
        holder.root = (ExpandableFieldLayout)convertView;
    }

    @Override
    protected int getLayout(int type) {
        // Every market uses the same row layout, whatever its view type.
        return R.layout.layout_quotation;
    }
}
