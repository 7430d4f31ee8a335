/*
 * Binds user search results to rows with avatar, name, city and a rank field, alternating the row
 * backgrounds. Animation is turned on once through setAnimationEnabled, and getHolder and
 * layoutSet wire the row views the same way as in the other adapters.
 */
package com.sylario.adapters;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.UserElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;

import java.util.ArrayList;

public class SearchAdapter extends OptimizedAdapter<UserElement>
{
    public SearchAdapter(ArrayList<UserElement> elements)
    {
        super(elements);
        setAnimationEnabled(true);
    }

    @Override
    protected ObjectHolder getHolder(View convertView, int position) {
        ViewHolder holder = new ViewHolder();

        layoutSet(holder , convertView);

        ObjectHolder object = new ObjectHolder();

        object.type = getItemViewType(position);
        object.viewHolder = holder;
        return object;
    }

    @Override
    protected void setHolderData(ObjectHolder holder, int position) {
        final UserElement user = getItem(position);
        final ViewHolder viewHolder = (ViewHolder) holder.viewHolder;

        // Odd positions use the odd drawable here, the reverse of RankAdapter.
        if (position % 2 != 0)
            viewHolder.root.setBackgroundResource(R.drawable.selectable_item_opaque_odd);
        else
            viewHolder.root.setBackgroundResource(R.drawable.selectable_item_opaque);


        viewHolder.name_txt.setText(user.getName());

        // Cleared before loading so a recycled row does not briefly show the previous user's
        // avatar.
        viewHolder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(user.getThumb(), viewHolder.avatar_img);

        viewHolder.location_txt.setText(user.city);
        viewHolder.rank_txt.setText(user.position + "\u00b0");

        // Uses the same size steps as RankAdapter, with each threshold overriding the previous
        // one; position 150 gets rank_text_3.
        float rankTextSize = app.getResources().getDimension(R.dimen.rank_text_1);

        rankTextSize = user.position > 9 ? app.getResources().getDimension(R.dimen.rank_text_2) : rankTextSize;
        rankTextSize = user.position > 99 ? app.getResources().getDimension(R.dimen.rank_text_3) : rankTextSize;
        rankTextSize = user.position > 999 ? app.getResources().getDimension(R.dimen.rank_text_4) : rankTextSize;
        rankTextSize = user.position > 9999 ? app.getResources().getDimension(R.dimen.rank_text_5) : rankTextSize;

        viewHolder.rank_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankTextSize);

        // The rank is filled and sized but always hidden, whatever the position. Because INVISIBLE
        // is used, it still takes up its space.
        viewHolder.rank_txt.setVisibility(View.INVISIBLE);
    }

    public static class ViewHolder
    {
        public View root;
        public ImageView avatar_img;
        public TextView name_txt;
        public TextView location_txt;
        public TextView rank_txt;
    }

    public static void layoutSet(ViewHolder holder, View convertView)
    {
        holder.avatar_img = convertView.findViewById(R.id.avatar_img);
        holder.name_txt = convertView.findViewById(R.id.name_txt);
        holder.location_txt = convertView.findViewById(R.id.location_txt);
        holder.rank_txt = convertView.findViewById(R.id.rank_txt);
        // Root is kept as a plain View, since only its background is changed on bind.
        holder.root = convertView;
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.layout_search_menu;
    }
}
