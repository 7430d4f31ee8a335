/*
 * Turns each NotificationElement into one list row with an avatar, a message and an unread marker.
 * getHolder looks up the row's views once through layoutSet and wraps them with the item's view
 * type. setHolderData unpacks that holder, resets the row to defaults and then picks the message
 * text, image and click targets from the element's type string. Types that name a person or object
 * fall through to a shared tail that prefixes the bold name, loads the thumbnail and links the
 * row. Types marked "noone" write their own text and skip that tail.
 */
package com.sylario.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sylario.R;
import com.sylario.objects.NotificationElement;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class NotificationAdapter extends OptimizedAdapter<NotificationElement> {

    /**
     * Row animation is switched off for this list, and the list passed in goes straight to the
     * base adapter.
     */
    public NotificationAdapter(ArrayList<NotificationElement> objects) {
        super(objects);
        setAnimationEnabled(false);
    }

    @Override
    public ObjectHolder getHolder(View v, int position) {
        // Keeps the found views together with this position's view type; setHolderData later casts
        // viewHolder back to ViewHolder.
        ViewHolder holder = new ViewHolder();
        layoutSet(holder,v);
        ObjectHolder objectHolder = new ObjectHolder();
        objectHolder.type = getItemViewType(position);
        objectHolder.viewHolder = holder;
        return objectHolder;
    }

    @Override
    public void setHolderData(ObjectHolder objectHolder, int position) {
        NotificationElement e = getItem(position);
        ViewHolder holder = (ViewHolder)objectHolder.viewHolder;

        // Stops any image load still pending for this avatar, so a thumbnail requested for an
        // earlier item cannot land on this row after the placeholder is set.
        ImageLoader.getInstance().cancelDisplayTask(holder.avatar_img);

        //default case
        holder.avatar_img.setOval(true);
        holder.avatar_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.avatar_img.setImageResource(R.drawable.othernotification);
        // Only the shared tail sets a new avatar listener, so a "noone" row ends up with no avatar
        // tap target.
        holder.avatar_img.setOnClickListener(null);
        holder.avatar_img.setVisibility(View.VISIBLE);
        // Rows alternate: even positions get the opaque blue-grey fill and odd ones stay
        // transparent; allow_promo later replaces this with orange.
        holder.root.setBackgroundColor(position % 2 == 0 ? 0xFF455C72 : Color.TRANSPARENT);

        // These are the fallbacks: the chall_* types that don't override who keep "challenge" as
        // the link target, and only the default branch keeps the unknown-action text.
        int strid = R.string.did_unknown_thing;
        String who = "challenge";

        switch (e.type) {
            case "comment":
                who = "bet";
                strid = R.string.commented_your_bet;
                break;
            case "like":
                who = "bet";
                strid = R.string.liked_your_bet;
                break;
            case "copy":
                who = "bet";
                strid = R.string.copied_your_bet;
                break;
            case "follow":
                who = "user";
                strid = R.string.started_following_you;
                break;
            case "invite":
                who = "user";
                strid = R.string.is_now_on_sylario;
                break;
            case "congratulation":
                who = "bet";
                strid = R.string.congratulated_for_your_win;
                break;
            case "mention":
                who = "bet";
                strid = R.string.mentioned_you_on_a_bet;
                break;
            case "commentlike":
                who = "bet";
                strid = R.string.liked_comment_in_bet;
                break;
            case "bonus":
                who = "noone";
                // Any data_type other than "diamond" uses the generic bonus text; both forms
                // format e.amount.
                if (e.data_type.equals("diamond")) {
                    strid = R.string.received_bonus_diamonds;
                } else {
                    strid = R.string.received_bonus;
                }
                holder.message_txt.setText(app.getString(strid,e.amount));
                holder.root.setOnClickListener(null);
                break;
            case "daily_coins":
                who = "noone";
                strid = R.string.received_daily;
                holder.message_txt.setText(app.getString(strid,e.amount));
                holder.avatar_img.setImageResource(R.drawable.dailycoinsicon);
                holder.avatar_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.avatar_img.setOval(false);
                holder.root.setOnClickListener(null);
                break;
            case "purchased_coins":
                who = "noone";

                String message;
                // Both counts positive gives the combined text, and only diamonds positive gives
                // the diamonds text. Everything else, including both zero, reports coins: diamonds
                // 0 and amount 500 formats purchased_coins with 500.
                if (e.diamonds > 0 && e.amount > 0) {
                    message = app.getString(R.string.purchased_diamonds_coins,e.diamonds,e.amount);
                } else if (e.diamonds > 0) {
                    message = app.getString(R.string.purchased_diamonds,e.diamonds);
                } else {
                    message = app.getString(R.string.purchased_coins,e.amount);
                }

                holder.message_txt.setText(message);
                holder.root.setOnClickListener(null);
                break;
            case "buy_coins":
                who = "noone";
                strid = R.string.out_of_coins;
                // setText with an int reads it as a string resource id, so the text is shown as-is
                // with no format arguments.
                holder.message_txt.setText(strid);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.buyFragment("", "nextcoins");
                    }
                });
                break;
            case "lose":
                who = "noone";
                strid = R.string.lose_bet;
                holder.message_txt.setText(app.getString(strid,e.profit));
                Nav.setClickable(holder.root,"bet",e.object_id,e.getName());
                break;
            case "win":
                who = "noone";
                strid = R.string.win_bet;
                holder.message_txt.setText(app.getString(strid,e.profit));
                Nav.setClickable(holder.root,"bet",e.object_id,e.getName());
                break;
            case "game_removed":
                who = "noone";
                // Only the exact status "updated" picks the updated wording; a null or any other
                // status is treated as removed.
                if ("updated".equals(e.bet_status)) {
                    strid = R.string.game_removed_updated;
                } else {
                    strid = R.string.game_removed_removed;
                }
                holder.message_txt.setText(app.getString(strid,e.game));
                // GONE lets the message take the avatar's space; the reset at the top of the next
                // bind makes the avatar visible again.
                holder.avatar_img.setVisibility(View.GONE);
                Nav.setClickable(holder.root,"bet",e.object_id,e.getName());
                break;
            case "chall_request":
                strid = R.string.requested_a_challenge;
                break;
            case "chall_refuse":
                strid = R.string.refused_challenge;
                break;
            case "chall_accept":
                strid = R.string.accepted_challenge;
                break;
            case "chall_cancel":
                who = "noone";
                strid = R.string.challenge_cancelled;
                holder.message_txt.setText(app.getString(strid));
                Nav.setClickable(holder.root,"challenge",e.object_id,e.getName());
                break;
            case "chall_win":
                strid = R.string.win_challenge;
                break;
            case "chall_lose":
                strid = R.string.lose_challenge;
                break;
            case "chall_draw":
                strid = R.string.draw_challenge;
                break;
            case "competition_accept":
            case "competition_request":
                who = "noone";
                if (e.type.equals("competition_request")) {
                    strid = R.string.competition_request;
                } else {
                    strid = R.string.competition_accepted;
                }
                // Only a default locale equal to Locale.ITALY (language it, country IT) reads the
                // Italian name. Any other locale, including Italian for other countries, reads
                // "en".
                String lang = Locale.getDefault().equals(Locale.ITALY) ? "it" : "en";
                // The name object holds names keyed by language; without it the bare resource text
                // is shown, unformatted.
                if (e.data.optJSONObject("name") != null)
                    holder.message_txt.setText(app.getString(strid,e.data.optJSONObject("name").optString(lang)));
                else
                    holder.message_txt.setText(strid);

                Nav.setClickable(holder.root,"competition",e.object_id,null);
                break;
            case "allow_promo":

                who = "noone";
                strid = R.string.promo_notification;

                // optInt gives 0 when the discount key is absent or not a number, so the text then
                // shows a 0 discount.
                int disc = e.data.optInt("discount");

                holder.message_txt.setText(getContext().getString(strid,disc));
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.promotionalBuyFragment();
                    }
                });
                // Replaces the alternating fill set above, so promo rows are always orange
                // whatever their position.
                holder.root.setBackgroundResource(R.color.orange);
                break;
            default:
                // An unknown type sets who to empty, which is not "noone", so it still runs the
                // tail below with the did_unknown_thing text and object_id as the target id.
                who = "";
                break;
        }

        // Tail for types that name someone: the avatar links to the sender's profile. The row
        // links to the target in who, using user_id for "user" and object_id for "bet" or
        // "challenge".
        if (!who.equals("noone")) {
            Nav.setClickable(holder.avatar_img, "user", e.user_id, e.getName());

            // The bold and white spans cover the name as it stands before the action text is
            // appended.
            SpannableStringBuilder spbuilder = new SpannableStringBuilder(e.getName());
            spbuilder.setSpan(new StyleSpan(Typeface.BOLD),0,spbuilder.length(),0);
            spbuilder.setSpan(new ForegroundColorSpan(Color.WHITE),0,spbuilder.length(),0);
            spbuilder.append(app.getString(strid));

            holder.message_txt.setText(spbuilder,TextView.BufferType.SPANNABLE);

            ImageLoader.getInstance().displayImage(e.getThumb(),holder.avatar_img);
            Nav.setClickable(holder.root, who, who.equals("user")?e.user_id:e.object_id,e.getName());
        }
        // Only a read value of exactly "yes" hides the marker. INVISIBLE keeps its space, so the
        // message doesn't shift between read and unread rows.
        holder.indicator_lay.setVisibility(e.read.equals("yes") ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Finds the row's views by id and keeps the row itself as root, which setHolderData uses for
     * the background and row clicks.
     */
    public static void layoutSet(ViewHolder holder, View v) {
        holder.avatar_img = v.findViewById(R.id.avatar_img);
        holder.message_txt = v.findViewById(R.id.message_txt);
        holder.indicator_lay = v.findViewById(R.id.indicator_lay);
        holder.root = v;
    }

    @Override
    protected int getLayout(int type) {
        // Every notification type uses the same row layout.
        return R.layout.layout_notification;
    }

    /**
     * View references for one row, filled by layoutSet.
     */
    public static class ViewHolder {
        public RoundedImageView avatar_img;
        public TextView message_txt;
        public View indicator_lay;
        public View root;
    }
}
