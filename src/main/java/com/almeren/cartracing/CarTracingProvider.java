/*
 * Drives a home-screen widget that shows the current car's mileage, licence and brand mark, plus
 * weather, weekday, city and a limit-number text. onUpdate loads the car into static fields,
 * either from StaticValueClass or from the "CarInfo" preferences, and pushes it to each widget. It
 * also starts a one-shot AMap location request that writes StaticValueClass.currentCity, and
 * schedules a repeating alarm that comes back through onReceive. Both paths hand a RemoteViews to
 * getUsefulInfo, which fetches weather and limit text on background threads and pushes the views
 * to every widget of this provider. onDisabled cancels that alarm.
 */
package com.almeren.cartracing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.cartracing.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 提供 APP Widget 管理方法，以便接收有关 Widget 更新、启用和删除的广播。
 */
public class CarTracingProvider extends AppWidgetProvider 
								implements AMapLocationListener{
	
	/**
	 * The alarm set in onUpdate broadcasts ACTION_WEATHER_REPORT, and onReceive refreshes the widgets
	 * only for that action.
	 */
	public static final String ACTION_AUTO_UPDATE = "AUTO_UPDATE";
	public final String ACTION_WEATHER_REPORT = "WEATHER_REPORT";
	public static boolean lock=false ;
	
	private String currentWeather;
	
	/**
	 * Opened in onUpdate and read there only for the FIRST_USE flag.
	 */
	SharedPreferences sp;
	private static String cityCode;
	private static String weatherCityCode;
	private static Context cc;
	/**
	 * carMiles, carLicense and carMarkResourceId are filled by getWidgetInfo and read by
	 * putCarInfo and getWidgetInfo; being static, they are shared by every provider instance in
	 * the process.
	 */
	private static int carMiles;
	private static String carLicense;
	private static int carMarkResourceId;
	private static String city;
	private static String limitInfo;
	private static String weekDay;
	private static RemoteViews rv;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	        int[] appWidgetIds)
	{
		Log.d("widget","onUpdate");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		cc = context;
		sp = context.getSharedPreferences("CarInfo",
				Context.MODE_PRIVATE);
		// Defaults to 0 when the key has never been written.
		StaticValueClass.firstUseFlag = sp.getInt("FIRST_USE", 0);
		
		// The location result arrives later through onLocationChanged, so the fetches started
		// below use whatever city StaticValueClass holds when their threads run.
		initLocationProxy(context);

		// Must run before the loop, since putCarInfo reads the static car fields this fills.
		getWidgetInfo(context, appWidgetManager, appWidgetIds);

		final int N = appWidgetIds.length;
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            
            // Create an Intent to launch MainPageActivity
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            Intent mainActivityIntent = new Intent(context, MainPageActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares this one
            // PendingIntent.
            PendingIntent mainActivityPendingIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widgetView, mainActivityPendingIntent);
            putCarInfo(remoteViews);
            
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            
    		//启动定时服务，获取天气情况
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // The first alarm fires ten seconds from now.
            cal.add(Calendar.SECOND, 10);
    		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		// Addressed to this provider: from Android 8 a manifest receiver gets no implicit broadcast.
    		Intent alarmIntent = new Intent(ACTION_WEATHER_REPORT, null, context, CarTracingProvider.class);
    		// The same action, component and request code on each pass yield the same
    		// PendingIntent, so setRepeating replaces the earlier alarm and N widgets leave one
    		// alarm.
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent,
    				PendingIntent.FLAG_UPDATE_CURRENT);
    		// 5*60*60*1000 = 18,000,000 ms, i.e. every five hours; RTC_WAKEUP wakes the device to
    		// deliver it.
    		am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 5*60*60*1000, pendingIntent);
    		Log.d("widget", i+" onUpdate alarmManager start");
    		// Called once per widget id; each call starts its own threads and pushes to all
    		// widgets of this provider through the ComponentName.
    		getUsefulInfo(appWidgetManager, new ComponentName(context, CarTracingProvider.class),
    				remoteViews);
        }
	}

	@Override
	public void onEnabled(Context context)
	{
		Log.d("widget", "onEnable");
		super.onEnabled(context);
	}

	/**
	 * 接收广播事件。每种窗口小部件广播的事件都对应着一个方法
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		ComponentName thisWidget = new ComponentName(context,
				CarTracingProvider.class);

		AppWidgetManager appManager = AppWidgetManager.getInstance(context);

		// Other broadcasts (update, enable, delete) are routed by super.onReceive to the matching
		// callbacks and get nothing more here.
		if (intent.getAction().equals(ACTION_WEATHER_REPORT))
		{
			// no ids: only loads the car (from memory, else prefs) for putCarInfo
			getWidgetInfo(context, appManager, new int[0]);
			putCarInfo(updateViews);
			updateViews.setOnClickPendingIntent(R.id.widgetView, PendingIntent.getActivity(context, 0,
					new Intent(context, MainPageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
			getUsefulInfo(appManager, thisWidget, updateViews);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);

		// 停止广播服务
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Must equal the alarm intent built in onUpdate (action, component, request code) so that
		// getBroadcast returns the same PendingIntent and cancel removes the alarm.
		Intent intent = new Intent(ACTION_WEATHER_REPORT, null, context, CarTracingProvider.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
	}
	
	/**
	 * On its own thread, posts the trimmed city as form field "city" in UTF-8; on HTTP 200 it
	 * stores the body in StaticValueClass.limitedNumberInfo and shows it. Other statuses and
	 * exceptions leave the widget unchanged, and exceptions are only printed.
	 */
	private void getLimitNumberInfo(
			final AppWidgetManager appWidgetManager, 
			final ComponentName thisWidget, final RemoteViews updateViews){																							
		new Thread(new Runnable(){
			String mResult;
			
			@Override
			public void run()	{
				HttpClient hc = new DefaultHttpClient();
				String city = ""; //位置
				// Drops the city's last character, e.g. "北京市" becomes "北京"; a name of length 0 or
				// 1 sends an empty string.
				if(StaticValueClass.currentCity.length()>1){
					city = StaticValueClass.currentCity.substring(0,StaticValueClass.currentCity.length()-1);
				}
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(); 
				nameValuePairs.add(new BasicNameValuePair("city", city)); 
				
				HttpPost hp = new HttpPost("http://limits.example/get_limitnumber_info.php");
				try {
					hp.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
					HttpResponse response = hc.execute(hp);
					Log.d("get_limitnumber_info code:", response.getStatusLine().getStatusCode()+"");
					if(response.getStatusLine().getStatusCode()== HttpStatus.SC_OK){
						mResult = EntityUtils.toString(response.getEntity());
						StaticValueClass.limitedNumberInfo = mResult;
						
						updateViews.setTextViewText(R.id.limitedNumber, StaticValueClass.limitedNumberInfo);
						//更新
						appWidgetManager.updateAppWidget(thisWidget, updateViews);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * On a background thread, records the weekday, starts the limit-number request, then fetches
	 * weather for the trimmed current city and pushes weather, city, limit text, weekday and unit
	 * label together.
	 */
	private void getUsefulInfo(final AppWidgetManager appWidgetManager, 
			final ComponentName thisWidget, final RemoteViews updateViews){																	
		
		new Thread(new Runnable(){
			@Override
			public void run()	{
				try{
					Calendar cal = Calendar.getInstance();
					int day = cal.get(Calendar.DAY_OF_WEEK);
					String dayTxt = "";
					int dayNum = 1;
					// Maps Calendar's Sunday=1…Saturday=7 to Monday=1…Sunday=7, e.g.
					// Calendar.SUNDAY gives "星期日" with dayNum 7.
					switch (day) {
						case Calendar.SUNDAY:
							dayTxt = "星期日";
							dayNum = 7;
							break;
						case Calendar.MONDAY:
							dayTxt = "星期一";
							dayNum = 1;
							break;
						case Calendar.TUESDAY:
							dayTxt = "星期二";
							dayNum = 2;
							break;
						case Calendar.WEDNESDAY:
							dayTxt = "星期三";
							dayNum = 3;
							break;
						case Calendar.THURSDAY:
							dayTxt = "星期四";
							dayNum = 4;
							break;
						case Calendar.FRIDAY:
							dayTxt = "星期五";
							dayNum = 5;
							break;
						case Calendar.SATURDAY:
							dayTxt = "星期六";
							dayNum = 6;
							break;
					}
					
					StaticValueClass.dateInfo = dayTxt;
					StaticValueClass.dayNum = dayNum;
					
					Looper.prepare();
					// Runs concurrently, so the limit text written further down is whatever
					// limitedNumberInfo holds then, possibly the previous value; the other thread
					// shows the new one when it arrives.
					getLimitNumberInfo(appWidgetManager, thisWidget, updateViews);
					HttpClient hc = new DefaultHttpClient();
					String city = ""; //位置
					if(StaticValueClass.currentCity.length()>1){
						city = StaticValueClass.currentCity.substring(0,StaticValueClass.currentCity.length()-1);
					}
					
					// The city is trimmed as in getLimitNumberInfo and URL-encoded as UTF-8.
					HttpGet hp = new HttpGet("http://wthrcdn.etouch.cn/WeatherApi?city="+URLEncoder.encode(city, "UTF-8"));
					HttpResponse response = hc.execute(hp);
					
					// The response is turned into text by StaticValueClass.getStringFromGZIP and
					// passed to parseWeatherInfo before weatherInfo is read.
					String str = StaticValueClass.getStringFromGZIP(response);
					StaticValueClass.parseWeatherInfo(str);
					updateViews.setTextViewText(R.id.weather, StaticValueClass.weatherInfo);
					updateViews.setTextViewText(R.id.districtText, StaticValueClass.currentCity);
					
					updateViews.setTextViewText(R.id.limitedNumber, StaticValueClass.limitedNumberInfo);
					updateViews.setTextViewText(R.id.weekDay, StaticValueClass.dateInfo);
					updateViews.setTextViewText(R.id.weather, StaticValueClass.weatherInfo);
					updateViews.setTextViewText(R.id.textMiles, "公里");
					
					//更新
					appWidgetManager.updateAppWidget(thisWidget, updateViews);
				}catch(Exception ex ){
					// Any failure, such as a network error, ends the run before updateAppWidget,
					// so none of the text set on this RemoteViews by this thread reaches the
					// widget.
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	private void updateClock(AppWidgetManager appWidgetManager,
			ComponentName thisWidget, RemoteViews updateViews) {
		updateViews.setTextViewText(R.id.clocker,
				cityCode + "|"+ clockFormat.format(new Date()));

		// 更新
		appWidgetManager.updateAppWidget(thisWidget, updateViews);
	}


	
	public final SimpleDateFormat format = new SimpleDateFormat("mm");
	public final SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Redraws all widgets of this provider from the values already held in StaticValueClass, then
	 * stops itself; binding is not supported.
	 */
	public static class UpdateService extends Service {
		public static final String UPDATE_CARINFO_ACTION="UPDATE_CARINFO_ACTION";
		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}

		// 实现它的start() 方法
		@Override
		public void onStart(Intent intent, int startId)
		{
			Log.d("UpdateService", "onStart");
			super.onStart(intent, startId);
			RemoteViews updateViews = new RemoteViews(getPackageName(),
					R.layout.widget_layout);
			// Copies the shared city code into the provider's static field.
			cityCode = StaticValueClass.cityCode;
			
			updateViews.setTextViewText(R.id.widgetCurrentMiles, StaticValueClass.currentCar.currentMiles+"");
			updateViews.setTextViewText(R.id.carLicense, StaticValueClass.currentCar.carLicense);
			updateViews.setImageViewResource(R.id.brandMark,
					StaticValueClass.getBrandMarkDrawableId(StaticValueClass.currentCar.brandName));
			updateViews.setTextViewText(R.id.limitedNumber, StaticValueClass.limitedNumberInfo);
			updateViews.setTextViewText(R.id.weekDay, StaticValueClass.dateInfo);
			updateViews.setTextViewText(R.id.weather, StaticValueClass.weatherInfo);
			updateViews.setTextViewText(R.id.districtText, StaticValueClass.currentCity);
			updateViews.setOnClickPendingIntent(R.id.widgetView, PendingIntent.getActivity(this, 0,
					new Intent(this, MainPageActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
			ComponentName thisWidget = new ComponentName(
					UpdateService.this, CarTracingProvider.class);

			AppWidgetManager manager = AppWidgetManager
					.getInstance(UpdateService.this);
			manager.updateAppWidget(thisWidget, updateViews);
			// 当窗口小部件更新完毕后，记得调用stopSelf()方法结束该服务，
			// 并释放服务占用的CPU、内存等资源。
			UpdateService.this.stopSelf();
		}
	}
	
	/**
	 * A nonzero currentMiles in StaticValueClass is taken as the sign that a car is already loaded
	 * there; otherwise the car comes from preferences. With an empty id array, as from onReceive,
	 * it only loads the static fields and updates no widget.
	 */
	private void getWidgetInfo(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		
        if(StaticValueClass.currentCar.currentMiles!=0){
        	Log.d("widget", "main Activity is running");
            carMiles = StaticValueClass.currentCar.currentMiles;
            carLicense = StaticValueClass.currentCar.carLicense;
            carMarkResourceId = StaticValueClass.getBrandMarkDrawableId(StaticValueClass.currentCar.brandName);
            city = StaticValueClass.currentCity;
            cityCode = StaticValueClass.cityCode;
            weatherCityCode = StaticValueClass.cityCodeMap.get(StaticValueClass.cityCode);
            limitInfo = StaticValueClass.limitedNumberInfo;
            weekDay = StaticValueClass.dateInfo;

        }else{
        	Log.d("widget", "main Activity is not running");
            getSavedCarInfo(context);
        }
        
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setTextViewText(R.id.widgetCurrentMiles, carMiles+"");
            remoteViews.setTextViewText(R.id.carLicense, carLicense);
            remoteViews.setImageViewResource(R.id.brandMark, carMarkResourceId);
            remoteViews.setTextViewText(R.id.textMiles, "公里");
            
            // Shows only the car fields; onUpdate then replaces each widget's view with a fuller
            // one.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
	}
	
	/**
	 * updateAppWidget replaces the whole view the launcher keeps, so each update also carries the car;
	 * otherwise a widget the launcher inflates again (rotation, restart) shows the layout's blanks.
	 */
	private static void putCarInfo(RemoteViews views) {
		views.setTextViewText(R.id.widgetCurrentMiles, carMiles+"");
		views.setTextViewText(R.id.carLicense, carLicense);
		views.setImageViewResource(R.id.brandMark, carMarkResourceId);
	}
	
	 private void getSavedCarInfo(Context c){
		 
	    	SharedPreferences sp = c.getSharedPreferences("CarInfo",
	    			Context.MODE_PRIVATE);
			// Missing keys give 0 miles, licence "LICENSE" and brand value 0.
			carMiles = sp.getInt("MILES", 0);

			carLicense = sp.getString("LICENSE", "LICENSE");
			// The stored value is used as the drawable resource id in putCarInfo and
			// getWidgetInfo.
			carMarkResourceId = sp.getInt("BRAND_INDEX", 0);
			Log.d("widget getSavedCarInfo", "carMarkResourceId:"+carMarkResourceId);
	 }
	 
	 /**
	  * Builds a new client on each onUpdate and asks for a single battery-saving fix; the result
	  * goes to onLocationChanged.
	  */
	 private void initLocationProxy (Context ctx){
			locationClient = new AMapLocationClient(ctx);
			locationOption = new AMapLocationClientOption();
			// 设置定位模式为低功耗模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			// 设置定位监听
			locationClient.setLocationListener(this);
			locationOption.setOnceLocation(true);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
		
		private AMapLocationClient locationClient = null;
		private AMapLocationClientOption locationOption = null;
		
		@Override
		public void onLocationChanged(AMapLocation location) {
			// A null location leaves the previous city; otherwise getCity replaces the city that
			// both fetches read.
			if (location != null){
				StaticValueClass.currentCity = location.getCity();
			}
		}
}
