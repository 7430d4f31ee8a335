/*
 * Shows one competition's ranking: a list of users from getCompetitions, narrowed by an optional
 * search text, plus a pinned row for the logged user that the head request fetches.
 * onActivityCreated wires the views and, once per instance, starts the head request; headPost then
 * fills the pinned row through a one-item adapter and restyles the main list. Each list load
 * refreshes the header (status, countdown, subscribe button) from API.competitions through
 * showActiveCompetition. Typing in the search box waits for a 500 ms pause, then clears and
 * reloads the list.
 */
package com.sylario.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sylario.R;
import com.sylario.activitys.MainActivity;
import com.sylario.adapters.CompetitionsAdapter;
import com.sylario.objects.CompetitionElement;
import com.sylario.objects.RankingElement;
import com.sylario.objects.UserElement;
import com.sylario.utils.API;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.fragments.LoadingListFragment;
import com.brirenex.cavagrande.utils.DateUtils;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import widgets.SwipeActionLayout;

public class CompetitionFragment extends LoadingListFragment<UserElement, CompetitionsAdapter> {
    public static final String COMPETITION_ID = "id";
    /**
     * Stays null until handleBundle finds an id; onActivityCreated leaves the screen when it is
     * still null.
     */
    Integer competitionId = null;

    View your_lay;
    View closed_lay;
    TextView closed_msg;
    TextView time_txt;
    View subscribe;

    EditText search_txt;

