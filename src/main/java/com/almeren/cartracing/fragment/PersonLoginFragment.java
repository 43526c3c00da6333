/*
 * Runs the car owner's login screen. A login click checks that both fields are filled, then posts
 * the phone and password as a form on a worker thread. On an HTTP 200 reply it stores the login
 * type and phone in StaticValueClass, starts the cloud data load, and polls the shared workSteps
 * counter until it reaches 5. It then, on the UI thread, selects the first car or opens car
 * creation, switches the activity into its logged-in state and removes this fragment. The register
 * and password links push PersonCheckCodeFragment in mode 0 or 1 onto the back stack, and each
 * such step increments mc.leftStep.
 */
package com.almeren.cartracing.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.utils.PhoneEditText;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车主登录界面
 */
public class PersonLoginFragment extends Fragment {
	View loginView;
	PhoneEditText tel;
	EditText password;
	Button loginBtn;
	Button testBtn;
	TextView registerText;
	TextView passwordText;
	
	/**
	 * Receives both the empty-field prompt and the mismatch message, so it shows the latest
	 * failure.
	 */
	TextView infoText;  // information's text view
	/**
	 * A new dialog is made on each login click, and only the polling thread or the error path
	 * dismisses it.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * The host activity from the constructor, which supplies system services, the fragment manager
	 * and the shared views every listener below uses.
	 */
	MainPageActivity mc;
	
