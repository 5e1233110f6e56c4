/*
 * Supplies the pages of the main tab pager, one per TAB_ENUM constant, matched by ordinal. The
 * order and map pages are created once with the adapter and held in public fields, so the caller
 * can reach those exact instances. The more page is built anew on each getItem call, and any other
 * position gets a new StationFrag.
 */
package com.gallano.djdriver.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gallano.djdriver.activity.TabOrder;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.cui.MoreCFrag;
import com.gallano.djdriver.cui.StationFrag;
import com.gallano.djdriver.fragment.TabMapDriverFragment;

/**
 * Pager adapter for the main tabs
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private Context context;
    public TabOrder orderTab = new TabOrder();
    public TabMapDriverFragment mapTab = new TabMapDriverFragment();

    public MainPagerAdapter(FragmentManager manager, Context context1) {
        super(manager);
        fragmentManager = manager;
        context = context1;
    }

    @Override
    public int getCount() {
        // The page count follows the enum, so adding a constant adds a page, which falls through
        // to StationFrag unless getItem matches it.
        return Main4Act.TAB_ENUM.values().length;
    }

    @Override
    public Fragment getItem(int i) {

        if (i == Main4Act.TAB_ENUM.TAB_MY_ORDER.ordinal()) {
            // Returns the same instance each time, the one exposed as orderTab.
            return orderTab;
        }
        if (i == Main4Act.TAB_ENUM.TAB_MORE.ordinal()) {
            // A new fragment for each call; FragmentPagerAdapter normally calls getItem only when
            // it has no fragment for that position yet.
            return new MoreCFrag();
        }
        if (i == Main4Act.TAB_ENUM.TAB_MAP.ordinal()) {
            return mapTab;
        }
        // Any position that matches none of the three ordinals above lands here.
        return new StationFrag();
    }
}
