/*
 * Adapter for a list of driver orders: each OrderInfo becomes one inflated row, and every field,
 * label and button on that row is bound to the order's data. getView builds or reuses a ViewHolder
 * and calls bindOrderDetails, which sets the shared fields and then calls the bindDriverCount,
 * bindGroupMembers, bindCoupon and bindImages helpers. Clicks on the row go either through the
 * shared clickListener, which finds the order by the numeric order_id kept in each view's tag, or
 * through per-row listeners. Those handlers start activities, open dial prompts, or hand off to
 * the owning UrptOrderFragment. Network edits run on the app executor, and their result returns
 * through callback to the fragment's handler.
 */
package com.gallano.djdriver.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.djentity.CEDJBase;
import com.gartetia.taxi.core.djentity.CEDJOrder;
import com.gartetia.taxi.core.ResultCallback;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.Activities;
import com.gallano.djdriver.activity.OrderReport;
import com.gallano.djdriver.activity.ShowImgAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.OrderInfo;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.fragment.UrptOrderFragment;
import com.gallano.djdriver.util.OrderNavigator;
import com.gallano.djdriver.util.AppUtils;
import com.gallano.djdriver.util.TimeUtil;
import com.gallano.djdriver.widget.CouponCodeDialog;
import com.cf.mediachooser.BucketHomeFragmentActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds its own copies of the orders. Rows are recycled, so every bind must set or reset each view
 * it touches, or a row would keep the state of the previous order shown in it.
 */
public class OrderListAdapter extends BaseAdapter {

    /**
     * Kept sorted by order_time ascending by setOrders. Positions in this list are also the item
     * ids.
     */
    private List<OrderInfo> orders;
    private Context context;
    /**
     * Owner fragment that receives cancel, refund, settle and coupon actions and whose handler
     * gets edit results.
     */
    private UrptOrderFragment fragment;
    /**
     * Application object giving the config, partner token, driver location, executor and the
     * shared appState fields used by the upload buttons.
     */
    private MainApp app;

    /**
     * Built once in the constructor. The driver-count dialog shows it and callback dismisses it
     * when the edit result arrives.
     */
    private ProgressDialog progressDialog;




