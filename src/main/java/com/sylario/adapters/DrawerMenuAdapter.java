/*
 * Lists MenuElement entries for the navigation drawer and starts with an empty list. Each bind
 * stripes the row background and marks the active entry through the selected state of the title
 * and icon. It appends a counter to the title when one is set, and special-cases the buy-coins
 * icon scaling and the invite subtitle. areAllItemsEnabled returns false to tell the list that
 * entries can differ, and isClickable reports each position from the element's isDisabled.
 */
package com.sylario.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.fragments.DrawerMenuFragment;
import com.sylario.objects.MenuElement;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;

import java.util.ArrayList;

public class DrawerMenuAdapter extends OptimizedAdapter<MenuElement> {
    private int lastPos = 0;

    public DrawerMenuAdapter() {
        super(new ArrayList<MenuElement>());
    }

    @Override
    protected ObjectHolder getHolder(View v, int position) {
        ViewHolder holder = new ViewHolder();
        layoutSet(holder, v);

        ObjectHolder oHolder = new ObjectHolder();
        oHolder.type = getItemViewType(position);
        oHolder.viewHolder = holder;

        return oHolder;
    }

    @Override
    protected void setHolderData(ObjectHolder holder, int position) {
        MenuElement obj = getItem(position);
        ViewHolder vHolder = (ViewHolder) holder.viewHolder;

        // Even positions get a fixed tint and odd ones stay transparent, which stripes the menu.
        vHolder.root.setBackgroundColor(position % 2 == 0 ? Color.parseColor("#25112231") : Color.TRANSPARENT);

        // The selected state lets selector colours and drawables highlight the active entry.
        vHolder.title.setSelected(obj.isActive());

        if (vHolder.icon != null)
            vHolder.icon.setSelected(obj.isActive());

        vHolder.icon.setImageResource(obj.getIcon());


        // CENTER draws the buy icon unscaled, while other icons are scaled down with CENTER_INSIDE
        // to fit.
        if (obj.key == DrawerMenuFragment.mnBUY_NEXTCOINS) {
            vHolder.icon.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            vHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }


        String title = obj.getTitle();
        // The counter is added only when it is non-null and non-empty, so title "Inbox" with
        // counter "3" shows "Inbox (3)".
        if (obj.getCounter() != null && !obj.getCounter().isEmpty())
            title = title + " (" + obj.getCounter() + ")";

        vHolder.title.setText(title);

        // Only the invite entry shows a subtitle; every other entry hides it, because rows are
        // reused.
        if (obj.key == DrawerMenuFragment.mnINVITE) {
            vHolder.subtitle.setVisibility(View.VISIBLE);
            vHolder.subtitle.setText(R.string.invite_users_menu_subtitle);
        } else
            vHolder.subtitle.setVisibility(View.GONE);
    }

    public static void layoutSet(ViewHolder holder, View v) {
        holder.icon = v.findViewById(R.id.icon_img);
        holder.title = (TextView) v.findViewById(R.id.title_txt);
        holder.subtitle = v.findViewById(R.id.subtitle_txt);
        holder.info = v.findViewById(R.id.info);
        holder.root = v;
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.layout_drawer_menu_item;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * A negative position returns false before getItem is reached.
     */
    public boolean isClickable(int position) {
        if (position < 0)
            return false;
        return !getItem(position).isDisabled();
    }

    @Override
    protected int getType(MenuElement obj) {
        return 0;
    }

    public static class ViewHolder {
        View root;
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public TextView info;
    }

    /**
     * lastPos is private, starts at 0 and is not assigned anywhere in this class.
     */
    public int getPosition() {
        return lastPos;
    }
}
