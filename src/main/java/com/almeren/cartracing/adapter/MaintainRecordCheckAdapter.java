/*
 * Shows each string of the records list as one row. A recycled row view is reused when the
 * ListView passes one; otherwise maintain_record_check_item_layout is inflated. The list is held
 * by reference, not copied.
 */
package com.almeren.cartracing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.cartracing.R;

import java.util.ArrayList;

/**
 * One maintenance record text a row. setDataSource swaps the list; the caller notifies.
 */
public class MaintainRecordCheckAdapter extends BaseAdapter {
	LayoutInflater inflater;
	ArrayList<String> records;

	public MaintainRecordCheckAdapter(Context context, ArrayList<String> records) {
		this.inflater = LayoutInflater.from(context);
		this.records = records;
	}

	public void setDataSource(ArrayList<String> records) {
		this.records = records;
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return records.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating only when no view is recycled keeps scrolling from creating a new row for
		// every item.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.maintain_record_check_item_layout, parent, false);
		((TextView) convertView.findViewById(R.id.recordContent)).setText(records.get(position));
		return convertView;
	}
}
