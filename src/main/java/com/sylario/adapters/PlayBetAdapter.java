/*
 * Lists the single bets of one BetElement in a RecyclerView and lets the user delete one match at
 * a time. A delete tap marks the entry in tempData, redraws the list with that row dimmed and asks
 * the server to remove the game. A failed or false reply clears the mark and restores the row.
 * tempData is keyed by the single-bet object, so replacing the bet through setBetElement drops
 * every pending mark.
 */
package com.sylario.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.sylario.R;
import com.sylario.objects.BetElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.NetUtils;

public class PlayBetAdapter extends RecyclerView.Adapter<PlayBetAdapter.ViewHolder> {
    BetElement betElement;
    /**
     * Per-row UI state kept apart from the bet data; entries are created only on a delete tap, so
     * most rows have none.
     */
    ArrayMap<BetElement.SingleBetElement, TempData> tempData = new ArrayMap<>();

    public void setBetElement(BetElement betElement) {
        this.betElement = betElement;
        // Old entries are keyed by the previous bet's objects and would never match again, so they
        // are cleared.
        tempData.clear();
    }

    public PlayBetAdapter(BetElement betElement) {
        this.betElement = betElement;
        // Stable ids come from each single bet's id, which lets the RecyclerView keep rows matched
        // across notifyDataSetChanged calls.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_single_bet_play,parent,false));
    }

    @Override
    public int getItemCount() {
        return betElement == null ? 0 : betElement.single_bets.length;
    }

    public BetElement.SingleBetElement getElement(int position) {
        // Returns null while no bet is set; getItemCount is then 0, so binding never asks for a
        // position.
        return betElement == null ? null : betElement.single_bets[position];
    }

    @Override
    public long getItemId(int position) {
        return getElement(position).id;
    }

    private TempData getTempDataFor(BetElement.SingleBetElement element) {
        TempData data = tempData.get(element);
        if (data == null) {
            data = new TempData();
            tempData.put(element,data);
        }
        return data;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BetElement.SingleBetElement e = getElement(position);
        holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.oddColor : 0);

        // A plain get, unlike getTempDataFor, so binding never adds entries; null means the row is
        // not being removed.
        TempData data = tempData.get(e);

        holder.time_txt.setText(DateUtils.getLocalizedDateTime(DateUtils.getGC(e.stamp_start).getTime()));
        holder.match_txt.setText(e.name);
        holder.result_txt.setText(e.generic_result);
        holder.bet_txt.setText(e.playText());
        holder.quote_txt.setText(CopyUtils.getVal(e.quotation));
        // For a copied bet the delete button is hidden on every row, so no match can be removed
        // from it.
        holder.delete_btn.setVisibility(betElement.isCopied() ? View.GONE : View.VISIBLE);
        holder.status_img.setVisibility(View.GONE);
        holder.quote_txt.setTextColor(0xFF86AA54);


        // An empty competition hides the label entirely instead of showing a bare " - ".
        if(!e.competition.isEmpty()) {
            holder.competition_txt.setVisibility(View.VISIBLE);
            holder.competition_txt.setText(e.competition + " - ");
        } else
            holder.competition_txt.setVisibility(View.GONE);

        // Rows awaiting removal are drawn at half opacity; all others get full opacity back.
        if (data != null && data.removing) {
            holder.root.setAlpha(0.5f);
        } else {
            holder.root.setAlpha(1f);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView time_txt;
        public TextView match_txt;
        public TextView result_txt;
        public TextView bet_txt;
        public TextView quote_txt;
        public TextView competition_txt;
        public View live_lay;
        public TextView live1_txt;
        public TextView live2_txt;
        public ImageButton delete_btn;
        public ImageView status_img;
        public View root;


        public ViewHolder(View root) {
            super(root);
            this.root = root;
            live_lay = root.findViewById(R.id.live_lay);
            time_txt = root.findViewById(R.id.time_txt);
            match_txt = root.findViewById(R.id.match_txt);
            result_txt = root.findViewById(R.id.result_txt);
            bet_txt = root.findViewById(R.id.bet_txt);
            quote_txt = root.findViewById(R.id.quote_txt);
            delete_btn = root.findViewById(R.id.delete_btn);
            status_img = root.findViewById(R.id.status_img);
            competition_txt = root.findViewById(R.id.competition_txt);

            // The live section is hidden for every row this adapter creates.
            live_lay.setVisibility(View.GONE);
            delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the row is no longer bound to adapter data, for example
                    // during a pending layout change; the tap is then ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;

                    BetElement.SingleBetElement element = getElement(position);
                    final TempData data = getTempDataFor(element);
                    // The flag is set and the list redrawn before the request, so the row dims at
                    // once. On success the flag stays set and the row stays dimmed in this
                    // adapter.
                    data.removing = true;
                    notifyDataSetChanged();
                    API.removeMatch().put("gameId", "" + element.game_id).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                        @Override
                        public void onComplete(Boolean response) {
                            // null covers a failed request as well as a false reply; both undo the
                            // mark and redraw.
                            if (response == null || !response) {
                                data.removing = false;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }

    class TempData {
        boolean removing;
    }
}
