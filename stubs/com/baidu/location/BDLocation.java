// Stands in for Baidu location's result (com.baidu.location.BDLocation, not available here): the city.
package com.baidu.location;

public class BDLocation {
    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
