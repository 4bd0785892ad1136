// Stand-in for the map SDK's point-of-interest record.
package com.baidu.mapapi.search;

public class MKPoiInfo {

    public String name;
    public String address;
    public String phoneNum;
}
