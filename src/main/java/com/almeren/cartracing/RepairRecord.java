package com.almeren.cartracing;

/**
 * One item of a repair: its name, labour cost (pCost, 人工费) and material cost (mCost, 材料费).
 */
public class RepairRecord {
	public String itemName;
	public float pCost,mCost;

	public RepairRecord(int miles,String itemName,float pCost,float mCost,String date){
		this.itemName=itemName;
		this.pCost=pCost;
		this.mCost=mCost;
	}
}
