/*
 * Builds an activity stream in which each row is a bet card topped by a line saying who did what
 * with which bet, plus an optional comment with clickable mentions. The constructor wraps an
 * anonymous BetAdapterRecycler around this adapter's own list, so the bet part of every row is
 * filled by that adapter's binding code on the same view holder. setHolderData binds the bet
 * first, then overwrites the name, avatar, header line and comment with stream data. Full
 * data-change notices from bet_adapter are forwarded with notifyDataSetChanged so this list
 * redraws too.
 */
package com.sylario.adapters;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sylario.R;
import com.sylario.objects.BetElement;
import com.sylario.objects.StreamElement;
import com.sylario.objects.UserfulElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.MathUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import widgets.ActionSpan;

public class StreamAdapter extends OptimizedAdapter<StreamElement> {

    public BetAdapterRecycler bet_adapter;

    public StreamAdapter(ArrayList<StreamElement> list) {
        super(list);
        // Given no data of its own: the count and items below come from this adapter's list, where
        // position n yields the bet of the nth stream element.
        bet_adapter = new BetAdapterRecycler(null) {
            @Override
            public int getItemCount() {
                return StreamAdapter.this.getCount();
            }

            @Override
            public BetElement getItem(int position) {
                return list.get(position).bet;

            }

            @Override
            protected Context getContext() {
                return StreamAdapter.this.getContext();
            }
        };
        // When bet_adapter reports a full change, this adapter is redrawn as well, so both views
        // of the same rows stay in step.
        bet_adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
                super.onChanged();
            }
        });
    }

    @Override
    public void reanimate() {
        super.reanimate();
    }

    @Override
    protected ObjectHolder getHolder(View view, int position) {
        // The layout_bet row view is wrapped in the bet adapter's holder type, so both adapters
        // address the same widgets.
        BetAdapterRecycler.BetViewHolder    holder  = new BetAdapterRecycler.BetViewHolder(view);
        ObjectHolder oh = new ObjectHolder();
        oh.type = getItemViewType(position);
        oh.viewHolder = holder;
        return oh;
    }

    @Override
    protected void setHolderData(ObjectHolder oh, int position) {

        final StreamElement element = getItem(position);
        BetAdapterRecycler.BetViewHolder            holder  = (BetAdapterRecycler.BetViewHolder) oh.viewHolder;
        // The bet fields are bound with the same position as this row, first: the bet card's own
        // author and time lines are then replaced by this row's user and action.
        bet_adapter.onBindViewHolder(holder, position);

        Nav.setClickable(holder.name_txt, "user", element.user_a, element.getName());
        Nav.setClickable(holder.avatar_img, "user", element.user_a, element.getName());
        holder.name_txt.setText(element.getName());
        holder.time_txt.setText(app.getString(R.string.has_played, DateUtils.timeAgo(DateUtils.getGC(element.stamp))));

        holder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(element.getThumb(), holder.avatar_img);

        String action;
        // Picks the header's leading text from the action; an unknown action leaves it empty, so
        // the header starts straight with the bet word.
        if(element.action.equals("comment"))
            action = app.getString(R.string.comment_someone_bet);
        else if(element.action.equals("like"))
            action = app.getString(R.string.like_someone_bet);
        else if(element.action.equals("copy"))
            action = app.getString(R.string.copy_someone_bet);
        else if(element.action.equals("new"))
            action = app.getString(R.string.create_bet);
        else if(element.action.equals("congratulation"))
            action = app.getString(R.string.congratulate_with);
        else
            action = "";

        SpannableStringBuilder header = new SpannableStringBuilder(action);
        int                    nameBStart = 0, nameBEnd = 0;

        // For congratulation the other user's name comes before the bet word: congratulate_with,
        // then the name, then _for_winning_his_, then bet.
        if(element.action.equals("congratulation")) {
            nameBStart = header.length();
            header.append(element.getNameB());
            nameBEnd = header.length();

            header.append(app.getString(R.string._for_winning_his_));
        }


        // betStart to betEnd is the clickable "bet" word.
        int    betStart = header.length();
        header.append(app.getString(R.string.bet));
        int    betEnd = header.length();

        // The other actions put the bet owner's name after "_of_". For "new", nameBStart and nameBEnd
        // stay 0.
        if(!(element.action.equals("new") || element.action.equals("congratulation"))) {
            // For example, a like reads like_someone_bet, bet, _of_, name, with the name range
            // recorded here.
            header.append(app.getString(R.string._of_));
            nameBStart = header.length();
            header.append(element.getNameB());
            nameBEnd = header.length();
        }


        // Tapping the bet word opens the bet identified by element.bet.id_2.
        header.setSpan(new ActionSpan() {
            @Override
            public void onClick(View widget) {
                Nav.click("bet", element.bet.id_2, null);
            }
        }, betStart, betEnd, 0);
        // Skipped for new, whose name range is still 0 to 0 and so would mark nothing.
        if(!element.action.equals("new")) {
            header.setSpan(new ActionSpan() {
                @Override
                public void onClick(View widget) {
                    Nav.click("user", element.user_b+"", element.getNameB());
                }
            }, nameBStart, nameBEnd, 0);
        }

        // Without a LinkMovementMethod the TextView would not route taps to the spans in the
        // header.
        holder.time_txt.setMovementMethod(LinkMovementMethod.getInstance());
        holder.time_txt.setText(header);

        // Mentions are written as [@<user id>] and replaced with clickable user names
        Pattern p = Pattern.compile("\\[\\@([0-9]*)\\]");
        // Html.fromHtml turns the stored comment into plain text first, so mentions are matched in
        // the visible text and markup is dropped.
        Matcher m = p.matcher(Html.fromHtml(element.comment_text).toString());

        SpannableStringBuilder comment = new SpannableStringBuilder();

        while(m.find()) {

            final String            userId = m.group(1);
            String                  realName;
            // Each appendReplacement writes into a fresh buffer the text since the last match plus
            // the name. The name is therefore the last realName.length() characters of comment. For
            // example, "hi [@12]" appends "hi Ann" and the span covers "Ann".
            StringBuffer            sb = new StringBuffer();

            // The mention id is parsed to an int and looked up in API.users; an id with no entry
            // falls back to a label built from the raw id.
            UserfulElement          userElement = API.users.get(MathUtils.getInt(userId));

            if(userElement != null)
                realName = userElement.getName();
            else
                realName = "Utente #" + userId;

            // quoteReplacement keeps a dollar sign or backslash in a name from being read as a
            // group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(realName));

            comment.append(sb.toString());


            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended after the name.
            comment.setSpan(new ActionSpan(){
                @Override
                public void onClick(View widget) {
                    Nav.click("user", userId, realName);
                }
            }, comment.length() - realName.length(), comment.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // appendTail adds the text after the last mention, or the whole comment when there was no
        // mention at all.
        StringBuffer            tail = new StringBuffer();
        m.appendTail(tail);
        comment.append(tail.toString());

        holder.message_txt.setMovementMethod(LinkMovementMethod.getInstance());
        holder.message_txt.setText(comment);
        // An empty comment hides the view so the card shows no blank line.
        holder.message_txt.setVisibility(comment.length() == 0 ? View.GONE : View.VISIBLE);
    }



    @Override
    protected int getLayout(int type) {
        return R.layout.layout_bet;
    }

    /**
     * Every row uses the same type, matching the single layout returned by getLayout.
     */
    @Override
    protected int getType(StreamElement object) {
        return 0;
    }
}
