/*
 * Serves a fixed array of balance fragments to a ViewPager: a position indexes the array directly,
 * the page count is its length, and each tab title comes from the fragment's getTitle.
 */
package cz.syvonex.avedroid.screens.balance;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages are the balance fragments that the activity hands over, titled by their getTitle().
 */
public class BalanceFragmentPageAdapter extends FragmentPagerAdapter {

    private final BalanceAreaFragment[] pages;

    public BalanceFragmentPageAdapter(FragmentManager fragmentManager, BalanceAreaFragment[] pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    /**
     * The same fragment instances from the array are returned every time; a position outside 0 to
     * length minus 1 throws.
     */
    @Override public Fragment getItem(int position) {
        return pages[position];
    }

    @Override public int getCount() {
        return pages.length;
    }

    @Override public CharSequence getPageTitle(int position) {
        return pages[position].getTitle();
    }
}
