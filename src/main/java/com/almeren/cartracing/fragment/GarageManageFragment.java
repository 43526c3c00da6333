/*
 * Builds the garage-management screen for the logged-in garage. On creation it loads the garage's
 * details, and its three buttons show those details, load the client messages or show the garage
 * code. load posts ownerTel on a background thread and passes the parsed JSON array back on the UI
 * thread. There, showGarage keeps the first object and its garage_code, and showMessages refills
 * infos. Until get_garage_info.php answers, garage stays null and garageCode stays empty.
 */
package com.almeren.cartracing.fragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.utils.Message;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
 * 客户管理: the garage's name and details, its clients (结盟申请 from owners who linked it, 客户反馈),
 * and its code as a QR code for owners to scan.
 */
public class GarageManageFragment extends Fragment {
	MainPageActivity mc;
	View manageView;
	Button getInfoBtn, showCodeBtn, getClientInfoBtn;
	TextView garageName;
	ListView infoList;
	/**
	 * infos is the adapter's backing list, so it is changed only on the UI thread and each change
	 * is followed by notifyDataSetChanged.
	 */
	ArrayList<String> infos = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	/**
	 * garage stays null until the info answer arrives, or if that answer holds no object.
	 */
	JSONObject garage;
	/**
	 * garageCode stays empty until showGarage sets it from garage_code.
	 */
	String garageCode = "";

	public GarageManageFragment(MainPageActivity m) {
		// mc serves as the context for the adapter and dialogs, and as the target of
		// runOnUiThread.
		mc = m;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		manageView = inflater.inflate(R.layout.garage_manage_layout, container, false);
		garageName = (TextView) manageView.findViewById(R.id.garageName);
		getInfoBtn = (Button) manageView.findViewById(R.id.getInfoBtn);
		showCodeBtn = (Button) manageView.findViewById(R.id.showCodeBtn);
		getClientInfoBtn = (Button) manageView.findViewById(R.id.getClientInfoBtn);
		infoList = (ListView) manageView.findViewById(R.id.infoList);
		// The adapter wraps infos itself, so clearing or adding to infos changes what the list
		// shows.
		adapter = new ArrayAdapter<String>(mc, android.R.layout.simple_list_item_1, infos);
		infoList.setAdapter(adapter);

		getInfoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is replaced by one multi-line entry, or left empty before the garage
				// has loaded. optString gives "" for any missing key.
				infos.clear();
				if (garage != null)
					infos.add("名称:" + garage.optString("name") + "\n简称:" + garage.optString("shortname")
							+ "\n服务:" + garage.optString("business") + "\n地址:" + garage.optString("addr")
							+ "\n电话:" + garage.optString("tel") + "\n联系人:" + garage.optString("contact"));
				adapter.notifyDataSetChanged();
			}
		});
		getClientInfoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The messages load on each press, so the list shows the server's latest answer.
				load("get_garage_messages.php");
			}
		});
		showCodeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCode();
			}
		});
		// The garage details load as soon as the view exists, so that the name and code are ready
		// for the buttons.
		load("get_garage_info.php");
		return manageView;
	}

	/**
	 * Posts the garage's tel: get_garage_info.php answers the garage, get_garage_messages.php its messages.
	 */
	private void load(final String php) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The server identifies the garage by the logged-in phone number.
				nameValuePairs.add(new BasicNameValuePair("tel", StaticValueClass.ownerTel));
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(StaticValueClass.serverAddr + php);
					// The form is encoded as UTF-8 so that non-ASCII values survive the post.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

					HttpResponse response = httpclient.execute(httppost);
					Log.d(php, " recode:" + response.getStatusLine().getStatusCode());
					// A status other than 200 leaves the screen as it was.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// The body must be a JSON array; any other shape throws JSONException,
						// which is only logged.
						final JSONArray jsonArray = new JSONArray(EntityUtils.toString(response.getEntity()));
						// Views and infos may only be touched on the UI thread.
						mc.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The php name passed to load selects the handler. The info answer
								// is an array whose first element is the garage, and
								// optJSONObject(0) gives null when the array is empty.
								if (php.equals("get_garage_info.php"))
									showGarage(jsonArray.optJSONObject(0));
								else
									showMessages(jsonArray);
							}
						});
					}
				} catch (Exception e) {
					Log.e("log_tag", "Error in http connection" + e.toString());
				}
			}
		}).start();
	}

	private void showGarage(JSONObject jsonData) {
		garage = jsonData;
		// A null answer keeps the name text and garageCode from before.
		if (garage != null) {
			garageName.setText(garage.optString("name"));
			garageCode = garage.optString("garage_code");
		}
	}

	private void showMessages(JSONArray jsonArray) {
		infos.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonData = jsonArray.optJSONObject(i);
			// Each message becomes one row, with its text taken from Message's toString.
			infos.add(new Message(jsonData.optInt("flag"), jsonData.optString("tel"), jsonData.optString("content")).toString());
		}
		adapter.notifyDataSetChanged();
	}

	/** The garage code as a QR code: owners scan it to link this garage. */
	private void showCode() {
		ImageView codeView = new ImageView(mc);
		try {
			// The matrix is 400 by 400 pixels. If encode throws, for example on an empty code, the
			// catch leaves codeView without an image but the dialog still appears.
			BitMatrix matrix = new QRCodeWriter().encode(garageCode, BarcodeFormat.QR_CODE, 400, 400);
			// RGB_565 is enough for an image that is only black and white.
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
			// Every module set in the matrix is painted black; every other pixel is painted white.
			for (int x = 0; x < matrix.getWidth(); x++)
				for (int y = 0; y < matrix.getHeight(); y++)
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			codeView.setImageBitmap(bitmap);
		} catch (Exception e) {
			Log.e("garage code", e.toString());
		}
		// The code is shown as text as well as in the image.
		new AlertDialog.Builder(mc).setTitle("商家编码").setMessage(garageCode).setView(codeView)
				.setPositiveButton("确定", null).show();
	}
}
