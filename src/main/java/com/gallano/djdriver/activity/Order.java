package com.gallano.djdriver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Both callbacks are empty overrides.
 */
public class Order extends FragmentActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
  }

  @Override
  public void onNewIntent(Intent intent) {
  }
}
