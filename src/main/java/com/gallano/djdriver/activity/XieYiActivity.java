/*
 * Shows an agreement screen with links to the service agreement and the privacy policy. Each link
 * opens the shared web view screen, passing its title, URL and share flag through fields on the
 * application state rather than through the Intent. The agree button only shows a reminder dialog.
 * Its negative choice closes this screen and its positive choice just dismisses the dialog. The
 * enter button stores the firstXY preference as true, opens the guide screen and finishes this
 * one.
 */
package com.gallano.djdriver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gartetia.taxi.core.ServerUrls;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.cui.WebViewCAct;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.util.PrefsHelper;

public class XieYiActivity extends Activity{
    private TextView tv_introduction;
    private TextView tv_user_agree ;
    private Button bt_agree;
    private Button bt_enter;
    private MainApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xie_yi);
        // The cast requires the manifest's Application class to be MainApp; the link handlers use
        // it to reach the shared state.
        app = (MainApp) getApplication();
        // 初始化控件
        initViews();
    }

    /**
     * 查看服务协议
     */
    private void onXieYiPress(View view) {
        Intent _intent = new Intent(this, WebViewCAct.class);
        // The web view screen reads these shared fields, so they must be set before startActivity.
        app.getAppState().webTitle = "微代驾服务协议";
        app.getAppState().webShareEnabled = false;
        app.getAppState().webUrl = ServerUrls.mainSiteUrl + "/static/protocol/protocol_driver.html";
        startActivity(_intent);
    }
    /**
     * 查看隐私政策
     */
    private void onMianzePress(View view) {
        Intent _intent = new Intent(this, WebViewCAct.class);
        app.getAppState().webTitle = "微代驾隐私政策";
        app.getAppState().webShareEnabled = false;
        // Same pattern as the agreement link, with the privacy page path appended to the server
        // base URL.
        app.getAppState().webUrl = ServerUrls.mainSiteUrl + "/static/protocol/privacy.php";
        startActivity(_intent);
    }
    /**
     * 关闭当前页面
     */
    private void onExitPress(DialogInterface dialog, int which) {
        // Only the dialog's negative button calls this; dialog and which are ignored.
        finish();
    }
    /**
     * 服务协议对话框
     */
    private void onXyDialogPress(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ApiParams.wrapDialogContext(this))
                .setTitle("请您仔细阅读相关协议政策内容")
                .setMessage("如您不同意所述内容，您将无法使用微代驾司机端")
                .setNegativeButton("退出应用", (dialog, which) -> {
                    onExitPress(dialog,which);
                })
                .setPositiveButton("继续使用", (dialog, which) -> {

                });
        // The positive handler is empty, so choosing it closes the dialog and leaves the user on
        // this screen.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton returns the button only once the dialog is shown, so the color is set after
        // show().
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.navi_footer_settings_night_selector));
    }
    /**
     * 跳转到引导页
     */
    private void onEnterPress(View view) {
        // Only this button records agreement; the dialog path never writes the flag.
        PrefsHelper.INSTANCE.put(this, "firstXY",true);
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        // Finishing here keeps this screen off the back stack, so pressing back from the guide
        // does not return to it.
        finish();
    }

    /**
     * 初始化控件
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void initViews() {
        // tv_introduction is bound to the tv_agreement view and opens the service agreement.
        tv_introduction = findViewById(R.id.tv_agreement);
        tv_user_agree = findViewById(R.id.tv_user_agree);
        bt_agree = findViewById(R.id.bt_agree);
        //服务协议
        tv_introduction.setOnClickListener((View view) -> {onXieYiPress(view);});
        //隐私政策
        tv_user_agree.setOnClickListener((View view) -> {onMianzePress(view);});

        bt_enter = findViewById(R.id.bt_enter);
        bt_agree.setOnClickListener((View view) -> {onXyDialogPress(view);});
        bt_enter.setOnClickListener((View view) -> {onEnterPress(view);});
    }

}
