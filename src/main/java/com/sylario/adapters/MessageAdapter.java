/*
 * Builds conversation list rows showing the sender's avatar and name, the time of the message and
 * its text, all taken from a MessageElement. The name and avatar are registered with Nav under
 * "user" with the user id and name, and the whole row under "single_message" with the element id.
 * Row animation is turned off at construction, and all rows share one layout.
 */
package com.sylario.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.MessageElement;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.DateUtils;

import java.util.ArrayList;

public class MessageAdapter extends OptimizedAdapter<MessageElement> {

    public MessageAdapter(ArrayList<MessageElement> arrayList) {
        super(arrayList);
        setAnimationEnabled(false);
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

        final MessageElement element = getItem(position);
        ViewHolder viewHolder = (ViewHolder) object.viewHolder;

        // USER DATA
        Nav.setClickable(viewHolder.title_txt, "user", element.user_id, element.getName());
        Nav.setClickable(viewHolder.avatar_img, "user", element.user_id, element.getName());

        viewHolder.title_txt.setText(element.getName());
        // The old bitmap is cleared before the asynchronous load, so a reused row does not show
        // the previous sender's avatar while the new one loads.
        viewHolder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(element.getThumb(), viewHolder.avatar_img);

        // MESSAGE DATA
        viewHolder.time_txt.setText(DateUtils.getSimpleTime(DateUtils.getGC(element.message.stamp)));
        viewHolder.message_txt.setText(element.message.message);

        // LISTENER
        Nav.setClickable(viewHolder.root, "single_message", element.id, null);

    }

    /**
     * Keeps the row's root view too, so setHolderData can attach the row click to it.
     */
    public static void layoutSet(ViewHolder holder, View view) {

        holder.avatar_img = view.findViewById(R.id.avatar_img);
        holder.title_txt = view.findViewById(R.id.title_txt);
        holder.message_txt = view.findViewById(R.id.message_txt);
        holder.time_txt = view.findViewById(R.id.time_txt);
        holder.root = view;

    }

    @Override
    protected int getLayout(int position) {
        return R.layout.layout_conversation;
    }

    public static class ViewHolder {

        public ImageView avatar_img;
        public TextView title_txt;
        public TextView message_txt;
        public TextView time_txt;
        public View root;

    }

}
