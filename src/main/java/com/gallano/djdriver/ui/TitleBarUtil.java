package com.gallano.djdriver.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.gallano.djdriver.R;

/**
 * Fills the shared title bar (title_all with title_mid_text and title_left). mode is a bit set:
 * SHOW_BACK makes title_left visible and closes the activity on tap, SHOW_TITLE shows the text in
 * title_mid_text; 3 is both. A title bar without one of these views is left as it is.
 */
public class TitleBarUtil {

    public static final int SHOW_BACK = 1;
    public static final int SHOW_TITLE = 2;

    public static void initTitle(final Activity activity, View titleRoot, String title, int mode) {
        if (titleRoot == null) {
            return;
        }
        View titleView = titleRoot.findViewById(R.id.title_mid_text);
        if (titleView instanceof TextView) {
            if ((mode & SHOW_TITLE) != 0) {
                ((TextView) titleView).setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
        View back = titleRoot.findViewById(R.id.title_left);
        if (back != null) {
            if ((mode & SHOW_BACK) != 0) {
                back.setVisibility(View.VISIBLE);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            } else {
                back.setVisibility(View.INVISIBLE);
            }
        }
        if (titleView == null && back == null) {
            activity.setTitle(title);
        }
    }
}
