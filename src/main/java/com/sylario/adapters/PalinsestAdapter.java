/*
 * Shows a list of names, each with an icon chosen by the row's position rather than by its text.
 * getHolder finds the icon and label views once, and setHolderData fills them for each position.
 * getDropDownLayout and getLayout supply one layout for drop-down rows and another for the main
 * view.
 */
package com.sylario.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;

import java.util.ArrayList;

public class PalinsestAdapter extends OptimizedAdapter<String> {

    public PalinsestAdapter(ArrayList<String> objects) {
        super(objects);
    }


    @Override
    protected void setHolderData(ObjectHolder holder, int position) {
        String e = getItem(position);
        ViewHolder cholder = (ViewHolder)holder.viewHolder;

        cholder.sportname_txt.setText(e);
        cholder.sporticon_img.setImageResource(getIconForPosition(position));
    }

    @Override
    protected ObjectHolder getHolder(View v, int position) {
        ViewHolder holder = new ViewHolder();
        layoutSet(holder, v);
        ObjectHolder oholder = new ObjectHolder();
        oholder.type = getItemViewType(position);
        oholder.viewHolder = holder;

        return oholder;
    }

    public static void layoutSet(ViewHolder holder, View v) {
        holder.sporticon_img = v.findViewById(R.id.sporticon_img);
        holder.sportname_txt = v.findViewById(R.id.sportname_txt);
    }


    /**
     * Positions 0, 1 and 2 map to the soccer, tennis and basket icons; any other position returns
     * 0, which is not a drawable id. The list passed in must therefore keep its names in that
     * order.
     */
    private int getIconForPosition(int position) {
        switch (position) {
            case 0:
                return R.drawable.soccer;
            case 1:
                return R.drawable.tennis;
            case 2:
                return R.drawable.basket;
        }
        return 0;
    }

    @Override
    protected int getDropDownLayout(int type) {
        return R.layout.simple_spinner_item;
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.head_spinner_item;
    }

    public static class ViewHolder {
        public ImageView sporticon_img;
        public TextView sportname_txt;
    }
}
