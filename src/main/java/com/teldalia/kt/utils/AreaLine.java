/*
 * Decides whether a map point lies inside a polygon, on its edge, or outside it, by ray casting on
 * microdegree coordinates. Latitude plays the x role and longitude the y role throughout.
 * isPointInPolygon first rejects points outside the bounding box from getMaxRect. It then walks
 * every edge, including the closing edge from the last vertex back to the first, and asks
 * isIntersersectant whether a ray from the point toward lower latitude crosses that edge. An edge
 * that reports the point lying on it ends the walk with 0.
 */
package com.teldalia.kt.utils;

import android.graphics.Rect;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class AreaLine {
    /**
     * 判断是否在范围内
     * @return 0:在边界上
     *         1:在范围内
     *        -1:不在范围内
     */
    public static int isPointInPolygon(GeoPoint position,GeoPoint[] polygonp){

        Rect maxRangle = getMaxRect(polygonp);
        // Rect.contains is half-open (left <= x < right, top <= y < bottom), so a point at the
        // box's largest latitude or longitude returns -1 before any edge test.
        if(!maxRangle.contains((int)position.getLatitudeE6(), (int)position.getLongitudeE6()))
            return -1;
        int count=0;
        for(int index=0;index<polygonp.length;index++){
            int k=0;
            // The last vertex pairs with vertex 0 to close the ring.
            if(index==polygonp.length-1){
                k = isIntersersectant(position, polygonp[index], polygonp[0]);
            }else{
                k = isIntersersectant(position, polygonp[index], polygonp[index+1]);
            }
            if(k==0)
                return 0;
            if(k==1)
                count++;
        }
        // An odd number of crossings means inside; for example, a point inside a square crosses
        // exactly one edge, so the result is 1.
        if(count%2==0)
            return -1;
        else
            return 1;
    }

    /**
     * Returns 0 when the point is on the edge p1-p2, 1 when the downward-latitude ray crosses it,
     * and -1 otherwise.
     */
    private static int isIntersersectant(GeoPoint pg, GeoPoint p1, GeoPoint p2){
        double minx, maxx, miny, maxy, x;
        if (p1.getLatitudeE6() > p2.getLatitudeE6()){
            minx = p2.getLatitudeE6();
            maxx = p1.getLatitudeE6();
        }
        else{
            minx = p1.getLatitudeE6();
            maxx = p2.getLatitudeE6();
        }
        if(p1.getLongitudeE6()>p2.getLongitudeE6()){
            miny=p2.getLongitudeE6();
            maxy=p1.getLongitudeE6();
        }else{
            miny=p1.getLongitudeE6();
            maxy=p2.getLongitudeE6();
        }
        // The ray can meet the edge only when the point's longitude lies within the edge's
        // longitude span and its latitude is not below the edge's lowest latitude.
        if(pg.getLongitudeE6() < miny||pg.getLongitudeE6() > maxy||pg.getLatitudeE6() < minx)
            return -1;
        // An edge of constant longitude runs along the ray, so it never counts as a crossing; it
        // reports 0 only when the point lies strictly between its ends.
        if((int)miny==(int)maxy){
            if(pg.getLatitudeE6()>minx&&pg.getLatitudeE6()<maxx)
                return 0;
            else
                return -1;
        }else{
            // Interpolates the edge's latitude at the point's longitude; for example, p1=(0,0),
            // p2=(10,10) and a point longitude of 4 give x = 0 + 4*10/10 = 4.
            x = p1.getLatitudeE6() + (pg.getLongitudeE6() - p1.getLongitudeE6()) * (p2.getLatitudeE6() - p1.getLatitudeE6()) / (p2.getLongitudeE6() - p1.getLongitudeE6());
            // An edge latitude below the point's counts as a crossing, except when the point's
            // longitude equals the edge's upper longitude end; a vertex shared by two edges is
            // therefore counted once, not twice.
            if((int)x==pg.getLatitudeE6())
                return 0;
            else if(x>pg.getLatitudeE6())
                return -1;
            else if((int)maxy==pg.getLongitudeE6())
                return -1;
            else
                return 1;
        }
    }
    /**
     * Builds the bounding box with latitude in left/right and longitude in top/bottom, matching
     * the contains call; the array needs at least one vertex.
     */
    private static Rect getMaxRect(GeoPoint[] polygonp){
        double left=polygonp[0].getLatitudeE6(),right=polygonp[0].getLatitudeE6(),
                top=polygonp[0].getLongitudeE6(),bottom=polygonp[0].getLongitudeE6();
        for(int i=1;i<polygonp.length;i++){
            if(polygonp[i].getLatitudeE6()<left){
                left=polygonp[i].getLatitudeE6();
            }
            if(polygonp[i].getLatitudeE6()>right){
                right=polygonp[i].getLatitudeE6();
            }
            if(polygonp[i].getLongitudeE6()<top){
                top=polygonp[i].getLongitudeE6();
            }
            if(polygonp[i].getLongitudeE6()>bottom){
                bottom=polygonp[i].getLongitudeE6();
            }
        }
        return new Rect((int)left,(int)top,(int)right,(int)bottom);
    }
}
