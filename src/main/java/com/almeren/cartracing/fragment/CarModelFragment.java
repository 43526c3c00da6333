/*
 * Lists the models of one brand, producer and serice from car_brand_table, grouped under year
 * headers, and reports which model the user tapped. setParentBrand must be called before the view
 * is created, because onCreateView starts the query with those three values. The query runs on a
 * new thread and collects rows into local lists. Those rows are then swapped into groupKeys and
 * list on the UI thread, where the adapter reads them. A tap on a non-header row stores its text
 * in StaticValueClass.newCarModel and calls the listener given to setListener.
 */
package com.almeren.cartracing.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.CarSericeModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarModelFragment extends Fragment {
	/**
	 * Callback fired once a model row has been tapped and stored.
	 */
	public interface ChooseNewCarBrandListener {
		void finishChooseBrand();
	}

	MainPageActivity mc;
	View modelView;
	String brandName;
	TextView title;
	String producer;
	int sericeNum;
	String serice;
	/**
	 * groupKeys holds only the year header texts, while list holds headers and model rows in
	 * display order, so each header appears in both lists.
	 */
	List<String> groupKeys = new ArrayList<String>();
	List<String> list = new ArrayList<String>();
	CarSericeModelAdapter carSericeModelAdapter;
	ListView modelListView;
	ChooseNewCarBrandListener newCarBrandListener;
	
	
	public CarModelFragment(MainPageActivity mc){
		this.mc=mc;
	}
	
	/**
	 * These three values become the where arguments of the next query; setting them after the view
	 * exists does not re-run it.
	 */
	public void setParentBrand(String brandName,String producer,String serice){
		this.brandName=brandName;
		this.producer=producer;
		this.serice=serice;
		Log.d("CarModelFragment",brandName+"  "+producer+" "+serice);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("CarModelFragment", "onCreateView");
		modelView = inflater.inflate(R.layout.carserice_layout, container,
				false);
		title=(TextView) modelView.findViewById(R.id.title);
		modelListView = (ListView) modelView.findViewById(R.id.sericeListView);
		// The adapter keeps the same groupKeys and list objects, so the rows of the background
		// query are put into them on the UI thread and notifyDataSetChanged is enough to refresh.
		carSericeModelAdapter = new CarSericeModelAdapter(mc, groupKeys, list,2);
		title.setText("选择车型");
		modelListView.setAdapter(carSericeModelAdapter);
		modelListView.setCacheColorHint(Color.TRANSPARENT);
		modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Header rows are recognised by their text: a row equal to a header such as
				// "2016款" is ignored.
				if(!groupKeys.contains(list.get(position))){
					StaticValueClass.newCarModel=list.get(position);
					// setListener must have been called before the first tap, since the listener
					// is used without a check.
					newCarBrandListener.finishChooseBrand();
				}
					
			}
		});
		getSericeData();
		return modelView;
	}

	private void getSericeData() {
		new Thread(new Runnable() {
			String model;
			String oilunit;
			String pyear;
			@Override
			public void run() {
				try {
					final List<String> keys = new ArrayList<String>(), rows = new ArrayList<String>();
					SQLiteDatabase db=mc.maintainItemDB.getCarBrandDatabase();
					String col[] = { "pyear", "oilunit", "model" };
					String where = "brand =? and producer=? and serice=?";
					// pyearPre holds the last raw year seen; rows come sorted by pyear desc, so
					// equal years are adjacent and each year gets one header.
					String pyearPre = "";
					Cursor cursor = db.query("car_brand_table", col, where,
							new String[] { brandName, producer,
									serice }, null, null, "pyear desc");
					while (cursor.moveToNext()) {
						pyear = cursor.getString(cursor
								.getColumnIndex("pyear"));
						oilunit = cursor.getString(cursor
								.getColumnIndex("oilunit"));
						model = cursor.getString(cursor
								.getColumnIndex("model"));
						// Example: rows (2016,A,X), (2016,B,Y), (2015,C,Z) give keys
						// ["2016款","2015款"] and rows ["2016款","A\nX","B\nY","2015款","C\nZ"].
						if (!pyear.equals(pyearPre)) {
							pyearPre = pyear;
							// The suffix is added after pyearPre is saved, so the next comparison
							// still uses the bare year.
							pyear += "款";
							keys.add(pyear);
							rows.add(pyear);
						}
						rows.add(oilunit+"\n"+model);
					}
					mc.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clearing first makes a repeated load, one per onCreateView, replace
							// the rows rather than append to them.
							groupKeys.clear();
							list.clear();
							groupKeys.addAll(keys);
							list.addAll(rows);
							carSericeModelAdapter.notifyDataSetChanged();
						}
					});
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void setListener(ChooseNewCarBrandListener listener){
		this.newCarBrandListener=listener;
	}
}
