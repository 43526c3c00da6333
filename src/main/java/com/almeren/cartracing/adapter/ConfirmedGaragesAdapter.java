/*
 * Lists garages awaiting approval and lets the user approve one. The row's button opens a confirm
 * dialog; confirming shows a spinner and posts the garage id to the server on a worker thread. A
 * 200 reply then moves the garage from this adapter's list into the linked passed list on the UI
 * thread. identify decides whether the approve button can appear at all, and each garage's passed
 * value picks the button state and the tag image. linkPassedGarages has to be called before an
 * approval succeeds, since the passed list is set only there.
 */
package com.almeren.cartracing.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.infoservice.GarageInfo;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

// 车库审批列表，审批通过后通知服务器端并移入已通过列表
public class ConfirmedGaragesAdapter extends BaseAdapter {
	MainPageActivity mc;
	ArrayList<GarageInfo> garages;
	ArrayList<GarageInfo> passedGarages;
	ProgressDialog progressDialog;
    /**
     * A value of 0 hides the approve button on every row. A value of 1 shows it except for garages
     * whose passed value is 2.
     */
    int identify;
	public ConfirmedGaragesAdapter(MainPageActivity mainPageActivity, ArrayList<GarageInfo> confirmedList,int flag) {
		mc = mainPageActivity;
		garages = confirmedList;
		identify = flag;
	}

		
	/**
	 * Replaces the list reference without notifying observers.
	 */
	public void setGarageData(ArrayList<GarageInfo> garageData){
		garages = garageData;
	}
	
	public void linkPassedGarages(ArrayList<GarageInfo> infos){
		passedGarages= infos;
	}
	@Override
	public int getCount() {
		return garages.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mc.getLayoutInflater().inflate(
					R.layout.partner_confirm_itemlayout, null);
		}
		
		TextView garageInfo = (TextView) convertView
				.findViewById(R.id.garageInfo);
		Button confirmBtn = (Button) convertView.findViewById(R.id.confirmBtn);
		ImageView tagImageView=(ImageView)convertView.findViewById(R.id.tagImageView);
		garageInfo.setText(garages.get(position).toString());
		// 设置button是否可用
		if(identify==0){ // 意味着未认证车库不可以选中
			confirmBtn.setVisibility(View.INVISIBLE);
		}else if(identify==1){// 意味着车库也可以选择 
			if(garages.get(position).passed ==2) // 已认证的车库不再显示审批按钮
				confirmBtn.setVisibility(View.INVISIBLE);
			else 
				confirmBtn.setVisibility(View.VISIBLE);
		}
	
		
		// 已经认证的车库显示已认证标签
		
		if(garages.get(position).passed ==2){
			// passed 2 shows the passed tag, and values other than 1 or 2 show the waiting tag.
			// passed 1 sets nothing, so a reused row keeps its previous image.
			tagImageView.setImageResource(R.drawable.passed_tag);
		}
		else if(garages.get(position).passed == 1){
			// do nothing 
		}
		else {
			tagImageView.setImageResource(R.drawable.waiting_tag);
		}
		// The position is copied into a final local so the click listener and its nested callbacks
		// can read it after getView returns.
		final int pos = position;
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(
						mc);

				// The dialog's positive button does nothing; the submission runs from the negative
				// button.
				confirmDialog
						.setTitle(garages.get(pos).name + " 审批通过")
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// A new progress dialog is created for each submission and
										// stored in the shared field, so the worker's callbacks
										// update the most recent one.
										progressDialog = new ProgressDialog(mc);
										progressDialog
												.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										progressDialog.setTitle("数据提交中...");
										progressDialog.show();
										// 将认证车库信息发往服务器端，判断返回的反馈
										new Thread(new Runnable() {
											@Override
											public void run() {
												// 建立http连接
												ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
												nameValuePairs.add(new BasicNameValuePair(
														"garage_id",
														garages.get(pos).id));
												Looper.prepare();
												try {
													HttpClient httpclient = new DefaultHttpClient();
													HttpPost httppost = new HttpPost(
															StaticValueClass.serverAddr
																	+ "check_garage.php");
													// The id is sent as a UTF-8 form body with the
													// single field garage_id.
													httppost.setEntity(new UrlEncodedFormEntity(
															nameValuePairs,
															"UTF-8"));
													HttpResponse response = httpclient
															.execute(httppost);
													Log.d("check_garage",
															" recode:"
																	+ response
																			.getStatusLine()
																			.getStatusCode());
													if (response
															.getStatusLine()
															.getStatusCode() == HttpStatus.SC_OK) {
														// On a 200 reply the spinner is closed and the reply
														// body is only logged; its content does not affect
														// the outcome.
														progressDialog
																.dismiss();
														Log.d("check_garage",
																EntityUtils
																		.toString(response
																				.getEntity()));
														mc.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																// 从等待列表中删除这一项，加到已通过的中去。
																GarageInfo passedGarage = garages
																		.get(pos);
																// On the main thread, as the lists are shown: the
																// garage is marked passed (2), removed from the
																// waiting list, then binary-inserted in order into
																// passedGarages.
																passedGarage.passed = 2;
																// Removing shifts later garages up one position.
																// notifyDataSetChanged redraws the rows, so their
																// click listeners capture the new positions.
																garages.remove(pos);
																// 调用二分插值算法函数，将passgarage有序插入
																StaticValueClass.binaryInsertGarage(
																		passedGarages,
																		passedGarage);
																notifyDataSetChanged();
															}
														});
													} else {
														mc.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																// On a non-200 reply the spinner stays open and only
																// its title changes, so the user sees the error
																// until the dialog is dismissed.
																progressDialog
																		.setTitle("网络异常，请重试。");
															}
														});
													}
												} catch (Exception e) {
													// Any exception from building or executing the
													// request lands here, network failures included, and
													// is reported the same way through the dialog title.
													Log.e("log_tag",
															"Error in http connection"
																	+ e.toString());
													mc.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															progressDialog
																	.setTitle("操作异常，请重试。");
														}
													});
												}
											}
										}).start();
									}
								}).show();

			}

		});

		return convertView;
	}
}
