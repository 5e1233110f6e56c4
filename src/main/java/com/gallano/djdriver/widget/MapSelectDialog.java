/*
 * Dialog that lets the driver choose how to navigate to a destination: an installed external map
 * app, or AMap bike routing inside the app. onCreate picks the layout from customDest and shows
 * the Baidu and AMap buttons only when their package names are in the packages list. Each button
 * dismisses the dialog first and then launches. Each map launcher first tries ApiParams.launchApp
 * and only builds its own URI intent when that returns false. resolveTask separately converts the
 * app's stored location through a remote service and stores the result as geoUri.
 */
package com.gallano.djdriver.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.navi.AmapBikeActivity;
import com.gallano.djdriver.R;
import com.gallano.djdriver.activity.NavigationAct;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;
import com.gallano.djdriver.util.CoordinateUtil;
import com.gallano.djdriver.util.HttpUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.mina.util.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSelectDialog extends Dialog {
    final private String logTag="MapSelDlg";
    private View baiduButton;
    private View tencentButton;
    private View amapButton;
    private View bikeRouteButton;
    private View userAddressButton;
    private View bikeRideButton;
    Context context;
    /**
     * Public; when set, the user-address button sends it a message instead of starting
     * NavigationAct.
     */
    public Handler handler;
    private Activity activity;
    /**
     * Read in onCreate and in the launchers, so setCustomDest must be called before the dialog is
     * first shown.
     */
    private boolean customDest;
    private LatLng startLatLng;
    private LatLng destLatLng;
    /**
     * Package names compared by exact string in onCreate; must not be null, because onCreate
     * iterates it.
     */
    private ArrayList<String> packages;
    private String destName;
    private MainApp app;
    /**
     * Both fields are written only by resolveTask, and geoResolved stays false until a conversion
     * succeeds.
     */
    private Uri geoUri;
    private boolean geoResolved = false;

    Runnable resolveTask = new Runnable() {
        @Override
        public void run() {
            // Only runs when both stored coordinates are positive; otherwise geoUri and
            // geoResolved keep their previous values.
            if (app.appState.longitude > 0.0 && app.appState.latitude > 0.0) {
                //坐标转换接口的链接
                String paramsUrl = "http://api.map.baidu.com/ag/coord/convert?from=0&to=4&x=" + app.appState.longitude + "&y=" + app.appState.latitude;
                String destContent = HttpUtils.httpGet(paramsUrl);
                //解析返回的Json
                if (!TextUtils.isEmpty(destContent) && !destContent.equals(HttpUtils.FAIL_MARKER)) {
                    try {
                        JSONObject jsonObject = new JSONObject(destContent);
                        //获取坐标转换后的坐标
                        if (!TextUtils.isEmpty(jsonObject.getString("x")) && !TextUtils.isEmpty(jsonObject.getString("y"))) {
                            //获取x坐标
                            String encodedDestLongitude = jsonObject.getString("x");
                            byte[] bytesDestLongitude = encodedDestLongitude.getBytes();
                            // The service returns x and y encoded, so they are decoded with Base64
                            // before parsing.
                            byte[] baseStrDestLongitueBytes = Base64.decodeBase64(bytesDestLongitude);
                            String baseStrDestLongitude = new String(baseStrDestLongitueBytes);
                            //x坐标取反 (2*原x坐标-转换后的x坐标)
                            Double dLngDiff = Double.parseDouble(baseStrDestLongitude);
                            //获取y坐标
                            String encodedDestLatitude = jsonObject.getString("y");
                            byte[] bytesDestLatitude = encodedDestLatitude.getBytes();
                            byte[] baseStrDestLatitueBytes = Base64.decodeBase64(bytesDestLatitude);
                            String baseStrDestLatitude = new String(baseStrDestLatitueBytes);
                            //y坐标取反 (2*原y坐标-转换后的y坐标)
                            Double dLatDiff = Double.parseDouble(baseStrDestLatitude);
                            // Mirrors the converted point about the original one: latitude 30.0
                            // with a decoded y of 30.006 gives 60.0 - 30.006 = 29.994.
                            double dDestLatitude = app.appState.latitude * 2 - dLatDiff;
                            double dDestLongitude = app.appState.longitude * 2 - dLngDiff;
                            // Keeps at most six decimals and drops trailing zeros, so 29.994
                            // prints as "29.994".
                            DecimalFormat decimalFormat = new DecimalFormat("###.######");
                            String strUri = "geo:" + decimalFormat.format(dDestLatitude) + "," + decimalFormat.format(dDestLongitude) + ",客户位置";
                            geoUri = Uri.parse(strUri);
                            geoResolved = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-destination layout is chosen when customDest is set.
        setContentView(customDest ?
                R.layout.alert_map_select_custom : R.layout.alert_map_select);

        bikeRideButton = findViewById(R.id.bike_ride);

        baiduButton = findViewById(R.id.baidu);
        baiduButton.setOnClickListener(v -> onBaiduClick(v));
        tencentButton = findViewById(R.id.tencent);
        tencentButton.setOnClickListener(v -> onTencentClick(v));
        amapButton = findViewById(R.id.amap);
        amapButton.setOnClickListener(v -> onAmapClick(v));

        // Baidu and AMap start hidden and appear only if their package is installed; the Tencent
        // button keeps its layout visibility and is only forced visible when customDest is set.
        baiduButton.setVisibility(View.GONE);
        amapButton.setVisibility(View.GONE);
        //根据手机内安装的手机地图应用情况，设置显示选项
        for ( String pkg : packages ) {
            if ( pkg.equals("com.baidu.BaiduMap") ) {
                baiduButton.setVisibility(View.VISIBLE);
            }
            if ( pkg.equals("com.autonavi.minimap" ) ) {
                amapButton.setVisibility(View.VISIBLE);
            }
            if ( pkg.equals("com.tencent.map") && customDest ) {
                tencentButton.setVisibility(View.VISIBLE);
            }
        }

        bikeRouteButton = findViewById(R.id.bike_route_self);
        bikeRouteButton.setOnClickListener(v ->  onBikeRouteClick(v));
        userAddressButton = findViewById(R.id.userAddress);
        userAddressButton.setOnClickListener(v -> onUserAddressClick(v));
        bikeRideButton.setOnClickListener(v -> onBikeRideClick(v));
        // For a custom destination only the external maps and the bike route button remain; bike
        // ride and user address are hidden.
        if ( customDest ) {
            bikeRideButton.setVisibility(View.GONE);
            userAddressButton.setVisibility(View.GONE);
        }
    }

    public void setCustomDest(boolean custDest) {
        this.customDest = custDest;
    }

    /**
     * The context is cast to Activity to reach MainApp, so a non-Activity context throws
     * ClassCastException; destName stays null with this constructor.
     */
    public MapSelectDialog(Activity activity, Context context, int theme, ArrayList<String> packages,
                           LatLng startLatLng, LatLng destLatLng) {
        super(context, theme);
        this.startLatLng = startLatLng;
        this.destLatLng = destLatLng;
        this.activity = activity;
        this.context = context;
        app = (MainApp)((Activity) context).getApplication();
        this.packages = packages;
    }

    /**
     * startLatLng stays null here, so both bike handlers fall back to the no-route alert.
     */
    public MapSelectDialog(Activity activity, Context context, int theme, ArrayList<String> packages,
                           LatLng dest, String destName) {
        super(context, theme);
        this.destLatLng = dest;
        this.activity = activity;
        this.context = context;
        app = (MainApp)((Activity) context).getApplication();
        this.packages = packages;
        this.destName = destName;
    }

    private void launchBaiduMap(Context ctx, String pkg) {
        boolean ok = ApiParams.launchApp(ctx, pkg, destLatLng);
        if ( ok ) {
            return;
        }
        // Index 0 is used as latitude and index 1 as longitude; both must be positive, otherwise
        // an alert is shown instead of launching.
        double latLng[] = CoordinateUtil.offsetCoordinate(destLatLng.latitude, destLatLng.longitude);
        if ( latLng[0] > 0 && latLng[1] > 0 ) {
            Intent intent = new Intent();
            // A custom destination is named with destName; otherwise a fixed label is used and
            // mode=riding is added.
            if ( customDest ) {
                intent.setData(Uri.parse("baidumap://map/direction?destination=latlng:" + latLng[0] + "," + latLng[1] + "|name:" + destName + "&src=" + pkg));
            } else {
                intent.setData(Uri.parse("baidumap://map/direction?destination=latlng:" + latLng[0] + "," + latLng[1] + "|name:客户位置&mode=riding&src=" + pkg));
            }
            ctx.startActivity(intent);
        } else {
            (new AlertDialog.Builder(activity)).setTitle("提示").setMessage("位置出错,请刷新").setPositiveButton("知道了", null).show();
        }
    }

    private void launchAmap(Context ctx, String pkg, LatLng latLng) {
        boolean ok = ApiParams.launchApp(ctx, pkg, latLng);
        if ( ok ) {
            return;
        }
        String sourceApplication = "weidaijia";
        StringBuffer buffer = new StringBuffer("amapuri://route/plan/?sourceApplication=");
        buffer.append(sourceApplication);
        // The custom branch sets t to 0, while the default branch sets t to 3 and also adds
        // rideType=elebike.
        if (customDest) {
            buffer.append("&dlat=");
            buffer.append(latLng.latitude);
            buffer.append("&dlon=");
            buffer.append(latLng.longitude);
            buffer.append("&dname=");
            buffer.append(destName);
            buffer.append("&dev=");
            buffer.append(0);
            buffer.append("&t=");
            buffer.append(0);
        } else {
            buffer.append("&dlat=");
            buffer.append(latLng.latitude);
            buffer.append("&dlon=");
            buffer.append(latLng.longitude);
            buffer.append("&dname=");
            buffer.append("客户位置");
            buffer.append("&dev=");
            buffer.append(0);
            buffer.append("&t=");
            buffer.append(3);
            buffer.append("&rideType=");
            buffer.append("elebike");
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(buffer.toString()));
        // The intent is restricted to the given package, so only that app can handle it.
        intent.setPackage(pkg);
        ctx.startActivity(intent);
    }

    private void launchQQMap(Context ctx, String pkg) {
        boolean ok = ApiParams.launchApp(ctx, pkg, destLatLng);
        if ( ok ) {
            return;
        }
        try {
            String uri = "qqmap://map/routeplan?type=drive&tocoord=" +
                    destLatLng.latitude + "," + destLatLng.longitude + "&referer=微代驾";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            // The URI is only launched if some activity can handle it; otherwise a toast is shown,
            // and any exception is printed.
            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(intent);
            } else {
                Toast.makeText(ctx, "请先安装腾讯地图应用", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBaiduClick(View v) {
        // The dialog is dismissed before launching, as in every click handler.
        dismiss();
        launchBaiduMap(context, "com.baidu.BaiduMap");
    }

    private void onTencentClick(View v) {
        dismiss();
        launchQQMap(context, "com.tencent.map");
    }

    private void onAmapClick(View v) {
        dismiss();
        launchAmap(context, "com.autonavi.minimap", destLatLng);
    }

    private void onBikeRouteClick(View v) {
        dismiss();
        // Both points are required, so the second constructor always reaches the alert; the alert
        // is skipped when the activity is finishing, so no dialog is attached to it.
        if ( startLatLng != null && destLatLng != null ) {
            // The only difference from onBikeRideClick is the last argument, 0 here and 1 there.
            com.amap.navi.a.a_2.a(activity, AmapBikeActivity.class, startLatLng, destLatLng, 0);
        } else if ( !activity.isFinishing() ) {
            android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("提示").setMessage("暂无路线不能导航，请选择外置导航！").setPositiveButton("知道了", null).show();
        }
    }

    private void onUserAddressClick(View v) {
        dismiss();
        if ( handler != null ) {
            // Sends empty message 100 to the assigned handler; without one, NavigationAct is
            // started with the userAdress extra set to true.
            handler.sendEmptyMessage(100);
        } else {
            Intent intent = new Intent(context, NavigationAct.class);
            intent.putExtra("userAdress", true);
            context.startActivity(intent);
        }
    }

    private void onBikeRideClick(View v) {
        dismiss();
        if ( startLatLng != null && destLatLng != null ) {
            com.amap.navi.a.a_2.a(activity, AmapBikeActivity.class, startLatLng, destLatLng, 1);
        } else if ( !activity.isFinishing() ) {
            android.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("提示").setMessage("暂无路线不能导航，请选择外置导航！").setPositiveButton("知道了", null).show();
        }
    }
}
