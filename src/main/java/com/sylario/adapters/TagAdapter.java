/*
 * Lists tags, each row showing the tag's name and thumbnail in layout_tag, with one view type.
 * getHolder looks up the views through layoutSet and setHolderData fills them for the element at a
 * position. Subclasses must supply selectItemAPI10, which the row's click listener calls with the
 * bound tag.
 */
package com.sylario.adapters;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.TagElement;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;

import java.util.ArrayList;

public abstract class TagAdapter extends OptimizedAdapter<TagElement> {

    public TagAdapter(ArrayList<TagElement> data_set) {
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
        final TagElement  element = getItem(position);
        ViewHolder       holder  = (ViewHolder) oh.viewHolder;

        holder.name_txt.setText(element.getName());
        // Cleared so a reused row does not show the last tag's image while the new one loads.
        holder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(element.getThumb(), holder.avatar_img);
        // The listener is only set on versions before Honeycomb (API level 11); on later versions
        // this class adds no click handling to the row.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItemAPI10(element);
                }
            });
    }

    protected abstract void selectItemAPI10(TagElement element);

    public static void layoutSet(ViewHolder holder, View v) {
        holder.avatar_img = v.findViewById(R.id.avatar_img);
        holder.name_txt = v.findViewById(R.id.name_txt);
        holder.root = v;
    }

    public static class ViewHolder {
        public ImageView avatar_img;
        public TextView name_txt;
        public View root;
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.layout_tag;
    }

    @Override
    protected int getType(TagElement element) {
        return 0;
    }
}
