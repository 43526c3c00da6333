/*
 * Binds the shared list StaticValueClass.maintainItemInfos to rows that show each item's name, its
 * remaining percent as a progress bar and its days left. A row's checkbox shows only when showTag
 * is not 0, and it writes the user's choice into the item's mTag. Tapping the bar sends the item
 * to the activity, which opens an entry screen for an unapplied item or a maintenance screen for
 * that one item. Rows of due items run a background thread that blinks their texts, stopped
 * through the holder's started flag. Rows are recycled through ViewHolder, so each bind must reset
 * whatever a previous item set.
 */
package com.almeren.cartracing;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.cartracing.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MaintainItemBaseAdapter extends BaseAdapter {
	public int rightMargin;
	public LayoutInflater inflater;
	Button button;
	public int showTag = 0;// 显示维护项目的Tag 0表示隐藏，1表示显示
	/**
	 * The owning activity: it supplies the inflater, the fragment loaders, and the runOnUiThread
	 * and isDestroyed calls used by the blink thread.
	 */
	MainPageActivity mc;

	MaintainItemBaseAdapter(MainPageActivity c) {
		mc = c;
		inflater = mc.getLayoutInflater();
	}

	@Override
	public int getCount() {
		// The row count follows the shared list, so notifyDataSetChanged is needed after that list
		// changes.
		return StaticValueClass.maintainItemInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	Handler handler = new Handler();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.maintain_item_layout1, null);
			holder = new ViewHolder();
			holder.tagCheckBox = (CheckBox) convertView.findViewById(R.id.tagCheckBox);
			holder.maintainItemName = (TextView) convertView.findViewById(R.id.maintainItemName);
			holder.lefeMilesPercent = (TextView) convertView.findViewById(R.id.leftMilesPercent);
			holder.leftTime = (TextView) convertView.findViewById(R.id.leftTime);
			holder.leftBar = (ProgressBar) convertView.findViewById(R.id.leftMilesBar);
			// position is set only when the row is created, so after recycling it can differ from
			// the bound item.
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (showTag == 0)
			holder.tagCheckBox.setVisibility(View.GONE);
		else {
			holder.tagCheckBox.setVisibility(View.VISIBLE);
			// This setChecked runs before the new listener is attached below, so on a recycled row
			// it can fire the listener left from the row's previous item.
			if (StaticValueClass.maintainItemInfos.get(position).isTicked())
				holder.tagCheckBox.setChecked(true);
			else
				holder.tagCheckBox.setChecked(false);
		}
		holder.maintainItemName.setText(StaticValueClass.maintainItemInfos.get(position).itemName);
		holder.applyMark = StaticValueClass.maintainItemInfos.get(position).applymark;
		// pos is captured for the listeners, which look the item up again in the shared list when
		// they fire.
		final int pos = position;
		holder.tagCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only changes made while the checkbox is shown on screen change mTag: ticked sets
				// 1, unticked sets 0.
				if (buttonView.isShown()) {
					Log.d("tagCheckBox onCheckedChanged", "pos:" + pos + " check:" + isChecked);
					if (isChecked)
						StaticValueClass.maintainItemInfos.get(pos).mTag = 1;
					else
						StaticValueClass.maintainItemInfos.get(pos).mTag = 0;
					Log.d("tagCheckBox onCheckedChanged", "name:"
							+ StaticValueClass.maintainItemInfos.get(pos).itemName + "  tag:"
							+ StaticValueClass.maintainItemInfos.get(pos).mTag);
				}
			}
		});
		//设置维护项进度条的单击事件，单击Bar进入相应的维护页面
		holder.leftBar.setOnClickListener(new View.OnClickListener() {
			//除了小进度条之外，其他的视图控件
			Button tagBtn;//选择标签按钮
			Button noteBtn;
			Button cancelBtn;//取消按钮
			Button updBtn;//更新按钮			
			//普通完全显示视图
			TextView textcurrentMiles;//当前小图显示不全的圈数文本控件，在完整显示视图中显示
			EditText intervalYear;//完整显示视图中的寿命限制控件，显示为输入文本框
			TextView textInterval;//完整显示视图中的寿命限制文本控件，显示为普通文本
			TextView textDate;//使用时间文本控件，按照设定的时间设置默认值
			Button maintainDate;//最后一次维护时间编辑文本控件
			DatePickerDialog maintainDateDiag;//日期选择对话框
			TextView textDateInfo;//起始使用时间
			MilesInputEditText lifeMiles;//使用寿命输入文本框
			MilesInputEditText currentMiles;//当前使用里程输入文本框
			RelativeLayout lifeMilesSetView;//寿命里程设置视图
			RelativeLayout currentMilesView;//当前里程设置视图
			RelativeLayout subtitlesView;//进度条视图
			RelativeLayout timeMaintainView;//保养时间设置视图
			RelativeLayout attachView;//附加视图
			CheckBox cancelCheck;//针对已经维护过的项目选择取消按钮对应的确认选框
			TextView itemDetails;//维护项目细节文本框
			ListView maintainRecordList;//保养记录列表
			int lastMiles = 0;
			String recentMInfo = "最近保养项目: ";
			String lastMilesMsg = "";
			String addMilesMsg = "";
			TextView titleText;//添加窗口的标题
			DecimalFormat decimalFormat = new DecimalFormat("###,###,###");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/M/d");
			@Override
			public void onClick(View v) {
				MaintainItem item = StaticValueClass.maintainItemInfos.get(pos);
				if (item.applymark == 0) {
					// 如果未对车辆应用过当前项目则进入添加维护项目录入界面
					// 获得当前车辆的里程
					Log.d("#aaaaa", "miles:" + StaticValueClass.currentCar.currentMiles);
					// maxMiles takes the car's current mileage before the entry screen opens for
					// an item not yet applied.
					item.maxMiles = StaticValueClass.currentCar.currentMiles;
					Log.d("#aabba", "miles:" + item.maxMiles);
					mc.loadNewMaintainItemFragment(item, mc);
					return;
				}
				// 执行维护
				ArrayList<MaintainItem> items = new ArrayList<MaintainItem>();
				items.add(item);
				mc.loadMaintainFragment(items);
			}

		});
		// An unapplied item shows a prompt, an empty bar and no checkbox even when showTag is set,
		// and clearing started stops any blink loop left from the row's previous item.
		if (holder.applyMark == 0) {
			holder.lefeMilesPercent.setText("请点击设定");
			holder.leftTime.setText("");
			holder.leftBar.setProgress(0);
			holder.tagCheckBox.setVisibility(View.GONE);
			holder.started = false;
		} else {
			holder.safeMiles = StaticValueClass.maintainItemInfos.get(position).safeMiles;
			holder.leftPercent = StaticValueClass.maintainItemInfos.get(position).leftPercent;
			// Bar and text show leftPercent, which MaintainItem keeps at 5 or above once an item
			// is applied.
			holder.leftBar.setProgress(holder.leftPercent);
			holder.lefeMilesPercent.setText(holder.leftPercent + "%");
			if (StaticValueClass.maintainItemInfos.get(position).intervalYear > 0)
				holder.leftTime.setText(StaticValueClass.maintainItemInfos.get(position).leftDays + "天");
			else
				holder.leftTime.setText("");
			// setTag gives -1 to items due by mileage or by time; an item the user ticked holds 1
			// and does not blink.
			if (StaticValueClass.maintainItemInfos.get(position).mTag == -1) {
				// Only items with under 200 laps left swap the percent for the urgent text; items
				// due only by time keep their percentage.
				if (holder.safeMiles < 200)
					holder.lefeMilesPercent.setText("请速保养!");
				// Each holder runs one blink loop that switches the texts between white and red
				// every 500 ms while started is true and the activity is not destroyed. Rebinding the
				// holder to an unapplied or non-due item sets started to false, which ends the loop
				// and restores white.
				if (!holder.started) {
					final ViewHolder holder1 = holder;
					new Thread(new Runnable() {
						int flag = 0;

						public void run() {
							holder1.started = true;
							while (holder1.started && !mc.isDestroyed()) {
								mc.runOnUiThread(new Runnable() {
									public void run() {
										holder1.leftTime.setTextColor(Color.WHITE);
										holder1.lefeMilesPercent.setTextColor(Color.WHITE);
									}
								});
								try {
									Thread.sleep(500);
								} catch (Exception e) {
									e.printStackTrace();
								}
								mc.runOnUiThread(new Runnable() {
									public void run() {
										// If started was cleared during the first sleep, this step
										// paints white instead of red, so a stopped loop does not
										// end on red.
										if (!holder1.started) {
											holder1.leftTime.setTextColor(Color.WHITE);
											holder1.lefeMilesPercent.setTextColor(Color.WHITE);
										} else {
											holder1.leftTime.setTextColor(Color.RED);
											holder1.lefeMilesPercent.setTextColor(Color.RED);
										}
									}
								});
								try {
									Thread.sleep(500);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							mc.runOnUiThread(new Runnable() {
								public void run() {
									holder1.leftTime.setTextColor(Color.WHITE);
									holder1.lefeMilesPercent.setTextColor(Color.WHITE);
								}
							});
						}
					}).start();
				}
			} else {
				// An applied item that isn't due stops any blink loop left on this holder.
				holder.started = false;
			}
		}
		return convertView;
	}

	// 对于视图优化的holder
	static class ViewHolder {
		/**
		 * Read and written by both the UI thread and the blink thread; true while a blink loop
		 * runs for this holder.
		 */
		public boolean started = false;
		public CheckBox tagCheckBox;
		public TextView maintainItemName;
		public TextView lefeMilesPercent;
		public TextView leftTime;
		public ProgressBar leftBar;
		public int position;
		public int applyMark;
		public int leftPercent;
		public int safeMiles;
	}
}
