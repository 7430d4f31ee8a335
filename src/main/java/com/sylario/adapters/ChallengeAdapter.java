/*
 * Shows challenges between two users, each side with a clickable name and avatar, a rank, a
 * first-name quote label and a quotation, plus a shared jackpot and a detail button. Clicks go
 * through Nav.setClickable: a "user" target for each side and a "challenge" target that carries
 * the whole element. Rank text is sized in steps from the number of digits in the position.
 * layoutSet is static and public, so it can fill a ViewHolder from any view that carries the same
 * ids.
 */
package com.sylario.adapters;

import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sylario.R;
import com.sylario.objects.ChallengeElement;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.CopyUtils;

import java.util.ArrayList;

public class ChallengeAdapter extends OptimizedAdapter<ChallengeElement>{

    public ChallengeAdapter(ArrayList<ChallengeElement> mData) {
        super(mData);
    }

    @Override
    public void reanimate() {
        super.reanimate();
    }

    @Override
    public ObjectHolder getHolder(View root, int position) {
        ViewHolder holder = new ViewHolder();
        layoutSet(holder,root);

        ObjectHolder objectHolder = new ObjectHolder();
        objectHolder.type = getItemViewType(position);
        objectHolder.viewHolder = holder;
        return objectHolder;
    }

    @Override
    protected int getType(ChallengeElement challengeElement) {
        // Every item reports type 0, so all rows are treated as the same kind of view.
        return 0;
    }

    @Override
    public void setHolderData(ObjectHolder holder, int position) {

        ChallengeElement e = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder.viewHolder;

        // The name and the avatar on each side open the same user target, so tapping either one
        // gives the same result.
        Nav.setClickable(viewHolder.name_txt,"user",e.challenger_id,e.challengerUser.getName());
        Nav.setClickable(viewHolder.avatar_img,"user",e.challenger_id,e.challengerUser.getName());
        Nav.setClickable(viewHolder.name2_txt,"user",e.challenged_id,e.challengedUser.getName());
        Nav.setClickable(viewHolder.avatar2_img,"user",e.challenged_id,e.challengedUser.getName());
        // Each space becomes a line break, so "first last" shows as "first" above "last" in the
        // narrow name column.
        viewHolder.name_txt.setText(e.challengerUser.getName().replace(" ", "\n"));
        // Clearing the bitmap first stops a reused row from showing the previous challenger's
        // avatar while the new one loads.
        viewHolder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(e.challengerUser.getThumb(), viewHolder.avatar_img);

        viewHolder.name2_txt.setText(e.challengedUser.getName().replace(" "	, "\n"));
        viewHolder.avatar2_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(e.challengedUser.getThumb(), viewHolder.avatar2_img);

        // Text size shrinks as the number of rank digits grows
        viewHolder.rank_txt.setText(e.challengerUser.position+"°");
        // Each step keeps the previous size unless the position passes its threshold. Position 5
        // gets rank_text_1. Position 150 passes 9 and 99 but not 999, so it ends on rank_text_3.
        // Position 12345 ends on rank_text_5.
        float size1 = e.challengerUser.position>9? app.getResources().getDimension(R.dimen.rank_text_2):app.getResources().getDimension(R.dimen.rank_text_1);
        float size2 = e.challengerUser.position>99? app.getResources().getDimension(R.dimen.rank_text_3):size1;
        float size3 = e.challengerUser.position>999? app.getResources().getDimension(R.dimen.rank_text_4):size2;
        float size4 = e.challengerUser.position>9999? app.getResources().getDimension(R.dimen.rank_text_5):size3;
        // getDimension already returns pixels, so the size is applied in PX units; passing it as
        // sp would scale it a second time.
        viewHolder.rank_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, size4);
        // A negative position hides the rank but keeps its space. Position 0 is still shown as
        // "0°".
        viewHolder.rank_txt.setVisibility(e.challengerUser.position < 0 ? View.INVISIBLE:View.VISIBLE);

        viewHolder.rank2_txt.setText(e.challengedUser.position+"°");
        // Same threshold chain as for the challenger, applied to the challenged user's position.
        float size21 = e.challengedUser.position>9? app.getResources().getDimension(R.dimen.rank_text_2):app.getResources().getDimension(R.dimen.rank_text_1);
        float size22 = e.challengedUser.position>99? app.getResources().getDimension(R.dimen.rank_text_3):size21;
        float size23 = e.challengedUser.position>999? app.getResources().getDimension(R.dimen.rank_text_4):size22;
        float size24 = e.challengedUser.position>9999? app.getResources().getDimension(R.dimen.rank_text_5):size23;
        viewHolder.rank2_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, size24);
        viewHolder.rank2_txt.setVisibility(e.challengedUser.position < 0 ? View.INVISIBLE:View.VISIBLE);

        viewHolder.jackpot_txt.setText(CopyUtils.getVal(e.jackpot));
        // Only the first space-separated word of the name goes into the quote label.
        viewHolder.quote1_txt.setText(app.getString(R.string.quote_ofwho, e.challengerUser.getName().split(" ")[0]));
        viewHolder.quote2_txt.setText(app.getString(R.string.quote_ofwho, e.challengedUser.getName().split(" ")[0]));
        viewHolder.bet1_txt.setText(CopyUtils.getVal(e.challenger_quotation));
        viewHolder.bet2_txt.setText(CopyUtils.getVal(e.challenged_quotation));
        // The detail button passes the whole element to Nav, not just its id.
        Nav.setClickable(viewHolder.detail_btn,"challenge",e.id,e);
    }

    @Override
    protected int getLayout(int position) {
        return R.layout.layout_challenge;
    }

    /**
     * Fills every ViewHolder field from root by id; fields whose ids are missing from root end up
     * null.
     */
    public static void layoutSet(ViewHolder holder,View root){
        holder.name_txt = root.findViewById(R.id.name_txt);
        holder.avatar_img = (RoundedImageView) root.findViewById(R.id.avatar_img);
        holder.rank_txt = root.findViewById(R.id.rank_txt);
        holder.name2_txt = root.findViewById(R.id.name2_txt);
        holder.avatar2_img = (RoundedImageView) root.findViewById(R.id.avatar2_img);
        holder.rank2_txt = root.findViewById(R.id.rank2_txt);
        holder.jackpot_txt = root.findViewById(R.id.jackpot_txt);
        holder.quote1_txt = root.findViewById(R.id.quote1_txt);
        holder.quote2_txt = root.findViewById(R.id.quote2_txt);
        holder.bet1_txt = root.findViewById(R.id.bet1_txt);
        holder.bet2_txt = root.findViewById(R.id.bet2_txt);
        // Assigned straight to a Button field, so the view with this id must be a Button or the
        // assignment fails at runtime.
        holder.detail_btn = root.findViewById(R.id.detail_btn);
        holder.root = root;
    }

    public static class ViewHolder {
        public TextView name_txt;
        public ImageView avatar_img;
        public TextView rank_txt;
        public TextView name2_txt;
        public ImageView avatar2_img;
        public TextView rank2_txt;
        public TextView jackpot_txt;
        public TextView quote1_txt;
        public TextView quote2_txt;
        public TextView bet1_txt;
        public TextView bet2_txt;
        public Button detail_btn;
        public View root;
    }
}
