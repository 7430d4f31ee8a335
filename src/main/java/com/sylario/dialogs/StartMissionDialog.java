/*
 * Shows one achievement mission and lets the user start or skip it. Once the parent dialog hands
 * over an AchievementElement through onElement, the views are filled with its description, skip
 * cost, name, colour, icon and progress, and the loading view is hidden. The play button routes by
 * the mission's type: quiz and history missions open a QuizMissionDialog, play missions jump to
 * the play screen, and social missions go through social(), which picks a destination by
 * actionType. The skip button calls the inherited skip(). View fields are bound only in
 * onViewCreated, so onElement depends on that having run first.
 */
package com.sylario.dialogs;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.sylario.R;
import com.sylario.objects.AchievementElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;

public class StartMissionDialog extends MissionDialog {

    /**
     * Bound in onViewCreated and null before it.
     */
    View close, skip, bottomNav, loading, progressLay;
    TextView description, play, skipValue, subtitle, progressQuantity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_mission_dialog, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        close = v.findViewById(R.id.close);
        description = v.findViewById(R.id.description);
        play = v.findViewById(R.id.play);
        skip = v.findViewById(R.id.skip);
        // title is not declared in this class, so it is an inherited field.
        title = v.findViewById(R.id.title);
        subtitle = v.findViewById(R.id.subtitle);
        skipValue = v.findViewById(R.id.skip_value);
        bottomNav = v.findViewById(R.id.bottom_nav);
        loading = v.findViewById(R.id.loading);
        progressLay = v.findViewById(R.id.progressLay);
        progressQuantity = v.findViewById(R.id.progressQuantity);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until an achievement is set, and any type other than the four
                // listed is ignored and leaves the dialog open.
                if (getAchievement() != null) {
                    switch (getAchievement().type) {
                        case "QUIZ":
                        case "HISTORY": {
                            // Unlike the PLAY branch, no dismiss() follows, so this dialog is not
                            // closed here.
                            new QuizMissionDialog().show(getFragmentManager(), StartMissionDialog.this);
                            break;
                        }
                        case "PLAY": {
                            Nav.play();
                            dismiss();
                            break;
                        }
                        case "SOCIAL": {
                            social();
                            break;
                        }
                    }
                }
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });

    }

    /**
     * Navigates to the screen matching the achievement's actionType and then dismisses, even when
     * the actionType matches none of the cases. It is reached only after the non-null check in the
     * play listener.
     */
    private void social() {
        switch (getAchievement().actionType) {
            case "FACEBOOK_CONNECT": {
                Nav.settings();
                break;
            }
            case "JOIN_COMPETITION": {
                Nav.loadFragment(Nav.getCompetitionsFragment(0, null), "competitions");
                break;
            }
            case "COMPLETE_PROFILE": {
                Nav.editUser();
                break;
            }
            case "BUY_NEXTCOINS": {
                Nav.loadFragment(Nav.getBuyFragment(null), "buy");
                break;
            }
            case "SHARE_BET":
            case "LIKE_BET":
            case "COPY_BET":
            case "COMMENT_BET": {
                Nav.loadFragment(Nav.getNewsFragment(), "news");
                break;
            }
            case "FOLLOW_USER": {
                // Passes the literal key "serie-a-cup" and the tag "competition", whereas
                // JOIN_COMPETITION passes null and "competitions".
                Nav.loadFragment(Nav.getCompetitionsFragment(0, "serie-a-cup"), "competition");
                break;
            }
            case "INVITE_FRIEND": {
                // Builds the link as BASE_URL + "/referral/" + username, so a user "u1" shares
                // BASE_URL/referral/u1 through the Facebook SDK's message dialog.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(API.BASE_URL + "/referral/" + API.loggedUser.username))
                        .build();
                MessageDialog.show(getActivity(), content);
                break;
            }
        }
        dismiss();
    }

    @Override
    protected void onElement(AchievementElement el) {
        super.onElement(el);
        loading.setVisibility(View.GONE);
        description.setText(Html.fromHtml(el.description));
        // Concatenating with "" turns the cost into text; passing a number to setText(int) would
        // be read as a string resource id.
        skipValue.setText("" + el.skipCost);
        title.setText(el.name);
        // Close starts hidden and is shown again only for HISTORY and QUIZ missions.
        close.setVisibility(View.INVISIBLE);

        switch (el.type) {
            case "PLAY":
            case "SOCIAL": {
                subtitle.setText(el.name);
                break;
            }
            case "HISTORY":
            case "QUIZ": {
                subtitle.setText(R.string.start_now_2);
                close.setVisibility(View.VISIBLE);
                break;
            }
        }

        // A completed mission overrides whichever subtitle the type switch set, and forces the
        // subtitle visible.
        if (el.isCompleted()) {
            subtitle.setText(R.string.end_dialgo_compliments);
            subtitle.setVisibility(View.VISIBLE);
        }

        // Only these three actionTypes label the button close; any other gets start. The click
        // still routes by type, not by this label.
        switch (el.actionType) {
            case "NEW_FOLLOWER":
            case "LIKE_RECEIVED":
            case "COPY_RECEIVED": {
                play.setText(R.string.close);
                break;
            }
            default: {
                play.setText(R.string.start);
            }
        }

        title.setBackgroundColor(el.getColor());
        el.loadImage(imageIcon);
        // Completed missions hide the bottom bar and progress row; otherwise the progress row
        // shows only when getProgress() returns non-empty text, which is rendered as HTML.
        if (el.isCompleted()) {
            bottomNav.setVisibility(View.GONE);
            progressLay.setVisibility(View.GONE);
        } else {
            bottomNav.setVisibility(View.VISIBLE);
            String progress = el.getProgress();
            progressLay.setVisibility(progress.isEmpty() ? View.GONE : View.VISIBLE);
            progressQuantity.setText(Html.fromHtml(progress));
        }
    }
}
