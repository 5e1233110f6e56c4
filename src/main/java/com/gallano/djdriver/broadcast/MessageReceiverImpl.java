/*
 * Receives callbacks from a push-messaging client and passes each event to
 * BroadcastListenerService as an Intent. The Intent is started through the shared
 * NotificationService, which also serves as the Context. Message payloads go under "json_data",
 * the connect result under "clietid_data", and errors or failed keep-alives under "debug_info".
 * The failure paths also call disconnect on the notification service.
 */
package com.gallano.djdriver.broadcast;

import android.content.Intent;
import android.util.Log;

import com.gallano.djdriver.service.BroadcastListenerService;
import com.ixlerex.push.client.MessageReceiver;
import com.mimerel.client.NotificationService;

import java.util.Map;

public class MessageReceiverImpl implements MessageReceiver{

    private NotificationService notificationService;
    private final String TAG = getClass().getSimpleName();

    public MessageReceiverImpl(NotificationService notificationService) {
        super();
        this.notificationService = notificationService;
    }


    @Override
    public void receive(Map<String, String> arg0, String arg1, String arg2) {
        Log.e(TAG, "Message arg0:" + arg0.toString());
        Log.e(TAG, "Message arg1:" + arg1 + "," + "arg2:" + arg2);
        // The third argument is what gets forwarded as "json_data". Converting it to bytes and
        // back uses the platform default charset in both directions.
        byte[] result = arg2.getBytes();
        if (null != result) {
            String strKey = new String(result);

            Intent mIntent = new Intent();
            mIntent.setClass(notificationService, BroadcastListenerService.class);
            mIntent.putExtra("json_data", strKey);
            notificationService.startService(mIntent);
        }
    }

    @Override
    public void applyReturn(int code) {
        System.out.println("Message applyReturn=" + code);
        // Only code 10 reads the client id from the XMPP manager and sends it to the service along
        // with a "get_clietid" marker extra. Any other code disconnects without notifying the
        // service.
        if (code == 10) {
            String cid = notificationService
                    .getXmppManager().getConnectResult();

            Intent mIntent = new Intent();
            mIntent.setClass(notificationService, BroadcastListenerService.class);
            mIntent.putExtra("get_clietid", "");
            mIntent.putExtra("clietid_data", cid);
            notificationService.startService(mIntent);

            Log.d("******MessageSdkDemo", "clientid:" + cid);
        } else {
            notificationService.disconnect();
        }

    }

    @Override
    public void exceptionCaught(Throwable arg0) {

        System.out.println("Message exceptionCaught=" + arg0.toString());
        // Disconnect is called before the Intent is sent, so the service is told about the error
        // after the connection has been dropped.
        notificationService.disconnect();
        Intent mIntent = new Intent();
        mIntent.setClass(notificationService, BroadcastListenerService.class);
        mIntent.putExtra("debug_info", arg0.toString());
        notificationService.startService(mIntent);

    }

    @Override
    public void keepAliveReturn(int code) {

        System.out.println("Message keepAliveReturn=" + code);
        // This mirrors applyReturn. Code 10 passes silently, and any other code is reported as
        // debug info before the connection is dropped.
        if (code != 10) {
            Intent mIntent = new Intent();
            mIntent.setClass(notificationService, BroadcastListenerService.class);
            mIntent.putExtra("debug_info", "Message keepAliveReturn=" + code);
            notificationService.startService(mIntent);
            notificationService.disconnect();
        }

    }

}