    UserElement you = null;

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_competition;
    }

    @Override
    protected void setMainList(ViewGroup root, int index) {
        // The list sits inside the comp_cont container, so it is looked up there rather than
        // directly under root.
        View cont = root.findViewById(R.id.comp_cont);
        mainList[index] = cont.findViewById(getListID(index));
    }

    /**
     * Guards onActivityCreated so setup and listeners run once per fragment instance even if the
     * callback fires again.
     */
    boolean created = false;

    /**
     * One-row adapter that renders the logged user into your_lay; holder caches that row's views
     * after the first headPost that has a user.
     */
    CompetitionsAdapter your_adapter;
    OptimizedAdapter.ObjectHolder holder;

    @Override
    protected void handleBundle(Bundle bundle) {
        // A RankingElement passed under "re" supplies the id; an explicit COMPETITION_ID is
        // checked second and wins when both keys are present.
        if (bundle.containsKey("re")) {
            RankingElement re = (RankingElement) bundle.getSerializable("re");
            competitionId = re.id;
        }
        if (bundle.containsKey(COMPETITION_ID)) {
            competitionId = bundle.getInt(COMPETITION_ID);
        }
    }

    @Override
    public boolean isPaged() {
        return false;
    }

    @Override
    public String fragmentTitle() {
        // Falls back to the generic competitions title until onCompetition has stored the element.
        return competitionElement != null ? competitionElement.name : getString(R.string.competitions);
    }



    @Override
    public int START_N() {
        return 0;
    }

    @Override
    protected BaseDo listAPI(int which, String start, String items, String... args) {
        API.Do d = API.getCompetitions().limit(start, items);
        // The competition id is always sent; the search parameter is added only when the box holds
        // at least one character, so an empty box lists everyone.
        d.put("competitionId", "" + competitionId);

        if (search_txt != null && search_txt.getText().length() > 0)
            d.put("search", "" + search_txt.getText());
        return d;
    }

    @Override
    protected BaseDo headAPI(Object... a) {
        // Head request for the logged user's own entry in this competition, consumed by headPost.
        return API.getLoggedUserInCompetition().put("competitionId", "" + competitionId);
    }
    @Override
    protected void processView(ViewGroup root) {
        // your_lay is a SwipeActionLayout and is locked so the pinned row cannot be swiped;
        // super.processView runs last, after these views are cached.
        your_lay = root.findViewById(R.id.your_lay);
        ((SwipeActionLayout)your_lay).setLocked();
        closed_lay = root.findViewById(R.id.closed_lay);
        closed_msg = root.findViewById(R.id.closed_msg);
        subscribe = root.findViewById(R.id.subscribe);
        super.processView(root);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (created) return;
        created = true;
        // Without an id there is nothing to load, so the fragment navigates up one level and skips
        // all setup.
        if (competitionId == null) {
            Nav.up(1);
            return;
        }

        time_txt = root.findViewById(R.id.time_txt);
        search_txt = root.findViewById(R.id.search_txt);
        // Runs before any list data arrives so the header shows the stored competition at once.
        showActiveCompetition();
        if (isLayingOut()) {
            app.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.up(1);
                }
            });
            your_lay.setVisibility(View.GONE);
            // getItem and getCount are overridden so position 0 always yields the current you,
            // letting headPost reuse the list row layout for the pinned row.
            your_adapter = new CompetitionsAdapter(null, true) {
                @Override
                public UserElement getItem(int position) {
                    return you;
                }
                @Override
                public int getCount() {
                    return 1;
                }
            };

            // Issued only after your_adapter exists, because headPost dereferences it when a user
            // comes back.
            DoHead();

            search_txt.addTextChangedListener(new TextWatcher() {
                String lastSearch = "";
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The comparison skips callbacks that leave the text unchanged, so only real
                    // edits restart the search timer.
                    if (!s.toString().equals(lastSearch)) {
                        lastSearch = s.toString();
                        search();
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
        }
    }
    @Override
    protected CompetitionsAdapter getAdapt(ArrayList<UserElement> list) {
        // The second argument is read from you when the adapter is built, so it reflects whether
        // the pinned row had already arrived.
        return new CompetitionsAdapter(list, you == null);
    }

    @Override
    public void onResume() {
        // After the base resume, marks menu position 1 as current and redraws the navbar.
        super.onResume();
        ((MainActivity) app).menuPos = 1;
        ((MainActivity) app).updateNavbar();
    }

    private Handler search_timeHandler = new Handler();
    private Runnable updateSearch = new Runnable() {
        @Override
        public void run() {
            executeSearch();
        }
    };
    /**
     * Each call cancels any pending run and posts it again 500 ms later; typing "abc" quickly
     * posts three times but executeSearch runs once, 500 ms after the last key.
     */
    private void search() {
        search_timeHandler.removeCallbacks(updateSearch);
        search_timeHandler.postDelayed(updateSearch, 500);
    }
    private void executeSearch() {
        // Rows are cleared before reloading so results of the previous query are not shown under
        // the new one.
        resetSearch();
        reload();
    }
    protected void resetSearch() {
        activeAdapter().clear();
        activeAdapter().notifyDataSetChanged();
    }

    /**
     * Returns the time left until datestr as days, hours and minutes, or the finished string once
     * it has passed. Example: 93,900 seconds left gives m = 1565 % 60 = 5, h = 26 % 24 = 2, d = 1,
     * so "1g - 2h - 5m"; under a day the day part is dropped, as in "2h - 5m". Partial seconds and
     * minutes are truncated.
     */
    public String getTimeTo(String datestr) {
        long now = DateUtils.getNow();
        GregorianCalendar dategc = DateUtils.getGC(datestr);
        long millis = dategc.getTimeInMillis();
        if (millis < now) {
            return getString(R.string.finished);
        }
        long seconds = (millis - now) / 1000;
        String m = "" + ((seconds / 60) % 60);
        long h = (seconds / (3600)) % 24;
        long d = (seconds / (3600 * 24));

        if (d > 0) {
            return String.format("%sg - %dh - %sm", "" + d, h, m);
        } else {
            return String.format("%dh - %sm", h, m);
        }
    }

    CompetitionElement competitionElement;
    void showActiveCompetition() {
        // Calls onCompetition for every entry whose id matches API.activeCompetition; when nothing
        // matches, the header keeps its current state.
        for (CompetitionElement c: API.competitions) {
            if (c.id == API.activeCompetition) {
                CompetitionFragment.this.onCompetition(c);
            }
        }
    }

    private void onCompetition(final CompetitionElement c) {
        competitionElement = c;
        Nav.updateActionBar();
        subscribe.setVisibility(View.VISIBLE);
        // "open" hides the closed layer; "request_sent" shows the request-sent message and hides
        // subscribe; any other status shows the closed message with subscribe still visible.
        if (!c.status.equals("open")) {
            closed_lay.setVisibility(View.VISIBLE);
            if (c.status.equals("request_sent")) {
                closed_msg.setText(R.string.competition_request_sent);
                subscribe.setVisibility(View.GONE);
            } else {
                closed_msg.setText(R.string.competition_closed);
            }
        } else {
            closed_lay.setVisibility(View.GONE);
        }
        time_txt.setText(getTimeTo(c.stamp_end));
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the request finishes so repeated taps cannot send more
                // subscriptions.
                subscribe.setEnabled(false);

                final API.Do api = API.subscribeCompetition(c.id);
                api.vai(NetUtils.Origin.WEB_NO_CACHE, new NetUtils.RequestListener<Boolean>() {
                    @Override
                    public void onComplete(final Boolean result) {
                        // The result is applied through a runnable handed to
                        // setOnDismissIfAnyUnlocking; a true result marks the request as sent, and
                        // onCompetition then redraws the header, which hides subscribe and
                        // attaches this listener again.
                        api.setOnDismissIfAnyUnlocking(new Runnable() {
                            @Override
                            public void run() {
                                subscribe.setEnabled(true);
                                if (result != null && result) {
                                    c.status = "request_sent";
                                }
                                onCompetition(c);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected UserElement[] listPost(int which, UserElement[] data) {
        // time_txt is set only after onActivityCreated has passed the id check, so the header is
        // refreshed only once its views exist; this keeps the countdown current on each load.
        if (time_txt != null) {
            showActiveCompetition();
        }
        return super.listPost(which, data);
    }

    @Override
    protected void headPost(Object h) {
        // The response may arrive after the fragment is detached; in that case nothing is touched.
        if (!isAdded()) {
            return;
        }
        you = (UserElement) h;
        if (you != null) {
            // Built once from your_lay and reused by every later head result.
            if (holder == null) {
                holder = your_adapter.getHolder(your_lay, 0);
            }

            your_adapter.setHolderData(holder, 0);
        }

        // With no pinned row the main list starts on the odd style; when the row is shown it takes
        // the odd background and the list starts on the other style, so striping alternates across
        // both.
        activeAdapter().setFirstOdd(h==null);
        activeAdapter().notifyDataSetChanged();
        your_lay.setBackgroundResource(R.drawable.selectable_item_opaque_odd);
        your_lay.setVisibility(you == null ? View.GONE : View.VISIBLE);
        super.headPost(h);
    }

    @Override
    public String toString() {
        return "Competizione";
    }
}
