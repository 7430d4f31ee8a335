/*
 * Binds each PartnerElement to a row showing its logo and its bet quotation, and sends every row
 * tap to one listener supplied by the caller. Each row is tagged with its position so that
 * listener can tell which partner was tapped.
 */
package com.sylario.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.PartnerElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.CopyUtils;

import java.util.ArrayList;

public class PartnerAdapter extends OptimizedAdapter<PartnerElement> {
    /**
     * Shared by every row; it receives the tapped row view, whose navtag tag holds the position.
     */
    View.OnClickListener click;

    public PartnerAdapter(ArrayList<PartnerElement> objects, View.OnClickListener onclick) {
        super(objects);
        this.click = onclick;
        setAnimationEnabled(false);
    }

    @Override
    protected ObjectHolder getHolder(View v, int position) {
        ViewHolder holder = new ViewHolder();
        layoutSet(holder, v);
        ObjectHolder objectHolder = new ObjectHolder();
        objectHolder.type = getItemViewType(position);
        objectHolder.viewHolder = holder;
        return objectHolder;
    }

    @Override
    protected void setHolderData(ObjectHolder objectHolder, int position) {
        PartnerElement e = getItem(position);
        ViewHolder holder = (ViewHolder)objectHolder.viewHolder;
        // A quotation of exactly 1.0 is shown as "N.D" instead of a number; any other value goes
        // through CopyUtils.getVal.
        holder.quote_txt.setText(e.bet.quotation == 1.0 ? "N.D" : CopyUtils.getVal(e.bet.quotation));
        // Clearing the bitmap first keeps the previous logo off this row while the new one loads.
        holder.avatar_img.setImageBitmap(null);

        ImageLoader.getInstance().displayImage(e.logo, holder.avatar_img);

        holder.root.setTag(R.id.navtag, position);
        holder.root.setOnClickListener(click);
    }

    public static void layoutSet(ViewHolder holder, View v) {
        holder.avatar_img = v.findViewById(R.id.avatar_img);
        holder.quote_txt = v.findViewById(R.id.quote_txt);
        holder.root = v;
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.layout_partner;
    }

    public static class ViewHolder {
        public ImageView avatar_img;
        public TextView quote_txt;
        public View root;
    }
}
