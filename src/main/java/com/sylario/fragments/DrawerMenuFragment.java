/*
 * Builds the side drawer: a header with the logged user's name, avatar and coins, two ListViews of
 * MenuElement entries (coins and settings), and a child NotificationsFragment in the first slot.
 * composeMenu clears and refills both adapters; it runs on activity creation and on every user
 * update reported through the listener registered in onActivityCreated and removed in
 * onDestroyView. Item clicks are dispatched first by which list was clicked, then by the element's
 * key. Showing the notifications slot, or autoTab, marks notifications as read through the API and
 * then refreshes the activity's notification state.
 */
package com.sylario.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.DrawerMenuAdapter;
import com.sylario.objects.MenuElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.sylario.utils.Push;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.Locale;

import widgets.CustomShowcaseView;

public class DrawerMenuFragment extends BaseFragment implements Push.OnPush, android.widget.AdapterView.OnItemClickListener, API.UserUpdateListener {
    /**
     * Keys are compared only inside the switch for the list that was clicked, so a value needs to
     * be distinct only among entries of the same list; mnDELETE and mnBUY_NEXTCOINS share 5 across
     * the two lists.
     */
    public static final int mnSETTINGS = 0;
    public static final int mnRULE = 1;
    public static final int mnTUTORIAL = 2;
    public static final int mnTERMS = 3;
    public static final int mnLOGOUT = 4;
    public static final int mnDELETE = 5;
    public static final int mnBUY_NEXTCOINS = 5;
    public static final int mnFREE_NEXTCOINS = 6;
    public static final int mnINVITE = 7;
    public static final int mnACADEMY = 8;

    @Override
    protected int getFragmentID() {
        return R.layout.drawer_menu;
    }

    @Override
    public String toString() {
        return "Menu";
    }
    @Override
    protected int[] listIds() {
        // Index 0 is the notifications container, which hideView and showView handle separately;
        // indexes 1 and 2 are the two menu lists.
        return new int[]{
                R.id.drawer_list_1,
                R.id.drawer_list_2,
                R.id.drawer_list_3,
        };
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        API.removeUserUpdateListener(this);
    }
    TextView name_txt, coin_txt;
    ImageView avatar_img;
    View user_btn;
    NotificationsFragment notificationsFragment;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up by container id; it can be null, and hideView and showView check for that
        // before committing transactions.
        notificationsFragment = (NotificationsFragment) getChildFragmentManager().findFragmentById(R.id.drawer_list_1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lists, adapters, header views and the user listener are set up only when isLayingOut()
        // is true; composeMenu below runs either way.
        if (isLayingOut()) {
            coinsList = root.findViewById(R.id.drawer_list_2);
            settingsList = root.findViewById(R.id.drawer_list_3);

            coinsList.setAdapter(coinsAdapter = new DrawerMenuAdapter());
            settingsList.setAdapter(settingsAdapter = new DrawerMenuAdapter());
            coinsList.setOnItemClickListener(this);
            settingsList.setOnItemClickListener(this);
            name_txt = root.findViewById(R.id.name_txt);
            avatar_img = root.findViewById(R.id.avatar_img);

            coin_txt = root.findViewById(R.id.coin_txt);
            user_btn = root.findViewById(R.id.user_btn);
            API.addUserUpdateListener(this);
        }

        composeMenu();
    }

    private MenuElement addMenu(DrawerMenuAdapter where, int res, String text, int key) {
        return addMenu(where, new MenuElement(res, text), key);
    }

    private MenuElement addMenu(DrawerMenuAdapter where, MenuElement m, int key) {
        // The key is set before the element is added so onItemClick can switch on it; the element
        // is returned to the caller.
        m.setKey(key);
        where.add(m);
        return m;

    }

    ListView coinsList, settingsList;
    DrawerMenuAdapter coinsAdapter, settingsAdapter;

    private void resetMenu() {
        coinsAdapter.clear();
        settingsAdapter.clear();
    }

