/*
 * Renders the navigation menu from MenuElement items, using a single layout and a single view
 * type. The active item is shown through the selected state of its title and icon. markActive
 * makes one element active, redraws the list and remembers the position for getPosition. A
 * non-empty counter adds a dot and a count after the title, and the last row hides its divider.
 */
package com.sylario.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.MenuElement;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;

import java.util.ArrayList;

public class MenuAdapter extends OptimizedAdapter<MenuElement> {

    /**
     * The last position passed to markActive; 0 until it is first called.
     */
    private int lastPos = 0;

    public MenuAdapter(ArrayList<MenuElement> arrayList) {
        super(arrayList);
    }

    @Override
    protected ObjectHolder getHolder(View convertView, int position) {

        ViewHolder viewHolder = new ViewHolder();
        layoutSet(viewHolder, convertView);

        ObjectHolder objectHolder = new ObjectHolder();
        objectHolder.type = getItemViewType(position);
        objectHolder.viewHolder = viewHolder;
        return objectHolder;

    }

    @Override
    protected void setHolderData(ObjectHolder object, int position) {

        MenuElement menuElement = getItem(position);
        ViewHolder viewHolder = (ViewHolder) object.viewHolder;

        // ICON (IF IT IS LARGE)
        viewHolder.title.setSelected(menuElement.isActive());
        if(viewHolder.icon!=null) {
            viewHolder.icon.setSelected(menuElement.isActive());
        }
        // A non-null, non-empty counter shows the dot; the same test below appends the count, so
        // "Messages" with counter "3" reads "Messages (3)".
        if(menuElement.getCounter() != null && !menuElement.getCounter().isEmpty())
            viewHolder.dot.setVisibility(View.VISIBLE);
        else viewHolder.dot.setVisibility(View.GONE);

        viewHolder.icon.setImageResource(menuElement.getIcon());

        String title = menuElement.getTitle();
        String text = (menuElement.getCounter() != null && !menuElement.getCounter().isEmpty()) ? title + " (" + menuElement.getCounter() + ")" : title;

        viewHolder.title.setText(text);

        // DIVIDER
        viewHolder.divider_lay.setVisibility(getCount() == position+1 ? View.GONE : View.VISIBLE);

    }

    public static void layoutSet(ViewHolder holder, View view) {

        holder.icon = view.findViewById(R.id.icon_img);
        holder.title = (TextView) view.findViewById(R.id.title_txt);
        holder.info = view.findViewById(R.id.info);
        holder.dot = view.findViewById(R.id.update_dot);
        holder.divider_lay = view.findViewById(R.id.divider_lay);

    }

    /**
     * A negative position returns false without touching the list; any other value must be a valid
     * index, and the result is the inverse of the element's disabled flag.
     */
    public boolean isClickable(int pos) {

        if(pos < 0)
            return false;

        return !getItem(pos).isDisabled();

    }

    /**
     * Clears the active flag on every other element, so at most one stays active. A position
     * outside the list leaves none active but is still stored.
     */
    public void markActive(int pos) {
        for (int i=0; i<getCount(); i++) {
            MenuElement el = getItem(i);
            el.setActive(i == pos);
        }
        lastPos = pos;
        notifyDataSetChanged();
    }

    public int getPosition() {
        return lastPos;
    }

    @Override
    protected int getType(MenuElement item) {
        return 0;
    }

    /**
     * Returning false makes the list ask for each position separately whether that row is enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    protected int getLayout(int position) {
        return R.layout.layout_menu_item;
    }

    public static class ViewHolder {

        public ImageView icon;
        public TextView title;
        public TextView info;
        public View divider_lay;
        public View dot;

    }

}
