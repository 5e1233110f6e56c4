package com.gallano.djdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * onCreate only calls through to the superclass; onNewIntent is an empty override.
 */
public class Order extends FragmentActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onNewIntent(Intent intent) {
  }
}
