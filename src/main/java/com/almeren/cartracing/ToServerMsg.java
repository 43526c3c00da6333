/*
 * Checks for a newer app version on a background thread. It posts to the server with no form
 * fields and parses the JSON reply. The dialog that offers the download is built on the main
 * activity's UI thread. Any exception thrown in the thread is only logged; this includes network,
 * JSON or number-parsing errors and a null currentVersion.
 */
package com.almeren.cartracing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Version check: the server's get_version_info.php answers {"version":"1.1","url":"http://..."};
 * a version newer than StaticValueClass.currentVersion is offered for download in a dialog.
 */
public class ToServerMsg {
	/**
	 * The activity serves as the dialog's context, as the target of runOnUiThread and as the
	 * starter of the download intent.
	 */
	MainPageActivity mainActivity;

	public ToServerMsg(MainPageActivity activity){
		mainActivity=activity;
	}

	public void checkVersionInfo(){
		new Thread(new Runnable(){
			public void run(){
				try{
					HttpClient httpclient=new DefaultHttpClient();
					HttpPost httppost=new HttpPost(StaticValueClass.serverAddr+"get_version_info.php");
					HttpResponse response=httpclient.execute(httppost);
					Log.d("get_version_info"," recode:"+response.getStatusLine().getStatusCode());

					// Any status other than 200 ends the check silently.
					if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
						JSONObject object=new JSONObject(EntityUtils.toString(response.getEntity()));
						final String version=object.getString("version");
						final String url=object.getString("url");
						if(isNewer(version,StaticValueClass.currentVersion)){
							// A dialog may only be built and shown on the UI thread, hence the hop
							// back from the network thread.
							mainActivity.runOnUiThread(new Runnable(){
								public void run(){
									new AlertDialog.Builder(mainActivity).setTitle("版本更新")
										.setMessage("发现新版本"+version+"，是否下载？")
										.setPositiveButton("下载",new DialogInterface.OnClickListener(){
											public void onClick(DialogInterface dialog,int which){
												// ACTION_VIEW hands the server's url to whichever
												// app handles it.
												mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
											}
										})
										.setNegativeButton("取消",null).show();
								}
							});
						}
					}
				}catch(Exception e){
					Log.e("log_tag","Error in http connection get_version_info"+e.toString());
				}
			}
		}).start();
	}

	// Compares dotted version names part by part as numbers: "1.10" is newer than "1.9".
	static boolean isNewer(String version,String current){
		// split takes a regular expression, so the dot must be escaped.
		String[] v=version.split("\\."),c=current.split("\\.");
		for(int i=0;i<Math.max(v.length,c.length);i++){
			// A missing part counts as 0, so "1.2" against "1.2.0" compares as equal and gives
			// false. A non-numeric part throws NumberFormatException, which ends up in the
			// thread's catch.
			int a=i<v.length?Integer.parseInt(v[i]):0;
			int b=i<c.length?Integer.parseInt(c[i]):0;
			if(a!=b)
				return a>b;
		}
		// Equal versions are not newer, so no dialog is shown.
		return false;
	}
}
