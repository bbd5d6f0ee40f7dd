/*
 * Serves fragments to a pager in the order addPage adds them, with the page count following the
 * list size.
 */
package com.alvolor.solitaireandroid.ui;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Vector;

public class PageAdapter extends FragmentStatePagerAdapter {
    Vector<Fragment> pageFragments = new Vector<>();

    public PageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int index) {
        return pageFragments.get(index);
    }

    @Override
    public int getCount() {
        return pageFragments.size();
    }

    public void addPage(Fragment page) {
        pageFragments.add(page);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means this adapter writes no saved state for its pages.
        return null;
    }
}
