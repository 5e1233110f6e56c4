/*
 * Hosts the home screen's three-page order pager and keeps its tab header in step with the page
 * shown. onAttach stores the host, onCreate builds the pager adapter and registers an "ongoing"
 * broadcast receiver, onViewCreated binds the views, and onResume restores the page held in the
 * static currentTab. Page swipes, header clicks and "ongoing" broadcasts all end in
 * updateTabStyles, which colours the header from currentTab. The receiver and the page listener
 * also set or clear the reported-order filter on the adapter's reportedFrag.
 */
package com.gallano.djdriver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.OrderPagerAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.TabNewOrderFrag;
import com.gallano.djdriver.util.SelfReportPrefs;

/**
 * 首页订单标签页
 */
public class TabOrder extends Fragment {

    /**
     * Static, so the selected page is shared by every instance and survives this fragment being
     * recreated. Values 1 and 2 are the pages behind radio1 and radio2, and any other value is
     * treated as page 0.
     */
    public static int currentTab = 1; // 默认显示第2页
    public Activity activity;
    private Context context;

    private OrderPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    final String tag = getClass().getSimpleName();

    private Button recordButton, toggleButton;
    private RadioGroup tabGroup;
    private TextView firstTabText;
    private RadioButton tab2Button, tab1Button;
    private TextView balanceText;

    private MainApp mainApp;
    OngoingReceiver receiver;
    /**
     * Created with this object, so setUserVisibleHint can call it even before this fragment's
     * lifecycle has started.
     */
    public TabNewOrderFrag newOrderFrag = new TabNewOrderFrag();

