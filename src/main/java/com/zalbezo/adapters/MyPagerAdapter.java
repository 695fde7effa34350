/*
 * Gives a view pager three tabs. Each one pairs a fixed fragment with a title by index. The pager
 * asks getCount for the number of pages, then calls getItem and getPageTitle for each index.
 */
package com.zalbezo.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalbezo.fragments.Fragment_News_Updates;
import com.zalbezo.fragments.Fragment_dashboard_connection;
import com.zalbezo.fragments.Fragment_dashboard_upline_connection;

public class MyPagerAdapter extends FragmentStatePagerAdapter {
    private String[] tabs = {"Blogs and Updates", "Primary", "Principal"};

    /**
     * The fragments are built once, when the adapter is made. getItem returns the same instance
     * each time a position is asked for.
     */
    private Fragment[] tabFragments={
            new Fragment_News_Updates(),
            new Fragment_dashboard_connection(),
            new Fragment_dashboard_upline_connection()
    };

    public MyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return tabFragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    @Override
    public int getCount() {
        // This fixed 3 matches the length of both arrays, so positions 0 to 2 index both. A new
        // tab needs tabs, tabFragments and this number changed together.
        return 3;
    }
    public void addFragment(Fragment fragment, String title) {

    }
}
