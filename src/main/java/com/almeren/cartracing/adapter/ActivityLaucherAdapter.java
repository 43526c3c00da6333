/*
 * Shows a list of resolved activities, each row giving the activity's icon and label as loaded
 * through the package manager. The list passed to the constructor is held by reference and read by
 * position in getCount and getView. Rows are identified only by position, since getItem and
 * getItemId return no data.
 */
package com.almeren.cartracing.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cartracing.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityLaucherAdapter extends BaseAdapter{
	Activity mc;
	List<ResolveInfo> appInfo=new ArrayList<ResolveInfo>();
	PackageManager pm;
	public ActivityLaucherAdapter(Activity mainActivity,List<ResolveInfo> infoItems) {
		super();
		mc=mainActivity;
		appInfo=infoItems;
		// The package manager is fetched once here and reused for every icon and label load in
		// getView.
		pm=mc.getPackageManager();
	}
	@Override
	public int getCount() {
		return appInfo.size();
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
		if(convertView==null){
			convertView=mc.getLayoutInflater().inflate(R.layout.carbrand_item_tag, null);
			// The background is set only when a row is first inflated, so reused rows keep it.
			convertView.setBackgroundResource(R.drawable.trans_bg);
		}
		ImageView iconView=(ImageView)convertView.findViewById(R.id.brandMark);
		TextView appName=(TextView)convertView.findViewById(R.id.brandName);
		iconView.setBackgroundDrawable(appInfo.get(position).activityInfo.loadIcon(pm));
		appName.setText(appInfo.get(position).activityInfo.loadLabel(pm).toString());
		return convertView;
	}

	

}
