/*
 * Supplies a two-page ViewPager with one fragment per driver kind. Each fragment is created once,
 * when the adapter is built, and the same one is handed back on every getItem call for its
 * position. Titles come from a fixed array whose length also sets the page count.
 */
package com.gallano.djdriver.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.gallano.djdriver.fragment.DJDriverFragment;
import com.gallano.djdriver.fragment.JSDriverFragment;

public class DriverViewPagerAdapter extends FragmentPagerAdapter {

	Context mContext;
	final String[] Titles = new String[] { "代驾司机", "接车司机" };
	DJDriverFragment djDriverFragment = new DJDriverFragment();
	JSDriverFragment jsDriverFragment = new JSDriverFragment();

	public DriverViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (djDriverFragment == null)
				djDriverFragment = new DJDriverFragment();
			fragment = djDriverFragment;
			break;
		case 1:
			if (jsDriverFragment == null)
				jsDriverFragment = new JSDriverFragment();
			fragment = jsDriverFragment;
			break;
		}
		return fragment;
	}
	
	/**
	 * POSITION_NONE makes the pager treat every page as changed, so the notifyDataSetChanged in
	 * updateAdapter causes it to ask for the pages again.
	 */
	@Override
    public int getItemPosition(Object object) {
    	return FragmentPagerAdapter.POSITION_NONE;
    }

	@Override
	public CharSequence getPageTitle(int position) {
		if (position >= 0 && position < Titles.length)
			return Titles[position];
		else
			return "";
	}

	@Override
	public int getCount() {
		return Titles.length;
	}
		
	/**
	 * Left empty so the base class does not detach a fragment when it leaves the screen, and both
	 * fragments stay with the manager.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
	
	public void updateAdapter() {
		notifyDataSetChanged();
	}

	/** True while the adapter has no pages to show. */
	public boolean isEmpty() {
		return getCount() == 0;
	}

	/**
	 * Gives the nearby-driver page the listener that receives its driver list and city messages.
	 * Returns false when that page does not exist.
	 */
	public boolean addListener(DJDriverFragment.PartnerListener listener) {
		if (djDriverFragment == null) {
			return false;
		}
		djDriverFragment.listener = listener;
		return true;
	}
}
