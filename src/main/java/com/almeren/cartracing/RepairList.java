package com.almeren.cartracing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One repair of a car: mileage, date, note, total cost and its items. itemString is the items as
 * the JSON array stored in repair_manage_table, [{"itemName":..,"pCost":..,"mCost":..}].
 */
public class RepairList {
	public int carcode;
	public String car_license;
	public int repairMiles;
	public String repairDate;
	public float totalCost;
	public String note;
	public String itemString;
	public ArrayList<RepairRecord> repairItems = new ArrayList<RepairRecord>();

	public RepairList(int carcode,int repairMiles,String repairDate,float totalCost,String note){
		this.carcode=carcode;
		this.repairMiles=repairMiles;
		this.repairDate=repairDate;
		this.totalCost=totalCost;
		this.note=note;
	}

	public void parseRepairItems(String json) throws JSONException{
		JSONArray array=new JSONArray(json);
		for(int i=0;i<array.length();i++){
			JSONObject object=array.getJSONObject(i);
			repairItems.add(new RepairRecord(repairMiles,object.getString("itemName"),
					(float)object.getDouble("pCost"),(float)object.getDouble("mCost"),""));
		}
		itemString=json;
	}
}
