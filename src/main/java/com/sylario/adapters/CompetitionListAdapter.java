/*
 * Shows competitions as cards in a RecycleAdapter list and keeps, for each RankingElement, an
 * "opened" flag in an ArrayMap keyed by the element. That flag lives outside the views, so it
 * stays with the element when rows are recycled. onBindViewHolder reads the element's status and
 * its flag to set the tab label and colour, the arrow angle, the not-inscribed panel, the
 * subscribe button and the banner. Click listeners are created once per ViewHolder and act on
 * whichever element is currently bound. They toggle the flag and request a rebind, navigate,
 * subscribe and then ask the host to reload, or flip the favourite from the server's answer.
 */
package com.sylario.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.sylario.R;
import com.sylario.dialogs.CompetitionDialog;
import com.sylario.objects.RankingElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.RecycleAdapter;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.NetUtils;
import com.brirenex.cavagrande.utils.Utils;

public class CompetitionListAdapter extends RecycleAdapter<RankingElement> {
    /**
     * Keyed by the element rather than by position, so the expanded state follows the item when
     * the list shifts or views are reused.
     */
    ArrayMap<RankingElement, TempData> tempData = new ArrayMap<>();//local invisible data

    CompetitionListAdapterInterface mInterface;

    public CompetitionListAdapter(CompetitionListAdapterInterface rankingFragment) {
        this.mInterface = rankingFragment;
        // Stable ids let the list match rows across updates; getItemId returns the element's id,
        // so each element needs a distinct id.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_competition, parent, false));
    }

    /**
     * Creates the entry on first lookup, so every element starts collapsed (opened false); bind
     * and the click handlers share this entry.
     */
    private TempData getTempDataFor(RankingElement ranking) {
        TempData t = tempData.get(ranking);
        if (t == null) {
            t = new TempData();
            tempData.put(ranking, t);
        }

        return t;
    }

    @Override
    public void onBindViewHolder(RecycleAdapter.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder always producing this class's ViewHolder.
        ViewHolder h = (ViewHolder) holder;
        RankingElement ranking = getItem(position);
        // The listeners set up in the ViewHolder constructor read this field, so it must be
        // updated on every bind for clicks to hit the right element.
        h.bindedElement = ranking;

        TempData t = getTempDataFor(ranking);

        Context context = h.itemView.getContext();

        h.description.setText(ranking.description);

        // Format patterns handed to DateUtils.timeTo. fmtDays takes a string and then a
        // zero-padded two-digit number. fmtHours takes a number and then a string.
        String fmtDays = "%sgg : %02dh";
        String fmtHours = "%dh : %sm";
        // Millis until the competition ends are formatted with the two patterns above, and the
        // result fills the end_on string resource.
        String time = DateUtils.timeTo(ranking.stamp_end.getTimeInMillis(), fmtDays, fmtHours, "Finito");
        h.time.setText(context.getString(R.string.end_on, time));

        // Only "open" counts as subscribed, with the arrow at 0; every other status shows the
        // orange not-subscribed tab, with the arrow at -90 when expanded and 90 when collapsed.
        if (ranking.status.equals("open")) {
            h.tabTxt.setText(R.string.subscribed);
            h.tabColor.setBackgroundResource(R.color.green);
            h.arrow.setRotation(0);
        } else {
            h.tabTxt.setText(R.string.not_subscribed);
            h.tabColor.setBackgroundResource(R.color.orange);
            if (t.opened)
                h.arrow.setRotation(-90);
            else
                h.arrow.setRotation(90);
        }

        // Depends only on the flag, so an open item can still expand through the info button even
        // though its row click navigates instead.
        if(t.opened){
            h.notInscribedLay.setVisibility(View.VISIBLE);
        }else{
            h.notInscribedLay.setVisibility(View.GONE);
        }

        // The subscribe button appears only for "closed"; "open" and "request_sent" hide it.
        if(ranking.status.equals("closed")){
            h.subscribe.setVisibility(View.VISIBLE);
        }else{
            h.subscribe.setVisibility(View.GONE);
        }

        // Must come after the description is set above, so that for "request_sent" this text
        // replaces the element's own description.
        if(ranking.status.equals("request_sent")){
            h.description.setText(R.string.competition_request_sent);
        }

        h.favorite.setImageResource(ranking.favorite ? R.drawable.competition_star_full : R.drawable.competitionstar);

        h.rankName.setText(ranking.title);


        //Load banner
        ImageLoader loader = ImageLoader.getInstance();

        // The tag holds the banner URL last requested for this ImageView, so rebinding the same
        // element skips a reload and avoids flicker. banner must be non-null, since equals is
        // called on it.
        if (!ranking.banner.equals(h.imageView.getTag())) {
            // Clearing and cancelling before displayImage stops a recycled view from showing, or
            // later receiving, the previous row's banner.
            h.imageView.setImageBitmap(null);//clean to avoid recycled bitmap used (view is used by imageloader to send bitmap so must be synchronous)
            loader.cancelDisplayTask(h.imageView);
            loader.displayImage(ranking.banner, h.imageView);
        }

        // Set after the check above so the next bind compares against this URL.
        h.imageView.setTag(ranking.banner);
    }

