/*
 * Binds a list of bets into RecyclerView cards. Each card shows the bettor, a colour-coded status,
 * the stake figures, like, copy, comment and share actions, a row per match, and optionally the
 * latest comment and a small banner ad. onCreateViewHolder inflates the card, and BetViewHolder
 * caches its views. onBindViewHolder fills them, calling initAds for the banner slot and the
 * static addMatches for the match rows, which reuses InflateViewHolder entries kept on the holder.
 * Binding needs the Context captured in onAttachedToRecyclerView. Like and copy taps update the
 * card at once and undo the change if the request reports failure.
 */
package com.sylario.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.sylario.R;
import com.sylario.activitys.PlayBetActivity;
import com.sylario.app.AdsManager;
import com.sylario.dialogs.ShareDialog;
import com.sylario.objects.BetElement;
import com.sylario.objects.CommentElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.adapters.RecycleAdapter;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.MathUtils;
import com.brirenex.cavagrande.utils.NetUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import widgets.ProportionalLayout;

public class BetAdapterRecycler extends RecycleAdapter<BetElement> {

    /**
     * When true, the second comment button is hidden on every bind, even for a logged-in user.
     */
    public boolean noComment = false;
    /**
     * Passed to addMatches as minified: true limits match and league names to one line and shows
     * at most three match rows until the bet is expanded.
     */
    private boolean bet_single_line = true;
    /**
     * Set in onAttachedToRecyclerView and returned by getContext; it stays null until the adapter
     * is attached, yet binding uses it for strings, dialogs and activity launches.
     */
    Context mContext;
    /** Tags the hidden image that logs a banner impression in an ad slot. */
    private static final String LOG_IMAGE = "log_image";

