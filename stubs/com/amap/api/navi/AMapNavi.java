/*
 * Stand-in for the AMap navigation SDK's AMapNavi engine. There are no road data or location
 * device here: it reports itself initialised to each listener added, turns each route request
 * into one path through the request's own points (length: the great-circle distances between
 * them), and reports calculation and start of navigation through the app's listeners, on the
 * main looper.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    /** Error code reported when a request lacks a start or an end point. */
    public static final int CALCULATE_ERROR_NO_POINT = -1;

    private static AMapNavi instance;
    private static int nextPathId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ParallelRoadListener> parallelRoadListeners = new CopyOnWriteArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private AMapNaviPath mainPath;
    private boolean destroyed;
    private boolean useInnerVoice, innerVoiceCallbacks;
    private boolean naviTravelView, multipleRouteNaviMode;
    private int naviType = -1;
    private int strategy = -1;
    private TravelStrategy travelStrategy;
    private String travelMode;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) throws AMapException {
        if (context == null) throw new AMapException("context is null");
        if (instance == null) instance = new AMapNavi();
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.destroyed = true;
            instance.listeners.clear();
            instance.parallelRoadListeners.clear();
            instance = null;
        }
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listeners.contains(listener)) listener.onInitNaviSuccess();
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) { listeners.remove(listener); }

    public void addParallelRoadListener(ParallelRoadListener listener) { parallelRoadListeners.add(listener); }

    /**
     * The flags are only stored: no voice or navigation text is ever produced here, while the real
     * engine speaks its guidance when inner voice is on.
     */
    public void setUseInnerVoice(boolean useInnerVoice, boolean callbackText) {
        this.useInnerVoice = useInnerVoice;
        this.innerVoiceCallbacks = callbackText;
    }

    public void setIsNaviTravelView(boolean travelView) { naviTravelView = travelView; }
    public boolean getIsNaviTravelView() { return naviTravelView; }
    public void setMultipleRouteNaviMode(boolean multiple) { multipleRouteNaviMode = multiple; }
    public boolean isMultipleRouteNaviMode() { return multipleRouteNaviMode; }

    public boolean calculateWalkRoute(NaviPoi from, NaviPoi wayPoint, NaviPoi to, TravelStrategy strategy) {
        travelStrategy = strategy;
        return calculate("walk", points(from, wayPoint, to));
    }

    public boolean calculateRideRoute(NaviPoi from, NaviPoi wayPoint, NaviPoi to, TravelStrategy strategy) {
        travelStrategy = strategy;
        return calculate("ride", points(from, wayPoint, to));
    }

    public boolean calculateRideRoute(NaviPoi from, NaviPoi to, TravelStrategy strategy) {
        travelStrategy = strategy;
        return calculate("ride", points(from, null, to));
    }

    public boolean calculateEleBikeRoute(NaviPoi from, NaviPoi to, TravelStrategy strategy) {
        travelStrategy = strategy;
        return calculate("eleBike", points(from, null, to));
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        List<NaviLatLng> pts = new ArrayList<>();
        pts.add(from);
        pts.add(to);
        return calculate("walk", pts);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        this.strategy = strategy;
        List<NaviLatLng> pts = new ArrayList<>();
        pts.add(from == null || from.isEmpty() ? null : from.get(0));
        if (wayPoints != null) pts.addAll(wayPoints);
        pts.add(to == null || to.isEmpty() ? null : to.get(to.size() - 1));
        return calculate("drive", pts);
    }

    public AMapNaviPath getNaviPath() { return mainPath; }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() { return paths; }

    public boolean selectMainPathID(long pathId) {
        for (AMapNaviPath p : paths.values()) {
            if (p.getPathid() == pathId) {
                mainPath = p;
                return true;
            }
        }
        return false;
    }

    /**
     * Only onStartNavi is reported here; the real engine then goes on sending location and
     * guidance updates while it navigates.
     */
    public boolean startNavi(final int type) {
        if (mainPath == null) return false;
        naviType = type;
        post(new Report() {
            public void to(AMapNaviListener l) { l.onStartNavi(type); }
        });
        return true;
    }

    public void stopNavi() {
        if (naviType == -1) return;
        naviType = -1;
        post(new Report() {
            public void to(AMapNaviListener l) {
                if (l instanceof MyNaviListener) ((MyNaviListener) l).onStopNavi();
            }
        });
    }

    /** The navigation type started (NaviType.GPS ...), or -1 when not navigating. */
    public int getNaviType() { return naviType; }
    /** The kind of the last route request: walk, ride, eleBike or drive. */
    public String getTravelMode() { return travelMode; }
    public int getDriveStrategy() { return strategy; }
    public TravelStrategy getTravelStrategy() { return travelStrategy; }

    private static List<NaviLatLng> points(NaviPoi from, NaviPoi wayPoint, NaviPoi to) {
        List<NaviLatLng> pts = new ArrayList<>();
        pts.add(toNavi(from));
        if (wayPoint != null) pts.add(toNavi(wayPoint));
        pts.add(toNavi(to));
        return pts;
    }

    private static NaviLatLng toNavi(NaviPoi poi) {
        if (poi == null || poi.getCoordinate() == null) return null;
        return new NaviLatLng(poi.getCoordinate().latitude, poi.getCoordinate().longitude);
    }

    private boolean calculate(String mode, List<NaviLatLng> pts) {
        travelMode = mode;
        if (pts.size() < 2 || pts.contains(null)) {
            final AMapCalcRouteResult result = new AMapCalcRouteResult(CALCULATE_ERROR_NO_POINT, null,
                    "起点或终点为空", "route request without a start or an end point");
            post(new Report() {
                public void to(AMapNaviListener l) {
                    l.onCalculateRouteFailure(CALCULATE_ERROR_NO_POINT);
                    l.onCalculateRouteFailure(result);
                }
            });
            return false;
        }
        double length = 0;
        for (int i = 1; i < pts.size(); i++) {
            NaviLatLng a = pts.get(i - 1), b = pts.get(i);
            length += AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                    new LatLng(b.getLatitude(), b.getLongitude()));
        }
        int id;
        synchronized (AMapNavi.class) {
            id = ++nextPathId;
        }
        AMapNaviPath path = new AMapNaviPath(id, new ArrayList<>(pts), (int) Math.round(length));
        // Only one path is kept and reported, whatever the strategy, where the real engine can
        // return several routes for a multiple-route strategy.
        paths.clear();
        paths.put(id, path);
        mainPath = path;
        final int[] ids = {id};
        final AMapCalcRouteResult result = new AMapCalcRouteResult(0, ids, "", "");
        post(new Report() {
            public void to(AMapNaviListener l) {
                l.onCalculateRouteSuccess(ids);
                l.onCalculateRouteSuccess(result);
            }
        });
        return true;
    }

    private interface Report {
        void to(AMapNaviListener l);
    }

    private void post(final Report report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                for (AMapNaviListener l : listeners) report.to(l);
            }
        });
    }
}
