/*
 * Shows a player's profile as a header above a set of tabs, with the player picked by the pid
 * argument. headAPI builds the request for that player and headPost renders the returned
 * UserElement into the header. onUserUpdate refreshes the coin, diamond, level and experience
 * widgets from the logged-in user whenever the API notifies listeners. While a scrollable tab is
 * visible, its scroll view is watched through a ViewTreeObserver so the header slides up with the
 * content, and the tab's top padding grows by the header height. One-time showcase hints point
 * either at the follow button or at the coin counter.
 */
package com.sylario.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.fragments.BaseFragment;
import com.brirenex.cavagrande.fragments.TabHostFragment;
import com.brirenex.cavagrande.objects.TabElement;
import com.brirenex.cavagrande.utils.CopyUtils;
import com.brirenex.cavagrande.utils.ImageUtils;
import com.brirenex.cavagrande.utils.NetUtils;
import com.brirenex.cavagrande.utils.Utils;

import widgets.CustomListView;
import widgets.CustomRecyclerView;
import widgets.CustomShowcaseView;

public class UserFragment extends TabHostFragment implements API.UserUpdateListener {

    TextView nextcoin_txt, level;
    SeekBar bar;
    Button challenge_btn;
    ImageView avatar_img;
    UserElement user;
    /**
     * Player id from the arguments, read as a string and compared as a string against the logged
     * user's id.
     */
    String pid = "";
    TextView name_txt, followers_txt, following_txt;
    ToggleButton follow_btn;
    View play_btn, coins_lay;
    TextView nextLevel, actualLevel, diamond, status;
    View header;
    /**
     * Scroll container of the visible tab, plus the observer the scroll listener was registered
     * on; changeScrollableView keeps the two in step.
     */
    ViewGroup scrollableView;
    ViewTreeObserver observer;
    ShowcaseView firstTime;
    TextView rank_txt;
    /**
     * Guards showHint so this instance builds at most one showcase, even though showHint runs on
     * every headPost and onUserUpdate.
     */
    boolean wasShown;
    /**
     * Mirrors the tab's scroll offset onto the header: content scrolled by 120px moves the header
     * up by 120px. Custom list and recycler views are asked for their own offset; any other
     * ViewGroup uses getScrollY.
     */
    ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            // Null before any scrollable tab appears and after onDestroyView.
            if (scrollableView == null) return;
            int y;

            if (scrollableView instanceof CustomListView)
                y = ((CustomListView) scrollableView).getListScrollY();
            else if (scrollableView instanceof CustomRecyclerView)
                y = ((CustomRecyclerView) scrollableView).getRecyclerScrollY();
            else
                y = scrollableView.getScrollY();

