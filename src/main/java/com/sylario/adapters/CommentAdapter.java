/*
 * Shows a list of comments, each with a clickable author name and avatar, a relative time, and a
 * message. In the message, every "[@digits]" mention becomes the user's name with a click span
 * that opens that user. Names come from API.users, and unknown ids fall back to a numbered label.
 * Row animation is turned off in the constructor, and reanimate swaps in a fresh animated_img map.
 */
package com.sylario.adapters;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.objects.CommentElement;
import com.sylario.objects.UserfulElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import widgets.ActionSpan;

public class CommentAdapter extends OptimizedAdapter<CommentElement> {
    /**
     * Stays null until reanimate is first called, and is then replaced with a new empty map on
     * each call.
     */
    private Map<Integer, Boolean> animated_img;

    public CommentAdapter(ArrayList<CommentElement> mData) {
        super(mData);
        // Rows are created with animation turned off from the start.
        setAnimationEnabled(false);
    }

    @Override
    public void reanimate() {
        super.reanimate();
        animated_img = new HashMap<>();
    }

    @Override
    protected ObjectHolder getHolder(View root, int position) {
        ViewHolder holder = new ViewHolder();
        layoutSet(holder,root);

        ObjectHolder objectHolder = new ObjectHolder();
        objectHolder.type = getItemViewType(position);
        objectHolder.viewHolder = holder;
        return objectHolder;
    }

    @Override
    protected void setHolderData(ObjectHolder holder, int position) {
        final CommentElement e = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder.viewHolder;

        Nav.setClickable(viewHolder.name_txt,"user",e.user_id,e.getName());
        Nav.setClickable(viewHolder.avatar_img, "user", e.user_id, e.getName());
        viewHolder.name_txt.setText(e.getName());
        // Replace [@id] mentions with clickable user names
        Pattern p = Pattern.compile("\\[\\@([0-9]*)\\]");
        // Html.fromHtml(...).toString() strips markup first, so mentions are matched in plain text
        // and any HTML formatting is lost.
        Matcher m = p.matcher(Html.fromHtml(e.text).toString());
        SpannableStringBuilder message = new SpannableStringBuilder();

        while (m.find()) {
            String id = m.group(1);
            // A fresh buffer per match holds only the text since the previous mention plus the
            // name, so nothing is appended to message twice.
            StringBuffer sb = new StringBuffer();
            // Unknown ids fall back to a label. For example, "hi [@42]!" with no user 42 becomes
            // "hi Utente #42!" and only "Utente #42" is clickable.
            UserfulElement ue = API.users.get(MathUtils.getInt(id));
            String name = ue != null?ue.getName():"Utente #"+id;
            // quoteReplacement makes "$" or "\" in a user name appear as literal text instead of
            // being read as group references.
            m.appendReplacement(sb,Matcher.quoteReplacement(name));
            message.append(sb.toString());
            // The lambda captures these final copies, so each span opens the user from its own
            // match.
            final String fid = id, fname = name;
            // The name was just appended, so it spans from message.length() - name.length() to the
            // end.
            message.setSpan(new ActionSpan() {
                @Override
                public void onClick(View widget) {
                    Nav.click("user",fid,fname);
                }
            },message.length() - name.length(),message.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // appendTail adds the text after the last mention; with no mentions it adds the whole
        // message.
        StringBuffer sb = new StringBuffer();
        m.appendTail(sb);
        message.append(sb.toString());

        // This lets the TextView pass touches on to the spans in the message, so the mentions
        // respond to taps.
        viewHolder.message_txt.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.message_txt.setText(message);
        // The stored stamp is converted by DateUtils and shown as a relative time.
        viewHolder.time_txt.setText(DateUtils.timeAgo(DateUtils.getGC(e.stamp)));
        // Clears the old avatar so a reused row does not show the previous author while the new
        // image loads.
        viewHolder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(e.getThumb(), viewHolder.avatar_img);

    }

    @Override
    protected int getLayout(int position) {
        return R.layout.layout_comment;
    }

    @Override
    protected int getType(CommentElement commentElement) {
        // Every comment uses view type 0, so all rows share one kind of view.
        return 0;
    }

    /**
     * Fills every ViewHolder field from root by id, so other code can reuse it with any view that
     * has the same ids.
     */
    public static void layoutSet(ViewHolder holder,View root){
        holder.avatar_img = root.findViewById(R.id.avatar_img);
        holder.name_txt = root.findViewById(R.id.name_txt);
        holder.message_txt = root.findViewById(R.id.message_txt);
        holder.time_txt = root.findViewById(R.id.time_txt);
        holder.root = root;
    }

    public static class ViewHolder {
        public ImageView avatar_img;
        public TextView name_txt;
        public TextView message_txt;
        public TextView time_txt;
        public View root;
    }
}
