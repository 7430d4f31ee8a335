/*
 * Shows a row of radio buttons, one per TabElement, and swaps child fragments in a content frame
 * as the user picks one. On first start setTabs must supply the array before onCreateView runs,
 * because that method loops over tabs; after recreation onCreate restores the array and selection
 * from the saved Bundle instead. onCreateView finds fragments that survived recreation by tag,
 * hides them, builds the buttons and then either re-clicks the saved tab or checks the first one.
 * onClick hides the current fragment and shows or builds the chosen one, then calls the
 * tabSelected hook.
 */
package com.brirenex.cavagrande.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirenex.cavagrande.R;
import com.brirenex.cavagrande.objects.TabElement;
import com.brirenex.cavagrande.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class TabHostFragment extends BaseFragment implements  View.OnClickListener {
    private final static String TABS = "tabs";
    private final static String SELECTED_TAB = "selected";

    /**
     * After a restore this is a separate object from the matching entry in tabs, since both were
     * unparceled on their own, so lookups against it go by name.
     */
    private TabElement selected_tab;
    private TabElement[] tabs;
    private RadioGroup radioGroup;

    public void setTabs(TabElement[] tabs) {
        this.tabs = tabs;
    }
    public Fragment getSelectedTab() {
        // Null until the first tab has been clicked.
        if (selected_tab == null) return null;
        return selected_tab.instantiated;
    }

    /**
     * Called after every selection, whether the fragment was shown again or newly added; does
     * nothing unless a subclass overrides it.
     */
    protected void tabSelected(TabElement tab) { }

    @Override
    protected int getFragmentID() {
        return R.layout.fragment_tab_host;
    }

    public RadioButton getRadio(int position){
        // Inflated against radioGroup only for its layout params; it is not attached, so the
        // caller adds it.
        RadioButton button = (RadioButton) app.getLayoutInflater().inflate(R.layout.radio_button_element,radioGroup,false);
        button.setText(tabs[position].name);
        return button;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup)inflater.inflate(getFragmentID(),container,false);
        radioGroup = root.findViewById(R.id.radioGroup);
        int i = 0;

        // Only true after recreation, when child fragments may already exist in the child
        // FragmentManager.
        if (selected_tab != null){
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction t =  fm.beginTransaction();

            for (TabElement tab : tabs){
                // Fragments were added with the tab name as tag, so this links each restored
                // element back to its live fragment, or to null if it was never opened.
                tab.instantiated = fm.findFragmentByTag(tab.name);
                // The identity test never matches the restored selected_tab, so every found
                // fragment is hidden here; the onClick for the saved name below shows the right
                // one again.
                if (tab != selected_tab && tab.instantiated != null){
                    t.hide(tab.instantiated);
                }
            }
            t.commit();
        }
        RadioButton first = null;
        for (TabElement tab : tabs){
            RadioButton bt = getRadio(i++);
            if (first == null) first = bt;
            bt.setTag(tab);
            // Each button needs its own id for radioGroup.check to work.
            bt.setId(Utils.generateViewId());

            bt.setOnClickListener(this);
            if (selected_tab != null && tab.name.equals(selected_tab.name)){
                bt.setChecked(true);
                onClick(bt);
            }
            if (bt.getParent() == null){
                radioGroup.addView(bt);
            }
        }
        // First start: check and open the first tab. With an empty tabs array nothing is selected
        // and no fragment is added.
        if (selected_tab == null && first != null){
            radioGroup.check(first.getId());
            onClick(first);
        }

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Parcelable[] savedTabs = savedInstanceState.getParcelableArray(TABS);
            tabs = new TabElement[savedTabs.length];
            // getParcelableArray returns Parcelable[], which cannot be cast to TabElement[] as a
            // whole, so elements are copied one by one.
            for (int i = 0; i< savedTabs.length; i++) tabs[i] = (TabElement) savedTabs[i];
            selected_tab = savedInstanceState.getParcelable(SELECTED_TAB);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // selected_tab may be null here; onCreate then reads it back as null and onCreateView
        // falls back to the first tab.
        if (tabs != null) outState.putParcelableArray(TABS, tabs);
        outState.putParcelable(SELECTED_TAB, selected_tab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        Constructor constructor = null;

        final FragmentManager fm = getChildFragmentManager();
        TabElement tab = (TabElement) v.getTag();
        FragmentTransaction t =  fm.beginTransaction();

        // Hides the previous fragment in the same transaction that shows or adds the next one, so
        // both changes commit together.
        if (selected_tab != null && selected_tab.instantiated != null) t.hide(selected_tab.instantiated);

        // Fragment already built: show it again rather than build a second one.
        if (tab.instantiated != null){
            t.show(tab.instantiated).commit();
            selected_tab = tab;
            tabSelected(selected_tab);
            return;
        }
        selected_tab = tab;
        try {
            // The fragment class needs a public no-argument constructor; arguments travel through
            // tab.args instead.
            constructor = tab.fragmentClass.getConstructor();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            tab.instantiated = (Fragment) constructor.newInstance();
            tab.instantiated.setArguments(tab.args);
            // The tag is the tab name, which is what onCreateView searches for after recreation.
            t.add(R.id.content_frame1, tab.instantiated, tab.name).commit();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        tabSelected(selected_tab);
    }
}