    /**
     * Linear search by order_id. It returns the first match, or null when the list is null or no
     * order has that id. Click handlers pass in ids parsed from view tags.
     */
    private OrderInfo findOrder(int id){
        if(orders != null) {

            for(int i=0;i<orders.size();i++){
                if(orders.get(i).order_id == id)
                    return orders.get(i);
            }
        }
        return null;
    }
    /**
     * Binds every field of one row from info. Many views are first hidden or reset, and only the
     * ones the order type needs are shown again, because the same holder is reused for other
     * orders. The switch on order_type sets dates and extra sections, and the helper binders run
     * last.
     */
    @SuppressLint("NewApi")
    private void bindOrderDetails(ViewHolder holder, final OrderInfo info){
        // Paotui rows show a price/distance line in place of the top layout. Example: income "25"
        // and distance 3.2 give "25元/3.2公里". An empty income gives "/3.2公里".
        if(info.order_type == CEDJBase.OrderType.Paotui){
            String showStr = "";
            showStr = "";
            if(!TextUtils.isEmpty(info.income))
                showStr+=info.income+"元";

            showStr+="/"+info.distance+"公里";
            holder.priceText.setText(showStr);
            holder.priceText.setVisibility(View.VISIBLE);
            holder.topLayout.setVisibility(View.GONE);

            holder.ddMobileText.setVisibility(View.VISIBLE);
            // Once start_time is positive, the call button dials dd_phone. Before that it dials
            // user_mobile. ddMobileText always dials dd_phone, and only its label changes between
            // the two states.
            if(info.start_time >0){
                holder.callUserButton.setTag(info.dd_phone);
                holder.ddMobileText.setTag(info.dd_phone);

                holder.ddMobileText.setText("收件电话");
            }else{
                holder.callUserButton.setTag(info.user_mobile);
                holder.ddMobileText.setTag(info.dd_phone);

                holder.ddMobileText.setText("取件电话");
            }
        }else{
            // Non-Paotui rows show the top layout and hide the price line. ddMobileText is kept
            // visible but filled with spaces, and it dials user_mobile.
            holder.topLayout.setVisibility(View.VISIBLE);

            holder.priceText.setVisibility(View.GONE);
            holder.ddMobileText.setText("         ");
            holder.ddMobileText.setVisibility(View.VISIBLE);

            holder.callUserButton.setTag(info.user_mobile);
            holder.ddMobileText.setTag(info.user_mobile);
        }
        if(info.is_qianfei){
            holder.qianfeiText.setVisibility(View.VISIBLE);
        }else{
            holder.qianfeiText.setVisibility(View.GONE);
        }
        //优推优单
        if(info.is_youtui > 0){
            // is_youtui 1 and 2 each set their own label. Any other positive value shows the view
            // with whatever text it already had.
            holder.youtuiText.setVisibility(View.VISIBLE);
            if(info.is_youtui == 1){
                holder.youtuiText.setText("优推");
            }else if(info.is_youtui == 2){
                holder.youtuiText.setText("推广优先");
            }
        }else{
            holder.youtuiText.setVisibility(View.GONE);
        }

        // The order number is stored as a string tag so the long-click handlers can copy it
        // without reaching back to info.
        holder.orderNoText.setText(""+info.order_no);
        holder.orderNoText.setTag(""+info.order_no);
        // Returning false does not consume the long press, so other long-click handling on the
        // view can still run after the copy and toast.
        holder.orderNoText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AppUtils.copyToClipboard(context, (String) v.getTag());
                Toast.makeText(context, "订单流水号已复制", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        holder.orderNoCopyLayout.setTag(""+info.order_no);
        // The surrounding copy area gets the same tag and handler, so a long press on either the
        // number or its container copies the number.
        holder.orderNoCopyLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AppUtils.copyToClipboard(context, (String) v.getTag());
                Toast.makeText(context, "订单流水号已复制", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        holder.userNameText.setText(info.user_name);


        // Both views go through clickListener, where their ids fall into the dial case. The phone
        // number travels in the tag.
        holder.callCustomerImage.setOnClickListener(clickListener);
        holder.callCustomerImage.setTag(info.user_mobile);

        holder.userMobileText.setOnClickListener(clickListener);
        holder.userMobileText.setTag(info.user_mobile);
        holder.userMobileText.setText(info.user_mobile);

        String from_str;
        // isLm picks both the background drawable and the source label. false gives the platform
        // style, true gives the alliance style.
        if(!info.isLm){
            holder.orderFromText.setBackgroundResource(R.drawable.top_btn_back);
            from_str = "平台";
        }else{
            holder.orderFromText.setBackgroundResource(R.drawable.bottom_btn_back);
            from_str = "联盟";
        }
        holder.orderFromText.setText(from_str);

        // The user group layout is hidden whenever the order has a group admin list, that is,
        // whenever bindGroupMembers shows the leader contact instead.
        if(info.groupAdmin != null) {
            holder.userGroupLayout.setVisibility(View.GONE);
        }else{
            holder.userGroupLayout.setVisibility(View.VISIBLE);
        }

        // Start date, duration, car level and transport start hidden on every bind. The switch
        // below shows only the ones the order type uses, so a recycled row never keeps sections
        // from another type.
        holder.startDatePrompt.setVisibility(View.GONE);
        holder.startDateText.setVisibility(View.GONE);

        holder.durationPrompt.setVisibility(View.GONE);
        // Duration is seconds between start and end, split into hours and leftover minutes.
        // Example: end_time − start_time = 5400 gives 5400/3600 = 1 and 5400%3600/60 = 30, so
        // "1小时30分钟".
        holder.durationText.setText(String.format("%d小时%d分钟", (info.end_time - info.start_time)/3600L,
                (info.end_time - info.start_time)%3600L/60L));
        holder.durationText.setVisibility(View.GONE);

        // Text is filled even while hidden, so the Baoche and Training cases only need to flip
        // visibility.
        holder.carLevelLayout.setVisibility(View.GONE);
        holder.carLevelText.setText(info.car_type);

        holder.transportLayout.setVisibility(View.GONE);
        holder.transportText.setText(info.trans_type);

        holder.fromLocText.setText(info.startloc);
        // The destination shows only when topos is non-empty and hide_show_topos is false.
        // Otherwise the whole destination layout is hidden.
        if(!TextUtils.isEmpty(info.topos) && !info.hide_show_topos){
            holder.toLocText.setText(info.topos);
            holder.toLocText.setVisibility(View.VISIBLE);
            holder.toLocLayout.setVisibility(View.VISIBLE);
        }else{
            holder.toLocLayout.setVisibility(View.GONE);
        }


        holder.budgetLayout.setVisibility(View.GONE);
        holder.budgetText.setText(info.budget+"元");
        holder.discountDescPrompt.setVisibility(View.GONE);
        String discountdesc = info.discountdesc;
        // A non-empty discountdesc is rendered as HTML and also kept raw in the tag. Clicking it
        // calls openRemark, which reads the link target from that raw markup.
        if(discountdesc!= null && !discountdesc.equals("")){
            holder.discountDescText.setTag(info.discountdesc);
            holder.discountDescText.setText(Html.fromHtml(info.discountdesc));
            holder.discountDescText.setOnClickListener(clickListener);
            holder.discountDescText.setVisibility(View.VISIBLE);
            holder.discountDescPrompt.setVisibility(View.VISIBLE);
        }else{
            holder.discountDescText.setVisibility(View.GONE);
            holder.discountDescPrompt.setVisibility(View.GONE);
        }
        // The dj_mobile row appears only when a number is present, and clicking it dials through
        // clickListener.
        if(!TextUtils.isEmpty(info.dj_mobile)){
            holder.djMobileLayout.setVisibility(View.VISIBLE);
            holder.djMobileText.setText(info.dj_mobile);
            holder.djMobileText.setOnClickListener(clickListener);
            holder.djMobileText.setTag(info.dj_mobile);
        }else{
            holder.djMobileLayout.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(info.type_name)) {
            holder.typeText.setText(info.type_name);
            holder.typeText.setVisibility(View.VISIBLE);
        }else{
            holder.typeText.setVisibility(View.GONE);
        }

        // Times are in seconds and multiplied by 1000 for the millisecond formatters.
        // Reservation-style types show a start date and call bindCountdown. Daijianche, Paotui and
        // the default case show the start date only when order_time is positive and hide the
        // countdown.
        switch(info.order_type){
            case RDrunk:
                holder.orderTypeText.setText("预约代驾");

                // bindCountdown runs after this and overwrites orderDateText with its own
                // formatted time.
                holder.startDateText.setText(DateFormat.format("MM月dd日 kk:mm", info.order_time*1000));
                holder.startDateText.setVisibility(View.VISIBLE);

                holder.startDatePrompt.setVisibility(View.VISIBLE);

                bindCountdown(holder, info.order_time);
                break;
            // Immediate-style orders show the order time directly in orderDateText and never
            // display a countdown.
            case Daijianche:
                if(info.order_time>0){
                    holder.startDateText.setText(DateFormat.format("MM月dd日 kk:mm", info.order_time*1000));
                    holder.startDateText.setVisibility(View.VISIBLE);
                    holder.startDatePrompt.setVisibility(View.VISIBLE);
                }
                holder.orderTypeText.setText("普通代驾");
                holder.orderDateText.setText(DateFormat.format("MM月dd日 HH:mm", info.order_time*1000));
                holder.countdownText.setVisibility(View.GONE);


                break;
            // Baoche reuses the destination prompt and text to show distance_limit as mileage, and
            // it reveals the car level and budget sections that were hidden above.
            case Baoche:
                holder.orderTypeText.setText("包车服务");

                holder.startDateText.setText(DateFormat.format("MM月dd日 kk:mm", info.order_time*1000));
                holder.startDateText.setVisibility(View.VISIBLE);
                holder.startDatePrompt.setVisibility(View.VISIBLE);

                holder.toLocPrompt.setText("里程数:");
                holder.toLocText.setText(info.distance_limit);
                holder.toLocText.setVisibility(View.VISIBLE);
                holder.toLocPrompt.setVisibility(View.VISIBLE);

                holder.carLevelLayout.setVisibility(View.VISIBLE);

                holder.budgetLayout.setVisibility(View.VISIBLE);

                bindCountdown(holder, info.order_time);
                break;
            case Training:
                holder.orderTypeText.setText("预约陪练");

                holder.startDateText.setText(DateFormat.format("MM月dd日 kk:mm", info.order_time*1000));
                holder.startDateText.setVisibility(View.VISIBLE);
                holder.startDatePrompt.setVisibility(View.VISIBLE);

                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationPrompt.setVisibility(View.VISIBLE);

                holder.transportLayout.setVisibility(View.VISIBLE);

                bindCountdown(holder, info.order_time);
                break;

            // Business shows a start–end range built from order_time and end_time, both in
            // seconds.
            case Business:
                holder.orderTypeText.setText("长途商务");

                long tmp = info.end_time;
                holder.startDateText.setText(DateFormat.format("MM月dd日 kk:mm", info.order_time*1000)+"-"+
                        DateFormat.format("MM月dd日 kk:mm", tmp*1000));
                holder.startDateText.setVisibility(View.VISIBLE);
                holder.startDatePrompt.setVisibility(View.VISIBLE);

                bindCountdown(holder, info.order_time);
                break;
            case Long:
                holder.orderTypeText.setText("预约长途");

                holder.startDateText.setText(DateFormat.format("MM月dd日 kk:mm", info.order_time*1000));
                holder.startDateText.setVisibility(View.VISIBLE);
                holder.startDatePrompt.setVisibility(View.VISIBLE);

                holder.toLocPrompt.setText("里程数:");
                holder.toLocText.setText(info.distance_limit);
                holder.toLocText.setVisibility(View.VISIBLE);
                holder.toLocPrompt.setVisibility(View.VISIBLE);

                bindCountdown(holder, info.order_time);
                break;
            // Same handling as Daijianche and the default case.
            case Paotui:
                if(info.order_time>0){
                    holder.startDateText.setText(DateFormat.format("MM月dd日 kk:mm", info.order_time*1000));
                    holder.startDateText.setVisibility(View.VISIBLE);
                    holder.startDatePrompt.setVisibility(View.VISIBLE);
                }
                holder.orderTypeText.setText("普通代驾");
                holder.orderDateText.setText(DateFormat.format("MM月dd日 HH:mm", info.order_time*1000));
                holder.countdownText.setVisibility(View.GONE);

                break;
            default:
                if(info.order_time>0){
                    holder.startDateText.setText(DateFormat.format("MM月dd日 kk:mm", info.order_time*1000));
                    holder.startDateText.setVisibility(View.VISIBLE);
                    holder.startDatePrompt.setVisibility(View.VISIBLE);
                }
                holder.orderTypeText.setText("普通代驾");
                holder.orderDateText.setText(DateFormat.format("MM月dd日 HH:mm", info.order_time*1000));
                holder.countdownText.setVisibility(View.GONE);
                break;
        }
        // Whatever label the switch set is replaced here by list_from_name, so the visible type
        // text always comes from the order's list source.
        holder.orderTypeText.setText(info.list_from_name);
        // OR-ing the underline flag is idempotent, so re-applying it on every bind of a recycled
        // row is harmless.
        holder.bindCouponText.setPaintFlags(holder.bindCouponText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.bindCouponText.setText("绑定优惠券");

        holder.droppingsButton.setPaintFlags(holder.droppingsButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        holder.chacheButton.setPaintFlags(holder.chacheButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        holder.chacangkuButton.setPaintFlags(holder.chacangkuButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // appType 2 shows the two typed upload buttons and hides the generic one. Any other value
        // does the reverse.
        if(MainApp.appType == 2){
            holder.droppingsButton.setVisibility(View.GONE);
            holder.chacheButton.setVisibility(View.VISIBLE);
            holder.chacangkuButton.setVisibility(View.VISIBLE);
        }else{
            holder.droppingsButton.setVisibility(View.VISIBLE);
            holder.chacheButton.setVisibility(View.GONE);
            holder.chacangkuButton.setVisibility(View.GONE);
        }

        // The helpers run after the shared fields because some of them change views set above.
        // bindGroupMembers replaces the call button text and the user prompt.
        bindDriverCount(holder, info);

        bindGroupMembers(holder, info);

        bindCoupon(holder, info);

        bindImages(holder, info);

        // This button's tag is the whole OrderInfo, not an id, because callCustomer needs the
        // group admin list and the chat group.
        holder.callCustomerButton.setTag(info);
        holder.callCustomerButton.setOnClickListener(clickListener);

        // Report and cancel carry the order_id as an Integer. clickListener parses it back through
        // toString and uses findOrder.
        holder.reportButton.setTag(Integer.valueOf(info.order_id));
        holder.reportButton.setOnClickListener(clickListener);

        holder.cancelButton.setTag(Integer.valueOf(info.order_id));
        holder.cancelButton.setOnClickListener(clickListener);



        // A per-row listener, recreated on each bind so it captures the current info.
        holder.callUserButton.setOnClickListener(new View.OnClickListener() {

            // Sends the driver's current latitude, longitude and position text, the partner token,
            // the order id and the dialed number to the server. The call passes a null callback.
            private void reportPosition(OrderInfo orderInfo, View arg0 ){

                ApiDispatcher.getInstance().call(null, app.appConfig,
                        ApiParams.buildOrderPosMobileParams(app.getAppState().partner.mToken,
                                orderInfo.order_id,
                                ""+app.getAppState().getDriverGeo().mLatitude,
                                ""+app.getAppState().getDriverGeo().mLongitude,
                                app.getAppState().getDriverGeo().pos,
                                arg0.getTag().toString()));
            }

            @Override
            public void onClick(View arg0) {
            	ApiParams.showDialPrompt(context, arg0.getTag().toString());
                // The dial prompt opens on the click thread, and the position report runs on the
                // app executor so the network call stays off it.
                app.appState.executor.execute(()->reportPosition(info, arg0));
            }
        });

        // Opens the dial prompt for whatever number the Paotui/non-Paotui branch above stored in
        // the tag.
        holder.ddMobileText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ApiParams.showDialPrompt(context, arg0.getTag().toString());
            }
        });


    }

    /**
     * Shows the driver-count link only to drivers who are not group members and only for order
     * types other than ZhiSong, Parking and Pickup. The link opens a picker that edits the order's
     * taxi count.
     */
    private void bindDriverCount(ViewHolder holder, final OrderInfo info){

        holder.driverCountButton.setPaintFlags(holder.driverCountButton.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
        if(info.groupAdmin != null
                || info.order_type == CEDJBase.OrderType.ZhiSong
                || info.order_type == CEDJBase.OrderType.Parking
                || info.order_type == CEDJBase.OrderType.Pickup)
            holder.driverCountLayout.setVisibility(View.GONE);
        else
            holder.driverCountLayout.setVisibility(View.VISIBLE);

        holder.driverCountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Picker items map to counts by index. Choosing the second item gives arg1 = 1, so
                // 2 is sent as the taxi number.
                final String taxiStr[] = new String[]{"1人", "2人", "3人", "4人"};
                AlertDialog dlg = new AlertDialog.Builder(ApiParams.wrapDialogContext(context))
                        .setTitle("需要代驾")
                        .setItems(taxiStr, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, final int arg1) {
                                // The progress dialog is shown before the edit is queued and is
                                // dismissed in callback when the result comes back.
                                progressDialog.show();
                                app.appState.executor.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        ApiDispatcher.getInstance().editOrder(callback, app.appConfig,
                                                ApiParams.buildTaxiNumParams(app.getAppState().partner.mToken, info.order_id, arg1+1));

                                    }
                                });
                            }
                        }).create();
                dlg.show();
            }
        });
    }
    /**
     * Fills the contact list for a group order. groupAdmin makes this driver a member who contacts
     * the leaders, and groupUsers makes them a leader who contacts the members. If both are set,
     * groupUsers decides the list and prompt, while the button text stays as set in the admin
     * branch.
     */
    private void bindGroupMembers(ViewHolder holder, OrderInfo info){
        ArrayList<CEDJOrder.GroupInfo> groupMembers = null;
        if(info.groupAdmin != null){
            holder.userPromptText.setText("联系组长:");
            groupMembers = info.groupAdmin;
            holder.callCustomerButton.setText("联系组长");
        }

        if(info.groupUsers != null){

            holder.userPromptText.setText("联系组员:");
            groupMembers = info.groupUsers;
        }
        if(groupMembers != null){
            // Rows are removed before adding so a recycled row does not pile member entries from
            // earlier binds.
            holder.groupInfoLayout.removeAllViews();

            holder.groupAdminLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 0, 0, 0);
            // Each member gets an inflated entry whose click dials that member's mobile, captured
            // through the final loop variable.
            for(final CEDJOrder.GroupInfo g : groupMembers){
                LinearLayout groupView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_groupinfo, null);
                groupView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ApiParams.showDialPrompt(context, g.mobile);
                    }
                });
                TextView mobileText = (TextView) groupView.findViewById(R.id.item_groupinfo_mobile_text);
                mobileText.setPaintFlags(mobileText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                mobileText.setText(g.mobile);
                TextView nameText = (TextView) groupView.findViewById(R.id.item_groupinfo_name_text);
                nameText.setText("("+g.name+")");
                groupView.setPadding(0, 0, 0, 0);
                holder.groupInfoLayout.addView(groupView, param);
            }
        }else{
            // With no group lists, the contact section is hidden and the button text is reset for
            // a single customer.
            holder.groupAdminLayout.setVisibility(View.GONE);
            holder.callCustomerButton.setText("联系客户");
        }
    }

    /**
     * Binds the uploaded-image link and the three upload buttons. The image link opens a viewer.
     * Each upload button stores the target order and upload mode in shared appState before
     * starting the media chooser, which reads them from there.
     */
    private void bindImages(ViewHolder holder, final OrderInfo info){

        String title = "";

        // imgL is dereferenced directly, so it must be non-null for every order.
        int size = info.imgL.size();
        if(size > 0){
            title = "已上传"+size+"张图片";
            holder.imageLayout.setVisibility(View.VISIBLE);
            JSONArray array = new JSONArray();

            for(int i=0;i<size;i++){

                array.put(info.imgL.get(i));
            }
            // The image entries are serialized as a JSON array string in the tag and passed as the
            // "img" extra.
            holder.imageText.setPaintFlags(holder.imageText.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
            holder.imageText.setTag(array.toString());
            holder.imageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(context, ShowImgAct.class);
                        String arrayStr = (String) arg0.getTag();
                        if(!TextUtils.isEmpty(arrayStr)){
                            i.putExtra("img", arrayStr);
                            context.startActivity(i);
                        }
                    }
                });
        }else{
            // A no-op listener replaces any viewer listener left on this recycled view by an order
            // that had images, and the tag is cleared to match.
            holder.imageLayout.setVisibility(View.GONE);
            holder.imageText.setTag("");
            holder.imageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                });
            title = "未上传图片";
        }
        holder.imageText.setText(title);

        // All three upload buttons hold the Integer order id in their tag. It is turned into a
        // string for uploadImgOrderIdStr.
        holder.droppingsButton.setTag(Integer.valueOf(info.order_id));
        holder.droppingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                app.appState.needToImgChooseFolder = true;

                Intent i = new Intent(context, BucketHomeFragmentActivity.class);
                // The target order goes through app state rather than the intent, so it must be
                // set before startActivity.
                app.appState.uploadImgOrderIdStr = String.valueOf(arg0.getTag());
                app.appState.isAutoAccept = false;
                context.startActivity(i);
            }
        });

        holder.chacheButton.setTag(Integer.valueOf(info.order_id));
        holder.chacheButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                app.appState.needToImgChooseFolder = true;

                Intent i = new Intent(context, BucketHomeFragmentActivity.class);
                app.appState.uploadImgOrderIdStr = String.valueOf(arg0.getTag());
                // Sets the upload mode for this button before the chooser opens. The generic
                // droppings button does not set uploadImageType.
                app.getAppState().uploadImageType = "jieche";
                app.appState.isAutoAccept = false;
                context.startActivity(i);
            }
        });

        holder.chacangkuButton.setTag(Integer.valueOf(info.order_id));
        holder.chacangkuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                app.appState.needToImgChooseFolder = true;

                Intent i = new Intent(context, BucketHomeFragmentActivity.class);
                app.appState.uploadImgOrderIdStr = String.valueOf(arg0.getTag());
                app.getAppState().uploadImageType = "ruku";
                app.appState.isAutoAccept = false;
                context.startActivity(i);
            }
        });

    }
    /**
     * orderTime is in seconds. The full date always goes into orderDateText, while the countdown
     * view is shown only when the order starts within the next hour.
     */
    private void bindCountdown(ViewHolder holder, long orderTime){
        String orderTimeStr = TimeUtil.formatMonthDayTime(orderTime*1000);
        holder.orderDateText.setText(orderTimeStr);
        // Current time is truncated to whole seconds to match orderTime.
        long currentTime = System.currentTimeMillis()/1000;
        long leftTime = orderTime - currentTime;
        // Both bounds are strict, so times already passed, exactly now, or an hour or more away
        // hide the countdown. Example: leftTime 1865 gives 0, 31 and 5, so "0:31:5", with fields
        // not zero-padded.
        if(leftTime > 0 && leftTime < 3600){
            String timeString = leftTime/3600+":"+
                    leftTime%3600/60+":"+
                    leftTime%60;

            holder.countdownText.setText(timeString);
            holder.countdownText.setVisibility(View.VISIBLE);
        }else{
            holder.countdownText.setVisibility(View.GONE);
        }
    }
    /**
     * The coupon section appears only when mUseCoupon equals 1. Its link opens a coupon dialog
     * that reports back to the fragment for this order id.
     */
    private void bindCoupon(ViewHolder holder,final OrderInfo info){
        if(info.mUseCoupon == 1){
            holder.couponLayout.setVisibility(View.VISIBLE);
            holder.bindCouponText.setTag(Integer.valueOf(info.order_id));
            holder.bindCouponText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog receives the fragment and the order id as a string, and it reads
                    // info.order_id from the captured order rather than from the view tag.
                    new CouponCodeDialog(context,
                            R.style.transparentFrameWindowStyle,
                            fragment,
                            String.valueOf(info.order_id)).show();
                }
            });
        }else{
            holder.couponLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Caches every looked-up view of one row so a recycled row is rebound without calling
     * findViewById again. An instance is created once per inflated row and stored as the row
     * view's tag.
     */
    class ViewHolder{
        TextView priceText;
        RelativeLayout topLayout;

        TextView qianfeiText;
        TextView youtuiText;
        TextView ddMobileText;
        TextView orderTypeText;
        TextView orderNoText;
        View orderNoCopyLayout;
        TextView userNameText;
        LinearLayout userGroupLayout;

        ImageView callCustomerImage;
        TextView userMobileText;
        TextView orderDateText;
        TextView startDatePrompt;
        TextView startDateText;
        TextView durationPrompt;
        TextView durationText;
        LinearLayout carLevelLayout;
        TextView carLevelText;
        LinearLayout transportLayout;
        TextView transportText;
        View fromLocLayout;
        TextView fromLocPrompt;
        TextView fromLocText;
        TextView toLocPrompt;
        TextView toLocText;
        View couponLayout;
        LinearLayout toLocLayout;
        TextView bindCouponText;
        TextView droppingsButton;
        TextView chacheButton;
        TextView chacangkuButton;
        LinearLayout budgetLayout;
        TextView budgetText;
        TextView discountDescPrompt;
        TextView discountDescText;
        LinearLayout groupAdminLayout;
        TextView userPromptText;
        LinearLayout groupInfoLayout;
        View djMobileLayout;
        TextView djMobileText;

        Button callCustomerButton;

        View imageLayout;
        TextView imageText;
        TextView normalText;
        ImageView callUserButton;
        Button reportButton;
        Button cancelButton;
        TextView orderFromText;
        View driverCountLayout;
        TextView driverCountButton;
        TextView typeText;
        TextView countdownText;
        // Extra row views bound by OrderItemViews.bindOrderViews.
        View spareView0, spareView1, spareView2, spareView3, spareView4, spareView5, spareView6, spareView7, spareView8, spareView9, spareView10, spareView11;
        TextView spareText1, spareText2, spareText3, spareText4, spareText5, spareText6, spareText7, spareText8, spareText9, spareText10, spareText11, spareText12, spareText13, spareText14, spareText15, spareText16;
    }
    
    /**
     * Shared by many rows, so it identifies the action from the view id and the order from the
     * view's tag. After the switch it always calls OrderItemViews.openOrderFromTag, except when
     * the report case returns early.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tags are Integer order ids for cancel, refund, settle, details and report. They are
            // phone strings for the three dial ids.
            switch(view.getId()){



                case R.id.order_list_item_cancel_btn:

                    onCancelClick(view);
                    break;
                case R.id.order_list_item_call_customer_btn:
                    callCustomer(view);
                    break;
                case R.id.order_list_item_discountdesc_text:
                    openRemark(view);
                    break;
                case R.id.order_list_item_refund_btn:
                    onRefundClick(view);
                    break;
                case R.id.order_list_item_settle_button:
                    onSettleClick(view);
                    break;

                // Toggling isShowDetail and calling notifyDataSetChanged makes the list rebind, so
                // the row redraws in its expanded or collapsed form.
                case R.id.order_list_item_more_details_text:
                    int orderNo = Integer.parseInt(view.getTag().toString());
                    OrderInfo info = findOrder(orderNo);
                    info.isShowDetail = true;
                    notifyDataSetChanged();
                    break;
                case R.id.order_list_item_hide_details_text:
                    orderNo = Integer.parseInt(view.getTag().toString());
                    info = findOrder(orderNo);
                    info.isShowDetail = false;
                    notifyDataSetChanged();
                    break;
                case R.id.order_list_item_dj_mobile_number:
                case R.id.order_list_item_call_customer_image:
                case R.id.order_list_item_user_mobile_number:
                    String mobile = view.getTag().toString();
                    ApiParams.showDialPrompt(context, mobile);
                    break;
                // Parking and Pickup open the report page and return, which skips the
                // openOrderFromTag call at the end. Drunk, RDrunk and ZhiSong orders with client
                // agent "budan", and all other types, open OrderReport with the order id. The
                // remaining Drunk-family orders use OrderNavigator.
                case R.id.order_list_item_report_btn:
                    String tag = view.getTag().toString();
                    orderNo = Integer.parseInt(view.getTag().toString());
                    info = findOrder(orderNo);
                    if(info.order_type == CEDJBase.OrderType.Drunk ||
                            info.order_type == CEDJBase.OrderType.RDrunk ||
                            info.order_type == CEDJBase.OrderType.ZhiSong ||
                            info.order_type == CEDJBase.OrderType.Parking ||
                            info.order_type == CEDJBase.OrderType.Pickup){
                        if(info.order_type == CEDJBase.OrderType.Parking){
                            OrderNavigator.openReportPage(context, app, info, false);
                            return;
                            
                        }
                        if(info.order_type == CEDJBase.OrderType.Pickup){
                            OrderNavigator.openReportPage(context, app, info, false);
                            return;
                        }
                        
                        // mClientAgent is dereferenced here, so it must be non-null for Drunk,
                        // RDrunk and ZhiSong orders.
                        if(info.mClientAgent.equals("budan")){
                            Intent i = new Intent(context, OrderReport.class);
                            i.putExtra("order_id", orderNo);
                            context.startActivity(i);

                        }else{

                            OrderNavigator.openReportPage(context, app, info, false);
                        }
                    }else{
                        Intent i = new Intent(context, OrderReport.class);
                        i.putExtra("order_id", orderNo);
                        context.startActivity(i);

                    }
                    break;
            }
            // Runs for every clicked view that reaches this point, including ids not handled by
            // the switch.
            OrderItemViews.openOrderFromTag(context, view);
        }
    };
    
    /**
     * Needs an attached fragment, because getActivity() is used at once for the context and the
     * MainApp instance. The progress dialog is built against that activity.
     */
    public OrderListAdapter(UrptOrderFragment fragment){
    	this.fragment = fragment;
    	this.context = fragment.getActivity();
    	orders = new ArrayList<OrderInfo>();
    	this.app = (MainApp) fragment.getActivity().getApplication();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("请稍候");
    }
    
    /**
     * Wraps the raw discount markup in a paragraph and parses it as XML. It takes the href of the
     * first <a> element and opens the Activities screen with it as "beizhu_url". Markup that is
     * not well-formed XML, or has no <a>, or has an <a> without href, raises an exception that is
     * caught and printed, so nothing opens.
     */
    protected void openRemark(View view) {
        String tag = (String) view.getTag();
        if(!TextUtils.isEmpty(tag))
        try{

            // The wrapper gives the parser a single root element even when the text has several
            // top-level nodes.
            String value = "<p>" + tag + "</p>";
            DocumentBuilderFactory factory = null;
            DocumentBuilder builder = null;
            Document document = null;
            factory = DocumentBuilderFactory.newInstance();
            // Entity references in the markup are kept as reference nodes rather than replaced by
            // their content.
            factory.setExpandEntityReferences(false);
            builder = factory.newDocumentBuilder();
            document = builder.parse(new ByteArrayInputStream(value.getBytes()));
            NodeList list = document.getElementsByTagName("a");
            Node node = list.item(0);
            NamedNodeMap map = node.getAttributes();
            value = map.getNamedItem("href").getNodeValue();
            if(!TextUtils.isEmpty(value)){
                Intent i = new Intent(context, Activities.class);
                i.putExtra("beizhu_url", value);
                context.startActivity(i);
            }
        }catch(Exception e){
            // A failure here only logs. The click has no other effect.
            e.printStackTrace();
        }
    }

    /**
     * Row count is the current order list size, so clearOrders and setOrders change it on the next
     * layout pass.
     */
    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int arg0) {
        return orders.get(arg0);
    }

    /**
     * The id is the position itself, not order_id, so ids shift whenever the list is re-sorted or
     * replaced.
     */
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Standard holder pattern. A new row is inflated and all views looked up once, and later calls
     * reuse the holder from the view's tag. In both cases bindOrderDetails then fills the row for
     * the order at this position.
     */
    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        // Inflated with a null parent, so the root layout params of the item layout are not
        // applied against the ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.priceText = (TextView) convertView.findViewById(R.id.order_list_item_price_personcount_text);

            viewHolder.topLayout = (RelativeLayout) convertView.findViewById(R.id.order_list_item_top_layout);
            viewHolder.ddMobileText = (TextView) convertView.findViewById(R.id.order_list_item_dd_mobile);
            viewHolder.qianfeiText = (TextView) convertView.findViewById(R.id.order_list_item_top_qianfei_text);

            viewHolder.orderTypeText = (TextView) convertView.findViewById(R.id.order_list_item_order_type_text);

            viewHolder.orderNoText = (TextView) convertView.findViewById(R.id.order_list_item_number_text);

            viewHolder.orderNoCopyLayout = convertView.findViewById(R.id.orderNoCopyLayout);
            viewHolder.userNameText = (TextView) convertView.findViewById(R.id.last_item_username);
            viewHolder.userGroupLayout = (LinearLayout) convertView.findViewById(R.id.ll_groupinfo_user);
            viewHolder.callCustomerImage = (ImageView) convertView.findViewById(R.id.order_list_item_call_customer_image);
            viewHolder.userMobileText = (TextView) convertView.findViewById(R.id.order_list_item_user_mobile_number);
            // Underline flags are set once at creation for these two numbers, while other links
            // set theirs on every bind.
            viewHolder.userMobileText.setPaintFlags(viewHolder.userMobileText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.orderDateText = (TextView) convertView.findViewById(R.id.order_list_item_order_date_text);
            viewHolder.startDatePrompt = (TextView) convertView.findViewById(R.id.order_list_item_start_date_prompt);
            viewHolder.startDateText = (TextView) convertView.findViewById(R.id.order_list_item_start_date_text);
            viewHolder.durationPrompt = (TextView) convertView.findViewById(R.id.order_list_item_duration_prompt);
            viewHolder.durationText = (TextView) convertView.findViewById(R.id.order_list_item_duration_text);
            viewHolder.carLevelLayout = (LinearLayout) convertView.findViewById(R.id.order_list_item_carlevel_layout);
            viewHolder.carLevelText = (TextView) convertView.findViewById(R.id.order_list_item_carlevel_text);
            viewHolder.transportLayout = (LinearLayout) convertView.findViewById(R.id.order_list_item_transport_layout);
            viewHolder.transportText = (TextView) convertView.findViewById(R.id.order_list_item_transport_text);
            viewHolder.fromLocLayout = convertView.findViewById(R.id.order_list_item_fromloc_layout);
            viewHolder.fromLocPrompt = (TextView) convertView.findViewById(R.id.order_list_item_fromloc_prompt);
            viewHolder.fromLocText = (TextView) convertView.findViewById(R.id.order_list_item_fromloc_text);
            viewHolder.orderFromText = (TextView) convertView.findViewById(R.id.item_order_from);
            viewHolder.toLocPrompt = (TextView) convertView.findViewById(R.id.order_list_item_toloc_prompt);
            viewHolder.couponLayout = convertView.findViewById(R.id.order_list_coupon_layout);
            viewHolder.bindCouponText = (TextView) convertView.findViewById(R.id.order_list_bind_coupon_button);
            
            viewHolder.djMobileLayout = convertView.findViewById(R.id.order_list_item_dj_mobile_layout);
            viewHolder.djMobileText = (TextView) convertView.findViewById(R.id.order_list_item_dj_mobile_number);
            viewHolder.djMobileText.setPaintFlags(viewHolder.djMobileText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.toLocText = (TextView) convertView.findViewById(R.id.order_list_item_toloc_text);
            viewHolder.toLocLayout = (LinearLayout) convertView.findViewById(R.id.order_list_item_toloc_layout);
            viewHolder.droppingsButton = (TextView) convertView.findViewById(R.id.order_list_droppings_btn);
            viewHolder.chacheButton = (TextView) convertView.findViewById(R.id.order_list_chache_btn);
            viewHolder.chacangkuButton = (TextView) convertView.findViewById(R.id.order_list_chacangku_btn);
            
            viewHolder.imageLayout = convertView.findViewById(R.id.order_list_image_layout);
            viewHolder.imageText = (TextView) convertView.findViewById(R.id.order_list_image_btn);
            
            viewHolder.driverCountLayout = convertView.findViewById(R.id.order_list_item_driver_count_layout);
            viewHolder.driverCountButton = (TextView) convertView.findViewById(R.id.order_list_item_driver_count_btn);
            
            viewHolder.budgetLayout = (LinearLayout) convertView.findViewById(R.id.order_list_item_budget_group_layout);
            viewHolder.budgetText = (TextView) convertView.findViewById(R.id.order_list_item_budget_text);
            viewHolder.discountDescPrompt = (TextView) convertView.findViewById(R.id.order_list_item_discountdesc_prompt);
            viewHolder.discountDescText = (TextView) convertView.findViewById(R.id.order_list_item_discountdesc_text);
            viewHolder.groupAdminLayout = (LinearLayout) convertView.findViewById(R.id.ll_groupinfo_admin);
            viewHolder.userPromptText = (TextView) convertView.findViewById(R.id.order_list_item_user_prompt_text);
            viewHolder.groupInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_groupinfo);

            viewHolder.callCustomerButton = (Button) convertView.findViewById(R.id.order_list_item_call_customer_btn);

            viewHolder.callUserButton = (ImageView) convertView.findViewById(R.id.order_list_item_call_user_button);
            viewHolder.reportButton = (Button) convertView.findViewById(R.id.order_list_item_report_btn);
            viewHolder.cancelButton = (Button) convertView.findViewById(R.id.order_list_item_cancel_btn);

            viewHolder.normalText = (TextView) convertView.findViewById(R.id.order_list_item_normal_layout);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.item_order_list_type_text);
            viewHolder.countdownText = (TextView) convertView.findViewById(R.id.order_list_item_countdown_text);
            
            viewHolder.youtuiText = (TextView) convertView.findViewById(R.id.order_list_item_youtui_text);
            // Extra views are looked up before the holder is stored in the tag, so every recycled
            // holder already has them.
            OrderItemViews.bindOrderViews(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            // We've been given a view to reuse
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // The order is read by position from the sorted list, matching getItem.
        OrderInfo info = orders.get(arg0);
        bindOrderDetails(viewHolder, info);
        return convertView;
    }
    
    /**
     * Looks up the order by the tagged id and asks the fragment to show its actions. The id must
     * belong to a current order, since the result goes straight to the fragment.
     */
    protected void onSettleClick(View view) {
        OrderInfo info = findOrder(Integer.parseInt(view.getTag().toString()));
        this.fragment.showOrderActions(info);

    }
    
    /**
     * Same lookup as settle, but opens the fragment's repush dialog for the order.
     */
    protected void onRefundClick(View view) {
        OrderInfo info = findOrder(Integer.parseInt(view.getTag().toString()));
        fragment.showRepushDialog(info);
    }
    /**
     * Chooses the warning text from the order. More than one driver and no group admin list means
     * this driver is the group leader, so the leader warning is shown, and every other case gets
     * the general warning. The fragment shows the actual confirmation.
     */
    protected void onCancelClick(View view) {
        OrderInfo info = findOrder(Integer.parseInt(view.getTag().toString()));
        String cancelString = "";
        //组长取消，需要提示
        if(info.taxi_num > 1 && info.groupAdmin == null)
        cancelString = "您为组长，如客户仍需代驾，请勿私自销单，联系客服重新指派组长。";
       else
           cancelString = "网页或者APP订单，请联系客户取消，司机取消将计入销单率并处罚";
       // The fragment receives both the order and the chosen warning and handles the cancel
       // itself.
       fragment.showCancelOrderDialog(info, cancelString);
    }
    
    /**
     * The button's tag is the whole OrderInfo set during bind. Nothing happens when mChatGroup is
     * non-empty. Otherwise it dials the first group admin if there is an admin list, or else the
     * customer.
     */
    protected void callCustomer(View view) {
        OrderInfo info = (OrderInfo) view.getTag();
        // With an empty admin list the loop runs zero times and no prompt opens.
        if(TextUtils.isEmpty(info.mChatGroup)) {
            if (info.groupAdmin != null) {
                // only the first group leader is dialed
                for (CEDJOrder.GroupInfo admin : info.groupAdmin) {
                    String mobile = admin.mobile;
                    ApiParams.showDialPrompt(context, mobile);
                    break;
                }
            } else {
                String mobile = info.user_mobile;
                ApiParams.showDialPrompt(context, mobile);
            }
        }
    }
    
    /**
     * Replaces the list with a new empty one instead of clearing it in place, then refreshes the
     * rows.
     */
    public void clearOrders(){
        orders = new ArrayList<OrderInfo>();
        notifyDataSetChanged();
    }
    /**
     * A null list leaves the current orders unchanged and sends no refresh.
     */
    public void setOrders(List<OrderInfo> orders){
        if(orders != null){
            // Sorts the caller's own list in place by order_time ascending. Orders with equal
            // times keep their relative order, because Collections.sort is stable.
            Collections.sort(orders, new Comparator<OrderInfo>() {

                @Override
                public int compare(OrderInfo arg0, OrderInfo arg1) {
                    if(arg0.order_time > arg1.order_time)
                        return 1;
                    if(arg0.order_time < arg1.order_time)
                        return -1;
                    return 0;
                }
            });
            // The adapter's list is emptied and refilled with clone() results of the sorted
            // entries, then the rows are refreshed.
            this.orders.clear();
            for(OrderInfo info : orders){
                this.orders.add((OrderInfo)info.clone());
            }
            notifyDataSetChanged();
        }
    }
    
    /**
     * Receives the result of the driver-count edit. It dismisses the progress dialog and forwards
     * result.message to the fragment's handler as message 7 when resultType is 200, or as message
     * 8 otherwise.
     */
    private ResultCallback callback = new ResultCallback(){

        @Override
        public void onResult(ApiResult result) {
            progressDialog.dismiss();
            // Only 200 counts as success. Every other result type, including other 2xx values,
            // goes out as message 8.
            if(result.resultType == 200){
                fragment.handler.obtainMessage(7, result.message).sendToTarget();
                
            }else{
                fragment.handler.obtainMessage(8, result.message).sendToTarget();

            }
        }
        
    };

    private Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){

            }
        }
        
    };
}
