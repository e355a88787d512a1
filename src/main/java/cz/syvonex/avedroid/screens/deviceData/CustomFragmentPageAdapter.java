/*
 * Serves a fixed list of page fragments to a FragmentPagerAdapter, in list order. Each IFragment
 * in the list must also be a Fragment, because getItem casts it. Page titles are the string
 * resources from each page's getTitle, resolved with the given context.
 */
package cz.syvonex.avedroid.screens.deviceData;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CustomFragmentPageAdapter extends FragmentPagerAdapter {
    private ArrayList<IFragment> fragments;
    private final Context context;

    public CustomFragmentPageAdapter(FragmentManager fragmentManager, ArrayList<IFragment> fragments, Context context) {
        super(fragmentManager);
        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int index) {
        return (Fragment) fragments.get(index);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(fragments.get(position).getTitle());
    }
}
