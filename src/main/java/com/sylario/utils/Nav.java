/*
 * Static navigation for the app's activities: enable() stores the current FragmentActivity, and
 * the other methods use it to swap fragments into the content frame, start activities with intent
 * extras, or route a generic click type to a destination. The get...Fragment helpers put arguments
 * into a Bundle. loadFragment then replaces the frame and either adds to the back stack or clears
 * it, depending on the tag. It also sets the title and menu on a MainActivity and reports the
 * screen to analytics. lastFragment remembers the last tag so that loading the same tagged screen
 * twice in a row is skipped. Most methods use app without a null check, so enable() must run
 * first.
 */
package com.sylario.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylario.R;
import com.sylario.activitys.BetActivity;
import com.sylario.activitys.BuyActivity;
import com.sylario.activitys.ChallengeActivity;
import com.sylario.activitys.CompetitionsActivity;
import com.sylario.activitys.GeneralActivity;
import com.sylario.activitys.MainActivity;
import com.sylario.activitys.MessagesActivity;
import com.sylario.activitys.NotificationsActivity;
import com.sylario.activitys.PartnersActivity;
import com.sylario.activitys.PlayActivity;
import com.sylario.activitys.SplashActivity;
import com.sylario.dialogs.PromoDialog;
import com.sylario.fragments.AccountSettingsFragment;
import com.sylario.fragments.BetFragment;
import com.sylario.fragments.BetsUserFragment;
import com.sylario.fragments.BuyFragment;
import com.sylario.fragments.BuyRecapFragment;
import com.sylario.fragments.ChallengeDetailFragment;
import com.sylario.fragments.ChallengesUserFragment;
import com.sylario.fragments.ChampionshipFragment;
import com.sylario.fragments.CompetitionFragment;
import com.sylario.fragments.ConversationFragment;
import com.sylario.fragments.EditUserFragment;
import com.sylario.fragments.EmailCheckFragment;
import com.sylario.fragments.FollowFragment;
import com.sylario.fragments.FreeCoinFragment;
import com.sylario.fragments.FreeDiamondFragment;
import com.sylario.fragments.GroupFragment;
import com.sylario.fragments.JackpotFragment;
import com.sylario.fragments.LoginFragment;
import com.sylario.fragments.MatchFragment;
import com.sylario.fragments.MenuFragment;
import com.sylario.fragments.MessagesFragment;
import com.sylario.fragments.NewsFragment;
import com.sylario.fragments.NotificationSettingsFragment;
import com.sylario.fragments.NotificationsFragment;
import com.sylario.fragments.PartnerFragment;
import com.sylario.fragments.PassUserFragment;
import com.sylario.fragments.PlayBetFragment;
import com.sylario.fragments.PromotionalBuyFragment;
import com.sylario.fragments.RankFragment;
import com.sylario.fragments.RankingsFragment;
import com.sylario.fragments.SearchFragment;
import com.sylario.fragments.SettingsFragment;
import com.sylario.fragments.SigninFragment;
import com.sylario.fragments.UserFragment;
import com.sylario.fragments.WebFragment;
import com.sylario.objects.BetElement;
import com.sylario.objects.BuyElement;
import com.sylario.objects.ChallengeElement;
import com.sylario.objects.MatchElement;
import com.sylario.objects.RankingElement;
import com.sylario.objects.UserElement;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.DialogUtils;
import com.brirenex.cavagrande.utils.NetUtils;

public class Nav {

    /**
     * Extra keys for intents that carry a navigation target. fillCommIntent copies them, and
     * nullIntent removes COMM_ID and COMM_ACTION.
     */
    public static String COMM_ID = "target_id";
    public static String COMM_NAME = "target_name";
    public static String COMM_OBJ = "target_obj";
    public static String COMM_ACTION = "action";
    public static String COMM_PREACTION = "pre_action";
    public static String COMM_SUBACTION = "sub_action";
    /**
     * Start page: home() passes it to GeneralActivity, and getUserFragment stores it in the
     * UserFragment arguments.
     */
    public static String COMM_PAGE = "page";