    /**
     * UI-only state that the server model does not carry.
     */
    class TempData {
        boolean opened;
    }

    class ViewHolder extends RecycleAdapter.ViewHolder {
        View info;
        TextView description;
        TextView tabTxt;
        View tabColor;
        View arrow;
        ImageView favorite;
        Button subscribe;
        TextView time;
        TextView rankName;
        RankingElement bindedElement;
        ImageView imageView;
        View notInscribedLay;

        public ViewHolder(View v) {
            super(v);

            description = v.findViewById(R.id.description_txt);
            tabTxt = v.findViewById(R.id.tab_txt);
            tabColor = v.findViewById(R.id.tab_color);
            arrow = v.findViewById(R.id.arrow);
            favorite = v.findViewById(R.id.favorite);
            info = v.findViewById(R.id.info);
            subscribe = v.findViewById(R.id.subscribe);
            time = (TextView) v.findViewById(R.id.time_txt);
            notInscribedLay = v.findViewById(R.id.not_inscribed_lay);
            rankName = v.findViewById(R.id.rankname_txt);
            imageView = v.findViewById(R.id.image);


            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TempData t = getTempDataFor(bindedElement);

                    // A row that is not open toggles its panel with an animation; an open row
                    // navigates to its ranking instead.
                    if (!bindedElement.status.equals("open")) {
                        Utils.animate(v);
                        t.opened = !t.opened;
                        notifyItemChanged(getAdapterPosition());
                    } else {
                        Nav.ranking(bindedElement);
                    }
                }
            });

            // Toggles the panel whatever the status is.
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TempData t = getTempDataFor(bindedElement);
                    t.opened=!t.opened;
                    notifyItemChanged(getAdapterPosition());
                }
            });

            subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kept in a final local so the callback can read the status message from this
                    // same request.
                    final API.Do api = API.subscribeCompetition(bindedElement.id);
                    api.vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                        @Override
                        public void onComplete(final Boolean result) {
                            // The dialog is shown only when the result is Boolean.TRUE, but
                            // onNeedReload runs on every completion, including false or null, so
                            // the list is refreshed either way.
                            api.setOnDismissIfAnyUnlocking(new Runnable() {
                                @Override
                                public void run() {
                                    if (result != null && result)
                                        DialogUtils.showDialog(new CompetitionDialog(api.getStatusMessage(), bindedElement.id));

                                    mInterface.onNeedReload();
                                }
                            });
                        }
                    });

                }
            });

            // The star takes the value the server returns rather than flipping locally, then only
            // this row is rebound.
            favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    API.toggleCompetitionFavorite(bindedElement.id).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                        @Override
                        public void onComplete(Boolean result) {
                            bindedElement.favorite = result;
                            notifyItemChanged(getAdapterPosition());
                        }
                    });
                }
            });
        }
    }


    /**
     * Implemented by the host to reload the list after a subscription attempt.
     */
    public interface CompetitionListAdapterInterface {
        void onNeedReload();
    }
}
