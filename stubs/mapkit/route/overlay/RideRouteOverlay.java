/* Stand-in for the route-overlay helper's RideRouteOverlay: a riding path (AMap RidePath) on an AMap. */
package mapkit.route.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;

public class RideRouteOverlay extends RouteOverlay {
    public RideRouteOverlay(Context context, AMap map, RidePath path, LatLonPoint start, LatLonPoint end) {
        super(context, map, path != null ? path.getPolyline() : null, start, end, 0xFF3FA9F5);
    }
}
