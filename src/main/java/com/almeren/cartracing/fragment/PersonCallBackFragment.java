/*
 * Shows one text box whose submission depends on flag: a new community topic, a comment on a
 * topic, or software or garage feedback. Each submission runs on a fresh worker thread that posts
 * UTF-8 form fields with Apache HttpClient. On HTTP 200 the result goes to the CommitListener on
 * the UI thread and the activity goes back; any other status or exception is only logged, and the
 * screen stays open. setFlag, and setGarageId for garage feedback, must run before the user
 * submits.
 */
package com.almeren.cartracing.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.utils.CommunityCommentRecord;
import com.almeren.cartracing.utils.CommunityTopicRecord;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PersonCallBackFragment extends Fragment {
	EditText callBackText;
	MainPageActivity mc;
	View callBackView;
	Button commit,backBtn;
	ProgressDialog progressDialog;
	int flag;//反馈类型：新建主题，flag=0；评论回复，flag为主题的id；软件反馈，flag=1；4s店反馈，flag=2
     String garageId; TextView title;
	CommitListener commitListener;
	int topicId;
	public PersonCallBackFragment(MainPageActivity activity){
		mc = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		callBackView = inflater.inflate(R.layout.personal_callback_layout, container, false);
		callBackText = (EditText)callBackView.findViewById(R.id.callBackText);
		title = (TextView)callBackView.findViewById(R.id.title);
		commit = (Button)callBackView.findViewById(R.id.commit);
		backBtn = (Button)callBackView.findViewById(R.id.backBtn);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mc.onBackPressed();
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if(callBackText.getText().toString().equals("")){
					 Toast.makeText(mc, "请输入信息!", Toast.LENGTH_SHORT).show();
				 }else{
					// The keyboard is hidden before posting so it is gone when the screen closes
					// on success.
					InputMethodManager imm = (InputMethodManager) mc.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// flag 0 posts a topic, 1 and 2 are feedback. Any other positive flag posts a
					// comment with flag as the topic id. A negative flag does nothing.
					if(flag == 0){
						commitTopic();
					}else if(flag == 1 || flag == 2){
						commitCallBack();
					}else if(flag>0){
						addComment();
					}
				 }
			}
		});

		// The title is chosen only when the view is created, so a later setFlag does not change
		// it. Feedback (flag 1 and 2) keeps the layout's title.
		if(flag == 0){
			title.setText("发表主题");
		}else if(flag>2){
			title.setText("发表评论");
		}
		
		return callBackView;
	}

	public void setFlag(int f){
		flag = f;
	}

	public void setTopicId(int id){
		topicId = id;
	}

	/**
	 * Sends the owner's phone as raiser plus the typed topic, and on success builds a local topic
	 * record for the listener.
	 */
	private void commitTopic(){
		new Thread(new Runnable() {
			String mResult;
			CommunityTopicRecord record;
			@Override
			public void run() {
				// 要上传的数据
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("raiser", StaticValueClass.ownerTel));
				nameValuePairs.add(new BasicNameValuePair("topic", callBackText.getText().toString()));

				// Gives this new worker thread its own message queue; each submission starts a new
				// thread, so prepare is never called twice on one thread.
				Looper.prepare();
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(StaticValueClass.serverAddr+"postCommunityTopic.php");
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					// execute blocks until the server answers, which is why the request runs off
					// the UI thread.
					HttpResponse response = httpclient.execute(httppost);
					Log.d("postCommunityTopic", " recode:"+response.getStatusLine().getStatusCode());
					// Only status 200 counts as success. The body is the new topic's id; the record
					// is rebuilt from it, the sent text and the local time.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						mResult = EntityUtils.toString(response.getEntity());
						Log.d("postCommunityTopic", "result:"+mResult);

						// A body that is not an integer after trimming throws here; the catch
						// below logs it, so no record is sent to the listener and the screen stays
						// open.
						record = new CommunityTopicRecord(Integer.parseInt(mResult.trim()),
								StaticValueClass.ownerTel,
								callBackText.getText().toString(),
								StaticValueClass.dateFormat.format(new Date()), 0);

						// The listener and the back navigation touch fragments and views, so they
						// are posted to the UI thread; commitListener must be set by then.
						mc.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								commitListener.commitTopic(record);
								mc.onBackPressed();
							}
						});
					}
				} catch (Exception e) {
					Log.e("log_tag", "Error in http connection"+e.toString());
				}
			}
		}).start();
	}
	/**
	 * Posts a comment with flag as the topic id (sid). The response body is only logged, and the
	 * record is built locally from the flag, owner and text.
	 */
	private void addComment(){

		new Thread(new Runnable() {
			CommunityCommentRecord comment;
			String mResult;
			@Override
			public void run() {
				// 要上传的数据
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("sid",flag+""));
				nameValuePairs.add(new BasicNameValuePair("echor", StaticValueClass.ownerTel));
				nameValuePairs.add(new BasicNameValuePair("comment", callBackText.getText().toString()));

				Looper.prepare();
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(StaticValueClass.serverAddr+"postCommunityComment.php");
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					HttpResponse response = httpclient.execute(httppost);
					Log.d("postCommunityComment", " recode:"+response.getStatusLine().getStatusCode());
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						mResult = EntityUtils.toString(response.getEntity());
						Log.d("postCommunityComment", "result:"+mResult);

						comment = new CommunityCommentRecord(flag,
								StaticValueClass.ownerTel,
								callBackText.getText().toString(),
								StaticValueClass.dateFormat.format(new Date()));
						mc.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								commitListener.commitComment(comment);
								mc.onBackPressed();
							}
						});
					}
				} catch (Exception e) {
					Log.e("log_tag", "Error in http connection postCommunityComment"+e.toString());
				}
			}
		}).start();
	}

	/**
	 * Shows a spinner on the UI thread before the worker starts; touches outside the spinner do
	 * not close it.
	 */
	private void commitCallBack(){
		
		if(callBackText.getText().toString().equals("")){
			Toast.makeText(mc, "请输入反馈信息!", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = new ProgressDialog(mc);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提交反馈");
		progressDialog.setMessage("谢谢您的宝贵建议！");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// 要上传的数据
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("owner", StaticValueClass.ownerTel));
				nameValuePairs.add(new BasicNameValuePair("callback", callBackText.getText().toString()));
				// The garage id is sent only for garage feedback; string concatenation turns a
				// null id into the text "null".
				if(flag == 2){
					nameValuePairs.add(new BasicNameValuePair("garage", garageId+""));
				}

				Looper.prepare();
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost;
					// Flag 1 goes to the software feedback endpoint, and every other flag reaching
					// here (2) goes to the garage suggestion endpoint.
					if(flag == 1){
						httppost = new HttpPost("http://www.feedback-host.example/post_software_callback.php");
					}else{
						httppost = new HttpPost("http://www.feedback-host.example/garageSuggest_insert.php");
					}
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					HttpResponse response = httpclient.execute(httppost);
					Log.d("post_software_callback", " recode:"+response.getStatusLine().getStatusCode());
					// Only a 200 response dismisses the spinner and goes back; otherwise the
					// spinner stays shown and the status is only logged.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						progressDialog.dismiss();
						mc.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mc.onBackPressed();
							}
						});
					}
				} catch (Exception e) {
					Log.e("log_tag", "Error in http connection"+e.toString());
				}
			}
		}).start();
	}

	/**
	 * Read only when flag is 2.
	 */
	public void setGarageId(String id){
		garageId = id;
	}

	public void setCommitListener(CommitListener listener){
		commitListener = listener;
	}

	/**
	 * Both callbacks run on the UI thread after a 200 response, just before the activity goes
	 * back.
	 */
	public interface CommitListener{
		public void commitTopic(CommunityTopicRecord record);
		public void commitComment(CommunityCommentRecord record);
	}
}
