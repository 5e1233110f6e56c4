/*
 * Pager adapter with a single page, the nearby-order fragment, created once and kept on
 * newOrderTab.nearbyFrag so later calls reuse it.
 */
package com.gallano.djdriver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gallano.djdriver.cui.OrderPushCNearbyFrag;
import com.gallano.djdriver.cui.TabNewOrderFrag;

public class TabOrderPagerAdapter extends FragmentPagerAdapter {

  public TabOrderPagerAdapter(FragmentManager fragmentManager) {
    super(fragmentManager);
  }

  @Override
  public Fragment getItem(int position) {

    if ( newOrderTab.nearbyFrag == null) {
      newOrderTab.nearbyFrag = new OrderPushCNearbyFrag();
    }
    return newOrderTab.nearbyFrag;

  }

  @Override
  public int getCount() {
    return 1;
  }

  /**
   * Must be set before the pager first calls getItem.
   */
  public TabNewOrderFrag newOrderTab;
}
