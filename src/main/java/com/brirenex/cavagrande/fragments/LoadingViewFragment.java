package com.brirenex.cavagrande.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.adapters.CavagrandeAdapter;
import com.brirenex.cavagrande.adapters.ElementAdapter;
import com.brirenex.cavagrande.adapters.OptimizedAdapter;
import com.brirenex.cavagrande.objects.Element;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;

import widgets.LineSwipe;

/**
 * Base for fragments that load one or more lists page by page: per-list paging counters, request
 * tracking, footer status and an optional text filter, all as parallel arrays indexed by list
 * number.
 */
public abstract class LoadingViewFragment <T extends Element, A extends CavagrandeAdapter> extends BaseFragment {

    protected static final int INIT_CONTENT_STATE = 0;
    protected static final boolean INIT_STOP = false;
    protected static final boolean INIT_LOADING = false;

    /**
     * Start number to load listings.
     */
    public int START_N() {
        return 1;
    }

    /**
     * Number of items on listing pages.
     */
    public int ITEMS_N() {
        return 20;
    }

    /**
     * Number of items listings get again and again.
     */
    public int GET_AGAIN() {
        // Page size used after the first request by listings that are not paged.
        return 15;
    }

    /**
     * return true if listing supports paging.
     */
    public boolean isPaged() {
        return true;
    }

    /**
     * override to put footer into: COMPONENT.
     *
     * @return: Footer.
     */
    protected abstract int getFooter(int which);

    /**
     * override to put header into: COMPONENT.
     *
     * @return: Header.
     */
    protected int getHeader(int which) {
        return 0;
    }

    /**
     * Sets the header view.
     */
    protected abstract void setHeaderView(View v, int which);

    /**
     * Sets the footer view.
     */
    protected abstract void setFooterView(View v, int which);

    /**
     * Sets the empty selector.
     */
    protected abstract void setEmptySelector(Drawable draw, int which);

    /**
     * Sets the adapter.
     */
    protected abstract void setAdapter(A adapt, int which);

    /**
     * change single items if you have to.
     */
    protected T handleSingleItem(T base, int position, int which) {
        return base;
    }

    /**
     * Scroll is attached.
     */
    protected abstract void setOnScrollListener(AbsListView.OnScrollListener scroll, int which);

    /**
     * if your list offer extra items like header/footer, they're added to the
     * items count, here's where you set them in order to fix this error.
     */
    protected int getExtraItemCount(int which) {
        return 0;
    }

    @Deprecated
    protected void setPauseOnScroll(boolean mode) {
    }

    /**
     * last listView 1st Item Position.
     */
    protected abstract int fstPos(int which);

    /**
     * set the number of lists within a layout.
     */
    protected int numList() {
        return 1;
    }

    /**
     * how many items given where effectly returned by request.
     */
    protected int numberListItems(T[] result, boolean first, int length) {
        return length;
    }

    public static final int LOAD_MODE_AUTO = 0;
    public static final int LOAD_MODE_MANUAL = 1;

    public int loadMode;

    /**
     * View list startN(s).
     */
    public int[] startN;

    /**
     * View list itemN(s).
     */
    public int[] itemsN;

    /**
     * View list hasContentState(s).
     */
    public int[] hasContentState;// 0 has NOT loaded data yet
    boolean[] hasConnection;

    /**
     * View list stop(s).
     */
    public boolean[] stop;

    /**
     * View list loading(s).
     */
    public boolean[] loading;

    public View[] header;
    public View[] footer;

    public View[] mainList;

    /**
     * Filter holder.
     */
    public EditText filter_txt;

    BaseDo[] lastRequest;
    BaseDo[] requestApi;
    boolean inited = false;
    public ArrayList<ArrayList<T>> aList = new ArrayList<>();

    public ArrayList<A> adapt = new ArrayList<>();
    private boolean isDetached = false, isDisabled = false;
    public NetUtils.Origin lastOrigin = NetUtils.Origin.CACHE_OR_WEB;
    private boolean isInited = false;

    public boolean isScrolling() {
        return isScrolling;
    }

    private boolean isScrolling;

    /**
     * Extrapolate values from the request API set methods here.
     */
    protected T[] listBackground(int which, String start, String items, String... arg) {
        return null;
    }

    /**
     * set the request.
     */
    protected BaseDo listAPI(int which, String start, String items, String... arg) {
        return null;
    }

