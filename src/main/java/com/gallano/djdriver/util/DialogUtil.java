/*
 * Shows a confirmation dialog built from the dialog_alert layout inside an AlertDialog with a
 * single "确定" positive button. The button calls the caller's listener. The context must be an
 * Activity, since it is cast to one both for the finishing check and to get the layout inflater.
 */
package com.gallano.djdriver.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.djdriver.R;

public class DialogUtil {
    public static void showConfirmDialog(Context context,String title,String msg, DialogInterface.OnClickListener onClickListener){
        // Does nothing when the context is null or the activity is already finishing, so no dialog
        // is attached to a closing window; a non-Activity context throws ClassCastException here.
        if (context==null||((Activity)context).isFinishing()) {
            return;
        }
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_alert, null);
        ImageView iv_title = (ImageView) customView.findViewById(R.id.iv_title);
        TextView tv_content = (TextView) customView.findViewById(R.id.tv_content);
        tv_content.setText(title);
        tv_content.setText(msg);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only a positive button is set, and the caller's listener receives its click; a null
        // listener simply dismisses the dialog.
        builder.setPositiveButton("确定", onClickListener);
        builder.setView(customView);
        builder.setTitle(title);
        builder.create().show();
    }
}
