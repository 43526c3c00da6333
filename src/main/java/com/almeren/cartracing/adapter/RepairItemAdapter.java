/*
 * Lists the items of one repair record in one of two modes chosen by flag. With flag 0 the rows
 * are editable: stored values appear as hints, and each edit is written into the RepairRecord at
 * its position. A cost edit also recomputes the total over all rows and prints it in the TextView
 * given to setCost. With flag 1 the values are printed as text in disabled fields. Rows are
 * recycled through Holder, and each field keeps its current watcher in its own tag so the next
 * bind can swap it out.
 */
package com.almeren.cartracing.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MilesInputEditText;
import com.almeren.cartracing.RepairRecord;

import java.util.ArrayList;

public class RepairItemAdapter extends BaseAdapter{
	Context c;
	ArrayList<RepairRecord> list;
	LayoutInflater inflater;
	int flag;
	/**
	 * Sum of pCost and mCost over all rows, rebuilt after each cost edit.
	 */
	float totalCost;
	TextView totalCostText;
	
	public RepairItemAdapter(Context c, ArrayList<RepairRecord> list, int flag){
		this.inflater = (LayoutInflater)c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.flag = flag;
	}
	
	/**
	 * Gives the starting total and the view that shows it. With flag 0 this has to be called
	 * before any cost is edited, since the cost watchers write into totalCostText.
	 */
	public void setCost(float cost, TextView totalCostText){
		this.totalCost = cost;
		this.totalCostText = totalCostText;
	}
	
	public int getCount() {
		return list.size();
	}

	
	public Object getItem(int position) {
		return null;
	}

	
	public long getItemId(int position) {
		return 0;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.repair_item_layout, null);
			convertView.setBackgroundResource(R.color.trans);
			
		    holder = new Holder();
			holder.itemName = (EditText)convertView.findViewById(R.id.itemName);
			holder.artificialCost = (EditText)convertView.findViewById(R.id.artificialCost);
			holder.materialCost = (EditText)convertView.findViewById(R.id.materialCost);

			convertView.setTag(holder);
		}
		else{
			holder = (Holder)convertView.getTag();
		}
		
		if(flag == 0){
			// Values go into hints, so binding sets no text and fires no watcher.
			holder.itemName.setHint(list.get(position).itemName);
			holder.artificialCost.setHint(String.format("%.2f", list.get(position).pCost));
			holder.materialCost.setHint(String.format("%.2f", list.get(position).mCost));
			
			
			// The EditText's own tag holds the watcher attached on the previous bind, while the
			// row's tag holds the Holder. Removing that watcher stops a recycled row from writing
			// into its former item.
			holder.itemName.removeTextChangedListener((TextWatcher)holder.itemName.getTag());
			final Holder holder1 = holder;
			TextWatcher txtChangeListener = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					// Clearing the field stores an empty name.
					list.get(position).itemName = holder1.itemName.getText().toString();
				}
			};
			
			holder.itemName.addTextChangedListener(txtChangeListener);
			holder.itemName.setTag(txtChangeListener);
			
			holder.artificialCost.removeTextChangedListener((TextWatcher)holder.artificialCost.getTag());
			txtChangeListener = new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					// An emptied field, or one holding only the point a decimal begins with, stores 0.
					// Other text goes to Float.parseFloat.
					if(s.toString().equals("") || s.toString().equals(".")){
						list.get(position).pCost = 0;
					}
					else{
						list.get(position).pCost = Float.parseFloat(s.toString());
					}
					
					
					// The total is summed afresh over the whole list rather than adjusted by the
					// change, so it stays right however often a value is replaced; e.g. rows
					// costing 10 + 2.5 and 0 + 4 show 16.50.
					totalCost = 0;
					for (int i = 0; i < list.size(); i++) {
						totalCost += list.get(i).pCost;
						totalCost += list.get(i).mCost;
					}
					totalCostText.setText(String.format("%.2f", totalCost));
				}
			};
			holder.artificialCost.addTextChangedListener(txtChangeListener);
			holder.artificialCost.setTag(txtChangeListener);
			
			holder.materialCost.removeTextChangedListener((TextWatcher)holder.materialCost.getTag());
			txtChangeListener = new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					if(s.toString().equals("") || s.toString().equals(".")){
						list.get(position).mCost = 0;
					}
					else{
						list.get(position).mCost = Float.parseFloat(s.toString());
					}
					
					
					totalCost = 0;
					for (int i = 0; i < list.size(); i++) {
						totalCost += list.get(i).pCost;
						totalCost += list.get(i).mCost;
					}
					totalCostText.setText(String.format("%.2f", totalCost));
				}
			};
			holder.materialCost.addTextChangedListener(txtChangeListener);
			holder.materialCost.setTag(txtChangeListener);
		}
		else if(flag == 1){
			// Read-only mode: values are set as text with costs at two decimals, the fields are
			// disabled, and no watchers are attached.
			holder.itemName.setText(list.get(position).itemName);
			holder.artificialCost.setText(String.format("%.2f", list.get(position).pCost));
			holder.materialCost.setText(String.format("%.2f", list.get(position).mCost));
			
			holder.itemName.setEnabled(false);
			holder.artificialCost.setEnabled(false);
			holder.materialCost.setEnabled(false);
		}
		
		
		// With a flag other than 0 or 1, the row comes back as inflated or recycled, without being
		// filled.
		return convertView;
	}

	class Holder{
		EditText itemName;
		EditText artificialCost;
		EditText materialCost;
		MilesInputEditText lifeMiles;
	}
}
