/*
 * Shows one data pump, taken from the application's property bag, in a two-page ViewPager with
 * statistics first and settings second. Each fragment gets this activity as its listener. When a
 * fragment's activity is created, the fragment calls onFragmentReady, which hands it serverApi and
 * the pump. Page selections, the back key and string commands from fragments move between pages or
 * leave the screen, and onRefresh reloads only the visible page.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.dataPumps.DataPump;
import cz.syvonex.avedroid.screens.BaseActivity;

import java.util.ArrayList;

public class DataPumpDetailActivity extends BaseActivity implements DataPumpFragmentListener {
    @BindView(R.id.pager) ViewPager viewPager;
    ArrayList<IDataPumpFragment> fragments;
    boolean[] pageInitialized;
    private DataPump dataPump;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_pump_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ButterKnife.bind(this);

        // A missing entry leaves an empty DataPump and the screen's default title; otherwise the
        // title is the pump's toString.
        dataPump = (DataPump)AveDroidApplication.propertyBag.get("selected_dataPump");
        if (dataPump == null)
            dataPump = new DataPump();
        else
            setTitle(dataPump.toString());

        // List order fixes the page indexes, with statistics at 0 and settings at 1;
        // pageInitialized, onBackPressed and showFragment all rely on these indexes.
        fragments = new ArrayList<IDataPumpFragment>() {{ add(new DataPumpStatisticFragment());
            add(new DataPumpSettingsFragment());
        }};

        // Listeners are set before the adapter is attached, so each fragment already has one when
        // it calls onFragmentReady.
        for (IDataPumpFragment fragment: fragments) {
            fragment.setFragmentListener(this);
        }

        pageInitialized = new boolean[fragments.size()];

        FragmentPagerAdapter adapter = new DataPumpFragmentPageAdapter(getSupportFragmentManager(), fragments, this);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page's fragment attached while swiping, so
        // fetched data stays on screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override public void onPageSelected(int position) {
                // each page is refreshed only the first time it is selected
                if (!pageInitialized[position]) {
                    pageInitialized[position] = true;
                    fragments.get(position).onRefresh();
                }
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Back steps one page toward the first. For example, on page 1 it goes to page 0, and only on
     * page 0 does it close the activity.
     */
    @Override public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0)
            super.onBackPressed();
        else
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

    @Override protected int getScreenTitleId() { return R.string.data_pump_document_title; }

    /**
     * Only the visible page is reloaded; any exception is printed and not rethrown.
     */
    @Override protected void onRefresh() {
        try {
            int activePage = viewPager.getCurrentItem();
            fragments.get(activePage).onRefresh();

        } catch (Exception ex) { ex.printStackTrace(); }
    }

    @Override public void onFragmentReady(IDataPumpFragment fragment) {
        fragment.onInitialize(serverApi, dataPump);
    }


    /**
     * Each known command is tested separately, and an unknown string does nothing.
     */
    @Override public void onCommand(String command) {
        if (command.equals("showDataPumpStatistics"))
            showFragment(DataPumpStatisticFragment.class);

        if (command.equals("backToList")) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }

        if (command.equals("showDataPumpSummary")) {
            startActivity(new Intent(this, DataPumpSummaryActivity.class));
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Matches the exact runtime class rather than subclasses and selects the first match; if
     * nothing matches, the current page stays.
     */
    private void showFragment(Class fragmentClass) {
        int i = 0;
        for (IDataPumpFragment fragment: fragments) {
            if (fragment.getClass() == fragmentClass) {
                viewPager.setCurrentItem(i);
                break;
            }
            i++;
        }
    }
}
