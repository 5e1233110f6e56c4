/*
 * Static helpers for order list rows: bindOrderViews looks up a row's spare_text and spare_view
 * widgets once and stores them on an OrderListAdapter.ViewHolder, and openOrderFromTag handles
 * taps on two of those text views.
 */
package com.gallano.djdriver.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallano.djdriver.R;
import com.gallano.djdriver.entity.ApiParams;

public class OrderItemViews {

  /**
   * Only spare_text_2 and spare_text_5 react, each passing its tag string to
   * ApiParams.showDialPrompt, so the tag must be set on those views; taps from any other id are
   * ignored.
   */
  public static void openOrderFromTag(Context context, View spareText5) {

    if (spareText5.getId() == R.id.spare_text_2) {
      ApiParams.showDialPrompt(context,
              spareText5.getTag().toString()
      );
    } else if (spareText5.getId() == R.id.spare_text_5) {
      ApiParams.showDialPrompt(context,
              spareText5.getTag().toString()
      );
    }

  }

  /**
   * Must be given a row inflated from a layout containing these ids; findViewById returns null for
   * a missing id, leaving the matching holder field null. Each holder field takes the view whose
   * id has the same number, except spareView0, which reads the id spare_view0.
   */
  public static void bindOrderViews(OrderListAdapter.ViewHolder vh, View v) {
    vh.spareView1 = v.findViewById(R.id.spare_view_1);
    vh.spareText1 = (TextView) v.findViewById(R.id.spare_text_1);

    vh.spareText2 = (TextView) v.findViewById(R.id.spare_text_2);
    vh.spareText3 = (TextView) v.findViewById(R.id.spare_text_3);
    vh.spareText4 = (TextView) v.findViewById(R.id.spare_text_4);
    vh.spareText5 = (TextView) v.findViewById(R.id.spare_text_5);
    vh.spareText6 = (TextView) v.findViewById(R.id.spare_text_6);
    vh.spareText7 = (TextView) v.findViewById(R.id.spare_text_7);
    vh.spareText8 = (TextView) v.findViewById(R.id.spare_text_8);
    vh.spareText9 = (TextView) v.findViewById(R.id.spare_text_9);
    vh.spareView2 = v.findViewById(R.id.spare_view_2);
    vh.spareView3 = v.findViewById(R.id.spare_view_3);
    vh.spareText10 = (TextView) v.findViewById(R.id.spare_text_10);
    vh.spareView4 = v.findViewById(R.id.spare_view_4);
    vh.spareText11 = (TextView) v.findViewById(R.id.spare_text_11);
    vh.spareView5 = v.findViewById(R.id.spare_view_5);
    vh.spareText12 = (TextView) v.findViewById(R.id.spare_text_12);
    vh.spareView6 = v.findViewById(R.id.spare_view_6);
    vh.spareView7 = v.findViewById(R.id.spare_view_7);
    vh.spareText13 = (TextView) v.findViewById(R.id.spare_text_13);
    vh.spareText14 = (TextView) v.findViewById(R.id.spare_text_14);
    vh.spareText15 = (TextView) v.findViewById(R.id.spare_text_15);
    vh.spareText16 = (TextView) v.findViewById(R.id.spare_text_16);
    vh.spareView9 = v.findViewById(R.id.spare_view_9);
    vh.spareView10 = v.findViewById(R.id.spare_view_10);
    vh.spareView8 = v.findViewById(R.id.spare_view_8);
    vh.spareView11 = v.findViewById(R.id.spare_view_11);
    vh.spareView0 = v.findViewById(R.id.spare_view0);

  }

}
