/* Stand-in for the AMap navigation SDK's AMapNaviLocation: a callback argument the app receives and does not read. */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
