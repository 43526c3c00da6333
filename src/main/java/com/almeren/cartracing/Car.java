/*
 * Models one vehicle's registration, mileage and service details, and keeps its fueling history as
 * a JSON array serialized into the fuelingInfo string. A fueling session runs in order:
 * createNewFuelingStatistic appends a record stamped with today's start date,
 * getCurrentFuelingStatistic loads the last record into currentFuelingStatistic,
 * updateCurrentStatistic changes that in-memory object, and saveCurrentFuelingStatistic stamps the
 * end date and writes it back over the last array element. Changes to currentFuelingStatistic
 * reach fuelingInfo only through that save. JSON errors are printed and otherwise ignored, so the
 * fields keep whatever state they had reached.
 */
package com.almeren.cartracing;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Car {


	public float oilVolumn; // 单位升		
	public int currentMiles;
	public int initMiles;
	public int carCode;	
	public String carLicense;
	public String brandName;
	public String carBracketNumber;
	public String carEngineNumber;
	public String carColor;
	public String registerDate;
	public String insuranceDate;
	public String maintainInfo;
	public String fuelingInfo;
	public String respairInfo;
    public String carModel;
    public String carName;
    public float totalOilVolume;
    public float totalFuelingCost;
    public String fuelingInitDate;
    public int insuranceDivider; 
	public int carInspectDivider;
	public boolean updateLeftTime = false;
	
	public JSONArray fuelingStatistics;
	public JSONObject currentFuelingStatistic;
	
	/**
	 * Start and end dates in the fueling records are written with this year/month/day pattern, and
	 * every fueling method on this car shares this one instance.
	 */
	public final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
	
    public int flag;  		
    
	public Car() {
	}
	
	/**
	 * The starting mileage is stored as both initMiles and currentMiles, and fuelingInfo starts as
	 * an empty string so the fueling methods can test it with equals.
	 */
	public Car(int carCode,String carLicense,String brandName,int currentMiles,float oilVolumn){
		this.carCode = carCode;
		this.carLicense = carLicense;
		this.brandName = brandName;
		this.initMiles = currentMiles;
		this.currentMiles = currentMiles;
		this.oilVolumn = oilVolumn;
		this.totalOilVolume = (float) 0.0;
		this.totalFuelingCost = (float) 0.0;
		this.fuelingInitDate = "";
		this.fuelingInfo = "";
	}
	
	public Car(int carCode,String carLicense,String carColor,int currentMiles,int initMiles,
			   float oilVolumn, String registerDate,String insuranceDate,
			   String maintainInfo,String fuelingInfo,String respairInfo){
		this.carCode = carCode;
		this.carLicense = carLicense;
		this.carColor = carColor;
		
		this.currentMiles = currentMiles;
		this.initMiles = initMiles;
		this.oilVolumn = oilVolumn;		
		this.registerDate = registerDate;
		this.insuranceDate = insuranceDate; 	
		this.maintainInfo = maintainInfo;
		this.fuelingInfo = fuelingInfo;
		this.respairInfo = respairInfo;
		this.fuelingInitDate = "";
	}
	
	public Car(int carCode,String carLicense,String carEngineNumber,String carBracketNumber,String carColor,
			int currentMiles,int initMiles,float oilVolumn, String registerDate,String driverLicenceDate,
			String insuranceDate, String maintainInfo,String fuelingInfo,String respairInfo){
		
		this.carCode = carCode;
		this.carLicense = carLicense;
		this.carEngineNumber = carEngineNumber;
		this.carBracketNumber = carBracketNumber;
		this.carColor = carColor;
		
		this.currentMiles = currentMiles;
		this.initMiles = initMiles;
		this.oilVolumn = oilVolumn;		
		this.registerDate = registerDate;
		this.insuranceDate = insuranceDate; 	
		this.maintainInfo = maintainInfo;
		this.fuelingInfo = fuelingInfo;
		this.respairInfo = respairInfo;
		this.fuelingInitDate = "";
	}
	
	public Car(String carLicense,String carColor,int currentMiles, String registerDate,String insuranceDate){
		this.carLicense = carLicense;
		this.carColor = carColor;
		
		this.currentMiles = currentMiles;
		this.registerDate = registerDate;
		this.insuranceDate = insuranceDate; 	
		this.fuelingInitDate = "";
	}
	
	/**
	 * Overwrites this car's identity, mileage, date and record fields with those of oneCar; the
	 * fueling totals, fuelingInitDate and currentFuelingStatistic are left as they were.
	 */
	public void copyData(Car oneCar){
		carCode = oneCar.carCode;
		carLicense = oneCar.carLicense;
		brandName = oneCar.brandName;
		carEngineNumber = oneCar.carEngineNumber;
		carBracketNumber = oneCar.carBracketNumber;
		carColor = oneCar.carColor;
		currentMiles = oneCar.currentMiles;
		initMiles = oneCar.initMiles;
		oilVolumn = oneCar.oilVolumn;
		registerDate = oneCar.registerDate;
		insuranceDate = oneCar.insuranceDate; 	
		maintainInfo = oneCar.maintainInfo;
		fuelingInfo = oneCar.fuelingInfo;
		respairInfo = oneCar.respairInfo;
	}
	
	//启动一次记录加油数据
	public void createNewFuelingStatistic(){
	
		// The new object goes into the array with only startDate set, and the array is serialized
		// at once, so later changes reach fuelingInfo only through saveCurrentFuelingStatistic.
		currentFuelingStatistic = new JSONObject();
			
		try {
			currentFuelingStatistic.put("startDate", format.format(new Date()));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			JSONArray tmpFuelingInfo;
			// fuelingInfo must be non-null here; an empty string starts a fresh array, otherwise
			// the stored history is parsed and the new record goes at its end.
			if(fuelingInfo.equals(""))
				tmpFuelingInfo = new JSONArray();
			else
				tmpFuelingInfo = new JSONArray(fuelingInfo);
			
			tmpFuelingInfo.put(currentFuelingStatistic);
			
			fuelingInfo = tmpFuelingInfo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	public void getCurrentFuelingStatistic(){		
		Log.d("getCurrentFuelingStatistic","fuelingInfo:"+ fuelingInfo);
		currentFuelingStatistic = new JSONObject();
		try {
			// With no history an empty record is stored, so fuelingInfo becomes "[{}]", the value
			// currentFuelingSattisticInfo treats as nothing to show.
			if(fuelingInfo.equals("")){
				JSONArray tmpFuelingInfo = new JSONArray();
				tmpFuelingInfo.put(currentFuelingStatistic);
				fuelingInfo = tmpFuelingInfo.toString();			
			}
			else{
				JSONArray tmpFuelingInfo = new JSONArray(fuelingInfo);
				// The last element is the newest session, matching where createNewFuelingStatistic
				// appends and saveCurrentFuelingStatistic overwrites.
				currentFuelingStatistic = tmpFuelingInfo.getJSONObject(tmpFuelingInfo.length()-1);//获取最新的加油信息			
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}				
	}
	
	public String currentFuelingSattisticInfo(){
		String fuelingSattisticInfo = "";
		Log.d("currentFuelingSattisticInfo","fuelingInfo:"+ fuelingInfo);
		// The text is read from currentFuelingStatistic, so that must be loaded first; any missing
		// key throws JSONException and yields an empty string.
		if(fuelingInfo.equals("[{}]")|| fuelingInfo.equals(""))
			return fuelingSattisticInfo;
		try {
			// Averages are printed with two decimals, so an avCost of 0.456 shows as 0.46.
			fuelingSattisticInfo = 
					currentFuelingStatistic.getInt("startMiles")+"公里~"+
					currentFuelingStatistic.getInt("endMiles")+"公里\n "+
					String.format("%.2f", currentFuelingStatistic.getDouble("avCost"))+"元/公里  "+
					String.format("%.2f", currentFuelingStatistic.getDouble("avOil"))+"升/公里\n"+
					currentFuelingStatistic.getString("startDate")+"~"+
					currentFuelingStatistic.getString("endDate");
		} catch (JSONException e) {
			fuelingSattisticInfo = "";
			e.printStackTrace();
		}	
		return fuelingSattisticInfo;
	}
	
	public void saveCurrentFuelingStatistic(){
		Log.d("saveCurrentFuelingStatistic",currentFuelingStatistic.toString());
		try {
			JSONArray tmpFuelingInfo = new JSONArray(fuelingInfo);
			currentFuelingStatistic.put("endDate", format.format(new Date()));
			
			// Replaces the last element instead of appending, so the session opened by
			// createNewFuelingStatistic is updated in place.
			tmpFuelingInfo.put(tmpFuelingInfo.length()-1, currentFuelingStatistic); //更新刚刚的加油信息
			fuelingInfo = tmpFuelingInfo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	public void updateCurrentStatistic(int startMiles,int endMiles,float averageOil,float averageCost,int type){
		try {				
			// Type 0 overwrites all four values; a type other than 0, 1 or 2 changes nothing.
			if(type == 0){			//启动并初始化
				currentFuelingStatistic.put("startMiles", startMiles);
				currentFuelingStatistic.put("endMiles", endMiles);
				currentFuelingStatistic.put("avOil", averageOil);
				currentFuelingStatistic.put("avCost", averageCost);
			}
			else if(type == 1){	//加油中途数据	
		        int startfuMiles = currentFuelingStatistic.getInt("startMiles");
		        int endfuMiles = currentFuelingStatistic.getInt("endMiles");
		        // When the stored span is empty, the caller's endMiles becomes the span's end.
		        if(endfuMiles == startfuMiles)
		        	endfuMiles = endMiles;
				float avOil = (float) currentFuelingStatistic.getDouble("avOil");
				float avCost = (float) currentFuelingStatistic.getDouble("avCost");
				// This equals avCost + averageCost / span: with startMiles 100, endMiles 200,
				// stored avCost 0.5 and averageCost 10, the result is (10 + 0.5*100)/100 = 0.6.
				avCost = (averageCost + avCost*(endfuMiles - startfuMiles))/(float) (endfuMiles - startfuMiles);
				avOil = (averageOil + avOil*(endfuMiles - startfuMiles))/(float) (endfuMiles - startfuMiles);
							
				currentFuelingStatistic.put("endMiles", endfuMiles);
				currentFuelingStatistic.put("avOil", avOil);
				currentFuelingStatistic.put("avCost", avCost);
			}	
			else if(type == 2){		//加油结束				
		        int startfuMiles = currentFuelingStatistic.getInt("startMiles");
		        // The final averages come from the running totals, not the stored averages:
		        // totalFuelingCost 300 with startMiles 100 and endMiles 1100 gives 0.3 per
		        // kilometre.
		        float averageCostResult = totalFuelingCost/(endMiles-startfuMiles);
				float averageOilResult = totalOilVolume/(endMiles-startfuMiles);					
				currentFuelingStatistic.put("endMiles", endMiles);
				currentFuelingStatistic.put("avOil", averageOilResult);
				currentFuelingStatistic.put("avCost", averageCostResult);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
}
