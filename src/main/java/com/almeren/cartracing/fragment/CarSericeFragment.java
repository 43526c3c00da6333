/*
 * Lists the serices of one brand grouped under producer headers, and opens carModelFragment for
 * the serice the user taps. setBrand empties the lists, and onResume queries car_brand_table again
 * only while list is empty, so a brand that is already loaded is kept across resumes. The query
 * runs on a new thread and appends to groupKeys, list and groupKeysPosition on the UI thread.
 * groupKeysPosition records where each header sits, so a tap can be traced back to its producer.
 * The public carModelFragment field must be set before any serice is tapped.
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

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.CarSericeModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarSericeFragment extends Fragment {
	MainPageActivity mc;
	View sericeView;
	String brandName;
	public CarModelFragment carModelFragment;
	String producer;
	int sericeNum;
	String serice;
	List<String> groupKeys = new ArrayList<String>();
	List<String> list = new ArrayList<String>();
	/**
	 * Ascending list indices of the header rows, parallel to groupKeys.
	 */
	List<Integer>groupKeysPosition=new ArrayList<Integer>();
	CarSericeModelAdapter carSericeModelAdapter;
	ListView sericeListView;
	
	public CarSericeFragment(MainPageActivity mc){
		this.mc=mc;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The query starts before the adapter is made, but its UI-thread update runs only after
		// onResume returns, so the adapter exists when it is notified.
		getSericeDataFromLocal();
		carSericeModelAdapter = new CarSericeModelAdapter(mc, groupKeys, list,1);
		sericeListView.setAdapter(carSericeModelAdapter);
		Log.d("CarSericeFragment", "called");
	}

	/**
	 * Emptying the lists here is what makes the next onResume load the new brand.
	 */
	public void setBrand(String brand) {
		this.brandName = brand;
		list.clear();
		groupKeys.clear();
		groupKeysPosition.clear();
		Log.d("CarSericeFragment", brandName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("CarSericeFragment", "onCreateView");
		sericeView = inflater.inflate(R.layout.carserice_layout, container,
				false);
		sericeListView = (ListView) sericeView.findViewById(R.id.sericeListView);
		sericeListView.setCacheColorHint(Color.TRANSPARENT);
		sericeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!groupKeys.contains(list.get(position))){
					int i;
					// Scans from the last header backward to find the nearest header at or before
					// the tap; with positions [0,3], a tap on 4 gives i=1 and a tap on 2 gives
					// i=0.
					for(i=groupKeysPosition.size()-1;i>=0;i--){
						if(position>=groupKeysPosition.get(i)){
							break;
						}
					}
					StaticValueClass.newCarSerice=list.get(position);
					// i is -1 only when no header lies at or before the position.
					if(i>=0){
						producer=groupKeys.get(i);
					}else{
						producer="";
					}
					mc.carBrandChooseStep++;//界面往前走一步
					//加载车型界面
					carModelFragment.setParentBrand(brandName, producer, list.get(position));
					mc.loadNormalFragment(carModelFragment, "2");
				}
					
			}
		});
		return sericeView;
	}

	public void getSericeDataFromLocal() {
		if(list.size()<=0){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						SQLiteDatabase db=mc.maintainItemDB.getCarBrandDatabase();
						String col[] = { "producer", "serice" };
						String where = "brand = ?";
						String producerPre = "";
						final List<String> keys = new ArrayList<String>(), rows = new ArrayList<String>();
						final List<Integer> positions = new ArrayList<Integer>();
						// Grouping by producer,serice gives one row per pair, and ordering by
						// producer keeps each producer's serices adjacent.
						Cursor cursor = db.query("car_brand_table", col, where,
								new String[] { brandName }, "producer,serice",
								null, "producer");
						while (cursor.moveToNext()) {
							// These assign the fragment's own producer and serice fields, which
							// are overwritten row by row here.
							producer = cursor.getString(cursor
									.getColumnIndex("producer"));
							serice = cursor.getString(cursor
									.getColumnIndex("serice"));
							if (!producer.equals(producerPre)) {
								keys.add(producer);
								rows.add(producer);
								producerPre = producer;
								// The header's index is taken right after it is added; rows
								// ["P1","s1","s2","P2"] give positions [0,3].
								positions.add(rows.size()-1);
							}
							rows.add(serice);
						}
						mc.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Appended without clearing, onto lists that setBrand emptied or
								// that were never filled.
								groupKeys.addAll(keys);
								list.addAll(rows);
								groupKeysPosition.addAll(positions);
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
		
	}
}
