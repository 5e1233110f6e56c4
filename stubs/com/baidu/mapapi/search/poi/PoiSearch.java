/*
 * Stand-in for the Baidu Map SDK's PoiSearch: Baidu's place servers can't be had. A search answers the
 * app's listener from the request, over only the places a run put in (addPlace); with none it answers
 * an empty result (RESULT_NOT_FOUND). Answers arrive on the main looper, as the SDK's do.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final List<PoiInfo> places = new ArrayList<PoiInfo>();

    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /** Puts a place a run knows into what searches look through (for tests and the start runner). */
    public static synchronized void addPlace(PoiInfo place) {
        places.add(place);
    }

    /** Forgets every place a run put in. */
    public static synchronized void clearPlaces() {
        places.clear();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Searches the run's places of the option's city whose name or address holds the keyword. */
    public boolean searchInCity(PoiCitySearchOption option) {
        final List<PoiInfo> matches = new ArrayList<PoiInfo>();
        synchronized (PoiSearch.class) {
            for (PoiInfo place : places) {
                if (option.city != null && place.city != null && !place.city.contains(option.city)
                        && !option.city.contains(place.city)) {
                    continue;
                }
                if (option.keyword != null && !contains(place.name, option.keyword)
                        && !contains(place.address, option.keyword)) {
                    continue;
                }
                matches.add(place);
            }
        }
        int from = Math.max(0, option.pageNum) * Math.max(1, option.pageCapacity);
        int to = Math.min(matches.size(), from + Math.max(1, option.pageCapacity));
        final PoiResult result;
        if (from >= to) {
            result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            result = new PoiResult(SearchResult.ERRORNO.NO_ERROR,
                    new ArrayList<PoiInfo>(matches.subList(from, to)));
        }
        final OnGetPoiSearchResultListener target = listener;
        if (target == null) {
            return true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onGetPoiResult(result);
            }
        });
        return true;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }
}
