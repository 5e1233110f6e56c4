/*
 * Shows the onboarding pager and asks for the app's permissions at once. onCreate reads the study
 * flag from the intent, builds eight guide pages into GuidePagerAdapter and requests every
 * permission from PermissionUtil with request code 1. Two seconds later it creates an
 * OrderVoicePlayer for the app if the first_pref store marks this as the first run. If building
 * the pages throws, the user is sent to Login instead.
 */
package com.gallano.djdriver.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.gallano.djdriver.R;
import com.gallano.djdriver.adapter.GuidePagerAdapter;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.OrderVoicePlayer;
import com.gallano.djdriver.util.PermissionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */

public class GuideActivity extends Root implements ViewPager.OnPageChangeListener
{
    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;
    private List<View> pageViews;
    private MainApp app;
    /**
     * Read from the intent extra before initPages, since the adapter is built with its value.
     */
    private boolean study = false;

    private int[] guideImages = {R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3, R.drawable.welcome4, R.drawable.welcome5, R.drawable.welcome6,
            R.drawable.welcome7, R.drawable.welcome8};

    private void requestPermissions()
    {
        // Request code 1 is the value onRequestPermissionsResult switches on.
        ActivityCompat.requestPermissions(this, PermissionUtil.getAllPermissions(), 1);
    }

    /**
     * Pages are added in a fixed order that differs from the numbering in the layout names; the
     * pager shows them in list order.
     */
    private void initPages()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        pageViews = new ArrayList<>();
        try
        {
            pageViews.add(layoutInflater.inflate(R.layout.guide_page_5, null));
            pageViews.add(layoutInflater.inflate(R.layout.guide_page_8, null));
            pageViews.add(layoutInflater.inflate(R.layout.guide_page_7, null));
            pageViews.add(layoutInflater.inflate(R.layout.guide_page_4, null));
            pageViews.add(layoutInflater.inflate(R.layout.guide_page_3, null));
            pageViews.add(layoutInflater.inflate(R.layout.guide_page_6, null));
            pageViews.add(layoutInflater.inflate(R.layout.guide_page_1, null));
            pageViews.add(layoutInflater.inflate(R.layout.guide_page_2, null));
            viewPager = (ViewPager) findViewById(R.id.viewpage);
            pagerAdapter = new GuidePagerAdapter(pageViews, this, viewPager, study);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(this);
        } catch (Exception e)
        {
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(loginIntent);
            Toast.makeText(this, "引导失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        Intent intent = getIntent();
        study = intent.getBooleanExtra("study", false);
        app = (MainApp) getApplication();
        initPages();
        requestPermissions();

        // The delayed task reads isFirstIn, which defaults to true when never written; this code
        // only reads the flag and never writes it, and while it is true the task replaces
        // app.driverSession.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences settings = getSharedPreferences("first_pref", 0);
                boolean isFirstIn = settings.getBoolean("isFirstIn", true);
                if (isFirstIn) {
                    app.driverSession = new OrderVoicePlayer(GuideActivity.this);
                }
            }
        }, 2000);
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume so the Umeng analytics agent can track
        // this screen's sessions.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    @Override
    public void onPageSelected(int arg0)
    {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 1:
                for (int c = 0; c < grantResults.length; c++)
                {
                    if (grantResults[c] != PackageManager.PERMISSION_GRANTED)
                    {
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
