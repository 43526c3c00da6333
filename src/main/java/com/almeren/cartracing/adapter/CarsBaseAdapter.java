/*
 * Lists the cars held in StaticValueClass.cars, plus a final row whose text depends on
 * locationFlag. Each row's views are cached in a Holder stored as the view's tag, so reused rows
 * skip the view lookups and only loadData runs again. The count comes from
 * StaticValueClass.carNum, so that value has to match the number of entries in the cars list for
 * every get(index) to succeed.
 */
package com.almeren.cartracing.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;

//车辆的适配器------------------------------------------
public class CarsBaseAdapter extends BaseAdapter{
	MainPageActivity mc;
	public int showBtn =0;
	public int locationFlag=0;// 记录点击车辆按钮在第一行还是第二行
	class Holder {
		public ImageView carBrandMark; //车的品牌logo
		public TextView carLicense;// 车的牌子
		public void loadData(int index){// 绑定数据
		    // The extra row has index carNum, and image resource 0 clears the logo. locationFlag
		    // values 1 and 2 pick the label; any other value leaves the text the reused view
		    // already had.
		    if(index ==StaticValueClass.carNum){
		    	carBrandMark.setImageResource(0);
		    	if(locationFlag==1)
		    		carLicense.setText("添加新车");
		    	else if(locationFlag==2)
		    	    carLicense.setText("恢复车辆");
		    }else {
		    carBrandMark.setImageResource(StaticValueClass.getBrandMarkDrawableId(StaticValueClass.cars.get(index).brandName));
		    carLicense.setText(StaticValueClass.cars.get(index).carLicense);
		    }
		}
	}
	public CarsBaseAdapter(MainPageActivity activity,int model) {
		mc=activity;
		locationFlag = model;
	}
	public void setLocationFlag(int flag){
		locationFlag =flag;
	}
	public int  getLocationFlag(){
		return locationFlag;
	}
	@Override
	public int getCount() {
		return StaticValueClass.carNum+1;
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
		View v;
		Holder holder;
		if(convertView==null){
			v=mc.getLayoutInflater().inflate(R.layout.cars_item, null);
			holder = new Holder();
			holder.carBrandMark=(ImageView)v.findViewById(R.id.carBrandMark);
			holder.carLicense=(TextView)v.findViewById(R.id.carLicense);
			v.setTag(holder);
		}else{
			v=convertView;
			holder=(Holder)v.getTag();
		}
		holder.loadData(position);
		return v;
	}
}
