/*
 * Backs a tab pager with two parallel lists, one of NoteFragment pages and one of FolderEntity tab
 * data, kept index-aligned by adding and removing at the same position in both. The fragment list
 * sets the page count and supplies the pages. The folder list supplies titles and lookup by entity
 * id. Because getItemPosition always returns POSITION_NONE, every notifyDataSetChanged makes the
 * pager rebuild all pages, which is how removeTab's shift of later positions reaches the screen.
 */
package com.lorsavex.android.base;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsavex.android.model.FolderEntity;
import com.lorsavex.android.ui.NoteFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom FragmentStatePagerAdapter for holding tabs
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private List<NoteFragment> fragments = new ArrayList<>();
    private List<FolderEntity> tabItems = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Linear search over the tab items; returns Integer.MIN_VALUE rather than -1 when no folder
     * has the id, so callers must test for that value.
     */
    public int indexOfId(long id) {
        for (int i = 0; i < tabItems.size(); i++) {
            if (tabItems.get(i).getEntityId() == id) {
                return i;
            }
        }
        return Integer.MIN_VALUE;

    }

    public FolderEntity getTabItem(int position) {
        return tabItems.get(position);
    }

    public List<NoteFragment> getFragments() {
        return fragments;
    }

    public void setTabItem(int position, FolderEntity tabItem) {
        tabItems.set(position, tabItem);
    }

    /**
     * Inserts into both lists at the same index so fragment and folder stay paired; unlike
     * removeTab, no change notification is sent here.
     */
    public void addTab(NoteFragment fragment, int position, FolderEntity tabItem) {
        fragments.add(position, fragment);
        tabItems.add(position, tabItem);
    }

    public void addTab(NoteFragment fragment, FolderEntity tabItem) {
        fragments.add(fragment);
        tabItems.add(tabItem);
    }

    /**
     * Removing from both lists shifts later tabs down by one; e.g. removing position 1 of three
     * tabs moves the old position 2 to 1.
     */
    public NoteFragment removeTab(int position) {
        tabItems.remove(position);
        NoteFragment fragment = fragments.remove(position);
        notifyDataSetChanged();
        return fragment;
    }

    public NoteFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Besides returning the title, writes the current position into the folder's priority, so
        // tab order is recorded on the entities whenever titles are read.
        FolderEntity entity = tabItems.get(position);
        entity.setPriority(position);
        return entity.getName();
    }

}
