/* Stand-in for the AMap navigation SDK's MyNaviListener: the extra callbacks the app implements. */
package com.amap.api.navi;

import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviPath;

public interface MyNaviListener extends AMapNaviListener {
    void onSuggestChangePath(long oldPathId, long newPathId, int type, String text);
    void onUpdateNaviPath();
    void updateBackupPath(NaviPath[] paths);
    void onInnerNaviInfoUpdate(InnerNaviInfo info);
    void onInnerNaviInfoUpdate(InnerNaviInfo[] infos);
    void onUpdateTmcStatus(NaviCongestionInfo info);
    void onUpdateGpsSignalStrength(int strength);
    void onSelectRouteId(int routeId);
    void onStopNavi();
}
