/*
 * Hosts a two-page ViewPager of orders with two radio tabs kept in step with it. Tab clicks move
 * the pager and recolour the tabs, and page swipes update the checked tab and the static
 * currentPage. onResume restores currentPage, its tab colours, and the balance from app.appState.
 * The back key and retry_back both return to Main4Act through backToMain. The clear button only
 * resets two SelfReportPrefs flags.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.OrderPagerAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.util.SelfReportPrefs;

@SuppressLint("NewApi")
public class OrderAct extends FragmentActivity {

  private RadioGroup tabGroup;
  private Button clearButton, addButton;

  private ViewPager viewPager;
  private RadioButton tab2Button, tab1Button;
  private TextView balanceText;

  private MainApp app;
  /**
   * Static, so the selected page outlives this activity instance and is restored by the next
   * onResume.
   */
  public static int currentPage = 0;

  private OrderPagerAdapter pagerAdapter;
  private Context context;

  final String tag = getClass().getSimpleName();

  /**
   * Expects pagerAdapter to exist already, so initData must run first.
   */
  private void initViews() {
    tabGroup = (RadioGroup) findViewById(R.id.rg_order_tab);
    tabGroup.check(R.id.btn_order_tab1);
    addButton = (Button) findViewById(R.id.btn_order_add);
    addButton.setOnClickListener(clickListener);
    // When MainApp.appType is 2, the add button is hidden.
    if (MainApp.appType == 2) {
      addButton.setVisibility(View.GONE);
    }
    clearButton = (Button) findViewById(R.id.btn_order_clear);
    clearButton.setOnClickListener(clickListener);

    viewPager = (ViewPager) findViewById(R.id.vp_order);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(pageListener);

    tab2Button = (RadioButton) findViewById(R.id.btn_order_tab2);
    tab2Button.setOnClickListener(clickListener);
    tab1Button = (RadioButton) findViewById(R.id.btn_order_tab1);
    tab1Button.setOnClickListener(clickListener);

    balanceText = (TextView) findViewById(R.id.tv_head_balance);
    findViewById(R.id.retry_back).setOnClickListener(clickListener);
  }

  private void initData() {
    pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager());
    app = (MainApp) this.getApplication();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_layout_order);
    context = this;
    initData();
    initViews();
  }

  private View.OnClickListener clickListener = new View.OnClickListener() {

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
      Intent intent;
      switch (v.getId()) {
        case R.id.retry_back:
          backToMain();
          break;
        case R.id.btn_order_clear:// 清空
          // Only these two SelfReportPrefs flags are reset; no orders are touched here.
          SelfReportPrefs.setSelfReporting(OrderAct.this, false);
          SelfReportPrefs.setDrivingTimeTaskRunning(OrderAct.this, false);
          break;
        case R.id.btn_order_tab2:
          tab1Button.setTextColor(context.getResources().getColor(R.color.text_white));
          tab2Button.setTextColor(context.getResources().getColor(R.color.text_green));
          // Passing null clears the tab's background, so only the active tab shows
          // btn_bg_order_tab.
          tab1Button.setBackgroundDrawable(null);
          tab2Button.setBackgroundResource(R.drawable.btn_bg_order_tab);
          viewPager.setCurrentItem(1, true);
          break;
        case R.id.btn_order_tab1:
          tab1Button.setTextColor(context.getResources().getColor(R.color.text_green));
          tab2Button.setTextColor(context.getResources().getColor(R.color.text_white));
          tab1Button.setBackgroundResource(R.drawable.btn_bg_order_tab);
          tab2Button.setBackgroundDrawable(null);
          viewPager.setCurrentItem(0, true);
          break;
        case R.id.btn_order_add:// 添加
          intent = new Intent(OrderAct.this, OrderAdd.class);
          intent.putExtra("sub_act_type", 3);
          startActivity(intent);
          break;
        default:
          break;
      }
    }
  };


  private android.support.v4.view.ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
      // Any page other than 0 is treated as page 1. Only the checked state changes here; tab
      // colours are set in onClick and onResume.
      if (arg0 == 0) {
        tabGroup.check(R.id.btn_order_tab1);
        currentPage = 0;
      } else {
        tabGroup.check(R.id.btn_order_tab2);
        currentPage = 1;
      }
    }
  };

  /***
   * 返回主界面
   */
  protected void backToMain() {
    // isChecking is set on the shared app state before Main4Act starts. CLEAR_TOP with SINGLE_TOP
    // reuses an existing Main4Act and removes the activities above it.
    app.appState.isChecking = true;
    Intent intent = new Intent(context, Main4Act.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
    finish();
  }

  @Override
  public void onResume() {
    super.onResume();
    refresh();
    // Formats the balance to one decimal, so 12.34 becomes "12.3", using the default locale.
    balanceText.setText(String.format("%.1f", app.appState.getMoney()));
    viewPager.setCurrentItem(currentPage, true);
    if (currentPage == 0) {
      tab1Button.setTextColor(context.getResources().getColor(R.color.text_green));
      tab2Button.setTextColor(context.getResources().getColor(R.color.text_white));
    } else if (currentPage == 1) {
      tab1Button.setTextColor(context.getResources().getColor(R.color.text_white));
      tab2Button.setTextColor(context.getResources().getColor(R.color.text_green));
    }
    // Reset on every resume of this screen.
    app.appState.isPrivacyAccepted = false;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  public void refresh() {
  }

  @Override
  public void onBackPressed() {
    // Back behaves the same as retry_back, going to Main4Act instead of the previous activity.
    backToMain();
  }
}
