package com.almeren.cartracing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Xml;

import com.almeren.cartracing.infoservice.GarageInfo;
import com.almeren.cartracing.utils.FuelingConsumeRecord;
import com.almeren.cartracing.utils.ShareDialog;
import com.example.cartracing.R;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;

/**
 * The app's shared state, its constant tables and small helpers.
 */
public class StaticValueClass {

	//-----------------------------cars and their records
	public static Car currentCar = new Car();
	public static ArrayList<Car> cars = new ArrayList<Car>();
	public static int carNum = 0;//在用车辆数，它们排在cars的前面
	public static int currentCarIndex = 0;
	public static ArrayList<MaintainItem> maintainItemInfos = new ArrayList<MaintainItem>();
	public static ArrayList<FuelingConsumeRecord> FuelingConsumeRecords = new ArrayList<FuelingConsumeRecord>();
	public static ArrayList<RepairList> repairLists = new ArrayList<RepairList>();
	public static ArrayList<Integer> currentMaintainItemIds = new ArrayList<Integer>();
	public static ArrayList<Float> fuelingViewData = new ArrayList<Float>();
	public static CarTracingDB carTracingDB;
	public static float currentOilPrice = 8.7f;

	//-----------------------------new car being chosen
	public static String newCarBrand = "";
	public static String newCarSerice = "";
	public static String newCarModel = "";
	public static ArrayList<String> carColorStrings = new ArrayList<String>();

	//-----------------------------account, garages and server
	public static String serverAddr = "http://www.cartracing.example/";
	public static String ownerTel = "none";//none:未登录
	public static int loginType = 0;//0:车主 1:修理厂 2:合作伙伴 3:管理员
	public static String loginDate = "1982/07/11";
	public static volatile boolean cloudTransferFlag = false;//从云端下载时不再上传
	public static volatile int workSteps = 0;
	public static String macAddr = "";
	public static GarageInfo loginGarage = new GarageInfo();
	public static ArrayList<GarageInfo> relatedGarages = new ArrayList<GarageInfo>();
	public static ArrayList<GarageInfo> directRelatedGarages = new ArrayList<GarageInfo>();
	public static ArrayList<String> messages = new ArrayList<String>();
	public static String currentVersion;
	public static ToServerMsg toServer;
	public static ShareDialog shareDialog;
	public static SsoHandler mWeiboSsoHandler;
	public static IWeiboShareAPI mWeiboShareAPI;

	//-----------------------------place, screen and ticker
	public static String currentCity = "";
	public static String cityCode = "";
	public static HashMap<String,String> cityCodeMap = new HashMap<String,String>();
	public static double latitude, longitude;
	public static String currentAddress = "";
	public static int screenWidth, screenHeight, densityDpi;
	public static float density;
	public static int firstUseFlag = 0;
	public static int dayNum = 0;//星期一为1
	public static String dateInfo = "";
	public static String limitedNumberInfo = "";
	public static String limitedNumberInfoDetail = "";
	public static String weatherInfo = "";
	public static String weatherTemperatureInfo = "";
	public static String clearCarInfo = "";
	public static String dateNotification = "";

	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	public static DecimalFormat decimalFormat = new DecimalFormat("###,###,###");

	//-----------------------------constant tables
	public static HashMap<String,Integer> brandIndex = new HashMap<String,Integer>();
	public static String[] brandNames = {"奥迪", "别克", "本田", "标致", "丰田", "福特", "日产", "现代", "雪佛兰", "雪铁龙"};
	static int[] brandMarks = {R.drawable.audi, R.drawable.buick, R.drawable.honda, R.drawable.peugeot, R.drawable.toyota,
			R.drawable.ford, R.drawable.nissan, R.drawable.hyundai, R.drawable.chevrolet, R.drawable.citroen};

	public static String[] areaWord = {"京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣",
			"鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼"};
	public static String[] carColorsTags = {"白色", "黑色", "银色", "灰色", "红色", "蓝色", "黄色", "绿色", "橙色", "自定义"};
	public static String[] yearPers = {"未设定", "1年", "2年", "3年", "4年", "5年", "6年"};//位置即年数
	public static String[] garageLevels = {"请选择等级", "1级", "2级", "3级"};
	public static String[] payModes = {"请选择付款方式", "现金", "银行转账", "支付宝"};

