/*
 * Supplies three pager pages: position 2 is the reported-orders fragment, position 1 the
 * unreported-orders fragment, and any other position the TabNewOrderFrag held by tabOrder. Each
 * fragment is created on first request and then cached, the first two in this adapter and the
 * third in tabOrder.newOrderFrag. tabOrder must therefore be set before page 0 is requested.
 */
package com.gallano.djdriver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gallano.djdriver.activity.TabOrder;
import com.gallano.djdriver.cui.TabNewOrderFrag;
import com.gallano.djdriver.fragment.RptedOrderFragment;
import com.gallano.djdriver.fragment.UrptOrderFragment;

public class OrderPagerAdapter extends FragmentPagerAdapter {

    public TabOrder tabOrder;

    public RptedOrderFragment reportedFrag;
    public UrptOrderFragment unreportedFrag;

    public OrderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 2) {
            if (reportedFrag == null) {
                reportedFrag = new RptedOrderFragment();
            }
            return reportedFrag;
        } else if (position == 1) {
            if (unreportedFrag == null) {
                unreportedFrag = new UrptOrderFragment();
            }
            return unreportedFrag;
        } else {
            if (tabOrder.newOrderFrag == null) {
                tabOrder.newOrderFrag = new TabNewOrderFrag();
            }
            return tabOrder.newOrderFrag;
        }
    }

    @Override
    public int getCount() {
        // Fixed at three, matching the positions handled in getItem.
        return 3;
    }
}
