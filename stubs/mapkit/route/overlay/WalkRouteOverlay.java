/* Stand-in for the route-overlay helper's WalkRouteOverlay: a walking path (AMap WalkPath) on an AMap. */
package mapkit.route.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class WalkRouteOverlay extends RouteOverlay {
    public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, map, path != null ? path.getPolyline() : null, start, end, 0xFF6DB74D);
    }
}
