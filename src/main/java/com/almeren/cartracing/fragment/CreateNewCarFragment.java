/*
 * Collects the details of a new car on one screen, checks them when the register button is
 * pressed, and saves the result as a new Car with a default set of maintenance items. The
 * constructor chains a brand, series and model fragment, and the model fragment calls
 * finishChooseBrand here, which closes all three and shows the choice read from StaticValueClass.
 * Saving writes to StaticValueClass, whose car list, count and current-car fields the activity
 * reads, and to the activity's maintainItemDB. onCreateView must run before finishChooseBrand,
 * because it binds the views and registers the listener. After saving, the controls are reset and
 * the fragment removes itself.
 */
package com.almeren.cartracing.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.AreaAdapter;
import com.almeren.cartracing.Car;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MaintainItem;
import com.almeren.cartracing.MilesInputEditText;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.CarsColorsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements ChooseNewCarBrandListener so the last fragment of the brand chain can report back to
 * this screen.
 */
public class CreateNewCarFragment extends Fragment implements CarModelFragment.ChooseNewCarBrandListener
{

	MainPageActivity ma;
	View view;
	Spinner areaSpinner, carColorSpinner, registerDateSpinner, insuranceSpinner;
	Button newCarBrandName, registerDateBtn, insuranceDateBtn, newCarRegisterBtn, newCarCancelBtn;
	ImageView newCarBrandMark;
	EditText newCarLicense;
	MilesInputEditText newCarCurrentMiles;
	
	public CarBrandFragment carBrandFragment;
	public CarSericeFragment carSericeFragment;
	public CarModelFragment carModelFragment;
	
	AreaAdapter areaAdapter;
	CarsColorsAdapter carsColorsAdapter;
	
	DatePickerDialog checkCarDateDiag, carInsuranceDateDiag;
	Dialog tSet;
	
	int offBottom = 0;
	int directFlag = 3;
	String carRegisterDate, carInsuranceDate;
	int newCarMiles = 0;
	/**
	 * State of the license TextWatcher: 0 means the next callback is a user edit, 1 means the
	 * field was just cleared and must be refilled, and 2 means the refill just happened, so the
	 * callback only resets to 0.
	 */
	int changeCase = 0;
	boolean editStatus = false;
	/**
	 * True while the field holds one character followed by the inserted "·". It lets the watcher
	 * tell a first typed character apart from a backspace over the dot.
	 */
	boolean pointed = false;

	int editCarIndex;
	int resNum;
	String license;
	/**
	 * Upper-cased copy of the license text, taken in state 0 and written back in state 1.
	 */
	String srString;
	
	SimpleDateFormat licenseFormat = new SimpleDateFormat("#·#####");
	
	public interface NewCarListener
	{
		
	}
	
	/**
	 * Builds the brand chooser chain up front. Each fragment gets a reference to the next, so
	 * brand leads to series and series leads to model, and all of them share the activity.
	 */
	public CreateNewCarFragment(MainPageActivity m)
	{
		ma = m;
		carBrandFragment = new CarBrandFragment(ma);
		carSericeFragment = new CarSericeFragment(ma);
		carBrandFragment.carSericeFragment = carSericeFragment;
		carModelFragment = new CarModelFragment(ma);
		carSericeFragment.carModelFragment = carModelFragment;
	}
	
