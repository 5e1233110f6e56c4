/* Stand-in for the Baidu Map SDK's GeoCodeResult: an address-to-position answer (the app reads nothing from it). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