            header.setTranslationY(-y);
        }
    };

    @Override
    protected void handleBundle(Bundle extras) {
        super.handleBundle(extras);
        pid = extras.getString("pid", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before setTabs because pid decides which tabs exist.
        handleBundle(getArguments());

        // The own profile gets a missions tab in front of stats and bets; another player's profile
        // gets only stats and bets. Every tab receives the same arguments, so each sees the same
        // pid.
        if (pid.equals(API.getID())) {
            setTabs(new TabElement[]{
                    new TabElement(getString(R.string.missions), MissionUserFragment.class, getArguments()),
                    new TabElement(getString(R.string.tab_stats), StatsUserFragment.class, getArguments()),
                    new TabElement(getString(R.string.bets), BetsUserFragment.class, getArguments())
            });
        } else {
            setTabs(new TabElement[]{
                    new TabElement(getString(R.string.tab_stats), StatsUserFragment.class, getArguments()),
                    new TabElement(getString(R.string.bets), BetsUserFragment.class, getArguments())
            });
        }

        // The superclass inflates the tab host layout; the layout chosen by getHeader is then
        // inflated into its header container, which is why the lookups below search that
        // container.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        header = view.findViewById(R.id.header);
        ViewGroup headerContainer = view.findViewById(R.id.headerContainer);
        LayoutInflater.from(getContext()).inflate(getHeader(), headerContainer, true);

        // The two header layouts need not contain the same views: bar, nextcoin_txt, diamond,
        // status, challenge_btn, actualLevel and nextLevel are null-checked before later use.
        name_txt = headerContainer.findViewById(R.id.name_txt);
        avatar_img = headerContainer.findViewById(R.id.avatar_img);
        rank_txt = headerContainer.findViewById(R.id.rank_txt);
        coins_lay = headerContainer.findViewById(R.id.coins_lay);
        followers_txt = headerContainer.findViewById(R.id.followers_txt);
        following_txt = headerContainer.findViewById(R.id.following_txt);
        nextcoin_txt = headerContainer.findViewById(R.id.nextcoin_txt);
        diamond = headerContainer.findViewById(R.id.diamond);
        follow_btn = headerContainer.findViewById(R.id.follow_btn);
        challenge_btn = headerContainer.findViewById(R.id.challenge_btn);
        play_btn = headerContainer.findViewById(R.id.play_btn);
        nextLevel = headerContainer.findViewById(R.id.nextLevel);
        actualLevel = headerContainer.findViewById(R.id.actualLevel);
        level = headerContainer.findViewById(R.id.level);
        status = headerContainer.findViewById(R.id.status);
        bar = headerContainer.findViewById(R.id.seekBar);


        avatar_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full photo rather than the thumbnail shown in the header, and does
                // nothing until headPost has set user.
                if (user != null)
                    ImageUtils.openImageViewer(app, new String[]{user.getPhoto()}, avatar_img);
            }
        });


        ((View) followers_txt.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses pid rather than the loaded user, so the follower list opens even before the
                // request returns; the click is bound to the count's parent row.
                Nav.followers(pid);
            }
        });

        ((View) following_txt.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.following(pid);
            }
        });

        if (bar != null) {
            // onUserUpdate sets progress directly from the logged user's exp, so exp is read on
            // this 0 to 100 scale.
            bar.setMax(100);
            // the bar only shows progress, it must not react to touches
            bar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with removeUserUpdateListener in onDestroyView, so update callbacks stop once the
        // views are gone.
        API.addUserUpdateListener(this, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        API.removeUserUpdateListener(this);
        // Detaches the scroll listener and clears scrollableView, so a late scroll callback
        // returns early.
        changeScrollableView(null);
    }

    @Override
    protected void tabSelected(final TabElement element) {
        // Tabs are cast to BaseFragment; only those that implement ScrollableInterface drive the
        // header offset.
        final BaseFragment tab = (BaseFragment) element.instantiated;
        Nav.track(tab);

        if (tab instanceof ScrollableInterface) {


            // Rebinds the header to this tab's scroll view when the tab is created or shown again.
            // The listener removes itself when the tab is hidden or destroyed, so listeners added
            // on repeated selections do not pile up.
            tab.addEventListener(new SimpleEventListener() {


                @Override
                public void onHiddenChanged(boolean hidden) {
                    super.onHiddenChanged(hidden);

                    if (!hidden) {
                        changeScrollableView(((ScrollableInterface) tab).getScrollableView());
                        // Runs the scroll callback once, so the header jumps to the new tab's
                        // offset instead of keeping the previous tab's.
                        listener.onScrollChanged();
                    } else
                        tab.removeEventListener(this);
                }

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    tab.removeEventListener(this);
                }



                @Override
                public void onViewCreated(View view, Bundle savedInstanceState) {
                    super.onViewCreated(view, savedInstanceState);
                    changeScrollableView(((ScrollableInterface) tab).getScrollableView());

                    // A height of zero means the header has not been laid out yet. In that case
                    // the padding is applied after the first global layout, and that one-shot
                    // listener then removes itself.
                    if (header.getHeight() > 0)
                        adjustScrollPadding();
                    else {
                        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The padding is skipped once the fragment is being removed.
                                if (!isRemoving())
                                    adjustScrollPadding();
                                // removeOnGlobalLayoutListener exists only from API 16; older
                                // releases need the deprecated removeGlobalOnLayoutListener.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
                    }
                    // Hands the current user to the newly created tab; user is still null if
                    // headPost has not run yet.
                    if (tab instanceof API.UserUpdateListener)
                        ((API.UserUpdateListener) tab).onUserUpdate(user);
                }
            });

        }
    }

    /**
     * Moves the scroll listener from the old scroll view to the new one. Removal prefers the
     * observer captured at registration and falls back to the view's current observer once that
     * one is no longer alive. Passing the current view does nothing, and null only detaches. The
     * argument must be a ViewGroup because of the cast.
     */
    private void changeScrollableView(View v) {
        if (scrollableView != v) {
            if (scrollableView != null) {
                if (observer.isAlive())
                    observer.removeOnScrollChangedListener(listener);
                else
                    scrollableView.getViewTreeObserver().removeOnScrollChangedListener(listener);
            }

            scrollableView = (ViewGroup) v;
            if (scrollableView != null) {
                observer = scrollableView.getViewTreeObserver();
                observer.addOnScrollChangedListener(listener);
            } else
                observer = null;
        }
    }

    /**
     * Pushes the tab's content below the header, then realigns the header with the current scroll.
     * Example: an original top padding of 8 and a measured header of 300 give 308, on the first
     * call and on every later call, because the stored tag keeps 8 as the base.
     */
    private void adjustScrollPadding() {
        int l = scrollableView.getPaddingLeft();
        int r = scrollableView.getPaddingRight();
        int t = scrollableView.getPaddingTop();
        int b = scrollableView.getPaddingBottom();

        // remember the original top padding so the header height is not added twice
        if (scrollableView.getTag(R.id.top_padding) == null) {
            scrollableView.setTag(R.id.top_padding, t);
        } else {
            t = (int) scrollableView.getTag(R.id.top_padding);
        }

        // Exact screen width with an UNSPECIFIED height spec yields the header's natural height.
        header.measure(View.MeasureSpec.makeMeasureSpec(Utils.getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Asks for another header layout pass one second later; the padding below uses the
        // measurement taken now.
        header.postDelayed(new Runnable() {
            @Override
            public void run() {
                header.requestLayout();
            }
        }, 1000);

        scrollableView.setPadding(l, t + header.getMeasuredHeight(), r, b);
        listener.onScrollChanged();
    }

    protected int getHeader() {
        // With no logged user, or on one's own profile, header_user is used; another player's
        // profile uses header_user2. The logged id is turned into a string before the comparison.
        return (API.loggedUser == null || pid.equals(API.loggedUser.id + "") ? R.layout.header_user : R.layout.header_user2);
    }

    @Override
    protected BaseDo headAPI(Object... params) {
        // Builds the profile request for the player whose id came from the arguments.
        return API.getUser().put("playerId", pid);
    }

    @Override
    protected void headPost(Object resp) {
        // A null response leaves the header untouched, but the logged user's counters below are
        // still refreshed.
        user = ((UserElement) resp);
        if (user != null && isAdded()) {

            name_txt.setText(user.getName());
            // Clearing the bitmap first keeps the previous image from showing while the new
            // thumbnail loads.
            avatar_img.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(user.getThumb(), avatar_img);


            rank_txt.setText(user.position + "°");

            // The font size steps down as the rank gains digits; each step falls back to the
            // previous size when its threshold is not passed. For example, rank 7 gets
            // rank_text_1, 42 gets rank_text_2, 1500 gets rank_text_4 and 12000 gets rank_text_5.
            float size1 = app.getResources().getDimension(R.dimen.rank_text_1);
            float size2 = user.position > 9 ? app.getResources().getDimension(R.dimen.rank_text_2) : size1;
            float size3 = user.position > 99 ? app.getResources().getDimension(R.dimen.rank_text_3) : size2;
            float size4 = user.position > 999 ? app.getResources().getDimension(R.dimen.rank_text_4) : size3;
            float size5 = user.position > 9999 ? app.getResources().getDimension(R.dimen.rank_text_5) : size4;

            // getDimension returns pixels, hence the pixel unit.
            rank_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, size5);
            rank_txt.setVisibility(user.position < 0 ? View.INVISIBLE : View.VISIBLE);
            rank_txt.setVisibility(View.GONE);
            followers_txt.setText(CopyUtils.getSep(user.follower, ""));
            following_txt.setText(CopyUtils.getSep(user.following, ""));

            // The coin and diamond counters show the logged user's balance, not the viewed
            // player's, and are blank when nobody is logged in.
            if (nextcoin_txt != null) {
                nextcoin_txt.setText("");
                if (API.loggedUser != null)
                    nextcoin_txt.setText(CopyUtils.getVal(API.loggedUser.coin));
            }
            level.setText(user.level + "");
            if (diamond != null) {
                diamond.setText("");
                if (API.loggedUser != null)
                    diamond.setText(API.loggedUser.diamond + "");
            }
            if (status != null) {
                // The status string resource is parsed as HTML around the player's title name,
                // which is empty when the player has no title.
                status.setText(Html.fromHtml(getString(R.string.status, user.title != null ? user.title.name : "")));
            }

            // Hidden when nobody is logged in and when the user is viewing their own profile.
            follow_btn.setVisibility(API.loggedUser != null && user.id != API.loggedUser.id ? View.VISIBLE : View.GONE);
            follow_btn.setChecked(user.is_following);
            // The tag carries the target id to the click handler as a string.
            follow_btn.setTag(user.id + "");
            follow_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final ToggleButton toggle = (ToggleButton) v;


                    // A ToggleButton changes state before its click listener runs, so a failed
                    // request has to flip it back.
                    API.follow().put("playerId", (String) toggle.getTag()).vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                        @Override
                        public void onComplete(Boolean resp) {

                            // revert the toggle when the request failed
                            if (resp == null || !resp)
                                toggle.setChecked(!toggle.isChecked());
                        }
                    });
                }
            });

            if (challenge_btn != null)
                challenge_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the loaded user along with pid.
                        Nav.challenge(pid, user);
                    }
                });

            play_btn.setVisibility(View.GONE);
            play_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.play();
                }
            });
            // Hints need user to be loaded, so they are attempted again here.
            showHint();


            // A tab that is already resumed got the user at creation, possibly still null, so it
            // is updated here with the loaded one.
            if (getSelectedTab() instanceof API.UserUpdateListener && getSelectedTab().isResumed())
                ((API.UserUpdateListener) getSelectedTab()).onUserUpdate(user);
        }


        // Runs even after a null response, so the logged user's counters are still filled in.
        if (API.loggedUser != null)
            onUserUpdate(API.loggedUser);
    }

    /**
     * On another player's profile this shows a follow hint if the user is not yet following; on
     * one's own profile it shows a first-open hint on the coin counter after 500 ms. The
     * singleShot ids let the showcase library skip hints that were already seen.
     */
    private void showHint() {
        if (API.loggedUser != null && user != null && isAdded()) {
            if (user.id != API.loggedUser.id) {
                // wasShown is set only when a hint is built, so a profile already followed does
                // not use up the guard.
                if (follow_btn != null && !user.is_following && !wasShown) {
                    wasShown = true;
                    new CustomShowcaseView.Builder(getActivity())
                            .autoCloseOnTouch()
                            .setTarget(new ViewTarget(follow_btn))
                            .singleShot(CustomShowcaseView.FOLLOW_USER)
                            .setContentText(getString(R.string.hint_follow_the_user))
                            .build();
                }
            } else {
                if (!wasShown) {
                    wasShown = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment may have been detached during the
                            // 500 ms delay.
                            if (!isAdded()) return;

                            firstTime = new CustomShowcaseView.Builder(getActivity())
                                    .autoCloseOnTouch()
                                    .setParent(root, -1)
                                    .setScaleMultiplier(0.4f)
                                    .singleShot(CustomShowcaseView.FIRST_OPEN)
                                    .setTarget(new ViewTarget(nextcoin_txt))
                                    .setContentText(getString(R.string.hint_first_time, (long) API.loggedUser.coin))
                                    .build();

                            // The hint's button closes it and, inside MainActivity, chains into
                            // the play hint.
                            firstTime.overrideButtonClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    firstTime.hide();

                                    FragmentActivity act = getActivity();

                                    if (act instanceof MainActivity)
                                        ((MainActivity) act).showPlayHint();
                                }
                            });

                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the button handler so the showcase stops calling into this fragment after it is
        // destroyed.
        if (firstTime != null)
            firstTime.overrideButtonClick(null);
    }

    @Override
    public void onUserUpdate(UserElement me) {
        // Called on every logged-user update, which may arrive before or after headPost.
        showHint();
        if (me != null) {
            // The counters are refreshed only when the profile being viewed belongs to the logged
            // user.
            if (!pid.equals(me.id + "")) return;

            // Values are read from API.loggedUser rather than from me, and this is the only place
            // where the coin row is made visible.
            if (nextcoin_txt != null) {
                nextcoin_txt.setText(CopyUtils.getVal(API.loggedUser.coin));
                coins_lay.setVisibility(View.VISIBLE);
            }
            if (diamond != null) {
                diamond.setText("");
                if (API.loggedUser != null)
                    diamond.setText(API.loggedUser.diamond + "");
            }

            if (actualLevel != null && nextLevel != null) {
                actualLevel.setText(API.loggedUser.title != null ? API.loggedUser.title.name : "");
                nextLevel.setText(API.loggedUser.nextTitle != null ? API.loggedUser.nextTitle.name : "");
            }
            if (level != null)
                level.setText(API.loggedUser.level + "");
            if (bar != null)
                bar.setProgress(API.loggedUser.exp.intValue());
        } else {
            // On a null user the counters are blanked and the coin row is hidden.
            diamond.setText("");
            nextcoin_txt.setText("");
            coins_lay.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the header load once the activity exists.
        DoHead();

    }

    @Override
    public void onResume() {
        super.onResume();

        // A profile also opens in CompetitionActivity, which has no navbar.
        if (!(app instanceof MainActivity)) return;
        ((MainActivity) app).menuPos = 3;
        ((MainActivity) app).updateNavbar();
    }

    @Override
    public String fragmentTitle() {
        return getString(R.string.title_user);
    }

    @Override
    protected int getFragmentID() {
        // This layout must provide the header and headerContainer ids that onCreateView looks up.
        return R.layout.fragment_tab_host;
    }

    @Override
    public String toString() {
        return "Profilo utente";
    }

    /**
     * Implemented by tabs whose scroll view should carry the header; the returned view must be a
     * ViewGroup, because changeScrollableView casts it.
     */
    public interface ScrollableInterface {
        View getScrollableView();
    }
}
