/*
 * Fills ranked-user rows in a ListView-style OptimizedAdapter. getHolder calls layoutSet, which
 * looks up the row's views and adds one swipe action button to the SwipeActionLayout root.
 * setHolderData runs on every bind. It sets the striped background from firstOdd and closes the
 * swipe, then labels and wires the follow/unfollow action. It also computes a rank with its text
 * size and fills avatar, name, ROE and profit, and makes the row navigate to the user.
 */
package com.sylario.adapters;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;

import widgets.SwipeActionLayout;

public class CompetitionsAdapter extends OptimizedAdapter<UserElement> {

    /**
     * Filled by layoutSet; root is the row view itself, cast to SwipeActionLayout.
     */
    public static class ViewHolder {
        public TextView title_txt;
        public TextView points_txt;
        public TextView rank_txt;
        public TextView roe_txt;
        public ImageView avatar_img;
        public TextView ribbon_txt;
        public SwipeActionLayout root;
    }

    /**
     * Chooses which parity gets the "odd" drawable, so a list can continue the striping of a list
     * above it.
     */
    boolean firstOdd = true;
    int index = 0;

    public CompetitionsAdapter(ArrayList<UserElement> values) {
        super(values);
    }

    public CompetitionsAdapter(ArrayList<UserElement> values, boolean firstOdd) {
        super(values);
        this.firstOdd = firstOdd;
    }

    public void setFirstOdd(boolean firstOdd) {
        this.firstOdd = firstOdd;
    }

    @Override
    public ObjectHolder getHolder(View v, int position) {
        ViewHolder holder = new ViewHolder();
        layoutSet(holder, v);

        ObjectHolder oHolder = new ObjectHolder();
        oHolder.type = getItemViewType(position);
        oHolder.viewHolder = holder;

        return oHolder;
    }


    public void setCompetition(int value) {
        index = value;
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.layout_competitions;
    }

    @Override
    public void setHolderData(final ObjectHolder holder, int position) {
        final UserElement object = getItem(position);

        ViewHolder viewHolder = (ViewHolder) holder.viewHolder;

        // With firstOdd true, position 0 gets selectable_item_opaque_odd and position 1 gets
        // selectable_item_opaque; with false, the two swap.
        if (position % 2 == 0) {
            viewHolder.root.setBackgroundResource(firstOdd ? R.drawable.selectable_item_opaque_odd : R.drawable.selectable_item_opaque);
        } else {
            viewHolder.root.setBackgroundResource(!firstOdd ? R.drawable.selectable_item_opaque_odd : R.drawable.selectable_item_opaque);
        }

        // A reused row may have been left swiped open by the previous item.
        viewHolder.root.setOpen(false);

        if (object.is_following)
            viewHolder.root.getActionButton(0).textView.setText(R.string.unfollow);
        else
            viewHolder.root.getActionButton(0).textView.setText(R.string.follow);

        // Reassigned on each bind so the listener captures the element now shown in this row.
        viewHolder.root.getActionButton(0).textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prior state is captured before the request: success sets the opposite of it
                // and failure or null restores it. notifyDataSetChanged then rebinds every row to
                // refresh the label.
                final boolean wasFollowing = object.is_following;
                API.follow().put("playerId", "" + object.user_id).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        if (result != null && result)
                            object.is_following = !wasFollowing;
                        else
                            object.is_following = wasFollowing;
                        notifyDataSetChanged();
                    }
                });
            }
        });

        // rank is zero-based. It equals position unless real_position is positive, in which case
        // real_position 12 gives rank 11 and shows "12°"; with real_position 0 at position 3, it
        // shows "4°".
        long rank=position;
        if(object.real_position>0){
            rank=object.real_position-1;
        }

        viewHolder.rank_txt.setText((rank + 1) + "°");


        float textsize_1 = app.getResources().getDimension(R.dimen.rank_text_1);
        float textsize_2 = app.getResources().getDimension(R.dimen.rank_text_2);
        float textsize_3 = app.getResources().getDimension(R.dimen.rank_text_3);
        float textsize_4 = app.getResources().getDimension(R.dimen.rank_text_4);
        float textsize_5 = app.getResources().getDimension(R.dimen.rank_text_5);

        float textSize = textsize_1;
        // The thresholds track the digit count of the shown number (rank + 1). Rank 8 shows "9°"
        // with textsize_1, rank 9 shows "10°" with textsize_2, and rank 99 shows "100°" with
        // textsize_3.
        if (rank >= 9) {
            textSize = textsize_2;
            if (rank >= 99) {
                textSize = textsize_3;
                if (rank >= 999) {
                    textSize = textsize_4;
                    if (rank >= 9999) {
                        textSize = textsize_5;
                    }
                }
            }
        }
        // getDimension already returns pixels, so the size is applied in px to avoid scaling it
        // twice.
        viewHolder.rank_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        viewHolder.title_txt.setText(object.getName());

        // Cleared first so the previous row's avatar doesn't show while the new one loads.
        viewHolder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(object.getThumb(), viewHolder.avatar_img);


        // roe is scaled by 100 and rounded, so 0.1234 passes 12 to the roe string.
        viewHolder.roe_txt.setText(app.getString(R.string.roe, Math.round(object.roe * 100.0)));
        viewHolder.points_txt.setText(CopyUtils.getVal(object.profit));


        Nav.setClickable(viewHolder.root, "user", object.user_id, object.getName());
    }

    /**
     * The layout root must be a SwipeActionLayout. The action button added here, once per created
     * holder, is the one setHolderData reaches as index 0, and its "Segui" label is replaced on
     * each bind.
     */
    public static void layoutSet(ViewHolder holder, View v) {
        holder.rank_txt = v.findViewById(R.id.rank_txt);
        holder.title_txt = v.findViewById(R.id.title_txt);
        holder.roe_txt = v.findViewById(R.id.roe_txt);
        holder.points_txt = v.findViewById(R.id.points_txt);
        holder.avatar_img = v.findViewById(R.id.avatar_img);
        holder.root = (SwipeActionLayout) v;

        Resources r = v.getContext().getResources();

        holder.root.addActionButton(-215019, r.getColor(R.color.white), "Segui", null);
    }
}
