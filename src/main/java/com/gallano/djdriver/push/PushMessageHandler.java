/*
 * Receives callbacks from the push client and forwards each result as an Intent to
 * BroadcastListenerService. It forwards the client id after a successful apply, message bodies,
 * and debug text for errors. Any apply or keep-alive code other than 10, and any error,
 * disconnects the service. Each start uses startForegroundService on Android 8.0 (API 26) and
 * later, where background apps can't start services with startService, and startService before
 * that.
 */
package com.gallano.djdriver.push;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.gallano.djdriver.service.BroadcastListenerService;
import com.ixlerex.push.client.PushListener;
import com.mimerel.client.NotificationService;

import java.util.Map;

public class PushMessageHandler implements PushListener {

    private final String tag = PushMessageHandler.class.getSimpleName();

    /**
     * Service that owns the push client; it serves as the Context for every Intent and is the
     * target of disconnect.
     */
    private NotificationService service;

    public PushMessageHandler(NotificationService s) {
        service = s;
    }

    @Override
    public void onApplyResult(int code) {
        System.out.println("Message applyReturn=" + code);
        // Only code 10 goes on to report the client id; any other code disconnects without
        // notifying BroadcastListenerService.
        if (code == 10) {
            String clientId = service.getClient().getClientId();
            Intent i = new Intent();
            i.setClass(service, BroadcastListenerService.class);
            // get_clietid carries an empty value; the id itself goes in clietid_data.
            i.putExtra("get_clietid", "");
            i.putExtra("clietid_data", clientId);
            if (android.os.Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                service.startForegroundService(i);
            } else {
                service.startService(i);
            }
            Log.d("******MessageSdkDemo", "clientid:" + clientId);

        } else {
            service.disconnect();
        }
    }

    @Override
    public void onMessage(Map<String, String> headers, String type, String msg) {
        Log.e(tag, "Message arg0:" + headers.toString());
        Log.e(tag, "Message arg1:" + type + ",arg2:" + msg);
        // getBytes never returns null, so the check always passes; the string is rebuilt using the
        // platform default charset.
        byte[] bd = msg.getBytes();
        if (bd != null) {
            String tt = new String(bd);
            Intent i = new Intent();
            i.setClass(service, BroadcastListenerService.class);
            i.putExtra("json_data", tt);
            if (android.os.Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                service.startForegroundService(i);
            } else {
                service.startService(i);
            }
        }
    }

    @Override
    public void onError(Throwable exp) {

        System.out.println("Message exceptionCaught=" + exp.toString());
        // Disconnects before the report is sent, whereas onKeepAlive sends its report first and
        // then disconnects.
        service.disconnect();
        Intent i = new Intent();
        i.setClass(service, BroadcastListenerService.class);
        i.putExtra("debug_info", exp.toString());
        if (android.os.Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            service.startForegroundService(i);
        } else {
            service.startService(i);
        }
    }

    @Override
    public void onKeepAlive(int arg0) {
        System.out.println("Message keepAliveReturn=" + arg0);
        if (arg0 != 10) {
            Intent i = new Intent();
            i.setClass(service, BroadcastListenerService.class);
            i.putExtra("debug_info", "Message keepAliveReturn=" + arg0);
            if (android.os.Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                service.startForegroundService(i);
            } else {
                service.startService(i);
            }
            service.disconnect();
        }
    }
}
