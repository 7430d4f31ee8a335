/*
 * Lists users with avatar, name and profit in layout_user_follow, with alternating row
 * backgrounds. getHolder looks up the views through layoutSet and setHolderData fills them for the
 * element at a position; tapping a row opens that user's profile through Nav, keyed by user_id.
 */
package com.sylario.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.UserElement;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.CopyUtils;

import java.util.ArrayList;

public class UserFollowAdapter extends OptimizedAdapter<UserElement> {

    int index = 0;

    public UserFollowAdapter(ArrayList<UserElement> data_set) {
        super(data_set);
    }

    @Override
    public ObjectHolder getHolder(View view, int position) {
        ViewHolder    holder  = new ViewHolder();
        layoutSet(holder, view);
        ObjectHolder oh = new ObjectHolder();
        oh.type = getItemViewType(position);
        oh.viewHolder = holder;
        return oh;
    }

    public void setCompetition(int index) {
        this.index = index;
    }

    @Override
    public void setHolderData(ObjectHolder oh, int position) {
        final UserElement element = getItem(position);
        ViewHolder          holder  = (ViewHolder) oh.viewHolder;

        // Rows alternate drawables by position parity: position 0 gets selectable_item_opaque_odd
        // and position 1 selectable_item_opaque, since positions count from zero.
        holder.root.setBackgroundResource(position % 2 == 0 ? R.drawable.selectable_item_opaque_odd : R.drawable.selectable_item_opaque);
        holder.title_txt.setText(element.getName());
        // Cleared so a reused row does not keep the previous avatar while the new one loads.
        holder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(element.getThumb(), holder.avatar_img);
        // Profit, not points, goes into points_txt, formatted by CopyUtils.getVal.
        holder.points_txt.setText(CopyUtils.getVal(element.profit));

        Nav.setClickable(holder.root, "user", element.user_id, element.getName());
    }

    public static void layoutSet(ViewHolder holder, View v) {
        holder.title_txt = v.findViewById(R.id.title_txt);
        holder.points_txt = v.findViewById(R.id.points_txt);
        holder.avatar_img = v.findViewById(R.id.avatar_img);
        holder.root = v;
    }

    public static class ViewHolder {
        public TextView roe_txt, ribbon_txt;
        public TextView title_txt;
        public TextView points_txt;
        public ImageView avatar_img;
        public View root;
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.layout_user_follow;
    }
}
