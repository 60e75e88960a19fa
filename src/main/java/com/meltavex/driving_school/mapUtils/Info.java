/*
 * Holds one map point's data, set once through its only constructor; no field changes after
 * construction.
 */
package com.meltavex.driving_school.mapUtils;

/**
 * One place shown on the map: position, icon, name, distance text and like count.
 */
public class Info {

	private double latitude;
	private double longitude;
	private int imgId;
	private String name;
	private String distance;
	private int zan;

	public Info(double latitude, double longitude, int imgId, String name, String distance, int zan) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.imgId = imgId;
		this.name = name;
		this.distance = distance;
		this.zan = zan;
	}
}
