/*
 * Keeps the main screen's page fragments in a list and serves them to a ViewPager by index, so a
 * page's position is the order in which it was added.
 */
package com.eltefen.codebhak.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the main screen, in the order they are added.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Add every page before the adapter is set on the pager. Pages added later need
     * notifyDataSetChanged, or getCount and the pager fall out of step.
     */
    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }
}
