/*
 * Pager adapter giving each page but the last 0.9 of the pager width; three pages get 0.9, 0.9 and
 * 1.
 */
package com.valdavio.replicapp.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class HomeProgramsFragmentAdapter extends FragmentAdapter {

    public HomeProgramsFragmentAdapter(FragmentManager fm, List<Fragment> frags) {
        super(fm, frags);
    }

    @Override
    public float getPageWidth(int position){
        return position == (fragments.size()-1) ? 1.f : 0.9f;
    }

}
