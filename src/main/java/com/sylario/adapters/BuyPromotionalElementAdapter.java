/*
 * Shows BuyElement offers in a single promotional row layout with striped backgrounds. The caller
 * supplies the buy button color through setColor and the price text color through setPriceColor.
 * getHolder caches the row's views in a ViewHolder, and setHolderData applies the item's values
 * together with the current colors each time a row is bound.
 */
package com.sylario.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.BuyElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.CopyUtils;

import java.util.List;

public class BuyPromotionalElementAdapter extends OptimizedAdapter<BuyElement> {

    /**
     * Both colors start at 0, which is fully transparent as an ARGB int, until their setters are
     * called.
     */
    int priceColor,color;

    public BuyPromotionalElementAdapter(List<BuyElement> mData,boolean motion_blur) {
        super(mData,motion_blur);
    }

    public BuyPromotionalElementAdapter(List<BuyElement> mData) {
        super(mData);
    }

    @Override
    protected ObjectHolder getHolder(View root, int position) {
        ObjectHolder holder = new ObjectHolder();
        ViewHolder vHolder = new ViewHolder();
        holder.viewHolder = vHolder;

        // setHolderData replaces this with the striped color each time the row is bound, so this
        // color only shows before the first bind.
        root.setBackgroundColor(color);
        vHolder.image_img = root.findViewById(R.id.image_img);
        vHolder.value_txt = root.findViewById(R.id.value_txt);
        vHolder.original_price_txt = root.findViewById(R.id.original_price_txt);
        vHolder.price_txt = root.findViewById(R.id.price_txt);
        // The value is cast to TextView but stored in a View field, so only View methods are used
        // on it later.
        vHolder.buy_btn = (TextView) root.findViewById(R.id.buy_btn);
        vHolder.root = root;

        return holder;
    }

    /**
     * The new color reaches a row only when that row is next bound; rows already on screen keep
     * the old one.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setPriceColor(int priceColor) {
        this.priceColor = priceColor;
    }

    @Override
    protected void setHolderData(ObjectHolder holder, int position) {
        BuyElement e = getItem(position);
        ViewHolder vHolder = (ViewHolder) holder.viewHolder;

        ImageLoader.getInstance().displayImage(e.getImage(),vHolder.image_img);
        // Odd rows are light grey (0xFFF5F5F5) and even rows opaque white.
        vHolder.root.setBackgroundColor(position % 2 != 0 ? 0xFFF5F5F5 : Color.WHITE);
        vHolder.value_txt.setText(""+(int)e.nextcoins);
        // The next line sets the original price's parent row to INVISIBLE rather than GONE when
        // price equals original_price. The row keeps its space, so undiscounted rows stay aligned
        // with the others.
        vHolder.original_price_txt.setText(CopyUtils.getVal(e.original_price)+" €");
        ((View)vHolder.original_price_txt.getParent()).setVisibility(e.price != e.original_price ? View.VISIBLE : View.INVISIBLE);
        vHolder.price_txt.setText(CopyUtils.getVal(e.price)+" €");
        vHolder.price_txt.setTextColor(priceColor);
        // The buy button uses the same color passed to setColor, which also colors newly created
        // rows.
        vHolder.buy_btn.setBackgroundColor(color);
    }

    @Override
    protected int getLayout(int position) {
        return R.layout.layout_promotional_buy;
    }

    public static class ViewHolder{
        public ImageView image_img;
        public TextView value_txt;
        public TextView original_price_txt;
        public TextView price_txt;
        public View buy_btn;
        public View root;
    }
}
