/*
 * A UserElement shown as one row in a list of users that can be challenged. getLayout names the
 * row layout, and getViewHolder looks up the row's views once and bundles them. setView must
 * receive that same holder, since it casts to ViewHolder, and binds the name, avatar and challenge
 * button for this user. A tap on the button selects this user only while Base.getApp() is a
 * ChallengeActivity.
 */
package com.sylario.objects;

import android.view.View;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sylario.R;
import com.sylario.activitys.ChallengeActivity;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.adapters.ElementAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeUserElement extends UserElement {

    public ChallengeUserElement(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * Entries that fail to parse are swallowed, leaving null slots.
     */
    public static ChallengeUserElement[] getArray(JSONArray array) {
        ChallengeUserElement[] elements = new ChallengeUserElement[array.length()];
        for (int a = 0; a < elements.length; a++) {
            try {
                elements[a] = new ChallengeUserElement(array.getJSONObject(a));
            } catch (Exception e) {
            }
        }

        return elements;
    }

    @Override
    public Object getViewHolder(View view, int position) {
        ViewHolder holder = new ViewHolder();

        holder.title_txt = view.findViewById(R.id.title_txt);
        holder.challenge_btn = view.findViewById(R.id.challenge_btn);
        holder.avatar_img = view.findViewById(R.id.avatar_img);

        holder.root = view;

        return holder;
    }

    @Override
    public void setView(ElementAdapter<?> parent, Object viewHolderObj, int position) {
        ViewHolder holder = (ViewHolder)viewHolderObj;
        holder.title_txt.setText(getName());
        // Clearing the avatar before the asynchronous load keeps a reused row from showing the
        // previous user's picture.
        holder.avatar_img.setImageBitmap(null);
        ImageLoader.getInstance().displayImage(getThumb(), holder.avatar_img);
        // A new listener is set on every bind, so a reused button always acts on the element
        // currently bound to it.
        holder.challenge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored only when Base.getApp() is a ChallengeActivity, which
                // then goes on to the jackpot. Otherwise the tap does nothing.
                if (Base.getApp() instanceof ChallengeActivity) {
                    ((ChallengeActivity)Base.getApp()).setUser(ChallengeUserElement.this);
                    Nav.loadFragment(Nav.getJackpotFragment(), "jackpot");
                }
            }
        });
        Nav.setClickable(holder.root, "user", id, getName());
    }

    @Override
    public int getLayout(int caller) {
        return R.layout.layout_challenge_user;
    }

    /**
     * Holds the views found by getViewHolder, so setView does not look them up again.
     */
    public static class ViewHolder {
        public TextView title_txt;
        public TextView challenge_btn;
        public RoundedImageView avatar_img;
        public View root;
    }
}
