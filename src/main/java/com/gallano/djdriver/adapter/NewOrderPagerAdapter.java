/*
 * Supplies the pages of a view pager, one page per constant of NewOrderFrag.TAB_NEW_ORDER. The
 * position equal to the NEARBY ordinal gets the nearby fragment, and every other position gets the
 * yuyue fragment. Both are created on first request and kept in fields of newOrderFrag, which must
 * be assigned before the pager asks for any page.
 */
package com.gallano.djdriver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gallano.djdriver.cui.NewOrderFrag;
import com.gallano.djdriver.cui.OrderPushCNearbyFrag;
import com.gallano.djdriver.cui.OrderPushYuyueFrag;

public class NewOrderPagerAdapter extends FragmentPagerAdapter {

    /**
     * The owner whose nearbyFrag and yuyueFrag fields cache the pages. The constructor does not
     * set it.
     */
    public NewOrderFrag newOrderFrag;

    public NewOrderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return NewOrderFrag.TAB_NEW_ORDER.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == NewOrderFrag.TAB_NEW_ORDER.NEARBY.ordinal()) {
            if(newOrderFrag.nearbyFrag == null) {
                newOrderFrag.nearbyFrag = new OrderPushCNearbyFrag();
            }
            return newOrderFrag.nearbyFrag;
        } else {
            if (newOrderFrag.yuyueFrag == null) {
                newOrderFrag.yuyueFrag = new OrderPushYuyueFrag();
            }
            return newOrderFrag.yuyueFrag;
        }
    }
}
