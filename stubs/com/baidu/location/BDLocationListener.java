// Stands in for Baidu location's listener (com.baidu.location.BDLocationListener, not available here).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
