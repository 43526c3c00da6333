/*
 * Lists nearby places from PoiItem search results, showing each one's title, phone and distance.
 * The item list is held by reference and read by position. Rows carry no item or id data.
 */
package com.almeren.cartracing.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.example.cartracing.R;

import java.util.ArrayList;

//把获取的信息显示在适配器,加载附近的车库
public class GarageAdapter extends BaseAdapter {
	Activity ac;
	ArrayList<PoiItem> poiItems;
	/**
	 * The activity supplies the inflater used for every row.
	 */
	public GarageAdapter(Activity mapActivity, ArrayList<PoiItem> items) {
		ac = mapActivity;
		poiItems = items;
	}
	@Override
	public int getCount() {
		return poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so nothing carries over
		// between rows.
		convertView = ac.getLayoutInflater().inflate(R.layout.servicecalls_layout, null);
	    TextView garageName=(TextView)convertView.findViewById(R.id.garageName);
        TextView garageTel=(TextView)convertView.findViewById(R.id.garageTel);
        TextView garageDistance=(TextView)convertView.findViewById(R.id.garageDistance);
        garageName.setText(poiItems.get(position).getTitle());
        garageTel.setText(poiItems.get(position).getTel());
        // Appending "" turns the int distance into text, since setText with a plain int would be
        // taken as a string resource id.
        garageDistance.setText(poiItems.get(position).getDistance()+"");
		return convertView;
	}

}
