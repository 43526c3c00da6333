/*
 * Registers a new owner account or recovers a password from a phone number and licence plate,
 * depending on the mode passed in. The done button checks the inputs on the UI thread, shows a
 * shared progress dialog, then runs a form-encoded HTTP POST on a new worker thread and posts
 * results back through mc.runOnUiThread. On a recovery match it writes shared fields on
 * StaticValueClass, starts a cloud fetch, and a second thread polls workSteps until it reaches 5.
 * Only then does it pick the first car or open car creation, log in and remove this fragment. A
 * scan button opens a capture activity whose result fills the checkcode field.
 */
package com.almeren.cartracing.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MipcaActivityCapture;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.utils.PhoneEditText;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PersonCheckCodeFragment extends Fragment{
	View checkCodeView;
	PhoneEditText tel;
	int second;
	EditText checkcode, password, repassword;
	Button nextBtn,done,getCheckCodeBtn;
	MainPageActivity mc;
	/**
	 * A value of 1 selects password recovery; any other value selects registration. It is read
	 * when the view is built and again on each done click.
	 */
	int direct = 0;
	ProgressDialog progressDialog;
	RelativeLayout repasswordView;
	TextView notitionText,textView2;
	
	public PersonCheckCodeFragment(MainPageActivity mc,int direct)
	{
		this.mc = mc;
		this.direct = direct;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
		checkCodeView = inflater.inflate(R.layout.personal_checkcode_layout,container, false);
		tel = (PhoneEditText)checkCodeView.findViewById(R.id.tel);
		checkcode = (EditText)checkCodeView.findViewById(R.id.checkcode);
		password = (EditText)checkCodeView.findViewById(R.id.password);
		repassword = (EditText)checkCodeView.findViewById(R.id.repassword);
		repasswordView = (RelativeLayout)checkCodeView.findViewById(R.id.repasswordView);
		notitionText = (TextView) checkCodeView.findViewById(R.id.notitionText);
		textView2 = (TextView) checkCodeView.findViewById(R.id.textView2);
		nextBtn = (Button)checkCodeView.findViewById(R.id.nextBtn);
		done = (Button)checkCodeView.findViewById(R.id.done);
		getCheckCodeBtn = (Button)checkCodeView.findViewById(R.id.getCheckCodeBtn);
		
		getCheckCodeBtn.setText("扫描邀请码");
		
		// In recovery mode the password field is reused as a plain-text plate input. The
		// repeat-password row and the scan button are hidden, so only phone and plate are
		// collected.
		if(direct == 1)
		{
			textView2.setText("车牌号");
			password.setInputType(InputType.TYPE_CLASS_TEXT);
			notitionText.setText("输入手机号和车牌号获得密码！");
			getCheckCodeBtn.setVisibility(View.INVISIBLE);
			repasswordView.setVisibility(View.GONE);
			done.setText("确定");
		}
		
		// One dialog serves both flows. Later steps overwrite its title and message in place, so
		// failure text replaces the waiting text without dismissing the dialog.
		progressDialog = new ProgressDialog(mc);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		done.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The phone check runs first in both modes. An empty getPhone() stops the click
				// with a toast.
				if(tel.getPhone().equals(""))
				{
					Toast.makeText(mc, "请输入帐号!", Toast.LENGTH_SHORT).show();
				}
				else if(direct == 1)
				{
					if(password.getText().toString().equals(""))
					{
						Toast.makeText(mc, "请输入车牌号！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						progressDialog.setTitle("消息");
						progressDialog.setMessage("请等待验证身份。");
						progressDialog.show();	
						
						new Thread(new Runnable(){//调用JSON线程
							// These are fields rather than locals so that the UI-thread runnables
							// below can read them after the request finishes.
							String mResult,getPassword,matchLicense;
							@Override
							public void run() {
								 ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
								 String licenseStr = password.getText().toString();
								 // The plate is reformatted by inserting a middle dot after the
								 // first two characters, so "AB12345" is sent as "AB·12345". An
								 // input shorter than two characters is sent unchanged.
								 matchLicense =licenseStr.length() < 2 ? licenseStr : licenseStr.subSequence(0, 2)+"·"+licenseStr.substring(2);								 
								 nameValuePairs.add(new BasicNameValuePair("tel", tel.getPhone()));
								 nameValuePairs.add(new BasicNameValuePair("license", matchLicense));	
									
								 // Looper.prepare() is called once on each new worker thread,
								 // before any network work starts.
								 Looper.prepare();  
								 try{
							         // 创建HttpClient对象
							         HttpClient httpclient = new DefaultHttpClient();
								 		         
							         HttpPost httppost = new HttpPost("http://www.cartracing.example/forget_password.php");
							         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		
							         // 发出http请求   			         
							         HttpResponse response = httpclient.execute(httppost); 
							         
							         Log.d("forget_password", " recode:"+response.getStatusLine().getStatusCode());
							         // A status other than 200 skips this block, so neither the
							         // password nor the mismatch message appears and the dialog
							         // keeps its waiting text.
							         if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
							         {
							 			mResult =  EntityUtils.toString(response.getEntity());
							 			Log.d("forget_password"," mResult:"+mResult);
							 			
							 			// The body must be a JSON array. A parse error, or a
							 			// missing "type" or "password" key, goes to the catch
							 			// below and shows the mismatch message.
							 			JSONArray jsonArray = new JSONArray(mResult);
							 			
							 			// only the first entry is used
							 			if (jsonArray.length() > 0) {
							 				JSONObject jsonObject = (JSONObject)jsonArray.opt(0);
							 				StaticValueClass.loginType=jsonObject.getInt("type"); 
							 				StaticValueClass.ownerTel = tel.getPhone();
							 				getPassword = jsonObject.getString("password"); 							 
							 			} else {
							 				// An empty array is routed through the catch, the same
							 				// as any other failure.
							 				throw new Exception("no account has this phone and plate"); // shown as a mismatch below
							 			}
							 			// The poller below waits for workSteps to reach 5, so the
							 			// counter is reset to 0 before the cloud fetch is started.
							 			StaticValueClass.workSteps = 0;
							 			StaticValueClass.cloudTransferFlag = true;
							 			mc.maintainItemDB.getDataFromCloud();
							 			
							 			new Thread(new Runnable() {
							 				@Override
							 				public void run() {
							 					// The loop checks every 100 ms and has no timeout.
							 					// If workSteps never reaches 5, the dialog keeps its
							 					// waiting message.
							 					while (StaticValueClass.workSteps<5)
							 					{
							 						try {
							 							Thread.sleep(100);
							 						} catch (Exception e) {
							 							e.printStackTrace();
							 						}
							 					}
							 					// The flag is cleared once the loop ends and before
							 					// any UI work is posted.
							 					StaticValueClass.cloudTransferFlag = false;
							 					mc.runOnUiThread(new Runnable() {
							 						@Override
							 						public void run() {
									 					progressDialog.setTitle("消息");
									 					// The dialog is not dismissed here; the recovered
									 					// password is shown as its message.
									 					progressDialog.setMessage("密码:"+getPassword);
														// With at least one car, index 0 becomes the current
														// car and the adapter and spinner are refreshed.
														// With none, the create-car fragment is loaded.
														// Login, menu collapse and fragment removal happen
														// in both cases.
														if (StaticValueClass.carNum > 0) {
															StaticValueClass.currentCar = StaticValueClass.cars.get(0);
															StaticValueClass.currentCarIndex = 0;
															mc.freshTracingInfo();
															mc.carsBaseAdapter.notifyDataSetChanged();
															mc.carsSpinner.setSelection(0);
														} else {
															mc.loadCreateNewCarFragment();
														}
														mc.login();
														mc.collapseLeftMenu();
														
														FragmentTransaction fragmentTransaction = mc
																.getSupportFragmentManager()
																.beginTransaction();
														mc.slidingPanel.setVisibility(View.VISIBLE);
														// The transaction removes this fragment from the
														// activity's support manager after the sliding panel
														// is made visible.
														fragmentTransaction.remove(PersonCheckCodeFragment.this);
														fragmentTransaction.commit();
							 						}
							 					});
							 				}
							 			}).start();
							 		         
							         }						     		
							 		}
							 		catch(Exception e)
							 		{
							 			// Any exception in this worker, including network errors,
							 			// is reported as a phone and plate mismatch that quotes
							 			// the formatted plate.
							 			Log.e("log_tag", "Error in http connection"+e.toString());
							 			
							 			mc.runOnUiThread(new Runnable() {
									 		@Override
									 		public void run() {
							                    progressDialog.setTitle("消息");
							                    progressDialog.setMessage("帐号和车牌号"+matchLicense+"不匹配！");
									 		}
									 	});
							 		}
								}
							}).start();
					}
				}
				else
				{
					// Registration checks run in order: empty, shorter than 6 characters, then
					// repeat mismatch. The first failing check shows a toast and stops, so "abc12"
					// fails at the length check.
					if(password.getText().toString().equals(""))
					{
						Toast.makeText(mc, "请设置密码！", Toast.LENGTH_SHORT).show();
					}
					else if(password.getText().toString().length()<6)
					{
						Toast.makeText(mc, "密码少于6位！", Toast.LENGTH_SHORT).show();
					}
					else if(!password.getText().toString().equals(repassword.getText().toString()))
					{
						Toast.makeText(mc, "重复密码有误！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						
						progressDialog.setTitle("提交信息，请等待。");
						progressDialog.show();		
						// The MAC is looked up only when the stored value is empty. This happens
						// on the UI thread before the worker starts, so the worker reads a filled
						// value.
						if(StaticValueClass.macAddr.compareTo("")==0)
						{
					    	StaticValueClass.macAddr=StaticValueClass.getMac();
					    }
						
						new Thread(new Runnable(){//调用JSON线程
							String mResult;
							@Override
							public void run() {
								 ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
								 // Phone, password and MAC are sent form-encoded in UTF-8 under
								 // the keys Tel, Password and mac.
								 nameValuePairs.add(new BasicNameValuePair("Tel", tel.getPhone()));
								 nameValuePairs.add(new BasicNameValuePair("Password", password.getText().toString()));		
								 nameValuePairs.add(new BasicNameValuePair("mac", StaticValueClass.macAddr));		
									
								 Looper.prepare();  
								 try{
							         // 创建HttpClient对象
							         HttpClient httpclient = new DefaultHttpClient();
								 		         
							         HttpPost httppost = new HttpPost(StaticValueClass.serverAddr+"owner_register.php");
							         httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				
							         // 发出http请求   			         
							         HttpResponse response = httpclient.execute(httppost); 
							         
							         Log.d("owner_register", " recode:"+response.getStatusLine().getStatusCode());
							         if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
							         {
							 			mResult =  EntityUtils.toString(response.getEntity());
							 			Log.d("owner_register","mResult:"+mResult);
							 			
							 			mc.runOnUiThread(new Runnable() {
									 		@Override
									 		public void run() {
							                    // An empty response body means success. Any
							                    // non-empty body is treated as an existing user.
							                    if(mResult.equals(""))
							                    {
							                    	progressDialog.dismiss();
							                    	// ownerTel and loginType are set before mc.login()
							                    	// is called.
							                    	StaticValueClass.ownerTel = tel.getPhone();
							                    	StaticValueClass.loginType = 0; // the server registers every new phone as an owner
							                		mc.login();
							                		mc.slidingPanel.setVisibility(View.VISIBLE);				      
							                        mc.collapseLeftMenu();
							                        mc.getSupportFragmentManager().beginTransaction().remove(PersonCheckCodeFragment.this).commit();
							                        // The create-car fragment is loaded only when carNum
							                        // is zero or less, after this fragment has been
							                        // removed.
							                        if (StaticValueClass.carNum <= 0) {
							                        	mc.loadCreateNewCarFragment();
							                        }
							                    }
							                    else
							                    {
							                    	progressDialog.setTitle("警告");
							                    	progressDialog.setMessage("用户已存在！");
							                    }
									 		}
									 	});
							 		         
							         } else {
							         	// Throwing here sends a non-200 status into the same catch
							         	// as a network failure.
							         	throw new HttpResponseException(response.getStatusLine().getStatusCode(), "owner_register");
							         }
							 		}
							 		catch(Exception e)
							 		{
							 			Log.e("log_tag", "Error in http connection"+e.toString());
							 			mc.runOnUiThread(new Runnable() {
									 		@Override
									 		public void run() {
							 					// Only the title changes; the dialog stays open with
							 					// its earlier message.
							 					progressDialog.setTitle("网络异常，请稍后重试！");
									 		}
									 	});
							 		}
								}
							}).start();
					}
				}
			}
		});
		
		// Opens the capture activity for a result using the request code declared below, with
		// FLAG_ACTIVITY_CLEAR_TOP set.
		getCheckCodeBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();  
				
				intent.setClass(mc,MipcaActivityCapture.class);  
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		
		// A tap on the background hides the soft keyboard for this view's window.
		checkCodeView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				 InputMethodManager imm = (InputMethodManager) mc.getSystemService(Context.INPUT_METHOD_SERVICE);  
		         imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
        return checkCodeView;
    }
    
    /**
     * The same request code is used to start the capture activity and to match its result in
     * onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        switch (requestCode) {  

        case SCANNIN_GREQUEST_CODE:  
            // The "result" extra is copied into checkcode only when resultCode is RESULT_CANCELED
            // and the extra is not "none".
            if(resultCode == Activity.RESULT_CANCELED && !"none".equals(data.getStringExtra("result"))){  
                Bundle bundle = data.getExtras();  
                checkcode.setText(bundle.getString("result"));
            }  
            break;  
        }  
    }
}
