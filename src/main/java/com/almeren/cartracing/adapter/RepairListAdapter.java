/*
 * Shows each repair record of the static list StaticValueClass.repairLists as one row with its
 * mileage, date, note and total cost, and the record's items in a nested list. The nested list
 * gets a new read-only RepairItemAdapter (flag 1) on every bind, so no setCost call is needed.
 * Rows alternate between a light and a dark background.
 */
package com.almeren.cartracing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.utils.NotScrolledListView;

public class RepairListAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	
	public RepairListAdapter(Context context){
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return StaticValueClass.repairLists.size();
	}

	
	public Object getItem(int position) {
		return null;
	}

	
	public long getItemId(int position) {
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A given view is reused, but its children are looked up again on every bind because no
		// holder is kept.
		if(convertView == null)
			convertView = inflater.inflate(R.layout.repair_record_layout, null);
		
		TextView repairMiles = (TextView)convertView.findViewById(R.id.repairMiles);
		TextView repairDate = (TextView)convertView.findViewById(R.id.repairDate);
		TextView repairNote = (TextView)convertView.findViewById(R.id.repairNote);
		TextView totalCost = (TextView)convertView.findViewById(R.id.totalCost);
		
		NotScrolledListView repairRecordList = (NotScrolledListView)convertView.findViewById(R.id.repairRecordList);
		
		repairMiles.setText("" + StaticValueClass.repairLists.get(position).repairMiles);
		repairDate.setText(StaticValueClass.repairLists.get(position).repairDate);
		repairNote.setText(StaticValueClass.repairLists.get(position).note);
		// The total follows a fixed prefix with two decimals, e.g. 120.5 as 120.50.
		totalCost.setText("合计:" + String.format("%.2f", StaticValueClass.repairLists.get(position).totalCost));
		
		RepairItemAdapter repairItemAdapter = new RepairItemAdapter(context, StaticValueClass.repairLists.get(position).repairItems, 1);
		repairRecordList.setAdapter(repairItemAdapter);
		
		// Even positions, starting at 0, get the light background and odd ones the dark.
		if(position % 2 == 0){
			convertView.setBackgroundResource(R.drawable.item_bg_light);
		}
		else{
			convertView.setBackgroundResource(R.drawable.item_bg_dark);
		}
		
		return convertView;
	}
}
