// Stand-in for the map SDK's search result type MKWalkingRouteResult: the search stand-in only reverse-geocodes, so it has no fields.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
