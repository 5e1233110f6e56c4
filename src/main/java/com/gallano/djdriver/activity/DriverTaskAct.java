/*
 * Shows a driver task screen with two checkbox tabs over one list. Each time the activity resumes,
 * it shows a progress dialog and runs loadUserRunnable on the app's shared executor, which asks
 * ApiDispatcher for the partner's task data with callback as the receiver. The callback stores the
 * CalendarData in taskInfo and, on the UI thread, fills the title and tab labels and renders the
 * week list. Tab clicks rebuild listContainer from the week or month entries already held in
 * taskInfo, so a tab switch never refetches.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CalendarData;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;

/**
 * 司机任务
 * action == 522
 * */
public class DriverTaskAct extends Root implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private final String tag = getClass().getSimpleName();
    private Context context;

    private MainApp app;
    private CheckBox firstTab ;
    private CheckBox secondTab;
    /**
     * Written by callback and read by both show methods; it stays null until the first successful
     * fetch, and until then the show methods only clear the list.
     */
    public CalendarData taskInfo;
    private LinearLayout listContainer;

    private TextView titleText;
    /**
     * Reads app and the partner token when it runs, so it must not run before initViews has set
     * app in onCreate; onResume is its only starter here.
     */
    private Runnable loadUserRunnable = new Runnable() {
        @Override
        public void run()
        {
            ApiDispatcher.getInstance().partnerTask(callback,
                    app.appConfig,ApiParams.buildUidMap(app.getAppState().partner.mToken));
        }
    };
    /**
     * Only answers whose resultCode is 522 are handled and all others are dropped; resultType 200
     * counts as success, and any other value shows the server message as a long toast.
     */
    ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(final ApiResult result)
        {
            if (result.resultCode == 522)
            {
                if(result.resultType!=200)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ApiParams.showLongToast(context, result.message);
                            if (progressDialog != null && !DriverTaskAct.this.isFinishing() && progressDialog.isShowing() && !DriverTaskAct.this.isDestroyed() ) {
                                progressDialog.dismiss();
                            }
                        }
                    });

                }else{
                    // Assigned on the callback's thread before the UI work is queued, so the
                    // runnable below reads the new object.
                    taskInfo = (CalendarData) result.payload;
                    runOnUiThread(() -> {
                        if (progressDialog != null && !DriverTaskAct.this.isFinishing() && progressDialog.isShowing() && !DriverTaskAct.this.isDestroyed() ) {
                            progressDialog.dismiss();
                        }
                        titleText.setText(taskInfo.description);
                        firstTab.setText(taskInfo.weekName);
                        secondTab.setText(taskInfo.monthName);

                        // After each successful load the week entries, the list labelled by
                        // firstTab, are shown whichever tab was chosen before.
                        showSecondTab();
                    });
                }
            }
        }
    };

    /**
     * Created with no looper while the activity is constructed, so it posts to the main thread;
     * onClick uses it to hide the dialog after 200 ms.
     */
    Handler handler = new Handler();


    /**
     * Renders monthList, the list labelled by secondTab, inflating one list_task_one row per
     * entry; the container is cleared first so repeated clicks never stack rows.
     */
    private  void showFirstTab(){
        // -256 is 0xFFFFFF00 (opaque yellow) and -1 is opaque white; the tab whose list is shown
        // is yellow and the other white.
        secondTab.setTextColor(-256);
        firstTab.setTextColor(-1);
        listContainer.removeAllViews();

        if (taskInfo == null || taskInfo.monthList == null) return;
        for (int i = 0; i < taskInfo.monthList.size(); i++){
            // With a null parent the row's root layout params from XML are not applied; the row
            // takes the container's defaults when added.
            View listItem = LayoutInflater.from(context).inflate(R.layout.list_task_one, null);
            CalendarData.MonthEntry tabObj = taskInfo.monthList.get(i);
            TextView title1 = (TextView) listItem.findViewById(R.id.title1);
            TextView title2 = (TextView) listItem.findViewById(R.id.title2);
            TextView value1 = (TextView) listItem.findViewById(R.id.value1);
            TextView value2 = (TextView) listItem.findViewById(R.id.value2);
            // Rows whose key1Ok is false get a distinct title color; other rows keep the layout's
            // color because each view is freshly inflated.
            if (!tabObj.key1Ok) {
                title1.setTextColor(-65536);
            }
            title1.setText(tabObj.key1);
            title2.setText(tabObj.key2);
            value1.setText(tabObj.value1);
            value2.setText(tabObj.value2);
            listContainer.addView(listItem);
        }
    }

    /**
     * Mirror of showFirstTab for weekList, the list labelled by firstTab, with the two tab colors
     * swapped.
     */
    private void showSecondTab(){
        firstTab.setTextColor(-256);
        secondTab.setTextColor(-1);
        listContainer.removeAllViews();

        if (taskInfo == null || taskInfo.weekList == null) return;
        for (int i = 0; i < taskInfo.weekList.size(); i++){
            View listItem = LayoutInflater.from(context).inflate(R.layout.list_task_one, null);
            CalendarData.WeekEntry tabObj = taskInfo.weekList.get(i);
            TextView title1 = (TextView) listItem.findViewById(R.id.title1);
            TextView title2 = (TextView) listItem.findViewById(R.id.title2);
            TextView value1 = (TextView) listItem.findViewById(R.id.value1);
            TextView value2 = (TextView) listItem.findViewById(R.id.value2);
            if (!tabObj.key1Ok) {
                title1.setTextColor(-65536);
            }
            title1.setText(tabObj.key1);
            title2.setText(tabObj.key2);
            value1.setText(tabObj.value1);
            value2.setText(tabObj.value2);
            listContainer.addView(listItem);
        }
    }

    private void initViews(){
        context = this;
        app = (MainApp)getApplication();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍候");
        ViewStateHelper.showActionCodeButton((Activity)context, findViewById(R.id.title_bar), "司机任务", 1);

        titleText = findViewById(R.id.file_title);
        firstTab = findViewById(R.id.asktaxi_order);
        firstTab.setOnClickListener(this);
        secondTab = findViewById(R.id.stock_load);
        secondTab.setOnClickListener(this);
        listContainer = findViewById(R.id.file_table_items);
    }

    /**
     * The dialog is only a short visual cue: it is shown and then dismissed 200 ms later by
     * handler, while the list itself is rebuilt synchronously below.
     */
    @Override
    public void onClick(View v) {
        progressDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
               if (progressDialog!=null&&!isFinishing()&&progressDialog.isShowing()&&!isDestroyed()){
                   progressDialog.dismiss();
               }
            }
        },200);
        int id = v.getId();
        // Targets cross over by id: stock_load is secondTab and shows the month list,
        // asktaxi_order is firstTab and shows the week list.
        switch (id){
            case R.id.stock_load:
                showFirstTab();
                break;
            case R.id.asktaxi_order:
                showSecondTab();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_open_main);
        initViews();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Shown here and dismissed by callback or onStop; the fetch runs on every resume, so
        // returning to the screen reloads the tasks.
        progressDialog.show();
        app.appState.executor.execute(loadUserRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The isFinishing and isDestroyed checks keep dismiss from running on a window that is
        // going away.
        if (progressDialog != null && !this.isFinishing() && progressDialog.isShowing() && !this.isDestroyed()) {
            progressDialog.dismiss();
        }
    }
}
