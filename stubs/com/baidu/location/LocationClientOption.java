// Stands in for Baidu location's options (com.baidu.location.LocationClientOption, not available
// here): accepted and ignored, the stand-in only knows the city.
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean open) {
    }

    public void setServiceName(String name) {
    }

    public void setPoiExtraInfo(boolean extra) {
    }

    public void setAddrType(String type) {
    }

    public void setPriority(int priority) {
    }

    public void setPoiNumber(int number) {
    }

    public void disableCache(boolean disable) {
    }
}
