/*
 * Holds three average consumption figures and formats them for display; a negative totalAvOil
 * marks a first record and yields "首次记录" instead of the figures.
 */
package com.almeren.cartracing;

public class FuelingInfo {
	public float totalAvOil;
	public float recentAvOil;
	public float recentAvCost;
	public FuelingInfo(float totalOil, float recentOil, float recentCost){
		totalAvOil = totalOil;
		recentAvOil = recentOil;
		recentAvCost = recentCost;
	}
	
	public String toString(){
		if(totalAvOil<0){
			return "首次记录";
		}else{
			return "总平均油耗："+
					String.format("%.2f", totalAvOil) + "升/公里" +
					"\n" + 
					"最近三个月："+
					String.format("%.2f", recentAvOil) + "升/公里" + "  "+
					String.format("%.2f", recentAvCost) + "元/公里";
		}
	}
}
