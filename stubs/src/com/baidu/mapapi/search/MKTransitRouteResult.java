// Stand-in for the map SDK's search result type MKTransitRouteResult: the search stand-in only reverse-geocodes, so it has no fields.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
