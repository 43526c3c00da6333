/*
 * A Spinner that replaces the built-in drop-down with its own PopupWindow listing the activity's
 * carsBaseAdapter. initPopupWindow must run before the first click, and setArrow must supply the
 * arrow image, because performClick and dismiss use both directly. A click turns the arrow to its
 * up image and shows the popup below the spinner. Choosing a row selects it and dismissing the
 * popup restores the arrow.
 */
package com.almeren.cartracing.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.fragment.CarManageFragment;

public class MySpinner extends Spinner{
	MyPopupWindow myPopup;
	MainPageActivity ma;
	int popViewWidth; 	ListView listView;	ImageView arrow;
	public static final String tag = "MySpinner";
	CarManageFragment carManageFragment;
	LinearLayout linearLayout;
	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initPopupWindow(MainPageActivity ma){
		this.ma=ma;
		View view=((LayoutInflater)ma.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_layout, null);
        listView=(ListView)view.findViewById(R.id.listView);
        listView.setAdapter(ma.carsBaseAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {               

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any row other than index carNum is selected. The row at carNum is also selected,
				// unless the adapter's location flag is 2, in which case restoreDeletedCar is
				// called instead. That case needs setCarManageFragment to have been called.
				if(position!=StaticValueClass.carNum)
					MySpinner.this.setSelection(position);
				else if(getLocationFlag()==2){
					carManageFragment.restoreDeletedCar();
				}else
					MySpinner.this.setSelection(position);
				// Goes through MyPopupWindow.dismiss, which also restores the down arrow.
				if(myPopup!=null)
					myPopup.dismiss();
			}
        });
        Log.d(tag, "w1:"+MySpinner.this.getWidth()+"w2:"+view.getWidth());
		myPopup=new MyPopupWindow(ma, view);
		myPopup.setFocusable(true);
		// A tap outside the popup closes it through the same dismiss, so the arrow is reset there
		// too.
		myPopup.setOutsideTouchable(true);
		myPopup.setBackgroundDrawable(ma.getResources().getDrawable(R.drawable.darkblue_background));
	}
	
	private int getLocationFlag(){
		return ma.carsBaseAdapter.getLocationFlag();
	}
	public void setArrow(ImageView a){
		arrow=a;
	}
	public void setCarManageFragment(CarManageFragment cmf){
		carManageFragment=cmf;
	}
	
	@Override
	public void setSelection(int position){
		super.setSelection(position);
	}
	@Override
	public boolean performClick(){ 
		Log.d(tag, "performClick");
		arrow.setImageResource(R.drawable.spinner_up);
		myPopup.showAsDropDown(MySpinner.this);
		// Returning true without calling super keeps the Spinner's built-in dialog or drop-down
		// from opening.
		return true; 
	}	
		
	private class MyPopupWindow extends PopupWindow{
		public MyPopupWindow(Context c, View view) {
			// Width is 200 dp in pixels; at densityDpi 480 this is 200*480/160 = 600. Multiplying
			// before dividing keeps the integer result exact for these values.
			super(view,200*StaticValueClass.densityDpi/DisplayMetrics.DENSITY_DEFAULT,LayoutParams.WRAP_CONTENT,true);
			popViewWidth=200*StaticValueClass.densityDpi/DisplayMetrics.DENSITY_DEFAULT;
		}
		@Override
        public void dismiss() {  
			Log.d("myPopupWindow", "dismiss");
			arrow.setImageResource(R.drawable.spinner);
			super.dismiss();  
		}  
	}
}
