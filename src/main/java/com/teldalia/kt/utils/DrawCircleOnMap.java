/*
 * Builds a Baidu map circle Graphic around a GeoPoint. The constructors first create the symbol,
 * fill colour and geometry, then call the subclass init(). init() sets the stroke colour, the
 * radius and the fill RGB, and drawCircle() reads them to build the Graphic.
 */
package com.teldalia.kt.utils;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class DrawCircleOnMap {
	Symbol circleSymbol;
	Geometry circleGeometry;
	Graphic circleGraphic;
	Symbol.Color circleColor;

	Symbol.Stroke stroke;
	GeoPoint geoPoint;
	int ration;
	int current_stroke_color = 0xFF00FF00;

	public abstract void init();

	public DrawCircleOnMap(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
		// Must run before init(), since subclasses write into circleColor.
		initials();
		init();
	}
	public DrawCircleOnMap(GeoPoint geoPoint,int meter) {
		this.geoPoint = geoPoint;
		this.meter = meter;
		initials();
		init();
	}

	private void initials() {
		circleSymbol = new Symbol();
		circleColor = circleSymbol.new Color();
		circleGeometry = new Geometry();
	}

	/**
	 * The radius passed to setCircle is ration, as set by the subclass init().
	 */
	public Graphic drawCircle() {
		// 设置圆环的宽度和颜色
		stroke = circleSymbol.new Stroke(2,
				circleSymbol.new Color(current_stroke_color));
		// 设置中心点和半径
		circleGeometry.setCircle(geoPoint, ration);
		// 设置圆的内部颜色和透明度
		circleColor.alpha = 78;

		// 生成符号（填充颜色，线形，宽度，）
		circleSymbol.setSurface(circleColor, 1, 3, stroke);
		// 生成Grahpic对象
		circleGraphic = new Graphic(circleGeometry, circleSymbol);
		return circleGraphic;

	}
	
	int meter;
}
