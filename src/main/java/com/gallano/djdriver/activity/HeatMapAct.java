/*
 * Shows a heat map of driver-area hot spots on an AMap MapView and lets the user switch between
 * "recent" and "realtime" data. A query runs on the app's executor, sends the driver's token,
 * position and the chosen type, and gets its answer in onResult. onResult turns that answer into a
 * Message whose what is 530 and whose arg1 is an outcome code from 1 to 4, and passes it to the
 * handler. The handler calls showMessage or setHotMaps, and these store the list in hotMaps and
 * redraw through refreshOverlay and drawHeatMap. hotMaps is shared state: the callback thread
 * writes it, and the UI thread reads it.
 */
package com.gallano.djdriver.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Gradient;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlayOptions;
import com.gartetia.taxi.core.ApiDispatcher;
import com.gartetia.taxi.core.ApiResult;
import com.gartetia.taxi.core.ResultCallback;
import com.gartetia.taxi.core.entity.CEDJHotMap;
import com.gartetia.taxi.core.entity.CEDJHotMapList;
import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.gallano.djdriver.entity.ApiParams;

import java.util.ArrayList;
import java.util.List;

public class HeatMapAct extends Root implements View.OnClickListener, ResultCallback {

    private Context activityContext;
    private MapView mapView;
    private String tag=getClass().getSimpleName();
    private TextView tipView, refreshButton;
    private ImageView backButton;
    //SDK地图对象
    private AMap sMap;
    //热力图数据返回后移动到的缩放级别
    final float zoomLevel = 12.471351F;
    /**
     * The data type sent with every query. It starts as "recent", the radio listener changes it on
     * the UI thread, and queryTask reads it on the executor thread.
     */
    private String queryType="recent";
    private RadioButton realtimeButton, recentButton;
    private MyLocationStyle myLocationStyle;
    private MainApp app;
    private RadioGroup radioGroup;
    private CEDJHotMapList hotMapList;
    /**
     * The points currently drawn. It is never set to null here, so refreshOverlay only meets null
     * if a caller passes one in through another path.
     */
    private ArrayList<CEDJHotMap> hotMaps=new ArrayList<>();

    private void loadHeatMap(){
        drawHeatMap();
    }

    /**
     * mapView is assigned in initViews, so this must run after it. MapView.onCreate must come
     * before getMap and the other lifecycle calls forwarded below.
     */
    private void initMap(Bundle savedInstanceState){
        mapView.onCreate(savedInstanceState);
        sMap=mapView.getMap();
        setupLocationStyle();
        sMap.setMyLocationEnabled(true);
    }

