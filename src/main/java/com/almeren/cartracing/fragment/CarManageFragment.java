/*
 * Shows an edit form for one of the cars held in StaticValueClass.cars and writes changes back
 * through the activity's maintainItemDB. Picking a car in carsSpinner fills the form and loads
 * that car's maintenance items via setEditView, and "finishEdit" copies the form back into the
 * same Car object before saving it and its items. Delete and restore move cars within the shared
 * cars list, and the code reads that list as active cars in the first carNum slots followed by
 * deleted ones. Every button handler that uses currentEditCar needs setEditView to have run first.
 */
package com.almeren.cartracing.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.AreaAdapter;
import com.almeren.cartracing.Car;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MaintainItem;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.CarsColorsAdapter;
import com.almeren.cartracing.adapter.RNcarSetAdapter;
import com.almeren.cartracing.utils.LicenseEditText;
import com.almeren.cartracing.utils.MySpinner;
import com.almeren.cartracing.utils.NotScrolledListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class CarManageFragment extends Fragment implements NewMaintainItemFragment.FinishNewMaintainItemListener{
	private Button backBtn;
	public ScrollView editSubView;
	public RelativeLayout fixedView;
	AreaAdapter areaAdapter;
	CarsColorsAdapter carsColorsAdapter;
	ArrayAdapter<String> adapter;
	ArrayList<MaintainItem> items;
	RNcarSetAdapter rNcarSetAdapter;
	private MySpinner carsSpinner;
	private Button deleteBtn;
	private Button editBtn;
	boolean enableEdit;
	EditText carLicense,carEngineNumber;
	Button registerDateBtn,insuranceDateBtn,maintainItemsSetBtn,finishBtn;
	Button maintainItemsAddBtn;
	Car currentEditCar;
	TextView editCarLicense;
	ImageView imageView;
	Spinner areaSpinner,registerDateSpinner,carColorSpinner,insuranceSpinner;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/M/d");
	DatePickerDialog checkCarDateDiag, carInsuranceDateDiag;
	DatePickerDialog.OnDateSetListener listener;
	/**
	 * State for the license TextWatcher: 0 means a fresh user edit, 1 means the watcher's own
	 * clear() is being reported, and 2 means its own re-append is being reported.
	 */
	int changeCase=0;
	/**
	 * Uppercased copy of the license text, taken in state 0 and written back in state 1.
	 */
	String srString="";
	/**
	 * Set once the separator "·" has been added after a single area letter; the next one-letter
	 * edit then empties the field instead.
	 */
	boolean pointed=false;
	/**
	 * Read once, when the fragment is created, so both date pickers always open on that day, not
	 * on the date already shown on the button.
	 */
	final Calendar cal = Calendar.getInstance();
	MainPageActivity ma;
	View leftView;
	private ImageView spinner_icon;
	private NotScrolledListView maintainItemsListView;// 保养项目列表控件

	/**
	 * Keeps the host activity, used as the Context for views and dialogs and as the source of
	 * carsBaseAdapter, maintainItemDB and navigation calls.
	 */
	public CarManageFragment(MainPageActivity mainActivity){
		super();
		ma = mainActivity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		leftView = inflater.inflate(R.layout.car_management_layout, container,false);
		fixedView = (RelativeLayout) leftView.findViewById(R.id.fixedView);
		editSubView = (ScrollView) leftView.findViewById(R.id.editSubView);
		editCarLicense=(TextView) leftView.findViewById(R.id.editCarLicense);
		carLicense = (EditText)leftView.findViewById(R.id.carLicenseNumber);
		carEngineNumber = (EditText)leftView.findViewById(R.id.newCarEngineNumber);
		registerDateBtn = (Button)leftView.findViewById(R.id.registerDateBtn);
		finishBtn=(Button) leftView.findViewById(R.id.finishBtn);
		insuranceDateBtn = (Button)leftView.findViewById(R.id.insuranceDateBtn);
		maintainItemsSetBtn=(Button) leftView.findViewById(R.id.maintainItemsSetBtn);
		maintainItemsAddBtn=(Button) leftView.findViewById(R.id.maintainItemsAddBtn);
		areaSpinner=(Spinner) leftView.findViewById(R.id.areaSpinner);
		registerDateSpinner=(Spinner) leftView.findViewById(R.id.registerDateSpinner);
		carColorSpinner=(Spinner) leftView.findViewById(R.id.carColorSpinner);
		insuranceSpinner=(Spinner) leftView.findViewById(R.id.insuranceSpinner);
		// 车辆归属地地域选择器
		areaAdapter = new AreaAdapter(ma);
		carsColorsAdapter=new CarsColorsAdapter(ma);
		areaSpinner.setAdapter(areaAdapter);
		// Both period spinners share one adapter over StaticValueClass.yearPers, so their
		// positions index the same array; setEditView and finishEdit store those positions as
		// carInspectDivider and insuranceDivider.
		adapter = new ArrayAdapter<String>(ma, R.layout.areaword, StaticValueClass.yearPers);
		adapter.setDropDownViewResource(R.layout.areaword);
		registerDateSpinner.setAdapter(adapter);
		insuranceSpinner.setAdapter(adapter);
		carColorSpinner.setAdapter(carsColorsAdapter);
		// 主页面返回按钮
		backBtn = (Button) leftView.findViewById(R.id.backBtn);
		editBtn = (Button) leftView.findViewById(R.id.editBtn);
		deleteBtn = (Button) leftView.findViewById(R.id.deleteBtn);
		carsSpinner = (MySpinner) leftView.findViewById(R.id.carsSpinner);
		spinner_icon = (ImageView) leftView.findViewById(R.id.spinner_icon);
		maintainItemsListView = (NotScrolledListView) leftView.findViewById(R.id.maintainItemsListView);
		// Until setEditView runs, the list shown is the shared StaticValueClass.maintainItemInfos;
		// setEditView then replaces it with the rows read for the chosen car.
		items = StaticValueClass.maintainItemInfos;
		rNcarSetAdapter=new RNcarSetAdapter(ma, items, 1);
		maintainItemsListView.setAdapter(rNcarSetAdapter);
		maintainItemsListView.setCacheColorHint(Color.TRANSPARENT);
		// Same "yyyy/M/d" form that the date dialogs write, so the placeholder text matches a
		// picked date.
		String currentDate = dateFormat.format(new Date());
		Log.d("CarManageFragment", "currentDate:" + currentDate);
		registerDateBtn.setText(currentDate);
		insuranceDateBtn.setText(currentDate);
		carsSpinner.setAdapter(ma.carsBaseAdapter);
		carsSpinner.setArrow(spinner_icon);
		carsSpinner.setCarManageFragment(this);
		carsSpinner.initPopupWindow(ma);
		carsSpinner.setSelection(StaticValueClass.currentCarIndex);
		carsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View tview,
					int position, long id) {
				spinner_icon.setImageResource(R.drawable.spinner);
				// The entry at index carNum loads nothing; any other position loads
				// StaticValueClass.cars.get(position) into the form.
				if(position != StaticValueClass.carNum){
					setEditView(StaticValueClass.cars.get(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ma.onBackPressed();
			}
		});
		editBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ma);  
                builder.setTitle("更改车辆信息？");  
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                  
                    @Override  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                        finishEdit();	
                    }  
                });  
                builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {  
                    
                    @Override  
                    public void onClick(DialogInterface dialog, int whichButton) {  
                        
                    }  
                });  
                builder.show(); 
			
			}
		});
		deleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder delDialog = new AlertDialog.Builder(
						ma);
				// Reads currentEditCar at click time, so a car must already have been loaded by
				// setEditView.
				delDialog.setTitle("删除" + currentEditCar.carLicense)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										currentEditCar.flag = 0;
										ma.maintainItemDB.deleteOneCar(currentEditCar); // database flag 0, carNum--
										// Removing and re-adding moves the deleted car to the end
										// of the list, behind the active cars, where
										// restoreDeletedCar searches from index carNum.
										StaticValueClass.cars.remove(currentEditCar);
										StaticValueClass.cars.add(currentEditCar);
										// With no active cars left, the activity is sent to the
										// create-car screen instead of choosing a new current car.
										if(StaticValueClass.carNum == 0){
											ma.loadCreateNewCarFragment();
										}else {
											// Only when the deleted car was the current one does
											// the first list entry become current and the tracing
											// view and activity spinner get refreshed.
											if(currentEditCar.carCode == StaticValueClass.currentCar.carCode){ // 如果删除的是当前车辆
												StaticValueClass.currentCarIndex = 0;
												StaticValueClass.currentCar = StaticValueClass.cars.get(StaticValueClass.currentCarIndex);
												ma.freshTracingInfo();
												
												ma.carsSpinner.setSelection(StaticValueClass.currentCarIndex);
											}
										}
										
										ma.carsBaseAdapter.notifyDataSetChanged();

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});		
		
		maintainItemsSetBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the maintenance list between shown and GONE; items are not reloaded
				// here.
				if(maintainItemsListView.getVisibility()==View.GONE){
					maintainItemsListView.setVisibility(View.VISIBLE);
				} else {
					maintainItemsListView.setVisibility(View.GONE);
				}
				
			}
		});		
		maintainItemsAddBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MaintainItem item = new MaintainItem();
				item.car_code = currentEditCar.carCode;
				item.maxMiles = currentEditCar.currentMiles;
				// Ids run from 1 without gaps, so the next id is the item count plus one. This needs
				// currentEditCar, which only setEditView sets.
				item.id = items.size() + 1;
				ma.loadNewMaintainItemFragment(item, CarManageFragment.this);
			}
		});		
		// The limit of 7 also covers the "·" that the watcher inserts, since it is a character in
		// the field.
		InputFilter[] filterArray = {new InputFilter.LengthFilter(7)};
		carLicense.setFilters(filterArray);
		carLicense.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The watcher edits its own Editable, which calls afterTextChanged again, so
				// changeCase drives three passes per user edit. Typing "a" into an empty field:
				// pass 0 stores "A", sets state 1 and clears; pass 1 sets state 2 and, since "A"
				// has one character and no dot yet, appends "A·"; pass 2 resets to 0. Deleting
				// that dot leaves "A", and pass 1 then finds pointed true and empties the field.
				if(changeCase == 0){
					srString = s.toString().toUpperCase();
					Log.d("afterTextChanged", "0  srString: " + srString);
					// An empty result keeps state 0, so no re-append pass follows.
					if(s.toString().equals("")){
						changeCase=0;	
					} else {
						changeCase=1;
					}
					s.clear();
				} else if(changeCase == 1){
					// Set before appending so the callback raised by append lands in the reset
					// branch rather than appending again.
					changeCase = 2;			
					Log.d("afterTextChanged", "1  srString: " + srString + " pointed:" + pointed);
					if(srString.length() == 1){
						if(!pointed){
							srString = srString + "·";
							pointed = true;
							s.append(srString);
						} else {
							pointed = false;
							// setText also raises the watcher, which is then in state 2 and only
							// resets to 0.
							carLicense.setText("");
						}
					} else {
						s.append(srString);
					}
					
				} else {
					Log.d("afterTextChanged", "2  srString: " + srString);
					changeCase=0;
				}

			}
		});
		// The date-set callback does nothing; the chosen date reaches the buttons only through the
		// "完成" button handlers below.
		listener = new OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
			}
		};
		registerDateBtn.setOnClickListener(new OnClickListener() {
			DatePicker datePicker; 
			@Override
			public void onClick(View v) {
				checkCarDateDiag = new DatePickerDialog(ma, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));			
				checkCarDateDiag.setButton2("完成", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months start at 0, so 1 is added; month index 2 with day 5
						// gives ".../3/5", matching dateFormat.
						registerDateBtn.setText(checkCarDateDiag.getDatePicker().getYear()+"/"
								+(checkCarDateDiag.getDatePicker().getMonth()+1)+"/"+checkCarDateDiag.getDatePicker().getDayOfMonth());
					}
				});
				checkCarDateDiag.setButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				checkCarDateDiag.show();

			}
		});
		insuranceDateBtn.setOnClickListener(new OnClickListener() {
			DatePicker datePicker; 
			@Override
			public void onClick(View v) {
				carInsuranceDateDiag = new DatePickerDialog(ma, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));			
				carInsuranceDateDiag.setButton2("完成", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same conversion as the register date: zero-based month plus 1, written
						// as year/month/day.
						insuranceDateBtn.setText(carInsuranceDateDiag.getDatePicker().getYear()+"/"
								+(carInsuranceDateDiag.getDatePicker().getMonth()+1)+"/"+carInsuranceDateDiag.getDatePicker().getDayOfMonth());
					}
				});
				carInsuranceDateDiag.setButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				carInsuranceDateDiag.show();

			}
		});
		finishBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishEdit();
				
			}
		});
		return leftView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pausing has the activity reload car data and sets the shared adapter's location flag to
		// 1; onStart sets it to 2.
		ma.getCarInfo();
		ma.carsBaseAdapter.setLocationFlag(1);
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStart() {
		super.onStart();
		ma.carsBaseAdapter.setLocationFlag(2);
	}
	
	/**
	 * Fills every form field from carInfo and makes it the car that the edit, delete, add-item and
	 * finish handlers act on. The license is split into its first character, matched against
	 * StaticValueClass.areaWord to pick the area spinner entry, and the remainder, which goes into
	 * the license field. Setting that field runs the TextWatcher, which uppercases the text. Date
	 * buttons show "点击设定" when the stored date is null or empty, and a divider of 0 or less
	 * selects position 0.
	 */
	public void setEditView(Car carInfo){
		currentEditCar=carInfo;
		String areaWord = carInfo.carLicense.substring(0, 1);
		int i = 0;
		for(;i < StaticValueClass.areaWord.length; i++){
			if(StaticValueClass.areaWord[i].equals(areaWord)){
				break;
			}
		}		areaSpinner.setSelection(i);
		editCarLicense.setText("编辑车辆:"+carInfo.carLicense);
		carLicense.setText(carInfo.carLicense.substring(1));		
		carEngineNumber.setText(carInfo.carEngineNumber);
		// A colour that is not one of the tags (a custom one) shows as the last entry, "自定义".
		int colorIndex = Arrays.asList(StaticValueClass.carColorsTags).indexOf(carInfo.carColor);
		carColorSpinner.setSelection(colorIndex < 0 ? StaticValueClass.carColorsTags.length - 1 : colorIndex);
		if(carInfo.registerDate != null && !carInfo.registerDate.equals("")){
			registerDateBtn.setText(carInfo.registerDate);
		} else {
			registerDateBtn.setText("点击设定");
		}
		
		if(carInfo.carInspectDivider > 0){
			registerDateSpinner.setSelection(carInfo.carInspectDivider);
		} else {
			registerDateSpinner.setSelection(0);
		}
		if(carInfo.insuranceDate != null && !carInfo.insuranceDate.equals("")){
			insuranceDateBtn.setText(carInfo.insuranceDate);
		} else {
			insuranceDateBtn.setText("点击设定");
		}
		if(carInfo.insuranceDivider >0){
			insuranceSpinner.setSelection(carInfo.insuranceDivider);
		} else {
			insuranceSpinner.setSelection(0);
		}
		// The item list is reloaded from the database for this car, replacing whatever list was
		// shown before.
		items = ma.maintainItemDB.getMaintainItems(carInfo.carCode);
		rNcarSetAdapter.setData(items);
		rNcarSetAdapter.notifyDataSetChanged();
	}
	/**
	 * Copies the form back into currentEditCar and saves it. The license is rebuilt as the
	 * selected area word plus the field text. A date and its period are stored only when the
	 * button no longer shows "点击设定" and the period position is above 0; otherwise the old values
	 * stay. The car is saved before the items are checked, so a rejected item leaves the car
	 * updated but no item saved.
	 */
	private void finishEdit() {
		currentEditCar.carLicense = StaticValueClass.areaWord[areaSpinner.getSelectedItemPosition()] 
				+ carLicense.getText().toString();			
		currentEditCar.carEngineNumber = carEngineNumber.getText().toString();
		// "自定义" keeps the car's own colour.
		if(carColorSpinner.getSelectedItemPosition() < StaticValueClass.carColorsTags.length - 1){
			currentEditCar.carColor = StaticValueClass.carColorsTags[carColorSpinner.getSelectedItemPosition()];
		}
		if(!registerDateBtn.getText().toString().equals("点击设定")
				&& registerDateSpinner.getSelectedItemPosition() > 0){
			currentEditCar.registerDate = registerDateBtn.getText().toString();
			currentEditCar.carInspectDivider = registerDateSpinner.getSelectedItemPosition();
		}
		if(!insuranceDateBtn.getText().toString().equals("点击设定")
				&& insuranceSpinner.getSelectedItemPosition() > 0){
			currentEditCar.insuranceDate = insuranceDateBtn.getText().toString();	
			currentEditCar.insuranceDivider = insuranceSpinner.getSelectedItemPosition();
		}	
		int i;
		// Raises the car's mileage to the highest latestUpdatedMiles among its items; with miles
		// 1200 and items at 900 and 1500, currentMiles becomes 1500.
		for(i = 0;i < items.size(); i++){
			if(items.get(i).latestUpdatedMiles > currentEditCar.currentMiles){
				currentEditCar.currentMiles = items.get(i).latestUpdatedMiles;
			}
		}
			
		ma.maintainItemDB.updateCarInfo(currentEditCar);
		for(i = 0;i < items.size(); i++){
			// An item with a yearly interval must have a real date; the first item without one
			// shows a toast and stops before any item is saved.
			if(items.get(i).intervalYear > 0 && (items.get(i).latestUpdatedDate == null
					|| items.get(i).latestUpdatedDate.equals("")
					|| items.get(i).latestUpdatedDate.equals("点击设定"))){
				Toast.makeText(ma, items.get(i).itemName+"保养日期设定有误！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Recomputes each item against the car mileage found above, passing its own last
			// miles, life, date and interval back in.
			items.get(i).edit( currentEditCar.currentMiles, items.get(i).latestUpdatedMiles,
					items.get(i).lifeMiles, items.get(i).latestUpdatedDate, items.get(i).intervalYear);
		}
	
		if(i == items.size()){
			ma.maintainItemDB.updateMaintainItems(currentEditCar.carCode, items);
		}
		// Only edits to the current car refresh the activity's tracing display.
		if(currentEditCar.carCode == StaticValueClass.currentCar.carCode){ // 如果修改的是当前车辆
			ma.freshTracingInfo();
		}
		
	}
	
	/**
	 * Offers to bring back a deleted car by license. Deleted cars sit at positions carNum and
	 * above in StaticValueClass.cars, so a list size equal to carNum means there is nothing to
	 * restore.
	 */
	public void restoreDeletedCar(){
		if(StaticValueClass.cars.size() == StaticValueClass.carNum){
			Toast.makeText(ma, "没有可恢复的数据!", Toast.LENGTH_SHORT).show();
		} else {
			// 弹出可填写车牌号的对话框
			View view = ma.getLayoutInflater().inflate(R.layout.carlicense_item, null);	
			// A local spinner with its own adapter over areaWord; it shadows the form's
			// areaSpinner field.
			final Spinner areaSpinner = (Spinner)view.findViewById(R.id.areaSpinner1);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String> (ma, 
					android.R.layout.simple_spinner_item, StaticValueClass.areaWord);
			areaSpinner.setAdapter(adapter);
			final LicenseEditText oldCarLicense = (LicenseEditText)view.findViewById(R.id.carLicenseNumber1);
			final AlertDialog tDialog = new AlertDialog.Builder(ma)
					.setTitle("恢复数据")
					.setMessage("输入车牌号，找回已删除车辆的数据。")
					.setView(view)
					.setNegativeButton("取消", 
							new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The license is matched exactly, area word plus typed text, against
							// deleted cars only, starting at index carNum.
							String license = areaSpinner.getSelectedItem().toString() + 
									oldCarLicense.getText().toString();
							int i = StaticValueClass.carNum;
							Car oneCar = null;
							for(;i < StaticValueClass.cars.size(); i++){
								if(StaticValueClass.cars.get(i).carLicense.equals(license)){
									oneCar=StaticValueClass.cars.get(i);
									break;
								}
							}if(i == StaticValueClass.cars.size()){
								Toast.makeText(ma, "没有找到匹配的车牌号!",
										Toast.LENGTH_SHORT).show();
								
							}else {
								StaticValueClass.carTracingDB.restoreOneCar(oneCar);
								StaticValueClass.cars.remove(i);
								// The index carNum-1 is read after restoreOneCar has run, and the
								// car is moved out of the deleted region to that position.
								StaticValueClass.cars.add(StaticValueClass.carNum-1, oneCar);
								oneCar.flag = 1;
								ma.carsBaseAdapter.notifyDataSetChanged();
								// When the restored car is the only active one, it becomes the
								// current car at spinner position 0 and the tracing view is
								// refreshed.
								if(StaticValueClass.carNum == 1){
									StaticValueClass.currentCar = oneCar;
									ma.carsSpinner.setSelection(0);
									ma.freshTracingInfo();										
								}
								ma.carsBaseAdapter.notifyDataSetChanged();
								
							}
						}
					})
					.create();
			tDialog.show();

		}
	}

	/**
	 * Called back by the new-item screen opened from maintainItemsAddBtn; the item is stored in
	 * the database first, then appended to the shown list and the adapter is told to redraw.
	 */
	@Override
	public void finishNewMaintainItem(MaintainItem item) {
		ma.maintainItemDB.insertMaintenanceItem(item);
		items.add(item);
		rNcarSetAdapter.notifyDataSetChanged();
	}
}
