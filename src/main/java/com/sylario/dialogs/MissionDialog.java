/*
 * Base for mission dialogs: it keeps the achievement, or only its id, in the fragment arguments
 * and runs onElement once the achievement is known. The show overloads build one fragment
 * transaction that removes a given dialog and adds this one with that dialog's achievement.
 * onViewCreated reads the arguments and finds the title views. onActivityCreated then either
 * passes the stored element to onElement or first fetches it by id. skip sends a skip request for
 * the current achievement and closes on success.
 */
package com.sylario.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sylario.R;
import com.sylario.objects.AchievementElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.utils.NetUtils;

public class MissionDialog extends BaseDialogFragment {
    TextView title;
    ImageView imageIcon;
    View titleBar;

    public static final String MISSION_ID = "mission_id";
    public static final String MISSION_ELEMENT = "mission_element";
    private String missionId;
    private AchievementElement element;


    public AchievementElement getAchievement() {
        return element;
    }


    public String getMissionId() {
        return missionId;
    }

    /**
     * Whether the transaction goes on the back stack comes from addToBackStack, which subclasses
     * can override.
     */
    public void show(FragmentManager manager, MissionDialog missionDialog) {
        show(manager, missionDialog, addToBackStack());
    }

    public void show(FragmentManager manager, MissionDialog missionDialog, boolean addToBackStack) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (addToBackStack)
            transaction.addToBackStack(null);
        show(missionDialog, transaction);
    }

    /**
     * The given dialog is removed and this one is added with its achievement in one transaction.
     * If missionDialog is null or has no achievement, show is never reached and the transaction is
     * not committed.
     */
    public void show(MissionDialog missionDialog, FragmentTransaction transaction) {
        if (missionDialog != null) {
            transaction.remove(missionDialog);
            AchievementElement achievement = missionDialog.getAchievement();
            if (achievement != null)
                show(achievement, transaction);
        }
    }

    /**
     * The element is stored in the arguments before DialogFragment.show commits the transaction,
     * so onViewCreated can read it back.
     */
    public void show(AchievementElement element, FragmentTransaction transaction) {
        getBundleArgument().putSerializable(MISSION_ELEMENT, element);
        show(transaction, null);
    }

    public void show(String id, FragmentTransaction transaction) {
        getBundleArgument().putString(MISSION_ID, id);
        show(transaction, null);
    }

    /**
     * Creates the argument bundle on first use, so the id and element setters also work on a
     * dialog built without arguments.
     */
    private Bundle getBundleArgument() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        return bundle;
    }

    /**
     * On success the dialog is dismissed, which uses a subclass's animated dismiss where there is
     * one. A failure whose status message equals the fixed text dismisses and opens the buy screen
     * for diamonds; any other failure leaves the dialog open.
     */
    protected void skip() {
        final API.Do request = API.skipAchievement(getAchievement());
        request.vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (aBoolean != null && aBoolean) {
                    dismiss();
                } else {
                    if (request.getStatusMessage().equals("Diamanti insufficienti")) {
                        dismiss();
                        Nav.buyFragment(null, "diamonds");
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must have been set, by a newInstance factory or one of the show overloads;
        // either key may be absent and then reads as null.
        missionId = getArguments().getString(MISSION_ID);
        element = (AchievementElement) getArguments().getSerializable(MISSION_ELEMENT);

        title = view.findViewById(R.id.title);
        imageIcon = view.findViewById(R.id.imageIcon);
        titleBar = view.findViewById(R.id.titleBar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A stored element is used at once. Otherwise the details are fetched by missionId without
        // cache and stored so getAchievement returns them, and onElement runs when they arrive; a
        // null response leaves the dialog without an element.
        if (element != null) {
            onElement(element);
        } else {
            API.Do request = API.getAchievementDetail(missionId);
            request.vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<AchievementElement>() {
                @Override
                public void onComplete(AchievementElement element) {
                    if (element != null) {
                        MissionDialog.this.element = element;
                        onElement(element);
                    }
                }
            });
        }
    }

    /**
     * Overwrites missionId with the element's id_2 so it matches even when the dialog was opened
     * with an element only. Each view is null-checked because findViewById returns null when a
     * layout lacks that id.
     */
    protected void onElement(AchievementElement element) {
        missionId = element.id_2;

        if (title != null)
            title.setText(element.name);
        if (titleBar != null)
            titleBar.setBackgroundColor(element.getColor());
        if (imageIcon != null)
            element.loadImage(imageIcon);
    }

    protected boolean addToBackStack() {
        return true;
    }
}
