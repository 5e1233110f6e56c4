/*
 * Shows nearby drivers in a pull-to-refresh list and reports each load to a PartnerListener. A
 * refresh runs refreshTask on app.appState.executor, which calls ApiDispatcher.nearbyTaxi with the
 * partner token and the start coordinates. The reply comes back through onResult, which sorts it
 * into a Message and passes it to messageHandler. messageHandler then updates the adapter, the
 * listener, the progress bar and the list. Refreshes start from a pull gesture, onResume,
 * setUserVisibleHint and a "location_update_map" broadcast; the last three need this page to be
 * visible and Main4Act.selectedTab to equal the TAB_MAP ordinal. initData in onCreate must run
 * first, because it creates app, partners, the adapter and refreshTask.
 */
package com.gallano.djdriver.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.CEDJDataBox;
import com.gartetia.taxi.core.djentity.CEDJPartner;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.DriverDetail;
import com.gallano.djdriver.adapter.DriverStatusAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.Main4Act;
import com.gallano.djdriver.entity.ApiParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
附近司机的fragment
 */

public class DJDriverFragment extends Fragment implements ResultCallback{

    PullToRefreshListView listView;
    DriverStatusAdapter adapter;
    ProgressBar progressBar;
    MainApp app;
    private Main4Act mainActivity;
    /**
     * Public so the host can assign it; while it is null, each handler branch that would notify it
     * only logs an error.
     */
    public PartnerListener listener;
    /**
     * Set at the end of onCreate. setUserVisibleHint checks it because that callback can arrive
     * before onCreate, when app and refreshTask are still null.
     */
    private boolean initialized = false;
    LocationUpdateReceiver locationReceiver;

    final String logTag = this.getClass().getSimpleName();

