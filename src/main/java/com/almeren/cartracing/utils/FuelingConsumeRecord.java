/*
 * Tracks fuel use for one car over a mileage span. startRecord sets the baseline and the first
 * fill. Each fueling works out per-kilometre averages from the fuel and cost so far, then adds the
 * new fill. endRecord closes the span, and toString shows the averages only once an end mileage is
 * set.
 */
package com.almeren.cartracing.utils;

public class FuelingConsumeRecord {
	public int carID;
	public float aOil,aCost;
	public String endDate, startDate;
	public int endMiles, startMiles;
	public float cost,oil;

	public FuelingConsumeRecord(int id) {
		carID = id;
		endDate = "";
		startDate = "";
		endMiles = 0; 
		startMiles = 0;
		cost = 0;
		oil = 0;
	}

	public void startRecord(int m,  String d,  float oVolume, float ct) {
		startMiles = m;
		startDate = d;
		endMiles = 0;
		oil = oVolume;
		cost = ct;
	}
		
	public void fueling(int m,  String d, float oVolume, float ct) {
		endMiles = m;
		endDate = d;
		// Example: a start at 1000 km with 40 L, then fueling at 1400 km, gives aOil = 40/400 =
		// 0.1 L/km before this fill is counted. Equal mileages give a float division by zero,
		// which yields Infinity or NaN.
		aOil = oil / (endMiles - startMiles);
		aCost = cost / (endMiles - startMiles);
		oil += oVolume;
		cost += ct;
	}

	public void endRecord(int m,  String d) {
		endMiles = m;
		endDate = d;
		aOil = oil / (endMiles - startMiles);
		aCost = cost / (endMiles - startMiles);
	}
	
	@Override
	public String toString(){
		if(endMiles!=0)
			return "平均油耗:"+String.format("%.2f", aOil)+"升/公里  "+String.format("%.2f", aCost)+"元/公里\n"+"里程:"+startMiles+" ~ "+endMiles+" 公里\n时间:"+startDate+" ~ "+endDate;
		else
			return "油耗统计中...";
	}
}