	// Default maintenance items: item i gets id i+1, life miles maintainItemsLifeMilesTable[0][i]
	// (0 = no mileage limit) and details maintainItemsDetail[i].
	public static String[] maintainItems = {"机油", "机油滤清器", "空气滤清器", "空调滤清器", "汽油滤清器", "火花塞",
			"刹车片", "刹车油", "变速箱油", "防冻液", "轮胎", "车险", "检车"};
	public static int[][] maintainItemsLifeMilesTable = {
			{5000, 5000, 10000, 10000, 20000, 30000, 40000, 40000, 60000, 40000, 60000, 0, 0}};
	public static String[] maintainItemsDetail = {
			"更换机油，保护发动机",
			"随机油一起更换",
			"脏了会增加油耗",
			"影响车内空气",
			"过滤汽油中的杂质",
			"点火不良会抖动、费油",
			"磨薄后刹车距离变长",
			"吸水后刹车变软",
			"换挡顿挫时检查",
			"防冻、防开锅",
			"检查磨损和气压",
			"到期前续保",
			"按期年检"};

	/**
	 * The brand mark of a brand name, or of a car's brandName "brand  serice model": the text
	 * before the first two spaces. An unknown or missing brand gets R.drawable.dos.
	 */
	public static int getBrandMarkDrawableId(String brandName){
		if(brandName == null)
			return R.drawable.dos;
		int end = brandName.indexOf("  ");
		String brand = (end < 0 ? brandName : brandName.substring(0, end)).trim();
		int index = Arrays.asList(brandNames).indexOf(brand);
		return index < 0 ? R.drawable.dos : brandMarks[index];
	}

	// month as DatePicker gives it, 0 for January; "03" for March
	public static String getMonthStr(int month){
		return String.format("%02d", month + 1);
	}

	// days from date b to date a, both "yyyy/MM/dd"; 0 when one does not parse
	public static long getDateDifference(String a, String b){
		try {
			return Math.round((dateFormat.parse(a).getTime() - dateFormat.parse(b).getTime()) / (24 * 3600 * 1000.0));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	// a cloud thread's finished step: under one lock, as ++ alone can lose a step finished at the same time
	public static synchronized void workStepDone(){
		workSteps++;
	}

	// the order selectMaintenanceTable reads them in: applied items first, then the fewest safe miles
	public static void sortMaintainItems(){
		Collections.sort(maintainItemInfos, new Comparator<MaintainItem>(){
			public int compare(MaintainItem a, MaintainItem b){
				if(a.applymark != b.applymark)
					return b.applymark - a.applymark;
				return a.safeMiles - b.safeMiles;
			}
		});
	}

	// inserts garage into the sorted garages (GarageInfo's order), after any equal ones
	public static void binaryInsertGarage(ArrayList<GarageInfo> garages, GarageInfo garage){
		int low = 0, high = garages.size();
		while(low < high){
			int mid = (low + high) / 2;
			if(garages.get(mid).compareTo(garage) <= 0)
				low = mid + 1;
			else
				high = mid;
		}
		garages.add(low, garage);
	}

	// the Wi-Fi MAC address as "xx:xx:xx:xx:xx:xx", or "" when the device does not give it
	public static String getMac(){
		try {
			byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < mac.length; i++)
				sb.append(String.format(i == 0 ? "%02x" : ":%02x", mac[i]));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// the body of the weather service's answer, which is always gzip-compressed, as text
	public static String getStringFromGZIP(HttpResponse response) throws IOException{
		if(response.getEntity() == null)
			return "";
		InputStream in = new GZIPInputStream(response.getEntity().getContent());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while((count = in.read(buffer)) > 0)
			out.write(buffer, 0, count);
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Reads the weather service's XML: today's weather is the first forecast/weather, its
	 * day/type ("晴") and its low and high ("低温 19℃", "高温 31℃"); the car-wash advice is the value
	 * of the zhishus/zhishu whose name is 洗车指数. What the document lacks keeps its old value.
	 */
	public static void parseWeatherInfo(String s){
		if(s == null || s.length() == 0)
			return;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(s));
			int weathers = 0;
			boolean inDay = false;
			String low = null, high = null, zhishuName = "";
			for(int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()){
				String tag = parser.getName();
				if(event == XmlPullParser.END_TAG && tag.equals("day"))
					inDay = false;
				if(event != XmlPullParser.START_TAG)
					continue;
				if(tag.equals("weather"))
					weathers++;
				else if(tag.equals("day"))
					inDay = true;
				else if(weathers == 1 && inDay && tag.equals("type"))
					weatherInfo = parser.nextText().trim();
				else if(weathers == 1 && tag.equals("low"))
					low = parser.nextText().replace("低温", "").trim();
				else if(weathers == 1 && tag.equals("high"))
					high = parser.nextText().replace("高温", "").trim();
				else if(tag.equals("name"))
					zhishuName = parser.nextText().trim();
				else if(tag.equals("value") && zhishuName.equals("洗车指数"))
					clearCarInfo = "洗车指数:" + parser.nextText().trim();
			}
			if(low != null && high != null)
				weatherTemperatureInfo = low + "~" + high;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap){
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels){
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees){
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
