/*
 * Base class for screens that passes each lifecycle callback on to registered listeners, switches
 * between up to ten stacked lists with a radio group, and loads header data through overridable
 * hooks. onCreateView inflates the layout from getFragmentID once and reuses that root on later
 * view recreations, so state set on it survives. DoHead asks headAPI for a request object. When
 * that returns null, it runs headBackground on an AsyncTask instead. Both paths end in headPost
 * with the index of the list that was active when loading started. Subclasses override the hooks
 * that return null, false or 0 here.
 */
package com.brirenex.cavagrande.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brirenex.cavagrande.BaseDo;
import com.brirenex.cavagrande.Cavagrande;
import com.brirenex.cavagrande.R;
import com.brirenex.cavagrande.utils.NetUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class BaseFragment extends Fragment{

    /**
     * Listeners are notified in registration order. The lifecycle overrides iterate this list
     * directly, so it must not change while a callback is running.
     */
    ArrayList<EventListener> eventListeners = new ArrayList<EventListener>();

    public void addEventListener(EventListener eventListener)
    {
        // Duplicates are ignored; contains compares with equals.
        if(!eventListeners.contains(eventListener))
            eventListeners.add(eventListener);
    }

    /**
     * Every callback is a no-op, so a caller overrides only the ones it needs.
     */
    public static class SimpleEventListener implements EventListener
    {
        public void onStop(){}
        public void onStart(){}
        public void onResume(){}
        public void onDestroyView(){}
        public void onCreate(Bundle savedInstanceState){}
        public void onDestroy(){}
        public void onHiddenChanged(boolean hidden){}
        public void onAttach(Context activity){}
        public void onDetach(){}
        public void onViewCreated(View root, @Nullable Bundle savedInstanceState){}
        public void onActivityCreated(){}
    }

    public interface EventListener
    {
        void onStop();
        void onStart();
        void onResume();
        void onDestroyView();
        void onCreate(Bundle savedInstanceState);
        void onDestroy();
        void onHiddenChanged(boolean hidden);
        void onAttach(Context activity);
        void onDetach();
        void onViewCreated(View root, @Nullable Bundle savedInstanceState);
        void onActivityCreated();
    }

    /**
     * Pending removals, which cleanListeners applies all together.
     */
    ArrayList<EventListener> toRemove = new ArrayList<EventListener>();
    public void removeEventListener(EventListener eventListener)
    {
        removeEventListener(eventListener, false);
    }
    /**
     * With now false, removal is posted to the front of the current thread's Looper queue. A
     * listener can then remove itself from inside a callback without the running for-each loop
     * throwing ConcurrentModificationException. The Handler needs a Looper on the calling thread.
     * Pass true only outside listener dispatch.
     */
    public void removeEventListener(EventListener eventListener, boolean now)
    {
        toRemove.add(eventListener);
        if(now)
            cleanListeners();
        else
            new Handler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    cleanListeners();
                }
            });
    }

    /**
     * removeAll drops every occurrence of each queued listener. The queue is then cleared, so a
     * listener added again later is not removed a second time.
     */
    private void cleanListeners()
    {
        eventListeners.removeAll(toRemove);
        toRemove.clear();
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // app is only set here, so man and updateActionBar rely on the fragment being attached
        // first.
        app = getActivity();
        for(EventListener eventListener:eventListeners)
            eventListener.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        for(EventListener eventListener:eventListeners)
            eventListener.onDetach();
    }


    /**
     * A top-level fragment uses the activity's manager; a nested one uses its own child manager.
     */
    public FragmentManager man()
    {
        if(getParentFragment()==null)

            return app.getSupportFragmentManager();
        else

        {

                return getChildFragmentManager();
        }
    }

    public int getContentFrame()
    {
        return R.id.content_frame;
    }

    private BaseDo lastHead;
    public NetUtils.Origin lastOriginHead;
    public BaseDo getLastHeadRequest(){
        return lastHead;
    }

    /**
     * Position i here pairs with position i in radioIds; subclasses may override both arrays.
     */
    protected int[] listIds()
    {
        return new int[]{
                R.id.list_1,
                R.id.list_2,
                R.id.list_3,
                R.id.list_4,
                R.id.list_5,
                R.id.list_6,
                R.id.list_7,
                R.id.list_8,
                R.id.list_9,
                R.id.list_10,
        };
    }

    int activeList= 0;
    protected int activeList()
    {
        return activeList;
    }

    /**
     * number must be inside the array from listIds (0 to 9 by default), or indexing throws.
     */
    protected int getListID(int number)
    {
        return listIds()[number];
    }

    protected int radioGroupID()
    {
        return R.id.tabs;
    }

    protected int[] radioIds()
    {
        return new int[]{
                R.id.radio0,
                R.id.radio1,
                R.id.radio2,
                R.id.radio3,
                R.id.radio4,
                R.id.radio5,
                R.id.radio6,
                R.id.radio7,
                R.id.radio8,
                R.id.radio9,
        };
    }

    /**
     * Arrays.binarySearch needs the ids in ascending order and returns a negative value for an id
     * that is not in the array.
     */
    protected int indexFromRadioId(int id)
    {
        return Arrays.binarySearch(radioIds(), id);
    }

    public void changeCurrent(int id){
        setCurrentList(indexFromRadioId(id));
    }
    
    /**
     * The previous list is hidden first, so only one list is visible. For example, with list 0
     * active and radio2 checked, list_1 is hidden and list_3 is shown.
     */
    protected void setCurrentList(int i)
    {
        hideView(activeList);

        activeList = i;
        showView(activeList);
    }

    /**
     * Needs root from onCreateView. An id that is missing from the layout is skipped.
     */
    protected void hideView(int i)
    {
        View view = root.findViewById(getListID(i));
        if(view!=null) view.setVisibility(View.GONE);
    }

    protected void showView(int i)
    {
        View view = root.findViewById(getListID(i));
        if(view!=null) view.setVisibility(View.VISIBLE);
    }

    public boolean backPress(boolean force){//return true if was consumed
        return false;
    }


    /**
     * Null leaves the action bar title unchanged; see updateActionBar.
     */
    public String fragmentTitle(){
        return null;
    }

    boolean isInited = false;
    protected FragmentActivity app;
    public ViewGroup root;
    public RadioGroup viewType;
    protected BaseFragment tFrag;

    public void reload()
    {
        DoHead();

    }


    protected void handleBundle(Bundle arguments) {
    }

    protected BaseDo headAPI(Object... args) {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for(EventListener eventListener:eventListeners)
            eventListener.onCreate(savedInstanceState);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both items are removed before inflating, so R.menu.main does not add them twice when the
        // menu is rebuilt.
        menu.removeItem(R.id.action_check_connection);
        menu.removeItem(R.id.action_share);

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.action_check_connection);

        // Shown only while NetUtils reports no connection.
        item.setVisible(!NetUtils.checkConnection());
        item = menu.findItem(R.id.action_share);
        item.setVisible(shareable());
        item.setOnMenuItemClickListener(shareAction());

    }


    public boolean shareable()
    {
        return false;
    }
    public MenuItem.OnMenuItemClickListener shareAction()
    {
        return null;
    }

    public void logged(){

    }

    public void slogged(){

    }

    /**
     * @return true to consume exit
     */
    public boolean onTryExit()
    {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        for(EventListener eventListener:eventListeners)
            eventListener.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        for(EventListener eventListener:eventListeners)
            eventListener.onStop();
    }

    /**
     * Runs headBackground off the main thread and hands its result to headPost on the main thread.
     */
    private class HeadTask extends AsyncTask<Object, Void, Object>{
        int list;

        @Override
        protected Object doInBackground(Object... params) {
            // Records the list that is active when the work starts, so the result goes to that
            // list even if the user switches tabs in the meantime.
            list = activeList();
            return headBackground(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The field is cleared before headPost, so headPost can start another DoHead.
            nullMe();
            headPost(o, list);
            super.onPostExecute(o);
        }

        @Override
        protected void onCancelled(Object s) {
            nullMe();
        }

        protected void nullMe()
        {
            headTask=null;
        }
    }

    HeadTask headTask;
    /**
     * Only a RUNNING task is cancelled; a PENDING one is left alone. cancel(true) makes AsyncTask
     * call onCancelled instead of onPostExecute, so headPost is not reached.
     */
    protected void cancelHead(){
        if(headTask != null && headTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            headTask.cancel(true);
            headTask = null;
        }
    }

    protected int getFragmentID(){
        return 0;
    }

    protected void processView(ViewGroup root)
    {

    }

    protected void headPost(Object response,int list)
    {
        headPost(response);
    }

    protected void headPost(Object response)
    {

    }

    /**
     * Captures the active list before the request, as HeadTask does. A non-null BaseDo from
     * headAPI is started with vai. Otherwise the background path is used, and a call made while a
     * HeadTask already exists is dropped.
     */
    public void DoHead(Object... args)
    {
        final int actual = activeList();
        lastHead = headAPI(args);
        if(lastHead!=null)
            lastHead.vai(new NetUtils.RequestListener() {
                @Override
                public void onComplete(Object response) {
                    // Copies origin into lastOriginHead before passing the response on.
                    lastOriginHead = origin;
                    headPost(response, actual);
                }
            });
        else
        {
            if(headTask!=null)return;
            headTask = new HeadTask();
            headTask.execute(args);
        }
    }

    @Deprecated
    protected boolean isStarting()
    {
        return !isInited;
    }
    /**
     * True only during the onCreateView call that inflates root; false whenever a kept root is
     * reused.
     */
    protected boolean isLayingOut()
    {
        return !isInited;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        if(root==null){
            isInited = false;
            // First creation: inflate, let the subclass wire its views in processView, then
            // connect the radio group to list switching.
            root =(ViewGroup)inflater.inflate(getFragmentID(), container, false);
            processView(root);

            viewType = (RadioGroup) root.findViewById(radioGroupID());
            if(viewType !=null){
                viewType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        changeCurrent(checkedId);
                    }
                });
                // Syncs list visibility with whatever radio button the layout starts checked. With
                // none checked, the first list stays active.
                if(viewType.getCheckedRadioButtonId()!=View.NO_ID)
                    changeCurrent(viewType.getCheckedRadioButtonId());
            }
        }
        else{
            isInited = true;
            // A reused root may still be inside the old container. A view can have only one
            // parent, so it is detached before being returned.
            if(root.getParent()!=null)
                ((ViewGroup)root.getParent()).removeView(root);
        }

        tFrag = this;

        // handleBundle runs on every view creation, not only the first.
        Bundle arguments = getArguments();
        if(arguments!=null)
            handleBundle(arguments);

        return root;
    }

    public String get(String key,String def)
    {
        // getArguments must be non-null here. If the key is present its value is returned, even
        // when that value is null; def is returned only when the key is absent.
        if(getArguments().containsKey(key))
            return getArguments().getString(key);
        else
            return def;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        updateActionBar();

        setHasOptionsMenu(true);

        for(EventListener eventListener:eventListeners)
            eventListener.onActivityCreated();
    }

    protected int abColor()
    {
        return getResources().getColor(R.color.actionbar_color);
    }
    protected void updateActionBar()
    {
        if(app instanceof AppCompatActivity){
            ActionBar ab = ((AppCompatActivity) app).getSupportActionBar();
            int abColor = abColor();
            if(ab!=null){
                // The color is a signed ARGB int. Opaque 0xFF123456 is -15584170, whose absolute
                // value is within 0xffffff, so it is applied. 0x80123456 has an absolute value of
                // 2146290602 and is skipped, as is opaque black, whose absolute value is
                // 0x1000000.
                if(Math.abs(abColor)<=0xffffff)
                    ab.setBackgroundDrawable(new ColorDrawable(abColor));
                if(fragmentTitle()!=null)
                    ab.setTitle(fragmentTitle());
            }
        }
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        for(EventListener eventListener:eventListeners)
            eventListener.onViewCreated(root, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        for(EventListener eventListener:eventListeners)
            eventListener.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();

        for(EventListener eventListener:eventListeners)
            eventListener.onResume();
    }

    public ArrayAdapter<String> getActionAdapt(ArrayList<String> params)
    {
        // Each string is shown in R.id.title of layout_titlesplitmenu; the open dropdown uses
        // layout_splitmenu.
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(Cavagrande.getContext(),
                        R.layout.layout_titlesplitmenu ,
                        R.id.title,
                        params);
        adapter.setDropDownViewResource(R.layout.layout_splitmenu);
        return adapter;
    }

    protected Object headBackground(Object... params) {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Listeners run before a running head task is cancelled and before the superclass tears
        // down the view.
        for(EventListener eventListener:eventListeners)
            eventListener.onDestroyView();

        cancelHead();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        for(EventListener eventListener:eventListeners)
            eventListener.onDestroy();
    }

    @Override
    public String toString() {
        return "";
    }
}
