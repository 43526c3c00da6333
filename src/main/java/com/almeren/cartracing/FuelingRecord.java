/*
 * Holds one fueling entry; the constructor zeroes addMiles and sets aVolume and aCost to -1, while
 * the fields it doesn't set keep Java defaults.
 */
package com.almeren.cartracing;

public class FuelingRecord {
	public int car_code;
	public String car_license;
	public int id;
	public String date;
	public int fuelingMiles;
	public int addMiles;
	public float volume;
	public float cost;
	public boolean rebuildConsume;//是否重算平均值
	public float leftPercent;
	public float aVolume;
	public float aCost;
	
	public FuelingRecord(int i, int mile, float v, float c, float left){
		id = i;
		fuelingMiles = mile;
		volume = v;
		cost = c;
		leftPercent = left;
		addMiles = 0;
		aVolume = -1;
		aCost = -1;
	}
}