    public Timer refreshTimer = new Timer();

    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {

            Message message = new Message();
            message.what = 1;
            messageHandler.sendMessage(message);

        }
    };

    /**
     * Replaced by the server's list on a non-empty reply and cleared in place on every other
     * outcome.
     */
    List<CEDJPartner> partners;
    Runnable refreshTask;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructed the fragment; onResult posts here so that views and the listener are touched on
     * that thread rather than on whichever thread delivers the API result.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg_now) {
            if (msg_now.what == 412) {

                // arg1 is the outcome chosen in onResult: 0 is a non-empty list, 1 a failed
                // request with the server message, 2 an empty list, 3 a missing payload or list.
                // For example, a reply with 5 drivers arrives as arg1 0, and the adapter and
                // listener both get those 5.
                switch (msg_now.arg1) {

                    case 0:
                        adapter.setPartners(partners);
                        if(listener!=null) {
                            listener.onPartnersLoaded(partners);
                        }else{
                            //给出警告
                            Log.e(logTag,"监听器的值为null");
                        }
                        break;
                    case 1:
                        adapter.setPartners(partners);
                        if(listener!=null) {
                            listener.onMessage((String) msg_now.obj);
                        }else{
                            //给出警告
                            Log.e(logTag,"监听器的值为null");
                        }
                        break;
                    case 2:
                        // The empty-list text is toasted only while the fragment is attached,
                        // since getActivity() returns null after detach.
                        if(!TextUtils.isEmpty((String)msg_now.obj)) {
                            if(getActivity()!=null) {
                                ApiParams.showLongToast(getActivity(), (String) msg_now.obj);
                            }
                        }
                        adapter.setPartners(partners);
                        if(listener!=null) {
                            listener.onMessage((String) msg_now.obj);
                            listener.onPartnersLoaded(partners);
                        }else{
                            //给出警告
                            Log.e(logTag,"监听器的值为null");
                        }
                        break;

                    case 3:
                        // Only the cleared list is passed on; the listener gets no message text in
                        // this case.
                        adapter.setPartners(partners);
                        if(listener!=null) {
                            listener.onPartnersLoaded(partners);
                        }else{
                            //给出警告
                            Log.e(logTag,"监听器的值为null");
                        }
                        break;
                    default:
                        break;
                }
                // Runs for every 412 message, including an unknown arg1, so the spinner and the
                // pull-to-refresh indicator stop whatever the outcome.
                progressBar.setVisibility(View.GONE);
                listView.onRefreshComplete();

            }

        }
    };

    /**
     * Called from onViewCreated and undone in onDestroyView, so one receiver is registered for
     * each view lifetime.
     */
    private void registerLocationReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_update_map");
        locationReceiver = new LocationUpdateReceiver();
        getActivity().registerReceiver(locationReceiver, intentFilter);
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent detailIntent = new Intent(getActivity(), DriverDetail.class);

                // The tapped row's partner goes to DriverDetail as a Serializable extra under
                // "driver_detail".
                Bundle bundle = new Bundle();
                bundle.putSerializable("driver_detail", (CEDJPartner) adapterView.getAdapter().getItem(i));
                detailIntent.putExtras(bundle);

                startActivity(detailIntent);

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // The request runs on the shared executor rather than the UI thread; its result
                // returns through onResult.
                app.appState.executor.execute(refreshTask);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

    }

    private void initData() {

        // These casts assume the host is Main4Act and the application is MainApp; any other host
        // throws ClassCastException here.
        mainActivity=(Main4Act) getActivity();
        app = (MainApp) getActivity().getApplication();

        partners = new ArrayList<CEDJPartner>();


        adapter = new DriverStatusAdapter(getActivity());

        refreshTask = new Runnable() {
            @Override
            public void run() {


                // Token and coordinates are read each time the task runs, not when it is built, so
                // every refresh uses the current startLatitude and startLongitude.
                ApiDispatcher.getInstance().nearbyTaxi(DJDriverFragment.this, app.appConfig,
                        ApiParams.buildCoordParams(app.getAppState().partner.mToken,
                                app.getAppState().startLatitude,
                                app.getAppState().startLongitude));
            }
        };

    }

    public interface PartnerListener{
        void onPartnersLoaded(List<CEDJPartner> partnerList);
        void onMessage(String msg);
    }

    @Override
    public void onResult(ApiResult arg0) {

        // Only code 412 replies are handled. resultType 200 counts as success, and any other type
        // is a failure that carries arg0.message.
        if (arg0.resultCode == 412) {


            Message msg = new Message();
            msg.what = 412;
            if (arg0.resultType == 200) {

                CEDJDataBox dataBox = (CEDJDataBox) arg0.payload;

                // A null box or null list is reported as a parse error (arg1 3) rather than as an
                // empty result.
                if (dataBox != null && dataBox.mPartnerList != null) {
                    if (dataBox.mPartnerList.size() == 0) {
                        msg.arg1 = 2;
                        msg.obj = "周边暂无司机，请确认您是否已上线接单！";

                        partners.clear();

                    } else {
                        msg.arg1 = 0;
                        partners = dataBox.mPartnerList;
                    }
                } else {
                    partners.clear();
                    msg.arg1 = 3;
                    msg.obj = "数据解析错误，请稍后再试";

                }
            } else {
                partners.clear();
                msg.arg1 = 1;
                msg.obj = arg0.message;

            }
            messageHandler.sendMessage(msg);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();

        // Set only after initData, so setUserVisibleHint can start refreshes from this point on.
        initialized = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drivers_nearby, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stays null if onViewCreated never ran, in which case there is nothing to unregister.
        if (locationReceiver != null) {
            getActivity().unregisterReceiver(locationReceiver);
        }
    }

    /**
     * Does not call super, so nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when this is the user-visible page and Main4Act has the map tab selected.
        if (getUserVisibleHint() && Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MAP.ordinal()) {
            app.appState.executor.execute(refreshTask);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        registerLocationReceiver();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (initialized && isVisibleToUser && Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MAP.ordinal()) {
            app.appState.executor.execute(refreshTask);
        }
    }

    class LocationUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && context != null) {
                // Uses the same visibility and tab gate as onResume, plus a null check on app.
                if ("location_update_map".equals(action) && getUserVisibleHint() && Main4Act.selectedTab == Main4Act.TAB_ENUM.TAB_MAP.ordinal() && app != null) {
                    app.appState.executor.execute(refreshTask);
                }
            }

        }
    }
}
