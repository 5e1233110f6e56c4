/*
 * Pages a caller-supplied list of guide views in a ViewPager, where tapping a page jumps to the
 * next one without animation. Tapping position 7 ends the guide: with finishOnLast the hosting
 * activity just finishes; otherwise the isFirstIn flag in the "first_pref" preferences is set to
 * false and Login is started before finishing.
 */
package com.gallano.djdriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Login;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {


  private List<View> pageViews;
  private Activity activity;
  ViewPager viewPager;

  private int[] pageResIds = new int[]{
          R.drawable.welcome1,
          R.drawable.welcome2,
          R.drawable.welcome3,
          R.drawable.welcome4,
          R.drawable.welcome5,
          R.drawable.welcome6,
          R.drawable.welcome7,
          R.drawable.welcome8,
  };
  private boolean finishOnLast;

  public GuidePagerAdapter(List<View> views, Activity context, ViewPager viewPager,
                           boolean finishOnLastPage) {
    this.pageViews = views;
    this.activity = context;
    this.viewPager = viewPager;
    finishOnLast = finishOnLastPage;
  }

  /**
   * This View overload and the ViewGroup overload below both remove the page's view, so whichever
   * one the pager calls cleans up the same way.
   */
  @Override
  public void destroyItem(View view, int position, Object object) {
    ((ViewPager) view).removeView(pageViews.get(position));
  }

  @Override
  public int getCount() {
    if (pageViews != null) {
      return pageViews.size();
    }
    return 0;
  }

  @Override
  public void finishUpdate(View view) {

  }

  /**
   * Adds the page's view to the pager and returns that view as the page key, which is why
   * isViewFromObject compares by identity.
   */
  @Override
  public Object instantiateItem(View view, final int position) {
    ((ViewPager) view).addView(pageViews.get(position), 0);
    pageViews.get(position).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Position 7, the eighth page, is the only one that ends the guide, whatever the size of
        // the list passed in.
        if (position == 7) {
          if (finishOnLast) {
            activity.finish();
          } else {
            markFirstLaunchDone();
            goToLogin();
          }
        } else {
          viewPager.setCurrentItem(position + 1, false);

        }
      }
    });
    return pageViews.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == (object);
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
  }

  /**
   * Returning null means the pager keeps no saved state for this adapter.
   */
  @Override
  public Parcelable saveState() {
    return null;
  }

  @Override
  public void startUpdate(View view) {
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView(pageViews.get(position));
  }

  private void markFirstLaunchDone() {
    SharedPreferences.Editor sp = activity.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit();
    sp.putBoolean("isFirstIn", false);
    // commit writes synchronously, so the flag is stored before the activity finishes.
    sp.commit();

  }

  private void goToLogin() {
    Intent it = new Intent(activity, Login.class);
    // CLEAR_TOP with SINGLE_TOP clears activities above an existing Login and reuses it instead of
    // stacking a new one.
    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(it);
    activity.finish();
  }

}
