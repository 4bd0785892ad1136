/*
 * Orders GeoPoints by ascending latitude when built with true, and by longitude otherwise, for use
 * in sorting.
 */
package com.teldalia.kt.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Comparator;

public class Comp implements Comparator<GeoPoint> {
    private boolean islan;
    public Comp(boolean islan){
        this.islan=islan;
    }

    /**
     * 按纬度(或经度)从小到大
     * @param geoPoint
     * @param other
     * @return
     */
    @Override
    public int compare(GeoPoint geoPoint, GeoPoint other) {
        // Plain subtraction is enough here: microdegree gaps are at most 360,000,000, well below
        // the int limit of 2,147,483,647.
        if(islan)
            return geoPoint.getLatitudeE6()-other.getLatitudeE6();
        else
            return geoPoint.getLongitudeE6()-other.getLongitudeE6();
    }
}
