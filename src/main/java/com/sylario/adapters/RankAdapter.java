/*
 * Binds leaderboard users to swipeable rows showing rank, name, avatar, points and a trend arrow.
 * getHolder builds each holder through layoutSet, which also adds two swipe action buttons to the
 * row, and setHolderData fills it for a position. On the first binding of the top row, it attaches
 * a showcase hint aimed at that row's points.
 */
package com.sylario.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.sylario.R;
import com.sylario.objects.UserElement;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.CopyUtils;

import java.util.ArrayList;

import widgets.CustomShowcaseView;
import widgets.SwipeActionLayout;

public class RankAdapter extends OptimizedAdapter<UserElement>
{
    /**
     * Set once the top row has scheduled its hint, so rebinding position 0 does not attach more
     * layout listeners.
     */
    private boolean mShowCase;

    public RankAdapter(ArrayList<UserElement> items)
    {
        super(items);
    }

    @Override
    protected ObjectHolder getHolder(View convertView, int position)
    {
        ViewHolder holder = new ViewHolder();

        layoutSet(holder, convertView);

        ObjectHolder object = new ObjectHolder();

        object.type = getItemViewType(position);
        object.viewHolder = holder;
        return object;
    }

    @Override
    protected void setHolderData(ObjectHolder holder, int position)
    {
        final UserElement user = getItem(position);
        final ViewHolder viewHolder = (ViewHolder) holder.viewHolder;

        if(position == 0 && !mShowCase)
        {
            mShowCase = true;
            // Waits for a global layout so points_txt has been measured before the showcase
            // targets it. The listener then removes itself after its first call, using the older
            // removal method below API 16.
            ViewTreeObserver.OnGlobalLayoutListener onGlobalLayout = new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    new CustomShowcaseView.Builder((Activity) getContext())
                            .autoCloseOnTouch()
                            .singleShot(CustomShowcaseView.FIRST_RANK)
                            .setTarget(new ViewTarget(viewHolder.points_txt))
                            .setContentText(viewHolder.root.getContext().getString(R.string.hint_discover_first_user, user.getName(), CopyUtils.getVal(user.point)))
                            .build();


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        viewHolder.points_txt.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        viewHolder.points_txt.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            };
            viewHolder.points_txt.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayout);
        }




        // Rank is shown with a degree sign, such as 12°.
        viewHolder.rank_txt.setText(user.position + "\u00b0");

        float rankTextSize = app.getResources().getDimension(R.dimen.rank_text_1);

        // Each later threshold overrides the earlier ones, so the size follows the digit count:
        // position 7 keeps rank_text_1, 150 gets rank_text_3 and 12000 gets rank_text_5.
        rankTextSize = user.position > 9 ? app.getResources().getDimension(R.dimen.rank_text_2) : rankTextSize;
        rankTextSize = user.position > 99 ? app.getResources().getDimension(R.dimen.rank_text_3) : rankTextSize;
        rankTextSize = user.position > 999 ? app.getResources().getDimension(R.dimen.rank_text_4) : rankTextSize;
        rankTextSize = user.position > 9999 ? app.getResources().getDimension(R.dimen.rank_text_5) : rankTextSize;

        // getDimension returns pixels, so the unit is PX to avoid scaling twice.
        viewHolder.rank_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankTextSize);

        // A negative position hides the rank but keeps its space in the layout.
        viewHolder.rank_txt.setVisibility(user.position < 0 ? View.INVISIBLE : View.VISIBLE);


        // Even positions, starting with the top row, use the odd drawable; SearchAdapter uses the
        // opposite parity.
        if (position % 2 == 0) {
            viewHolder.root.setBackgroundResource(R.drawable.selectable_item_opaque_odd);
        } else
            viewHolder.root.setBackgroundResource(R.drawable.selectable_item_opaque);

        viewHolder.title_txt.setText(user.getName());

        // Shows a down arrow when points fell from the day before yesterday to yesterday, an up
        // arrow when they rose, and the stable icon when they are equal.
        viewHolder.trend.setImageResource(user.point_before_yesterday > user.point_yesterday ? R.drawable.freccia_classifica_down : user.point_before_yesterday < user.point_yesterday ? R.drawable.freccia_classifica_up : R.drawable.classifica_stabile);

        // Cleared first so a recycled row does not show the previous user's avatar while the new
        // one loads.
        viewHolder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(user.getThumb(), viewHolder.avatar_img);
        viewHolder.points_txt.setText(CopyUtils.getVal(user.point));

        Nav.setClickable(viewHolder.root, "user", user.id, user.getName());
    }


    public static void layoutSet(ViewHolder holder, View convertView)
    {
        holder.rank_txt = convertView.findViewById(R.id.rank_txt);
        holder.title_txt = convertView.findViewById(R.id.title_txt);
        holder.points_txt = convertView.findViewById(R.id.points_txt);
        holder.trend = convertView.findViewById(R.id.trend);
        holder.avatar_img = convertView.findViewById(R.id.avatar_img);
        holder.root = (SwipeActionLayout) convertView;
        Resources res = convertView.getResources();
        // Buttons are added each time layoutSet runs, which here is once per new holder from
        // getHolder. The first uses a raw colour value and the second the orange resource, both
        // with white text.
        holder.root.addActionButton(-215019, res.getColor(R.color.white), "Segui", null);
        holder.root.addActionButton(res.getColor(R.color.orange), res.getColor(R.color.white), "Sfida", null);
    }

    @Override
    protected int getLayout(int type) {
        return R.layout.layout_rank;
    }


    public static class ViewHolder
    {
        public SwipeActionLayout root;

        public TextView rank_txt;
        public TextView title_txt;
        public TextView points_txt;
        public ImageView trend;
        public ImageView avatar_img;
    }
}
