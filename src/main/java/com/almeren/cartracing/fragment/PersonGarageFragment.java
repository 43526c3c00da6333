/*
 * Collects a garage registration form, checks it, and posts it on a worker thread to the server's
 * garage_register.php endpoint. On an HTTP 200 reply it goes back to the previous screen.
 * onCreateView binds every widget and wires its listeners, and the garage-code field can also be
 * filled from the scanner activity, whose result arrives through onActivityResult. A separate
 * button skips the server: it replaces the shared StaticValueClass.relatedGarages list with one
 * GarageInfo built from the form, and other screens read that list. All dialogs, toasts, back
 * navigation and UI-thread hops go through the MainPageActivity passed to the constructor.
 */
package com.almeren.cartracing.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MipcaActivityCapture;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.infoservice.GarageInfo;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PersonGarageFragment extends Fragment{
	View garageRegisterView;
	RelativeLayout passwordView;
	Button back;
	Button register_date,commitBtn,customBtn;
	TextView textOcupation;
	EditText name,shortname,tel,contactMan,business,password,garage_level,address, partner, pay_cost, validated_monthes, repassword,garageCode;
	Spinner garageLevelSpinner,payModeSpinner ;
	MainPageActivity mc;
	DatePickerDialog registerDatePickerDialog ;
	/**
	 * Epoch milliseconds of the previous tap on the garage-code field. Because it starts at 0, the
	 * very first tap can never count as a double tap.
	 */
	long lastTime = 0;
	long currentTime;
	/**
	 * A new dialog is created on each submit. The worker thread dismisses it on success or only
	 * changes its title on failure, so after an error it stays on screen.
	 */
	ProgressDialog progressDialog ;
	int director;
	/**
	 * The host activity is kept in mc and used for adapters, dialogs, toasts, back navigation and
	 * runOnUiThread.
	 */
	public PersonGarageFragment(MainPageActivity context, int dir){	
		mc = context;
		director = dir;
	}
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		garageRegisterView = inflater.inflate(R.layout.garage_register_layout,container,false);
		back = (Button)garageRegisterView.findViewById(R.id.back);
		textOcupation = (TextView)garageRegisterView.findViewById(R.id.textOcupation);
	
		commitBtn = (Button)garageRegisterView.findViewById(R.id.commitBtn);
		garageCode = (EditText)garageRegisterView.findViewById(R.id.garageCode);
		
		
		tel = (EditText)garageRegisterView.findViewById(R.id.tel);
		contactMan = (EditText)garageRegisterView.findViewById(R.id.contactMan);
		business = (EditText)garageRegisterView.findViewById(R.id.business);
		password = (EditText)garageRegisterView.findViewById(R.id.password);
		repassword = (EditText)garageRegisterView.findViewById(R.id.repassword);
		passwordView = (RelativeLayout)garageRegisterView.findViewById(R.id.passwordView);
		
		name =  (EditText)garageRegisterView.findViewById(R.id.name);
		shortname = (EditText)garageRegisterView.findViewById(R.id.shortname);
		garageLevelSpinner = (Spinner)garageRegisterView.findViewById(R.id.garageLevelSpinner);
		payModeSpinner = (Spinner)garageRegisterView.findViewById(R.id.payModeSpinner);
		address = (EditText)garageRegisterView.findViewById(R.id.address);

		partner = (EditText)garageRegisterView.findViewById(R.id.partner);
		validated_monthes = (EditText)garageRegisterView.findViewById(R.id.validated_monthes);
		register_date = (Button)garageRegisterView.findViewById(R.id.registerDate);
		pay_cost = (EditText)garageRegisterView.findViewById(R.id.payCost);
		customBtn = (Button)garageRegisterView.findViewById(R.id.customBtn);
		// The address field starts with the shared current address, so the user only needs to
		// correct it.
		address.setText(StaticValueClass.currentAddress);
		InputFilter[] filterArray =new InputFilter[1];
		// Length filters cap the short name at 6 characters and business at 20, so longer typed or
		// pasted text is cut off.
		filterArray[0] = new InputFilter.LengthFilter(6);
		shortname.setFilters(filterArray);
		InputFilter[] filterArray1 =new InputFilter[1];
		filterArray1[0] = new InputFilter.LengthFilter(20);
		business.setFilters(filterArray1);
		// Both spinners are filled from StaticValueClass arrays. The submit checks treat position
		// 0 as no choice made.
		ArrayAdapter<String> levelAdapter = new ArrayAdapter<>(
				mc, R.layout.areaword, StaticValueClass.garageLevels );
		levelAdapter
				.setDropDownViewResource(R.layout.areaword);
		garageLevelSpinner.setAdapter(levelAdapter);
		
		ArrayAdapter<String> payModeAdapter = new ArrayAdapter<>(
				mc, R.layout.areaword, StaticValueClass.payModes );
		payModeAdapter
				.setDropDownViewResource(R.layout.areaword);
		payModeSpinner.setAdapter(payModeAdapter);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mc.onBackPressed();
			}
		
		});
		// The calendar is read once, when the view is created, so every new picker opens on that
		// day rather than on a date picked earlier.
		final Calendar cal = Calendar.getInstance(); 
		// Left empty on purpose: the chosen date is read from the picker inside the done-button
		// handler.
		final DatePickerDialog.OnDateSetListener listener= new DatePickerDialog.OnDateSetListener(){
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
			
			}		
		};
		register_date.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {			
				registerDatePickerDialog = new DatePickerDialog(mc,DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,listener,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),  
		                  cal.get(Calendar.DAY_OF_MONTH));  
				// The done button writes the chosen date into the button's label as year/MM/DD.
				// The submit step later sends that label as register_date.
				registerDatePickerDialog.setButton2("完成", new DialogInterface.OnClickListener(){
					String monthStr = "";
					String dayStr = "";
					public void onClick(DialogInterface dialog, int which) {
						// zero-pad month and day to two digits
						if(registerDatePickerDialog.getDatePicker().getMonth()<9){
							monthStr = "0";
						}else{
							monthStr = "";
						}
						if(registerDatePickerDialog.getDatePicker().getDayOfMonth()<10){
							dayStr = "0";
						}else{
							dayStr = "";
						}
						// getMonth() is zero-based, which is why 1 is added here and why the test
						// above is < 9. For example, month index 2 and day 5 become "03" and "05".
						monthStr+=(registerDatePickerDialog.getDatePicker().getMonth()+1);
						dayStr+=(registerDatePickerDialog.getDatePicker().getDayOfMonth());
						register_date.setText(registerDatePickerDialog.getDatePicker().getYear()+"/"+monthStr+"/"+dayStr);
					}}                  
				);  
				// The cancel button closes the picker and leaves the label unchanged.
				registerDatePickerDialog.setButton("取消", new DialogInterface.OnClickListener(){
				
							public void onClick(DialogInterface dialog, int which) {
							}}                  
						);  
				registerDatePickerDialog.show();  
		    }
		});

		garageCode.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Example: taps at t and t+600 ms open the scanner, but a further tap at t+1500 ms
				// does not. Either way, the tap time is stored for the next comparison.
				currentTime = System.currentTimeMillis(); 

				// a double tap within one second opens the code scanner
				if(currentTime-lastTime<1000){
					Intent intent = new Intent();
					intent.setClass(getActivity(), MipcaActivityCapture.class);
					// onActivityResult only accepts the scanned code when the request code is 0.
					startActivityForResult(intent, 0);
				}
				lastTime = currentTime;	
				
			}
			
		});
		customBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Only the short name is required on this path. Every other field may be empty.
				if(shortname.getText().toString().equals("")){
					Toast.makeText(mc, "请填入简称！", Toast.LENGTH_SHORT).show();
					return;
				}
				GarageInfo tryOne = new GarageInfo();
				tryOne.name = name.getText().toString();
				tryOne.shortcut = shortname.getText().toString();
				tryOne.tel = tel.getText().toString();
				tryOne.contact = contactMan.getText().toString();
				tryOne.addr = address.getText().toString();
				tryOne.business = business.getText().toString();
				// After this the shared list holds just this one garage, built locally and never
				// sent to the server. Screens that read relatedGarages, such as the help page's
				// garage section, then show it.
				StaticValueClass.relatedGarages.clear();
				StaticValueClass.relatedGarages.add(tryOne);
				// The fragment goes back first and then asks the activity to refresh its
				// advertisement.
				mc.onBackPressed();
				mc.refreshAdvertisement();
			}
			
		});
		commitBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {		
				// The checks run in this order and stop at the first failure with a toast: name,
				// short name, tel and address; date and months; garage code; partner; level;
				// amount; pay mode.
				if(name.getText().toString().equals("")||shortname.getText().toString().equals("")||tel.getText().toString().equals("")||address.getText().toString().equals("")){
					Toast.makeText(mc, "请填入必要信息！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(register_date.getText().toString().equals("")||validated_monthes.getText().toString().equals("")){
					Toast.makeText(mc, "请填入日期信息！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(garageCode.getText().toString().compareTo("")==0){
					Toast.makeText(mc, "商家编码为空！", Toast.LENGTH_SHORT).show();
					return;
				}	
				if(partner.getText().toString().equals("")){
					Toast.makeText(mc, "邀请码为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(garageLevelSpinner.getSelectedItemPosition()==0){
					Toast.makeText(mc, "请选择等级！", Toast.LENGTH_SHORT).show();
					return;
				}	
				if(pay_cost.getText().toString().compareTo("")==0){
					Toast.makeText(mc, "请填入缴纳金额！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(payModeSpinner.getSelectedItemPosition()==0){
					Toast.makeText(mc, "请选择付款方式！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The code is captured once on the UI thread; the worker uses this copy to derive
				// the password.
				final String garageCodeStr =  garageCode.getText().toString();
				// The soft keyboard is hidden before the progress dialog covers the form.
				InputMethodManager imm = (InputMethodManager) mc.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				progressDialog = new ProgressDialog(mc);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle("请等待");
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {	
						// The remaining fields are read straight from the widgets on this worker
						// thread when the request is built.
						ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("name",name.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("shortname",shortname.getText().toString()));
						// level is sent as the spinner's numeric position. pay_mode, further down,
						// sends the label string at that position instead.
						nameValuePairs.add(new BasicNameValuePair("level",garageLevelSpinner.getSelectedItemPosition()+""));
						nameValuePairs.add(new BasicNameValuePair("tel",""+tel.getText().toString()));
						// the password is the last four characters of the garage code (all of a shorter one)
						nameValuePairs.add(new BasicNameValuePair("password",""+garageCodeStr.substring(Math.max(0, garageCodeStr.length() - 4), garageCodeStr.length())));
						nameValuePairs.add(new BasicNameValuePair("contact",""+contactMan.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("business",""+business.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("addr",""+address.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("register_date",""+register_date.getText().toString()));
						// Months are turned into days at 30 per month, so "3" becomes 90.
						int validated_days = 30*Integer.parseInt(validated_monthes.getText().toString());
						nameValuePairs.add(new BasicNameValuePair("validated_days",""+validated_days));
						nameValuePairs.add(new BasicNameValuePair("pay_cost",""+pay_cost.getText().toString()));
						nameValuePairs.add(new BasicNameValuePair("pay_mode",StaticValueClass.payModes[payModeSpinner.getSelectedItemPosition()]));
						// The coordinates come from shared static fields, not from this form.
						nameValuePairs.add(new BasicNameValuePair("latitude",""+StaticValueClass.latitude));
						nameValuePairs.add(new BasicNameValuePair("longitude",""+StaticValueClass.longitude));
						nameValuePairs.add(new BasicNameValuePair("garage_code",""+garageCode.getText().toString()));
						// The partner field is sent under the name workerTel.
						nameValuePairs.add(new BasicNameValuePair("workerTel",""+partner.getText().toString()));
						// Gives this worker thread its own Looper. Every submit starts a fresh
						// thread, so it is prepared only once per thread.
						Looper.prepare();
						try{
							 HttpClient httpclient = new DefaultHttpClient();
							 HttpPost httppost = new HttpPost(StaticValueClass.serverAddr+"garage_register.php");
							 // The form body is encoded as UTF-8 so that non-ASCII field text
							 // reaches the server intact.
							 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
							 HttpResponse response = httpclient.execute(httppost);
							 Log.d("garage_register", " recode:"+response.getStatusLine().getStatusCode());
							 // Only status 200 counts as success. The body is logged but not
							 // parsed, and the back navigation is posted to the UI thread.
							 if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
								 String mResult = EntityUtils.toString(response.getEntity());
								 Log.d("garage register", "mResult:"+mResult);
								 progressDialog.dismiss();
								mc.runOnUiThread(new Runnable() {
							  		public void run() {
							  			mc.onBackPressed();
							  		}

							   });
									 
								 
							 }else{
								 // Any other status is thrown as an exception so it takes the same
								 // catch path as connection errors.
								 throw new HttpResponseException(response.getStatusLine().getStatusCode(), "garage_register");
							 }
						}catch(Exception e) 
						{
							 Log.e("log_tag", "Error in http connection"+e.toString());
							 // On failure the dialog is not dismissed: its title changes to an
							 // error message and it stays up.
							 mc.runOnUiThread(new Runnable() {
								 public void run() {
									 progressDialog.setTitle("网络异常，请稍后重试！");
								 }
							 });
						}						
					}
				}).start();
				
				
		    }			
		});
		
		
		return garageRegisterView;
	}	
	/**
	 * Handles the scanner's reply to request 0. The scanned text comes in the "result" extra, and
	 * the value "none" leaves the garage code unchanged. The reply is only accepted when the
	 * result code is RESULT_CANCELED.
	 */
	public void onActivityResult(int requestCode , int resultCode , Intent data){
		Log.d("garage register fragment","requestCode:"+requestCode);
		 if(requestCode == 0 && resultCode == Activity.RESULT_CANCELED ){  
	        
			 String result = data.getStringExtra("result");
	            if(result.compareTo("none") != 0){
	            	
	            	garageCode.setText(result);
	            	
	            	
	            }            
	        
		 }  
		
	}		
}
