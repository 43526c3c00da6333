/*
 * Cursor-backed list adapter that stripes rows light and dark by position. It reformats the bound
 * avOil and avCost text: a non-negative number is shown with two decimals and its unit, and a
 * negative one is blanked.
 */
package com.almeren.cartracing;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.example.cartracing.R;

public class FuelingRecordSimpleAdapter extends SimpleCursorAdapter{

	CoordinatesView sView;
	TextView sTextView;
	MainPageActivity mc;
	
	public FuelingRecordSimpleAdapter(MainPageActivity mmc, int layout, Cursor c,
			String[] from, int[] to) {
		super(mmc, layout, c, from, to);
		mc = mmc;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view = super.getView(position, convertView, parent);
		if(position%2 == 0){
			view.setBackgroundResource(R.drawable.item_bg_light);  
		}else{
			view.setBackgroundResource(R.drawable.item_bg_dark);  
		}
		
		TextView avOil = (TextView) view.findViewById(R.id.avOil);
		TextView avCost = (TextView) view.findViewById(R.id.avCost);
		
		// parseFloat throws NumberFormatException if the bound text is not a number, such as an
		// empty string.
		val = Float.parseFloat(avOil.getText().toString());
		if(val>=0){
			avOil.setText(String.format("%.2f", val) + "升/公里");
		}else{
			avOil.setText("");
		}
		
		val = Float.parseFloat(avCost.getText().toString());
		if(val>=0){
			avCost.setText(String.format("%.2f", val) + "元/公里");
		}else{
			avCost.setText("");
		}

		return view;
	}
	
/**
 * Scratch value reused by getView for both columns.
 */
float val;
}
