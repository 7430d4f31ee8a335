/*
 * Shows user ranking rows with avatar, name, city, rank, points, chance percentage, follower count
 * and a follow toggle, all in layout_user. getHolder looks up the views once through layoutSet;
 * setHolderData fills them for the element at a position and wires the toggle to the follow
 * request from API. The rank text shrinks as the rank gets more digits, and the whole row opens
 * the user's profile.
 */
package com.sylario.adapters;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sylario.R;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;

public class UserAdapter extends OptimizedAdapter<UserElement> {

    public UserAdapter(ArrayList<UserElement> data_set) {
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
        final UserElement  element = getItem(position);
        ViewHolder       holder  = (ViewHolder) oh.viewHolder;

        holder.name_txt.setText(element.getName());
        holder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(element.getThumb(), holder.avatar_img);

        holder.location_txt.setText(element.city);

        // The rank is shown with a degree sign, so position 3 reads 3°.
        holder.rank_txt.setText(element.position + "°");
        float fontSize = app.getResources().getDimension(R.dimen.rank_text_1);

        // Each check overrides the one before, so the last one passed wins: position 150 passes
        // the checks against 9 and 99 but not 999, and gets rank_text_3.
        if(element.position > 9)
            fontSize = app.getResources().getDimension(R.dimen.rank_text_2);
        if(element.position > 99)
            fontSize = app.getResources().getDimension(R.dimen.rank_text_3);
        if(element.position > 999)
            fontSize = app.getResources().getDimension(R.dimen.rank_text_4);
        if(element.position > 9999)
            fontSize = app.getResources().getDimension(R.dimen.rank_text_5);

        // getDimension already returns pixels, so the size is set in PX to avoid scaling it a
        // second time.
        holder.rank_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // A negative position hides the rank but keeps its space, since INVISIBLE is used rather
        // than GONE.
        holder.rank_txt.setVisibility(element.position < 0 ? View.INVISIBLE : View.VISIBLE);
        holder.point_txt.setText(CopyUtils.getVal(element.point));
        holder.percentage_txt.setText(Math.round(element.chances) + "%");
        holder.follower_txt.setText(element.follower+"");

        // The toggle is hidden when nobody is logged in and on the logged user's own row.
        holder.follow_btn.setVisibility(API.loggedUser == null || element.id == API.loggedUser.id ? View.GONE : View.VISIBLE);
        holder.follow_btn.setChecked(element.is_following);
        // The id travels in the tag and is read back on click, so the request uses the id of the
        // user the reused view currently shows.
        holder.follow_btn.setTag(element.id+"");
        holder.follow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton has already flipped its checked state when onClick runs, so the
                // new state shows before the server answers.
                final ToggleButton button = (ToggleButton) v;
                API.follow().put("playerId", (String) button.getTag())
                .vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                    @Override
                    public void onComplete(Boolean aBoolean) {
                        // Revert the toggle when the request failed
                        if(aBoolean == null || !aBoolean)
                            button.setChecked(!button.isChecked());
                    }
                });
            }
        });

        Nav.setClickable(holder.root, "user", element.id, element.getName());
    }

    public static void layoutSet(ViewHolder holder, View v) {
        holder.avatar_img = v.findViewById(R.id.avatar_img);
        holder.name_txt = v.findViewById(R.id.name_txt);
        holder.location_txt = v.findViewById(R.id.location_txt);
        holder.rank_txt = v.findViewById(R.id.rank_txt);
        holder.point_txt = v.findViewById(R.id.point_txt);
        holder.percentage_txt = v.findViewById(R.id.percentage_txt);
        holder.follower_txt = v.findViewById(R.id.follower_txt);
        holder.follow_btn = v.findViewById(R.id.follow_btn);
        holder.root = v;
    }

    public static class ViewHolder {
        public View root;
        public ImageView avatar_img;
        public TextView name_txt, location_txt, rank_txt, point_txt, percentage_txt, follower_txt;
        public ToggleButton follow_btn;
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.layout_user;
    }

}
