/*
 * Shows one selected place as a set of swipeable fragment pages. onCreate reads the place from the
 * application's property bag, builds the page list and registers this activity as each page's
 * listener. Pages call back onFragmentReady to receive the server API and the place, and onCommand
 * to jump to another page or open the communication test. A page is refreshed the first time it is
 * selected, and back steps through the pages before leaving.
 */
package cz.syvonex.avedroid.screens.places;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.syvonex.avedroid.AveDroidApplication;
import cz.syvonex.avedroid.R;
import cz.syvonex.avedroid.models.devices.Place;
import cz.syvonex.avedroid.screens.BaseActivity;
import cz.syvonex.avedroid.screens.communicationTest.CommunicationTestActivity;
import cz.syvonex.avedroid.screens.communicationTest.DeviceType;
import cz.syvonex.avedroid.screens.deviceData.CustomFragmentPageAdapter;
import cz.syvonex.avedroid.screens.deviceData.FragmentListener;
import cz.syvonex.avedroid.screens.deviceData.IFragment;

import java.util.ArrayList;

public class PlaceDetailActivity extends BaseActivity implements FragmentListener {

    @BindView(R.id.pager)
    ViewPager viewPager;

    ArrayList<IFragment> fragments;
    boolean[] pageInitialized;

    private Place place;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_detail);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ButterKnife.bind(this);

        // Without a stored place an empty Place is used so the flag reads below still work, but
        // the title keeps its default.
        place = (Place)AveDroidApplication.propertyBag.get("selected_place");
        if(place == null){
            place = new Place();
        } else {
            setTitle(place.toString());
        }

        // Page order matters because showFragment and onPageSelected work with list indexes. With
        // no optional pages the call statistics page is 4 and actual values is 5. With all three
        // flags set, gas composition is 4, call statistics 5, battery 6, time windows 7 and actual
        // values 8.
        fragments = new ArrayList<IFragment>() {{
            add(new PlaceOverviewFragment());
            add(new DeviceParametersFragment());
            add(new ReadingParametersFragment());
            add(new LastReadingInfoFragment());
        }};

        if(place.HasGasComposition)
            fragments.add(new GasCompositionFragment());

        fragments.add(new CallStatisticFragment());

        if(place.HasBattery)
            fragments.add(new BatteryStatusFragment());

        if(place.HasTimeWindows)
            fragments.add(new TimeWindowsFragment());

        fragments.add(new ActualValuesFragment());

        for(IFragment fragment : fragments)
            fragment.setFragmentListener(this);

        // One flag per page, sized only after all optional pages are added.
        pageInitialized = new boolean[fragments.size()];

        CustomFragmentPageAdapter adapter = new CustomFragmentPageAdapter(
                getSupportFragmentManager(), fragments, this);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The first selection of a page triggers its refresh; later selections show it as
                // it was left.
                if (!pageInitialized[position]) {
                    pageInitialized[position] = true;
                    fragments.get(position).onRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed(){
        // Back moves one page left and only leaves the activity from the first page.
        if(viewPager.getCurrentItem()==0){
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() -1);
        }
    }

    /**
     * Does not call the base implementation, so nothing is written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onRefresh() {
        try {
            // Only the page on screen is refreshed; any failure is printed and ignored.
            int currentViewIndex = viewPager.getCurrentItem();
            fragments.get(currentViewIndex).onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getScreenTitleId() {
        return R.string.consumption_places_document_title;
    }

    @Override
    public void onFragmentReady(IFragment fragment) {
        // Every page receives the inherited serverApi and the same Place instance.
        fragment.onInitialize(serverApi, place);
    }

    @Override
    public void onCommand(String commandName) {
        // The checks are independent. An unknown name does nothing, and so does a name whose page
        // was not added, such as battery status for a place without a battery.
        if (commandName.equals("showSummary"))
            showFragment(PlaceOverviewFragment.class);

        if (commandName.equals("showBatteryStatus"))
            showFragment(BatteryStatusFragment.class);

        if (commandName.equals("showCallStatistics"))
            showFragment(CallStatisticFragment.class);

        if (commandName.equals("showTimeWindows"))
            showFragment(TimeWindowsFragment.class);

        if (commandName.equals("showGasComposition"))
            showFragment(GasCompositionFragment.class);

        if (commandName.equals("showActualValues"))
            showFragment(ActualValuesFragment.class);

        if (commandName.equals("switchToCommunicationTest")) {
            // The test screen reads its device type from static parameters, so it is set before
            // that activity starts.
            if(place!=null)
                CommunicationTestActivity.parameters.deviceType = DeviceType.fromString(place.DeviceType);
            startActivity(new Intent(this, CommunicationTestActivity.class));
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    private void showFragment(Class fragmentClass) {
        int index = 0;
        for (IFragment fragment : fragments) {
            // Needs an exact class match. The first matching page wins, and if none matches the
            // pager does not move.
            if (fragment.getClass() == fragmentClass) {
                viewPager.setCurrentItem(index);
                break;
            }
            index++;
        }
    }
}
