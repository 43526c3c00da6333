/*
 * Binds a list of MaintainRecord rows to editable item rows, inflating one row per getView call,
 * and writes each edit straight back into the record at that row's position. Labour and material
 * cost text is parsed into pCost and mCost, and the miles field feeds lifeMiles. The name is
 * editable only when flag is 2. The watchers change the list handed to the constructor, so whoever
 * holds that list sees the edits without a save step.
 */
package com.almeren.cartracing.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.example.cartracing.R;
import com.almeren.cartracing.MilesInputEditText;
import com.almeren.cartracing.utils.MaintainRecord;

import java.util.ArrayList;

public class MaintainRecordAdapter extends BaseAdapter{
	Context context;
	ArrayList<MaintainRecord> records;
	LayoutInflater inflater;
	/**
	 * A flag of 2 makes names editable and hides the miles field; any other value locks the name
	 * field.
	 */
	int flag;
	
	public MaintainRecordAdapter(Context context, ArrayList<MaintainRecord> records, int flag){
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		this.records = records;
		this.flag = flag;
	}
	
	public int getCount() {
		return records.size();
	}

	/**
	 * No record object is handed out and every row id is 0; only getCount and getView read
	 * records.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each bind starts with
		// fresh EditTexts that carry no watchers from an earlier record.
		convertView = inflater.inflate(R.layout.maintain_record_layout, null);
		
		final Holder holder = new Holder();
		holder.itemName = (EditText)convertView.findViewById(R.id.itemName);
		holder.artificialCost = (EditText)convertView.findViewById(R.id.artificialCost);
		holder.materialCost = (EditText)convertView.findViewById(R.id.materialCost);
		holder.lifeMiles = (MilesInputEditText)convertView.findViewById(R.id.lifeMiles);
		
		convertView.setTag(holder);
		
		// The name is filled before any watcher is attached, so this setText does not write back
		// into the record.
		holder.itemName.setText(records.get(position).itemName);
		
		// Cost fields start empty with a 0.00 hint; with flag 2, rows above the last replace this
		// hint with the stored costs.
		holder.artificialCost.setHint("0.00");
		holder.artificialCost.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				// An emptied field, or one holding only the point a decimal begins with, stores 0.
				// Any other text goes to Float.parseFloat.
				if(s.toString().equals("") || s.toString().equals(".")){
					records.get(position).pCost = 0;
				}
				else{
					records.get(position).pCost = Float.parseFloat(s.toString());
				}
			}
		});
		
		holder.materialCost.setHint("0.00");
		holder.materialCost.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				if(s.toString().equals("") || s.toString().equals(".")){
					records.get(position).mCost = 0;
				}
				else{
					records.get(position).mCost = Float.parseFloat(s.toString());
				}
			}
		});
		
		//flag为2时名称可编辑，最后一行用于输入新名称
		if(flag == 2){
			holder.lifeMiles.setVisibility(View.GONE);
			if(position < records.size() - 1) {
				holder.itemName.setHint(records.get(position).itemName);
				// Stored costs appear only as hints rounded to two places, e.g. 12.5 shows as
				// 12.50, so the fields stay empty until typed in.
				holder.artificialCost.setHint(String.format("%.2f", records.get(position).pCost));
				holder.materialCost.setHint(String.format("%.2f", records.get(position).mCost));
			}
			else{
				holder.itemName.setHint("输入名称");
			}
			holder.itemName.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					Log.d("afterTextChange","position:" + position + "  " + s.toString()); 
					// Every change overwrites the name, so clearing the field stores an empty
					// string.
					records.get(position).itemName = s.toString();
				}
			});
		}
		else{
			holder.itemName.setEnabled(false);
		}
		
		// The miles text is filled before its watcher is attached, so loading the row writes
		// nothing; after that, each change stores what getMiles reads from the field.
		holder.lifeMiles.setText("" + records.get(position).lifeMiles);
		holder.lifeMiles.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				records.get(position).lifeMiles = holder.lifeMiles.getMiles();
			}
		});
		
		return convertView;
	}

	/**
	 * Holds the row's four fields; it is set as the row tag, but getView always builds a new one.
	 */
	class Holder{
		EditText itemName;
		EditText artificialCost;
		EditText materialCost;
		MilesInputEditText lifeMiles;
	}
}
