/*
 * Reads a list of orders aloud one by one through the BaiDuPlayer speech engine. It sends an
 * "update_ui_action" broadcast whenever speaking starts or stops. playOrder builds the spoken text
 * for one unplayed order and starts speech. The listener's onCompletion then calls playOrder with
 * the next index, so the chain runs until the index passes the end of the list. The speaking flag
 * and currentIndex are shared between these calls and the callback, and lists are supplied through
 * setOrders before start.
 */
package com.gallano.djdriver.entity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gallano.djdriver.util.ChineseNumberUtil;
import com.gallano.djdriver.util.NumberFormatter;
import com.gallano.djdriver.service.BroadcastListenerService;
import com.baidu.tts.sample.BaiDuPlayer;
import com.baidu.tts.sample.BaiDuPlayerListener;

import java.util.ArrayList;
import java.util.List;

public class OrderVoicePlayer {
    /**
     * Set by start and never cleared by stop.
     */
    public boolean started;
    public int currentIndex;
    public boolean speaking;

    private Context context;
    private List<OrderInfo> orders;

    public OrderVoicePlayer(Context context) {
        this.context = context;

        BaiDuPlayer.prepare(context);

        // -1 means nothing is being spoken, and stop restores it.
        currentIndex = -1;
        speaking = false;

        orders = new ArrayList<OrderInfo>();
    }

    public synchronized void clearOrders() {
        orders.clear();
    }


    public void start() {
        started = true;
        playOrder(0);
    }

    public void playOrder(int index) {
        String content = "";
        // A call made while speech is running is dropped, and the completion callback continues
        // the chain instead.
        if (speaking) {
            return;
        }

        if (orders == null) {
            return;
        }
        // Past the end, for example index 3 with 3 orders, speech stops and
        // BroadcastListenerService starts with an empty SPEAK_MUSIC extra, which ends the chain.
        if (orders.size() < index+1) {
            Log.d("tagge===tActivity", "mOrders");
            stop();
            Intent serviceIntent = new Intent(context, BroadcastListenerService.class);
            serviceIntent.putExtra("SPEAK_MUSIC", "");
            // From API 26 on, the service has to be started as a foreground service.
            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
            return;
        }
        OrderInfo orderInfo = orders.get(index);
        //首先判断该消息是否已经播报过
        if (orders.get(index).is_played) {
            // Already spoken orders are skipped by recursing to the next index, using one stack
            // frame per skipped order.
            playOrder(index + 1);
        } else {
            if (orders.get(index).order_type == CEDJBase.OrderType.Parking) {//如果是停车单
                content = orders.get(index).user_msg + ",请您根据时间安排决定是否接单";
            } else if (orders.get(index).order_type == CEDJBase.OrderType.Pickup) {//如果是机场单
                content = orders.get(index).user_msg + ",请准时前往";
            } else {//如果是普通单
                boolean isAssignPush = orderInfo.assign_push;
                String content_j = "";
                // Reward and commission prefixes appear only when positive. For example, reward 5
                // and yongjin 10 put 接单奖励5元，本单佣金百分之10， before the message.
                if (orders.get(index).reward > 0) {
                    content_j = "接单奖励" + orders.get(index).reward + "元，";
                }
                if (orders.get(index).yongjin > 0) {
                    content_j += "本单佣金百分之" + orders.get(index).yongjin + "，";
                }
                // Drunk orders announce user_distance and other types announce r_distance, each
                // passed through NumberFormatter and then ChineseNumberUtil.
                if (orders.get(index).order_type == CEDJBase.OrderType.Drunk) {
                    content = content_j + orders.get(index).user_msg + "距您" + ChineseNumberUtil.toChineseDigits(NumberFormatter.formatPrice(orders.get(index).user_distance)) + "公里";
                } else {
                    content = content_j + orders.get(index).user_msg + "距您" + ChineseNumberUtil.toChineseDigits(NumberFormatter.formatPrice(orders.get(index).r_distance)) + "公里";
                }
            }
            if(orders.get(index).isLm){//如果是拉卖单
                // A non-empty push_note replaces all text built above. The message and distance
                // are then appended to whatever content holds.
                if(!TextUtils.isEmpty(orders.get(index).push_note)){
                    content =orders.get(index).push_note;
                }
                if (orders.get(index).order_type == CEDJBase.OrderType.Drunk) {
                    content += orders.get(index).user_msg + "距您" + ChineseNumberUtil.toChineseDigits(NumberFormatter.formatPrice(orders.get(index).user_distance)) + "公里";
                } else {
                    content  += orders.get(index).user_msg + "距您" + ChineseNumberUtil.toChineseDigits(NumberFormatter.formatPrice(orders.get(index).r_distance)) + "公里";
                }
            }
            Log.e("===",content);

            BaiDuPlayer.getIntance().play(content, playerListener);

            // Marking before speech completes means a later start skips this order.
            if (orders.size() >= (index+1)){
                orders.get(index).is_played = true;//将其置为已播放状态
            }

            // The completion callback advances from this index.
            currentIndex = index;
            speaking = true;
            ApiParams.sendBroadcastAction(context, "update_ui_action");
        }
    }

    public synchronized void setOrders(List<OrderInfo> paramOrders) {
        if (paramOrders != null) {
            // The list is kept by reference, not copied, and null leaves the current list in
            // place.
            orders = paramOrders;
        }
    }


    /**
     * Orders and their is_played flags are left unchanged, so a new start resumes with the
     * unplayed orders.
     */
    public void stop() {
        BaiDuPlayer.getIntance().stopBaidu();

        currentIndex = -1;
        speaking = false;

        ApiParams.sendBroadcastAction(context, "update_ui_action");
    }

    private BaiDuPlayerListener playerListener = new BaiDuPlayerListener() {

        @Override
        public void onCompletion(String arg0) {
            // Cleared before calling playOrder, which would otherwise return immediately.
            speaking = false;
            ApiParams.sendBroadcastAction(context, "update_ui_action");
            playOrder(currentIndex + 1);
        }
    };
}
