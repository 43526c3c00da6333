/*
 * Persists a car-tracking app's data in six SQLite tables: cars, maintenance items, maintenance
 * history, fill-ups, fuel-consumption periods and repair lists. It also opens a separate,
 * read-mostly car-brand database shipped in the assets. Read methods fill shared static
 * collections in StaticValueClass. Most queries silently scope themselves to
 * StaticValueClass.currentCar, so that car must be set before they run. Write methods update the
 * local tables first and then start a background thread that posts the change to a remote HTTP
 * service. getDataFromCloud runs the reverse path: it wipes the local tables and refills them from
 * five parallel downloads.
 */
package com.almeren.cartracing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.almeren.cartracing.utils.FuelingConsumeRecord;
import com.almeren.cartracing.utils.MaintainRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarTracingDB extends SQLiteOpenHelper {
	
	
	private static final String DATABASE_NAME = "CARTRACING_DB";
	/**
	 * Raising this number makes Android call onUpgrade, which only reruns the CREATE TABLE IF NOT
	 * EXISTS statements. Tables that already exist keep their old column layout.
	 */
	private static final int DATABASE_VERSION = 13;
	/**
	 * Set only by the MainPageActivity constructor. getCarBrandDatabase and the duplicate-mileage
	 * toast in insertFuelingRecord dereference it, so an instance built with the generic
	 * constructor cannot use those paths.
	 */
	MainPageActivity mainActivity;

	
	/**
	 * One row per car, keyed in practice by car_code. car_flag is 1 for an active car and 0 for a
	 * soft-deleted one; deleteOneCar and restoreOneCar toggle it instead of removing the row.
	 */
	public static final String CARINFO_TABLE_NAME = "carinfo_table";
	public static final String CAR_CODE ="car_code";
	public static final String CAR_NAME ="car_name";
	public static final String CAR_BRAND_NUM = "car_brand_num";
	public static final String CAR_BRAND_NAME = "car_brand_name";
	public static final String CAR_MODEL ="car_model";
	public static final String CAR_LICENSE = "car_license";
	public static final String CAR_COLOR ="car_color";
	public static final String CAR_ENGINE_NUMBER = "car_engine_number";
	public static final String CAR_BRACKET_NUMBER ="car_bracket_number";
	public static final String CAR_CURRENTMILES ="car_currentmiles";
	public static final String CAR_INITMILES ="car_initmiles";
	public static final String CAR_FUELING_INITDATE ="car_fueling_initdate";
	public static final String CAR_OILBOXVOLUME ="car_oilboxvolume";
	public static final String CAR_TOTALVOLUME = "car_totalvolume";
	public static final String CAR_TOTAL_FUELINGCOST ="car_totalfuelingcost";
	public static final String CAR_MAINTAIN_INFO ="car_maintain_info";
	public static final String CAR_RESPAIR_INFO ="car_respair_info";
	public static final String CAR_FUELING_INFO ="car_fueling_info";
	public static final String CAR_INSPECT_DAY ="car_inspect_day";
	public static final String CAR_INSURANCE_DAY = "car_insurance_day";
	public static final String CAR_INSPECT_DIVIDER ="car_inspect_divider";
	public static final String CAR_INSURANCE_DIVIDER = "car_insurance_divider";
	public static final String CAR_FLAG = "car_flag";
    
	/**
	 * One row per (car_code, _id) maintenance item. apply_mark -1 marks a cancelled item, which
	 * selectMaintenanceTable skips. Rows are updated by matching the car_code and _id pair, so
	 * that pair must stay unique per car.
	 */
	public static final String MAINTENANCE_MANAGE_TABLE_NAME ="maintenance_manage_table";
	public static final String FIELD_car_code = "car_code";
	public static final String FIELD_license = "car_license";
	public static final String FIELD_id = "_id";
	public static final String FIELD_itemName = "item_name";
	public static final String FIELD_itemDetails = "item_details";
	public static final String FIELD_lifeMiles = "life_miles";
	public static final String FIELD_intervalYears = "interval_years";
	public static final String FIELD_latestUpdatedMiles = "lastest_updated_miles";
	public static final String FIELD_latestUpdatedDate = "lastest_updated_date";
	public static final String FIELD_safeMiles = "safe_miles"; 
	public static final String FIELD_leftPercent = "left_percent";
	public static final String FIELD_timeLeftPercent = "time_Left_percent";
	public static final String FIELD_leftDays = "left_days";
	public static final String FIELD_applymark = "apply_mark";
	
	/**
	 * History of performed maintenance. Here _id holds the maintenance item's id, not a unique row
	 * id, so one item can have many rows.
	 */
	public static final String MAINTENANCE_RECORD_TABLE_NAME="maintenance_record_table";
	public static final String MAINTENANCE_ITEM_CODE ="_id";
	public static final String MAINTENANCE_ITEM_CAR_CODE ="car_code";
	public static final String MAINTENANCE_ITEM__LICENSE = "car_license";
	public static final String MAINTENANCE_ITEM_NAME ="maintenance_item_name";
	public static final String MAINTENANCE_ITEM_MILES ="maintenance_item_miles";
	public static final String MAINTENANCE_ITEM_LIFEMILES = "maintenance_item_lifemiles";
	public static final String MAINTENANCE_ITEM_COST = "maintenance_item_cost";
	public static final String MAINTENANCE_ITEM_COST_AT ="maintenance_item_cost_at";
	public static final String MAINTENANCE_ITEM_DATE ="maintenance_item_date";
	
	/**
	 * Fill-up log. Rows are located by (car_code, fueling_miles) in _updateFuelingRecord, so one
	 * mileage per car is expected; insertFuelingRecord rejects an exact duplicate mileage.
	 * fueling_add_miles is stored as text of the form "(+N)".
	 */
	public static final String FUELING_MANAGE_TABLE_NAME = "fueling_manage_table";
	public static final String FUELING_ID = "_id";
	public static final String FUELING_CAR_CODE = "car_code";
	public static final String FUELING_CAR_LICENSE = "car_license";
	public static final String FUELING_VALUME = "fueling_valume";
	public static final String FUELING_LEFTPERCENT = "fueling_left_percent";
	public static final String FUELING_COST = "fueling_cost"; 
	public static final String FUELING_MILES = "fueling_miles";
	public static final String FUELING_ADD_MILES = "fueling_add_miles";
	public static final String FUELING_AVERCOST_PERMILE = "fueling_avercost_permile";
	public static final String FUELING_AVERVALUME_PERMILE = "fueling_avervalume_permile";
	public static final String FUELING_DATE = "fueling_date";
	
	/**
	 * Fuel-consumption periods per car. updateFuelingConsumeRecord finds a period by car_code plus
	 * start_miles, so a period's start mileage acts as its key and must not change after
	 * insertion.
	 */
	public static final String FUELING_CONSUME_TABLE_NAME="fueling_consume_table";
	public static final String FC_CAR_CODE="car_code";
	public static final String FC_START_DATE ="start_date";
	public static final String FC_END_DATE ="end_date";
	public static final String FC_COST ="total_cost";
	public static final String FC_OIL ="oil_volume";
	public static final String FC_AVCOST = "av_cost";
	public static final String FC_AVOIL = "av_oil";
	public static final String FC_START_MILES = "start_miles";
	public static final String FC_END_MILES = "end_miles";
	
	/**
	 * Repair visits. repair_items holds a JSON array text of {itemName, pCost, mCost} objects,
	 * built by insertOneRepairList and parsed back by selectRepairLists.
	 */
	public static final String REPAIR_MANAGE_TABLE_NAME="repair_manage_table";
	public static final String REPAIR_ID = "_id";
	public static final String REPAIR_CAR_CODE = "car_code";
	public static final String REPAIR_CAR_LICENSE = "car_license";
	public static final String REPAIR_MILES = "repair_miles";
	public static final String REPAIR_ITEMS ="repair_items";
	public static final String REPAIR_TOTAL_COST = "repair_total_cost";
	public static final String REPAIR_DATE = "repair_date";
	public static final String REPAIR_NOTE = "repair_note";
    
	/**
	 * Opens the database under the fixed name and version and remembers the activity. The activity
	 * is needed for asset access and for posting toasts to the UI thread.
	 */
	public CarTracingDB(MainPageActivity context){
		super(context, DATABASE_NAME,null,DATABASE_VERSION);
		mainActivity = context;
	}
	/**
	 * Generic helper constructor with a caller-chosen name and version; mainActivity stays null.
	 */
	public CarTracingDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	
	/**
	 * Returns a fresh handle to the brand database file, which callers must close. If copying from
	 * the assets throws, the error is only printed, and openOrCreateDatabase still opens the path.
	 * That can yield an empty or partially written database.
	 */
	public SQLiteDatabase getCarBrandDatabase(){
		String dbPath=Environment.getDataDirectory().getAbsolutePath() +"/data/com.example.cartracing/databases/car_brand.db";
		File fileDB=new File(dbPath);
		if(!fileDB.exists()){// copy the bundled brand database out of the assets on first use
			Log.d("testDB","!fileDir.exists:::"+dbPath);
			try{
				  InputStream is=mainActivity.getAssets().open("database/car_brand.db");
				  FileOutputStream fos=new FileOutputStream(fileDB);
				  int count=0;
				  byte[]  buffer=new byte[4096];
				  // InputStream.read returns -1 at end of stream, so the loop writes each chunk of
				  // up to 4096 bytes until no more data comes.
				  while((count=is.read(buffer))>0){
					  fos.write(buffer, 0, count);
				  }
				  is.close();
				  fos.close();
				}catch(Exception e){
					e.printStackTrace();
			}
		}
		return SQLiteDatabase.openOrCreateDatabase(fileDB, null);
	}
	/**
	 * Returns one entry per distinct value of the letter column. Grouping by letter is what
	 * removes the duplicates across brands that share an initial.
	 */
	List<String> getCarBrandKeys(){
		List<String> keys= new ArrayList<String>();
		SQLiteDatabase database=getCarBrandDatabase();
		String[] columes={"letter"};
		
		// The query's cursor is not closed here; the database is closed after the loop, which ends
		// its use.
		Cursor cursor=database.query("car_brand_table",columes,null,null,"letter",null,null);
		while(cursor.moveToNext()){
			String letter=cursor.getString(cursor.getColumnIndex("letter"));
			keys.add(letter);
		}
	
		database.close();
		return keys;
	}
	
	/**
	 * Builds a flattened index list in which each key letter is followed by its brands. For keys
	 * [A, B] the result looks like [A, A-brand1, A-brand2, B, B-brand1]. A caller must compare
	 * entries against the keys list to tell headers from brands. An empty keys list yields an
	 * empty list.
	 */
	List<String> getCarBrandKeyList(List<String> keys){
		List<String> list= new ArrayList<String>();
		SQLiteDatabase database=getCarBrandDatabase();
		String[] columes={"brand"};
		String where="letter =? ";
		// One-element argument array reused for every letter; the initial "A" is overwritten
		// before the first query runs.
		String[] whereVal={"A"};
		for(int i=0;i<keys.size();i++){
			String letter=keys.get(i);
			list.add(letter);
			whereVal[0]=letter;
			// Grouping by brand gives each brand name once under its letter.
			Cursor cursor=database.query("car_brand_table",columes,where,whereVal,"brand",null,null);
			while(cursor.moveToNext()){
				String brand=cursor.getString(cursor.getColumnIndex("brand"));
				list.add(brand);
			}
		}
		database.close();
		return list;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		sql="CREATE TABLE IF NOT EXISTS " + CARINFO_TABLE_NAME +" ( "
		                +CAR_CODE+" INTEGER, "
				        +CAR_NAME+" text, "
				        +CAR_BRAND_NUM+" Integer , "
				        +CAR_BRAND_NAME+" text , "
				        +CAR_MODEL+" text , "
				        +CAR_LICENSE+" text, "
				        +CAR_COLOR+" text , "
				        +CAR_ENGINE_NUMBER+" text , "
				        +CAR_BRACKET_NUMBER+" text , "
				        +CAR_CURRENTMILES+" INTEGER , "
				        +CAR_INITMILES+" INTEGER DEFAULT 0 , "
				        +CAR_FUELING_INITDATE+" text DEFAULT \" \" ,"
				        +CAR_TOTALVOLUME+" real DEFAULT 0 , "
				        +CAR_OILBOXVOLUME+" real DEFAULT 0 ,"
				        +CAR_TOTAL_FUELINGCOST + " real DEFAULT 0 ,"
				        +CAR_MAINTAIN_INFO+" text , "
				        +CAR_FUELING_INFO+" text , "
				        +CAR_RESPAIR_INFO+" text , "
				        +CAR_INSPECT_DAY+" text , "
				        +CAR_INSPECT_DIVIDER+" integer , "
				        +CAR_INSURANCE_DAY+" text ,  " 
				        + CAR_INSURANCE_DIVIDER+" INTEGER ,  "
				         +CAR_FLAG + " INTEGER"+
				         " )";
		 
		
		db.execSQL(sql);
		
		sql="CREATE TABLE IF NOT EXISTS "+MAINTENANCE_MANAGE_TABLE_NAME+" ( "
			+FIELD_car_code+" INTEGER , "
			+FIELD_id+" INTEGER , "
		   	+FIELD_license+" text, "
			+FIELD_itemName +" text, "
			+FIELD_itemDetails +" text, "
			+FIELD_lifeMiles +" INTEGER, "
			+FIELD_intervalYears +" REAL, "
			+FIELD_latestUpdatedMiles +" INTEGER, "
			+FIELD_latestUpdatedDate +" text, "
			+FIELD_safeMiles + " INTEGER , "
			+FIELD_leftPercent + " INTEGER , "
			+FIELD_timeLeftPercent + " INTEGER , "
			+FIELD_leftDays + " INTEGER ,"
			+FIELD_applymark + " INTEGER"
			+" )";
		
		db.execSQL(sql);
		
		sql="CREATE TABLE IF NOT EXISTS "+MAINTENANCE_RECORD_TABLE_NAME+" ( "
			+MAINTENANCE_ITEM_CODE+" INTEGER, "
			+MAINTENANCE_ITEM_CAR_CODE+" INTEGER, "
		    +MAINTENANCE_ITEM__LICENSE+" TEXT, "
			+MAINTENANCE_ITEM_NAME+" TEXT, "
			+MAINTENANCE_ITEM_MILES+" INTEGER, "
			+MAINTENANCE_ITEM_LIFEMILES+" INTEGER, "
			+MAINTENANCE_ITEM_COST+" REAL , "
			+MAINTENANCE_ITEM_COST_AT +" REAL , "
			+MAINTENANCE_ITEM_DATE + " TEXT "
		 	+ " ) ";
		 	db.execSQL(sql);
		 	
		sql="CREATE TABLE IF NOT EXISTS "+FUELING_MANAGE_TABLE_NAME +" ( "
			+FUELING_ID+ " INTEGER AUTOINCRIMENT , "
			+FUELING_CAR_CODE + " INTEGER , "
			+FUELING_CAR_LICENSE + " TEXT, "
			+FUELING_VALUME +" REAL, "
			+FUELING_LEFTPERCENT +" REAL, "
			+FUELING_COST +" REAL, "
			+FUELING_MILES +" INTEGER, "
			+FUELING_ADD_MILES +" TEXT, "
			+FUELING_AVERCOST_PERMILE+" REAL, "
			+FUELING_AVERVALUME_PERMILE+" REAL, "
			+FUELING_DATE +" TEXT"
			+" ) ";
			
		db.execSQL(sql);
		
		sql="CREATE TABLE IF NOT EXISTS " + FUELING_CONSUME_TABLE_NAME + " ( "
		    +FC_CAR_CODE + " INTEGER , "
		    +FC_START_DATE +" TEXT, "
		    +FC_END_DATE +" TEXT, "
		    +FC_COST +" REAL, "
		    +FC_OIL +" REAL, "
		    +FC_AVCOST +" REAL, "
		    +FC_AVOIL +" REAL, "
		    +FC_START_MILES + " INTEGER, "
		    +FC_END_MILES + " INTEGER "
		    +" ) ";
		
		db.execSQL(sql);
		
		sql="CREATE TABLE IF NOT EXISTS " + REPAIR_MANAGE_TABLE_NAME + " ( "
			+REPAIR_ID + " INTEGER AUTOINCRIMENT , "
			+REPAIR_CAR_CODE + " INTEGER , "
			+REPAIR_CAR_LICENSE + " TEXT, "
			+REPAIR_MILES +" INTEGER, "
			+REPAIR_ITEMS+" TEXT, "
			+REPAIR_TOTAL_COST +" REAL, "
			+REPAIR_DATE +" TEXT, "
			+REPAIR_NOTE +" TEXT "
			+" ) ";
		db.execSQL(sql);
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("CarTracingDB", "onUpdate");
	    onCreate(db);
	}
	
	/**
	 * Empties five tables and the in-memory car list and resets the active-car count. The
	 * fuel-consumption table is not touched here; clearFuelingInfo deletes those rows per car.
	 * getDataFromCloud calls this before repopulating.
	 */
	public void deleteAllCarRecord(){
		SQLiteDatabase db=getWritableDatabase();
		db.delete(CARINFO_TABLE_NAME, null, null);
		db.delete(MAINTENANCE_MANAGE_TABLE_NAME, null, null);
		db.delete(MAINTENANCE_RECORD_TABLE_NAME, null, null);
		db.delete(FUELING_MANAGE_TABLE_NAME, null, null);
		db.delete(REPAIR_MANAGE_TABLE_NAME, null, null);
		
		StaticValueClass.cars.clear();
		StaticValueClass.carNum = 0;
	}
	
	/**
	 * Writes every car field the table tracks except name, brand number and the maintain and
	 * repair info columns, which stay NULL. When cloudTransferFlag is false, it posts the car to
	 * the insert endpoint (flag 0) and uploads the car's maintenance items. When the flag is true,
	 * the row is only stored locally.
	 */
	public void insertNewCar(Car newCar){
		SQLiteDatabase db=  getWritableDatabase();
		ContentValues cv= new ContentValues();
		cv.put(CAR_CODE,newCar.carCode);
		cv.put(CAR_BRAND_NAME, newCar.brandName);
		cv.put(CAR_MODEL, newCar.carModel);
		cv.put(CAR_COLOR,newCar.carColor);
		cv.put(CAR_LICENSE, newCar.carLicense);
		cv.put(CAR_ENGINE_NUMBER, newCar.carEngineNumber);
		cv.put(CAR_BRACKET_NUMBER, newCar.carBracketNumber);
		cv.put(CAR_CURRENTMILES, newCar.currentMiles);
		cv.put(CAR_INITMILES, newCar.initMiles);
		cv.put(CAR_FUELING_INITDATE,newCar.fuelingInitDate);
		cv.put(CAR_FUELING_INFO,newCar.fuelingInfo);
		cv.put(CAR_OILBOXVOLUME, newCar.oilVolumn);
		cv.put(CAR_TOTALVOLUME, newCar.totalOilVolume);
		cv.put(CAR_TOTAL_FUELINGCOST, newCar.totalFuelingCost); 
		cv.put(CAR_INSPECT_DAY,newCar.registerDate);
		cv.put(CAR_INSPECT_DIVIDER, newCar.carInspectDivider);
		cv.put(CAR_INSURANCE_DAY, newCar.insuranceDate);
		cv.put(CAR_INSURANCE_DIVIDER, newCar.insuranceDivider);
		cv.put(CAR_FLAG,newCar.flag);
		db.insert(CARINFO_TABLE_NAME, null, cv);
		
		if(!StaticValueClass.cloudTransferFlag){
			postCarInfoToServer(newCar,0);
			
			updateCurrentMaintainInfoToCloud(newCar.carCode); 
		}
	}
	
	/**
	 * Takes the largest existing car_code plus one. Soft-deleted cars keep their rows, so their
	 * codes are never reused. An aggregate query always returns one row; on an empty table max()
	 * is NULL, getInt gives 0, and the result is 1. Example: codes 1, 2 and 5 give 6.
	 */
	public int getNewCarId(){
		SQLiteDatabase db=  getReadableDatabase();
		String[] columns={"max("+CAR_CODE+")"};
		int newCarId=1;
		Cursor cursor=db.query(CARINFO_TABLE_NAME, columns, null, null, null,null,null);
		if(cursor.moveToFirst()){
			newCarId=cursor.getInt(0) + 1;
		}
		
		Log.d("getNewCarId","new carId:" + newCarId);
		return newCarId;
	}
	
	/**
	 * Soft delete: the row stays with car_flag 0 so restoreOneCar can bring it back, and the
	 * active-car counter drops by one. The change is then posted through the update endpoint (flag
	 * 1).
	 */
	public void deleteOneCar(Car oneCar){
		SQLiteDatabase db=  getWritableDatabase();
		String where = CAR_CODE + " = ?" ;
		ContentValues cv= new ContentValues();
		cv.put(CAR_FLAG,0);
		
		db.update(CARINFO_TABLE_NAME, cv, where, new String[]{Integer.toString(oneCar.carCode)});
		
		
		StaticValueClass.carNum--; 
		
		postCarInfoToServer(oneCar,1);
	}
	
	/**
	 * Reverses deleteOneCar. It sets the row and the in-memory object to flag 1 before posting, so
	 * the server receives the active state.
	 */
	public void restoreOneCar(Car oneCar){
		SQLiteDatabase db=  getWritableDatabase();
		String where = CAR_CODE + " = ?" ;
		ContentValues cv= new ContentValues();
		cv.put(CAR_FLAG,1);
		
		db.update(CARINFO_TABLE_NAME, cv, where, new String[]{Integer.toString(oneCar.carCode)});
		
		StaticValueClass.carNum++; 
		oneCar.flag = 1;
		postCarInfoToServer(oneCar,1);
	}
	
	
	/**
	 * Loads every car row into StaticValueClass.cars, appending without clearing, so callers clear
	 * the list and counter first. Sorting by flag descending and code ascending puts active cars
	 * first. The counter of active cars at each step is therefore the next active car's index.
	 * Example: active codes 2 and 4 plus deleted 3; when code 4 is read carNum becomes 2 and
	 * currentCarIndex 1. StaticValueClass.currentCar must be non-null.
	 */
	public void getAllCars(){
		
		SQLiteDatabase db= getReadableDatabase();
		String carLicense,carColor;
		String dlDate = null,registerDate,insuranceDate;
		String brandName,fuelingInfo,carModel;
		int carid,currentMiles,initMiles,inspectDivider,insuranceDivider;
		int flag;
		float oilVolume,totalOilVolume,fuelingCost;
		String maintenancItems,respairItems,carEngineNumber,carBracketNumber;
		
        Cursor cursor = db.query(CARINFO_TABLE_NAME, null, null, null, null, null, CAR_FLAG+" DESC , "+ CAR_CODE+" ASC");
        
        if(cursor.moveToFirst()){
        	do{
        		carid=cursor.getInt(cursor.getColumnIndex(CAR_CODE));
        		currentMiles=cursor.getInt(cursor.getColumnIndex(CAR_CURRENTMILES));
        		initMiles=cursor.getInt(cursor.getColumnIndex(CAR_INITMILES));
        		String fuelingInitDate=cursor.getString(cursor.getColumnIndex(CAR_FUELING_INITDATE));
        		oilVolume=cursor.getFloat(cursor.getColumnIndex(CAR_OILBOXVOLUME));
        		totalOilVolume=cursor.getFloat(cursor.getColumnIndex(CAR_TOTALVOLUME));
        		fuelingCost = cursor.getFloat(cursor.getColumnIndex(CAR_TOTAL_FUELINGCOST));
        		carColor=cursor.getString(cursor.getColumnIndex(CAR_COLOR));
        		brandName=cursor.getString(cursor.getColumnIndex(CAR_BRAND_NAME));
        		carModel=cursor.getString(cursor.getColumnIndex(CAR_MODEL));
        		carLicense=cursor.getString(cursor.getColumnIndex(CAR_LICENSE));
        		carEngineNumber=cursor.getString(cursor.getColumnIndex(CAR_ENGINE_NUMBER));
        		carBracketNumber=cursor.getString(cursor.getColumnIndex(CAR_BRACKET_NUMBER));
        		registerDate=cursor.getString(cursor.getColumnIndex(CAR_INSPECT_DAY));
        		inspectDivider=cursor.getInt(cursor.getColumnIndex(CAR_INSPECT_DIVIDER));
        		insuranceDate=cursor.getString(cursor.getColumnIndex(CAR_INSURANCE_DAY));
        		insuranceDivider=cursor.getInt(cursor.getColumnIndex(CAR_INSURANCE_DIVIDER));
        	
        		maintenancItems=cursor.getString(cursor.getColumnIndex(CAR_MAINTAIN_INFO));
        		fuelingInfo=cursor.getString(cursor.getColumnIndex(CAR_FUELING_INFO));
        		respairItems=cursor.getString(cursor.getColumnIndex(CAR_RESPAIR_INFO));
        		
        		flag = cursor.getInt(cursor.getColumnIndex(CAR_FLAG));
        		
        		// The driving-licence date slot receives null because the table has no column for
        		// it.
        		Car aCar=new Car(carid,carLicense,carEngineNumber,carBracketNumber
        				,carColor, currentMiles,initMiles, oilVolume,registerDate,dlDate,insuranceDate,
        				maintenancItems,fuelingInfo,respairItems);
        		aCar.brandName = brandName;
        		aCar.carModel = carModel;
        		aCar.flag = flag;
        		aCar.carInspectDivider = inspectDivider;
        		aCar.insuranceDivider = insuranceDivider;
        		aCar.fuelingInitDate = fuelingInitDate;
        		aCar.totalOilVolume = totalOilVolume;
        		aCar.totalFuelingCost = fuelingCost;
        		aCar.getCurrentFuelingStatistic();
        		
        		if(flag == 1)
        			StaticValueClass.carNum++;
        		
            	StaticValueClass.cars.add(aCar);
            	
        		// Replaces the placeholder current car with the freshly loaded object of the same
        		// code, so later edits act on the instance held in the list.
        		if(StaticValueClass.currentCar.carCode == aCar.carCode){
        			StaticValueClass.currentCar  = aCar;
        			StaticValueClass.currentCarIndex = StaticValueClass.carNum - 1;
        		}
        	}while(cursor.moveToNext());
        }
	}
	
	/**
	 * Updates only licence, mileage, total fuel volume, fueling info, tank volume, colour, engine
	 * number and the inspection and insurance dates and intervals. Brand, model, baseline mileage
	 * and total fueling cost are not written by this method. The full car object is then posted to
	 * the update endpoint.
	 */
	public void updateCarInfo(Car aCar){
        SQLiteDatabase db=getWritableDatabase();
		
		String where=CAR_CODE +" = ?";
		String[] whereValue={Integer.toString(aCar.carCode)};
		ContentValues cv=new ContentValues();
		cv.put(CAR_LICENSE, aCar.carLicense);
		cv.put(CAR_CURRENTMILES, aCar.currentMiles);
		cv.put(CAR_TOTALVOLUME,aCar.totalOilVolume);
		
		cv.put(CAR_FUELING_INFO, aCar.fuelingInfo);
		cv.put(CAR_OILBOXVOLUME,aCar.oilVolumn);
		cv.put(CAR_COLOR,aCar.carColor);
		cv.put(CAR_ENGINE_NUMBER, aCar.carEngineNumber);
		cv.put(CAR_INSPECT_DAY,aCar.registerDate  );
		cv.put(CAR_INSPECT_DIVIDER,aCar.carInspectDivider);
		cv.put(CAR_INSURANCE_DAY,aCar.insuranceDate);
		cv.put(CAR_INSURANCE_DIVIDER,aCar.insuranceDivider);
		
		db.update(CARINFO_TABLE_NAME, cv, where, whereValue);
		
		postCarInfoToServer(aCar,1);
	}
	
	

	/**
	 * Plain insert with no duplicate check. It returns the new SQLite row id, or -1 if the insert
	 * failed.
	 */
	public long insertMaintenanceItem(MaintainItem item){
	  SQLiteDatabase db= getWritableDatabase();
	  ContentValues cv= new ContentValues();
	  cv.put(FIELD_car_code, item.car_code);
	  cv.put(FIELD_license, item.car_license);
	  cv.put(FIELD_id,item.id);
	  cv.put(FIELD_itemName, item.itemName);
	  cv.put(FIELD_itemDetails, item.itemDetails);
	  cv.put(FIELD_lifeMiles, item.lifeMiles);
	  cv.put(FIELD_intervalYears, item.intervalYear);
	  cv.put(FIELD_latestUpdatedMiles, item.latestUpdatedMiles);
	  cv.put(FIELD_latestUpdatedDate, item.latestUpdatedDate);
	  cv.put(FIELD_safeMiles, item.safeMiles);
	  cv.put(FIELD_leftDays, item.leftDays);
	  cv.put(FIELD_leftPercent, item.leftPercent);
	  cv.put(FIELD_timeLeftPercent, item.timeLeftPercent);
	  cv.put(FIELD_applymark, item.applymark);
	  
	  return db.insert(MAINTENANCE_MANAGE_TABLE_NAME, null, cv);
	}
	
	/**
	 * Overwrites the mileage, time and status fields of one existing item, matched by car_code and
	 * item id. Name and licence are left as they are. It never inserts: when nothing matches, the
	 * logged row count is 0 and the call has no effect.
	 */
	public void initMaintenanceItem(MaintainItem item){
		
		long row;
		SQLiteDatabase db=getWritableDatabase();
		ContentValues cv=new ContentValues();
		String where=FIELD_car_code +" = ?  and "+FIELD_id+" = ? ";
		String[] whereArgs={""+item.car_code,""+item.id};
		 
		  cv.put(FIELD_lifeMiles, item.lifeMiles);
		  cv.put(FIELD_itemDetails, item.itemDetails);
		  cv.put(FIELD_intervalYears, item.intervalYear);
		  cv.put(FIELD_latestUpdatedMiles, item.latestUpdatedMiles);
		  cv.put(FIELD_latestUpdatedDate, item.latestUpdatedDate);
		  cv.put(FIELD_safeMiles, item.safeMiles);
		  cv.put(FIELD_leftPercent, item.leftPercent);
		  cv.put(FIELD_timeLeftPercent, item.timeLeftPercent);
		  cv.put(FIELD_leftDays, item.leftDays);
		  cv.put(FIELD_applymark, item.applymark);
		
		
		 row = db.update(MAINTENANCE_MANAGE_TABLE_NAME, cv, where, whereArgs);
		  
		  
		  Log.d("initMaintenanceItem","row:" + row);
	}
	
	/**
	 * Marks the item cancelled with apply_mark -1 instead of deleting it. selectMaintenanceTable
	 * then hides it, while getMaintainItems still returns it.
	 */
	public void cancelMaintainItem(MaintainItem item){
		long row;
		SQLiteDatabase db=getWritableDatabase();
		ContentValues cv=new ContentValues();
		String where=FIELD_car_code +" = ?  and "+FIELD_id+" = ? ";
		String[] whereArgs={""+item.car_code,""+item.id};
		cv.put(FIELD_applymark, -1);
		row=db.update(MAINTENANCE_MANAGE_TABLE_NAME, cv, where, whereArgs);
		Log.d("initMaintenanceItem","row:" + row);
	}
	
	/**
	 * Rebuilds StaticValueClass.maintainItemInfos for one car. Items with a non-negative
	 * apply_mark are kept, ordered by apply_mark descending and then by remaining safe miles
	 * ascending. The returned cursor has already been read to the end, so a caller must move it
	 * back to the first row before using it.
	 */
	public Cursor selectMaintenanceTable(int car_code){
	   SQLiteDatabase db=getReadableDatabase();
	   String where=FIELD_car_code +" = ?";
	   String[] whereValue={Integer.toString(car_code)};
	   Cursor cursor;
	   int id,lifeMiles,intervalYears,latestUpdatedMiles,safeMiles,leftPercent,timeLeftPercent,leftDays,applymark;
	   String itemName,itemDetails,latestUpdatedDate;
	   
	   StaticValueClass.maintainItemInfos.clear();
	   
	   cursor=db.query(MAINTENANCE_MANAGE_TABLE_NAME, null, where, whereValue, null, null, FIELD_applymark + " DESC , " + FIELD_safeMiles+" ASC");
       while(cursor.moveToNext()){
    	   id= cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_id));
    	   itemName=cursor.getString(cursor.getColumnIndex(CarTracingDB.FIELD_itemName));
    	   itemDetails=cursor.getString(cursor.getColumnIndex(CarTracingDB.FIELD_itemDetails));
    	   lifeMiles=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_lifeMiles));
    	   // interval_years is a REAL column read as an int, so a stored 1.5 becomes 1.
    	   intervalYears=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_intervalYears));
    	   latestUpdatedMiles=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_latestUpdatedMiles));
    	   latestUpdatedDate=cursor.getString(cursor.getColumnIndex(CarTracingDB.FIELD_latestUpdatedDate));
    	   safeMiles=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_safeMiles));
    	   leftPercent=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_leftPercent));
    	   timeLeftPercent = cursor.getInt(cursor.getColumnIndex(FIELD_timeLeftPercent));
    	   leftDays=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_leftDays));
    	   applymark=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_applymark));
    	   
    	   if(applymark >= 0){
	    	   MaintainItem item=new MaintainItem(car_code,id,itemName,lifeMiles,intervalYears,latestUpdatedMiles,
	    			   latestUpdatedDate,safeMiles,leftDays,leftPercent,applymark);
	    	   item.itemDetails = itemDetails;
	    	   item.timeLeftPercent=timeLeftPercent;
	           
	    	   StaticValueClass.maintainItemInfos.add(item);
    	   }
       }
       
	   // The left-time recomputation runs only once per loaded car: the flag on currentCar is set
	   // before the loop, and later calls skip it. This means currentCar must be the car whose
	   // items were just loaded.
	   if(!StaticValueClass.currentCar.updateLeftTime){
		   StaticValueClass.currentCar.updateLeftTime = true;
		   for(int i=0;i<StaticValueClass.maintainItemInfos.size();i++)
			   StaticValueClass.maintainItemInfos.get(i).updateLeftTime();
        	   
	    }
	   return cursor;
	}
	
	/**
	 * Returns every item of the car, cancelled ones included, ordered by item id. timeLeftPercent
	 * is not read from the row, so returned items keep whatever value the MaintainItem constructor
	 * gives them.
	 */
	public ArrayList<MaintainItem> getMaintainItems(int car_code){
		   SQLiteDatabase db=getReadableDatabase();
		   String where=FIELD_car_code +" = ?";
		   String[] whereValue={Integer.toString(car_code)};
		   Cursor cursor;
		   int id,lifeMiles,intervalYears,latestUpdatedMiles,safeMiles,leftPercent,leftDays,applymark;
		   String itemName,latestUpdatedDate;
		   
		   ArrayList<MaintainItem> items=new ArrayList<MaintainItem>();
		   
		   cursor=db.query(MAINTENANCE_MANAGE_TABLE_NAME, null, where, whereValue, null, null, FIELD_id+" ASC");
	       while(cursor.moveToNext()){
	    	   id= cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_id));
	    	   itemName=cursor.getString(cursor.getColumnIndex(CarTracingDB.FIELD_itemName));
	    	   lifeMiles=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_lifeMiles));
	    	   intervalYears=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_intervalYears));
	    	   latestUpdatedMiles=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_latestUpdatedMiles));
	    	   latestUpdatedDate=cursor.getString(cursor.getColumnIndex(CarTracingDB.FIELD_latestUpdatedDate));
	    	   safeMiles=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_safeMiles));
	    	   leftPercent=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_leftPercent));
	    	   leftDays=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_leftDays));
	    	   applymark=cursor.getInt(cursor.getColumnIndex(CarTracingDB.FIELD_applymark));
	    	   
	    	   MaintainItem item=new MaintainItem(car_code,id,itemName,lifeMiles,intervalYears,latestUpdatedMiles,
	    			   latestUpdatedDate,safeMiles,leftDays,leftPercent,applymark);
	    	   item.itemDetails = cursor.getString(cursor.getColumnIndex(CarTracingDB.FIELD_itemDetails));
	    	   items.add(item);
	    	   
	    	   Log.d("selectMaintenanceTable","car_code= "+car_code+" "+itemName+":lifemiles:"+item.lifeMiles);
	       }
		   return items;
	}
	
	/**
	 * Writes the in-memory maintenance list back to the table, one update per item, matched by the
	 * item's own car_code and id. One ContentValues is reused, but every iteration sets the same
	 * keys, so no value carries over from the previous item. apply_mark is not saved here. The
	 * upload afterwards sends currentCar's items, so the list is expected to belong to that car.
	 */
	public void updateMaintainTable(){
		
		ContentValues cv=new ContentValues();
		
		SQLiteDatabase wdb=getWritableDatabase();
		
		for(int i=0;i<StaticValueClass.maintainItemInfos.size();i++){
			cv.put(FIELD_safeMiles, StaticValueClass.maintainItemInfos.get(i).safeMiles);
			cv.put(FIELD_leftPercent, StaticValueClass.maintainItemInfos.get(i).leftPercent);
			cv.put(FIELD_timeLeftPercent, StaticValueClass.maintainItemInfos.get(i).timeLeftPercent);
			cv.put(FIELD_leftDays, StaticValueClass.maintainItemInfos.get(i).leftDays);
			
			cv.put(FIELD_lifeMiles, StaticValueClass.maintainItemInfos.get(i).lifeMiles);
			cv.put(FIELD_intervalYears, StaticValueClass.maintainItemInfos.get(i).intervalYear);
			cv.put(FIELD_latestUpdatedMiles, StaticValueClass.maintainItemInfos.get(i).latestUpdatedMiles);
			cv.put(FIELD_latestUpdatedDate, StaticValueClass.maintainItemInfos.get(i).latestUpdatedDate);
			
			cv.put(FIELD_safeMiles, StaticValueClass.maintainItemInfos.get(i).safeMiles);
			
			// Both values are ints, so concatenating them into the WHERE clause yields plain
			// numeric literals such as "car_code = 3 and _id = 7".
			String where=FIELD_car_code + " = "+StaticValueClass.maintainItemInfos.get(i).car_code
					+ " and " + FIELD_id+" = " + Integer.toString(StaticValueClass.maintainItemInfos.get(i).id);  
			wdb.update(MAINTENANCE_MANAGE_TABLE_NAME, cv, where, null); 
		}		
		updateCurrentMaintainInfoToCloud(StaticValueClass.currentCar.carCode);
	}
	
	/**
	 * Same write-back as updateMaintainTable but for a caller-supplied list and car, and it also
	 * stores apply_mark so cancellations persist. The car's full item set is uploaded once after
	 * all updates.
	 */
	public void updateMaintainItems(int car_code,ArrayList<MaintainItem> items){
		ContentValues cv=new ContentValues();
		
		SQLiteDatabase wdb=getWritableDatabase();
		
		for(int i=0; i < items.size();i++){
			cv.put(FIELD_safeMiles, items.get(i).safeMiles);
			cv.put(FIELD_leftPercent, items.get(i).leftPercent);
			cv.put(FIELD_timeLeftPercent, items.get(i).timeLeftPercent);
			cv.put(FIELD_lifeMiles, items.get(i).lifeMiles);
			cv.put(FIELD_intervalYears, items.get(i).intervalYear);
			cv.put(FIELD_latestUpdatedMiles, items.get(i).latestUpdatedMiles);
			cv.put(FIELD_latestUpdatedDate, items.get(i).latestUpdatedDate);
			cv.put(FIELD_leftDays,items.get(i).leftDays);
			cv.put(FIELD_safeMiles,items.get(i).safeMiles);
			cv.put(FIELD_applymark,items.get(i).applymark);
			String where=FIELD_car_code + " = "+car_code+ " and " + FIELD_id+" = "+items.get(i).id;  
			wdb.update(MAINTENANCE_MANAGE_TABLE_NAME, cv, where, null); 
		}
		updateCurrentMaintainInfoToCloud(car_code);
	}
	
	/**
	 * Adds one history row for a performed maintenance and returns its SQLite row id, or -1 on
	 * failure. Unless cloudTransferFlag is set, the record is also uploaded as a one-element JSON
	 * array.
	 */
	public long insertMaintainRecord(MaintainRecord record){
		long row;                                                                  
		
		SQLiteDatabase db= getWritableDatabase();
		
		ContentValues cv= new ContentValues();
		
		cv.put(MAINTENANCE_ITEM_CODE, record.item_id);
		cv.put(MAINTENANCE_ITEM_CAR_CODE, record.car_code);
		cv.put(MAINTENANCE_ITEM__LICENSE, record.car_license);
		cv.put(MAINTENANCE_ITEM_NAME, record.itemName);
		cv.put(MAINTENANCE_ITEM_MILES, record.maintainMiles);
		cv.put(MAINTENANCE_ITEM_LIFEMILES, record.lifeMiles);
		cv.put(MAINTENANCE_ITEM_COST, record.pCost);
		cv.put(MAINTENANCE_ITEM_COST_AT, record.mCost);
		cv.put(MAINTENANCE_ITEM_DATE, record.date);
		
		row = db.insert(MAINTENANCE_RECORD_TABLE_NAME, null, cv);
		
		if(!StaticValueClass.cloudTransferFlag)
		saveMaintainRecordToCloud(record);
		
		return row;
	}
	
	/**
	 * Appends one display string per history row of a single item of the current car, newest date
	 * text first. Each string holds the item name, then the maintenance mileage in kilometres and
	 * the date, then the labour and material costs in yuan on a third line. The returned cursor is
	 * already exhausted.
	 */
	public Cursor selectSignalMaintainItemRecord(ArrayList<String> records,int itemId){
		SQLiteDatabase db= getReadableDatabase();
		String where=MAINTENANCE_ITEM_CAR_CODE+"=? and "+MAINTENANCE_ITEM_CODE + " = ?";
		String[] whereArgs={""+StaticValueClass.currentCar.carCode,""+itemId};
		
		
		int miles,lifeMiles;
		float cost,cost_at;
		String itemName,date;
		Cursor cursor = db.query(MAINTENANCE_RECORD_TABLE_NAME, null, where, whereArgs, null, null, MAINTENANCE_ITEM_DATE+" DESC");

		while(cursor.moveToNext()){
	        itemName=cursor.getString(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_NAME));
	        miles=cursor.getInt(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_MILES));
	        lifeMiles=cursor.getInt(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_LIFEMILES));
	        cost=cursor.getFloat(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_COST));
	        cost_at=cursor.getFloat(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_COST_AT));
	        date=cursor.getString(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_DATE));
	        records.add(itemName+"\n保养里程:"+miles+"公里    "+date+"\n人工费:"+cost+"元   材料费:"+cost_at+"元");
	        
		}
		return cursor;
	}
	
	/**
	 * Same display strings as selectSignalMaintainItemRecord, but for every item of the current
	 * car.
	 */
	public Cursor selectAllMaintainItemRecord(ArrayList<String> records){
		SQLiteDatabase db= getReadableDatabase();
		String where=MAINTENANCE_ITEM_CAR_CODE+"=? ";
		String[] whereArgs={StaticValueClass.currentCar.carCode+""};
		
		
		int miles;
		float cost,cost_at;
		String itemName,date;
		Cursor cursor = db.query(MAINTENANCE_RECORD_TABLE_NAME, null, where, whereArgs, null, null, MAINTENANCE_ITEM_DATE+" DESC");

		while(cursor.moveToNext()){
	        itemName=cursor.getString(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_NAME));
	        miles=cursor.getInt(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_MILES));
	        	        
	        cost=cursor.getFloat(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_COST));
	        date=cursor.getString(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_DATE));
	        cost_at=cursor.getFloat(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_COST_AT)); 
	        records.add(itemName+"\n保养里程:"+miles+"公里    "+date+"\n人工费:"+cost+"元   材料费:"+cost_at+"元");
		}
		return cursor;
	}
	
	
	/**
	 * Finds the highest recorded maintenance mileage not above miles for one item, or 0 when none
	 * exists. Example: records at 5000, 10000 and 15000 with miles 12000 return 10000. The car is
	 * taken from StaticValueClass.currentCar, not from the car_code argument.
	 */
	public int getLatestUpdatedMiles(int car_code, int item_id,int miles){
		  SQLiteDatabase db= getReadableDatabase();
		  String  where=MAINTENANCE_ITEM_CAR_CODE+"=? and "+MAINTENANCE_ITEM_CODE + " = ? and " +MAINTENANCE_ITEM_MILES+" <= ?";
		  String[] whereArgs={""+StaticValueClass.currentCar.carCode,""+item_id,""+miles};
		  
		  Cursor cursor = db.query(MAINTENANCE_RECORD_TABLE_NAME, null, where, whereArgs, null, null, MAINTENANCE_ITEM_MILES+" DESC");
		  
		  if(cursor.moveToNext())
			  return cursor.getInt(cursor.getColumnIndex(CarTracingDB.MAINTENANCE_ITEM_MILES));
		  
		  return 0;
	}
	
	
	/**
	 * Stores only the fueling info text and tank volume, then posts the whole car to the update
	 * endpoint.
	 */
	public void updateFuelingInfo(Car aCar){
		SQLiteDatabase db=getWritableDatabase();
		
		String where=CAR_CODE +" = ?";
		String[] whereValue={Integer.toString(aCar.carCode)};
		ContentValues cv=new ContentValues();
		cv.put(CAR_FUELING_INFO, aCar.fuelingInfo);
		cv.put(CAR_OILBOXVOLUME,aCar.oilVolumn);
		
		
		db.update(CARINFO_TABLE_NAME, cv, where, whereValue);
		
		postCarInfoToServer(aCar,1);
	}
	
	
	/**
	 * Raw insert of a fill-up exactly as given; no averages or neighbours are recomputed. addMiles
	 * 350 is stored as the text "(+350)". The download path uses this directly so that
	 * server-computed averages are kept. Unless cloudTransferFlag is set, the record is also
	 * uploaded.
	 */
	public void _insertFuelingRecord(FuelingRecord record){
	  SQLiteDatabase db= getWritableDatabase();	  
	  ContentValues cv=new ContentValues();
	  cv.put(FUELING_CAR_CODE,record.car_code);
	  cv.put(FUELING_CAR_LICENSE, record.car_license);
	  cv.put(FUELING_LEFTPERCENT,record.leftPercent);
	  cv.put(FUELING_VALUME,record.volume);
	  cv.put(FUELING_COST,record.cost);
	  cv.put(FUELING_MILES,record.fuelingMiles);
	  cv.put(FUELING_ADD_MILES,"(+"+record.addMiles+")");
	  cv.put(FUELING_AVERVALUME_PERMILE,record.aVolume);
	  cv.put(FUELING_AVERCOST_PERMILE,record.aCost);
	  cv.put(FUELING_DATE,record.date);
	  
	  db.insert(FUELING_MANAGE_TABLE_NAME, null, cv);
	  Log.d("CarTracingDB","_insertFuelingRecord end");
	  
	  if(!StaticValueClass.cloudTransferFlag)
	    saveFuelingRecordToCloud(record);
	}
	 
	/**
	 * Inserts a fill-up for the current car and keeps its neighbours consistent. Returns -1 for a
	 * duplicate mileage (nothing written), 0 when this fill-up sets the car's baseline mileage,
	 * and 1 otherwise.
	 */
	public int  insertFuelingRecord(FuelingRecord record){
			  
		 SQLiteDatabase db= getWritableDatabase();
		 ContentValues cv=new ContentValues(); 
		 String where=CAR_CODE +" = ? ";
		 String[] whereArgs={""+StaticValueClass.currentCar.carCode};
		 
		 FuelingRecord oneRecord;
		 float wearedOil;
		 float oilBoxVolume=StaticValueClass.currentCar.oilVolumn;
		 
		 // Nearest earlier-or-equal fill-up. Because of the "<=" match, addMiles is never
		 // negative, and the zero case is rejected below.
		 oneRecord=getNearestFuelingRecord(record.fuelingMiles,0);
		 if(oneRecord!=null){
		     record.addMiles=record.fuelingMiles-oneRecord.fuelingMiles;
		    
		     // A fill-up at exactly the same mileage already exists. The toast must be posted to
		     // the UI thread because callers may run on a worker thread.
		     if(record.addMiles == 0){
		    	 mainActivity.runOnUiThread(new Runnable(){
		    		 public void run(){
		    			 Toast.makeText(mainActivity, "里程:"+record.fuelingMiles+"在"+record.date+"已记录加油！", Toast.LENGTH_LONG).show();
		    		 }
		    	 });
		    	 
		    	 return -1;
		     }
		     
		     // Fuel burned since the previous fill-up is that fill-up's remaining fuel plus what
		     // it added, minus what is left now. Example: tank 50 L, previous left 20% and added
		     // 30 L, now left 40%, gives 10 + 30 - 20 = 20 L. When the previous fill-up is at or
		     // below the baseline mileage, only its added volume counts.
		     if(oneRecord.fuelingMiles > StaticValueClass.currentCar.initMiles)
		    	   wearedOil = oneRecord.leftPercent * oilBoxVolume/100+oneRecord.volume - record.leftPercent*oilBoxVolume/100;	     
		     else
		    	   wearedOil=oneRecord.volume;
		    
		     // Averages are computed only past the baseline mileage. Example: 20 L over 400 km
		     // gives 0.05 L/km. The cost per km uses the previous fill-up's cost, for instance 300
		     // / 400 = 0.75, since that purchase was burned over this distance.
		     if(record.fuelingMiles > StaticValueClass.currentCar.initMiles){
		         record.aVolume=wearedOil/record.addMiles;
		         record.aCost=oneRecord.cost/record.addMiles;
		     }
            
		    }else if(StaticValueClass.currentCar.initMiles == 0){
		    	cv.put(CAR_INITMILES, record.fuelingMiles);
		    	db.update(CARINFO_TABLE_NAME, cv, where, whereArgs);
		    	StaticValueClass.currentCar.initMiles = record.fuelingMiles;
		    }
		 
		 // When the new fill-up lands between existing ones, the next later fill-up's distance and
		 // averages are recomputed with this one as its predecessor. Its strictly greater mileage
		 // keeps the divisor positive.
		 oneRecord=getNearestFuelingRecord(record.fuelingMiles,1);
		 if(oneRecord!= null){
			 oneRecord.addMiles=oneRecord.fuelingMiles-record.fuelingMiles;
             wearedOil= record.leftPercent * oilBoxVolume/100 + record.volume - oneRecord.leftPercent*oilBoxVolume/100;
             oneRecord.aVolume=wearedOil/oneRecord.addMiles;
             oneRecord.aCost=record.cost/oneRecord.addMiles;
             _updateFuelingRecord(oneRecord);
             
             wearedOil=record.volume;
		 }
		 
		 _insertFuelingRecord(record);
	
		 //------consume
		 if(StaticValueClass.FuelingConsumeRecords.size()>0){
			 FuelingConsumeRecord consumeRecord=StaticValueClass.FuelingConsumeRecords.get(0);
			 if(!record.rebuildConsume){
				 consumeRecord.fueling(record.fuelingMiles, record.date, record.volume, record.cost);
				 updateFuelingConsumeRecord(consumeRecord);
			 }else{
				 //consume old
				 consumeRecord.fueling(record.fuelingMiles, record.date, 0,0);
				 updateFuelingConsumeRecord(consumeRecord); 
				 
				 FuelingConsumeRecord newConsumeRecord=new FuelingConsumeRecord(StaticValueClass.currentCar.carCode);
				 newConsumeRecord.startRecord(record.fuelingMiles,record.date,record.volume,record.cost);
				 StaticValueClass.FuelingConsumeRecords.add(0, newConsumeRecord);
				 insertFuelingConsumeRecord(newConsumeRecord);
			 }
			 
		 }else{
			 FuelingConsumeRecord consumeRecord=new FuelingConsumeRecord(StaticValueClass.currentCar.carCode);
			 consumeRecord.startRecord(record.fuelingMiles,record.date,record.volume,record.cost);
			 StaticValueClass.FuelingConsumeRecords.add(consumeRecord);
			 insertFuelingConsumeRecord(consumeRecord);
		 }
		 
		 if(StaticValueClass.currentCar.initMiles == record.fuelingMiles)
			return 0;
		 
		 return 1;
	 }
	
	/**
	 * Returns all fill-ups of the current car, highest mileage first. The caller owns the cursor.
	 */
	public Cursor selectFuelingTable(){
		SQLiteDatabase db=getReadableDatabase();
		String where=FUELING_CAR_CODE +" = ?";
		String[] whereValue={Integer.toString(StaticValueClass.currentCar.carCode)};
		
		Cursor cursor=db.query(FUELING_MANAGE_TABLE_NAME, null, where, whereValue, null, null, FUELING_MILES+" DESC");
		Log.d("DB", "selectFuelingTable car_code="+StaticValueClass.currentCar.carCode);
		return cursor;
	}
	
	/**
	 * Rewrites the distance and averages of the current car's fill-up at record.fuelingMiles. An
	 * addMiles of 0 leaves the stored "(+N)" text untouched. Closing the handle here is followed
	 * by a fresh getWritableDatabase or getReadableDatabase call in later methods, which reopens
	 * it.
	 */
	public void _updateFuelingRecord(FuelingRecord record) 
	 {
		
	      SQLiteDatabase db=getWritableDatabase();
	      ContentValues cv= new ContentValues();
	      String where=FUELING_CAR_CODE+" = ? and "+FUELING_MILES +" = ? ";
	      String[] whereArgs={""+StaticValueClass.currentCar.carCode,""+record.fuelingMiles};
	      
	      if(record.addMiles > 0)
	    	   cv.put(FUELING_ADD_MILES, "(+"+record.addMiles+")");
	      
	      cv.put(FUELING_AVERVALUME_PERMILE, record.aVolume);
	      cv.put(FUELING_AVERCOST_PERMILE, record.aCost);
	      
	      db.update(FUELING_MANAGE_TABLE_NAME, cv, where, whereArgs);
	      db.close();
	    	  
	 }
	
	/**
	 * With flag 0 it returns the closest fill-up at or below miles; with any other flag, the
	 * closest strictly above. Example: rows at 1000, 1400 and 1800 with miles 1400 give 1400 for
	 * flag 0 and 1800 otherwise. Returns null when none exists. Only id, mileage, volume, cost and
	 * left percent are loaded, so date and averages stay at the constructor's values.
	 */
	public FuelingRecord getNearestFuelingRecord(int miles,int flag){
		FuelingRecord record=null;
		Log.d("CarTracingDB","getNearestFuelingRecord"); 
		SQLiteDatabase db= getReadableDatabase();
		
		String where;
		String[] whereValue=new String[]{""+StaticValueClass.currentCar.carCode,""+miles};
		String orderby;
		int lastId,lastMiles;
		float lastValume,lastCost,leftPercent;

		if(flag==0){
			  where=FUELING_CAR_CODE+" = ? and "+FUELING_MILES+" <= ? ";
			  orderby=FUELING_MILES+" DESC"; 
		}
		else{
			where=FUELING_CAR_CODE+" = ? and "+FUELING_MILES+" > ? ";
			orderby=FUELING_MILES+" ASC";
		}
		
		Cursor cursor=db.query(FUELING_MANAGE_TABLE_NAME, null,where , whereValue, null, null,orderby);
		if(!cursor.moveToFirst()){
			Log.d("CarTracingDB","getNearestFuelingRecord: null record");
		}
		else{
	    	    lastId=cursor.getInt(cursor.getColumnIndex(FUELING_ID));
			    lastMiles=cursor.getInt(cursor.getColumnIndex(FUELING_MILES));
				lastValume=cursor.getFloat(cursor.getColumnIndex(FUELING_VALUME));
				lastCost=cursor.getFloat(cursor.getColumnIndex(FUELING_COST));
				leftPercent=cursor.getFloat(cursor.getColumnIndex(FUELING_LEFTPERCENT));
			
				
				record=new FuelingRecord(lastId,lastMiles,lastValume,lastCost,leftPercent);
				
		
		}
		 return record;
	}
	
	//clear all oil fueling related data,update car fueling related data
	  public void clearFuelingInfo(int currentMiles,String date) {
		 
		  // Works on the current car: it moves the baseline mileage to currentMiles, zeroes its
		  // fuel totals, blanks its fueling info and deletes its consumption periods. Fill-up rows
		  // themselves are kept.
		  SQLiteDatabase db = getWritableDatabase();
		  
		  ContentValues cv=new ContentValues();
		  String where=CAR_CODE +" = ? ";
		  String[] whereArgs={""+StaticValueClass.currentCar.carCode};
		  
		  cv.put(CAR_INITMILES, currentMiles);
		  cv.put(CAR_TOTALVOLUME, 0);
		  cv.put(CAR_TOTAL_FUELINGCOST, 0);
		  cv.put(CAR_FUELING_INFO,"");
		
		  db.update(CARINFO_TABLE_NAME, cv, where, whereArgs);
		  db.delete(FUELING_CONSUME_TABLE_NAME, FC_CAR_CODE+" = ? ", whereArgs);
		  StaticValueClass.FuelingConsumeRecords.clear();
		  // Before resetting, the running statistic is closed over the old baseline-to-current
		  // range. The in-memory baseline and totals are replaced only at the end so that this
		  // call still sees the old values.
		  if(currentMiles > StaticValueClass.currentCar.initMiles
				  && StaticValueClass.currentCar.totalOilVolume > 0)
		   StaticValueClass.currentCar.updateCurrentStatistic(StaticValueClass.currentCar.initMiles, currentMiles, 0, 0, 2);
		  StaticValueClass.currentCar.saveCurrentFuelingStatistic();
		  StaticValueClass.currentCar.createNewFuelingStatistic();
		  
		  
		  updateFuelingInfo(StaticValueClass.currentCar);
		  
		  StaticValueClass.currentCar.initMiles=currentMiles;
		  StaticValueClass.currentCar.totalOilVolume = 0;
		  StaticValueClass.currentCar.totalFuelingCost=0;
	  }
	  
	  /**
	   * The column name in the SQL text matches fueling_miles because SQLite identifiers are
	   * case-insensitive. min() over no rows is NULL, which getInt reads as 0, so a car without
	   * fill-ups yields 0.
	   */
	  public int getMinFuelingMiles(){
		   SQLiteDatabase db=getReadableDatabase();
		   int minMiles=0;
		   Cursor cursor=db.rawQuery("select min(FUELING_MILES) from " + FUELING_MANAGE_TABLE_NAME + " where " + FUELING_CAR_CODE + "=?",
				   new String[]{""+StaticValueClass.currentCar.carCode});
		   if(cursor.moveToFirst())
			   minMiles=cursor.getInt(0);
		   Log.d("getMinFuelingMiles","minMiles:"+minMiles);
		   return minMiles;
		   
	  }
	  
	  /**
	   * Stores a new consumption period for record.carID.
	   */
	  public void insertFuelingConsumeRecord(FuelingConsumeRecord record){
		  SQLiteDatabase db=getWritableDatabase();
		  ContentValues cv=new ContentValues();
		  
		  cv.put(FC_CAR_CODE,record.carID);
		  cv.put(FC_START_DATE, record.startDate);
		  cv.put(FC_END_DATE, record.endDate);
		  cv.put(FC_COST, record.cost);
		  cv.put(FC_OIL, record.oil);
		  cv.put(FC_AVCOST, record.aCost);
		  cv.put(FC_AVOIL, record.aOil);
		  cv.put(FC_START_MILES, record.startMiles);
		  cv.put(FC_END_MILES, record.endMiles);
		  
		  db.insert(FUELING_CONSUME_TABLE_NAME, null, cv);
		  Log.d("CarTracingDB","insertFuelingConsumeRecord");
	  }
	  
	  /**
	   * Finds the period by the current car's code and the record's start mileage, so the record
	   * must belong to currentCar and its startMiles must not have changed since insertion.
	   */
	  public void updateFuelingConsumeRecord(FuelingConsumeRecord record){
		  SQLiteDatabase db=getWritableDatabase();
		  ContentValues cv=new ContentValues();
		  
		  String where=FC_CAR_CODE+" = ? and "+FC_START_MILES+" = ? ";
		  String[] whereArgs={""+StaticValueClass.currentCar.carCode,""+record.startMiles};
		  
		  cv.put(FC_START_DATE, record.startDate);
		  cv.put(FC_END_DATE, record.endDate);
		  cv.put(FC_COST, record.cost);
		  cv.put(FC_OIL, record.oil);
		  cv.put(FC_AVCOST, record.aCost);
		  cv.put(FC_AVOIL, record.aOil);
		  cv.put(FC_END_MILES, record.endMiles);
		  
		  db.update(FUELING_CONSUME_TABLE_NAME, cv, where, whereArgs);
	  }
	  
	  /**
	   * Replaces the contents of the caller's list with the car's periods, highest start mileage
	   * first. Index 0 is therefore the latest period, which insertFuelingRecord treats as the
	   * open one.
	   */
	  public void selectFuelingConsumeRecords(int carID, ArrayList<FuelingConsumeRecord> records){
		  records.clear();
		  SQLiteDatabase db=getReadableDatabase();
		  String where=FC_CAR_CODE+"=? ";
		  String[] whereArgs={""+carID};
		  
		  Cursor cursor=db.query(FUELING_CONSUME_TABLE_NAME,null,where, whereArgs,null,null,FC_START_MILES+" DESC");
		  while(cursor.moveToNext()){
			  FuelingConsumeRecord record=new FuelingConsumeRecord(carID);
			  
			  record.startDate =cursor.getString(cursor.getColumnIndex(FC_START_DATE));
			  record.endDate=cursor.getString(cursor.getColumnIndex(FC_END_DATE));
			  record.startMiles=cursor.getInt(cursor.getColumnIndex(FC_START_MILES));
			  record.endMiles=cursor.getInt(cursor.getColumnIndex(FC_END_MILES));
			  record.cost=cursor.getFloat(cursor.getColumnIndex(FC_COST));
			  record.oil=cursor.getFloat(cursor.getColumnIndex(FC_OIL));
			  record.aCost=cursor.getFloat(cursor.getColumnIndex(FC_AVCOST));
			  record.aOil=cursor.getFloat(cursor.getColumnIndex(FC_AVOIL));
			  
			  records.add(record);
		  }
	  }
	  
	  /**
	   * Serialises the items into a JSON array, stores it in itemString and inserts the visit. If
	   * building the JSON throws, itemString keeps its earlier value. Unless cloudTransferFlag is
	   * set, the visit is also posted.
	   */
	  public void insertOneRepairList(RepairList oneRepairList){
		   
		  JSONArray array=new JSONArray();
		  try{
			  for(int i=0;i<oneRepairList.repairItems.size();i++){
				  JSONObject object = new JSONObject();
				  object.put("itemName",oneRepairList.repairItems.get(i).itemName );
				  object.put("pCost",oneRepairList.repairItems.get(i).pCost );
				  object.put("mCost", oneRepairList.repairItems.get(i).mCost);
				  
				  array.put(object);
			  }
			  oneRepairList.itemString = array.toString();
		  }catch(Exception e){
			  e.printStackTrace();
		  }

		  SQLiteDatabase db=getWritableDatabase();
		  ContentValues cv=new ContentValues();
		  
		  cv.put(REPAIR_CAR_CODE, oneRepairList.carcode);
		  cv.put(REPAIR_CAR_LICENSE, oneRepairList.car_license);
		  cv.put(REPAIR_MILES, oneRepairList.repairMiles);
		  cv.put(REPAIR_ITEMS, oneRepairList.itemString);
		  cv.put(REPAIR_TOTAL_COST, oneRepairList.totalCost);
		  cv.put(REPAIR_DATE, oneRepairList.repairDate);
		  cv.put(REPAIR_NOTE,oneRepairList.note);
		  db.insert(REPAIR_MANAGE_TABLE_NAME, null, cv);
		  
		  if(!StaticValueClass.cloudTransferFlag)
		    respairRecordChannel(oneRepairList);
		  
	  }
	  
	  /**
	   * Rebuilds StaticValueClass.repairLists for the current car, newest date text first. If an
	   * items string fails to parse, that visit keeps only the items read before the error and is
	   * still added. Parsed items get an empty date.
	   */
	  public void selectRepairLists(){
		   StaticValueClass.repairLists.clear();
		   String where=REPAIR_CAR_CODE + " = ? " ;
		   String[] whereValue={StaticValueClass.currentCar.carCode+""};
		   SQLiteDatabase db=getReadableDatabase();
		   Cursor cursor = db.query(REPAIR_MANAGE_TABLE_NAME, null, where, whereValue, null, null,REPAIR_DATE+" DESC");
		   while(cursor.moveToNext()){		  
			   int miles=cursor.getInt(cursor.getColumnIndex(REPAIR_MILES));
			   String date=cursor.getString(cursor.getColumnIndex(REPAIR_DATE));
			   String note=cursor.getString(cursor.getColumnIndex(REPAIR_NOTE));
			   String items=cursor.getString(cursor.getColumnIndex(REPAIR_ITEMS));
			   float totalCost=cursor.getFloat(cursor.getColumnIndex(REPAIR_TOTAL_COST));
				   
			   
			   RepairList oneRepairList = new RepairList(StaticValueClass.currentCar.carCode,miles,date,totalCost,note); 
			   try{
			       JSONArray array = new JSONArray(items);
				   for(int i=0; i < array.length(); i++) {
					   JSONObject object = array.getJSONObject(i);
					   String itemName = object.getString("itemName");
					   float pCost = (float)object.getDouble("pCost");
					   float mCost = (float)object.getDouble("mCost");
					   RepairRecord record = new RepairRecord(miles,itemName,pCost,mCost,"");
					   oneRepairList.repairItems.add(record);
				   }
					   
			   }catch(Exception e){
				   e.printStackTrace();
			   }
			   
			   StaticValueClass.repairLists.add(oneRepairList);
		   }
		   
	  }
	  
	  
	  /**
	   * Serialises every car row, soft-deleted ones included, as a JSON array with the owner's
	   * phone field on each object. Total fueling cost is not included here, unlike in
	   * postCarInfoToServer.
	   */
	  String carsJson(){
		  String carLicense,carColor;
		  String brandName;
		  String registerDate,insuranceDate,fuelingInfo;
		  int carid,currentMiles,initMiles,flag,inspectDivider,insuranceDivider;
		  float oilVolume,totalOilVolume;
		          
		  SQLiteDatabase db = getReadableDatabase();
		  
		  Cursor cursor = db.query(CARINFO_TABLE_NAME, null, null, null, null, null, null);
		  
		  JSONArray array=new JSONArray();
		  
          while(cursor.moveToNext()){
        	  carid=cursor.getInt(cursor.getColumnIndex(CAR_CODE));
        	  currentMiles=cursor.getInt(cursor.getColumnIndex(CAR_CURRENTMILES));
        	  initMiles=cursor.getInt(cursor.getColumnIndex(CAR_INITMILES));
        	  totalOilVolume=cursor.getFloat(cursor.getColumnIndex(CAR_TOTALVOLUME));
          	  oilVolume=cursor.getFloat(cursor.getColumnIndex(CAR_OILBOXVOLUME));	
        	  brandName=cursor.getString(cursor.getColumnIndex(CAR_BRAND_NAME));
        	  carLicense=cursor.getString(cursor.getColumnIndex(CAR_LICENSE));
        	  carColor=cursor.getString(cursor.getColumnIndex(CAR_COLOR));
        	  registerDate=cursor.getString(cursor.getColumnIndex(CAR_INSPECT_DAY));
        	  insuranceDate=cursor.getString(cursor.getColumnIndex(CAR_INSURANCE_DAY));
        	  inspectDivider=cursor.getInt(cursor.getColumnIndex(CAR_INSPECT_DIVIDER));
        	  insuranceDivider=cursor.getInt(cursor.getColumnIndex(CAR_INSURANCE_DIVIDER));
        	  fuelingInfo=cursor.getString(cursor.getColumnIndex(CAR_FUELING_INFO));
        	  flag=cursor.getInt(cursor.getColumnIndex(CAR_FLAG));
        	  
        	  Log.d("saveDataToCloud save car_info","id="+carid);
        	  
        	  JSONObject object=new JSONObject();
        	  try{
        		  object.put("owner",StaticValueClass.ownerTel);
        		  object.put("code",carid);
        		  object.put("current_miles", currentMiles);
        		  object.put("init_miles", initMiles);
        		  object.put("license", carLicense);
        		  object.put("brand", brandName);
        		  object.put("color", carColor);
        		  object.put("total_oilvolume", totalOilVolume);
        		  object.put("oilbox_volume", oilVolume);
        		  object.put("fueling_info",fuelingInfo);
        		  object.put("inspect_day", registerDate);
        		  object.put("insurance_day",insuranceDate);
        		  object.put("inspect_divider",inspectDivider);
            	  object.put("insurance_divider", insuranceDivider);
            	  object.put("flag",flag);
            	  
            	  array.put(object);
        		  
        	  }catch(Exception e){
        		  e.printStackTrace();
        	  }
          }
          
          return array.toString();
	  }
	  
	  /**
	   * Serialises one car's maintenance items in id order. car_code is an int, so concatenating
	   * it into the WHERE clause gives a numeric literal. interval_years is read as an int,
	   * dropping any fraction.
	   */
	  String maintainInfoJson(int car_code){
		  int carId,leftPercent,safeMiles,itemid,intervalYears,lifeMiles,latestUpdatedMiles,leftDays,timeLeftPercent,applymark;
		  String carLicense,itemname,latestupdatedDate;
		  SQLiteDatabase db=getReadableDatabase();
		  JSONArray array=new JSONArray();
		  String where=FIELD_car_code + " = " + car_code;
		  
		  Cursor cursor=db.query(MAINTENANCE_MANAGE_TABLE_NAME, null, where, null, null, null, FIELD_id+" asc");
		  
		  while(cursor.moveToNext()){
			  carId=cursor.getInt(cursor.getColumnIndex(FIELD_car_code));
			  carLicense=cursor.getString(cursor.getColumnIndex(FIELD_license));
			  itemid=cursor.getInt(cursor.getColumnIndex(FIELD_id));
			  itemname=cursor.getString(cursor.getColumnIndex(FIELD_itemName));
			  lifeMiles=cursor.getInt(cursor.getColumnIndex(FIELD_lifeMiles));
			  latestUpdatedMiles=cursor.getInt(cursor.getColumnIndex(FIELD_latestUpdatedMiles));
			  latestupdatedDate=cursor.getString(cursor.getColumnIndex(FIELD_latestUpdatedDate));
			  safeMiles=cursor.getInt(cursor.getColumnIndex(FIELD_safeMiles));
			  intervalYears=cursor.getInt(cursor.getColumnIndex(FIELD_intervalYears));
			  leftPercent=cursor.getInt(cursor.getColumnIndex(FIELD_leftPercent));
			  timeLeftPercent=cursor.getInt(cursor.getColumnIndex(FIELD_timeLeftPercent));
			  leftDays=cursor.getInt(cursor.getColumnIndex(FIELD_leftDays));
			  applymark=cursor.getInt(cursor.getColumnIndex(FIELD_applymark));
			  
			  JSONObject object=new JSONObject();
			  
			  try{
				  object.put("owner",StaticValueClass.ownerTel);
				  object.put("car_code", carId);
				  object.put("car_license", carLicense);
				  object.put("id",itemid);
				  object.put("itemname",itemname);
				  object.put("lifemiles",lifeMiles);
				  object.put("intervalyear", intervalYears);
				  object.put("safemiles", safeMiles);
				  object.put("leftdays",leftDays);
				  object.put("latestupdatedmiles", latestUpdatedMiles);
				  object.put("latestupdateddate", latestupdatedDate);
				  object.put("leftpercent", leftPercent);
				  object.put("timeleftpercent", timeLeftPercent);
				  object.put("applymark",applymark);
				  
				  array.put(object);
			  }catch(Exception e){
				  e.printStackTrace();
			  }
		  }
		  return array.toString();
	  }

	  /**
	   * Serialises fill-ups of all cars whose date text sorts at or after
	   * StaticValueClass.loginDate, so only records dated since login are sent. The comparison is
	   * on text, so dates must be stored in a format that sorts chronologically.
	   */
	  String fuelingInfoJson(){
		  int carId,id,miles,add_miles;
		  float oil,cost,av_Oil,av_Cost,left_percent;
		  String carLicense,fuelingdate;
		  SQLiteDatabase db=getReadableDatabase();
		  JSONArray array=new JSONArray();
		  
		  String where=FUELING_DATE +" >= ?";
		  String[] whereArgs={StaticValueClass.loginDate};
		  Log.d("fueling json","logindate:"+StaticValueClass.loginDate);
		  
		  Cursor cursor=db.query(FUELING_MANAGE_TABLE_NAME, null, where, whereArgs, null, null, null);
		  
		  while(cursor.moveToNext()){
			  carId=cursor.getInt(cursor.getColumnIndex(FUELING_CAR_CODE));
			  carLicense=cursor.getString(cursor.getColumnIndex(FUELING_CAR_LICENSE));
			  id=cursor.getInt(cursor.getColumnIndex(FUELING_ID));
			  miles=cursor.getInt(cursor.getColumnIndex(FUELING_MILES));
			  add_miles=cursor.getInt(cursor.getColumnIndex(FUELING_ADD_MILES));
			  oil=cursor.getFloat(cursor.getColumnIndex(FUELING_VALUME));
			  cost=cursor.getFloat(cursor.getColumnIndex(FUELING_COST));
			  left_percent=cursor.getFloat(cursor.getColumnIndex(FUELING_LEFTPERCENT));
			  av_Oil=cursor.getFloat(cursor.getColumnIndex(FUELING_AVERVALUME_PERMILE));
			  av_Cost=cursor.getFloat(cursor.getColumnIndex(FUELING_AVERCOST_PERMILE));
			  fuelingdate=cursor.getString(cursor.getColumnIndex(FUELING_DATE));
			  try{
				  JSONObject object=new JSONObject();
				  object.put("owner", StaticValueClass.ownerTel);
				  object.put("car_code", carId);
				  object.put("car_license", carLicense);
				  object.put("id", id);
				  object.put("volume", oil);
				  object.put("left_percent", left_percent);
				  object.put("cost", cost);
				  object.put("miles",miles);
				  object.put("add_miles", add_miles);
				  object.put("avcost",av_Cost);
				  object.put("avoil", av_Oil);
				  object.put("date",fuelingdate);
				  
				  array.put(object);
			  }catch(Exception e){
				  e.printStackTrace();
			  }
		  }
		  
		  return array.toString();
	  }
	  
	  /**
	   * Same date filter as fuelingInfoJson, applied to repair visits. The items JSON is embedded
	   * as a string value, not as a nested array.
	   */
	  String respairInfoJson(){
		  int car_code,miles; 
		  float cost;
		  String car_license,items,note,repairDate;
		  SQLiteDatabase db=getReadableDatabase();
		  JSONArray array=new JSONArray();
		  String where=REPAIR_DATE +" >= ?";
		  String[] whereArgs={StaticValueClass.loginDate};
		  Cursor cursor=db.query(REPAIR_MANAGE_TABLE_NAME, null, where, whereArgs, null, null, null);
		  
		  while(cursor.moveToNext()){
			  car_code=cursor.getInt(cursor.getColumnIndex(REPAIR_CAR_CODE));
			  car_license=cursor.getString(cursor.getColumnIndex(REPAIR_CAR_LICENSE));
			  miles=cursor.getInt(cursor.getColumnIndex(REPAIR_MILES));
			  items=cursor.getString(cursor.getColumnIndex(REPAIR_ITEMS));
			  cost=cursor.getFloat(cursor.getColumnIndex(REPAIR_TOTAL_COST));
			  note=cursor.getString(cursor.getColumnIndex(REPAIR_NOTE));
			  repairDate=cursor.getString(cursor.getColumnIndex(REPAIR_DATE));
			  try{
				  JSONObject object=new JSONObject();
				  object.put("owner", StaticValueClass.ownerTel);
				  object.put("car_code", car_code);
				  object.put("car_license", car_license);
				
				  object.put("item", items);
				  object.put("cost", cost);
				  object.put("miles",miles);
				  object.put("date",repairDate);
				  object.put("note", note);
				  
				  array.put(object);
			  }catch(Exception e){
				  e.printStackTrace();
			  }
		  }
		  Log.d("respair Json",array.toString());
		  return array.toString();
	  }
	  
	  
	  /**
	   * Posts the JSON as a single form field, UTF-8 encoded, on a new thread. Looper.prepare
	   * gives the worker thread a message queue, but loop() is never called. Only a 200 response
	   * reads the body and advances StaticValueClass.workStepDone; other statuses and exceptions
	   * are just logged.
	   */
	  private void maintainRecordChannel(final String maintainRecordJson){
	    	
	    	  new Thread(new Runnable(){
	    		  String mResult;
	    		  public void run(){
	    			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    			  nameValuePairs.add(new BasicNameValuePair("maintainRecordJson", maintainRecordJson));
	    			  
	    			  Looper.prepare();
	    			  try{
	    				  HttpClient httpclient=new DefaultHttpClient();
	    				  HttpPost httppost = new HttpPost("http://www.carsync.example/post_maintain_record.php");
	    				  
	    				  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	    				  HttpResponse response = httpclient.execute(httppost);
	    				 
	                      Log.d("post_maintain_record"," recode:"+ response.getStatusLine().getStatusCode());
	    				
	                      if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                    	  
	                    	  mResult = EntityUtils.toString(response.getEntity());
	                    	  StaticValueClass.workStepDone();
	                      }
	    			  } catch(Exception e){
	    				
	    				  Log.e("log_tag", "Error in http connection:post_maintain_record"+e.toString());
	    				  
	    			  }
	    		  } 
	    	  }).start();  
	    	  
	  }
	  
	  /**
	   * Same pattern as maintainRecordChannel, for fill-up JSON. A 200 response advances the
	   * shared work-step counter and logs its value.
	   */
	  private void fuelingRecordChannel(final String fuelingJson){
	    	
	    	  new Thread(new Runnable(){
	    		  String mResult;
	    		  public void run(){
	    			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    			  nameValuePairs.add(new BasicNameValuePair("fuelingjson", fuelingJson));
	    			  
	    			  Looper.prepare();
	    			  try{
	    				  HttpClient httpclient=new DefaultHttpClient();
	    				  HttpPost httppost = new HttpPost("http://www.carsync.example/postFuelingInfo.php");
	    				  
	    				  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	    				  HttpResponse response = httpclient.execute(httppost);
	    				 
	                      Log.d("postFuelingInfo"," recode:"+ response.getStatusLine().getStatusCode());
	    				
	                      if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                    	  
	                    	  mResult = EntityUtils.toString(response.getEntity());
	                    	  StaticValueClass.workStepDone();
	                    	  Log.d("postFuelingInfo",mResult+"finished step:"+StaticValueClass.workSteps);
	                      }
	    			  } catch(Exception e){
	    				
	    				  Log.e("log_tag", "Error in http connection"+e.toString());
	    				  
	    			  }
	    		  } 
	    	  }).start();  
	    	    
	    	  
	  }
	  
	  /**
	   * Posts one repair visit field by field on a new thread, with the items as their JSON text.
	   * Unlike the other channels, it never calls workStepDone.
	   */
	  private void respairRecordChannel(final RepairList oneList){
		  new Thread(new Runnable(){
	    		  String mResult;
	    		  public void run(){
	    			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    			  nameValuePairs.add(new BasicNameValuePair("owner",  StaticValueClass.ownerTel));
	    			  nameValuePairs.add(new BasicNameValuePair("car_code",  oneList.carcode+""));
	    			  nameValuePairs.add(new BasicNameValuePair("car_license", oneList.car_license+""));
	    			  nameValuePairs.add(new BasicNameValuePair("item", oneList.itemString));
	    			  nameValuePairs.add(new BasicNameValuePair("cost",oneList.totalCost+""));
	    			  nameValuePairs.add(new BasicNameValuePair("miles",oneList.repairMiles+""));
	    			  nameValuePairs.add(new BasicNameValuePair("date",oneList.repairDate));
	    			  nameValuePairs.add(new BasicNameValuePair("note",oneList.note));
	    			  
	    			  Looper.prepare();
	    			  try{
	    				  HttpClient httpclient=new DefaultHttpClient();
	    				  HttpPost httppost = new HttpPost("http://www.carsync.example/postRespairInfo.php");
	    				  
	    				  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	    				  HttpResponse response = httpclient.execute(httppost);
	    				 
	                      Log.d("postRespairInfo"," recode:"+ response.getStatusLine().getStatusCode());
	    				
	                      if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                    	  
	                    	  mResult = EntityUtils.toString(response.getEntity());
	                    	  Log.d("postRespairInfo"," mResult:"+ mResult);
	                      }
	    			  } catch(Exception e){
	    				
	    				  Log.e("log_tag", "Error in http connection:postRespairInfo"+e.toString());
	    				  
	    			  }
	    		  } 
	    	  }).start();
	  }
	  
	  
 /**
  * A flag of 0 selects the insert endpoint and any other value selects the update endpoint. Car
  * fields are read on the worker thread when it runs, so changes made to the object before then
  * are included. The response is only logged.
  */
 public  void postCarInfoToServer(final Car car,final int flag){
	   	 new Thread(new Runnable(){
	   		  String mResult;
	   		  public void run(){
	   			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   			  
	   			  nameValuePairs.add(new BasicNameValuePair("ownerTel", StaticValueClass.ownerTel));
	    		  nameValuePairs.add(new BasicNameValuePair("code",  car.carCode+""));
	    		  nameValuePairs.add(new BasicNameValuePair("current_miles", car.currentMiles+""));
	    		  nameValuePairs.add(new BasicNameValuePair("init_miles",  car.initMiles+""));
	    		  nameValuePairs.add(new BasicNameValuePair("license",car.carLicense ));
	    		  nameValuePairs.add(new BasicNameValuePair("brand",car.brandName));
	    		  nameValuePairs.add(new BasicNameValuePair("color",car.carColor));
	    		  nameValuePairs.add(new BasicNameValuePair("total_oilvolume",car.totalOilVolume+""));
	    		  nameValuePairs.add(new BasicNameValuePair("total_fuelingcost",car.totalFuelingCost+""));
	    		  nameValuePairs.add(new BasicNameValuePair("oilbox_volume",car.oilVolumn+""));
	    		  nameValuePairs.add(new BasicNameValuePair("fueling_info",car.fuelingInfo));
	    		  nameValuePairs.add(new BasicNameValuePair("inspect_day",car.registerDate));
	    		  nameValuePairs.add(new BasicNameValuePair("inspect_divider",car.carInspectDivider+""));
	    		  nameValuePairs.add(new BasicNameValuePair("insurance_day",car.insuranceDate));
	    		  nameValuePairs.add(new BasicNameValuePair("insurance_divider",car.insuranceDivider+""));
	    		  nameValuePairs.add(new BasicNameValuePair("flag", car.flag+""));
	    		  
	   			  
	   			  Looper.prepare();
	   			  try{
	   				  HttpClient httpclient=new DefaultHttpClient();
	   				  HttpPost httppost = null;
	   				  if(flag == 0)
	   				      httppost = new HttpPost("http://www.carsync.example/insertNewCar.php");
	   				  else
	   					  httppost = new HttpPost("http://www.carsync.example/updateCarInfo.php");
	   				  
	   				  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	   				  HttpResponse response = httpclient.execute(httppost);
	   				 
	                     Log.d("insert,update carInfo"," recode:"+ response.getStatusLine().getStatusCode());
	   				
	                     if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                   	  
	                   	   mResult = EntityUtils.toString(response.getEntity());
	                   	   Log.d("insert,update carInfo",mResult+"  finished step:"+StaticValueClass.workSteps);
	                    }
	   			  } catch(Exception e){
	   				
	   				  Log.e("log_tag", "Error in http connection insert,update carInfo"+e.toString());
	   				  
	   			  }
	   		  } 
	   	  }).start(); 		  
}
 
	/**
	 * carsJson runs on the worker thread, so the database read happens off the caller's thread.
	 * The whole car table is sent together with the owner's phone.
	 */
	public void updateCurrentCarInfoToCloud(){
		 		 
		 new Thread(new Runnable(){
	   		  String mResult;
	   		  public void run(){
	   			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   			  nameValuePairs.add(new BasicNameValuePair("carjson",  carsJson()));
	   			  nameValuePairs.add(new BasicNameValuePair("ownerTel",  StaticValueClass.ownerTel));
	   			  
	   			  Looper.prepare();
	   			  try{
	   				  HttpClient httpclient=new DefaultHttpClient();
	   				  HttpPost httppost = new HttpPost("http://www.carsync.example/postCarInfo.php");
	   				  
	   				  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	   				  HttpResponse response = httpclient.execute(httppost);
	   				 
	                    Log.d("postCarInfo"," recode:"+ response.getStatusLine().getStatusCode());
	   				 
	                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                  	  
	                  	   mResult = EntityUtils.toString(response.getEntity());
	                  	   Log.d("postCarInfo",mResult+"  finished step:"+StaticValueClass.workSteps);
	                   }
	   			  } catch(Exception e){
	   				
	   				  Log.e("log_tag", "Error in http connection"+e.toString());
	   				  
	   			  }
	   		  } 
	   	  }).start();  
	 
	}
	
	/**
	 * Reads and posts the given car's maintenance items on a background thread. The car code must
	 * be final because the anonymous Runnable captures it.
	 */
	public void updateCurrentMaintainInfoToCloud(final int car_code){
		
      new Thread(new Runnable(){
	   		  String mResult;
	   		  public void run(){
	   			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   			  nameValuePairs.add(new BasicNameValuePair("maintainjson",  maintainInfoJson(car_code)));
	   			  
	   			  Looper.prepare();
	   			  try{
	   				  HttpClient httpclient=new DefaultHttpClient();
	   				  HttpPost httppost = new HttpPost("http://www.carsync.example/postMaintainInfo.php");
	   				  
	   				  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	   				  HttpResponse response = httpclient.execute(httppost);
	   				 
	                    Log.d("postMaintainInfo"," recode:"+ response.getStatusLine().getStatusCode());
	   				
	                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                  	  
	                  	   mResult = EntityUtils.toString(response.getEntity());
	                  	   Log.d("postMaintainInfo",mResult);
	                   }
	   			  } catch(Exception e){
	   				
	   				  Log.e("log_tag", "Error in http connection"+e.toString());	   				  
	   			  }
	   		  } 
	   	  }).start();  
		
	}
	
	/**
	 * Wraps the record in a one-element JSON array, the same shape maintainRecordChannel sends for
	 * downloads. A JSON error is printed, and whatever was built is still sent.
	 */
	public void saveMaintainRecordToCloud(MaintainRecord record){
		JSONArray array=new JSONArray();
		JSONObject object = new JSONObject();
		
		try{
			  object.put("owner",StaticValueClass.ownerTel);
			  object.put("car_code",record.car_code);
			  object.put("car_license",record.car_license);
			  object.put("item_id",record.item_id);
			  object.put("itemname",record.itemName);
			  object.put("miles",record.maintainMiles);
			  object.put("lifemiles",  record.lifeMiles);
			  object.put("cost" , record.pCost);
			  object.put("cost_at", record.mCost);
			  object.put("date", record.date);
			  
			  array.put(object);

		}catch(Exception e){
			e.printStackTrace();
		}
			
		maintainRecordChannel(array.toString());
	}
	
	/**
	 * Wraps the fill-up in a one-element array. Here add_miles is the numeric value, not the
	 * "(+N)" text kept in the table.
	 */
	public void saveFuelingRecordToCloud(FuelingRecord record){
		  JSONArray array=new JSONArray();
		  JSONObject object=new JSONObject();
		  try{
			  object.put("owner", StaticValueClass.ownerTel);
			  object.put("car_code", record.car_code);
			  object.put("id", record.id);
			  object.put("volume", record.volume);
			  object.put("left_percent", record.leftPercent);
			  object.put("cost", record.cost);
			  object.put("miles",record.fuelingMiles);
			  object.put("add_miles", record.addMiles);
			  object.put("avcost",record.aCost);
			  object.put("avoil", record.aVolume);
			  object.put("date",record.date);
			  
			  array.put(object);
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		  
		  fuelingRecordChannel(array.toString()); 
		 
	}
	
	/**
	 * Starts three independent uploads: all cars, the current car's maintenance items, and
	 * fill-ups dated since login. They run in parallel with no ordering between them, and repair
	 * visits are not part of this set.
	 */
	public void saveDataToCloud(){
		Log.d("saveDataToCloud","is called");
		updateCurrentCarInfoToCloud();
		updateCurrentMaintainInfoToCloud(StaticValueClass.currentCar.carCode);
		
		fuelingRecordChannel(fuelingInfoJson());
	}
	
	/**
	 * Clears local data synchronously, then starts five parallel downloads: cars, maintenance
	 * items, maintenance history, fill-ups and repairs. Each thread calls
	 * StaticValueClass.workStepDone once, after a 200 response is processed or when an exception
	 * is caught. A non-200 status skips the call. The threads finish in no fixed order.
	 */
	public void getDataFromCloud(){
	    
		deleteAllCarRecord();
		
		Thread carThread = new Thread(new Runnable(){
	   		  String mResult;
	   		  public void run(){
	   			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   			  nameValuePairs.add(new BasicNameValuePair("owner", StaticValueClass.ownerTel));
	   			  
	   			  Looper.prepare();
	   			  try{
	   				  HttpClient httpclient=new DefaultHttpClient();
	   				  HttpPost httppost = new HttpPost("http://www.carsync.example/getCarInfo.php");
	   				  
	   				  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	   				  HttpResponse response = httpclient.execute(httppost);
	   				 
	                    Log.d("getCarInfo"," recode:"+ response.getStatusLine().getStatusCode());
	   				
	                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                  	  
	                  	   mResult = EntityUtils.toString(response.getEntity());
	                  	   Log.d("getCarInfo",mResult);
	                  	   
	                  	   // The car list is cleared again here because it is rebuilt from the
	                  	   // response on this thread.
	                  	   JSONArray jsonArray=new JSONArray(mResult);
	                  	   
	                  	   StaticValueClass.cars.clear();
	                  	   StaticValueClass.carNum=0;
	                  	   
	                  	   for(int i=0;i< jsonArray.length();i++){
	                  		   JSONObject jsonObject= (JSONObject)jsonArray.opt(i);
	                  		   Car oneCar=new Car(jsonObject.getInt("code"),jsonObject.getString("license"),
	                  				   jsonObject.getString("brand"),jsonObject.getInt("current_miles"),jsonObject.getInt("oilbox_volume"));
	                  		   oneCar.initMiles= jsonObject.getInt("init_miles");
	                  		   oneCar.totalOilVolume=jsonObject.getInt("total_oilvolume");
	                  		   oneCar.totalFuelingCost=(float)jsonObject.getDouble("fueling_cost");
	                  		   
	                  		   Log.d("getCarInfo","fuelinginfo:"+jsonObject.getString("fueling_info"));
	                  		   
	                  		   oneCar.fuelingInfo=jsonObject.getString("fueling_info");
	                  		   oneCar.carColor=jsonObject.getString("color");
	                  		   oneCar.flag=jsonObject.getInt("flag");
	                  		   
	                   		   oneCar.insuranceDate=jsonObject.getString("insurance_day");
	                   		   oneCar.insuranceDivider=jsonObject.getInt("insurance_interval");
	                   		   oneCar.registerDate=jsonObject.getString("inspect_day");
	                 		   oneCar.carInspectDivider=jsonObject.getInt("inspect_interval");
	                  		   
	                  		   oneCar.getCurrentFuelingStatistic();
	                  		   
	                  		   // Active cars are inserted at index carNum - 1, which keeps them
	                  		   // ahead of deleted ones. Example: flags 0, 1, 1 give [D], then [A1,
	                  		   // D], then [A1, A2, D].
	                  		   if(oneCar.flag == 1){
	                  			   StaticValueClass.carNum++;
	                  			   StaticValueClass.cars.add(StaticValueClass.carNum-1,oneCar);
	                  		   }
	                  		   else
	                  		     StaticValueClass.cars.add(oneCar);
	                  		   // insertNewCar writes the row and, unless cloudTransferFlag is set,
	                  		   // posts the car and its maintenance items back to the server.
	                  		   insertNewCar(oneCar);
	                  	   }
	                  	   
	                  	   StaticValueClass.workStepDone();
	                  	   Log.d("get CAr info finished ",StaticValueClass.workSteps+"");
	                   }
	   			  } catch(Exception e){
	   				  StaticValueClass.workStepDone();
	   				  Log.e("log_tag", "Error in http connection getCarInfo"+e.toString());
	   				  
	   			  }
	   		  } 
	   	  });
		
		// Kept in a variable only to start it. The other downloads do not wait for it, so their
		// rows may be written before the car rows exist.
		carThread.start();
		
		
		new Thread(new Runnable(){
	   		  String mResult;
	   		  public void run(){
	   			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   			  nameValuePairs.add(new BasicNameValuePair("owner", StaticValueClass.ownerTel));
	   			  
	   			  Looper.prepare();
	   			  try{
	   				  HttpClient httpclient=new DefaultHttpClient();
	   				  HttpPost httppost = new HttpPost("http://www.carsync.example/getMaintainInfo.php");
	   				  
	   				  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	   				  HttpResponse response = httpclient.execute(httppost);
	   				 
	                    Log.d("getMaintainInfo"," recode:"+ response.getStatusLine().getStatusCode());
	   				
	                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                  	  
	                  	   mResult = EntityUtils.toString(response.getEntity());
	                  	   
	                  	   JSONArray jsonArray=new JSONArray(mResult);
	                  	   for(int i=0;i< jsonArray.length();i++){
	                  		   JSONObject jsonObject= (JSONObject)jsonArray.opt(i);
	                  		   // The interval comes from the "time_interval" key and the licence
	                  		   // from "license", which differ from the names used when uploading.
	                  		   MaintainItem item=new MaintainItem(jsonObject.getInt("car_code"),jsonObject.getInt("id")
	                  				   ,jsonObject.getString("itemname"),jsonObject.getInt("lifemiles"),
	                  				   jsonObject.getInt("time_interval"),jsonObject.getInt("latestupdatedmiles"),
	                  				   jsonObject.getString("latestupdateddate"),jsonObject.getInt("safemiles"),
	                  				   jsonObject.getInt("leftdays"),jsonObject.getInt("leftpercent"),jsonObject.getInt("applymark"));
	                  		   
	                  		   item.timeLeftPercent=jsonObject.getInt("timeleftpercent");
	                  		   item.car_license=jsonObject.getString("license");
	                  		   // A plain insert is enough because deleteAllCarRecord emptied the
	                  		   // table before the downloads began.
	                  		   insertMaintenanceItem(item);
	                  	   }
	                  	   
	                  	   StaticValueClass.workStepDone();
	                  	   Log.d("get maintain info finished ",StaticValueClass.workSteps+"");
	                   }
	   			  } catch(Exception e){
	   				StaticValueClass.workStepDone();
	   				  Log.e("log_tag", "Error in http connection getMaintainInfo"+e.toString());
	   			  }
	   		  } 
	   	  }).start();
		
		
		new Thread(new Runnable(){
	   		  String mResult;
	   		  public void run(){
	   			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   			  nameValuePairs.add(new BasicNameValuePair("owner", StaticValueClass.ownerTel));
	   			  
	   			  Looper.prepare();
	   			  try{
	   				  HttpClient httpclient=new DefaultHttpClient();
	   				  HttpPost httppost = new HttpPost("http://www.carsync.example/get_maintain_record.php");
	   				  
	   				  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	   				  HttpResponse response = httpclient.execute(httppost);
	   				 
	                    Log.d("get_maintain_record"," recode:"+ response.getStatusLine().getStatusCode());
	   				
	                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                  	  
	                  	   mResult = EntityUtils.toString(response.getEntity());
	                  	   
	                  	   JSONArray jsonArray=new JSONArray(mResult);
	                  	   
	                  	   for(int i=0;i< jsonArray.length();i++){
	                  		   JSONObject jsonObject= (JSONObject)jsonArray.opt(i);
	                  		   MaintainRecord record=new MaintainRecord(jsonObject.getInt("car_code")
	                  				   ,jsonObject.getInt("item_id"),jsonObject.getString("itemname")
	                  				   ,jsonObject.getInt("miles"), jsonObject.getInt("lifemiles")
	                  				   ,(float)jsonObject.getDouble("cost"),(float)jsonObject.getDouble("cost_at")
	                  				   ,jsonObject.getString("date"));
	                  		   record.car_license=jsonObject.getString("license");
	                  		   // Goes through insertMaintainRecord, which uploads the record again
	                  		   // unless cloudTransferFlag is set.
	                  		   insertMaintainRecord(record);
	                  	   }
	                  	   
	                  	   StaticValueClass.workStepDone();
	                  	   
	                   }
	   			  } catch(Exception e){
	   				  StaticValueClass.workStepDone();
	   				  Log.e("log_tag", "Error in http connection get_maintain_record"+e.toString());
	   				  
	   			  }
	   		  } 
	   	  }).start();
		
		
		
		
		new Thread(new Runnable(){
	   		  String mResult;
	   		  public void run(){
	   			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   			  nameValuePairs.add(new BasicNameValuePair("owner", StaticValueClass.ownerTel));
	   			  
	   			  Looper.prepare();
	   			  try{
	   				  HttpClient httpclient=new DefaultHttpClient();
	   				  HttpPost httppost = new HttpPost("http://www.carsync.example/getFuelingInfo.php");
	   				  
	   				  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	   				  HttpResponse response = httpclient.execute(httppost);
	   				 
	                    Log.d("getFuelingInfo"," recode:"+ response.getStatusLine().getStatusCode());
	   				
	                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                  	  
	                  	   mResult = EntityUtils.toString(response.getEntity());
	                  	   
	                  	   JSONArray jsonArray=new JSONArray(mResult);
	                  	   
	                  	   for(int i=0;i< jsonArray.length();i++){
	                  		   JSONObject jsonObject= (JSONObject)jsonArray.opt(i);
	                  		   
	                  		   Log.d("get fueling  info",""+Float.parseFloat(jsonObject.getString("volume")));
	                  		   // Volume and cost are parsed from the values' string form, so the
	                  		   // server may send them as text or as numbers. left_percent is read
	                  		   // as an int.
	                  		   FuelingRecord record=new FuelingRecord(jsonObject.getInt("id"),jsonObject.getInt("miles")
	                  				  , Float.parseFloat(jsonObject.getString("volume"))
	                  				  ,Float.parseFloat(jsonObject.getString("cost")),jsonObject.getInt("left_percent"));
	                  		   record.date =jsonObject.getString("date");
	                  		   record.addMiles=jsonObject.getInt("add_miles");
	                  		   record.car_code=jsonObject.getInt("car_code");
	                  		   record.aVolume= (float)jsonObject.getDouble("avoil"); 
	                  		   record.aCost=(float)jsonObject.getDouble("avcost");
	                  		   record.car_license = jsonObject.getString("license");
	                  		   // Uses the raw insert so the downloaded distance and averages are
	                  		   // stored as-is. No neighbours or consumption periods are
	                  		   // recalculated.
	                  		   _insertFuelingRecord(record);
	                  	   } 
	                  	  StaticValueClass.workStepDone();
	                  	  Log.d("get fueling info finished ",StaticValueClass.workSteps+"");
	                   }
	   			  } catch(Exception e){
	   				  StaticValueClass.workStepDone();
	   				  Log.e("log_tag", "Error in http connection  "+e.toString());
	   			  }
	   		  } 
	   	  }).start();
		
		
		
		new Thread(new Runnable(){
	   		  String mResult;
	   		  public void run(){
	   			  ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	   			  nameValuePairs.add(new BasicNameValuePair("owner", StaticValueClass.ownerTel));
	   			  
	   			  Looper.prepare();
	   			  try{
	   				  HttpClient httpclient=new DefaultHttpClient();
	   				  HttpPost httppost = new HttpPost("http://www.carsync.example/getRespairInfo.php");
	   				  
	   				  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	   				  HttpResponse response = httpclient.execute(httppost);
	   				 
	                    Log.d("getRespairInfo"," recode:"+ response.getStatusLine().getStatusCode());
	   				
	                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
	                  	  
	                  	   mResult = EntityUtils.toString(response.getEntity());
	                  	   
	                  	   JSONArray jsonArray=new JSONArray(mResult);
	                  	   
	                  	   for(int i=0;i< jsonArray.length();i++){
	                  		   JSONObject jsonObject= (JSONObject)jsonArray.opt(i);
	                  		   
	                  		   RepairList oneRepairList = new RepairList(jsonObject.getInt("car_code"),jsonObject.getInt("miles")
	                  				  , jsonObject.getString("date") 
	                  				  ,Float.parseFloat(jsonObject.getString("cost")),jsonObject.getString("note"));
	                  		   // The items text is parsed into repairItems first.
	                  		   // insertOneRepairList then serialises those items again into
	                  		   // itemString before storing them.
	                  		   oneRepairList.parseRepairItems(jsonObject.getString("item") );
	                  		   oneRepairList.car_license=jsonObject.getString("license");
	                  		   
	                  		   insertOneRepairList(oneRepairList);
	                  	   } 
	                  	   StaticValueClass.workStepDone();
	                  	   Log.d("get repair info finished ",StaticValueClass.workSteps+"");
	                   }
	   			  } catch(Exception e){
	   				StaticValueClass.workStepDone();
	   				  Log.e("log_tag", "Error in http connection"+e.toString());
	   			  }
	   		  } 
	   	  }).start();
		
	}


	
}