    boolean userVisible = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives for the
     * fragment's whole life, not only while its view exists.
     */
    private void registerOngoingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ongoing");
        receiver = new OngoingReceiver();
        activity.registerReceiver(receiver, filter);
    }

    private void bindViews(View v) {
        tabGroup = (RadioGroup) v.findViewById(R.id.rg_home_tabs);

        recordButton = (Button) v.findViewById(R.id.recordButton);
        recordButton.setOnClickListener(tabClickListener);
        firstTabText = (TextView) v.findViewById(R.id.tv_home_tab_text1);
        firstTabText.setOnClickListener(tabClickListener);
        // When appType is 2, the send-record entry is hidden.
        if (MainApp.appType == 2) {
            recordButton.setVisibility(View.GONE);
        }
        toggleButton = (Button) v.findViewById(R.id.toggleButton);
        toggleButton.setOnClickListener(tabClickListener);
        viewPager = (ViewPager) v.findViewById(R.id.orderListPager);
        // With a limit of 3, every page of a three-page pager stays alive, so swiping back does
        // not rebuild a page's fragment.
        viewPager.setOffscreenPageLimit(3);
        // The adapter must get its back-reference before setAdapter. pagerAdapter already exists
        // because onCreate runs before onViewCreated.
        pagerAdapter.tabOrder = this;
        viewPager.setAdapter(pagerAdapter);
        tab2Button = (RadioButton) v.findViewById(R.id.radio2);
        tab2Button.setOnClickListener(tabClickListener);
        tab1Button = (RadioButton) v.findViewById(R.id.radio1);
        tab1Button.setOnClickListener(tabClickListener);

        balanceText = (TextView) v.findViewById(R.id.tv_home_title_balance);
        v.findViewById(R.id.ic_home_title_bl).setOnClickListener(tabClickListener);
    }

    /**
     * Uses the child fragment manager so the page fragments belong to this fragment. It relies on
     * activity, which onAttach sets before onCreate.
     */
    private void initPagerAdapter() {
        pagerAdapter = new OrderPagerAdapter(getChildFragmentManager());
        mainApp = (MainApp) activity.getApplication();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
        this.activity = (Activity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPagerAdapter();
        registerOngoingReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_home, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached only here, not in bindViews.
        viewPager.setOnPageChangeListener(pageChangeListener);
        refreshContent();
        // Formats the balance to one decimal, e.g. 12.34 becomes "12.3".
        balanceText.setText(String.format("%.1f", mainApp.appState.getMoney()));

        // Restores the page the user last had, e.g. after returning from SendOrderRecordAct.
        viewPager.setCurrentItem(currentTab, true);
        updateTabStyles();
        // The tab has just been refreshed, so the app-wide pending flag is cleared.
        mainApp.appState.orderTabRefreshPending = false;
    }

    public void refreshContent() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Only becoming visible triggers a reload. Hiding the fragment just records the flag.
        if (isVisibleToUser) {
            newOrderFrag.refreshOrders();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // （页面正在滑动时）
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // （页面滑动完） tab状态修改
        public void onPageSelected(int page) {
            // Skips pages that are already current, e.g. the setCurrentItem(currentTab) calls in
            // onResume and the receiver.
            if (page == currentTab) {
                return;
            }

            // Moving to page 1 or page 0 drops the reported filter, but only while reportedFrag is
            // attached and the filter is set. Moving to page 2 leaves it as it is.
            if (page == 1) { // 选中第2页
                tabGroup.check(R.id.radio1);
                currentTab = 1;

                // 切换页面时清除标记
                if (pagerAdapter.reportedFrag != null && pagerAdapter.reportedFrag.isAdded() && pagerAdapter.reportedFrag.hasReportedFilter) {
                    pagerAdapter.reportedFrag.hasReportedFilter = false;
                }
            } else if (page == 2) { // 选中第3页
                tabGroup.check(R.id.radio2);
                currentTab = 2;

            } else { // 选中第1页
                currentTab = 0;

                // 切换页面时清除标记
                if (pagerAdapter.reportedFrag != null && pagerAdapter.reportedFrag.isAdded() && pagerAdapter.reportedFrag.hasReportedFilter) {
                    pagerAdapter.reportedFrag.hasReportedFilter = false;
                }
            }
            updateTabStyles();
        }

        // （页面滑动状态改变时）
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @SuppressLint("NewApi")
        public void onClick(View paramView) {
            // The radio and first-tab cases style the header themselves and then move the pager.
            // When the page changes, onPageSelected updates currentTab and restyles to the same
            // result.
            switch (paramView.getId()) {
                case R.id.radio1: // 切换到第2页
                    firstTabText.setTextColor(context.getResources().getColor(R.color.darkred));
                    tab1Button.setTextColor(context.getResources().getColor(R.color.red));
                    tab2Button.setTextColor(context.getResources().getColor(R.color.gray));
                    tab1Button.setBackgroundResource(R.drawable.bg_home_tab_checked);
                    tab2Button.setBackgroundDrawable(null);
                    viewPager.setCurrentItem(1, true);
                    break;
                case R.id.radio2: // 切换到第3页
                    firstTabText.setTextColor(context.getResources().getColor(R.color.darkred));
                    tab1Button.setTextColor(context.getResources().getColor(R.color.gray));
                    tab2Button.setTextColor(context.getResources().getColor(R.color.red));
                    tab1Button.setBackgroundDrawable(null);
                    tab2Button.setBackgroundResource(R.drawable.bg_home_tab_checked);
                    viewPager.setCurrentItem(2, true);
                    break;
                case R.id.tv_home_tab_text1: // 切换到第1页
                    viewPager.setCurrentItem(0, true);
                    firstTabText.setTextColor(context.getResources().getColor(R.color.red_1));
                    tab1Button.setTextColor(context.getResources().getColor(R.color.gray));
                    tab2Button.setTextColor(context.getResources().getColor(R.color.gray));
                    tab1Button.setBackgroundDrawable(null);
                    tab2Button.setBackgroundDrawable(null);
                    break;
                case R.id.recordButton: // 点击“出单记录”
                    Intent intent = new Intent(activity, SendOrderRecordAct.class);
                    startActivity(intent);
                    break;
                case R.id.toggleButton:
                    // The toggle button turns off both self-reporting preferences and does nothing
                    // else here.
                    SelfReportPrefs.setSelfReporting(activity, false);
                    SelfReportPrefs.setDrivingTimeTaskRunning(activity, false);
                    break;
                // This title icon closes the whole host activity through finishActivity.
                case R.id.ic_home_title_bl:
                    finishActivity();
                    break;
            }
        }
    };

    protected void finishActivity() {
        activity.finish();
    }

    /**
     * 接收 ongoing 广播，刷新标签页状态
     */
    class OngoingReceiver extends BroadcastReceiver {
        @SuppressWarnings("null")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions, or a broadcast arriving before onAttach, are ignored.
            if (!"ongoing".equals(action) || activity == null) {
                return;
            }
            // viewPager is null until onViewCreated, so a broadcast that arrives between onCreate
            // and view creation is dropped.
            if (viewPager == null) {
                return;
            }

            // A true "qianfei" extra turns the reported filter on and reloads reportedFrag's
            // orders. Without it, the filter is cleared unless "orderDetail" is true. Either way,
            // reportedFrag must be attached.
            if (intent.hasExtra("qianfei") && intent.getBooleanExtra("qianfei", false)) {
                if (pagerAdapter.reportedFrag != null && pagerAdapter.reportedFrag.isAdded()) {
                    pagerAdapter.reportedFrag.hasReportedFilter = true;
                    pagerAdapter.reportedFrag.loadOrders();
                }
            } else {
                if (intent.getBooleanExtra("orderDetail", false)) {
                    // 不做改动
                } else {
                    if (pagerAdapter.reportedFrag != null && pagerAdapter.reportedFrag.isAdded()) {
                        pagerAdapter.reportedFrag.hasReportedFilter = false;
                    }
                }

            }
            // The receiver never changes currentTab. It only re-selects the stored page and
            // re-applies the header style.
            viewPager.setCurrentItem(currentTab, true);
            updateTabStyles();
        }
    }

    @SuppressLint("NewApi")
    private void updateTabStyles() {
        if (currentTab == 1) {
            tab1Button.setTextColor(context.getResources().getColor(R.color.red));
            tab2Button.setTextColor(context.getResources().getColor(R.color.gray));
            tab1Button.setBackgroundResource(R.drawable.bg_home_tab_checked);
            tab2Button.setBackgroundDrawable(null);
            firstTabText.setTextColor(context.getResources().getColor(R.color.darkred));
        } else if (currentTab == 2) {
            tab1Button.setTextColor(context.getResources().getColor(R.color.gray));
            tab2Button.setTextColor(context.getResources().getColor(R.color.red));
            tab1Button.setBackgroundDrawable(null);
            tab2Button.setBackgroundResource(R.drawable.bg_home_tab_checked);
            firstTabText.setTextColor(context.getResources().getColor(R.color.darkred));
        } else {
            firstTabText.setTextColor(context.getResources().getColor(R.color.red_1));
            tab1Button.setTextColor(context.getResources().getColor(R.color.gray));
            tab2Button.setTextColor(context.getResources().getColor(R.color.gray));
            tab1Button.setBackgroundDrawable(null);
            tab2Button.setBackgroundDrawable(null);
        }
    }
}
