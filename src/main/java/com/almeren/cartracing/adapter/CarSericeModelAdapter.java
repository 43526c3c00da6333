/*
 * Builds the rows of a brand, series or model picker: every name in the list becomes a row, and
 * one extra button row is appended at the end. The mode passed to the constructor picks the
 * button's text and whether brand logos are loaded. Names that also appear in the key list are
 * drawn with the tag layout and get no logo. All other names use the item layout.
 */
package com.almeren.cartracing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;

import java.util.List;

public class CarSericeModelAdapter extends BaseAdapter {
	// model = 0: is brand; model = 1 is series; model = 2 is car model
	MainPageActivity mc;
	List<String> list;
	private List<String> groupkey;// 负责tag列表
	Button selfDefineBtn;
	private LayoutInflater tInflater;
	int flag = 0;

	public CarSericeModelAdapter(MainPageActivity activity, List<String> list_key,
			List<String> names, int model) {
		mc = activity;
		tInflater = (LayoutInflater) mc
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = names;
		groupkey = list_key;
		flag = model;
		// The custom button is built once, and the same view is returned for the last position
		// every time. A mode other than 0, 1 or 2 leaves it without text.
		selfDefineBtn = new Button(mc);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		selfDefineBtn.setLayoutParams(params);
		selfDefineBtn.setGravity(Gravity.CENTER);
		selfDefineBtn.setBackgroundResource(R.drawable.brandbutton_selector);
		selfDefineBtn.setTextSize(20);
		selfDefineBtn.setTextColor(Color.WHITE);
		switch (flag) {
		case 0:
			selfDefineBtn.setText("自定义品牌");
			break;
		case 1:
			selfDefineBtn.setText("自定义系列");
			break;
		case 2:
			selfDefineBtn.setText("自定义车型");
			break;
		}

	}

	@Override
	public int getCount() {
		// One row beyond the names holds the custom button. With an empty name list the count is
		// 1, and that button is the only row.
		return list.size() + 1;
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
		// The position equal to list.size() is the custom button. convertView is never reused, so
		// every other row is inflated anew.
		if (position == list.size()) {
			v = selfDefineBtn;
		} else {
			if (groupkey.contains(list.get(position))) {
				v = tInflater.inflate(R.layout.carbrand_item_tag, parent, false);

			} else {
				v = tInflater.inflate(R.layout.carbrand_item, parent, false);
				if (flag == 0) {
					// 加载品牌logo
					ImageView iv = (ImageView) v.findViewById(R.id.brandMark);
					// The logo lookup key is the name followed by two spaces, so a name "X" is
					// looked up as "X  ".
					iv.setBackgroundResource(StaticValueClass.getBrandMarkDrawableId(list.get(position) + "  "));
				}

			}
			// 加载车品牌或型号
			TextView tv = (TextView) v.findViewById(R.id.brandName);
			tv.setText(list.get(position));

		}
		return v;
	}

}
