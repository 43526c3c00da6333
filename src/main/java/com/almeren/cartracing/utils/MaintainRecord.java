/*
 * Holds one maintenance item of a car as public fields. The first constructor describes an item by
 * its index and lifeMiles, with zero maintenance miles and costs. The second records a maintenance
 * with its mileage, two costs and a date, and leaves index at 0. Neither sets car_license.
 */
package com.almeren.cartracing.utils;

public class MaintainRecord {
	public String car_license,itemName,date;
	public int car_code,item_id,index,lifeMiles,maintainMiles;
	public float pCost,mCost;
	public MaintainRecord(int car_code, int item_id,int index,String itemName,int lifeMiles){
		this.car_code=car_code;
		this.item_id=item_id;
		this.index=index;
		this.itemName=itemName;
		this.lifeMiles=lifeMiles;
		this.maintainMiles=0;
		this.pCost=0;
		this.mCost=0;
	}
	public MaintainRecord(int car_code,int item_id,String itemName,int maintainMiles,int lifeMiles,float pCost,float mCost,String date){
		this.car_code=car_code;
		this.item_id=item_id;
		this.itemName=itemName;
		this.maintainMiles=maintainMiles;
		this.lifeMiles=lifeMiles;
		this.pCost=pCost;
		this.mCost=mCost;
		this.date=date;
	}
	
}