    private void setupLocationStyle(){
        myLocationStyle = new MyLocationStyle();
        // The blue-dot position updates every 15000 ms, which is 15 seconds.
        myLocationStyle.interval(15000);
        myLocationStyle.myLocationType(6);
        sMap.setMyLocationStyle(myLocationStyle);
        sMap.setMyLocationEnabled(true);
        // Starts at zoom 15 until a query result with coordinates moves the camera to zoomLevel.
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(15);
        sMap.moveCamera(cameraUpdate);
        sMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    private void initViews(){
        radioGroup=findViewById(R.id.segment);
        realtimeButton=findViewById(R.id.realtime);
        recentButton=findViewById(R.id.recent);
        refreshButton=findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        mapView=findViewById(R.id.map);
        radioGroup.setOnCheckedChangeListener(checkedListener);
        tipView=findViewById(R.id.tip_view);
        backButton=findViewById(R.id.views_back_btn);
        backButton.setOnClickListener(this);
    }


    /**
     * Runs on the main thread, called from loadHeatMap, and reads hotMaps and sMap there.
     * Each call adds another overlay, so refreshOverlay clears the map first.
     */
    private void drawHeatMap() {
        List<LatLng> list= new ArrayList<>();
        List<CEDJHotMap> source=hotMaps;
        // Each CEDJHotMap becomes one heat point of equal weight. An empty source gives an empty
        // list, but refreshOverlay returns before reaching here in that case.
        for(int i=0;i<source.size();i++){
            list.add(new LatLng(source.get(i).lat,source.get(i).lng));
        }
        int[] colors = {
                Color.rgb(250, 128, 114),
                Color.rgb(255, 48, 48)};

        // Anchors the first color at 0.2 of the intensity range and the second at 1.0, so the
        // densest spots show in the deeper red.
        float[] startPoints = {
                0.2f, 1.0f
        };
        Gradient gradient = new Gradient(colors, startPoints);

        // 构建热力图 HeatmapTileProvider
        HeatmapTileProvider.Builder builder = new HeatmapTileProvider.Builder();

        builder.data(list)
                .gradient(gradient);


        HeatmapTileProvider heatMapTileProvider = builder.build();

        // 高德地图使用TileOverlay来绘制热力图
        TileOverlayOptions overlayOptions = new TileOverlayOptions();

        overlayOptions.tileProvider(heatMapTileProvider);
        // Adds a new tile overlay. Any earlier heat map overlay stays unless sMap.clear has run
        // first.
        sMap.addTileOverlay(overlayOptions);
    }


    private void refreshOverlay() {
        // Keeps a late network result from drawing on a map whose activity is already closing.
        if (this.isFinishing()) {
            return;
        }
        if (sMap != null) {
            // Removes everything drawn on the map, so an empty or failed result leaves the map
            // blank instead of showing stale heat.
            sMap.clear();
        }

        if (hotMaps == null || hotMaps.size() == 0)
            return;

        loadHeatMap();
    }



    /**
     * Updates the segment styling to mark the chosen tab, then sends a new query with the new
     * queryType. The handler replaces the drawing when the answer comes back.
     */
    RadioGroup.OnCheckedChangeListener checkedListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.recent:
                    queryType="recent";
                    recentButton.setBackground(context.getResources().getDrawable(R.drawable.segment_selected));
                    realtimeButton.setBackground(null);
                    realtimeButton.setTextColor(getResources().getColor(R.color.title_color));
                    recentButton.setTextColor(getResources().getColor(R.color.gray));
                    break;
                case R.id.realtime:
                    queryType="realtime";
                    realtimeButton.setBackground(context.getResources().getDrawable(R.drawable.segment_selected));
                    recentButton.setBackground(null);
                    realtimeButton.setTextColor(getResources().getColor(R.color.gray));
                    recentButton.setTextColor(getResources().getColor(R.color.title_color));
                    break;
            }
            app.appState.executor.execute(queryTask);
        }
    };

    /**
     * Runs on the executor. It reads the driver's current coordinates each time it runs, so a
     * refresh uses the latest position, not the one from when the screen opened.
     */
    private Runnable queryTask=new Runnable() {
        @Override
        public void run(){
            ApiDispatcher.getInstance().hotMap(HeatMapAct.this,
                    app.appConfig,
                    ApiParams.buildMapParams(app.getAppState().partner.mToken,
                            app.getAppState().getDriverGeo().mLatitude,
                            app.getAppState().getDriverGeo().mLongitude,queryType));
        }
    };

    @Override
    public void onResult(ApiResult apiResult) {
        // Only results that carry code 530 are handled here. Any other code is ignored and
        // produces no message.
        if(apiResult.resultCode==530){
            Message message=new Message();
            message.what=530;
            // Outcome codes: 1 is a request failure carrying the server message, 2 is an empty
            // list, 3 is a null payload, and 4 is data to draw.
            if(apiResult.resultType == 200){
                hotMapList=(CEDJHotMapList)apiResult.payload;
                if(hotMapList!=null){
                    if(hotMapList.hotMaps!=null && hotMapList.hotMaps.size()!=0){
                        message.arg1=4;
                        message.obj=hotMapList;
                        // This list is shared with the UI thread without locking. It is
                        // replaced rather than cleared, so a list the drawing code is still
                        // reading is not emptied under it.
                        hotMaps=hotMapList.hotMaps;
                    }else{
                        message.arg1=2;
                        message.obj="当前城市暂无订单热力图数据";
                        hotMaps=new ArrayList<>();
                    }
                }else {
                    hotMaps=new ArrayList<>();
                    message.arg1=3;
                    message.obj="数据解析错误，请稍后再试";
                }
            }else{
                hotMaps=new ArrayList<>();
                message.arg1=1;
                message.obj=apiResult.message;
            }
            // Sends the message to the UI thread, because map and view calls cannot be made from
            // the callback thread.
            handler.sendMessage(message);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it handles messages
     * on that thread's looper, the main thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==530){
                switch (msg.arg1){
                    case 1:
                        showMessage((String)msg.obj);
                        break;
                    // Worked trace: showMessage gets a non-empty text, so it sets hotMaps to a new
                    // empty list and clears the map. setHotMaps then receives that empty list,
                    // clears again, and returns before drawing.
                    case 2:
                        if(!TextUtils.isEmpty((String)msg.obj))
                            ApiParams.showLongToast(HeatMapAct.this, (String)msg.obj);
                        showMessage((String)msg.obj);
                        setHotMaps(hotMaps);
                        break;
                    case 3:
                        showMessage((String)msg.obj);
                        setHotMaps(hotMaps);
                        break;
                    case 4:
                        CEDJHotMapList data=(CEDJHotMapList)msg.obj;
                        // The camera only moves when both coordinates are above zero. For example,
                        // a latitude of 0 leaves the view where it is.
                        if(data.latitude>0 && data.longitude>0)
                            sMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(data.latitude,data.longitude), zoomLevel));
                        setHotMaps(data.hotMaps);
                        break;
                }
            }
        }
    };

    /**
     * A null list is ignored and nothing changes, not even the tip view. Any other list replaces
     * hotMaps and is redrawn.
     */
    public void setHotMaps(ArrayList<CEDJHotMap> list){
        if(list==null)
            return;
        hotMaps=list;
        // Only Errors are caught, not Exceptions. After the catch, the tip view is hidden even
        // when drawing failed.
        try {
            refreshOverlay();
        }catch (Error e){
            e.printStackTrace();
        }

        tipView.setVisibility(View.GONE);
    }

    public void showMessage(String message){
        // An empty or null message skips the toast and the redraw, and only hides the tip view.
        if(message!=null && !message.equals("")){
            ApiParams.showLongToast(context,message);
            hotMaps=new ArrayList<>();
            try {
                refreshOverlay();
            }catch (Error e){
                e.printStackTrace();
            }
        }
        tipView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.refresh:
                // The toast shows as soon as the query is queued, before any result arrives.
                ApiParams.showShortToast(context,"刷新成功");
                app.appState.executor.execute(queryTask);
                break;
            case R.id.views_back_btn:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        app = (MainApp)getApplication();
        setContentView(R.layout.activity_heatmap);
        activityContext=this;
        app = (MainApp)getApplication();
        initViews();
        // The first query is sent only after the map exists, because its result will be drawn on
        // sMap.
        initMap(savedInstanceState);
        app.appState.executor.execute(queryTask);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // MapView needs each activity lifecycle event forwarded to it. Here onDestroy, onResume
        // and onPause each pass straight through.
        mapView.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        mapView.onPause();
    }
}
