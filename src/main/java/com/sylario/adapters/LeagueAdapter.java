/*
 * Lists LeagueElement rows in an OptimizedAdapter, using a sport string and a challenge mode given
 * by the creator. Each bind stripes the background and shows the name and games count. It loads
 * the flag icon only when the flag is non-empty, stamps the element with the adapter's sport, and
 * makes the row open the "championships" destination, with a suffix when the challenge mode is
 * positive.
 */
package com.sylario.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.LeagueElement;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;

import java.util.ArrayList;

public class LeagueAdapter extends OptimizedAdapter<LeagueElement> {
    public String sport = "";
    /**
     * Values above 0 are appended to the navigation key; 0 or below uses the plain key.
     */
    int challengeMode = 0;

    private boolean mShowCase;

    public static class ViewHolder {
        public LeagueElement element;
        public TextView name_txt;
        public TextView match_txt;
        public ImageView icon_img;
        public View check;
        public View root;
    }

    public LeagueAdapter(ArrayList<LeagueElement> values, String sport, int challengeMode) {
        super(values);
        this.sport = sport;

        this.challengeMode = challengeMode;
    }

    @Override
    protected OptimizedAdapter.ObjectHolder getHolder(View v, int position) {
        ViewHolder holder = new ViewHolder();
        layoutSet(holder, v);

        OptimizedAdapter.ObjectHolder oHolder = new OptimizedAdapter.ObjectHolder();
        oHolder.type = getItemViewType(position);
        oHolder.viewHolder = holder;

        return oHolder;
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.layout_league;
    }

    @Override
    protected void setHolderData(final OptimizedAdapter.ObjectHolder holder, int position) {
        LeagueElement element = getItem(position);

        ViewHolder viewHolder = ((ViewHolder) holder.viewHolder);
        viewHolder.element = element;

        // Even positions use the "odd" drawable, which alternates the row backgrounds.
        viewHolder.root.setBackgroundResource(position % 2 == 0 ? R.drawable.selectable_item_odd : R.drawable.selectable_item);

        viewHolder.name_txt.setText(element.new_name);
        // A plus sign is added only for positive counts, so 5 shows "+5", 0 shows "0" and -2 shows
        // "-2".
        viewHolder.match_txt.setText((element.games_count > 0 ? "+" : "") + "" + element.games_count);

        // Cleared before the flag check so a reused row never keeps another league's icon when
        // this league has no flag.
        viewHolder.icon_img.setImageBitmap(null);
        if (!element.flag.equals("")) {
            ImageLoader.getInstance().displayImage(element.getIcon(), viewHolder.icon_img);
        }

        // Writes into the shared element so the sport travels with it to the destination opened
        // below.
        element.sport = sport;

        String challengeSuffix = challengeMode > 0 ? "-" + challengeMode : "";

        // With challengeMode 2, the key is "championships-2"; 0L and the element itself are passed
        // along with it.
        Nav.setClickable(viewHolder.root, "championships"+challengeSuffix, 0L, element);
    }

    @Override
    protected int getType(LeagueElement element) {
        return 0;
    }

    public static void layoutSet(ViewHolder holder, View v) {
        holder.name_txt = v.findViewById(R.id.name_txt);
        holder.match_txt = v.findViewById(R.id.match_txt);
        holder.icon_img = v.findViewById(R.id.icon_img);
        holder.check = v.findViewById(R.id.check);
        holder.root = v;
    }
}
