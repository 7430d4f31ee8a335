/*
 * Shows message rows that each hold a sender avatar, the message text and a timestamp, all in the
 * layout_message_got layout. getHolder looks up the row's views once through layoutSet and keeps
 * them in an ObjectHolder; setHolderData then fills those views for the element at the given
 * position. The time line is aligned by comparing the sender with API.loggedUser, so the logged
 * user must be set before rows are bound.
 */
package com.sylario.adapters;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.SingleMessageElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.DateUtils;

import java.util.ArrayList;

public class SingleMessageAdapter extends OptimizedAdapter<SingleMessageElement> {

    public SingleMessageAdapter(ArrayList<SingleMessageElement> data_set) {
        super(data_set);
        setAnimationEnabled(false);
    }

    @Override
    protected ObjectHolder getHolder(View view, int position) {
        ViewHolder    holder  = new ViewHolder();
        layoutSet(holder, view);
        ObjectHolder oh = new ObjectHolder();
        oh.type = getItemViewType(position);
        oh.viewHolder = holder;
        return oh;
    }

    @Override
    protected void setHolderData(ObjectHolder oh, int position) {
        final SingleMessageElement  element = getItem(position);
        ViewHolder            holder  = (ViewHolder) oh.viewHolder;

        Nav.setClickable(holder.avatar_img, "user", element.user_id, element.getName());
        int            user_id = API.loggedUser.id;
        holder.message.setText(element.message);
        // Cleared first so a reused row does not keep the previous avatar while ImageLoader
        // fetches the new thumbnail.
        holder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(element.getThumb(), holder.avatar_img);

        // stamp goes through DateUtils.getGC to a calendar, whose Date is then formatted for the
        // device locale.
        holder.time.setText(DateUtils.getLocalizedDateTime(DateUtils.getGC(element.stamp).getTime()));
        // Messages sent by the logged user align their time to the left and all others to the
        // right; with a logged id of 7, a row with user_id 7 gets LEFT.
        holder.time.setGravity(element.user_id == user_id ? Gravity.LEFT : Gravity.RIGHT);
    }

    public static void layoutSet(ViewHolder holder, View v) {
        holder.avatar_img = v.findViewById(R.id.avatar_img);
        holder.message = v.findViewById(R.id.message_txt);
        holder.time = v.findViewById(R.id.time_txt);
        holder.root = v;
    }

    public static class ViewHolder {
        public ImageView avatar_img;
        public TextView message, time;
        public View root;
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.layout_message_got;
    }
}
