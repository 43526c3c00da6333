/*
 * Backs a list with the province abbreviations of areaWord, one per areaword row, shown in its
 * areaWord text view.
 */
package com.almeren.cartracing;

import android.widget.ArrayAdapter;

import com.example.cartracing.R;

//-----------------------------车牌省份简称, in the order of StaticValueClass.areaWord
public class AreaAdapter extends ArrayAdapter<String> {

	public AreaAdapter(MainPageActivity ma) {
		super(ma, R.layout.areaword, R.id.areaWord, StaticValueClass.areaWord);
	}
}
