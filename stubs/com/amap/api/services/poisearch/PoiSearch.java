/*
 * Stand-in for the AMap search SDK's PoiSearch. There is no place server here: a search answers
 * the app's listener (on the main looper) with the places a run has added (addTestPoi) that match
 * the request: keyword in the title or snippet (an empty keyword matches all), the city (name or
 * code) when both the request and the place name one, and the search circle when one is set;
 * then the request's page. With no places added, the answer is an empty result.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() { return query; }
        public String getCategory() { return category; }
        public String getCity() { return city; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public int getPageSize() { return pageSize; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
        public int getPageNum() { return pageNum; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }

        public LatLonPoint getCenter() { return center; }
        public int getRange() { return radius; }
    }

    private static final List<PoiItem> places = new CopyOnWriteArrayList<>();

    /** A run adds a place that searches may find. */
    public static void addTestPoi(PoiItem item) { places.add(item); }

    public static void clearTestPois() { places.clear(); }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }
    public void setBound(SearchBound bound) { this.bound = bound; }
    public SearchBound getBound() { return bound; }
    public Query getQuery() { return query; }

    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        final PoiResult result = search();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private PoiResult search() {
        ArrayList<PoiItem> found = new ArrayList<>();
        // The query's category is never read, so places of every type can match here, where the
        // AMap server also filters its results by this place type.
        String keyword = query == null || query.query == null ? "" : query.query;
        String city = query == null || query.city == null ? "" : query.city;
        for (PoiItem p : places) {
            if (!keyword.isEmpty() && !contains(p.getTitle(), keyword) && !contains(p.getSnippet(), keyword)) continue;
            if (!cityMatches(city, p)) continue;
            if (bound != null && bound.center != null) {
                if (p.getLatLonPoint() == null) continue;
                float d = AMapUtils.calculateLineDistance(
                        new LatLng(bound.center.getLatitude(), bound.center.getLongitude()),
                        new LatLng(p.getLatLonPoint().getLatitude(), p.getLatLonPoint().getLongitude()));
                if (d > bound.radius) continue;
            }
            found.add(p);
        }
        int size = query == null ? found.size() : Math.max(1, query.pageSize);
        int from = query == null ? 0 : Math.max(0, query.pageNum) * size;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + size; i++) page.add(found.get(i));
        return new PoiResult(query, page);
    }

    /** True when the request names no city, the place names none, or they name the same one. */
    private static boolean cityMatches(String city, PoiItem p) {
        String name = p.getCityName() == null ? "" : p.getCityName();
        String code = p.getCityCode() == null ? "" : p.getCityCode();
        if (city.isEmpty() || (name.isEmpty() && code.isEmpty())) return true;
        return city.equals(code) || (!name.isEmpty() && (name.contains(city) || city.contains(name)));
    }

    private static boolean contains(String s, String part) {
        return s != null && s.contains(part);
    }
}
