/*
 * Hosts the app's screens inside one shared shell: a custom action bar, a bottom navigation bar, a
 * left drawer and a blurred search overlay that setContentView builds around any child layout.
 * Bottom-bar taps and the back key go through Nav, and this activity registers itself with Base
 * and Nav in setContentView and again in onResume, so the static get() returns the activity that
 * registered last. Static fields shared by every instance drive a one-minute polling loop for live
 * bets and a show-once no-coin dialog. API listeners are added in setContentView and onStart and
 * removed in onDestroy and onStop. The views are looked up in setContentView, so it must run
 * before the lifecycle methods and public helpers that touch them.
 */
package com.sylario.activitys;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.InterstitialAd;
import com.sylario.R;
import com.sylario.dialogs.NoCoinDialog;
import com.sylario.fragments.BetsFragment;
import com.sylario.fragments.DrawerMenuFragment;
import com.sylario.fragments.GDPRDocument;
import com.sylario.fragments.NotificationsFragment;
import com.sylario.fragments.PlayersFragment;
import com.sylario.fragments.SearchFragment;
import com.sylario.fragments.SettingsFragment;
import com.sylario.objects.BetElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Base;
import com.sylario.utils.L;
import com.sylario.utils.Nav;
import com.sylario.utils.Push;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.utils.BlurUtils;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.NetUtils;
import com.brirenex.cavagrande.utils.Utils;
import com.supersonic.mediationsdk.integration.IntegrationHelper;

import java.util.ArrayList;

import widgets.CustomShowcaseView;

public class MainActivity extends FragmentActivity implements API.PendingBet.PendingBetListener, API.UserUpdateListener {
    public static int PAGE_COUNT = 3;
    /**
     * Set true in onResume and false in onPause, onStop and onDestroy; because it is static, it
     * reflects whichever instance changed it last.
     */
    public static boolean isOn;
    /**
     * True once a polling tick has been posted; startTimer uses it to avoid posting a second
     * chain, and liveStopping turns it back off.
     */
    public static boolean liveStarted = false;
    /**
     * A no-argument Handler binds to the looper of the thread that first initialises this class;
     * the polling ticks run on that looper.
     */
    static Handler handy = new Handler();
    static boolean liveStopping = false;
    /**
     * Each tick polls the live bets and then reposts itself with restart set to true, so the chain
     * repeats every minute until stopTimer's flag is seen.
     */
    static Runnable runny = new Runnable() {

        @Override
        public void run() {
            checkLiveBets();
            startTimer(true);
        }
    };
    /**
     * Time of the last poll in milliseconds; starting at 0 lets the first call get past the
     * one-minute gate.
     */
    private static long lastCheckBetsTime = 0;
    /**
     * Extra bet buttons held by other screens; onPendingBet gives them the same visibility as
     * bet_btn.
     */
    public static ArrayList<View> bets_btn = new ArrayList<>();
    static boolean canPlayBet = true;
    /**
     * Counts bottom-bar navigations for navClick; only the second one can show the interstitial,
     * and since the field is static it keeps counting across instances.
     */
    static int menuChanges = 0;
    /**
     * Counts resumes while a user is logged in and wraps back to 0 when it reaches 3.
     */
    static int resumeCount = 0;
    /**
     * Static, so the no-coin dialog is shown at most once for as long as the class stays loaded,
     * whichever instance shows it.
     */
    public static boolean sNoCoinShowed = false;
    DrawerLayout drawerMenu;
    public LinearLayout load__;
    public View actionbar_lay;
    InterstitialAd mInterstitialAd;
    Dialog dialog;
    /**
     * Index of the highlighted bottom-bar tab in updateNavbar's order (0 coins, 1 competitions, 2
     * news, 3 profile); saved and restored under "lastpos".
     */
    public int menuPos = 0;
    View play_btn, orange_update_dot, competitions_btn, coins_btn, search_btn, bet_btn, news_btn, menu_btn, other_btn, back_btn, navbar_lay, challenges_btn;
    TextView actionbarTitle;
    View dev_txt, offline_txt;
    ViewGroup root;
    ImageView blurred_image;
    ViewGroup menuContainer;
    DrawerMenuFragment drawerMenuFragment;
    Base.NetChangeListener ncl;
    /**
     * True between onStart and onStop; showNoCoinDialog will not open a dialog outside that
     * window.
     */
    private boolean mStarted;
    SearchFragment searchFragment;
    public ShareDialog shareDialog;
    public CallbackManager callbackManager;
    /**
     * Returns the activity last handed to Base.setApp, cast to this class.
     */
    public static MainActivity get() {
        return (MainActivity) Base.getApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntegrationHelper.validateIntegration(this);
        canPlayBet = true;
        // Restores the tab saved by onSaveInstanceState; if the key is missing, the current
        // default of 0 is kept.
        if (savedInstanceState != null)
            menuPos = savedInstanceState.getInt("lastpos", menuPos);
        // Both objects must exist before onActivityResult runs, because it forwards every result
        // to callbackManager, and fbShare registers its callback there.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
    }

