/*
 * Supplies the pager with fragments from a list shared with the activity. Each IServerFragment is
 * cast to a support Fragment, so every entry must also be one. The page count follows the list
 * size, and titles come from each fragment's getTitle id resolved through the given context.
 */
package cz.syvonex.avedroid.screens.diagnostic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ServerFragmentPageAdapter extends FragmentPagerAdapter {

    private ArrayList<IServerFragment> fragments;
    private final Context context;

    public ServerFragmentPageAdapter(FragmentManager fm, ArrayList<IServerFragment> fragments, Context context) {
        super(fm);

        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // An entry that is not a Fragment makes this cast throw ClassCastException.
        return (Fragment)fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        IServerFragment fragment = fragments.get(position);
        // getTitle must return a valid string resource id, or getString throws.
        return context.getString(fragment.getTitle());
    }

}
