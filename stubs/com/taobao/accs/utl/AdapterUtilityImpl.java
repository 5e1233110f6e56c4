/* Stand-in for Taobao ACCS's AdapterUtilityImpl: whether the device has a connected network,
   as the connectivity service reports it. */
package com.taobao.accs.utl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdapterUtilityImpl {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