    private void composeMenu() {
        // Clearing first lets composeMenu run repeatedly, as on each user update, without
        // duplicating entries.
        resetMenu();

        addMenu(settingsAdapter, R.drawable.impostazioniicon, getString(R.string.menu_category_settings), mnSETTINGS);
        addMenu(settingsAdapter, R.drawable.regolamento_icon, getString(R.string.menu_category_rule), mnRULE);
        addMenu(settingsAdapter, R.drawable.tutorial_icon, getString(R.string.restart_tutorial), mnTUTORIAL);
        addMenu(settingsAdapter, R.drawable.t_c_icon, getString(R.string.terms), mnTERMS);
        addMenu(settingsAdapter, R.drawable.logout_icon, getString(R.string.menu_user_logout), mnLOGOUT);

        addMenu(coinsAdapter, R.drawable.nextcoinsbutton, getString(R.string.buy_coins), mnBUY_NEXTCOINS);
        addMenu(coinsAdapter, R.drawable.icon_gratis, getString(R.string.get_free), mnFREE_NEXTCOINS);
        // The invite entry is added only when the Messenger message dialog can show a link share
        // on this device.
        if (MessageDialog.canShow(ShareLinkContent.class)) {
            addMenu(coinsAdapter, R.drawable.addfriend_icon, getString(R.string.invite_friends), mnINVITE);
        }

        onPush();

        // A logged user fills the header and makes it open their own profile; otherwise the
        // profile button is hidden and the name and avatar are blanked.
        if (API.loggedUser != null) {
            name_txt.setText(API.loggedUser.getName());

            ImageLoader.getInstance().displayImage(API.loggedUser.getThumb(), avatar_img);
            coin_txt.setText(CopyUtils.getVal(API.loggedUser.coin));

            user_btn.setVisibility(View.VISIBLE);
            user_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Base.track("click my profile link");
                    ((MainActivity) app).setFragment(Nav.getUserFragment("" + API.loggedUser.id));
                }
            });
        } else {
            user_btn.setVisibility(View.GONE);
            name_txt.setText("");
            ImageLoader.getInstance().displayImage("", avatar_img);
        }

        // Both adapters are notified once, after all entries have been added.
        coinsAdapter.notifyDataSetChanged();
        settingsAdapter.notifyDataSetChanged();

        // Being logged out also empties API.follow.
        if (API.loggedUser == null) {
            API.follow.clear();
        }
    }

    public void autoTab() {
        clearNotifications();
        // Marks notifications read, then clicks the first tab button so that tab 0, the
        // notifications slot, is selected.
        root.findViewById(radioIds()[0]).performClick();
    }

    /**
     * The read request is sent only when API.accessed() is true; on completion the activity's
     * notifications are refreshed, and any exception from that refresh is caught and dropped.
     */
    private void clearNotifications() {
        // SEGNO LE NOTIFICHE COME LETTE
        if (API.accessed())
            API.setNotificationsRead().vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                @Override
                public void onComplete(Boolean result) {
                    try {
                        MainActivity.get().updateNotifications();
                    } catch (Exception e) {
                    }
                }
            });
    }
    @Override
    protected void hideView(int from) {
        // Slot 0 is a child fragment rather than a plain view, so it is hidden or shown through a
        // fragment transaction; every other slot uses the base behaviour.
        if (from == 0) {
            if (notificationsFragment != null)
                getChildFragmentManager().beginTransaction().hide(notificationsFragment).commit();
        } else
            super.hideView(from);
    }

    @Override
    protected void showView(int which) {
        if (which == 0) {
            if (notificationsFragment != null){
                getChildFragmentManager().beginTransaction().show(notificationsFragment).commit();
                // Opening the notifications slot also marks them read.
                clearNotifications();
            }
        } else
            super.showView(which);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        onPush();
    }

    @Override
    public void onPush() {
        int notificationNumber = API.notifications;
        if (notificationNumber>0) {
            String s = "" + notificationNumber;
        }
    }

    private void loadFragment(BaseFragment d) {
        Nav.loadFragment(d, d.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MenuElement mn = (MenuElement) adapterView.getItemAtPosition(i);

        // Both switches test the same mn.key, so the list check decides which meaning a key has.
        if (adapterView == settingsList) {
            switch (mn.key) {
                case mnSETTINGS:
                    loadFragment(new SettingsFragment());
                    break;

                case mnLOGOUT:
                    // API.loggingOut stops a second tap from starting another logout while one is
                    // in progress.
                    if (!API.loggingOut) {
                        Toast.makeText(app, R.string.logging_out, Toast.LENGTH_SHORT).show();
                        Nav.logout();
                    }
                    break;
                case mnRULE:
                case mnTERMS:
                    // Rules and terms open the same policy page in a browser, with the device
                    // language code, such as "it", appended as the lang parameter.
                    String url = "https://www.website.example/policy?lang=" + Locale.getDefault().getLanguage();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    break;
                case mnTUTORIAL:
                    // Resets the stored showcase state so the tutorial hints appear again, then
                    // opens the user's own profile; this relies on API.loggedUser being set.
                    CustomShowcaseView.resetStore();
                    ((MainActivity) getActivity()).setFragment(Nav.getUserFragment("" + API.loggedUser.id));
                    break;
                case mnDELETE:
                    // prepareDeleteUrl may return null, and openUrl ignores that.
                    String deleteUrl = prepareDeleteUrl();
                    openUrl(deleteUrl);
                    break;

            }
        }

        if (adapterView == coinsList) {
            switch (mn.key) {
                case mnBUY_NEXTCOINS:
                    Base.track("click ottieni nextcoins from menu");
                    ((MainActivity) app).setFragment(Nav.getBuyFragment(""));
                    break;
                case mnFREE_NEXTCOINS:
                    Base.track("click ottieni nextcoins gratis from menu");
                    Nav.freeCoinFragment();
                    break;
                case mnINVITE:
                    // The referral link is BASE_URL plus "/referral/" and the logged user's
                    // username, sent through the Messenger message dialog.
                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(API.BASE_URL + "/referral/" + API.loggedUser.username));
                    MessageDialog.show(app, builder.build());
                    break;
            }
        }

    }

    private String prepareDeleteUrl() {
        // Returns null without a context, or when the stored user_id or token from the private
        // "settings" preferences is missing or empty; otherwise both values go into the query
        // string of the account deletion page.
        if (getContext() == null) return null;
        SharedPreferences prefs = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", "");
        String token = prefs.getString("token", "");
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) return null;
        return "https://dev.website.example/delete-account?i=" + userId + "&t=" + token;
    }

    private void openUrl(String url) {
        // TextUtils.isEmpty covers both null and "", so a missing URL starts no activity.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onUserUpdate(UserElement userElement) {
        // Any user change rebuilds the whole menu and header.
        composeMenu();
    }
}