    /**
     * If stopTimer has asked for a stop, both flags are cleared and nothing is posted, which ends
     * the chain. Otherwise a tick is posted 60,000 ms later when none is running yet or restart is
     * true. A second startTimer(false) while the chain runs posts nothing, so ticks are not
     * doubled.
     */
    public static void startTimer(boolean restart) {
        if (liveStopping) {
            liveStarted = false;
            liveStopping = false;
            return;
        }
        if (!liveStarted || restart)
            handy.postDelayed(runny,
                    1 * 60 * 1000);
        liveStarted = true;
    }

    /**
     * Only raises a flag and removes no callback, so a tick already posted still runs and polls
     * once more; its startTimer call then sees the flag and ends the chain.
     */
    public static void stopTimer() {
        liveStopping = true;
    }

    /**
     * When the share dialog cannot show link content, nothing happens and the callback is never
     * called. When it can, the result arrives through callbackManager, which onActivityResult
     * feeds.
     */
    public void fbShare(ShareContent link, FacebookCallback<Sharer.Result> callback) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            shareDialog.registerCallback(callbackManager, callback);
            shareDialog.show(link);
        }
    }

    public static void checkLiveBets() {
        // Check at most once a minute
        if (DateUtils.minsDiff(lastCheckBetsTime, System.currentTimeMillis()) < 1)
            return;
        // The time is stored before the login and empty-map checks, so a skipped call still uses
        // up the minute. Storing it 10 ms early makes the next measured gap 10 ms longer, so the
        // timer's next tick 60,000 ms later measures at least a full minute.
        lastCheckBetsTime = System.currentTimeMillis() - 10;
        if (API.loggedUser == null)
            return;
        if (API.liveBets.size() <= 0)
            return;
        // Each pending bet id becomes an indexed parameter: ids 7 and 12 give pendingIds[0]=7 and
        // pendingIds[1]=12, in keySet iteration order.
        API.Do apiRequest = API.getLiveBets();
        for (int i = 0; i < API.liveBets.size(); i++)
            apiRequest.put("pendingIds[" + i + "]", "" + API.liveBets.keySet().toArray()[i]);
        // WEB_NO_CACHE asks for a fresh answer. A null array does nothing. Each returned bet whose
        // id is still in liveBets goes to every listener registered for it, and ids no longer in
        // the map are ignored.
        apiRequest.vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<BetElement[]>() {
            @Override
            public void onComplete(BetElement[] elements) {
                if (elements != null)
                    for (int i = 0; i < elements.length; i++) {
                        if (API.liveBets.containsKey(elements[i].bet_id)) {
                            for (API.OnBetListener listener : API.liveBets.get(elements[i].bet_id))
                                listener.onBet(elements[i]);
                        }
                    }
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so the bar gives up its layout space. hintRankings and
     * checkForGDPR only act while it is visible.
     */
    public void setNavbarVisible(boolean visible) {
        if (visible)
            navbar_lay.setVisibility(View.VISIBLE);
        else
            navbar_lay.setVisibility(View.GONE);
    }

    /**
     * A dynamic page shows the menu button and unlocks the drawer. Any other page shows the back
     * button and locks the drawer closed, so it cannot be swiped open.
     */
    public void setNavPage(boolean dynamicPage) {
        menu_btn.setVisibility(dynamicPage ? View.VISIBLE : View.GONE);
        if (!dynamicPage)
            drawerMenu.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
            drawerMenu.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        back_btn.setVisibility(dynamicPage ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends titles to the custom action bar text view; calling it before setContentView finds
     * actionbarTitle still null.
     */
    @Override
    public void setTitle(CharSequence title) {
        actionbarTitle.setText(title);
    }

    /**
     * Makes the overlay container visible, clears the old blur and shows the search fragment, then
     * snapshots the whole screen and blurs it off the UI thread. root must already be laid out,
     * since Bitmap.createBitmap rejects a width or height of 0.
     */
    public void showSearch() {
        ((View) blurred_image.getParent()).setVisibility(View.VISIBLE);
        blurred_image.setImageBitmap(null);
        getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The app background is painted first, so transparent parts of root come out over the
        // usual background in the snapshot instead of as empty pixels.
        Drawable bgDrawable = getResources().getDrawable(R.drawable.app_background);
        bgDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        bgDrawable.draw(canvas);
        root.draw(canvas);

        new AsyncTask<Bitmap, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Bitmap... params) {
                Bitmap image = params[0];
                // Shrinking to a quarter makes the blur cheaper and widens its effect once the
                // image is stretched back: a 1080x1920 snapshot becomes 270x480 before the
                // radius-25 blur.
                image = Bitmap.createScaledBitmap(image, image.getWidth() / 4,
                        image.getHeight() / 4, false);
                image = BlurUtils.CreateBlurredImage(MainActivity.this, image,
                        25);
                return image;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                blurred_image.setImageBitmap(result);
                blurred_image.setVisibility(View.VISIBLE);
                // Fades the blur in from transparent to opaque over ObjectAnimator's default 300
                // ms.
                ObjectAnimator.ofFloat(blurred_image, "alpha", 0, 1).start();
            };
        }.execute(bitmap);
    }

    /**
     * Shows the interstitial only on the second counted navigation, and only if an ad object is
     * present; clearing the field keeps it from showing twice. Later taps push the counter past 2,
     * so it never fires again while the class stays loaded.
     */
    private void navClick() {
        ++menuChanges;
        if (menuChanges == 2) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show();
                mInterstitialAd = null;
            }
        }
    }

    /**
     * Hides the search fragment at once but fades the blur out. The image goes GONE only when the
     * animated value reaches exactly 0, which is the end value of the 1-to-0 animation.
     */
    public void hideSearch() {
        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
        ObjectAnimator animator = ObjectAnimator.ofFloat(blurred_image, "alpha", 1, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (Float) animator.getAnimatedValue();
                if (value == 0)
                    blurred_image.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    public void setSearchVisibile(boolean value) {
        search_btn.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public boolean isHome() {
        return false;
    }

    /**
     * Ignores any layout as the screen root: the activity_main shell is always inflated first, and
     * layoutResID is only placed inside its content frame. Registering with Base and Nav comes
     * first, so navigation calls made during setup find this activity.
     */
    @Override
    public void setContentView(int layoutResID) {
        Base.setApp(this);
        Nav.enable(this);

        super.setContentView(R.layout.activity_main);

        drawerMenu = findViewById(R.id.drawer_lay);
        drawerMenuFragment = (DrawerMenuFragment) getSupportFragmentManager().findFragmentById(
                R.id.left_drawer_ref);
        drawerMenu.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Each time the drawer opens, the drawer fragment is asked to pick its tab again.
                drawerMenuFragment.autoTab();

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });
        root = findViewById(R.id.root);
        dev_txt = findViewById(R.id.dev_txt);
        // The developer label is visible only when Base.dev is set.
        dev_txt.setVisibility(Base.dev ? View.VISIBLE : View.GONE);
        dev_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        offline_txt = findViewById(R.id.offline_txt);
        bet_btn = findViewById(R.id.bets_btn);
        bet_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openBets();

            }
        });
        search_btn = findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSearch();

            }
        });
        orange_update_dot = findViewById(R.id.orange_update_circle);
        orange_update_dot.setVisibility(View.GONE);
        menu_btn = findViewById(R.id.menu_btn);
        back_btn = findViewById(R.id.back_act_btn);
        actionbar_lay = findViewById(R.id.actionbar_lay);
        actionbarTitle = findViewById(R.id.actionbar_title);
        navbar_lay = findViewById(R.id.navbar_lay);
        play_btn = findViewById(R.id.play_btn);
        coins_btn = findViewById(R.id.coins_btn);
        competitions_btn = findViewById(R.id.competitions_btn);
        challenges_btn = findViewById(R.id.challenges_btn);
        news_btn = findViewById(R.id.news_btn);
        other_btn = findViewById(R.id.other_btn);
        blurred_image = findViewById(R.id.blurred_image);
        menuContainer = findViewById(R.id.menuContainer);
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(
                R.id.search_fragment);
        // Runs at setup so the search screen starts hidden and the blur starts fading to GONE.
        hideSearch();
        actionbarTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean manual = false;

            @Override
            public void onGlobalLayout() {
                // Keep the title centered on screen by padding the shorter side
                if (manual)
                    return;
                // The flag only blocks re-entry while this call is running; it is reset at the
                // end, so every later layout pass recenters again.
                manual = true;
                // Example: on a 1080-wide screen, a title spanning 200 to 1000 leaves a right gap
                // of 80; 200 is larger, so 120 of right padding is added to balance the sides.
                int right = Utils.getScreenWidth() - actionbarTitle.getRight();
                if (actionbarTitle.getLeft() > right)
                    actionbarTitle.setPadding(0, 0, actionbarTitle.getLeft() - right, 0);
                else
                    actionbarTitle.setPadding(right - actionbarTitle.getLeft(), 0, 0, 0);
                manual = false;
            }
        });
        // Needs the four tab buttons found above; it highlights the tab at menuPos.
        updateNavbar();
        menu_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (drawerMenu.isDrawerOpen(Gravity.LEFT))
                    drawerMenu.closeDrawer(Gravity.LEFT);
                else
                    drawerMenu.openDrawer(Gravity.LEFT);

                Base.track("click menu button");
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Nav.up(1);

            }
        });
        // The bottom bar starts hidden; screens turn it on through setNavbarVisible.
        navbar_lay.setVisibility(View.GONE);
        // A layoutResID of 0 or less adds no content, which leaves only the shell. Inflating with
        // a null parent drops the layout's own layout_ parameters, so FrameLayout's default of
        // match_parent in both directions applies when it is added.
        if (layoutResID > 0) {
            FrameLayout layout = findViewById(R.id.content_frame);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflated = inflater.inflate(layoutResID, null);
            layout.addView(inflated);
        }
        play_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Base.track("click bottom bar play");
                Nav.play();
            }
        });
        // Coins, competitions, challenges and profile each count toward the interstitial through
        // navClick; the play button does not.
        coins_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Base.track("click bottom bar coins");
                setFragment(Nav.getBuyFragment(""));
                navClick();
            }
        });
        competitions_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Base.track("click bottom bar rankings");
                setFragment(Nav.getCompetitionsFragment(0, null));
                navClick();
            }
        });
        challenges_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Nav.challenge();
                navClick();
            }
        });
        news_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Base.track("click bottom bar news");
                setFragment(Nav.getNewsFragment());
                navClick();
            }
        });
        other_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFragment(Nav.getUserFragment("" + API.getID()));
                Base.track("click bottom bar profile");
                navClick();
            }
        });
        load__ = findViewById(R.id.loading);
        // When connectivity changes, this toggles the offline label and rebuilds the options menu.
        // On reconnect it refreshes the user only if access was granted, no refresh is already
        // running and no user is loaded, so refreshes are not doubled. The shared net watcher can
        // also ask the activity to finish.
        ncl = new Base.NetChangeListener() {

            @Override
            public void onChange(boolean isConnected) {
                offline_txt.setVisibility(isConnected ? View.GONE : View.VISIBLE);
                supportInvalidateOptionsMenu();
                if (isConnected && API.accessed() && !API.isUserRefreshing() && API.loggedUser == null)
                    API.refreshUser();
            }

            @Override
            public void needClose() {
                finish();
            }
        };
        // Both of these registrations are undone in onDestroy.
        Base.attachNetChangeListener(ncl);
        API.addUserUpdateListener(this);
    }

    public void openBets() {
        PlayBetActivity.startActivity(MainActivity.this);
    }

    public boolean canPlayBet() {
        return true;
    }

    /**
     * Walks the four tab buttons in fixed index order and gives only the one at menuPos the
     * selected background; resource 0 clears the others. A menuPos outside 0 to 3 leaves every tab
     * unselected.
     */
    public void updateNavbar() {
        for (int i = 0; i <= 3; i++) {
            View button = null;
            switch (i) {
                case 0:
                    button = coins_btn;
                    break;
                case 1:
                    button = competitions_btn;
                    break;
                case 2:
                    button = news_btn;
                    break;
                case 3:
                    button = other_btn;
                    break;
                default:
                    break;

            }
            if (button != null) {
                if (i == menuPos) {
                    button.setBackgroundResource(R.drawable.sel_navbar_button);
                } else
                    button.setBackgroundResource(0);

            }
        }
    }

    public boolean hasFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame) != null;
    }

    public void closeDrawers() {
        drawerMenu.closeDrawers();
    }

    /**
     * Every fragment change from this activity goes through Nav with an empty tag.
     */
    public void setFragment(BaseFragment fragment) {
        Nav.loadFragment(fragment, "");
    }

    /**
     * Flushes analytics and detaches the net and user listeners, so shared API state stops calling
     * back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        isOn = false;
        Base.mixpanel.flush();
        Base.detachNetChangeListener(ncl);
        API.removeUserUpdateListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any exception from the current fragment is swallowed, including when Nav.frag() is
            // null, so callbackManager below still gets the result that completes a share.
            Nav.frag().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("lastpos", menuPos);
        savedInstanceState.putBoolean("init", true);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        // Undoes the listener added in onStart, so pending-bet updates are only delivered while
        // this activity is started.
        mStarted = false;
        isOn = false;
        API.PendingBet.removePendingBetListener(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        isOn = false;
        super.onPause();
        AppEventsLogger.deactivateApp(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // Registering again on every resume makes get() and Nav point at the activity in front
        // when several are alive.
        Base.setApp(this);
        Nav.enable(this);
        notificationing();
        isOn = true;
        canPlayBet = canPlayBet();
        if (API.loggedUser != null) {
            try {
                ++resumeCount;
                if (resumeCount >= 3) {

                    resumeCount = 0;
                }
            } catch (Exception | Error e) {
            }
        }
        // Stores the installed versionCode under last_ver whenever it is higher than the saved
        // one. Example: stored 41 and installed 42 writes 42; on a first run the default of -1 is
        // lower, so the version is written. commit writes synchronously.
        try {
            SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
            int versionCode = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionCode;
            int lastVer = prefs.getInt("last_ver", -1);
            if (versionCode > lastVer) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("last_ver", versionCode);
                edit.commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.d("AdWords: " + e.getMessage());
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A visible search screen takes the back key for itself. Otherwise Nav steps up one level
        // before the event goes on to super, and onBackPressed below does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchFragment.isVisible()) {
                hideSearch();
                return true;
            }
            Nav.up(1);
            supportInvalidateOptionsMenu();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Asks the server for the count with filter set to false and shows the dot when it is above 0;
     * a null count leaves the dot as it was. Without API access the dot is simply hidden.
     */
    public void updateNotifications() {
        if (API.accessed()) {
            API.getNotificationsCount()
                    .put("filter", "false")
                    .vai(new NetUtils.RequestListener<Integer>() {
                        @Override
                        public void onComplete(Integer notifications) {
                            if (notifications != null)
                                orange_update_dot
                                        .setVisibility(notifications > 0 ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {
            orange_update_dot.setVisibility(View.GONE);
        }
    }

    /**
     * Posts onPush to the main looper, so it runs after the current resume work finishes, and sets
     * the dot from the cached API.notifications count on the UI thread.
     */
    public void notificationing() {

        BaseFragment frag = Nav.frag();
        if (frag instanceof Push.OnPush) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    ((Push.OnPush) frag).onPush();
                }
            });
        }
        orange_update_dot.post(new Runnable() {

            @Override
            public void run() {
                orange_update_dot.setVisibility(API.notifications > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void showPlayHint() {
        new CustomShowcaseView.Builder(this).autoCloseOnTouch()
                .setTarget(new ViewTarget(play_btn))
                .singleShot(CustomShowcaseView.PLAY_BTN)
                .setContentText(R.string.hint_play_first_bet)
                .setScaleMultiplier(0.8f)
                .build();
    }

    /**
     * canPlayBet() can be overridden; a false result hides every bet button even when a bet is
     * pending. A null pendingBet hides them too.
     */
    @Override
    public void onPendingBet(BetElement pendingBet) {
        BetElement bet = pendingBet;
        if (!canPlayBet())
            bet = null;
        if (bet != null) {
            bet_btn.setVisibility(View.VISIBLE);
            // While an animation is attached no new one starts, so repeated callbacks do not
            // restart the pulse. The button grows to 1.3x around its centre over 300 ms and then
            // reverses once, for 600 ms in all.
            if (bet_btn.getAnimation() == null) {
                Animation anim =
                        new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setInterpolator(new AnticipateOvershootInterpolator());
                anim.setRepeatCount(1);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setDuration(300);

                bet_btn.startAnimation(anim);
            }
        } else
            bet_btn.setVisibility(View.GONE);
        for (View view : bets_btn)
            view.setVisibility(bet != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a new fragment for drawer positions 0 to 3 on every call and returns null for any
     * other position.
     */
    public static BaseFragment menuAt(int position) {
        switch (position) {
            case 0:
                return (new NotificationsFragment());
            case 1:
                return (new BetsFragment());
            case 2:
                return (new SettingsFragment());
            case 3:
                return (new PlayersFragment());
        }
        return null;
    }

    /**
     * A null view clears the container. Otherwise the view is appended without removing earlier
     * ones, so callers clear the container first when they swap menus.
     */
    public void setMenu(View v) {
        if (v == null)
            menuContainer.removeAllViews();
        else
            menuContainer.addView(v);
    }

    /**
     * Shows the competitions hint only to a logged-in user who has already passed the first-open
     * showcase, and only while the bottom bar is visible.
     */
    private void hintRankings() {
        if (API.loggedUser != null && CustomShowcaseView.hasShot(CustomShowcaseView.FIRST_OPEN)
                && navbar_lay.getVisibility() == View.VISIBLE) {
            CustomShowcaseView.Builder builder =
                    new CustomShowcaseView.Builder(this).autoCloseOnTouch()
                            .singleShot(CustomShowcaseView.COMPETITIONS)
                            .setTarget(new ViewTarget(competitions_btn))
                            .setContentText(R.string.hint_discover_best_gamer)
                            .setScaleMultiplier(0.5f);

            builder.build();
        }
    }

    /**
     * The listener is added first and then fed the current pending bet, so the bet button matches
     * the current state right away instead of waiting for the next change.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mStarted = true;
        API.PendingBet.addPendingBetListener(this);
        onPendingBet(API.PendingBet.getPendingBet());
        hintRankings();
        checkForGDPR();
        showNoCoinDialog();
    }

    public ViewGroup getMenuContainer() {
        return menuContainer;
    }

    /**
     * A null user clears the follow list. The fragment is told logged or slogged from
     * API.loggedUser rather than from the argument. Hints, the menu, the no-coin dialog and the
     * notification dot are then refreshed for the new user.
     */
    @Override
    public void onUserUpdate(UserElement userElement) {
        if (userElement == null)
            API.follow.clear();
        BaseFragment frag = Nav.frag();
        if (frag != null) {
            if (API.loggedUser != null)
                frag.logged();
            else
                frag.slogged();
        }
        hintRankings();
        supportInvalidateOptionsMenu();
        showNoCoinDialog();
        updateNotifications();
    }

    /**
     * Skipped with no user, after the first showing, outside onStart to onStop, while finishing,
     * and in the two play activities. The flag is set before the 100 ms delayed post, so calls
     * inside that delay cannot queue a second dialog.
     */
    private void showNoCoinDialog() {
        if (API.loggedUser == null || sNoCoinShowed || !mStarted || isFinishing() || (this instanceof PlayBetActivity) || (this instanceof PlayActivity))
            return;

        sNoCoinShowed = true;
        new Handler().postDelayed(() -> NoCoinDialog.newInstance(false).show(getSupportFragmentManager(), "no-coin"), 100);
    }

    /**
     * Uses the same preconditions as hintRankings, then fetches the documents fresh; a null
     * response shows nothing.
     */
    private void checkForGDPR() {
        if (API.loggedUser == null || !CustomShowcaseView.hasShot(CustomShowcaseView.FIRST_OPEN)
                || navbar_lay.getVisibility() != View.VISIBLE) {
            return;
        }

        API.getGDPRDocuments().vai(NetUtils.Origin.WEB_NO_CACHE, NetUtils.Method.GET, new NetUtils.RequestListener<GDPRDocument[]>() {
            @Override
            public void onComplete(GDPRDocument[] gdprDocuments) {
                if (gdprDocuments == null)
                    return;

                showGDPRDialog(gdprDocuments);
            }
        });
    }

    /**
     * A non-null dialog field blocks a second dialog and is cleared only after saving finishes.
     * The dialog cannot be cancelled, so it stays until the save succeeds. The documents' texts
     * are joined with blank lines, each document gets a checkbox row, and the save button state is
     * worked out once at the start and again on every check change.
     */
    private void showGDPRDialog(GDPRDocument[] documents) {
        if (dialog != null || isFinishing())
            return;

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gdpr);

        TextView policyText = dialog.findViewById(R.id.policy_content);
        TextView saveButton = dialog.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(v -> saveGDPR(documents));

        LinearLayout checkContent = dialog.findViewById(R.id.check_content);

        String content = "";
        for (GDPRDocument document : documents) {
            content = content.concat(document.getContent() + "\n\n");
            addCheckRow(checkContent, document, () -> enableButton(saveButton, documents));
        }
        enableButton(saveButton, documents);
        policyText.setText(content);

        dialog.setCancelable(false);
        dialog.show();
    }

    private void addCheckRow(LinearLayout checkContent, GDPRDocument document, CheckListener listener) {
        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.check_row, checkContent, false);
        CheckBox check = view.findViewById(R.id.check);
        // The listener is attached before the initial setChecked, so a document that is already
        // checked fires it and updates the save button. Its flag on the document is what saveGDPR
        // sends.
        check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            document.setChecked(isChecked);
            listener.onCheck();
        });
        check.setChecked(document.isChecked());

        TextView title = view.findViewById(R.id.title);
        title.setText(document.getName());
        // Tapping the title or the message toggles the checkbox, which goes through the same
        // listener.
        title.setOnClickListener(v -> check.toggle());
        TextView content = view.findViewById(R.id.content);
        // Obligatory documents are marked with an asterisk
        content.setText(document.getMessage() + (document.getObligatory() == 1 ? "*" : ""));
        content.setOnClickListener(v -> check.toggle());

        checkContent.addView(view);
    }

    /**
     * Posts the documents with their checked flags, then dismisses the dialog and clears the field
     * whatever Boolean comes back, which allows checkForGDPR to open it again later.
     */
    private void saveGDPR(GDPRDocument[] documents) {
        API.postGDPR(documents).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    /**
     * Disables the button as soon as an obligatory document (getObligatory() == 1) is unchecked;
     * optional ones never matter. Example: with A obligatory and checked and B optional and
     * unchecked, the button is enabled, and unchecking A disables it. An empty array leaves it
     * enabled.
     */
    private void enableButton(TextView saveButton, GDPRDocument[] documents) {
        for (GDPRDocument doc : documents) {
            if (!doc.isChecked() && doc.getObligatory() == 1) {
                saveButton.setEnabled(false);
                return;
            }

        }
        saveButton.setEnabled(true);
    }

    public interface MenuInterface {

        View createMenu(ViewGroup parent);
    }

    /**
     * Fired by each checkbox row so the save button's enabled state can be worked out again.
     */
    private interface CheckListener {
        void onCheck();
    }

    /**
     * Left empty, so the default finishing step does nothing; the back key is handled in onKeyUp
     * instead.
     */
    @Override
    public void onBackPressed() {
    }
}