    /**
     * Tag of the last fragment loaded. When it is empty, the duplicate check in loadFragment is
     * skipped. up() sets it to "" when one entry remains, otherwise to "unknown", which no tag in
     * this class uses.
     */
    public static String lastFragment = "";

    /**
     * Activity that every static method acts on; it is null after disable().
     */
    static FragmentActivity app;

    /**
     * Every call adds a new back-stack listener; nothing here removes one. The listener updates
     * the nav page only on a MainActivity.
     */
    public static void enable(FragmentActivity act){

        // Resetting the tag means the first load in a new activity is never treated as a repeat.
        lastFragment = "";
        app = act;

        // disable() passes null: nothing to listen on
        if(act == null){
            return;
        }

        final FragmentManager fm = act.getSupportFragmentManager();

        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The nav page flag is true only when the back stack is empty and the activity's
                // class is exactly GeneralActivity, not a subclass.
                if(act instanceof MainActivity) ((MainActivity)act).setNavPage(fm.getBackStackEntryCount() == 0  && act.getClass() == GeneralActivity.class);
            }
        });
    }

    public static void disable(){
        enable(null);
    }

    /**
     * True after enable() with a non-null activity, until disable(); up() is the only method here
     * that checks it.
     */
    public static boolean enabled(){
        return app!=null;
    }


    /**
     * The id is stored as a String tag (42 becomes "42") and obj as a data tag on the view itself.
     * The listener reads both at click time, so a later setTag on the same view changes where the
     * click goes.
     */
    public static void setClickable(View v, final String type, long id, Object obj){
        v.setTag(R.id.navtag, "" + id);
        v.setTag(R.id.navdata, obj);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click(type, (String)view.getTag(R.id.navtag), view.getTag(R.id.navdata));
            }
        });
    }

    /**
     * Dispatches on type, which must not be null. For "challenge" the overload is chosen by
     * navdata's runtime class; a "challenge" with any other navdata falls through to the
     * wrong_action toast.
     */
    public static void click(String type, String id, Object navdata){

        if(type.equals("bet")){
            // Non-Boolean navdata is passed as a null comment.
            bet(id, navdata instanceof Boolean ? (Boolean) navdata : null);
        }else if(type.equals("user")){
            user(id, (String)navdata);
        }else if(type.equals("challenge") && navdata instanceof UserElement){
            challenge(id, (UserElement) navdata);
        }else if(type.equals("challenge") && navdata instanceof ChallengeElement){
            challenge(id, (ChallengeElement) navdata);
        }else if(type.equals("challenge") && navdata instanceof String){
            challenge(id, (String)navdata);
        }else if(type.equals("single_message")){
            conversation(id);
        }else if(type.equals("games")){
            // A navdata that is not a MatchElement throws ClassCastException, and null makes
            // match() throw on me.id.
            match((MatchElement) navdata);
        }else if(type.equals("competition")){
            competition(id);
        }else if(type.equals("other")){
            // no navigation for this type
        }else{
            Toast.makeText(app, app.getString(R.string.wrong_action), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Afterwards fillCommIntent finds no id/action pair on this intent and copies no extras from
     * it. COMM_SUBACTION, COMM_NAME and COMM_OBJ stay on the intent.
     */
    public static void nullIntent(Intent i){
        i.setAction(null);
        i.setData(null);
        if(i.getExtras()!=null) {
            i.removeExtra(COMM_ID);
            i.removeExtra(COMM_ACTION);
        }
    }

    public static void fillCommIntent(Intent src_i, Intent dst_i){
        Bundle b = src_i.getExtras();
        // Extras are copied only when both id and action are present, and the optional keys only
        // in that case. Values are read with getString, so a non-String extra is copied as null.
        if(b!=null && b.containsKey(COMM_ID) && b.containsKey(COMM_ACTION)){
            dst_i.putExtra(COMM_ID, b.getString(COMM_ID));
            dst_i.putExtra(COMM_ACTION, b.getString(COMM_ACTION));
            for(String key: new String[]{COMM_SUBACTION, COMM_NAME, COMM_OBJ}){
                if(b.containsKey(key)){
                    dst_i.putExtra(key, b.getString(key));
                }
            }
        }
        // Action and data are carried over only for ACTION_VIEW intents.
        if(Intent.ACTION_VIEW.equals(src_i.getAction())){
            dst_i.setAction(src_i.getAction());
            dst_i.setData(src_i.getData());
        }
    }

    /**
     * Pops one entry per iteration. If the stack is already empty, it finishes the activity,
     * except in a GeneralActivity not showing a UserFragment, where it loads the signed-in user's
     * profile as the root instead.
     */
    public static void up(int count){
        if(enabled()){
            FragmentManager fm = app.getSupportFragmentManager();
            for(int i=0;i<count;i++){
                if(fm.getBackStackEntryCount()==0){
                    if(!(app instanceof GeneralActivity) || frag() instanceof UserFragment) {
                        app.finish();
                    }else{
                        loadFragment(getUserFragment(""+API.getID()), "");
                    }
                }else {
                    // popBackStack is asynchronous, so the entry count read in later iterations of
                    // this loop may not yet reflect earlier pops.
                    fm.popBackStack();
                }
            }
            // The count is read right after the asynchronous pops, so it may still include them.
            lastFragment = fm.getBackStackEntryCount() == 1 ? "" : "unknown";
        }
    }

    /**
     * Passing the current entry count pops every entry; with an empty stack, up(0) does nothing.
     */
    public static void clearBackStack(){
        FragmentManager fm = app.getSupportFragmentManager();
        up(fm.getBackStackEntryCount());
    }

    /**
     * Uses the activity's manager, content_frame and the transition animation.
     */
    public static void loadFragment(BaseFragment f, String tag){
        loadFragment(f, tag, app.getSupportFragmentManager(), R.id.content_frame, true);
    }

    /**
     * The target container comes from the fragment's own getContentFrame().
     */
    public static void loadFragment(BaseFragment f, String tag, FragmentManager fm){
        loadFragment(f, tag, fm, f.getContentFrame(), true);
    }

    /**
     * An empty tag is a root load: the whole back stack is popped and the new fragment is not
     * added to it. Any other tag adds the transaction to the back stack under that tag.
     */
    public static void loadFragment(final BaseFragment f, String tag, final FragmentManager fm, int res_id, boolean animation){

        if(app instanceof MainActivity) {
            ((MainActivity)app).closeDrawers();
            // This check runs before the pops below, so the count still reflects the old stack.
            if (fm.getBackStackEntryCount() == 0 && tag.isEmpty()) {
                ((MainActivity) app).setNavPage(app.getClass() == GeneralActivity.class);

            }
        }

        // Repeating the last non-empty tag returns early: loading "user-7" right after "user-7"
        // does nothing, and no listener is attached.
        if(!lastFragment.equals("") && tag.equals(lastFragment)){
            return;
        }

        // Sets the title and menu once the fragment's activity is created, and removes itself on
        // destroy so the fragment does not keep it.
        f.addEventListener(new BaseFragment.SimpleEventListener(){

            @Override
            public void onActivityCreated() {
                super.onActivityCreated();
                app.setTitle(f.fragmentTitle());
                //aggiorno menu
                if(app instanceof MainActivity) {
                    MainActivity ma = (MainActivity)app;
                    // A fragment that does not implement MenuInterface passes null to setMenu.
                    ma.setMenu(f instanceof MainActivity.MenuInterface ? ((MainActivity.MenuInterface)f).createMenu(ma.getMenuContainer()) : null);
                }
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                f.removeEventListener(this);
            }
        });

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(res_id, f, tag);
        if (animation) ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        if (tag.equals("")){
            // popBackStackImmediate pops synchronously, so the stack is empty before this replace
            // commits and the new fragment ends up at the bottom.
            int count = fm.getBackStackEntryCount();
            for(int i=0;i<count;i++){
                fm.popBackStackImmediate();
            }

            // Clears the selected menu position and redraws the nav bar for a root screen.
            if(app instanceof MainActivity) {
                ((MainActivity) app).menuPos = -1;
                ((MainActivity) app).updateNavbar();
            }

        }else{
            ft.addToBackStack(tag);
        }

        // A commit that throws IllegalStateException is dropped silently, but tracking and
        // lastFragment below still update.
        try {
            ft.commit();
        }catch (IllegalStateException e){}
        track(f);
        lastFragment = tag;
    }

    /**
     * Sends one screen view named obj.toString(), skipped when obj is null or Base.dev is set. The
     * name is built on the calling thread, and the send runs in NetUtils.doAsync.
     */
    public static void track(final Object obj){

        if(obj!=null && !Base.dev) {

            final String sname = obj.toString();

            L.i("Tracking: " + sname);

            NetUtils.doAsync(null, new NetUtils.AsyncAction<Object>() {

                @Override
                public Object onBackgroundExecute() throws Exception {
                    // app is read when the background task runs, not when track was called; the
                    // cast requires the Application to be a Base.
                    Base base = (Base) app.getApplication();
                    Tracker t = base.getTracker(Base.TrackerName.APP_TRACKER);
                    t.setScreenName(sname);
                    t.enableAdvertisingIdCollection(true);
                    t.enableExceptionReporting(false);
                    t.send(new HitBuilders.ScreenViewBuilder().build());
                    return null;
                }
            });
        }
    }


    /**
     * Returns null when disabled or when content_frame is empty. A fragment of another type in the
     * frame makes the cast throw.
     */
    public static BaseFragment frag() {
        if(app==null) return null;
        return (BaseFragment) app.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }


    /**
     * The tag is always "html", so a second web() call right after the first is skipped even with
     * a different page.
     */
    public static void web(String page) {
        BaseFragment f = new WebFragment();
        Bundle b = new Bundle();
        b.putString("page", page);
        f.setArguments(b);
        loadFragment(f, "html");
    }


    public static void home() {
        home(0);
    }

    /**
     * makeRestartActivityTask clears the task and makes GeneralActivity its root. Navigation
     * extras from the current intent are carried over before the page is added.
     */
    public static void home(int page){
        Intent newAct = Intent.makeRestartActivityTask(new Intent(app, GeneralActivity.class).getComponent());
        if(app.getIntent()!=null){
            fillCommIntent(app.getIntent(), newAct);
        }
        newAct.putExtra(COMM_PAGE, page);
        app.startActivity(newAct);
    }

    /**
     * Passes sport as the "sport" extra; null is allowed.
     */
    public static void play(String sport) {
        Base.track("click play button");
        Intent i = new Intent(app, PlayActivity.class);
        i.putExtra("sport", sport);
        app.startActivity(i);
    }

    public static void play() {
       play(null);
    }


    /**
     * Passes a null name and page 0.
     */
    public static UserFragment getUserFragment(String pid){
        return getUserFragment(pid, null, 0);
    }

    public static UserFragment getUserFragment(String pid, String pname, int page) {
        UserFragment f = new UserFragment();
        Bundle b = new Bundle();
        b.putString("pid", pid);
        b.putString("pname", pname);
        b.putInt(Nav.COMM_PAGE, page);
        f.setArguments(b);
        return f;
    }

    public static BetsUserFragment getBetsUserFragment(String pid) {
        BetsUserFragment f = new BetsUserFragment();
        Bundle b = new Bundle();
        b.putString("pid", pid);
        f.setArguments(b);
        return f;
    }

    public static void user(String pid, String pname) {
        user(pid, pname, 0);
    }

    public static void me() {
        user(API.getID(), "", 0);
    }

    /**
     * The tag includes pid, so only reloading the same profile is skipped; another pid loads
     * normally.
     */
    public static void user(String pid, String pname, int page) {
        loadFragment(getUserFragment(pid, pname, page), "user-" + pid);
    }

    /**
     * Each challenge overload starts ChallengeActivity with its own extra names: pid/puser,
     * cid/cdata, bid/bbet or nid.
     */
    public static void challenge() {
        Intent i = new Intent(app, ChallengeActivity.class);
        app.startActivity(i);
    }

    public static void challenge(String pid, UserElement user) {
        Intent i = new Intent(app, ChallengeActivity.class);
        i.putExtra("pid", pid);
        i.putExtra("puser", user);
        app.startActivity(i);
    }

    public static void challenge(String cid, ChallengeElement ce) {
        Intent i = new Intent(app, ChallengeActivity.class);
        i.putExtra("cid", cid);
        i.putExtra("cdata", ce);
        app.startActivity(i);
    }

    public static void challenge(String bid, BetElement be) {
        Intent i = new Intent(app, ChallengeActivity.class);
        i.putExtra("bid", bid);
        i.putExtra("bbet", be);
        app.startActivity(i);
    }

    /**
     * op_id is parsed with Long.parseLong, which throws NumberFormatException on non-numeric text,
     * and is stored under "nid".
     */
    public static void challenge(String op_id, String nid) {
        Intent i = new Intent(app, ChallengeActivity.class);
        i.putExtra("nid", Long.parseLong(op_id));
        app.startActivity(i);
    }

    public static ConversationFragment getConversationFragment(String cid){
        ConversationFragment cf = new ConversationFragment();
        Bundle b = new Bundle();
        b.putString("cid", cid);
        cf.setArguments(b);
        return cf;
    }

    public static void conversation(String op_id) {
        loadFragment(getConversationFragment(op_id), "conv-" + op_id);
    }

    /**
     * The id is stored as a long under "challengeId".
     */
    public static ChallengeDetailFragment getChallengeDetailFragment(long cid){
        ChallengeDetailFragment cf = new ChallengeDetailFragment();
        Bundle b = new Bundle();
        b.putLong("challengeId", cid);
        cf.setArguments(b);
        return cf;
    }

    public static JackpotFragment getJackpotFragment(){
        return new JackpotFragment();
    }

    public static ChallengesUserFragment getChallengesUserFragment(String pid){
        ChallengesUserFragment cf = new ChallengesUserFragment();
        Bundle b = new Bundle();
        b.putString("pid", pid);
        cf.setArguments(b);
        return cf;
    }

    /**
     * page is stored under the "challenge" key.
     */
    public static ChampionshipFragment getChampionshipFragment(int page){
        ChampionshipFragment cf = new ChampionshipFragment();
        Bundle b = new Bundle();
        b.putInt("challenge", page);
        cf.setArguments(b);
        return cf;
    }

    public static void championship(int page) {
        loadFragment(getChampionshipFragment(page), "championships");
    }

    public static MatchFragment getMatchFragment(MatchElement me){
        MatchFragment mf = new MatchFragment();
        Bundle b = new Bundle();
        b.putSerializable("match_element", me);
        mf.setArguments(b);
        return mf;
    }

    public static void match(MatchElement me) {
        loadFragment(getMatchFragment(me), "games-" + me.id);
    }

    public static void competition(String op_id) {
        // Integer.parseInt throws on non-numeric text; the tag uses the prefix "comment-".
        loadFragment(getCompetitionFragment(Integer.parseInt(op_id)), "comment-" + op_id);
    }

    public static BetFragment getBetFragment(String bid, boolean comment){
        return getBetFragment(bid, comment, false);
    }

    public static BetFragment getBetFragment(String bid, boolean comment, boolean hide){
        BetFragment bf = new BetFragment();
        Bundle b = new Bundle();
        b.putString("bid", bid);
        b.putBoolean("comment", comment);
        b.putBoolean("hide", hide);
        bf.setArguments(b);
        return bf;

    }

    /**
     * Root load: clears the back stack.
     */
    public static void playBetFragment(){
        loadFragment(new PlayBetFragment(), "");
    }

    public static void bet(String bid, Boolean comment) {
        bet(bid, comment, false);
    }

    /**
     * A Boolean argument matches putExtra's Serializable overload, so a null comment is stored
     * without unboxing.
     */
    public static void bet(String bid, Boolean comment, boolean hide){
        Intent i = new Intent(app, BetActivity.class);
        i.putExtra("bid", bid);
        i.putExtra("comment", comment);
        i.putExtra("hide", hide);
        app.startActivity(i);
    }
    public static void group() {
        loadFragment(new GroupFragment(), "group");
    }



    public static MessagesFragment getMessagesFragment(){
        return new MessagesFragment();
    }
    public static void messages() {
        Intent i = new Intent(app, MessagesActivity.class);
        app.startActivity(i);
    }

    public static NotificationsFragment getNotificationsFragment(){
        return new NotificationsFragment();
    }
    public static NewsFragment getNewsFragment(){
        return new NewsFragment();
    }
    public static void notifications() {
        Intent i = new Intent(app, NotificationsActivity.class);
        app.startActivity(i);
    }


    public static MenuFragment getMenuFragment(){
        return new MenuFragment();
    }
    public static void menu() {
        loadFragment(getMenuFragment(), "menu");
    }



    /**
     * type is stored under "bid".
     */
    public static PartnerFragment getPartnersFragment(String type){
        PartnerFragment pf = new PartnerFragment();
        Bundle b = new Bundle();
        b.putString("bid", type);
        pf.setArguments(b);
        return pf;
    }

    public static void partners(String type) {
        Intent i = new Intent(app, PartnersActivity.class);
        i.putExtra("bid", type);
        app.startActivity(i);
    }

    /**
     * Followers and following use different tag prefixes, so switching between them for one id is
     * not skipped.
     */
    public static void followers(String id){
        loadFragment(FollowFragment.newInstance(id, true), "followers-"+id);
    }

    public static void following(String id){
        loadFragment(FollowFragment.newInstance(id, false), "followings-"+id);
    }

    public static void settings() {
        loadFragment(new SettingsFragment(), "settings");
    }

    /**
     * The two notification settings screens differ only in the "type" argument, "push" or "mail".
     */
    public static void settingsNotificationPush() {
        BaseFragment f = new NotificationSettingsFragment();
        Bundle b = new Bundle();
        b.putString("type", "push");
        f.setArguments(b);
        loadFragment(f, "settings-notification-push");
    }

    public static void settingsNotificationMail() {
        BaseFragment f = new NotificationSettingsFragment();
        Bundle b = new Bundle();
        b.putString("type", "mail");
        f.setArguments(b);
        loadFragment(f, "settings-notification-mail");
    }

    public static void settingsAccount() {
        loadFragment(new AccountSettingsFragment(), "settings-account");
    }

    public static void editUser() {
        loadFragment(new EditUserFragment(), "edit-user");
    }

    public static void passUser() {
        loadFragment(new PassUserFragment(), "pass-user");
    }

    /**
     * Login and signin are root loads and clear the back stack.
     */
    public static void login() {
        loadFragment(new LoginFragment(), "");
    }

    /**
     * API.loggingOut stays true from here until the listener finishes. The listener clears local
     * state and restarts the task at SplashActivity.
     */
    public static void logout() {

        API.loggingOut = true;

        NetUtils.RequestListener<Boolean> listener = new NetUtils.RequestListener<Boolean>() {
            @Override
            public void onComplete(Boolean data) {
                // The topic name is built from the current id before the preferences are cleared.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("android-user-"+API.getID());
                API.clearSharedPreferences();
                // loggedUser is reset and listeners notified only when the current activity is a
                // MainActivity.
                if (app instanceof MainActivity) {
                    API.loggedUser = null;
                    API.notifyUserDataChange();
                }

                API.PendingBet.clear();
                MainActivity.bets_btn.clear();

                Intent i = Intent.makeRestartActivityTask(new Intent(Base.getApp(), SplashActivity.class).getComponent());
                app.startActivity(i);

                API.loggingOut = false;
            }
        };

        // With no logged user, cleanup runs right away on the calling thread, without a request.
        if(API.loggedUser!=null) {
            API.logout().vai(NetUtils.Origin.WEB_NO_CACHE, listener);
        }else{
            listener.onComplete(true);
        }
    }

    public static void signin() {
        loadFragment(new SigninFragment(), "");
    }


    /**
     * Finishes the current activity, then restarts the task at GeneralActivity through home().
     */
    public static void tutorial() {
        app.finish();
        home();
    }

    /**
     * Puts the tab index and the id to open in the arguments.
     */
    public static RankingsFragment getCompetitionsFragment(int tab, String compid) {
        RankingsFragment can = new RankingsFragment();
        Bundle b = new Bundle();
        b.putInt("tab", tab);
        b.putString("open", compid);
        can.setArguments(b);
        return can;
    }

    public static CompetitionFragment getCompetitionFragment(int compid) {
        CompetitionFragment cf = new CompetitionFragment();
        Bundle b = new Bundle();
        b.putInt("id", compid);
        cf.setArguments(b);
        return cf;
    }


    public static void competitions() {
        Intent i = new Intent(app, CompetitionsActivity.class);
        app.startActivity(i);
    }


    public static BuyFragment getBuyFragment(String open) {
        return getBuyFragment(open, null);
    }

    /**
     * tab may be null; getBuyFragment(open) passes null.
     */
    public static BuyFragment getBuyFragment(String open, String tab) {
        BuyFragment bf = new BuyFragment();
        Bundle b = new Bundle();
        b.putString("open", open);
        b.putString("tab", tab);
        bf.setArguments(b);
        return bf;
    }


    public static void buyFragment(String open, String tab) {
        loadFragment(getBuyFragment(open, tab), "");
    }

    public static PromotionalBuyFragment getPromotionalBuyFragment() {
        return new PromotionalBuyFragment();
    }

    public static void promotionalBuyFragment() {
        loadFragment(getPromotionalBuyFragment(), "");
    }

    public static void buy() {
        Intent i = new Intent(app, BuyActivity.class);
        app.startActivity(i);
    }


    public static void promocode(){
        DialogUtils.showDialog(new PromoDialog());
    }

    /**
     * toUpperCase on a null name throws before any navigation.
     */
    public static void buyRecap(BuyElement buy_element){
        Base.track("click acquista pacchetto " + buy_element.name.toUpperCase());
        // Inside BuyActivity the recap is loaded as a fragment; anywhere else, BuyActivity is
        // started with the element under "buy".
        if(Base.getAct() instanceof BuyActivity) {
            BuyRecapFragment brf = new BuyRecapFragment();
            Bundle b = new Bundle();
            b.putSerializable("be", buy_element);
            brf.setArguments(b);
            loadFragment(brf, "buy-" + buy_element.id);
        }else{
            Intent i = new Intent(Base.getApp(), BuyActivity.class);
            i.putExtra("buy", buy_element);
            app.startActivity(i);
        }
    }

    public static BuyRecapFragment getBuyRecapFragment(BuyElement buy_element){
        BuyRecapFragment brf = new BuyRecapFragment();
        Bundle b = new Bundle();
        b.putSerializable("be", buy_element);
        brf.setArguments(b);
        return brf;
    }


    public static void ranking(RankingElement re) {
        // Competitions open a CompetitionFragment tagged by id. Other rankings open a RankFragment
        // tagged by order. Both receive the element under "re".
        if(re.isCompetition()){

            CompetitionFragment cf = new CompetitionFragment();

            {
                Bundle b = new Bundle();
                b.putSerializable("re", re);
                cf.setArguments(b);
            }

            loadFragment(cf, "competition-" + re.id);
        }else{
            RankFragment rf = new RankFragment();

            {
                Bundle b = new Bundle();
                b.putSerializable("re", re);
                rf.setArguments(b);
            }

            loadFragment(rf, "rank-" + re.order);
        }
    }


    /**
     * Does nothing when disabled or when the frame is empty.
     */
    public static void updateActionBar() {
        BaseFragment f = frag();
        if(f==null) return;
        app.setTitle(f.fragmentTitle());
    }

    public static void openSearch() {
        loadFragment(new SearchFragment(), "search");
    }

    public static void freeCoinFragment(){
        loadFragment(new FreeCoinFragment(), "free-coin");
    }

    public static void freeDiamondFragment(){
        loadFragment(new FreeDiamondFragment(), "free-diamond");
    }

    /**
     * Root load: clears the back stack.
     */
    public static void emailCheckFragment(){
        loadFragment(new EmailCheckFragment(), "");
    }
}
