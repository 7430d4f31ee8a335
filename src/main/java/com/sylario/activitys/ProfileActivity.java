/*
 * Tabbed profile of the player given by the "pid" extra. The bets and stats tabs share one
 * argument bundle holding that id, and each tab is bound to a radio button. onClick hides the
 * current tab's fragment and either shows the chosen tab's existing fragment or creates one,
 * tagged with the tab name. The tab array and the selected tab are saved in onSaveInstanceState
 * and restored in onCreate, which finds the fragments again by tag and hides the ones not
 * selected.
 */
package com.sylario.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sylario.R;
import com.sylario.fragments.BetsUserFragment;
import com.sylario.fragments.StatsUserFragment;
import com.sylario.utils.Base;
import com.sylario.utils.Nav;
import com.brirenex.cavagrande.objects.TabElement;
import com.brirenex.cavagrande.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public class ProfileActivity extends MainActivity implements View.OnClickListener {

    private RadioGroup radioGroup;

    private TabElement[] tabs; //Store all available tabs

    private static final String TABS = "tabs";
    private static final String SELECTED_TAB = "selected";

    private TabElement selected_tab;

    public static ProfileActivity get() {
        return (ProfileActivity) Base.getApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return is needed because finish() does not stop onCreate, and the layout and tab
        // setup below rely on pid being present.
        if(getIntent().getStringExtra("pid") == null) {
            finish();
            return;
        }
        canPlayBet = false;
        setContentView(R.layout.fragment_tab_host);
        if(savedInstanceState != null) {
            Parcelable[] parc = savedInstanceState.getParcelableArray(TABS);
            // getParcelableArray returns Parcelable[], and copyOf with TabElement[].class converts
            // it to the typed array the rest of the class uses.
            tabs = Arrays.copyOf(parc, parc.length, TabElement[].class);
            selected_tab = savedInstanceState.getParcelable(SELECTED_TAB);
        } else {
            Bundle args = new Bundle();
            args.putString("pid", getIntent().getStringExtra("pid"));

            tabs = new TabElement[]{
                    new TabElement("bets", BetsUserFragment.class, args),
                    new TabElement("stats", StatsUserFragment.class, args)
            };
            // COMM_PAGE indexes the tab array, so 0 selects bets and 1 selects stats. Any other
            // value throws ArrayIndexOutOfBoundsException.
            if(getIntent().hasExtra(Nav.COMM_PAGE))
                selected_tab = tabs[getIntent().getIntExtra(Nav.COMM_PAGE, 0)];
        }
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.up(1);
            }
        });
        // With a "pname" extra the title shows it in black. Without one the back button is hidden.
        if(getIntent().getStringExtra("pname") != null) {
            ((TextView) findViewById(R.id.title_txt)).setText(getIntent().getStringExtra("pname"));
            ((TextView) findViewById(R.id.title_txt)).setTextColor(Color.BLACK);
        } else findViewById(R.id.back_btn).setVisibility(View.GONE);
        radioGroup = findViewById(R.id.radioGroup);

        // The fragment manager may already hold tab fragments, for example after recreation. They
        // are looked up again by their name tags, and every tab that is not selected_tab is hidden
        // before the radio loop shows the selected one.
        if(selected_tab != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            for(TabElement tab : tabs) {
                tab.instantiated = fm.findFragmentByTag(tab.name);
                if(tab != selected_tab && tab.instantiated != null) {
                    ft.hide(tab.instantiated);
                }
            }
            ft.commit();
        }
        int i = 0;
        RadioButton first = null;
        // Each tab takes the radio at the same index and stores its TabElement as the tag, which
        // onClick reads. A generated id is needed so radioGroup.check can address the button, and
        // a radio is added to the group only when it is not already in the layout.
        for(TabElement tab : tabs) {
            RadioButton radio = getRadio(i);
            if(first == null) first = radio;
            radio.setTag(tab);
            radio.setId(Utils.generateViewId());
            radio.setOnClickListener(this);
            // Tabs are matched by name rather than by reference, so a selected_tab restored from
            // the bundle still finds its tab.
            if(selected_tab != null && tab.name.equals(selected_tab.name)) {
                radio.setChecked(true);
                onClick(radio);
            }
            if (radio.getParent() == null)
                radioGroup.addView(radio);
            i++;
        }
        // When nothing was selected, the first tab is checked and opened.
        if(selected_tab == null && first != null) {
            radioGroup.check(first.getId());
            onClick(first);
        }
    }

    public RadioButton getRadio(int i) {
        // Only indices 0 to 2 exist, so at most three tabs can be bound.
        return findViewById(new int[]{R.id.radio0, R.id.radio1, R.id.radio2}[i]);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArray(TABS, tabs);
        outState.putParcelable(SELECTED_TAB, selected_tab);
        super.onSaveInstanceState(outState);
    }

    /**
     * The new fragment is built through the tab class's public no-argument constructor and gets
     * the tab's argument bundle. It is added to content_frame1 under the tab name, and that tag is
     * what onCreate uses to find it after recreation. The transaction is committed only inside the
     * show or add branch.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fm = getSupportFragmentManager();
        TabElement element = (TabElement) v.getTag();
        FragmentTransaction tn = fm.beginTransaction();
        if(selected_tab != null && selected_tab.instantiated != null)
            tn.hide(selected_tab.instantiated);
        if(element.instantiated != null)
            tn.show(element.instantiated).commit();
        else {
            selected_tab = element;
            Constructor<?> fragment_class_const = null;
            try {
                fragment_class_const = element.fragmentClass.getConstructor();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            try {
                Fragment fragment = (Fragment)fragment_class_const.newInstance();
                element.instantiated = fragment;
                fragment.setArguments(element.args);
                tn.add(R.id.content_frame1, fragment, element.name).commit();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Assigned in both branches so that the tab tracked and hidden on the next click is the
        // one just shown.
        selected_tab = element;
        Nav.track(selected_tab.instantiated);
    }

    @Override
    public boolean canPlayBet() {
        return false;
    }
}
