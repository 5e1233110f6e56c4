/* Stand-in for the AMap navigation SDK's AMapLaneInfo: a callback argument the app receives and does not read. */
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
