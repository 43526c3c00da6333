/*
 * Shows one settings row per MaintainItem and recycles row views through ViewHolder. Each change
 * is written back into the item at the bound position: the apply state into applymark, miles into
 * latestUpdatedMiles and lifeMiles, the picked date into latestUpdatedDate and the interval into
 * intervalYear. On every bind the row is refilled from its item. The text watchers of the previous
 * item are removed before new ones are added, so a recycled row edits only the item it now shows.
 * The context must be an Activity, because getView gets its LayoutInflater from one.
 */
package com.almeren.cartracing.adapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MaintainItem;
import com.almeren.cartracing.MilesInputEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RNcarSetAdapter extends BaseAdapter {
	Context mc;
	int flag;
	/**
	 * The date dialog opened most recently; its done button reads the picker from this field when
	 * pressed.
	 */
	DatePickerDialog maintainDateDiag;
	List<MaintainItem> items;
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/M/d");
	Date currentDate = new Date();

	/**
	 * Caches one row's views and the three watchers last attached to its miles, life-miles and
	 * interval fields, so the next bind can remove them.
	 */
	static class ViewHolder {
		public TextView itemName;
		public EditText intervalYears;
		public TextView itemDetail;
		public RelativeLayout latestUpdMilesView;
		public RelativeLayout lifeMilesView;
		public Button tagBtn;
		public Button maintainDate;
		public MilesInputEditText lastestMiles;
		public MilesInputEditText lifeMiles;
		public CheckBox applyCheck;
		public TextView textDate;
		public TextView textInterval;
		TextWatcher milesWatcher, lifeWatcher, intervalWatcher;
		int position;
	}

	public RNcarSetAdapter(Context context, List<MaintainItem> items, int flag) {
		this.mc = context;
		this.items = items;
		this.flag = flag;
	}

	/**
	 * Replaces the list that getCount and getView use; watchers already attached index into this
	 * field, so from then on they write into the new list.
	 */
	public void setData(List<MaintainItem> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	/**
	 * Row ids are the positions themselves.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A row is inflated and its views looked up only when no recycled view is given; otherwise
		// the holder cached in the tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			LayoutInflater liOne = ((Activity) mc).getLayoutInflater();
			convertView = liOne.inflate(R.layout.register_newcar_setitem, null);
			viewHolder.position = position;
			viewHolder.tagBtn = (Button) convertView.findViewById(R.id.tagBtn);
			viewHolder.applyCheck = (CheckBox) convertView
					.findViewById(R.id.applyCheck);
			viewHolder.itemName = (TextView) convertView
					.findViewById(R.id.itemName);
			viewHolder.itemDetail = (TextView) convertView
					.findViewById(R.id.itemDetails);
			viewHolder.lastestMiles = (MilesInputEditText) convertView
					.findViewById(R.id.latestMiles);
			viewHolder.lifeMiles = (MilesInputEditText) convertView
					.findViewById(R.id.lifeMiles);
			viewHolder.latestUpdMilesView = (RelativeLayout) convertView
					.findViewById(R.id.latestUpdMilesView);
			viewHolder.lifeMilesView = (RelativeLayout) convertView
					.findViewById(R.id.lifeMilesView);
			viewHolder.textDate = (TextView) convertView
					.findViewById(R.id.textDate);
			viewHolder.textInterval = (TextView) convertView
					.findViewById(R.id.textInterval);
			viewHolder.maintainDate = ((Button) convertView
					.findViewById(R.id.maintainDate));
			viewHolder.intervalYears = ((EditText) convertView
					.findViewById(R.id.intervalYears));
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// apply or cancel以及其他项目的变更都记录在items里面
		if (items.get(position).applymark <= 0) {
			viewHolder.applyCheck.setText("  应用");
		} 
		else {
			viewHolder.applyCheck.setText("  取消");
		}

		// Only an item with a positive interval shows its stored date; any other item shows a
		// prompt to set one.
		if (items.get(position).intervalYear > 0) {
			viewHolder.maintainDate.setText(items.get(position).latestUpdatedDate);
		} 
		else {
			viewHolder.maintainDate.setText("点击设定");
		}
					
		// The listeners below close over this final holder and over the final position, so each
		// one acts on the item bound at this call.
		final ViewHolder boundHolder = viewHolder;
		// A recycled row shows this item's own tick (-2: an unapplied item ticked to apply); the
		// listener of the item it showed before goes first, so the reset changes no item.
		viewHolder.applyCheck.setOnCheckedChangeListener(null);
		viewHolder.applyCheck.setChecked(items.get(position).applymark == -2);

		//折叠按钮，控制详细介绍的可见和不可见
		viewHolder.tagBtn.setOnClickListener(new View.OnClickListener() {
			// Each click flips the detail text between shown and gone and switches the button
			// image to match.
			public void onClick(View v) {
				if (boundHolder.itemDetail.getVisibility() == View.GONE) {
					boundHolder.itemDetail.setVisibility(View.VISIBLE);
					boundHolder.tagBtn.setBackgroundResource(R.drawable.open_mark);
				} 
				else {
					boundHolder.itemDetail.setVisibility(View.GONE);
					boundHolder.tagBtn.setBackgroundResource(R.drawable.close_mark);
				}
			}
		});
		
		//应用或取消按钮
		viewHolder.applyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The label is set from applymark at bind time and read here at click time. For an
				// applied item, checking subtracts 8 and unchecking adds it back, so 1 goes to -7
				// and back to 1. For an unapplied item, checked sets -2 and unchecked sets -1.
				if (boundHolder.applyCheck.getText().toString().equals("  取消")) {
					if (isChecked) {
						items.get(position).applymark -= 8;
					} 
					else {
						items.get(position).applymark += 8;
					}
				} 
				else {
					if (isChecked) {
						items.get(position).applymark = -2;
					} 
					else {
						items.get(position).applymark = -1;
					}
				}
			}
		});
		
		// Name and details are set as text on each bind, so a recycled row never keeps the
		// previous item's.
		viewHolder.itemName.setText(items.get(position).itemName);
		viewHolder.itemDetail.setText(items.get(position).itemDetails);

		// Stored miles go only into the hint, so binding does not change the field text and fires
		// no watcher.
		viewHolder.lastestMiles.setHint(Integer.toString(items.get(position).latestUpdatedMiles));
		// A recycled row first drops the watchers of the item it showed before.
		viewHolder.lastestMiles.removeTextChangedListener(viewHolder.milesWatcher);
		//最近一次更换、保养、检查时公里数
		viewHolder.lastestMiles.addTextChangedListener(viewHolder.milesWatcher = new TextWatcher() {
			int mPos;
			MilesInputEditText lastestMiles;
			
			{
				this.mPos = boundHolder.position;
				this.lastestMiles = boundHolder.lastestMiles;
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			public void afterTextChanged(Editable s) {
				// Every call stores the field's miles, so an emptied field gives back the hint's.
				items.get(position).latestUpdatedMiles = lastestMiles.getMiles();
			}
		});

		// Life miles follow the same hint and watcher swap and land in the item's lifeMiles.
		viewHolder.lifeMiles.setHint(Integer.toString(items.get(position).lifeMiles));
		viewHolder.lifeMiles.removeTextChangedListener(viewHolder.lifeWatcher);
		viewHolder.lifeMiles.addTextChangedListener(viewHolder.lifeWatcher = new TextWatcher() {
			int mPos;
			MilesInputEditText lifeMiles;
			
			{
				this.mPos = boundHolder.position;
				this.lifeMiles = boundHolder.lifeMiles;
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			public void afterTextChanged(Editable s) {
				items.get(position).lifeMiles = lifeMiles.getMiles();
			}
		});
		
		
         //点击按钮弹出日期选择的dialog

        //现在
        final Calendar c = Calendar.getInstance();
         
        //日期选择事件监听
        DatePickerDialog.OnDateSetListener odsl = new DatePickerDialog.OnDateSetListener() {
            // Picking a date does nothing here; the date is read from the picker only when the
            // done button is pressed.
            public void onDateSet(DatePicker picker, int year, int month, int day) {
            }
        };
        viewHolder.maintainDate.setOnClickListener(new View.OnClickListener() {
        	private DatePicker datePicker;
        	
        	// Each click builds a new dialog, opens it on the date taken when this row was bound,
        	// and keeps it in the shared field.
        	public void onClick(View v) {
                maintainDateDiag = new DatePickerDialog(mc, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, odsl, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));                		
                // The done button writes the date as year/month/day without zero padding.
                // DatePicker months count from 0, so month index 2 and day 5 give Y/3/5. That same
                // string is copied into the item, so the row text and the item match.
                maintainDateDiag.setButton2("完成", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						boundHolder.maintainDate.setText(new StringBuilder().append(maintainDateDiag.getDatePicker().getYear()).append("/")
				                .append(maintainDateDiag.getDatePicker().getMonth()+1).append("/")
				                .append(maintainDateDiag.getDatePicker().getDayOfMonth()).toString());
						items.get(position).latestUpdatedDate = boundHolder.maintainDate.getText().toString();
					}
				});
                // Cancel closes the dialog and leaves both the row text and the item unchanged.
                maintainDateDiag.setButton("取消", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
					}
				});
                maintainDateDiag.show();
            }
        });
       
		// The interval shows as a hint rounded to a whole number, e.g. 2.0 as 2 and 1.4 as 1.
		viewHolder.intervalYears.setHint(String.format("%.0f", items.get(position).intervalYear));
		 viewHolder.intervalYears.removeTextChangedListener(viewHolder.intervalWatcher);
		 viewHolder.intervalYears.addTextChangedListener(viewHolder.intervalWatcher = new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void afterTextChanged(Editable s) {
				// Every change is stored; an emptied field, or one holding only the point a decimal
				// begins with, keeps the last value.
				if(s.length() > 0 && !s.toString().equals("."))
					items.get(position).intervalYear = Float.parseFloat(boundHolder.intervalYears.getText().toString());
				}
		 });

		 // Insurance and inspection rows relabel the date and interval and hide the life-miles
		 // block. Every other item restores the default labels and shows the block again, which a
		 // recycled row needs after it has shown one of those two.
		 if(items.get(position).itemName.equals("车险")){
			 viewHolder.textDate.setText("车险生效日期");
			 viewHolder.textInterval.setText("保险期");
			 
			 viewHolder.lifeMilesView.setVisibility(View.GONE);
		 }
		 else if(items.get(position).itemName.equals("检车")){
			 viewHolder.textDate.setText("上次检车日期");
			 viewHolder.textInterval.setText("检车周期");
			 
			 viewHolder.lifeMilesView.setVisibility(View.GONE);
		 }
		 else{
			 viewHolder.textDate.setText("保养日期");
			 viewHolder.textInterval.setText("时间间隔");
			 
			 viewHolder.lifeMilesView.setVisibility(View.VISIBLE);
		 }
		return convertView;
	}
}