    public BetAdapterRecycler(List<BetElement> objects) {
        super(objects);
        // Asking for a banner up front lets ad data arrive before the first cards bind; until a
        // banner image exists, initAds hides the slot.
        Base.getAdsManager().requestSmallAdBanner();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the view itself.
        View v = inflater.inflate(R.layout.layout_bet, parent, false);
        return new BetViewHolder(v);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mContext = recyclerView.getContext();
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * One inflated match row inside a bet card. addMatches stores these in
     * BetViewHolder.match_holders and reuses them by index when the card is rebound.
     */
    public static class InflateViewHolder {
        public View root;
        public View live_lay;
        public TextView live1_txt, live2_txt, time_txt, match_txt, league_txt, result_txt, bet_txt, quote_txt;
        public ImageButton delete_btn;
        public ImageView status_img;
    }

    /**
     * Looks up each view of a card once. match_holders and comment_holder start empty and are
     * filled lazily during binding, so the inflated match rows and comment view stay with the
     * recycled card.
     */
    public static class BetViewHolder extends ViewHolder {
        public TextView name_txt, time_txt, status_txt, quote_txt, nextcoin_txt, win_txt;
        public TextView like_txt, comment_txt, copy_txt, message_txt;
        public View status_img, like_btn, comment_btn, comment2_btn, copy_btn, share_btn, comment_divider, divider;
        public TextView moreBets;
        public ImageView avatar_img, comment_img, like_img, copy_img;
        public LinearLayout bets_lay;
        public ViewGroup comment_lay;
        public FrameLayout status_lay, status2_lay;
        public ArrayList<InflateViewHolder> match_holders;
        public View root;
        public ToggleButton copy2_btn;
        public OptimizedAdapter.ObjectHolder comment_holder;
        public ProportionalLayout adContainer;
        private GifImageView adsImageView;

        public BetViewHolder(View root) {
            super(root);
            name_txt = root.findViewById(R.id.name_txt);
            avatar_img = root.findViewById(R.id.avatar_img);
            comment_img = root.findViewById(R.id.comment_img);
            time_txt = root.findViewById(R.id.time_txt);
            bets_lay = root.findViewById(R.id.bets_lay);
            status_txt = root.findViewById(R.id.status_txt);
            status_img = root.findViewById(R.id.status_img);
            status_lay = root.findViewById(R.id.status_lay);
            status2_lay = root.findViewById(R.id.status2_lay);
            quote_txt = root.findViewById(R.id.quote_txt);
            nextcoin_txt = root.findViewById(R.id.nextcoin_txt);
            win_txt = root.findViewById(R.id.win_txt);
            like_txt = root.findViewById(R.id.like_txt);
            comment_txt = root.findViewById(R.id.comment_txt);
            copy_txt = root.findViewById(R.id.copy_txt);
            like_btn = root.findViewById(R.id.like_btn);
            comment_btn = root.findViewById(R.id.comment_btn);
            comment2_btn = root.findViewById(R.id.comment2_btn);
            copy_btn = root.findViewById(R.id.copy_btn);
            copy2_btn = root.findViewById(R.id.copy2_btn);
            share_btn = root.findViewById(R.id.share_btn);
            like_img = root.findViewById(R.id.like_img);
            copy_img = root.findViewById(R.id.copy_img);
            message_txt = root.findViewById(R.id.message_txt);
            match_holders = new ArrayList<>();
            comment_lay = root.findViewById(R.id.comment_lay);
            comment_divider = root.findViewById(R.id.comment_divider);
            divider = root.findViewById(R.id.divider);
            adContainer = root.findViewById(R.id.adContainer);
            moreBets = root.findViewById(R.id.moreBets);
            adsImageView = root.findViewById(R.id.ads_image);

            this.root = root;
        }
    }

    /**
     * Only affects cards bound afterwards; cards already on screen keep their layout until they
     * are rebound.
     */
    public void setBetSingleLine(boolean minified) {
        this.bet_single_line = minified;
    }

    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        BetViewHolder holder = (BetViewHolder) viewHolder;
        final BetElement bet = getItem(position);
        final Resources r = holder.root.getContext().getResources();

        // Even positions reserve an ad slot and odd ones hide it, so positions 0, 2 and 4 can show
        // a banner. initAds may still hide an even slot when no banner image is loaded.
        holder.adContainer.setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
        // Must run after the visibility line above, because initAds logs an impression only for a
        // slot that is visible.
        initAds(holder);

        Nav.setClickable(holder.name_txt, "user", bet.user_id, bet.getName());
        Nav.setClickable(holder.avatar_img, "user", bet.user_id, bet.getName());

        holder.name_txt.setText(bet.getName());
        holder.time_txt.setText(getContext().getString(R.string.has_played, DateUtils.timeAgo(DateUtils.getGC(bet.last_update))));
        // Cleared first so a recycled card does not show the previous bettor's avatar while the
        // new image loads.
        holder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(bet.getThumb(), holder.avatar_img);

        // The comment box shows the logged-in user's picture; with nobody logged in it stays
        // empty.
        holder.comment_img.setImageBitmap(null);

        if (API.loggedUser != null) {
            ImageLoader.getInstance().displayImage(API.loggedUser.getThumb(), holder.comment_img);
        }

        int color;

        // These defaults are reset before the switch and only "open" turns copying back on, so a
        // card recycled from an open bet does not keep a usable copy button.
        holder.copy2_btn.setVisibility(View.GONE);
        holder.copy_btn.setEnabled(false);

        // Stops a blink left on this recycled view by a "live" bet bound earlier.
        holder.status_img.clearAnimation();
        switch (bet.state) {
            case "open":
                holder.copy2_btn.setVisibility(View.VISIBLE);
                holder.copy_btn.setEnabled(true);
                holder.status_txt.setText(R.string.waiting);
                holder.status_img.setVisibility(View.GONE);
                holder.status_lay.setBackgroundResource(R.color.orange);
                holder.status2_lay.setBackgroundResource(R.color.orange);
                holder.divider.setBackgroundResource(R.color.orange);
                break;
            case "close":
                holder.status_txt.setText(R.string.waiting);
                holder.status_img.setVisibility(View.GONE);
                holder.status_lay.setBackgroundResource(R.color.orange);
                holder.status2_lay.setBackgroundResource(R.color.orange);
                holder.divider.setBackgroundResource(R.color.orange);
                break;
            case "live":
                holder.status_txt.setText(R.string.live);
                // Fades the status image from transparent to opaque over 400 ms and back,
                // repeating until clearAnimation runs on the next bind.
                AlphaAnimation blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
                blinkAnimation.setDuration(400);
                blinkAnimation.setStartOffset(20);
                blinkAnimation.setRepeatMode(Animation.REVERSE);
                blinkAnimation.setRepeatCount(Animation.INFINITE);
                holder.status_img.startAnimation(blinkAnimation);
                holder.status_img.setVisibility(View.VISIBLE);
                holder.status_lay.setBackgroundResource(R.color.orange);
                holder.status2_lay.setBackgroundResource(R.color.orange);
                holder.divider.setBackgroundResource(R.color.orange);
                break;
            case "win":
                holder.status_txt.setText(R.string.won);
                holder.status_img.setVisibility(View.GONE);
                holder.status_lay.setBackgroundResource(R.color.green);
                holder.status2_lay.setBackgroundResource(R.color.green);
                holder.divider.setBackgroundResource(R.color.green);
                break;
            case "lose":
                holder.status_txt.setText(R.string.lost);
                holder.status_img.setVisibility(View.GONE);
                holder.status_lay.setBackgroundResource(R.color.red);
                holder.status2_lay.setBackgroundResource(R.color.red);
                holder.divider.setBackgroundResource(R.color.red);
                break;
            // An unknown state shows no text and black bars.
            default:
                holder.status_txt.setText("");
                holder.status_img.setVisibility(View.GONE);
                holder.status_lay.setBackgroundColor(Color.BLACK);
                holder.status2_lay.setBackgroundColor(Color.BLACK);
                holder.divider.setBackgroundColor(Color.BLACK);
                break;

        }

        // The bettor cannot copy their own bet; the numeric user id is made a string to compare
        // with API.getID(), so 42 matches "42".
        if (("" + bet.user_id).equals(API.getID()))
            holder.copy2_btn.setVisibility(View.GONE);


        holder.quote_txt.setText(CopyUtils.getVal(bet.quotation));
        holder.nextcoin_txt.setText(CopyUtils.getVal(bet.cost));
        holder.win_txt.setText(CopyUtils.getVal(bet.profit));
        holder.like_txt.setText(bet.count_like + "");
        holder.comment_txt.setText(bet.count_comment + "");
        holder.copy_txt.setText(bet.count_copy + "");
        // Green marks a bet the user has liked; otherwise the count and icon are white.
        color = bet.is_liked ? r.getColor(R.color.green) : r.getColor(R.color.white);
        holder.like_txt.setTextColor(color);
        holder.like_img.setColorFilter(color);
        holder.like_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Optimistic toggle: the count and flag flip before the request, so 5 likes and
                // liked becomes 4 and not liked. On a null or false result, onComplete applies the
                // same flip again and restores 5 and liked. notifyDataSetChanged redraws every
                // card, not just this one.
                bet.count_like += bet.is_liked ? -1 : 1;
                bet.is_liked = !bet.is_liked;
                notifyDataSetChanged();
                API.likeBet().put("betId", bet.bet_id + "").vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        if (result == null || !result) {
                            bet.count_like += bet.is_liked ? -1 : 1;
                            bet.is_liked = !bet.is_liked;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        holder.comment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.bet(bet.bet_id + "", true, true);
            }
        });
        // The moreBets label only appears when addMatches has collapsed the match list.
        holder.moreBets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the full match list for this bet and redraws only this card, using the
                // position captured when the card was bound.
                bet.expanded = !bet.expanded;
                notifyItemChanged(position);
            }
        });
        holder.comment2_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses comment_btn's listener so both buttons open the same screen.
                holder.comment_btn.performClick();
            }
        });
        // The inline comment entry needs a logged-in user and is also suppressed by noComment.
        holder.comment2_btn.setVisibility(API.loggedUser == null || noComment ? View.GONE : View.VISIBLE);


        final View.OnClickListener copyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bet not yet pending as a copy is checked at once and the copy request is sent.
                // A null or non-positive result unchecks it; a positive one is tracked and opens
                // PlayBetActivity. A bet already copied opens PlayBetActivity directly.
                if (!API.PendingBet.isBetCopy(bet.bet_id)) {
                    holder.copy2_btn.setChecked(true);
                    notifyDataSetChanged();
                    API.copyBet().put("betId", bet.bet_id + "").vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Long>() {
                        @Override
                        public void onComplete(Long result) {
                            if (result == null || result <= 0) {
                                holder.copy2_btn.setChecked(false);
                                notifyDataSetChanged();
                            } else {
                                Base.track("bet copied");
                                PlayBetActivity.startActivity(getContext());
                            }
                        }
                    });
                } else {
                    PlayBetActivity.startActivity(getContext());
                    holder.copy2_btn.setChecked(true);
                }
            }
        };
        // Clearing the listeners for the bettor's own bet stops a recycled card from keeping a
        // copy handler bound for someone else's bet.
        if (("" + bet.user_id).equals(API.getID())) {
            holder.copy_btn.setOnClickListener(null);
            holder.copy2_btn.setOnClickListener(null);
        } else {
            holder.copy_btn.setOnClickListener(copyListener);
            holder.copy2_btn.setOnClickListener(copyListener);
        }
        // The copy state is read from API.PendingBet rather than from the bet, so the toggle, caps
        // and colours follow what is queued for play; green marks a copied bet.
        color = API.PendingBet.isBetCopy(bet.bet_id) ? r.getColor(R.color.green) : r.getColor(R.color.white);
        holder.copy2_btn.setChecked(API.PendingBet.isBetCopy(bet.bet_id));
        holder.copy2_btn.setAllCaps(!API.PendingBet.isBetCopy(bet.bet_id));
        holder.copy_txt.setTextColor(color);
        holder.copy_img.setColorFilter(color);
        holder.share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share link is BASE_URL, the localized bet path segment and the bet id joined
                // by slashes, so bet 17 gives BASE_URL + "/" + segment + "/17".
                DialogUtils.showDialog(new ShareDialog(API.BASE_URL + "/" +
                        getContext().getString(R.string.url_bet) + "/" + bet.bet_id));
            }
        });

        // Static so the same match-row building can run with any holder and context; it reads
        // bet.expanded to decide how many rows to show.
        addMatches(bet, holder, bet_single_line, getContext());

        if (bet.last_comment != null) {
            holder.comment_divider.setVisibility(View.VISIBLE);
            holder.comment_lay.setVisibility(View.VISIBLE);
            // A throwaway adapter with no data whose getItem returns this bet's last comment for
            // any position, so CommentAdapter's holder code can render one embedded comment.
            CommentAdapter commentAdapter = new CommentAdapter(null) {
                public CommentElement getItem(int position) {
                    return bet.last_comment;
                }
            };
            // The comment holder is built once per card and then only rebound, so comment_lay is
            // not filled again on each bind.
            if (holder.comment_holder == null)
                holder.comment_holder = commentAdapter.getHolder(holder.comment_lay, 0);
            commentAdapter.setHolderData(holder.comment_holder, 0);
        } else {
            holder.comment_divider.setVisibility(View.GONE);
            holder.comment_lay.setVisibility(View.GONE);
        }
    }

    private void initAds(BetViewHolder holder) {
        final AdsManager.AdsData adsDataSmall = Base.getAdsManager().getAdsDataSmall();
        // With no banner data or no image yet, the slot is hidden even at an even position.
        if (adsDataSmall == null || adsDataSmall.getBannerImage() == null) {
            holder.adContainer.setVisibility(View.GONE);
        } else {
            // Only a shown slot logs an impression.
            if (holder.adContainer.getVisibility() == View.VISIBLE)
                logAds(getContext(), holder.adContainer, adsDataSmall);
            final Drawable bannerImage = adsDataSmall.getBannerImage();
            holder.adsImageView.setImageDrawable(adsDataSmall.getBannerImage());
            holder.adsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adsDataSmall.getClickUrl()));
                    v.getContext().startActivity(browserIntent);
                }
            });
            // The container takes the banner's own proportions, so a 320×50 image gives a ratio of
            // 6.4.
            float width = bannerImage.getIntrinsicWidth();
            float height = bannerImage.getIntrinsicHeight();
            float ratio = width / height;
            holder.adContainer.setAspectRatio(ratio);
        }
        // A new banner is requested after each bind, so later cards may show newer ad data.
        Base.getAdsManager().requestSmallAdBanner();
    }

    /**
     * The image stays hidden. Loading it into a view only fetches the log URL. A rebound holder
     * reuses the image its slot got on an earlier bind.
     */
    private void logAds(Context context, ViewGroup group, AdsManager.AdsData data) {
        // Finds the hidden logging image by the LOG_IMAGE tag inside the ad container, and adds
        // one only when none is found.
        ImageView image = (ImageView) group.findViewWithTag(LOG_IMAGE);
        if (image == null) {
            image = new ImageView(context);
            image.setTag(LOG_IMAGE);
            group.addView(image);
            image.setVisibility(View.GONE);
        }
        // Picasso is asked to load the log URL on each call, which happens on each bind of a
        // visible ad slot.
        Picasso.with(context).load(data.getLogUrl()).into(image);
    }

    public static void addMatches(BetElement bet, BetViewHolder holder, boolean minified, Context context) {

        // All cached match rows are hidden first and the loop shows only those it fills, so extra
        // rows left by a bet with more matches stay hidden.
        for (InflateViewHolder h : holder.match_holders)
            h.root.setVisibility(View.GONE);
        int count = bet.single_bets.length;
        // Collapses the list when there are more than three matches, minified is on and the bet is
        // not expanded. With 5 matches, moreBets gets the plural string with 2 and the loop shows
        // 3 rows.
        if (count > 3 && minified && !bet.expanded) {
            count = 3;
            count = bet.single_bets.length - count;
            holder.moreBets.setVisibility(View.VISIBLE);
            holder.moreBets.setText(context.getResources().getQuantityString(R.plurals.other_bets, count, count));
            count = 3;
        } else {
            holder.moreBets.setVisibility(View.GONE);
        }

        InflateViewHolder match_holder;
        BetElement.SingleBetElement b;

        for (int i = 0; i < count; i++) {
            b = bet.single_bets[i];
            // A row is inflated only when the holder has fewer cached rows than the index needs.
            // The background alternates by index, so indexes 0 and 2 get the odd drawable.
            if (holder.match_holders.size() <= i) {
                View v = LayoutInflater.from(context).inflate(R.layout.layout_single_bet, null);
                v.setBackgroundResource(i % 2 == 0 ? R.drawable.selectable_item_opaque_odd : R.drawable.selectable_item_opaque);
                holder.bets_lay.addView(v);
                match_holder = new InflateViewHolder();
                match_holder.root = v;
                match_holder.live_lay = v.findViewById(R.id.live_lay);
                match_holder.live1_txt = v.findViewById(R.id.live1_txt);
                match_holder.live2_txt = v.findViewById(R.id.live2_txt);
                match_holder.time_txt = v.findViewById(R.id.time_txt);
                match_holder.match_txt = v.findViewById(R.id.match_txt);
                match_holder.league_txt = v.findViewById(R.id.league_txt);
                match_holder.result_txt = v.findViewById(R.id.result_txt);
                match_holder.bet_txt = v.findViewById(R.id.bet_txt);
                match_holder.quote_txt = v.findViewById(R.id.quote_txt);
                match_holder.status_img = v.findViewById(R.id.status_img);
                holder.match_holders.add(match_holder);
            } else {
                match_holder = holder.match_holders.get(i);
                match_holder.root.setVisibility(View.VISIBLE);
            }
            Resources r = match_holder.root.getResources();

            // Comes from the parent bet's state, so it is the same for every match row of this
            // bet.
            final boolean is_live = bet.state.equals("live");
            // true once the single bet is no longer in the "wait" status
            boolean is_decided = !b.status.equals("wait");
            boolean is_started = false;
            match_holder.live_lay.setVisibility(is_live ? View.VISIBLE : View.GONE);

            GregorianCalendar date = DateUtils.getGC(b.stamp_start);
            // A game counts as not started when its status is "Not started" or empty. live1 then
            // shows the start day: the tomorrow string when the dates differ and are under two
            // days apart, otherwise the "dd MMM" date. live2 shows the start time.
            if (b.game_status.equals("Not started") || b.game_status.equals("")) {
                String start_day = DateUtils.differentDays((GregorianCalendar) GregorianCalendar.getInstance(), date) &&
                        DateUtils.daysDiff((GregorianCalendar) GregorianCalendar.getInstance(), date) < 2 ? context.getString(R.string.tomorrow) :
                        DateUtils.getSimpleTime(date, "dd MMM");
                match_holder.live1_txt.setText(start_day);
                match_holder.live2_txt.setText("h" + DateUtils.getSimpleTime(date));
            } else {
                is_started = true;
                String game_status = b.game_status;
                // A status that MathUtils.getInt reads as positive, such as "67", gets " '"
                // appended, giving "67 '".
                if (MathUtils.getInt(game_status) > 0)
                    game_status += " '";
                // "HT", "FT" and "Finished" are replaced by localized strings; any other status is
                // shown as it is.
                if (game_status.equals("HT"))
                    game_status = context.getString(R.string.ht);
                if (game_status.equals("FT") || game_status.equals("Finished"))
                    game_status = context.getString(R.string.finished);
                match_holder.live1_txt.setText(game_status);
                match_holder.live2_txt.setText(b.generic_result);
            }
            // Live bets leave result_txt empty; the visible live_lay shows the result in live2
            // once the game has started.
            match_holder.result_txt.setText(is_live ? "" : b.generic_result);
            // The fixed colour is used when is_decided or the game has started; only a waiting,
            // not-started row gets blueDark.
            match_holder.live_lay.setBackgroundColor(is_decided || is_started ? 0xFFF7BD5A : r.getColor(R.color.blueDark));
            match_holder.live1_txt.setTextColor(Color.WHITE);
            match_holder.live2_txt.setTextColor(Color.WHITE);
            match_holder.time_txt.setText(DateUtils.getSimpleTime(date, "dd/MM/yy, HH:mm"));
            match_holder.match_txt.setText(b.name);
            match_holder.match_txt.setSingleLine(minified);
            // Minified rows hold names to one line; otherwise the line count is unlimited.
            match_holder.match_txt.setMaxLines(minified ? 1 : Integer.MAX_VALUE);
            match_holder.league_txt.setText(b.competition);
            match_holder.league_txt.setSingleLine(minified);
            match_holder.league_txt.setMaxLines(minified ? 1 : Integer.MAX_VALUE);
            // Both the bet text and the quote come from the single bet itself, not from the parent
            // bet.
            match_holder.bet_txt.setText(b.playText());
            match_holder.quote_txt.setText(CopyUtils.getVal(b.quotation));
            // The win and lose icons pick their variant from is_decided. For "wait", the icon and
            // quote colour depend on whether the parent bet is live and whether the game has
            // started.
            switch (b.status) {
                case "win":
                    match_holder.status_img.setImageResource(is_decided ? R.drawable.green_circle : R.drawable.green2_circle);
                    match_holder.quote_txt.setTextColor(r.getColor(R.color.green));
                    break;
                case "lose":
                    match_holder.status_img.setImageDrawable(context.getResources().getDrawable(is_decided ? R.drawable.red_circle : R.drawable.red2_circle));
                    match_holder.quote_txt.setTextColor(r.getColor(R.color.red));
                    break;
                case "wait":
                    // A live bet whose game has started gets orange2_circle, a live bet whose game
                    // has not started gets grey_circle, and a bet that is not live gets
                    // orange_circle.
                    match_holder.status_img.setImageResource(is_live ? (is_started ? R.drawable.orange2_circle : R.drawable.grey_circle) : R.drawable.orange_circle);
                    // The quote colour follows the same three cases as the icon above, using fixed
                    // ARGB values.
                    match_holder.quote_txt.setTextColor(is_live ? (is_started ? 0xFFF5A623 : 0xFFD2D2D2) : 0xFFE17D4B);
                    break;
                default:
                    // Any other status falls back to a black circle and black quote text.
                    match_holder.status_img.setImageDrawable(context.getResources().getDrawable(R.drawable.black_circle));
                    match_holder.quote_txt.setTextColor(Color.BLACK);
                    break;
            }

        }
    }


}
