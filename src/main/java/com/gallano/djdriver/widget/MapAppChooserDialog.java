/*
 * Builds its content in onCreate: one full-width button per package, labelled with the installed
 * app's name. A tap goes through openMapApp, which either launches the app or shows a toast, and
 * then always closes the dialog.
 */
package com.gallano.djdriver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Lists the installed map apps (package names from MapAppFinder) as buttons; a tap opens the chosen
 * app and closes the dialog.
 */
public class MapAppChooserDialog extends Dialog {

    private final Context context;
    private final ArrayList<String> mapPackages;

    public MapAppChooserDialog(Context context, int themeResId, ArrayList<String> mapPackages) {
        super(context, themeResId);
        this.context = context;
        // A null list becomes empty, which gives a dialog with no buttons.
        this.mapPackages = mapPackages != null ? mapPackages : new ArrayList<String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        PackageManager pm = context.getPackageManager();
        for (final String pkg : mapPackages) {
            Button button = new Button(context);
            button.setText(appLabel(pm, pkg));
            button.setTag(pkg);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMapApp(pkg);
                }
            });
            root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
        setCanceledOnTouchOutside(true);
    }

    private static CharSequence appLabel(PackageManager pm, String pkg) {
        // Falls back to the package name when the package is not installed or its info cannot be
        // read.
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            return pm.getApplicationLabel(info);
        } catch (Exception e) {
            return pkg;
        }
    }

    final void openMapApp(String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // The launch intent is null when the package is not installed or has no launcher activity;
        // a toast then asks the driver to install a map app.
        if (intent == null) {
            Toast.makeText(context, "请先下载百度地图、高德地图等应用", Toast.LENGTH_SHORT).show();
        } else {
            // The context can be any Context, and this flag lets startActivity work from one that
            // is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Closes in both cases, so tapping an app that is not installed does not leave the list
        // open.
        dismiss();
    }
}