    /**
     * the method called now.
     */
    protected NetUtils.Origin callMethod() {
        return NetUtils.Origin.CACHE_AND_WEB;
    }

    /**
     * If set autoLoad to false, you set the .setLoadMode(LOAD_MODE_MANUAL) and
     * add a button to call this method.
     */
    protected boolean autoLoad() {
        return true;
    }

    public void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
    }

    /**
     * get list view.
     */
    public View it(int which) {
        return mainList[which];
    }

    /**
     * get parent.
     */
    protected View pa(int which) {
        return (View) it(which).getParent();
    }

    /**
     * disable listing.
     */
    protected void disableView(int which) {
        pa(which).setEnabled(false);
    }

    /**
     * enable listing.
     */
    protected void enableView(int which) {
        pa(which).setEnabled(true);
    }

    @Override
    protected void hideView(int which) {
        pa(which).setVisibility(View.GONE);
    }

    @Override
    protected void showView(int which) {
        pa(which).setVisibility(View.VISIBLE);
    }

    /**
     * pending request of a list.
     */
    public BaseDo getPendingRequest(int which) {
        return requestApi[which];
    }

    public BaseDo getLastRequest(int which) {
        return lastRequest[which];
    }

    /**
     * Use this call when handling your new list class.
     */
    protected T[] extraListReturn(int which, T[] result, boolean first) {
        if (pa(which) instanceof SwipeRefreshLayout)
            ((SwipeRefreshLayout) pa(which)).setRefreshing(false);
        else if (pa(which) instanceof LineSwipe)
            ((LineSwipe) pa(which)).setRefreshing(false);
        return result;
    }

    /**
     * override when you have Other scrollable behind.
     */
    protected View c0(int which) {
        if (it(which) instanceof ViewGroup)
            return ((ViewGroup) it(which)).getChildAt(which);
        else {
            throw new RuntimeException(
                    "You need to extends c0() on your custom "
                            + this.getClass().getCanonicalName());
        }
    }

    /**
     * disable all lists.
     */
    protected void disableListing() {
        isDisabled = true;
        for (int i = 0; i < numList(); i++) {
            hideFooter(i);
            disableView(i);
        }
    }

    /**
     * enable all lists.
     */
    protected void enableListing() {
        isDisabled = false;
        for (int i = 0; i < numList(); i++) {
            enableView(i);
            showFooter(i);
        }
    }

    /**
     * Fill array of listViews (count length).
     */
    protected void initList(int count) {
        mainList = new View[count];
    }

    /**
     * sets listView in array.
     */
    protected void setMainList(ViewGroup vg, int which) {
        mainList[which] = vg.findViewById(getListID(which));
    }

    /**
     * sets ON REFRESH task.
     */
    protected void setUpdateTask(int which) {
        if (pa(which) instanceof SwipeRefreshLayout)
            ((SwipeRefreshLayout) pa(which)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    refresh();
                }

            });
        else if (pa(which) instanceof LineSwipe)
            ((LineSwipe) pa(which)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    refresh();
                }

            });
    }

    /**
     * called on ScrollEvent.
     */
    protected void scrolled(int which, AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
        // Paging on scroll happens only when listing is enabled and the load mode is automatic;
        // manual mode depends on an explicit loadContent call.
        if (!isDisabled && loadMode == LOAD_MODE_AUTO) {
            int extra = getExtraItemCount(which);
            // Loads when the end is within two screens, e.g. first 10, visible 5, total 20 gives
            // 10 + 10 >= 20. The second check needs at least a full page of real rows, so a short
            // first page never pages on.
            if (
                    firstVisibleItem + visibleItemCount * 2 >= totalItemCount
                            && totalItemCount - extra >= itemsN[which]) {
                loadContent();
            }
        }
    }

    /**
     * triggers reload from 1st item. call this method from your activity if
     * needed.
     */
    @Override
    public void reload() {
        for (int i = 0; i < numList(); i++) {
            resetContent(i, true);
            adapt.get(i).reanimate();
        }
        loadContent();
    }

    /**
     * triggers reload from 1st item. call this method from your activity if
     * needed.
     */
    public void reload(int which) {
        resetContent(which, true);
        adapt.get(which).reanimate();
        loadContent();
    }

    /**
     * downloads content next page.
     */
    public void DoList() {
        final int which = activeList();

        final String start = "" + startN[which];
        final String items = "" + itemsN[which];
        // While a request is still pending, a later page is skipped; on the first page the
        // counters are reset without clearing the items and the request is issued again.
        if (requestApi[which] != null && !requestApi[which].isCancelled())
            if (startN[which] != START_N())
                return;
            else
                resetContent(false);

        requestApi[which] = listAPI(which, start, items);
        if (requestApi[which] == null)
            return;
        // The request object is already stored in requestApi before this check, so a busy list
        // keeps the new, unsent request as its pending one.
        if (loading[which])
            return;

        if (stop[which]) {
            // A stopped list gets an item count of 0, which makes listPost return before touching
            // the items.
            itemsN[which] = 0;
        }
        else {
            loading[which] = true;
            requestApi[which].vai(callMethod(), new NetUtils.RequestListener<T[]>() {
                NetUtils.Origin lastOrigin = NetUtils.Origin.CACHE_OR_WEB;

                @Override
                public void onPreExecute(NetUtils.Origin origin) {
                    if (origin == NetUtils.Origin.WEB || origin == NetUtils.Origin.MANUAL)
                        gettingContent(which);
                    loading[which] = true;
                }

                @Override
                public void onComplete(T[] result) {
                    if (requestApi[which].getResponse() != null)
                        lastRequest[which] = requestApi[which];

                    if (origin == NetUtils.Origin.WEB) {
                        // reset last lisfings request item list request
                        requestApi[which] = null;
                        // When web data follows cached data, the counters are reset so the web
                        // result replaces page one instead of being appended as a second page.
                        if (lastOrigin == NetUtils.Origin.CACHE)
                            resetContent(which, false);
                    }
                    lastOrigin = origin;
                    lastOrigin = LoadingViewFragment.this.lastOrigin = lastOrigin;
                    listPost(which, result);
                }
            });

        }
    }

    protected T[] listPost(int which, T[] result) {
        // The refresh indicator and the loading flag are turned off before any early return, so
        // they also stop when the list is stopped, and paging resumes once it is not.
        result = extraListReturn(which, result, (startN[which] == START_N()));
        if (itemsN[which] == 0 || stop[which]) {
            loading[which] = false;
            return result;
        }
        if (result != null) {
            footer_got(which);
            boolean isFirst = startN[which] == START_N();

            // A response shorter than the requested count ends paging. With zero items on the
            // first page it shows no content; otherwise it shows no more content.
            if (numberListItems(result, isFirst, result.length) < itemsN[which]) {
                if (startN[which] <= START_N() && result.length == 0)
                    noContent(which);
                else
                    noMoreContent(which);

                stop[which] = true;
            }

            // Page one replaces the current items. With a filter, only the adapter's unfiltered
            // set is cleared.
            if (startN[which] == START_N()) {// clean on page #1
                if (filterView() > 0)
                    adapt.get(which).clearUnfiltered();
                else
                    adapt.get(which).clear();
            }

            // With a filter the items go to the adapter's unfiltered set; otherwise they go to
            // aList, the list getAdapt handed to the adapter.
            for (int i = 0; i < result.length; i++) {// add items
                if (filterView() > 0)
                    adapt.get(which).addUnfiltered(handleSingleItem(result[i], aList.get(which).size(), which));
                else
                    aList.get(which).add(handleSingleItem(result[i], aList.get(which).size(), which));
            }

            if (filterView() > 0) {
                adapt.get(which).doFilter("" + filter_txt.getText());
                // While filter text is present, paging stays stopped so the filtered view is not
                // extended.
                if (filter_txt.getText().length() > 0)
                    stop[which] = true;
            }

            adapt.get(which).notifyDataSetChanged();

            // Paged listings count pages, e.g. 1, 2, 3. Otherwise startN is an item offset: start
            // 1 with 20 items gives 21, then with GET_AGAIN 15 gives 36.
            startN[which] += (isPaged() ? 1 : itemsN[which]);

            if (!isPaged())// not paged: next requests use GET_AGAIN()
                itemsN[which] = GET_AGAIN();
        } else {// null means error
            errorContent(which);
            stop[which] = true;
        }
        loading[which] = false;
        return result;
    }

    /**
     * this code automates loading content if needed.
     */
    protected void loadContent() {
        // Does nothing until onActivityCreated has inflated footers and created adapters.
        if (!isInited)
            return;
        if (app != null) {
            if (NetUtils.checkConnection()) {
                // Only a change in connectivity calls setOKConnection or setNoConnection, so the
                // footer is not redrawn on every load.
                if (!hasConnection[activeList()])
                    setOKConnection(activeList());
            } else if (hasConnection[activeList()]) {
                setNoConnection(activeList());
            }
        }
        if (stop[activeList()])
            return;
        DoList();
    }

    /**
     * return adapter of activeList.
     */
    protected A activeAdapter() {
        return adapt.get(activeList());
    }

    /**
     * return adapter of list.
     */
    protected A getAdapt(int which) {
        return getAdapt(aList.get(which));
    }

    /**
     * return adapter.
     */
    protected A getAdapt(ArrayList<T> elem) {
        // Unchecked cast: the default adapter is an ElementAdapter, so subclasses whose A is
        // another type must override this.
        return (A) new ElementAdapter<T>(elem, filterView() > 0);
    }

    /**
     * Change the position on list.
     */
    @Override
    public void changeCurrent(int newPos) {
        super.changeCurrent(newPos);
        // Switching to a list that has not loaded any page yet starts its first load.
        if (startN[activeList()] == START_N())
            loadContent();
    }

    /**
     * reset the active listing.
     */
    protected void resetContent(boolean clean) {
        resetContent(activeList(), clean);
    }

    /**
     * reset resetTask on listings.
     */
    protected void resetContent(int which, boolean clean) {
        // With clean set, the items are dropped at once and the loading footer is shown; without
        // it, the old items stay visible until page one arrives.
        if (clean) {
            if (filterView() > 0)
                adapt.get(which).clearUnfiltered();
            else
                adapt.get(which).clear();
            adapt.get(which).notifyDataSetChanged();
        }

        startN[which] = START_N();
        itemsN[which] = ITEMS_N();
        loading[which] = false;
        stop[which] = false;
        // Cancels any pending request so a late response cannot be applied to the reset list.
        if (requestApi[which] != null)
            requestApi[which].cancelRequest();
        requestApi[which] = null;
        hasContentState[which] = INIT_CONTENT_STATE;
        if (clean)
            gettingContent(which);
    }

    @Override
    public void onDetach() {
        isDetached = true;
        super.onDetach();
    }

    /**
     * Use these calls to style your list, if you have them as some color or
     * position, you still can change visibility and data.
     */

    /**
     * Hide status.
     */
    protected void hideFooter(int which) {
        // Footers are touched only while attached, and only when the list defines a footer layout.
        if (!isDetached && getFooter(which) != 0)
            footer[which].setVisibility(View.GONE);
    }

    /**
     * show status.
     */
    protected void showFooter(int which) {
        if (!isDetached && getFooter(which) != 0)
            footer[which].setVisibility(View.VISIBLE);
    }

    protected abstract void footer_init();

    protected abstract void footer_set(int which);

    protected abstract void footer_loading(int which);

    protected abstract void footer_got(int which);

    protected abstract void footer_noConnection(int which);

    protected abstract void footer_noContent(int which);

    protected abstract void footer_noMoreContent(int which);

    protected abstract void footer_error(int which);

    protected abstract void footer_connected(int which);

    protected void header_noConnection(int which) {
    }

    protected void header_connected(int which) {
    }

    /**
     * this method gets called on content retrieving.
     */
    public void gettingContent(int which) {
        // -1: no connection
        if (!isDetached && !isDisabled && hasContentState[which] != -1) {
            footer_loading(which);
        }
    }

    /**
     * this method gets called on no content.
     */
    public void noContent(int which) {
        if (!isDetached && !isDisabled) {
            footer_noContent(which);
            hasContentState[which] = 1;
        }
    }

    /**
     * this method gets called on last page content.
     */
    public void noMoreContent(int which) {
        if (!isDetached && !isDisabled) {
            footer_noMoreContent(which);
            hasContentState[which] = 2;
        }
    }

    /**
     * this method gets called connection is lost.
     */
    public void setNoConnection(int which) {
        hasConnection[which] = false;
        if (!isDetached && !isDisabled) {
            header_noConnection(which);
            footer_noConnection(which);
            hasContentState[which] = -1;
        }
    }

    /**
     * this method gets called connection is back on.
     */
    public void setOKConnection(int which) {
        hasConnection[which] = true;
        if (!isDetached && !isDisabled) {
            header_connected(which);
            footer_connected(which);
            hasContentState[which] = -5;
        }
    }

    /**
     * this method gets called when errors occurs.
     */
    public void errorContent(int which) {
        if (!isDetached && !isDisabled) {
            // Replays a stored no-content or no-more-content message. The error text appears only
            // from the initial state, and negative connection states show nothing.
            if (hasContentState[which] > INIT_CONTENT_STATE)
                switch (hasContentState[which]) {
                    case 1:
                        noContent(which);
                        break;
                    case 2:
                        noMoreContent(which);
                        break;
                }
            else if (hasContentState[which] == INIT_CONTENT_STATE)
                footer_error(which);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Guarded so a re-attach does not reallocate the arrays and lose loaded items and
        // counters. initValues and footer_init both size by numList.
        if (!inited) {
            inited = true;
            initValues();
            initList(numList());

            header = new View[numList()];
            footer = new View[numList()];
            footer_init();

            for (int i = 0; i < numList(); i++)
                aList.add(new ArrayList<T>());
        }
    }

    @Override
    protected void processView(ViewGroup vg) {
        // init listView(s)
        for (int i = 0; i < numList(); i++) {// store all lists of the viewgroup you got.
            setMainList(vg, i);
        }
    }

    /**
     * Some actions on request.
     */
    protected void extraUpdate() {
    }

    public void refresh() {
        extraUpdate();
        int items = ITEMS_N();
        // Resets without clearing, so the current items stay on screen until the new first page
        // replaces them in listPost.
        resetContent(false);
        itemsN[activeList()] = items;
        stop[activeList()] = false;
        activeAdapter().reanimate();
        loadContent();
    }

    /**
     * init first values.
     */
    protected void initValues() {
        int num = numList();
        startN = new int[num];
        itemsN = new int[num];
        requestApi = new BaseDo[num];
        lastRequest = new BaseDo[num];
        loading = new boolean[num];
        stop = new boolean[num];
        hasContentState = new int[num];
        hasConnection = new boolean[num];
        loadMode = LOAD_MODE_AUTO;

        for (int i = 0; i < num; i++) {
            startN[i] = START_N();
            itemsN[i] = ITEMS_N();
            loading[i] = INIT_LOADING;
            stop[i] = INIT_STOP;
            hasContentState[i] = INIT_CONTENT_STATE;
            hasConnection[i] = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views, listeners and adapters are set up once per fragment instance.
        if (isInited)
            return;
        isInited = true;

        for (int i = 0; i < numList(); i++) {
            setUpdateTask(i);

            // A header is added only when getHeader returns a layout id; the default 0 means no
            // header.
            if (getHeader(i) > 0) {
                header[i] = getActivity().getLayoutInflater().inflate(
                        getHeader(i), (ViewGroup) it(i), false);
                setHeaderView(header[i], i);
            }

            footer[i] = getActivity().getLayoutInflater().inflate(
                    getFooter(i), (ViewGroup) it(i), false);
            setFooterView(footer[i], i);
            // Must follow inflation, since footer_set looks up its views inside footer[i].
            footer_set(i);

            // Adapter index i matches list index i; adapt.get(which) relies on this order.
            adapt.add(getAdapt(i));
            setAdapter(adapt.get(i), i);
            final int which = i;
            adapt.get(i).setOnFilterListener(new OptimizedAdapter.OnFilterListener() {

                @Override
                public void filtered(int n) {
                    // The footer status is hidden while filter text is present and shown again
                    // when the text is empty.
                    if (filter_txt.getText().length() > 0) {
                        hideFooter(which);
                    } else
                        showFooter(which);
                }
            });

            setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // True only during a fling; any other scroll state clears it.
                    isScrolling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    scrolled(which, view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }, i);

        }
        // init first one.
        if (autoLoad())
            loadContent();

        // init filters
        if (filterView() > 0) {
            // The filter field is searched in the host activity, not in the fragment's own views.
            filter_txt = (EditText) app.findViewById(filterView());
            filter_txt.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    doFilter();
                }
            });
        }
    }

    /**
     * filter View.
     */
    public int filterView() {
        return 0;
    }

    public void doFilter() {
        String filter = "" + filter_txt.getText();
        for (int i = 0; i < numList(); i++) {
            adapt.get(i).doFilter(filter);
            // Paging is stopped on every list while the filter has text, and resumes when the text
            // is empty.
            stop[i] = filter_txt.getText().length() > 0;

        }
    }

}
