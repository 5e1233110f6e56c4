/*
 * Lists announcements one page at a time and opens the detail screen for a tapped row. pageIndex
 * and readFlag are shared between the UI handlers and loadListTask, which runs on the app executor
 * and reads them only when it starts, so callers update them before queueing the task. onResult
 * rebuilds the rows from a TitleItem list and stores the page count from the result extra, which
 * limits the next-page button. A RESULT_OK return from the detail screen reloads the current page
 * with the same parameters.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.djentity.TitleItem;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.selfcheck.ViewStateHelper;

import java.util.List;

public class AnnouncementListAct extends Root implements ResultCallback,
        View.OnClickListener {
    private LinearLayout listContainer;
    private RelativeLayout emptyView;
    private TextView nextPageView, prevPageView;
    /**
     * A 1-based page number. The pageup handler keeps it at 1 or above, and nextpage keeps it at
     * totalPages or below.
     */
    int pageIndex = 1;
    /**
     * Set from result.extra on each successful reply. A value of zero stops nextpage from
     * advancing, because pageIndex 1 is already >= 0.
     */
    private int totalPages;
    private ProgressDialog progressDialog;
    /**
     * Taken from the read intent extra, which defaults to 0, and sent with each list request. The
     * empty-result branch treats 1 as a special case, and the view-all dialog resets it to 0.
     */
    private int readFlag;
    private MainApp app;

    private Runnable loadListTask = new Runnable() {
        @Override
        public void run() {
            ApiDispatcher.getInstance().noticeList(
                    AnnouncementListAct.this,
                    app.appConfig,
                    ApiParams.buildMessageParams(app.getAppState().partner.mToken,
                            pageIndex, readFlag, null));
        }
    };

    private Context context;

    private void initViews() {
        ViewStateHelper.showRetryButton(AnnouncementListAct.this,
                findViewById(R.id.title_layout), "公告列表", 3);
        listContainer = (LinearLayout) findViewById(R.id.detail_layout);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍候");
        prevPageView = (TextView) findViewById(R.id.pageup);
        nextPageView = (TextView) findViewById(R.id.nextpage);
        prevPageView.setOnClickListener(this);
        nextPageView.setOnClickListener(this);
        emptyView = (RelativeLayout) findViewById(R.id.layout_empty_msg);
    }

    @Override
    public void onResult(ApiResult result) {
        if (result.resultType == 200) {
            final List<TitleItem> items = (List<TitleItem>) result.payload;
            // Assigned outside runOnUiThread and unboxed from Integer, so a null extra throws here
            // before any view changes.
            totalPages = (Integer) result.extra;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);
                    if (items.size() > 0) {
                        // Old rows are removed only when the new page has items, so an empty reply
                        // leaves the previous rows on screen.
                        listContainer.removeAllViews();
                        for (int i = 0; i < items.size(); i++) {
                            View view = LayoutInflater.from(context).inflate(
                                    R.layout.view_announcement_item, null);
                            final TitleItem item = items.get(i);
                            TextView textView = (TextView) view
                                    .findViewById(R.id.bmd_ttitle);
                            TextView timeTextView = (TextView) view
                                    .findViewById(R.id.bmd_tv);
                            if (!TextUtils.isEmpty(item.color)) {
                                // A colour parseColor cannot read gives the default grey.
                                try {
                                    textView.setTextColor(Color
                                            .parseColor(item.color));
                                } catch (IllegalArgumentException e) {
                                    textView.setTextColor(Color
                                            .parseColor("#666666"));
                                }
                            } else {
                                textView.setTextColor(Color
                                        .parseColor("#666666"));
                            }
                            textView.setText(item.title);
                            timeTextView.setText(item.createTime);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each row captures its own item. No toStation extra is
                                    // passed, so the detail screen uses 0 and returns RESULT_OK
                                    // after a successful read, which triggers onActivityResult
                                    // below.
                                    Intent intent = new Intent(context,
                                            AnnouncementDetailtAct.class);
                                    intent.putExtra("id", item.id);
                                    startActivityForResult(intent, 0);
                                }
                            });
                            listContainer.addView(view);
                        }

                        // Runs 100 ms later, after the rows just added have had a chance to be
                        // laid out, so fullScroll moves to the top of the new content. Only then
                        // are the list shown and the dialog dismissed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((ScrollView) findViewById(R.id.layout_scroll))
                                        .fullScroll(ScrollView.FOCUS_UP);
                                listContainer.setVisibility(View.VISIBLE);
                                if (progressDialog != null
                                        && !AnnouncementListAct.this
                                        .isFinishing()) {
                                    if (progressDialog.isShowing()
                                            && !isDestroyed()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }
                        }, 100);
                    } else {
                        listContainer.setVisibility(View.VISIBLE);
                        if (progressDialog != null
                                && !AnnouncementListAct.this.isFinishing()
                                && progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        //每次返回第一页的时候判断是否有未读公告
                        if (pageIndex == 1 && totalPages == 0
                                && readFlag == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    context);
                            builder.setTitle("提示")
                                    .setMessage("暂无未读公告！")
                                    .setPositiveButton("返回工作台",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    finish();
                                                }
                                            })
                                    .setNeutralButton("查看全部公告",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Both fields are reset before the task is queued
                                                    // because loadListTask reads them when it runs.
                                                    pageIndex = 1;
                                                    readFlag = 0;
                                                    app.appState.executor.execute(loadListTask);
                                                }
                                            })
                                    .show();
                        } else {
                            // The post-decrement compares the old value. From page 1 the index
                            // ends at 1, while from page 3 the check fails and pageIndex is left
                            // at 2.
                            if (pageIndex-- <= 1) {
                                pageIndex = 1;
                            }
                            Toast.makeText(context, "暂无公告列表",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);
                    if (progressDialog != null
                            && !AnnouncementListAct.this.isFinishing()) {
                        if (progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    }
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code. The reload reuses the current
        // pageIndex and readFlag.
        if (resultCode == Activity.RESULT_OK) {
            progressDialog.show();
            app.appState.executor.execute(loadListTask);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pageup:
                // Page 1 is the floor: the toast is shown and nothing is requested.
                if (pageIndex <= 1) {
                    Toast.makeText(context, "已到首页", Toast.LENGTH_SHORT).show();
                    return;
                }
                pageIndex--;
                progressDialog.show();
                // The list stays hidden until a successful reply, whose branches in onResult make
                // it visible again.
                listContainer.setVisibility(View.INVISIBLE);
                app.appState.executor.execute(loadListTask);
                break;
            case R.id.nextpage:
                // With totalPages 3 and pageIndex 3 the toast is shown; from page 2 the index
                // moves to 3 and page 3 is requested.
                if (pageIndex >= totalPages) {
                    Toast.makeText(context, "已到尾页", Toast.LENGTH_SHORT).show();
                    return;
                }
                pageIndex++;
                progressDialog.show();
                listContainer.setVisibility(View.INVISIBLE);
                app.appState.executor.execute(loadListTask);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MainApp) getApplication();
        setContentView(R.layout.activity_announcemant_list);
        context = this;
        readFlag = getIntent().getIntExtra("read", 0);
        initViews();
        progressDialog.show();
        app.appState.executor.execute(loadListTask);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
