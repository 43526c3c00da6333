/*
 * Lists the garages linked to the logged-in owner and lets the owner open a callback screen for
 * one or link a new one by QR scan. The displayed names in garageInfo are copied from
 * StaticValueClass.relatedGarages in the same order, so a list position also indexes the shared
 * list. A tap passes that garage's id to one reused PersonCallBackFragment set to flag 2. The add
 * button starts the scanner with request code 6. onActivityResult hands the scanned text to
 * addGarage, which posts it with the owner's phone and, on the UI thread, appends the returned
 * garage to both lists together.
 */
package com.almeren.cartracing.fragment;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MipcaActivityCapture;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.infoservice.GarageInfo;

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
 * owner's related garages
 */

public class PersonOwnerFragment extends Fragment{
    MainPageActivity mc;
    View ownerView;
    Button backBtn;
    Button addGarageBtn;
    LinearLayout relationView;
    LinearLayout carsList;
    Button commitBtn;
    EditText garageTel;
    TextView infoText;
    ListView garageListView;
    CheckBox[] checkBoxes;
    /**
     * Names shown in the ListView, index-aligned with StaticValueClass.relatedGarages.
     */
    ArrayList<String> garageInfo;
    /**
     * Wraps garageInfo itself, so appending a name and calling notifyDataSetChanged refreshes the
     * list.
     */
    ArrayAdapter<String> adapter;
    GarageInfo selectGarage;
    
    /**
     * Created once per onCreateView and reused for every tap, with only its garage id changed
     * before each show.
     */
    PersonCallBackFragment personCallBackFragment;
    
    public PersonOwnerFragment(MainPageActivity m) {
    	mc = m;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ownerView = inflater.inflate(R.layout.personal_owner_layout, container, false);
    	backBtn = (Button) ownerView.findViewById(R.id.backBtn);
    	addGarageBtn = (Button) ownerView.findViewById(R.id.addGarageBtn);
    	relationView = (LinearLayout) ownerView.findViewById(R.id.relationView);
    	carsList = (LinearLayout) ownerView.findViewById(R.id.carsList);
    	commitBtn = (Button) ownerView.findViewById(R.id.commitBtn);
    	garageTel = (EditText) ownerView.findViewById(R.id.garageTel);
    	infoText = (TextView)ownerView.findViewById(R.id.infoText);
    	garageListView = (ListView) ownerView.findViewById(R.id.garageListView);
    	// A fresh list is filled before the adapter is built, so recreating the view never
    	// duplicates names.
    	garageInfo = new ArrayList<String>();
    	initGarageInfo();
    	adapter = new ArrayAdapter<String>(mc, android.R.layout.simple_list_item_1, garageInfo);
    	garageListView.setAdapter(adapter);
    	
    	backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mc.onBackPressed();
			}
        });
    	
    	personCallBackFragment = new PersonCallBackFragment(mc);
    	personCallBackFragment.setFlag(2);
        
        garageListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The tapped position indexes relatedGarages directly, which holds only while both
                // lists are appended in step.
                selectGarage = StaticValueClass.relatedGarages.get(position);
                
                personCallBackFragment.setGarageId(selectGarage.id);
                mc.leftStep++;
                FragmentManager fragmentManager = mc.getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.bottomLayout, personCallBackFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    	
    	addGarageBtn.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
    			//动态连接QR代码扫描界面
    	        Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
    			// Request code 6 is the value onActivityResult checks before treating the data as
    			// a scan.
    			startActivityForResult(intent, 6);
    	    }
    	});
    	
    	return ownerView;
    }
    
    /**
     * Copies names in list order, and an empty relatedGarages gives an empty ListView.
     */
    private void initGarageInfo(){
        for (int i = 0; i < StaticValueClass.relatedGarages.size(); i++){
            garageInfo.add(StaticValueClass.relatedGarages.get(i).name);
        }
    }
    
    private void addGarage(final String garageNum) {
    	new Thread(new Runnable() {
			String mResult;

			@Override
			public void run() {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    	// Uses the phone number that the login screen stored after a successful login.
		    	nameValuePairs.add(new BasicNameValuePair("tel", StaticValueClass.ownerTel));
		        nameValuePairs.add(new BasicNameValuePair("garage", garageNum));
		        Looper.prepare();
		        
		        try {
		        	HttpClient httpclient = new DefaultHttpClient();
			        HttpPost httppost = new HttpPost(StaticValueClass.serverAddr + "owner_add_garage.php");
			        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));  
			        
			        HttpResponse response = httpclient.execute(httppost);  
			        Log.d("owner_add_garage", " recode:" + response.getStatusLine().getStatusCode());
			        
			        // Other status codes are only logged, and no garage is added.
			        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			        	mResult = EntityUtils.toString(response.getEntity());
			        	Log.d("owner_add_garage", "mResult:" + mResult);
			        	JSONArray jsonArray = new JSONArray(mResult);
                        // Only the first element is used. An empty array gives null here, so the
                        // following getString throws and the catch is reached.
                        JSONObject jsonData = (JSONObject) jsonArray.opt(0);
                        // Each of the seven keys must be present, or getString throws and the
                        // whole reply is dropped.
                        final GarageInfo garage = new GarageInfo(jsonData.getString("id")
                                , jsonData.getString("name")
                                , jsonData.getString("shortname")
                                , jsonData.getString("tel")
                                , jsonData.getString("addr"));
                        garage.business = jsonData.getString("business");
                        garage.contact = jsonData.getString("contact");
                        // Both lists change together on the UI thread, which keeps positions
                        // aligned for the item click handler.
                        mc.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                StaticValueClass.relatedGarages.add(garage);
                                garageInfo.add(garage.name);
                                adapter.notifyDataSetChanged();
                            }
                        });
			        }
		        } catch(Exception e){
			        // Failures are only logged, and the owner sees no message and no new entry.
			        Log.e("log_tag", "Error in http connection"+ e.toString());
		        }
			}
    	}).start();
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("owner fragment", "onActivityResult resultCode:" + resultCode
				+ " requestCode:" + requestCode);
		// The scan is read in the RESULT_CANCELED branch, and only when requestCode is 6.
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			if (requestCode == 6) {
				// The "result" extra holds the scanned text that is sent to the server as the
				// garage value.
				String scancode = data.getStringExtra("result");
				Log.d("owner fragment", "scancode:" + scancode);
				addGarage(scancode);
			}
			break;
		default:
			break;
		}
	}
    
    
}
