/*
 * Shows a player ranking list, ordered by the sort key of the RankingElement passed in the bundle
 * under "re", or by "profit" when none is passed. The title comes from the same element. Once the
 * activity exists, a card for the logged-in user shows their rank, name, avatar and points, with
 * the rank's text size stepped down as the number gets longer. The card stays hidden unless there
 * is a logged-in user and the element has a nonzero position.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.adapters.RankAdapter;
import com.sylario.objects.RankingElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingListFragment;
import com.brirenex.cavagrande.utils.CopyUtils;

public class RankFragment extends LoadingListFragment<UserElement, RankAdapter> {
    /**
     * Stays null when the bundle has no "re" entry, and then the default title and the "profit"
     * order are used.
     */
    RankingElement ranking=null;
    View your_lay;
    TextView rank_txt, points_txt, title_txt;
    ImageView avatar_img;

    @Override protected RankAdapter getAdapt (int index){return new RankAdapter(aList.get(index));}
    @Override protected void setMainList(ViewGroup view, final int index) {
        View container = view.findViewById(R.id.rank_cont);
        mainList[index] = container.findViewById(getListID(index));
    }
    @Override protected void handleBundle(Bundle intent) {
        if (intent.containsKey("re")) ranking = (RankingElement)intent.getSerializable("re");
    }
    @Override public String fragmentTitle() {return ranking!=null?ranking.title:getString(R.string.ranking);}
    @Override public int START_N() {return 0;}
    @Override public boolean isPaged (){return false;}
    @Override protected int getFragmentID() {return R.layout.fragment_rank;}
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        your_lay = app.findViewById(R.id.your_lay);
        rank_txt = your_lay.findViewById(R.id.rank_txt);
        title_txt = your_lay.findViewById(R.id.title_txt);
        avatar_img = your_lay.findViewById(R.id.avatar_img);
        points_txt = your_lay.findViewById(R.id.points_txt);
        // Hidden first so the card from an earlier call does not stay visible when the conditions
        // below fail.
        your_lay.setVisibility(View.GONE);
        if (API.loggedUser != null && ranking!=null && ranking.position!=0) {
            // A position of -1 keeps the card but hides the rank number, while 0 hides the whole
            // card through the check above.
            rank_txt.setVisibility(ranking.position!=-1?View.VISIBLE:View.GONE);
            rank_txt.setText(ranking.position+"°");
            float textSize = Base.getApp().getResources().getDimension(R.dimen.rank_text_1);
            // Each threshold replaces the previous size, so the last one that matches wins.
            // Example: position 150 passes 9 and 99 but not 999, so it gets rank_text_3. Position
            // 9 already gets rank_text_2.
            if (ranking.position>=9) textSize = Base.getApp().getResources().getDimension(R.dimen.rank_text_2);
            if (ranking.position>=99) textSize = Base.getApp().getResources().getDimension(R.dimen.rank_text_3);
            if (ranking.position>=999) textSize = Base.getApp().getResources().getDimension(R.dimen.rank_text_4);
            if (ranking.position>=9999) textSize = Base.getApp().getResources().getDimension(R.dimen.rank_text_5);
            rank_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            title_txt.setText(API.loggedUser.getName());
            // Clears the old bitmap so a previous avatar is not shown while the loader fetches the
            // new thumbnail.
            avatar_img.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(API.loggedUser.getThumb(), avatar_img);
            points_txt.setText(CopyUtils.getVal(ranking.point));
            your_lay.setVisibility(View.VISIBLE);}
    }

    @Override protected BaseDo listAPI (int i, String from, String to, String... params){
        // With no ranking element the list is ordered by "profit"; otherwise the element's own
        // order key is sent.
        return API.getPlayers().limit(from, to).state("", ranking==null?"profit":ranking.order);
    }

    @Override public String toString() {return "Classifica";}
}
