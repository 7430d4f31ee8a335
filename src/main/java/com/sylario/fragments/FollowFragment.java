/*
 * Shows one player's followers or the players they follow in a single unpaged list. newInstance
 * stores the player id and a flag in the arguments, and handleBundle reads them back. The flag
 * picks both the title and the API call in listAPI.
 */
package com.sylario.fragments;

import android.os.Bundle;

import com.sylario.R;
import com.sylario.adapters.UserFollowAdapter;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.LoadingListFragment;

import java.util.ArrayList;

public class FollowFragment extends LoadingListFragment<UserElement, UserFollowAdapter> {

    public static final String PLAYER_ID = "playerId";
    public static final String FOLLOWERS = "followers";

    String id;
    boolean followers;

    public static FollowFragment newInstance(String playerId, boolean followers) {
        FollowFragment fragment = new FollowFragment();

        Bundle args = new Bundle();
        args.putBoolean(FOLLOWERS, followers);
        args.putString(PLAYER_ID, playerId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleBundle(Bundle b) {
        super.handleBundle(b);

        // Without arguments, the list defaults to followers of player "0".
        followers = b.getBoolean(FOLLOWERS, true);
        id = b.getString(PLAYER_ID, "0");
    }

    @Override
    public boolean isPaged() {
        // Not paged, so the whole list comes from one request.
        return false;
    }

    @Override
    public String fragmentTitle() {
        return getString(followers ? R.string.followers : R.string.following);
    }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_follow;
    }

    @Override
    protected BaseDo listAPI(int page, String offset, String limit, String... search) {
        // Passes the base class's offset and limit to the chosen call. The page and search
        // arguments are not used.
        return (followers ? API.getFollowers(id) : API.getFollowings(id)).limit(offset, limit);
    }

    @Override
    protected UserFollowAdapter getAdapt(ArrayList<UserElement> elements) {
        return new UserFollowAdapter(elements);
    }

    @Override
    public int START_N() {
        // Start index handed to the base list loader.
        return 0;
    }
}
