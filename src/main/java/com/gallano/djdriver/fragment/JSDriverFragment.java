/*
 * Lists pickup drivers near the driver's own position in a pull-to-refresh list and forwards each
 * result to a PickupListener. refreshTask calls ApiDispatcher.nearbyPickup on
 * app.appState.executor with the partner token and the driver's current geo. onResult turns the
 * reply into a Message with what 503 and an outcome in arg1. messageHandler applies that outcome
 * to the adapter, the listener, the progress bar and the list. A refresh runs on every onResume
 * and on each pull gesture, and tapping a row offers to call that driver.
 */
package com.gallano.djdriver.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.gallano.djdriver.adapter.DriverListAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 接车司机的fragment
 */


public class JSDriverFragment extends Fragment implements ResultCallback {

    MainApp app;

    DriverListAdapter adapter;

    PullToRefreshListView listView;

    ProgressBar progressBar;

    List<CEDJPartner> partners;

    Runnable refreshTask;

    /**
     * Taken from the host activity in initData when it implements PickupListener; otherwise it
     * stays null and the handler branches only log.
     */
    PickupListener listener;

    final String logTag = this.getClass().getSimpleName();

    /**
     * No-argument Handler, bound to the looper of the thread that built the fragment; onResult
     * posts here so that views change on that thread.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg_now) {
            if (msg_now.what == 503) {

                // arg1 from onResult: 0 is a non-empty list, 1 a failed request, 2 a missing
                // payload or list, 3 an empty list or resultType 8001. Cases 1 and 2 only pass the
                // text on, and the adapter keeps its previous rows.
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
                        if(listener!=null) {
                            listener.onMessage((String) msg_now.obj);
                        }else{
                            //给出警告
                            Log.e(logTag,"监听器的值为null");
                        }
                        break;
                    case 2:
                        if(listener!=null) {
                            listener.onMessage((String) msg_now.obj);
                        }else{
                            //给出警告
                            Log.e(logTag,"监听器的值为null");
                        }
                        break;
                    case 3:
                        // In case 3 the adapter gets the cleared list only when a listener is set;
                        // with no listener the rows stay as they were.
                        if(listener!=null) {
                            adapter.setPartners(partners);
                            listener.onPartnersLoaded(partners);
                            listener.onMessage((String) msg_now.obj);
                        }else{
                            //给出警告
                            Log.e(logTag,"监听器的值为null");
                        }
                        break;

                    default:
                        break;
                }
                // Runs for every 503 message, so the spinner and the refresh indicator always
                // stop.
                progressBar.setVisibility(View.GONE);
                listView.onRefreshComplete();

            }

        }
    };

    @Override
    public void onResult(ApiResult arg0) {
        // 对返回结果进行判断

        if (arg0.resultCode == 503) {

            Message msg = new Message();
            msg.what = 503;

            // resultType 200 means data came back, and 8001 is handled like an empty result by
            // clearing partners; any other type keeps the old list and only reports arg0.message.
            if (arg0.resultType == 200) {

                CEDJDataBox dataBox = (CEDJDataBox) arg0.payload;

                if (dataBox != null) {
                    if (dataBox.mPickupPartnerList != null) {
                        if (dataBox.mPickupPartnerList.size() == 0) {
                            msg.arg1 = 3;
                            msg.obj = "很抱歉，周围暂无接车司机";

                            partners.clear();

                        } else {
                            msg.arg1 = 0;
                            // Keeps the payload list itself in place of the previous one.
                            partners = dataBox.mPickupPartnerList;
                        }
                    } else {
                        // A box without a pickup list is reported the same way as a null box, and
                        // partners is not cleared.
                        msg.arg1 = 2;
                        msg.obj = "数据解析错误，请稍后再试";
                    }
                } else {
                    msg.arg1 = 2;
                    msg.obj = "数据解析错误，请稍后再试";
                }

            } else if (arg0.resultType == 8001)
            {

                partners.clear();
                msg.arg1 = 3;
                msg.obj=arg0.message;

            }else {
                msg.arg1 = 1;
                msg.obj = arg0.message;
            }
            messageHandler.sendMessage(msg);

        }
    }


    public interface PickupListener {
        void onPartnersLoaded(List<CEDJPartner> list);
        void onMessage(String msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drivers_pick_up, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

    private void initData() {

        partners = new ArrayList<CEDJPartner>();

        app = (MainApp) getActivity().getApplication();
        adapter = new DriverListAdapter(getActivity());

        refreshTask = new Runnable() {
            @Override
            public void run() {


                // Token and geo are read each time the task runs, so every refresh uses the
                // driver's latest position from getDriverGeo().
                ApiDispatcher.getInstance().nearbyPickup(JSDriverFragment.this, app.appConfig,
                        ApiParams.buildLatLngParams(app.appState.partner.mToken, app.appState.getDriverGeo().mLatitude,
                                app.appState.getDriverGeo().mLongitude));
            }
        };

        // Assigned here only if nothing set it earlier; the instanceof test guards the cast.
        if (listener == null && getActivity() instanceof PickupListener) {
            listener = (PickupListener) getActivity();
        }

    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.js_drivers_plv);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Name and mobile come from the tapped row, and showCallPrompt receives both the
                // prompt text and the number.
                String textInfo = "联系接车司机" + ((CEDJPartner) adapterView.getAdapter().getItem(i)).mName + "？";
                String phone = ((CEDJPartner) adapterView.getAdapter().getItem(i)).mMobile;
                ApiParams.showCallPrompt(getActivity(), textInfo, phone);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                app.appState.executor.execute(refreshTask);
            }
        });
        listView.setAdapter(adapter);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Has no visibility or tab check, so every resume starts a nearby-pickup request.
        app.appState.executor.execute(refreshTask);
    }
}
