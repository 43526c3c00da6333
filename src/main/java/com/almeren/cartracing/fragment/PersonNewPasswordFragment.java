/*
 * Lets the owner change the password: the form checks its three fields locally, then a background
 * thread posts the owner's phone number with the old and new passwords to the server's update
 * script and hands the reply back to the UI thread. The spinner dialog created in onCreateView
 * stays up through the request. Its title and message report a network failure or a refused old
 * password. Only a non-empty reply dismisses it, shows a toast and goes back through the activity
 * given to the constructor, which also serves as the context for the dialog and toasts.
 */
package com.almeren.cartracing.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 修改密码
 */
public class PersonNewPasswordFragment extends Fragment {
	View newPasswordView;
	EditText oldPassword, newPassword, reNewPassword;
	Button backBtn, done;
	ProgressDialog progressDialog;
	MainPageActivity mc;
	int direct = 0;

	/**
	 * Keeps the activity that the click handlers use for toasts, the dialog and going back.
	 */
	public PersonNewPasswordFragment(MainPageActivity mc, int direct) {
		this.mc = mc;
		this.direct = direct;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		newPasswordView = inflater.inflate(R.layout.personal_newpassword_layout, container, false);
		oldPassword = (EditText) newPasswordView.findViewById(R.id.oldPassword);
		newPassword = (EditText) newPasswordView.findViewById(R.id.newPassword);
		reNewPassword = (EditText) newPasswordView.findViewById(R.id.reNewPassword);
		backBtn = (Button) newPasswordView.findViewById(R.id.backBtn);
		done = (Button) newPasswordView.findViewById(R.id.done);
		mc.softKeyBoardOff(newPasswordView);

		// Created once per onCreateView, with the activity as context, and reused for every
		// submit.
		progressDialog = new ProgressDialog(mc);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mc.onBackPressed();
			}
		});

		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: an empty old password, an
				// empty new password, fewer than 6 characters, then a repeat that differs. For
				// example, a new password of "abc12" shows the too-short toast even when the
				// repeat also differs.
				if (oldPassword.getText().toString().equals("")) {
					Toast.makeText(mc, "请输入原密码！", Toast.LENGTH_SHORT).show();
				} else if (newPassword.getText().toString().equals("")) {
					Toast.makeText(mc, "请设置密码！", Toast.LENGTH_SHORT).show();
				} else if (newPassword.getText().toString().length() < 6) {
					Toast.makeText(mc, "密码少于6位！", Toast.LENGTH_SHORT).show();
				} else if (!newPassword.getText().toString().equals(reNewPassword.getText().toString())) {
					Toast.makeText(mc, "重复密码有误！", Toast.LENGTH_SHORT).show();
				} else {
					progressDialog.setTitle("提交信息，请等待。");
					progressDialog.show();

					// The request runs off the UI thread, and the field values are read inside run
					// rather than captured before start.
					new Thread(new Runnable() {//调用JSON线程
						// Stays null unless the server answers 200, and the UI runnable reads null
						// as a network failure.
						String mResult;
						@Override
						public void run() {
							ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("tel", StaticValueClass.ownerTel));
							nameValuePairs.add(new BasicNameValuePair("password", oldPassword.getText().toString()));
							nameValuePairs.add(new BasicNameValuePair("new_password", newPassword.getText().toString()));

							Looper.prepare();
							try {
								// 创建HttpClient对象
								HttpClient httpclient = new DefaultHttpClient();
								HttpPost httppost = new HttpPost(StaticValueClass.serverAddr + "owner_update_password.php");
								// The form is encoded as UTF-8, so non-ASCII characters in the
								// passwords are sent as UTF-8 bytes.
								httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

								// 发出http请求
								HttpResponse response = httpclient.execute(httppost);
								Log.d("owner_update_password", " recode:" + response.getStatusLine().getStatusCode());
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
									mResult = EntityUtils.toString(response.getEntity());
								// Result handling is posted to the UI thread because it touches
								// the dialog, shows a toast and pops the back stack.
								mc.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Three outcomes: no 200 reply keeps the dialog up with a
										// retry title, an empty body shows a warning, and any
										// other body counts as success.
										if (mResult == null) {
											progressDialog.setTitle("网络异常，请稍后重试！");
										} else if (mResult.equals("")) {  // the old password does not match
											progressDialog.setTitle("警告");
											progressDialog.setMessage("原密码有误！");
										} else {
											progressDialog.dismiss();
											Toast.makeText(mc, "密码已修改！", Toast.LENGTH_SHORT).show();
											mc.onBackPressed();
										}
									}
								});
							} catch (Exception e) {
								// Any exception, whether from encoding, the request or reading the
								// body, ends here and shows the same retry title as a non-200
								// reply, leaving the dialog on screen.
								Log.e("log_tag", "Error in http connection" + e.toString());
								mc.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.setTitle("网络异常，请稍后重试！");
									}
								});
							}
						}
					}).start();
				}
			}
		});
		return newPasswordView;
	}
}