	@Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.register_new_car, container, false);
		initRegisterNewCarLayout();
		// Registered on every view creation, so the model fragment's callback reaches this
		// instance and its current views.
		carModelFragment.setListener(this);
		return view;
	}

	private void initRegisterNewCarLayout()
	{
		newCarBrandName = (Button) view.findViewById(R.id.newCarBrandName);
		newCarBrandMark = (ImageView) view.findViewById(R.id.newCarBrandMark);
		newCarLicense = (EditText) view.findViewById(R.id.carLicenseNumber);
		newCarCurrentMiles = (MilesInputEditText) view.findViewById(R.id.currentMiles);
		registerDateBtn = (Button) view.findViewById(R.id.registerDateBtn);
		insuranceDateBtn = (Button) view.findViewById(R.id.insuranceDateBtn);
		newCarRegisterBtn = (Button) view.findViewById(R.id.newCarRegisterBtn);
		newCarCancelBtn = (Button) view.findViewById(R.id.newCarCancelBtn);
		areaSpinner = (Spinner) view.findViewById(R.id.areaSpinner);
		carColorSpinner = (Spinner) view.findViewById(R.id.carColorSpinner);
		registerDateSpinner = (Spinner) view.findViewById(R.id.registerDateSpinner);
		insuranceSpinner = (Spinner) view.findViewById(R.id.insuranceSpinner);
		
		areaAdapter = new AreaAdapter(ma);
		areaSpinner.setAdapter(areaAdapter);

		// The color list is static and is filled from carColorsTags only when it is empty. Custom
		// colors added below therefore survive while the process lives, and the tags are not
		// duplicated when the view is recreated. The if governs the whole for loop.
		if (StaticValueClass.carColorStrings.size() <= 0)
		for (String tag : StaticValueClass.carColorsTags)
		{
			StaticValueClass.carColorStrings.add(tag);
		}
		final ArrayAdapter<String> colorAdapter = new ArrayAdapter<>(ma, R.layout.areaword, StaticValueClass.carColorStrings);
		colorAdapter.setDropDownViewResource(R.layout.areaword);
		carColorSpinner.setAdapter(colorAdapter);
		
		// Both period spinners share one adapter over yearPers. Position 0 counts as no period in
		// the register checks and is stored as the divider.
		ArrayAdapter<String> dividerAdapter = new ArrayAdapter<>(ma, R.layout.areaword, StaticValueClass.yearPers);
		dividerAdapter.setDropDownViewResource(R.layout.areaword);
		registerDateSpinner.setAdapter(dividerAdapter);
		insuranceSpinner.setAdapter(dividerAdapter);
		
		carColorSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					Log.d("carColorSpinner", "hasfocus");
				} else
				{
					Log.d("carColorSpinner", "losefocus");
				}
			}
		});
		
		carColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The last color entry acts as a trigger: choosing it opens a dialog where the
				// user types a custom color.
				if (position == StaticValueClass.carColorStrings.size() - 1)
				{
					LayoutInflater inflater = (LayoutInflater) ma.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View carTypeSetting = inflater.inflate(R.layout.selfdefine_brand_layout, null);

					final TextView colorText = (TextView) carTypeSetting.findViewById(R.id.textModel);
					final EditText carModel = (EditText) carTypeSetting.findViewById(R.id.carModel);
					Button cancelBtn = (Button) carTypeSetting.findViewById(R.id.cancelBtn);
					Button okBtn = (Button) carTypeSetting.findViewById(R.id.okBtn);
					RelativeLayout brandView = (RelativeLayout) carTypeSetting.findViewById(R.id.brandView);
					RelativeLayout sericeView = (RelativeLayout) carTypeSetting.findViewById(R.id.sericeView);
					
					colorText.setText("颜色");

					final Dialog tDiag = new Dialog(ma, R.style.dialog_style);
					tDiag.setContentView(carTypeSetting);

					WindowManager.LayoutParams p = tDiag.getWindow().getAttributes(); // 获取对话框当前的参数值
					p.width = (int) (StaticValueClass.screenWidth * 0.8); // 宽度设置为屏幕的0.8
					
					tDiag.getWindow().setAttributes(p);
					
					// The shared dialog layout also holds brand and series rows; hiding them
					// leaves only the single text field.
					brandView.setVisibility(View.GONE);
					sericeView.setVisibility(View.GONE);
										
					tDiag.setTitle("自定义颜色");
					
					okBtn.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v)
						{
							// A non-empty entry is inserted just before the last position. The
							// trigger entry stays last, and the new color takes the index the
							// spinner already shows. An empty entry falls back to the first color.
							if(!carModel.getText().toString().equals(""))
								StaticValueClass.carColorStrings.add(StaticValueClass.carColorStrings.size()-1, carModel.getText().toString());
							else
								carColorSpinner.setSelection(0);
							
							colorAdapter.notifyDataSetChanged();
		                    tDiag.dismiss();
						}});
					
					cancelBtn.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v)
						{
							// Cancelling moves the selection off the trigger entry, so the trigger
							// is never left as the car's color.
							carColorSpinner.setSelection(0);
		                    tDiag.dismiss();
						}});
					
					tDiag.show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		});
		
		// Tapping the background hides the soft keyboard.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) ma.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0, null); 
			}
		});
		
		newCarBrandName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					// Opens the first step of the brand chain; finishChooseBrand later fills in
					// this button and the logo.
					ma.loadNormalFragment(carBrandFragment, "1");
			}
		});
		
		// Seven characters fit one letter, the inserted "·" and five more, e.g. "A·12345". This is
		// also the exact length the register check demands.
		InputFilter[] filterArray = new InputFilter[1];  
		filterArray[0] = new InputFilter.LengthFilter(7);  
		newCarLicense.setFilters(filterArray);
		
		// Upper-cases the license input and inserts "·" after the first character
		newCarLicense.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Every edit runs in two passes. State 0 saves the upper-cased text and clears the
				// field, which re-enters this method. State 1 writes the saved text back, which
				// re-enters once more and lands in state 2, where the state just resets to 0.
				// Typing "a" into an empty field: state 0 saves "A" and clears; state 1 sees one
				// character with pointed false, appends "A·" and sets pointed. Backspacing over
				// the dot leaves "A": state 1 now sees pointed true and empties the field instead.
				if(changeCase == 0)
				{
					srString = s.toString().toUpperCase();
					Log.d("afterTextChanged", "0  srString: "+srString);
					// Clearing text that is already empty leaves the state at 0, so no refill pass
					// follows.
					if(s.toString().equals(""))
						changeCase = 0;
					else
						changeCase = 1;
					s.clear();
				}
				else if(changeCase == 1)
				{
					// The state moves to 2 before the text is written back, so the callback fired
					// by the write lands in the reset branch instead of looping.
					changeCase = 2;
					Log.d("afterTextChanged", "1  srString: "+srString+" pointed:"+pointed);
					
					if(srString.length() == 1)
					{
						if(!pointed)
						{
							srString += "·";
							pointed = true;
							s.append(srString);
						}
						else
						{
							pointed = false;
							// setText also fires this watcher; with the state at 2, that call only
							// resets the state to 0.
							newCarLicense.setText("");
						}
					}
					else
						s.append(srString);
				}
				else
				{
					Log.d("afterTextChanged", "2  srString: "+srString);
					changeCase = 0;
				}

			}
		});
				
		// The calendar is read once, when the layout is built, so every date dialog opens on that
		// date rather than on the date of the click.
		Calendar cal = Calendar.getInstance();
		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
		{		
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
			}
		};
		
		registerDateBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new dialog is built on each click, so a date picked earlier is not carried
				// into the next opening.
				checkCarDateDiag = new DatePickerDialog(ma, 
					android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, 
				listener, 
				cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH), 
				cal.get(Calendar.DAY_OF_MONTH));
				
				checkCarDateDiag.setButton2("完成", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The button label doubles as storage for the date. The register checks
						// compare it with the reset label, and commitNewCarInfo saves it. The
						// picker's month is zero-based and passes through getMonthStr.
						registerDateBtn.setText(checkCarDateDiag.getDatePicker().getYear()+"/"+
								StaticValueClass.getMonthStr(checkCarDateDiag.getDatePicker().getMonth())+"/"+
								checkCarDateDiag.getDatePicker().getDayOfMonth());
					}
				});
				checkCarDateDiag.setButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						
					}
				});
				checkCarDateDiag.show();

			}
		});
		
		insuranceDateBtn.setOnClickListener(new View.OnClickListener()
		{
			DatePicker datePicker;
			@Override
			public void onClick(View v)
			{
				carInsuranceDateDiag = new DatePickerDialog(ma, 
					android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, 
				listener, 
				cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH), 
				cal.get(Calendar.DAY_OF_MONTH));
				
				carInsuranceDateDiag.setButton2("完成", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Same flow for the insurance start date, which is later saved as
						// insuranceDate.
						insuranceDateBtn.setText(carInsuranceDateDiag.getDatePicker().getYear()+"/"+
								StaticValueClass.getMonthStr(carInsuranceDateDiag.getDatePicker().getMonth())+"/"+
								carInsuranceDateDiag.getDatePicker().getDayOfMonth());
					}
				});
				carInsuranceDateDiag.setButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						
					}
				});
				carInsuranceDateDiag.show();

			}
		});
		
		newCarCancelBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// With no cars yet, cancel does nothing, so the user stays on this screen until a
				// first car is registered. Otherwise the activity's car spinner returns to the
				// current car.
				if(StaticValueClass.carNum != 0)
				{
					ma.carsSpinner.setSelection(StaticValueClass.currentCarIndex);
					removeMySelf();
				}
			}
		});
		
		newCarRegisterBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The checks run in order and stop at the first failure, with a toast. Each date
				// pair must agree: a period at a non-zero position needs a set date, and a set
				// date needs a non-zero period; leaving both unset passes.
				if(newCarLicense.getText().toString().length() != 7)
				{
					Toast.makeText(ma, "车牌位数应为6位！", Toast.LENGTH_SHORT).show();
				}
				else if(newCarCurrentMiles.getText().toString().equals(""))
				{
					Toast.makeText(ma, "请输入里程！", Toast.LENGTH_SHORT).show();
				}
				else if(newCarBrandName.getText().toString().equals("品牌  车型"))
				{
					Toast.makeText(ma, "请选择品牌！", Toast.LENGTH_SHORT).show();
				}
				else if(registerDateSpinner.getSelectedItemPosition() != 0 &&
						registerDateBtn.getText().toString().equals("点击设定"))
				{
					Toast.makeText(ma, "上次车检日期未设定！", Toast.LENGTH_SHORT).show();
				}
				else if(registerDateSpinner.getSelectedItemPosition() == 0 &&
						!registerDateBtn.getText().toString().equals("点击设定"))
				{
					Toast.makeText(ma, "车检年限未设定！", Toast.LENGTH_SHORT).show();
				}
				else if(insuranceSpinner.getSelectedItemPosition() != 0 &&
						insuranceDateBtn.getText().toString().equals("点击设定"))
				{
					Toast.makeText(ma, "车险起始日期未设定！", Toast.LENGTH_SHORT).show();
				}
				else if(insuranceSpinner.getSelectedItemPosition() == 0 &&
						!insuranceDateBtn.getText().toString().equals("点击设定"))
				{
					Toast.makeText(ma, "车险年限未设定！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					newCarMiles = newCarCurrentMiles.getMiles();
					
					// The area prefix from areaWord at the spinner's position is put in front, so
					// a prefix "X" with "A·12345" gives "XA·12345".
					license = StaticValueClass.areaWord[areaSpinner.getSelectedItemPosition()]+newCarLicense.getText().toString();
					
					// Only the license and miles are passed on. Color, dates and periods are read
					// from the controls inside commitNewCarInfo, so the reset below must come
					// after this call.
					initMaintenanceItemTable(license, "", "", newCarMiles, 
							"", "", "");

					// The new car is already appended and made current, so the activity's spinner
					// can select it and refresh its tracing info.
					ma.carsBaseAdapter.notifyDataSetChanged();
					ma.carsSpinner.setSelection(StaticValueClass.currentCarIndex);
					ma.freshTracingInfo();
					
					// Reset create new car controller
					pointed = false;
					carColorSpinner.setSelection(0);
					newCarLicense.setText("");
					newCarCurrentMiles.setText("");
					newCarBrandMark.setImageResource(R.drawable.dos);
					newCarBrandName.setText("品牌  车型");
					registerDateBtn.setText("点击设定");
					insuranceDateBtn.setText("点击设定");
					registerDateSpinner.setSelection(0);
					insuranceSpinner.setSelection(0);
					
					// Removal is posted to the button's queue, so it runs after this handler
					// returns, including the keyboard call below.
					newCarRegisterBtn.post(new Runnable(){
						@Override
						public void run()
						{
							removeMySelf();
						}});

					ma.softKeyBoardOff(v);
				}
			}
		});


	}
	
	/**
	 * Builds one MaintainItem per name in maintainItems, numbered from 1. Each takes its life
	 * miles from row 0 of maintainItemsLifeMilesTable. The car code and license are filled in by
	 * commitNewCarInfo once the id exists.
	 */
	private void initMaintenanceItemTable(String carLicense, String engineNumber, 
			String bracketNumber, int currentMiles, String registerDate, String drivingLicenseDate,
			String insuranceDate)
	{
		ArrayList<MaintainItem> items = new ArrayList<>();
		for (int i = 0; i < StaticValueClass.maintainItems.length; i++)
		{
			MaintainItem item = new MaintainItem(0, i + 1, StaticValueClass.maintainItems[i], StaticValueClass.maintainItemsLifeMilesTable[0][i], 0, 0,
					"", 0, 0,0,0);
			items.add(item);
		}
		commitNewCarInfo(items, carLicense, null, null, currentMiles, null, null, null);
	}
	
	private void commitNewCarInfo(ArrayList<MaintainItem> items, String carLicense, String engineNumber, 
			String bracketNumber, int currentMiles, String registerDate, String drivingLicenseDate,
			String insuranceDate)
	{
	    // The id is taken from the database before anything is inserted, so the items and the car
	    // share it.
	    int car_code = ma.maintainItemDB.getNewCarId();
		Car newCar = new Car(car_code, carLicense, "", currentMiles, 70f);
		
		newCar.flag = 1;
		// brandName joins the brand and series with two spaces. carModel takes the button text,
		// which includes the line break set in finishChooseBrand.
		newCar.brandName = StaticValueClass.newCarBrand + "  " + StaticValueClass.newCarSerice+
				" " + StaticValueClass.newCarModel;
		newCar.carModel = newCarBrandName.getText().toString();
		newCar.carColor = (String) carColorSpinner.getSelectedItem();
		if(registerDateBtn.getText().toString().equals("点击设定"))
			newCar.registerDate = "";
		else
			newCar.registerDate = registerDateBtn.getText().toString();
		// The period spinner position is stored as is; 0 pairs with an empty date, as the register
		// checks enforce.
		newCar.carInspectDivider = registerDateSpinner.getSelectedItemPosition();
		if(insuranceDateBtn.getText().toString().equals("点击设定"))
			newCar.insuranceDate = "";
		else
			newCar.insuranceDate = insuranceDateBtn.getText().toString();
		newCar.insuranceDivider = insuranceSpinner.getSelectedItemPosition();
		
		newCar.createNewFuelingStatistic();
		newCar.oilVolumn = 70f;
		// The count is raised first and the car is added at count − 1, so with two cars it goes to
		// index 2 and becomes current. add requires the list to hold at least carNum − 1 entries
		// at that point.
		StaticValueClass.carNum++;
		StaticValueClass.cars.add(StaticValueClass.carNum-1, newCar);
		StaticValueClass.currentCarIndex = StaticValueClass.carNum-1;
		StaticValueClass.currentCar = newCar;
		
		// Items are matched to maintainItemsDetail by position, so that array needs at least as
		// many entries as maintainItems. All items are inserted before the car row.
		for (int i = 0; i < items.size(); i++)
		{
			items.get(i).car_code = car_code;
			items.get(i).car_license = newCar.carLicense;
			items.get(i).itemDetails = StaticValueClass.maintainItemsDetail[i];
			ma.maintainItemDB.insertMaintenanceItem(items.get(i));
		}
		ma.maintainItemDB.insertNewCar(newCar);
	}
	
    /**
     * Removes this fragment through the activity's fragment manager; commit schedules the
     * transaction rather than running it at once.
     */
    private void removeMySelf()
	{
		FragmentTransaction fragmentTransaction = ma.fragmentManager.beginTransaction();
		fragmentTransaction.remove(CreateNewCarFragment.this);
		fragmentTransaction.commit();
	}
	
	/**
	 * Called by the model fragment once a brand, series and model are stored in StaticValueClass.
	 * All three chooser fragments are removed in one transaction.
	 */
	@Override
	public void finishChooseBrand()
	{
		FragmentTransaction fragmentTransaction = ma.fragmentManager.beginTransaction();
		fragmentTransaction.remove(carBrandFragment);
		fragmentTransaction.remove(carSericeFragment);
		fragmentTransaction.remove(carModelFragment);
		fragmentTransaction.commit();
		
		newCarBrandMark.setImageResource(
				StaticValueClass.getBrandMarkDrawableId(StaticValueClass.newCarBrand+"  "));
		
		String model = StaticValueClass.newCarModel;
		// Keeps the text starting two characters after "款": "2015款 1.6L" gives index 4 and then
		// "1.6L". If "款" is absent, indexOf returns -1 and only the first character is dropped.
		int index = model.indexOf("款");
		model = model.substring(index+2);
		newCarBrandName.setText(StaticValueClass.newCarBrand+" "+StaticValueClass.newCarSerice+"\n"+model);
	}
}
