/*
 * Shows every entry of StaticValueClass.carColorsTags as a text tag, reusing rows passed back as
 * convertView.
 */
package com.almeren.cartracing.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.StaticValueClass;

//-----------------------------颜色tag
public class CarsColorsAdapter extends BaseAdapter{
	Context mc;
	LayoutInflater inflater;
	public CarsColorsAdapter(Context context) {
		mc=context;
		// The context is cast to Activity to reach its inflater, so a non-Activity context fails
		// here with a ClassCastException.
		inflater = ((Activity) context).getLayoutInflater();
	}
	@Override
	public int getCount() {
		return StaticValueClass.carColorsTags.length;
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
	public View getView(int position, View convertView,
			ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.carbrand_item_tag, null);
			convertView.setBackgroundResource(R.drawable.darkblue_background);
		}
			TextView tv=(TextView)convertView.findViewById(R.id.brandName);
			ViewGroup.LayoutParams lp = tv.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			// The label's width wraps its text and its height is fixed at 40 pixels.
			// setLayoutParams below reapplies the edited params so the change takes effect.
			lp.height = 40;
			
			tv.setText(StaticValueClass.carColorsTags[position]);
			tv.setLayoutParams(lp);
		return convertView;
	}

}
