/* Stand-in for the AMap navigation SDK's RouteOverlayOptions: keeps the line width and traffic textures. */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class RouteOverlayOptions {
    private float lineWidth;
    private Bitmap unknownTraffic, smoothTraffic, slowTraffic, jamTraffic, veryJamTraffic;

    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public float getLineWidth() { return lineWidth; }
    public void setUnknownTraffic(Bitmap b) { unknownTraffic = b; }
    public Bitmap getUnknownTraffic() { return unknownTraffic; }
    public void setSmoothTraffic(Bitmap b) { smoothTraffic = b; }
    public Bitmap getSmoothTraffic() { return smoothTraffic; }
    public void setSlowTraffic(Bitmap b) { slowTraffic = b; }
    public Bitmap getSlowTraffic() { return slowTraffic; }
    public void setJamTraffic(Bitmap b) { jamTraffic = b; }
    public Bitmap getJamTraffic() { return jamTraffic; }
    public void setVeryJamTraffic(Bitmap b) { veryJamTraffic = b; }
    public Bitmap getVeryJamTraffic() { return veryJamTraffic; }
}
