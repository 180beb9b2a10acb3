/*
 * Answers pages from the caller's list by position and count. The list is kept by reference, so
 * the caller's later changes reach the pager only after a notifyDataSetChanged.
 */
package com.galravio.company.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages over the given fragments. A new adapter with new fragments replaces the pages that an
 * earlier one added.
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;

    public FragmentAdapter(FragmentManager manager, List<Fragment> fragments) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws, since the count comes from the same list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
