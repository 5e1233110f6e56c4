/* Stand-in for the Baidu Location SDK's BDLocationListener: where a LocationClient delivers fixes. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
