/*
 * Shows matches grouped under expandable headers using the expandable RecyclerView library. Each
 * parent is a MatchGroupElement with a category name and date, and its children are the
 * MatchElements in its elements list. getChildViewType maps a match's category to one of two view
 * type ids, and onCreateChildViewHolder builds the matching holder. bindMatchElement then fills
 * that holder from the match's first bet group. Tapping a quote marks it through
 * QuoteAdapter.setSelected and updates the shared pending bet in API.PendingBet. The same
 * pending-bet state decides the selected and activated look on every bind.
 */
package com.sylario.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.sylario.R;
import com.sylario.objects.MatchElement;
import com.sylario.objects.MatchGroupElement;
import com.sylario.objects.QuoteElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MatchGroupAdapter extends ExpandableRecyclerAdapter<MatchGroupAdapter.GroupHolder, MatchGroupAdapter.ChildViewHolder> {

    /**
     * Two view-type ids taken from Utils.generateViewId when the class loads. Being static, they
     * are shared by all instances; getChildViewType returns them and onCreateChildViewHolder
     * compares against them.
     */
    public static final int AUTOMOTO_WINNER_NAME = Utils.generateViewId();
    public static final int AUTOMOTO_WINNER = Utils.generateViewId();

    Map<String, Boolean> expandStatus = new ArrayMap<>();

    public MatchGroupAdapter(@NonNull List<? extends ParentListItem> parentItemList, String sport) {
        super(parentItemList);

        setExpandCollapseListener(new ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
            }

            @Override
            public void onListItemCollapsed(int position) {
            }
        });

        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            }
        });

    }

    /**
     * Flattens the children of every group, in parent order, into a new list. The cast goes
     * through a raw List because getParentItemList has a wildcard type, so every parent item must
     * be a MatchGroupElement or the loop's cast fails.
     */
    public List<MatchElement> getAllMatch() {

        List<MatchElement> list = new ArrayList<>();

        for (MatchGroupElement m : (List<MatchGroupElement>) (List) getParentItemList())
            list.addAll(m.elements);

        return list;
    }

    @Override
    public GroupHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        return new GroupHolder(LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.layout_match_group, parentViewGroup, false));
    }

    /**
     * Any view type other than the two known ids falls back to the multi-quote WinnerChildHolder.
     */
    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        if (viewType == AUTOMOTO_WINNER_NAME) {
            return new WinnerChildHolder(childViewGroup);
        } else if (viewType == AUTOMOTO_WINNER){
            return new WinnerHeadHeadChildHolder(childViewGroup);
        } else {
            return new WinnerChildHolder(childViewGroup);
        }
    }

    @Override
    public void onBindParentViewHolder(GroupHolder holder, int position, ParentListItem parentListItem) {
        MatchGroupElement group = (MatchGroupElement) parentListItem;
        holder.category.setText(group.getCategoryName());
        // The group date is formatted with the same "EEE dd/MM" pattern, first letter capitalized.
        holder.date.setText(CopyUtils.capitalizeFirst(DateUtils.getSimpleTime(group.date,"EEE dd/MM")));
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int position, Object childListItem) {
        holder.bindMatchElement((MatchElement) childListItem);
        // The row background alternates with the parity of the position the library passes in.
        holder.setBackgroundResource(position % 2 == 0
                ? R.drawable.selectable_item_odd
                : R.drawable.selectable_item);
    }

    /**
     * Looks up the child at this list position. "AutoMoto_Winner" gets the head-to-head layout;
     * "AutoMoto_WinnerName" and every other category get the multi-quote layout.
     */
    @Override
    public int getChildViewType(int position) {

        MatchElement match = (MatchElement) getListItem(position);

        switch (match.category) {
            case "AutoMoto_WinnerName":
                return AUTOMOTO_WINNER_NAME;
            case "AutoMoto_Winner":
                return AUTOMOTO_WINNER;
            default:
                return AUTOMOTO_WINNER_NAME;
        }

    }

    class GroupHolder extends ParentViewHolder {

        TextView category;
        TextView date;

        public GroupHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category_name);
            date = itemView.findViewById(R.id.date_txt);
        }
    }

    /**
     * The constructor calls the abstract bindView before the subclass constructor body runs.
     * Subclass view fields must therefore have no initializers, or those initializers would
     * overwrite the lookups bindView just made.
     */
    abstract class ChildViewHolder extends com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder {

        /**
         * The element bound most recently. The head-to-head click listeners read it at tap time,
         * so they act on the match currently shown.
         */
        MatchElement bindedElement;

        public ChildViewHolder(View itemView) {
            super(itemView);
            bindView(itemView);
        }

        public void bindMatchElement(MatchElement element) {
            this.bindedElement = element;
        }

        public void setBackgroundResource(int value) {
            itemView.setBackgroundResource(value);
        }

        public abstract void bindView(View itemView);
    }

    /**
     * Head-to-head row with one check view per player, each showing one quote.
     */
    class WinnerHeadHeadChildHolder extends ChildViewHolder {

        View checkPlayer1;
        View checkPlayer2;
        TextView player1;
        TextView player2;
        TextView time;


        public WinnerHeadHeadChildHolder(ViewGroup viewGroup) {
            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_match_winner_head_head, viewGroup, false));
        }

        @Override
        public void bindView(View itemView) {
            checkPlayer1 = itemView.findViewById(R.id.checkPlayer1);
            checkPlayer2 = itemView.findViewById(R.id.checkPlayer2);
            player1 = itemView.findViewById(R.id.player1);
            player2 = itemView.findViewById(R.id.player2);
            time = itemView.findViewById(R.id.time);
        }

        @Override
        public void bindMatchElement(MatchElement element) {
            super.bindMatchElement(element);

            // Uses only the first bet group and its first two quotes, so the match needs at least
            // one group holding at least two quotes.
            QuoteElement quote = element.all_bets[0];
            boolean hasPlayer = API.PendingBet.hasMatch(element);

            player1.setText(element.player_1);
            player2.setText(element.player_2);

            time.setText(DateUtils.getSimpleTime(element.stampStart));

            setUpCheck(checkPlayer1, quote, quote.quotes[0], hasPlayer);
            setUpCheck(checkPlayer2, quote, quote.quotes[1], hasPlayer);

        }

        /**
         * Fills an included check view's name_txt and value_chk from one quote. The quote is
         * stored as the view's tag, which the pending-bet click reads.
         */
        private void setUpCheck(final View checkView, QuoteElement quote, QuoteElement.SingleQuote singleQuote, boolean hasPlayer) {

            TextView name = checkView.findViewById(R.id.name_txt);
            name.setText(singleQuote.bet_type);

            TextView value = checkView.findViewById(R.id.value_chk);
            value.setText(CopyUtils.getVal(singleQuote.quotation.doubleValue()));


            final boolean sel = API.PendingBet.hasQuote(singleQuote);
            checkView.setSelected(sel);
            checkView.setActivated(hasPlayer && !sel);

            checkView.setTag(singleQuote);
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection is applied across the check view's parent, so both players' checks
                    // of this row are updated together.
                    QuoteAdapter.setSelected((ViewGroup) checkView.getParent(), view);
                    API.PendingBet.clickQuote(view, bindedElement);
                }
            });

        }

    }

    /**
     * Row listing every quote of a match's first bet group as tiles in a wrapping flexbox.
     */
    class WinnerChildHolder extends ChildViewHolder {

        TextView name;
        FlexboxLayout flexboxLayout;

        public WinnerChildHolder(ViewGroup viewGroup) {

            super(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_match_winner, viewGroup, false));

        }

        @Override
        public void bindView(View itemView) {

            // SetUp
            name = itemView.findViewById(R.id.name);
            flexboxLayout = itemView.findViewById(R.id.flexbox);
            // Set once at creation so that tiles flow onto further lines instead of squeezing into
            // one.
            flexboxLayout.setFlexWrap(FlexWrap.WRAP);

        }

        @Override
        public void bindMatchElement(final MatchElement element) {
            super.bindMatchElement(element);

            name.setText(element.name);

            QuoteElement quote = element.all_bets[0];
            final boolean hasPlayer = API.PendingBet.hasMatch(element);

            // Clears the tiles of the match this holder showed before, since each bind inflates a
            // new set.
            flexboxLayout.removeAllViews();

            for (QuoteElement.SingleQuote singleQuote : quote.quotes) {

                View inflate = LayoutInflater.from(itemView.getContext()).inflate(R.layout.layout_single_quotation, flexboxLayout, false);

                TextView categoryName = inflate.findViewById(R.id.name_txt);
                categoryName.setText(singleQuote.bet_type);

                TextView valueQuote = inflate.findViewById(R.id.value_chk);
                valueQuote.setText(CopyUtils.getVal(singleQuote.quotation.doubleValue()));


                final boolean sel = API.PendingBet.hasQuote(singleQuote);
                inflate.setSelected(sel);
                inflate.setActivated(hasPlayer && !sel);

                inflate.setTag(singleQuote);
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flexbox is passed as the group, so selection is decided among this
                        // match's tiles only.
                        QuoteAdapter.setSelected(flexboxLayout, view);
                        API.PendingBet.clickQuote(view, element);
                    }
                });

                // A basis of 30% of the line lets three tiles share a line (3 × 30% = 90%). The
                // large grow factor spreads the leftover space among the tiles, and the 200dp
                // maximum caps each tile's width.
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setFlexGrow(100f);
                layoutParams.setFlexBasisPercent(0.3f);
                layoutParams.setMaxWidth(Utils.convertDpToPixel(200f));
                flexboxLayout.addView(inflate, layoutParams);

            }

        }

    }

}