	public PersonLoginFragment(MainPageActivity m) {
		mc = m;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		loginView = inflater.inflate(R.layout.personal_login_layout, container, false);
		tel = (PhoneEditText) loginView.findViewById(R.id.tel);
		password = (EditText) loginView.findViewById(R.id.password);
		loginBtn = (Button) loginView.findViewById(R.id.loginBtn);
		testBtn = (Button) loginView.findViewById(R.id.testBtn);
		registerText = (TextView) loginView.findViewById(R.id.registerText);
		passwordText = (TextView) loginView.findViewById(R.id.passwordText);
		
		infoText = (TextView) loginView.findViewById(R.id.infoText);
		mc.softKeyBoardOff(loginView);
		
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Hides the keyboard through the clicked button's window token before the fields
				// are checked.
				InputMethodManager imm = (InputMethodManager) mc.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Both the phone value and the password must be non-empty, otherwise no dialog or
				// request is started.
				if (tel.getPhone().equals("") || password.getText().toString().equals("")) {  // 填写空白处
					infoText.setText("请输入电话和密码！");
					return;
				} 
				
				progressDialog = new ProgressDialog(mc);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle("请等待");
				progressDialog.setMessage("从云端读取数据...");
				// Touching outside cannot close the spinner while the request and the cloud load
				// run.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			
				// The request runs off the main thread, since Android forbids network calls on the
				// UI thread.
				new Thread(new Runnable() {
					String mResult;

					@Override
					public void run() {
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("tel", tel.getPhone()));
						nameValuePairs.add(new BasicNameValuePair("password", password.getText().toString()));

						// Each login click creates a new thread, so this Looper.prepare runs only
						// once per thread.
						Looper.prepare();
						try {
							HttpClient httpclient = new DefaultHttpClient();
							HttpPost httppost = new HttpPost("http://www.service.example/owner_login.php");
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

							HttpResponse response = httpclient.execute(httppost);
							Log.d("owner_login", " recode:" + response.getStatusLine().getStatusCode() + "  " 
																+ tel.getText().toString());
								
							// Only a 200 status is handled, and its body must be a JSON array.
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								mResult = EntityUtils.toString(response.getEntity());
								JSONArray jsonArray = new JSONArray(mResult);
								// only the first entry is used
								if (jsonArray.length() > 0) {
									// Only element 0 is read, and getInt throws if "type" is
									// missing, which sends control to the catch below.
									JSONObject jsonData = (JSONObject) jsonArray.opt(0);
									StaticValueClass.loginType = jsonData.getInt("type");
									StaticValueClass.ownerTel = tel.getPhone();
								} else {
									throw new Exception("no account has this phone and password"); // shown as a mismatch below
								}
								
								// The wait loop below blocks until workSteps reaches 5, so the
								// counter is reset to 0 before the load starts.
								StaticValueClass.workSteps = 0;
								StaticValueClass.cloudTransferFlag = true;
								
								mc.maintainItemDB.getDataFromCloud();
								
								// wait until the cloud transfer has finished
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Checks the counter every 100 ms on its own thread, so
										// the request thread can end while the load goes on.
										while (StaticValueClass.workSteps < 5) {
											try {
												Thread.sleep(100);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										progressDialog.dismiss();
										// Cleared only after the counter reaches 5, which marks
										// the end of the transfer that was flagged true above.
										StaticValueClass.cloudTransferFlag = false;
										// All view and fragment changes are posted to the UI
										// thread.
										mc.runOnUiThread(new Runnable() {
											public void run() {
												// With one or more cars, index 0 becomes current and
												// the spinner and adapter are refreshed to match;
												// with none, the car creation screen opens instead.
												if (StaticValueClass.carNum > 0) {
													StaticValueClass.currentCar = StaticValueClass.cars.get(0);
													StaticValueClass.currentCarIndex = 0;
													
													mc.freshTracingInfo(); // 读取保养内容
													mc.carsBaseAdapter.notifyDataSetChanged();
													mc.carsSpinner.setSelection(0);
												} else {
													mc.loadCreateNewCarFragment();
												}
												mc.login();
												mc.collapseLeftMenu();
												
												FragmentManager fragmentManager = mc.getSupportFragmentManager();
												FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
												
												mc.slidingPanel.setVisibility(View.VISIBLE);
												
												// Removing itself takes the login screen off the now
												// visible main layout.
												fragmentTransaction.remove(PersonLoginFragment.this);
												fragmentTransaction.commit();
											}
										});
										
									}
								}).start();
							}
						}catch(Exception e){
							// Any thrown exception ends here, including network errors, bad JSON,
							// a missing "type" and the empty-array case, and the handler shows the
							// mismatch text and closes the dialog.
							Log.e("log_tag", "Error in http connection"+ e.toString());
							
							mc.runOnUiThread(new Runnable() {
								public void run() {
									infoText.setText("电话和密码不匹配！");
									progressDialog.dismiss();
								}
							});
						}
					}
				}).start();
			
			}
		});
		
		// Enters the logged-in state without contacting the server and keeps whatever car data
		// StaticValueClass already holds, opening car creation only when carNum is 0 or less.
		testBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StaticValueClass.carNum <= 0) {
					mc.loadCreateNewCarFragment();
				}

				mc.login();
				
				mc.collapseLeftMenu();
				
				FragmentManager fragmentManager = mc.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				
				mc.slidingPanel.setVisibility(View.VISIBLE);
				
				fragmentTransaction.remove(PersonLoginFragment.this);
				fragmentTransaction.commit();
			}
		});
		
		registerText.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				// The login screen a log-out shows lies over the main screen, in autoLayout.
				if(getId() == R.id.autoLayout){
					mc.toRegisterView();
					return;
				}
				// The check-code screen in mode 0 replaces bottomLayout and goes on the back
				// stack, so Back returns to this screen.
				mc.leftStep++;
				FragmentManager fragmentManager = mc.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				
				fragmentTransaction.replace(R.id.bottomLayout, new PersonCheckCodeFragment(mc, 0));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
		
		passwordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mc.leftStep++;
				FragmentManager fragmentManager = mc.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				
				// Unlike registration, mode 1 replaces this fragment's own container, whichever
				// container that is.
				fragmentTransaction.replace(getId(), new PersonCheckCodeFragment(mc, 1));
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
		
		// 点击空白处，使软件盘隐藏
		loginView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				InputMethodManager imm = (InputMethodManager) mc.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		
		return loginView;
	}
}
