/*
 * Fills a settings list with two rows, or three while the activity's logined flag is true. Each
 * row shows an icon, a label and an arrow image. getView inflates set_item only for rows that have
 * no recycled view, and keeps that row's views in a Holder stored as the view's tag.
 * Holder.loadData then fills the row by position, so the row count and the position cases must
 * stay in step.
 */
package com.almeren.cartracing.adapter;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;

public class SetAdapter extends BaseAdapter {
	MainPageActivity ma;
	public SetAdapter(MainPageActivity ma) {
		this.ma = ma;
	}

	@Override
	public int getCount() {
		// The count reads logined at call time. Row 2 exists only while the flag is true, which is
		// the only way loadData's case 2 is reached.
		if(ma.logined) {
			return 3;
		} else {
			return 2;
		}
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
		Holder holder = null;
		// A recycled row already carries its Holder as its tag, so the three findViewById lookups
		// run only when a row is first inflated.
		if(convertView == null) {
			convertView = ma.getLayoutInflater().inflate(R.layout.set_item, null);
			holder = new Holder();
			holder.setMark = (ImageView) convertView.findViewById(R.id.setMark);
			holder.setText = (TextView) convertView.findViewById(R.id.setText);
			holder.accessMark = (ImageView) convertView.findViewById(R.id.accessMark);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.loadData(position);
		return convertView;
	}
	
	class Holder {
		ImageView setMark;
		TextView setText;
		ImageView accessMark;
		
		public void loadData(int position) {
			// Only row 0's label depends on logined. With no default case, a position outside 0..2
			// would keep whatever icon and text the recycled row last had.
			switch(position){
			case 0:
				setMark.setImageResource(R.drawable.blackcolorcar);
				if(ma.logined) {
					setText.setText("修改密码");
				} else {
					setText.setText("登录注册");
				}
				break;
			case 1:
				setMark.setImageResource(R.drawable.bluecolorcar);
				setText.setText("分享");
				break;
			case 2:
				setMark.setImageResource(R.drawable.graycolorcar);
				setText.setText("退出");
				break;
			}
			// The arrow bitmap is decoded from resources and rotated by -90 degrees afresh on
			// every bind, for every row.
			accessMark.setImageBitmap(StaticValueClass.rotateBitmap(BitmapFactory.decodeResource(ma.getResources(), R.drawable.slidedown2), -90));
		}
	}

}
