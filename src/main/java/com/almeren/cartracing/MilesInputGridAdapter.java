package com.almeren.cartracing;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.cartracing.R;

/**
 * A grid of bit columns in three rows that lets the user dial a mileage digit by digit: plus
 * buttons on top, digits in the middle and minus buttons below. All views are built once in the
 * constructor, and getView returns them by position without using recycled views. Digits wrap from
 * 9 to 0 and back with no carry. getOutMiles reads them back as one number.
 */
public class MilesInputGridAdapter extends BaseAdapter {
	int newMiles;
	public int bit;//总的位数
	public int inMiles;
	public int width;
	int directFlag;
	TextView showText;
	Button addBtn[] = null; 
	Button subBtn[] = null;
	TextView milesNum[] = null;
	Display tDisplay;
	String inMsg = "";
	MainPageActivity mc;
	
	public MilesInputGridAdapter(MainPageActivity c, int bit,TextView showT,int inMiles) {
		mc = c;
		Log.d("MilesInputGridAdapter","mc.getClass():"+mc.getClass().toString());
		this.bit = bit;
		this.inMiles = inMiles;
		tDisplay = c.getWindowManager().getDefaultDisplay();
		// Each column gets an equal share of the screen width less 4 pixels; e.g. a width of 1084
		// with 6 digits gives 180.
		width = (tDisplay.getWidth()-4)/bit;
		Log.d("MilesInputGridAdapter","width="+width);
		addBtn = new Button[bit]; 
		subBtn = new Button[bit];
		milesNum = new TextView[bit];
		Typeface fontface = Typeface.createFromAsset(mc.getAssets(), "fonts/digital-7_mono.ttf");
		for(int i=0;i<bit;i++) {
			addBtn[i] = new Button(c);
			subBtn[i] = new Button(c);
			milesNum[i] = new TextView(c);
			milesNum[i].setGravity(Gravity.CENTER);
			addBtn[i].setLayoutParams(new AbsListView.LayoutParams(width, 80));
			subBtn[i].setLayoutParams(new AbsListView.LayoutParams(width, 80));
			milesNum[i].setTypeface(fontface);
			milesNum[i].setLayoutParams(new AbsListView.LayoutParams(width,AbsListView.LayoutParams.WRAP_CONTENT));
			milesNum[i].setTextColor(Color.BLACK);
			milesNum[i].setTextSize(45);
			milesNum[i].setBackgroundResource(R.drawable.number_background);
			milesNum[i].setTextScaleX(1.2f);
			addBtn[i].setBackgroundResource(R.drawable.addmark_selector);
			subBtn[i].setBackgroundResource(R.drawable.submark_selector);
		}
	}

	
	@Override
	public int getCount() {
		// Positions 0 to bit-1 are plus buttons, bit to 2*bit-1 are digits, and 2*bit to 3*bit-1
		// are minus buttons.
		return bit*3;
	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	public int getOutMiles() {
		int weight = 1,tmiles = 0;
		// Index 0 is the most significant digit; e.g. the digits 1, 2, 3 give 123.
		for(int i=bit-1;i>=0;i--)
		{
			tmiles += Integer.parseInt(milesNum[i].getText().toString())*weight;
			weight *= 10;
		}
		return tmiles;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Before the first digit cell is rebound from the car's mileage, the digits now on screen
		// are summed into newMiles.
		if(view!=null&&position==bit)
		{
			int weight = 1;
			newMiles = 0;
			for(int j=bit-1;j>=0;j--)
			{
				newMiles += Integer.parseInt(milesNum[j].getText().toString())*weight;
				weight *= 10;
			}
		}
		if(position<bit)
		{
			addBtn[position].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int t = Integer.parseInt(milesNum[position].getText().toString());
					t = (t+1)%10;
					milesNum[position].setText(Integer.toString(t));
					}
			});
			return addBtn[position];
		}
		else if(position<bit*2) {
			int weight = 1,tmiles;
			// The weight is 10 to the power 2*bit-1-position; with bit 6, position 6 gets 100000
			// and position 11 gets 1, so 123456 shows as 1 to 6, and 1234567 loses its top digit
			// and shows 234567.
			for(int i=bit*2-2;i>=position;i--)
				weight *= 10;
			// Each bind of a digit cell resets it from the car's current mileage, which replaces
			// any value the user dialed in.
			tmiles = StaticValueClass.currentCar.currentMiles/weight%10;
			milesNum[position-bit].setText(Integer.toString(tmiles));
			return milesNum[position-bit];
		}
		else 
		{
			subBtn[position-bit*2].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int t = Integer.parseInt(milesNum[position-bit*2].getText().toString());
					t = (t-1+10)%10;
					milesNum[position-bit*2].setText(Integer.toString(t));				}
			});
			return subBtn[position-bit*2];
		} 
	}
	
}
