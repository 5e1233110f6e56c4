package com.gallano.djdriver.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.LinkItem;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.WebViewCAct;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;

import java.util.List;

public class DriverSchoolAct extends Root implements ResultCallback{


    private void initView() {
        ViewStateHelper.showRetryButton(this, findViewById(R.id.view_retry_button),
                        "司机学堂", 3);

        listLayout = (LinearLayout) findViewById(R.id.select_list);
        noticeButton = (TextView) findViewById(R.id.t_exception);
        noticeButton.setText("公告列表");
        noticeButton.setVisibility(View.VISIBLE);
        noticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activityContext, AnnouncementListAct.class);
                activityContext.startActivity(i);
            }
        });
    }

    /**
     * The checks run in order and the first match wins. Exact app addresses come first, then
     * notice details found by substring, then the external-browser suffix. Anything else opens in
     * WebViewCAct.
     */
    private void openAnnouncement(LinkItem z) {

        if (TextUtils.isEmpty(z.url)) {
            Toast.makeText(activityContext, "暂无查看内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Opens a new instance of this same screen on top of the current one.
        if (z.url.equals("wdj://sjxt")) {
            Intent intent = new Intent(activityContext, DriverSchoolAct.class);
            startActivity(intent);

        } else if (z.url.equals("wdj://audit")) {
            Intent i = new Intent(activityContext, DriverRenZhengAct.class);
            activityContext.startActivity(i);
        } else if (z.url.equals("wdj://accountCenter")) {
            Intent i = new Intent(activityContext, AccountCenter.class);
            activityContext.startActivity(i);
        } else if (z.url.equals("wdj://notices")) {
            Intent i = new Intent(activityContext, AnnouncementListAct.class);
            activityContext.startActivity(i);
        } else if (z.url.equals("wdj://notices?unread")) {
            Intent i = new Intent(activityContext, AnnouncementListAct.class);
            i.putExtra("read", 1);
            activityContext.startActivity(i);
        } else if (z.url.contains("wdj://noticeDetail?")) {
            try {
                Intent i = new Intent(activityContext, AnnouncementDetailtAct.class);
                i.putExtra("id", z.url.split("[?]")[1]);
                i.putExtra("toStation", 1);
                activityContext.startActivity(i);
            } catch (Exception e) {
                Toast.makeText(activityContext, "公告有误,无法查看.", Toast.LENGTH_LONG).show();
            }
        } else if (z.url.endsWith("opennew_=1")) {
            Intent intent = new Intent();
            Uri uri = Uri.parse(z.url);
            intent.setData(uri);
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        } else {
            // The title, flag and URL go into the shared app state before WebViewCAct is started,
            // not into intent extras.
            mainApp.getAppState().webTitle = z.title;
            mainApp.getAppState().webFlag = false;
            mainApp.getAppState().webUrl = z.url;
            Intent activity = new Intent(activityContext, WebViewCAct.class);
            activityContext.startActivity(activity);
        }
    }


    private MainApp mainApp;
    private Context activityContext;
    private LinearLayout listLayout;
    private TextView noticeButton;

    /**
     * Can be called off the UI thread, so all view and toast work is posted with runOnUiThread.
     * res is final so the posted runnables can read it.
     */
    @Override
    public void onResult(final ApiResult res) {
        if (res.resultType == 200) {
            // On 200 the payload is taken to be a List<LinkItem>.
            List<LinkItem> items = (List<LinkItem>) res.payload;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (items.size() > 0) {
                        // Rows are appended without clearing listLayout first; the load runs once,
                        // from onCreate.
                        for (int i = 0; i < items.size(); i++) {
                            View root = LayoutInflater.from(activityContext).inflate(
                                    R.layout.driver_school_act_item, null);
                            final LinkItem item = items.get(i);
                            TextView title = (TextView) root.findViewById(R.id.title);
                            TextView openLink = (TextView) root.findViewById(R.id.open_link);
                            // Uses the server-given title color when it parses. An empty or
                            // unparseable value (parseColor throws IllegalArgumentException) falls
                            // back to grey #666666.
                            if (!TextUtils.isEmpty(item.color)) {
                                try {
                                    title.setTextColor(Color.parseColor(item.color));
                                } catch (IllegalArgumentException e) {
                                    title.setTextColor(Color.parseColor("#666666"));
                                }
                            } else {
                                title.setTextColor(Color.parseColor("#666666"));
                            }
                            title.setText(item.title);
                            // Only the row's open_link view responds to taps, not the whole row.
                            openLink.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openAnnouncement(item);
                                }
                            });
                            listLayout.addView(root);
                        }
                    } else {
                        Toast.makeText(activityContext, "暂无学习列表", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activityContext, res.message, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainApp = (MainApp)getApplication();
        setContentView(R.layout.driver_school_act);
        // Set before initView and before the load, because the header button and the result rows
        // both use activityContext.
        activityContext = this;
        initView();
        // Started after initView so that listLayout exists by the time onResult adds rows to it.
        mainApp.appState.executor.execute(loadTask);
    }

    /**
     * Runs on the executor, so the network request stays off the UI thread. Only the partner token
     * is sent, and this activity receives the result as the callback.
     */
    private Runnable loadTask = new Runnable() {

        @Override
        public void run() {
            ApiDispatcher api = ApiDispatcher.getInstance();
            api.partnerDocs(DriverSchoolAct.this, mainApp.appConfig,
                    ApiParams.buildUidOnlyMap(mainApp.getAppState().partner.mToken));
        }
    };
}
