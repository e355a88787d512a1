/*
 * Serves the activity's fragment list to a ViewPager. The page count is the list size, each page
 * is the fragment at its index, and each title is the string resource from that fragment's
 * getTitle, resolved through the stored context. The list is kept by reference, so page order
 * matches the caller's list.
 */
package cz.syvonex.avedroid.screens.dataPumps;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class DataPumpFragmentPageAdapter extends FragmentPagerAdapter {

    private final Context context;
    private ArrayList<IDataPumpFragment> fragments;

    public DataPumpFragmentPageAdapter(FragmentManager fragmentManager, ArrayList<IDataPumpFragment> fragments, Context context) {
        super(fragmentManager);
        this.fragments = fragments;
        this.context = context;
    }

    @Override public Fragment getItem(int position) {
        return (Fragment)fragments.get(position);
    }

    @Override public int getCount() {
        return fragments.size();
    }

    @Override public CharSequence getPageTitle(int position) {
        return context.getString(fragments.get(position).getTitle());
    }

}
