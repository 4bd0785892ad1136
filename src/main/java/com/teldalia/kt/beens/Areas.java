package com.teldalia.kt.beens;

import java.util.List;

/**
 * A named alert area and its geometries.
 */
public class Areas {

	private List<Geometries> geometries;
	private String name;

	/**
	 * The list is kept as given, not copied.
	 */
	public Areas(List<Geometries> geometries, String name) {
		this.geometries = geometries;
		this.name = name;
	}
}
