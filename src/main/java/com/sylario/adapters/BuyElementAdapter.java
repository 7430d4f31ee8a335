/*
 * Shows a list of BuyElement purchase offers, using one of two row layouts picked by the type
 * field. getHolder looks up each row's views once and stores them in a ViewHolder. setHolderData
 * casts that holder back and fills it from the item at the position, so both methods must agree on
 * the holder class. Rows are reused, so every optional view has its visibility set on each bind,
 * whether it is shown or hidden.
 */
package com.sylario.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.BuyElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.CopyUtils;

import java.util.List;

public class BuyElementAdapter extends OptimizedAdapter<BuyElement> {
    public static final int TYPE_NEXTCOINS = 0;
    public static final int TYPE_DIAMONDS = 1;
    /**
     * Defaults to TYPE_NEXTCOINS, so the one-argument constructor always uses the nextcoins
     * layout.
     */
    int type = TYPE_NEXTCOINS;

    public BuyElementAdapter(List<BuyElement> mData) {
        super(mData);
    }

    public BuyElementAdapter(List<BuyElement> mData,boolean motion_blur,int type) {
        super(mData,motion_blur);
        this.type = type;
    }

    @Override
    protected int getLayout(int position) {
        // The layout depends only on type and never on position, so every row in one adapter
        // shares a single layout.
        return type == TYPE_NEXTCOINS? R.layout.layout_buy_nextcoins:R.layout.layout_buy_diamonds;
    }

    @Override
    protected ObjectHolder getHolder(View root, int position) {
        ObjectHolder holder = new ObjectHolder();
        ViewHolder vHolder = new ViewHolder();
        holder.viewHolder = vHolder;

        // findViewById returns null for an id that is not in the inflated layout, which is why
        // diamondLay is null-checked when binding.
        vHolder.image_img = root.findViewById(R.id.image_img);
        vHolder.frontDiscount = root.findViewById(R.id.frontDiscount);
        vHolder.backDiscount = root.findViewById(R.id.backDiscount);
        vHolder.saving_txt = root.findViewById(R.id.saving_txt);
        vHolder.nextcoin_txt = root.findViewById(R.id.nextcoin_txt);
        vHolder.diamond_txt = root.findViewById(R.id.diamond_txt);
        vHolder.nextcoinLay = root.findViewById(R.id.nextcoinLay);
        vHolder.diamondLay = root.findViewById(R.id.diamondLay);
        vHolder.original_price_txt = root.findViewById(R.id.original_price_txt);
        vHolder.price_txt = root.findViewById(R.id.price_txt);
        vHolder.root = root;

        return holder;
    }

    @Override
    protected void setHolderData(ObjectHolder holder, int position) {
        BuyElement e = getItem(position);
        ViewHolder vHolder = (ViewHolder) holder.viewHolder;

        ImageLoader.getInstance().displayImage(e.getImage(),vHolder.image_img);
        // Rows alternate backgrounds: positions 1, 3, 5… use selectable_item_odd and positions 0,
        // 2, 4… use selectable_item.
        vHolder.root.setBackgroundResource(position % 2 != 0 ? R.drawable.selectable_item_odd : R.drawable.selectable_item);


        // The (int) cast drops any fraction, so a discount of 12.7 would show as "- 12%".
        vHolder.saving_txt.setText("- "+(int)e.fixed_discount+"%");

        // The discount badges appear only for a positive discount; zero or a negative value hides
        // them.
        vHolder.frontDiscount.setVisibility(e.fixed_discount > 0 ? View.VISIBLE : View.GONE);
        vHolder.backDiscount.setVisibility(e.fixed_discount > 0 ? View.VISIBLE : View.GONE);

        // Both branches set visibility, so a reused row cannot keep a counter that belonged to an
        // earlier item.
        if(e.nextcoins > 0) {
            vHolder.nextcoin_txt.setText("" + (int) e.nextcoins);
            vHolder.nextcoinLay.setVisibility(View.VISIBLE);
        }
        else
            vHolder.nextcoinLay.setVisibility(View.GONE);

        // This skips the whole diamonds block when the layout has no diamondLay; diamond_txt is
        // not checked on its own.
        if(vHolder.diamondLay != null) {
            if (e.diamonds > 0) {
                vHolder.diamond_txt.setText("" + (int) e.diamonds);
                vHolder.diamondLay.setVisibility(View.VISIBLE);
            } else
                vHolder.diamondLay.setVisibility(View.GONE);
        }

        // The original price is always written but only shown when there is a discount, so it
        // appears as the price before the reduction.
        vHolder.original_price_txt.setText(CopyUtils.getVal(e.original_price,"€"));
        vHolder.original_price_txt.setVisibility(e.fixed_discount>0?View.VISIBLE:View.GONE);

        vHolder.price_txt.setText(CopyUtils.getVal(e.price, "€"));
    }

    public static class ViewHolder{
        public ImageView image_img;
        public View backDiscount;
        public View frontDiscount;
        public TextView saving_txt;
        public TextView nextcoin_txt;
        public TextView diamond_txt;
        public View nextcoinLay;
        public View diamondLay;
        public TextView original_price_txt;
        public TextView price_txt;
        public View root;
    }
}
