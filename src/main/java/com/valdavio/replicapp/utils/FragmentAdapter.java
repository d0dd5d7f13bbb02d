package com.valdavio.replicapp.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, with one full-width page per fragment by default.
 */
public class FragmentAdapter extends FragmentStatePagerAdapter {

    protected final ArrayList<Fragment> fragments;
    public FragmentAdapter(FragmentManager fm, List<Fragment> frags) {
        super(fm);
        // The cast requires an ArrayList. It keeps the caller's list object, so later changes to
        // it show through here.
        fragments = (ArrayList<Fragment>)frags;
    }
    @Override
    public Fragment getItem(int pos) {
        return fragments.get(pos);
    }

    /**
     * Override this method to set a specific width to fragments
     * @param position position
     * @return page width as a fraction of the pager width
     */
    @Override
    public float getPageWidth(int position){
        return 1.f;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
