/*
 * Stand-in for the AMap search SDK's RouteSearch. There is no route server here: a walk or ride
 * search answers the app's listener (on the main looper) from the request itself: one path from
 * the request's start to its end, of the straight-line (great-circle) distance.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() { return from; }
        public LatLonPoint getTo() { return to; }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() { return fromAndTo; }
        public int getMode() { return mode; }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() { return fromAndTo; }
        public int getMode() { return mode; }
    }

    private OnRouteSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RouteSearch(Context context) throws AMapException {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) { this.listener = listener; }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        final OnRouteSearchListener l = listener;
        final List<LatLonPoint> pts = line(query == null ? null : query.getFromAndTo());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (pts == null) {
                    l.onWalkRouteSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                    return;
                }
                List<WalkPath> paths = new ArrayList<>();
                paths.add(new WalkPath(pts, distance(pts)));
                l.onWalkRouteSearched(new WalkRouteResult(query, paths), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public void calculateRideRouteAsyn(final RideRouteQuery query) {
        final OnRouteSearchListener l = listener;
        final List<LatLonPoint> pts = line(query == null ? null : query.getFromAndTo());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (pts == null) {
                    l.onRideRouteSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                    return;
                }
                List<RidePath> paths = new ArrayList<>();
                paths.add(new RidePath(pts, distance(pts)));
                l.onRideRouteSearched(new RideRouteResult(query, paths), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static List<LatLonPoint> line(FromAndTo ft) {
        if (ft == null || ft.getFrom() == null || ft.getTo() == null) return null;
        List<LatLonPoint> pts = new ArrayList<>();
        pts.add(ft.getFrom());
        pts.add(ft.getTo());
        return pts;
    }

    private static float distance(List<LatLonPoint> pts) {
        LatLonPoint a = pts.get(0), b = pts.get(pts.size() - 1);
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }
}
