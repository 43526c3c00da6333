/*
 * Runs the app's main screen for tracking cars: a header with a car spinner and odometer, a
 * three-tab list (maintenance, fueling, repair) whose action button changes with the tab, a
 * scrolling info line, and a garage advertisement button that opens a contact card. Startup goes
 * through lazyLoading, which loads saved preferences into StaticValueClass, builds views and
 * adapters in initMainView, reads cars from the database, creates the fragments, and starts
 * location, push and version checks. Much of the state lives in static fields of StaticValueClass,
 * and the fragments and adapters receive this activity in their constructors. A location fix fans
 * out to worker threads that fetch weekday, limit and weather text and refresh the scrolling line,
 * while other worker threads post to the server and cycle the advertised garage, touching views
 * only through runOnUiThread.
 */
package com.almeren.cartracing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.android.pushservice.PushManager;
import com.example.cartracing.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.almeren.cartracing.adapter.CarsBaseAdapter;
import com.almeren.cartracing.adapter.RNcarSetAdapter;
import com.almeren.cartracing.adapter.RepairListAdapter;
import com.almeren.cartracing.fragment.CreateNewCarFragment;
import com.almeren.cartracing.fragment.FuelingFragment;
import com.almeren.cartracing.fragment.LefttMenuFragment;
import com.almeren.cartracing.fragment.MaintainFragment;
import com.almeren.cartracing.fragment.NewMaintainItemFragment;
import com.almeren.cartracing.fragment.PersonCheckCodeFragment;
import com.almeren.cartracing.fragment.PersonLoginFragment;
import com.almeren.cartracing.fragment.RepairFragment;
import com.almeren.cartracing.fragment.UpdateMilesFragment;
import com.almeren.cartracing.fragment.WelcomeFragment;
import com.almeren.cartracing.infoservice.GarageInfo;
import com.almeren.cartracing.utils.FuelingConsumeRecord;
import com.almeren.cartracing.utils.MySpinner;
import com.almeren.cartracing.utils.NotScrolledListView;
import com.almeren.cartracing.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageActivity extends FragmentActivity implements AMapLocationListener, IWeiboHandler.Response,
        NewMaintainItemFragment.FinishNewMaintainItemListener{

    /**
     * Main content panel. It is hidden while the login, register or welcome fragments fill
     * autoLayout, and shown again when onBackPressed brings leftStep to 0 or when
     * removeWelcomeFragment runs.
     */
    public LinearLayout slidingPanel;
    public boolean leftSliding = false;

    /**
     * Set at startup from whether the saved owner phone differs from "none", then changed by login
     * and unLogin. The advertisement click reads it to choose between opening the scanner and
     * showing the garage card.
     */
    public boolean logined = false;

    public FrameLayout rootView;
    private RelativeLayout headerPanel;

    public MySpinner carsSpinner;
    private ImageView spinner_icon;
    private Button menuViewButton;

    /**
     * Decremented by onBackPressed while the left menu is expanded. At 0 the sliding panel is
     * shown again; below 0 the menu collapses and the counter goes back to 0. No method in this
     * class raises it.
     */
    public int leftStep;

    public RepairListAdapter repairListsAdapter;

    public TabHost middleTabHost;
    private Button updateBtn;

    LinearLayout.LayoutParams headerPanelParameters;
    FrameLayout.LayoutParams slidingPanelParameters;
    FrameLayout.LayoutParams menuPanelParameters;

    /**
     * fragmentTransaction is shared by loadNormalFragment, collapseLeftMenu, the menu button and
     * linearLayoutReturn. Each of them begins a fresh transaction before using it, so no work is
     * carried from one call to the next.
     */
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;

    private DisplayMetrics metrics;
    /**
     * True while the left menu fragment is in bottomLayout. The menu button sets it, only
     * collapseLeftMenu clears it, and onBackPressed checks it after mainSteps.
     */
    public boolean isExpanded;
    /**
     * These widths come from the screen width in initMainView: panelWidth is -75%, panelWidth1 is
     * 50% and panelWidth2 is 100%, so a 1080-pixel screen gives -810, 540 and 1080. Only
     * panelWidth1 is passed to the expand and collapse animations here, and swipe_min_distance is
     * half the width, 540 on the same screen.
     */
    private int panelWidth;
    private int panelWidth1;
    private int panelWidth2;
    private int swipe_min_distance;

    public boolean leftDrag = false;

    public LefttMenuFragment leftMenuFragment;
    public RepairFragment repairFragment;
    public MaintainFragment maintainFragment;
    public NewMaintainItemFragment newMaintainItemFragment;
    public FuelingFragment fuelingFragment;
    public CreateNewCarFragment createNewCarFragment;
    public WelcomeFragment welcomeFragment;

    public CarTracingDB maintainItemDB;
    public SharedPreferences recordSP;

    /**
     * Counts NewMaintainItemFragment entries pushed by loadNewMaintainItemFragment. onBackPressed
     * handles these first, popping one back-stack entry and decrementing this count for each
     * press.
     */
    public int mainSteps = 0;
    public int carBrandChooseStep = 0;
    /**
     * Counts back presses made while no maintenance step is pending and the menu is closed. A
     * count of 1 shows the exit hint, 2 exits, and a worker thread resets it to 0 three seconds
     * after the first press.
     */
    private int onBackCount = 0;
    private int swipe_threshold_velocity = 100;

    public ListView itemListView;

    public MaintainItemBaseAdapter maintainItemBaseAdapter;
    public FuelingRecordSimpleAdapter fuelingRecordSimpleAdapter;

    /**
     * Starts null, so the fueling adapter is built with no data. freshTracingInfo and
     * updateFuelingInfo replace it with a new query result through changeCursor.
     */
    public Cursor fuelingCursor = null;
    public Cursor repairCursor = null;
    public TextView usefulText;
    public TextView currentCarMiles;
    private Button functionBtn;

    public TextView[] text = new TextView[3];
    /**
     * Holds the selected tab as 1, 2 or 3 (maintenance, fueling, repair), parsed from the tab id.
     * functionBtn and the usefulText click both dispatch on it. initTabHost sets it to 1 to match
     * the first tab before any change event arrives.
     */
    public int directFlag;

    public int fuelingDirect = 0;

    private Display mDisplay;
    private boolean first = true;

    /**
     * Menu item ids counting up from Menu.FIRST.
     */
    private int group1Id = Menu.FIRST;
    int usefulTelId = Menu.FIRST+1;
    int callBackId = Menu.FIRST+2;
    int helpId = Menu.FIRST+3;
    int setId = Menu.FIRST+4;

    public int listViewSelectIndex;

    private TouchInterceptor.DropListener mDropListener;

    public CarsBaseAdapter carsBaseAdapter;

    public static final String ACTION_UPDATE_SCROLLINFO ="UPDATE_SCROLLINFO";

    /**
     * This field is static, so it refers to the view found by the latest initMainView.
     * updateScrollInfo writes its text and starts scrolling if it is not already running.
     */
    public static AutoScrollTextView infoText;

    public Button advertisementText;

    public int carId;

    /**
     * Created in initLocationProxy for a single location fix; the result arrives in
     * onLocationChanged.
     */
    private  AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    public View milesView;

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

        }
    };


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(null); // its fragments take this activity in their constructors: lazyLoading builds them anew
        setContentView(R.layout.mainpage_layout);
        // The panel is looked up before lazyLoading because the work that method schedules, and
        // the fragment loaders, change its visibility.
        slidingPanel=(LinearLayout)findViewById(R.id.slidingPanel);
        lazyLoading();
    }

    /**
     * Reuses one WelcomeFragment instance. It replaces whatever is in autoLayout, records a
     * back-stack entry and hides the main panel; removeWelcomeFragment shows the panel again.
     */
    private void loadWelcomeFragment()
    {
        if(welcomeFragment == null)
            welcomeFragment = new WelcomeFragment(this);

        FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.autoLayout,welcomeFragment);
        ft.addToBackStack(null);
        ft.commit();

        slidingPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * The worker thread only posts a runnable back to the main thread, so all of the startup below
     * runs on the UI thread after onCreate has returned. The order matters: preferences must fill
     * StaticValueClass before initMainView, which reads ownerTel for the login flag and calls
     * getCarInfo. initFragments comes next, and the location request starts only after the views
     * and adapters its results update exist.
     */
    private void lazyLoading()
    {
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                public void run() {

                    // The database helper is held statically and created once per process, so
                    // later activity instances reuse it.
                    if(StaticValueClass.carTracingDB == null)
                        StaticValueClass.carTracingDB =  new CarTracingDB(MainPageActivity.this);
                    maintainItemDB =  StaticValueClass.carTracingDB;

                    // Every setting this activity keeps lives in the private CarInfo preferences
                    // file.
                    recordSP = getSharedPreferences("CarInfo",Context.MODE_PRIVATE);

                    // When a key is missing, the defaults are car code 0, an oil price of 8.7, and
                    // the string "none" for the owner phone and MAC. Other methods treat "none" as
                    // meaning not logged in and MAC not yet known.
                    StaticValueClass.currentCar.carCode =  recordSP.getInt("CURRENT_CARID",0);
                    StaticValueClass.currentOilPrice = recordSP.getFloat("OilPrice",8.7f);
                    StaticValueClass.ownerTel = recordSP.getString("OWNER_TEL","none");

                    StaticValueClass.loginType = recordSP.getInt("LOGIN_TYPE", 0);
                    StaticValueClass.macAddr = recordSP.getString("MAC","none");

                    // A saved MAC is kept as it is; otherwise the MAC is read through
                    // StaticValueClass.getMac.
                    if(StaticValueClass.macAddr.equals("none")) {
                        StaticValueClass.macAddr = StaticValueClass.getMac();
                    }

                     // Set before the views are built so that every later user of this field finds
                     // it non-null.
                     fragmentManager = getSupportFragmentManager();

                    initMainView();

                    initFragments();

                    initBrandCnEn();

                    initLocationProxy();

                    // 开启百度推送
                    PushManager.startWork(getApplicationContext(),
                            0,
                            Utils.getMetaValue(MainPageActivity.this, "api_key"));

                    checkNewVersion();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs the default back handling directly and skips the counting in onBackPressed, so
     * mainSteps, leftStep and onBackCount stay unchanged.
     */
    public void justBack()
    {
        super.onBackPressed();
    }

    /**
     * Back handling goes in priority order: pending maintenance-item screens first, then the
     * expanded left menu, then a two-press exit. Example: with mainSteps at 1, a press pops the
     * maintenance screen and leaves 0. With the menu closed, the next press shows the hint, and a
     * second press within three seconds exits.
     */
    @Override
    public void onBackPressed() {
        Log.d("MainPageActivity","onBackPressed is called "+carBrandChooseStep);
        if(mainSteps > 0  ) {
            mainSteps--;
            super.onBackPressed();
        }
        else if(isExpanded){
            super.onBackPressed();
            leftStep--;
            // Reaching exactly 0 means the last nested menu page was popped, so the main panel
            // reappears. The menu collapses only when a counter that was already 0 goes negative.
            if(leftStep == 0)
            {
                slidingPanel.setVisibility(View.VISIBLE);
            }
            else if(leftStep <=0)
            {
                collapseLeftMenu();
                leftStep = 0;
            }
        }
        else {
            onBackCount++;
            Log.d("mainpage","onBackCount:"+onBackCount);
            if(onBackCount == 1 )
            {
                Toast.makeText(this,"再次点击退出程序\uFF01", Toast.LENGTH_SHORT).show();
                // The reset runs on its own thread so the UI is not blocked. If no second press
                // comes within 3000 ms, the count returns to 0 and the next press shows the hint
                // again.
                new Thread(new Runnable() {
                    public void run() {
                        try
                        {
                            Thread.sleep(3000);

                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        onBackCount = 0;

                    }
                }).start();
            }
            else if(onBackCount == 2)
            {
                // The current car is saved first because the process is killed right after finish,
                // and later lifecycle callbacks may not get to run.
                recordCurrentCar();
                this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Saves the current car id whenever recordSP has been loaded; the null check covers a pause
     * that comes before the deferred startup work has run. On every pause the car summary is then
     * posted to the server on a worker thread.
     */
    @Override
    protected void onPause() {
        Log.d("MainPageActivity","onPause"+this);
        super.onPause();
        if(recordSP != null) {
            SharedPreferences.Editor editor =  recordSP.edit();
            editor.putInt("CURRENT_CARID", StaticValueClass.currentCar.carCode);
            editor.commit();
        }

        postWidgetInfo(StaticValueClass.currentCar.brandName,
                StaticValueClass.currentCar.carLicense,
                StaticValueClass.currentCar.currentMiles);
    }

    @Override
    protected void onDestroy() {
        Log.d("MainPageActivity","onDestroy is called.");
        StaticValueClass.shareDialog = null; // its window belongs to this activity: a later one makes its own
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {

        super.onResume();

    }

    /**
     * Each call builds a new PersonLoginFragment with a tag so it can be found by tag later. The
     * fragment replaces the content of autoLayout with a back-stack entry, and the main panel
     * stays hidden until something shows it again.
     */
    public void toLoginView()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.autoLayout,new PersonLoginFragment(this),"PersonLoginFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        slidingPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Same flow as toLoginView, with a PersonCheckCodeFragment built with second argument 0 and no
     * tag.
     */
    public void toRegisterView()
    {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.autoLayout,new PersonCheckCodeFragment(this,0));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        slidingPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Expects the caller to have set StaticValueClass.ownerTel and loginType. Saves both along
     * with today's date as yyyy/MM/dd, then redraws the car list. recordSP must already have been
     * loaded by lazyLoading.
     */
    public void login()
    {
        SimpleDateFormat  dateFormat =   new SimpleDateFormat("yyyy/MM/dd");
        SharedPreferences.Editor editor =  recordSP.edit();
        editor.putString("OWNER_TEL", StaticValueClass.ownerTel);
        editor.putInt("LOGIN_TYPE",StaticValueClass.loginType);
        editor.putString("LOGIN_DATE",dateFormat.format(new Date()));
        editor.commit();

        logined = true;
        carsBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the saved login date string, or a fixed default when none has been saved yet.
     */
    public String getLoginDate()
    {
        return recordSP.getString("LOGIN_DATE","1982/07/11");
    }
    /**
     * Sets the owner phone back to "none" in both the preferences and the static field, so a
     * restart also begins logged out. The stored login type and date are left as they are.
     */
    public void unLogin()
    {
        SharedPreferences.Editor editor =  recordSP.edit();
        editor.putString("OWNER_TEL","none");
        StaticValueClass.ownerTel = "none";
        editor.commit();

        logined = false;
        slidingPanel.setVisibility(View.INVISIBLE);
        toLoginView();
    }

    /**
     * Writes the current car's code, license, miles and brand-mark drawable resource id to
     * preferences. onPause and updCurrentMiles write some of the same keys, so the values for the
     * next start stay in step.
     */
    public void recordCurrentCar()
    {
        int carMarkResourceId = StaticValueClass.getBrandMarkDrawableId(StaticValueClass.currentCar.brandName);

         SharedPreferences.Editor editor =  recordSP.edit();
        editor.putInt("CURRENT_CARID", StaticValueClass.currentCar.carCode);
        editor.putString("LICENSE",StaticValueClass.currentCar.carLicense);
        editor.putInt("MILES",StaticValueClass.currentCar.currentMiles);
        editor.putInt("BRAND_INDEX", carMarkResourceId);
        editor.commit();
        Log.d("recordCurrentCar","car_code:"+ StaticValueClass.currentCar.carCode  + " BRAND_INDEX:"+carMarkResourceId);
    }

    /**
     * Builds one instance of each working fragment, each holding this activity. The instances are
     * reused later, so anything set on them, such as maintenance items or a listener, persists
     * between showings.
     */
    private void initFragments()
    {
        if(createNewCarFragment==null) // getCarInfo may have made and shown it already
            createNewCarFragment =  new CreateNewCarFragment(this);
        maintainFragment = new MaintainFragment(this);
        newMaintainItemFragment = new NewMaintainItemFragment(this);
        fuelingFragment = new FuelingFragment(this);
        repairFragment = new RepairFragment(this);
        leftMenuFragment = new LefttMenuFragment(this);
    }

    /**
     * Inflates one tab indicator from the areaword layout, with the tab background and the title
     * centred.
     */
    private View  initTabView(String title)
    {
        View v=getLayoutInflater().inflate(R.layout.areaword, null);
        TextView w = ((TextView)v.findViewById(R.id.areaWord));
        w.setBackgroundResource(R.drawable.tab_indicator);
        w.setText(title);
        w.setGravity(Gravity.CENTER);
        return v;
    }

    public void loadCreateNewCarFragment()
    {
        if(createNewCarFragment==null)
            createNewCarFragment =  new CreateNewCarFragment(this);
        if(createNewCarFragment.isAdded()) // shown already, e.g. after the last car was deleted
            return;
        // The fragment is added on top of autoLayout without a back-stack entry, so back presses
        // do not remove it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.autoLayout, createNewCarFragment, "newCar");
        ft.show(createNewCarFragment);
        ft.commit();
    }

    /**
     * Like every transaction here, the commit is queued, so the fragment is gone only once the
     * manager executes it.
     */
    public void removeFragment(Fragment fragment)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Puts the item and listener on the shared fragment before showing it, then replaces
     * autoLayout with a back-stack entry. mainSteps goes up so that the next back press pops
     * exactly this entry.
     */
    public void loadNewMaintainItemFragment( MaintainItem item,  NewMaintainItemFragment.FinishNewMaintainItemListener listener )
    {
        newMaintainItemFragment.setMaintainItem(item);
        newMaintainItemFragment.setListener(listener);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.replace(R.id.autoLayout, newMaintainItemFragment);

        ft.addToBackStack("");
        ft.commit();
        mainSteps++;
    }

    /**
     * Adds the fragment over autoLayout under the given tag without a back-stack entry. The
     * fueling, repair and mileage screens open this way, so back presses reach the other branches
     * of onBackPressed instead of popping them.
     */
    public void loadNormalFragment(Fragment fragment, String tag ) {
        fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add(R.id.autoLayout, fragment, tag);
        fragmentTransaction.show(fragment);

        fragmentTransaction.commit();
    }

    /**
     * Passes the selected items to the shared MaintainFragment and adds it over autoLayout with no
     * back-stack entry.
     */
    public void loadMaintainFragment(ArrayList<MaintainItem> items )
    {
        Log.d("***loadMaintainFragment","^^^^");
        maintainFragment.setMaintainItems(items);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.autoLayout, maintainFragment, "maintain fragment");
        ft.show(maintainFragment);
        ft.commit();
    }

    /**
     * Queries the fueling table again and swaps the new cursor into the fueling list adapter.
     */
    public void updateFuelingInfo()
    {
        fuelingCursor = maintainItemDB.selectFuelingTable();
        fuelingRecordSimpleAdapter.changeCursor(fuelingCursor);
    }

    public void updateRepairInfo()
    {
        repairListsAdapter.notifyDataSetChanged();
    }

    public void setFuelingBoard(String info)
    {
        usefulText.setText(info);
    }

    /**
     * Inflates the tab content once into the content area of the TabHost. All three tabs point at
     * the same functionView and only swap the list adapter, the info line and the button label.
     * Must run after initMainView has created the three adapters, because the first one is
     * attached here.
     */
    private void initTabHost()
    {
        directFlag = 1;
        View tabHostView = LayoutInflater.from(this).inflate(R.layout.tabs_layout, middleTabHost.getTabContentView(), true);
        usefulText = (TextView) tabHostView.findViewById(R.id.usefulInfo);
        functionBtn = (Button)tabHostView.findViewById(R.id.functionBtn);
        functionBtn.setText("批量保养");
        itemListView = (ListView) tabHostView.findViewById(R.id.itemList);
        itemListView.setAdapter(maintainItemBaseAdapter);
        itemListView.setCacheColorHint(Color.TRANSPARENT);

        TabHost.TabSpec resourceTab = middleTabHost.newTabSpec("1").setIndicator(initTabView("保养")).setContent(R.id.functionView);
        TabHost.TabSpec useTab = middleTabHost.newTabSpec("2").setIndicator(initTabView("加油")).setContent(R.id.functionView);
        TabHost.TabSpec settingTab = middleTabHost.newTabSpec("3").setIndicator(initTabView("维修")).setContent(R.id.functionView);

        middleTabHost.addTab(resourceTab);
        middleTabHost.addTab(useTab);
        middleTabHost.addTab(settingTab);

        middleTabHost.getTabWidget().setStripEnabled(false);

        usefulText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the fueling tab shows usefulText, and the dialog opens only when
                // consumption records exist.
                if(directFlag == 2) {
                    if (StaticValueClass.FuelingConsumeRecords.size() > 0) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View viewLayout = inflater.inflate(R.layout.popupwindow_layout, null);
                        ListView listView = (ListView) viewLayout.findViewById(R.id.listView);
                        List<String> data = new ArrayList<String>();
                        for (FuelingConsumeRecord obj : StaticValueClass.FuelingConsumeRecords) {
                            // Records whose endMiles is 0 are skipped. Example: start 10000, end
                            // 10500, aCost 0.5 and aOil 0.08 list a distance of 500 km with the
                            // two rates printed as 0.50 and 0.08.
                            if (obj.endMiles != 0)
                                data.add("里程:" + (obj.endMiles - obj.startMiles) + "公里" +
                                        "\n油耗:" + String.format("%.2f", obj.aCost) + "元/公里" + "  " + String.format("%.2f", obj.aOil) + "升/公里");
                        }

                        listView.setAdapter(new ArrayAdapter<String>(MainPageActivity.this,
                                R.layout.areaword, data));
                        Dialog tDiag = new Dialog(MainPageActivity.this, R.style.dialog_style);

                        tDiag.setContentView(viewLayout);

                        WindowManager.LayoutParams p = tDiag.getWindow().getAttributes(); // 获取对话框当前的参数值
                        // The dialog width is 80% of the screen, for example 864 px on a 1080-px
                        // screen.
                        p.width = (int) (StaticValueClass.screenWidth * 0.8);

                        tDiag.getWindow().setAttributes(p);
                        tDiag.setTitle("油耗统计");
                        tDiag.show();

                    }
                }
                }
        });
        middleTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Tab ids are the single digits "1" to "3", so the first character and the whole
                // id give the same number. directFlag follows the tab for the button and info-line
                // handlers.
                char id = tabId.charAt(0);
                directFlag = Integer.parseInt(tabId);

                switch (id) {
                    case '1':
                        itemListView.setAdapter(maintainItemBaseAdapter);
                        usefulText.setVisibility(View.GONE);
                        functionBtn.setText("批量保养");
                        break;
                    case '2':
                        itemListView.setAdapter(fuelingRecordSimpleAdapter);
                        usefulText.setVisibility(View.VISIBLE);
                        // Shows the text of the first consumption record, or nothing when there
                        // are none.
                        usefulText.setText(StaticValueClass.FuelingConsumeRecords.size() > 0 ? StaticValueClass.FuelingConsumeRecords.get(0).toString() : "");
                        functionBtn.setText("记录加油");
                        break;
                    case '3':
                        itemListView.setAdapter(repairListsAdapter);
                        usefulText.setVisibility(View.GONE);
                        functionBtn.setText("记录维修");
                        break;
                }
            }
        });

        functionBtn.setOnClickListener(new View.OnClickListener() {
            TextView titleText;
            SeekBar leftOilSeekBar;
            Button addRepairItemBtn;
            Button cancelBtn;
            Button commitBtn;
            String lastMilesMsg;
            String addMilesMsg;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            Button maintainDate;
            TextView fuelingMilesInfo;
            EditText fuelingCost;
            EditText oilBoxMaxVolume;
            EditText fuelingPrice;
            EditText fuelingValume;
            MilesInputEditText repairMiles;
            Button fuelingBtn;
            Button updBtn;
            MilesInputEditText currentFuelingMiles;
            TextView leftVolumeText;
            View view;
            Button clearFuelingInfoBtn;
            FuelingRecord lastFuelingRecord;
            MilesInputEditText currentMiles;
            EditText repairNote;
            Button noteBtn;
            TextView totalCost;
            CheckBox fullCheckBox;
            NotScrolledListView repairRecordList;
            Button computeBtn;
            TextView lastFuelingMiles;
            int minLastMiles = 1000000;
            int leftVolumeValue = 0;
            int oilBoxVolume = 70;
            int textWatcher = 0;
            DecimalFormat decimalFormat = new DecimalFormat("###,###,###");
            NotScrolledListView maintainRecordList;
            String recentMInfo = "最近保养项目: ";

            @Override
            public void onClick(View v) {
                // On tab 1 the button toggles a batch mode. The first press sets showTag to 1 and
                // redraws. The second press collects every ticked item whose applymark is 1, opens
                // MaintainFragment if there is at least one, and sets showTag back to 0 either
                // way. Tabs 2 and 3 open the fueling or repair fragment.
                switch (directFlag) {
                    case 1: {
                        if(maintainItemBaseAdapter.showTag == 0)
                        {
                            maintainItemBaseAdapter.showTag = 1;
                            maintainItemBaseAdapter.notifyDataSetChanged();
                        }
                        else {
                            ArrayList<MaintainItem> items = new ArrayList<MaintainItem>();

                            for( int i = 0;i < StaticValueClass.maintainItemInfos.size(); i++)
                            {
                                if( StaticValueClass.maintainItemInfos.get(i).isTicked() &&
                                        StaticValueClass.maintainItemInfos.get(i).applymark == 1)
                                {
                                    items.add(StaticValueClass.maintainItemInfos.get(i));
                                }
                            }
                            if( items.size() > 0)
                            {
                                loadMaintainFragment(items);
                            }
                            maintainItemBaseAdapter.showTag = 0;
                            maintainItemBaseAdapter.notifyDataSetChanged();

                        }
                    }
                    break;
                    case 2:
                        loadNormalFragment(fuelingFragment,"fueling");
                        break;
                    case 3:
                        loadNormalFragment(repairFragment,"repair");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Does nothing unless the menu is expanded. The collapse animation is built from half the
     * screen width, the menu fragment is removed in a plain transaction that leaves the back stack
     * alone, and the car adapter is notified.
     */
    public void collapseLeftMenu() {
        // Collapse
        if(isExpanded){
            isExpanded = false;
            CollapseAnimation lefttMenuPanelCA = new CollapseAnimation(slidingPanel,
                    panelWidth1,
                    Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF,
                    0.0f,Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(leftMenuFragment);
            fragmentTransaction.commit();

            carsBaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Collapses the left menu if it is open and has no effect otherwise.
     */
    public void checkExpand()
    {
        if(isExpanded)
        {
            collapseLeftMenu();
        }
    }

    public void refreshCarLicense() {

    }

    /**
     * Reloads everything shown for StaticValueClass.currentCar: the odometer text, the maintenance
     * and repair data, a new fueling cursor and the consumption list. It then selects the first
     * tab and rebuilds the date reminder, which in turn refreshes the scrolling line and the
     * widget. Callers set currentCar first. Nothing here uses what the select calls return, so
     * their results reach the adapters through shared state, and the notify calls come after them.
     */
    public void freshTracingInfo()
    {
        Log.d("***refrashTracingInfo", "current_car_id:"+StaticValueClass.currentCar.carCode);
        currentCarMiles.setText(StaticValueClass.decimalFormat.format(StaticValueClass.currentCar.currentMiles));

        maintainItemDB.selectMaintenanceTable(StaticValueClass.currentCar.carCode);
        maintainItemDB.selectRepairLists();
        maintainItemBaseAdapter.notifyDataSetChanged();

        fuelingCursor = maintainItemDB.selectFuelingTable();
        fuelingRecordSimpleAdapter.changeCursor(fuelingCursor);

        maintainItemDB.selectFuelingConsumeRecords(StaticValueClass.currentCar.carCode,StaticValueClass.FuelingConsumeRecords);

        repairListsAdapter.notifyDataSetChanged();

        // If tab 0 is already current, no tab-change event fires, so the adapter and labels stay
        // as they are.
        middleTabHost.setCurrentTab(0);
        updateDateNotification();
        updateWidget();
    }

      /**
       * Sends a plain-text share intent through the system chooser with fixed subject and body
       * strings.
       */
      public void shareToFriend()
        {
          Intent intent = new Intent(Intent.ACTION_SEND);
          intent.setType("text/plain");  //分享纯文本
          intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
          intent.putExtra(Intent.EXTRA_TEXT, "content");
          startActivity(Intent.createChooser(intent, "分享"));
        }

    /**
     * Copies the chosen car's data into the existing currentCar object through copyData. The
     * spinner listener instead replaces the reference and also updates currentCarIndex. position
     * must be a valid index into cars.
     */
    public void switchCar(int position)
    {
        Car cInfo = StaticValueClass.cars.get(position);
        StaticValueClass.currentCar.copyData(cInfo);
        freshTracingInfo();
    }

    /**
     * Clears the static car list and count, then asks the database to reload all cars. With no
     * cars the create-car fragment is shown; otherwise the spinner selects currentCarIndex and the
     * screen refreshes.
     */
    public void getCarInfo()
    {
        StaticValueClass.cars.clear();
        StaticValueClass.carNum = 0;
          // select car info
        maintainItemDB.getAllCars();

        Log.d("MainPageActivity","getCarInfo car_numbers="+StaticValueClass.cars.size());
        if( StaticValueClass.carNum == 0) {
            loadCreateNewCarFragment();
        }
        else {
            carsBaseAdapter.notifyDataSetChanged();
            // The spinner listener may also fire for this selection. It reloads only when the
            // loaded maintenance items belong to a different car, so the refresh below is not
            // repeated for the same car.
            carsSpinner.setSelection(StaticValueClass.currentCarIndex);
            freshTracingInfo();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Saves the current oil price so lazyLoading restores it at the next start instead of the 8.7
     * default.
     */
    public void updOilPrice()
    {
        SharedPreferences.Editor editor =  recordSP.edit();
        editor.putFloat("OilPrice",StaticValueClass.currentOilPrice);
        editor.commit();
    }

    /**
     * Lists only items with applymark 0 in a dialog, first stamping each with its position in
     * maintainItemInfos. OK re-sorts, redraws and writes the maintenance table when any listed
     * item has latestUpdatedMiles above 0; otherwise OK just closes the dialog, as Cancel does.
     */
    public void maintainItemsConfiguration()
    {
        List<MaintainItem> items = new ArrayList<MaintainItem>();
        for(int i = 0; i < StaticValueClass.maintainItemInfos.size(); i++) {
            if( StaticValueClass.maintainItemInfos.get(i).applymark == 0)
            {
                StaticValueClass.maintainItemInfos.get(i).index = i;
                items.add(StaticValueClass.maintainItemInfos.get(i));
            }
        }
        final View confView =  getLayoutInflater().inflate(R.layout.register_newcar_set,null);

        RNcarSetAdapter  carSetAdapter = new RNcarSetAdapter(this, items, 0);

        Button okBtn = (Button)confView.findViewById(R.id.okBtn);
        Button cancelBtn = (Button)confView.findViewById(R.id.cancelBtn);
        ListView listView = (ListView)confView.findViewById(R.id.listView);
        listView.setAdapter(carSetAdapter);
        listView.setCacheColorHint(Color.TRANSPARENT);
        final Dialog confDialog = new Dialog(MainPageActivity.this, R.style.dialog_style);
        confDialog.setContentView(confView);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index ends as the position of the last listed item with a positive
                // latestUpdatedMiles; only whether one exists matters here. Example: miles of 0,
                // 5000 and 0 at positions 2, 4 and 7 give index 4, so the save runs.
                int index = -1;
                for(int i = 0; i < items.size(); i ++)
                {
                    if(items.get(i).latestUpdatedMiles > 0 ) {
                        index = items.get(i).index;
                    }
                }
                if(index != -1) {
                    StaticValueClass.sortMaintainItems();
                    maintainItemBaseAdapter.notifyDataSetChanged();
                    maintainItemDB.updateMaintainTable();
                }
                confDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confDialog.dismiss();
            }
        });
        confDialog.show();
    }

    /**
     * Applies a new odometer reading to every maintenance item. When the reading is below an
     * item's latestUpdatedMiles, getLatestUpdatedMiles is asked for this car, item and reading,
     * and its result goes with the reading to cancelAndReupdateMiles. Otherwise updateMiles takes
     * the reading. Example: an item at 20000 with miles 15000 takes the first path. The items are
     * then re-sorted, saved and redrawn.
     */
    public void updMaintainItems(int miles)
    {
        for(int i=0; i < StaticValueClass.maintainItemInfos.size(); i++) {
            if(miles < StaticValueClass.maintainItemInfos.get(i).latestUpdatedMiles) {
                int latestUpdatedMiles = maintainItemDB.getLatestUpdatedMiles(StaticValueClass.currentCar.carCode, StaticValueClass.maintainItemInfos.get(i).id, miles);
                  StaticValueClass.maintainItemInfos.get(i).cancelAndReupdateMiles(latestUpdatedMiles,miles);
            }
            else
                 StaticValueClass.maintainItemInfos.get(i).updateMiles(miles);
        }
        StaticValueClass.sortMaintainItems();
        maintainItemDB.updateMaintainTable();
        maintainItemBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the current car's odometer and pushes the value to the header text, the car row in the
     * database, the MILES preference and the widget, in that order. Maintenance items are updated
     * separately by updMaintainItems.
     */
    public void updCurrentMiles(int miles)
    {
         StaticValueClass.currentCar.currentMiles = miles;
        currentCarMiles.setText( StaticValueClass.decimalFormat.format( StaticValueClass.currentCar.currentMiles));
        maintainItemDB.updateCarInfo( StaticValueClass.currentCar);
        SharedPreferences.Editor editor =  recordSP.edit();
        editor.putInt("MILES", StaticValueClass.currentCar.currentMiles);
        editor.commit();
        updateWidget();
    }
    /**
     * Builds a drop handler that moves one maintenance item from position from to position to and
     * shifts the items in between by one. Example: from 1 to 3 copies positions 2 and 3 down to 1
     * and 2, then puts the moved item at 3. From 3 to 1 shifts 2 and 1 up to 3 and 2. Equal
     * positions leave the list unchanged.
     */
    private void initDropListener() {
        mDropListener = new TouchInterceptor.DropListener() {
            @Override
            public void drop(int from, int to) {
                System.out.println("Droplisten from:" + from + " to:" + to);
                int direction = -1;
                int loop_start = from;
                int loop_end = to;
                if (from < to) {
                    direction = 1;
                }
                MaintainItem temp = StaticValueClass.maintainItemInfos.get(from);
                for (int i = loop_start; i != loop_end; i+=direction) {
                    StaticValueClass.maintainItemInfos.set(i, StaticValueClass.maintainItemInfos.get(i + direction));
                }
                 StaticValueClass.maintainItemInfos.set(to, temp);
                maintainItemBaseAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Gives the scrolling text view the window manager for its display metrics and sets its speed
     * to 1.
     */
    private void initScrollInfo() {
        infoText.initDisplayMetrics(getWindowManager());
        infoText.setSpeed(1);
    }

    /**
     * Called both from the UI thread and from the weather worker thread; the text is set through
     * runOnUiThread either way. The text joins city, weekday, limit, weather, temperature and car
     * text with spaces, then adds the date reminder. Scrolling starts only if it is not already
     * running, and the widget update starts without waiting for the text.
     */
    private void updateScrollInfo()
    {
        new Thread()
        {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {

                        infoText.setText( " \uD83D\uDE97 " +
                                               StaticValueClass.currentCity + " " +
                                               StaticValueClass.dateInfo + " "+
                                               StaticValueClass.limitedNumberInfo+" "+
                                               StaticValueClass.weatherInfo+" "+
                                               StaticValueClass.weatherTemperatureInfo+" "+
                                               StaticValueClass.clearCarInfo
                                               + " \uD83D\uDE97 " + StaticValueClass.dateNotification);

                        if (!infoText.isStarting) {
                            infoText.startScroll();
                        }
                    }
                });
            }
        }.start();

        updateWidget();
    }

    /**
     * Builds the reminder text for the current car's next inspection and insurance expiry. Each
     * date is parsed with StaticValueClass.dateFormat and moved forward by its interval in whole
     * years, and the gap from now becomes 30-day months plus leftover days. An empty date or a
     * zero interval leaves that part blank, and a parse failure blanks only that part. The result
     * is stored statically and the scrolling line is refreshed.
     */
    public void updateDateNotification()
    {
        Log.d("updateDateNotification", StaticValueClass.currentCar.registerDate + ":" + StaticValueClass.currentCar.carInspectDivider);

        Log.d("updateDateNotification", StaticValueClass.currentCar.insuranceDate + ":" + StaticValueClass.currentCar.insuranceDivider);

        String carInspectInfo = "", licenseInspectInfo = "", insuranceInfo= "";
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();

        try {
            if (StaticValueClass.currentCar.registerDate != null && !StaticValueClass.currentCar.registerDate.equals("") && StaticValueClass.currentCar.carInspectDivider != 0) {
                cal.setTime(StaticValueClass.dateFormat.parse(StaticValueClass.currentCar.registerDate));
                cal.add(Calendar.YEAR, StaticValueClass.currentCar.carInspectDivider);
                // Milliseconds are divided by the length of one day, truncating toward zero.
                // Example: a due date 75 days away gives 2 months and 15 days. Exactly 60 days
                // gives 2 months with the zero day count left out. An overdue date gives negative
                // parts, so only the label remains.
                int differ = (int) ((cal.getTime().getTime() - currentDate.getTime()) / (24 * 60 * 60 * 1000));
                int leftMonths = differ / 30;
                int leftDays = differ % 30;
                 carInspectInfo = "距下次车检:";
                 if(leftMonths > 0)
                     carInspectInfo += leftMonths + "个月";

                 if(leftDays > 0)
                     carInspectInfo += leftDays + "天";

                 Log.d("updateDateNotification", cal.getTime() + ":" + carInspectInfo);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            carInspectInfo = "";
        }

        try {

            if (StaticValueClass.currentCar.insuranceDate != null && !StaticValueClass.currentCar.insuranceDate.equals("") &&  StaticValueClass.currentCar.insuranceDivider != 0) {
                cal.setTime( StaticValueClass.dateFormat.parse( StaticValueClass.currentCar.insuranceDate));

                cal.add(Calendar.YEAR,  StaticValueClass.currentCar.insuranceDivider);
                int differ = (int) ((cal.getTime().getTime() - currentDate.getTime()) / (24 * 60 * 60 * 1000));
                int leftMonths = differ / 30;
                int leftDays = differ % 30;

               insuranceInfo = "距车险到期:";
               if(leftMonths > 0)
                     insuranceInfo += leftMonths+ "个月";

                if (leftDays > 0)
                    insuranceInfo += leftDays + "天";

                Log.d("updateDateNotification", insuranceInfo);
            }
        } catch (Exception e) {

            e.printStackTrace();
            insuranceInfo = "";
        }

        // The parts are joined with single spaces. licenseInspectInfo is never filled in this
        // method, so two spaces separate the other two parts.
        StaticValueClass.dateNotification = carInspectInfo + " "+licenseInspectInfo+" "+insuranceInfo;
        updateScrollInfo();
    }

    /**
     * Starts a thread that cycles the advertised garage. With no garages it stops at once; with
     * one it shows that garage and stops. Otherwise it walks index through 0 to size-2 and picks
     * the garage at index+1. A garage is shown only if its car_code is -1 or matches the current
     * car, and the five-second sleep follows each one shown.
     */
    public void refreshAdvertisement()
    {
        new Thread(new Runnable() {
            public void run() {
               int index = 0;
                while(true) {
                    if( StaticValueClass.relatedGarages.size() > 0)
                    {
                        if( StaticValueClass.relatedGarages.size() == 1 )
                        {
                            StaticValueClass.loginGarage =  StaticValueClass.relatedGarages.get(0);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    advertisementText.setText( StaticValueClass.loginGarage.shortcut);
                                }
                            });
                            break;
                        }
                        // size-1 is at least 1 here, because a size of 1 has already ended the
                        // loop. Example: with three garages, index goes 1, 0, 1 and the picks are
                        // positions 2, 1, 2. With two garages, position 1 is picked every time,
                        // and the equality check below makes the shown garage alternate between
                        // positions 1 and 0.
                        index = (index + 1) % ( StaticValueClass.relatedGarages.size()-1);
                        GarageInfo garage =  StaticValueClass.relatedGarages.get(index + 1);
                        if( garage.car_code == StaticValueClass.currentCar.carCode || garage.car_code == -1 ) {
                            if ( StaticValueClass.loginGarage == garage)
                            {
                                StaticValueClass.loginGarage =  StaticValueClass.relatedGarages.get(0);
                            }
                            else
                                StaticValueClass.loginGarage = garage;

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    advertisementText.setText( StaticValueClass.loginGarage.shortcut);
                                }
                            });

                            try {
                                Thread.sleep(5000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                        break;
                }
            }
        }).start();
    }
    /**
     * Clears the shared message list and adds one notice only when there is no saved owner phone.
     */
    public void getMessage()
    {
        StaticValueClass.messages.clear();
        if( StaticValueClass.ownerTel.equals("none"))
            StaticValueClass.messages.add("注册用户可享受数据的云端存储。");
    }

    /**
     * Posts the owner phone and MAC to the server on a worker thread. A 200 reply is parsed as a
     * JSON array of garages that replaces both static garage lists, with level 1 entries also
     * going into directRelatedGarages. Other replies leave the lists unchanged, and any exception,
     * including a missing JSON key, is only logged.
     */
    public void getRelatedGarages()
    {
        new Thread(new Runnable() {
            private String mResult;

            String sql="";

            public void run() {

                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("owner",  StaticValueClass.ownerTel));
                nameValuePairs.add(new BasicNameValuePair("mac", StaticValueClass.macAddr));
                // Prepares a Looper on this worker thread, which Android requires before code on
                // that thread creates a Handler.
                Looper.prepare();
                try
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost( StaticValueClass.serverAddr+"get_related_garages.php");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpResponse response = httpclient.execute(httppost);
                    Log.d("getRelationInfo"," recode:"+response.getStatusLine().getStatusCode());
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        mResult = EntityUtils.toString(response.getEntity());

                        Log.d(" *** get_related_garages","owner:"+ StaticValueClass.ownerTel+"  mResult:" + mResult);

                        JSONArray jsonArray = new JSONArray(mResult);
                        StaticValueClass.relatedGarages.clear();
                        StaticValueClass.directRelatedGarages.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

                            GarageInfo garage = new GarageInfo(-1,jsonObject.getString("name"),jsonObject.getString("shortname"), jsonObject.getString("tel"), jsonObject.getString("addr"));

                            garage.business =  jsonObject.getString("business");
                            garage.contact = jsonObject.getString("contact");
                            garage.id = jsonObject.getString("id");
                            int level = jsonObject.getInt("level");
                            StaticValueClass.relatedGarages.add(garage);
                            if(level == 1)
                            {
                                StaticValueClass.directRelatedGarages.add(garage);
                            }
                        }
                        // An empty reply still leaves one default GarageInfo, so the advertisement
                        // loop has one garage to show before it stops.
                        if( StaticValueClass.relatedGarages.size() == 0)
                            // add a default garage
                            StaticValueClass.relatedGarages.add(new GarageInfo());
                        // Garage cycling starts only after a successful reply.
                        refreshAdvertisement();

                    }
                }
                catch(Exception e)
                {
                    Log.e("log_tag", "getRelationInfo: Error in http connection"+e.toString());
                }
            }
        }).start();
    }

    /**
     * Styles the advertisement button as an underlined link and builds the garage card dialog
     * once. Every click reuses the same views and fills them from loginGarage when the card is
     * shown. The method ends by starting the garage download that feeds the advertisement loop.
     */
    public void initAdvertisement()
    {
        advertisementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        advertisementText.setTextColor(Color.rgb(0,157,228));

        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);

        final AnimationDrawable animDraw = (AnimationDrawable) getResources().getDrawable(R.drawable.slide_down_animation);

        // Keeps the call button in the animation's end state after it finishes.
        animation.setFillAfter(true);

        View eCardView = getLayoutInflater().inflate(R.layout.electric_card_layout,null);

        ImageView backgroundImageView = (ImageView)eCardView.findViewById(R.id.backgroundImageView);

        final TextView wholeName = (TextView)eCardView.findViewById(R.id.wholename);
        final TextView contact = (TextView)eCardView.findViewById(R.id.contact);
        final TextView business = (TextView)eCardView.findViewById(R.id.business);
        final TextView garageAddr = (TextView)eCardView.findViewById(R.id.garageAddr);
        final TextView garageTel = (TextView)eCardView.findViewById(R.id.garageTel);

        final  Button cancelBtn = (Button)eCardView.findViewById(R.id.cancelBtn);
        final  Button slideDownBtn = (Button)eCardView.findViewById(R.id.slideDownBtn);
        final  Button callBtn = (Button)eCardView.findViewById(R.id.callBtn);
        final  Dialog eCardDialog = new Dialog(MainPageActivity.this,R.style.ecard_style);
        eCardDialog.setContentView(eCardView);
        WindowManager.LayoutParams p = eCardDialog.getWindow().getAttributes();  //获取对话框当前的参数值

        // The card is the screen width minus 60 px wide, with the height scaled by 301/471. On a
        // 1080-px screen that gives 1020 by 651 px after integer division.
        int width = StaticValueClass.screenWidth-60;
        p.width = width;
        p.height = width *301/471;
        eCardDialog.getWindow().setAttributes(p);

        backgroundImageView.setImageBitmap( StaticValueClass.toRoundCorner( BitmapFactory.decodeResource(getResources(),R.drawable.ecard),10));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               eCardDialog.dismiss();
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the dialer with the trimmed number; the user places the
                // call.
                String uri = "tel:" +  StaticValueClass.loginGarage.tel.trim();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                MainPageActivity.this.startActivity(intent);

            }
        });
        advertisementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no login and no garages yet, the click opens the scanner under request code
                // 5, which onActivityResult handles. Otherwise the card shows the current
                // loginGarage.
                if(!logined && StaticValueClass.relatedGarages.size() == 0)
                {
                    Intent intent = new Intent(MainPageActivity.this, MipcaActivityCapture.class);
                    startActivityForResult(intent, 5);
                }
                else
                {
                    wholeName.setText( StaticValueClass.loginGarage.name);
                    business.setText("服务项目：\n"+ StaticValueClass.loginGarage.business);
                    garageAddr.setText("地址:"+ StaticValueClass.loginGarage.addr);
                    garageTel.setText("电话:"+ StaticValueClass.loginGarage.tel);
                    contact.setText( StaticValueClass.loginGarage.contact);

                    callBtn.startAnimation(animation);
                    slideDownBtn.setBackgroundDrawable(animDraw);

                    animDraw.start();

                    eCardDialog.show();

                }
            }
        });
        getRelatedGarages();
    }

    /**
     * Reads the screen metrics into StaticValueClass and the derived widths, sizes the header and
     * sliding panel to full width, wires the header controls and creates the list adapters. It
     * then loads cars, builds the tabs and starts the advertisement. The adapters must exist
     * before getCarInfo, whose refresh notifies them, and before initTabHost, which attaches the
     * first one.
     */
    private void initMainView()
    {
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

         StaticValueClass.screenWidth = metrics.widthPixels;
         StaticValueClass.screenHeight = metrics.heightPixels;
        StaticValueClass.density = metrics.density;
         StaticValueClass.densityDpi = metrics.densityDpi;
        panelWidth = (int) (metrics.widthPixels *-0.75);
        panelWidth1 = (int) (metrics.widthPixels * 0.5);
        panelWidth2 = (int) (metrics.widthPixels * 1.0);

        swipe_min_distance = metrics.widthPixels/2;

        rootView = (FrameLayout)findViewById(R.id.rootView);

        headerPanel = (RelativeLayout)findViewById(R.id.header);
        headerPanelParameters = (LinearLayout.LayoutParams) headerPanel.getLayoutParams();
        headerPanelParameters.width = metrics.widthPixels;
        headerPanel.setLayoutParams(headerPanelParameters);

        slidingPanelParameters = (FrameLayout.LayoutParams)slidingPanel.getLayoutParams();
        slidingPanelParameters.width = metrics.widthPixels;
        slidingPanel.setLayoutParams(slidingPanelParameters);

        menuViewButton = (Button)findViewById(R.id.menuViewButton);
        spinner_icon = (ImageView)findViewById(R.id.spinner_icon);

        carsSpinner = (MySpinner)findViewById(R.id.carsSpinner);
        carsBaseAdapter = new CarsBaseAdapter(this,1);
        carsSpinner.setAdapter(carsBaseAdapter);

        currentCarMiles =(TextView)findViewById(R.id.currentCarMiles);
        advertisementText = (Button)findViewById(R.id.advertisementBtn);
        middleTabHost = (TabHost)findViewById(R.id.tabhost);

        middleTabHost.setup();

        infoText = (AutoScrollTextView)findViewById(R.id.infoText);

        Typeface fontface = Typeface.createFromAsset(getAssets(), "fonts/digital-7_mono.ttf");
        currentCarMiles.setTypeface(fontface);

        updateBtn = (Button)findViewById(R.id.updateMilesBtn);

        initScrollInfo();
        String[] Columns={"fueling_date","fueling_miles","fueling_add_miles","fueling_valume","fueling_avervalume_permile","fueling_cost","fueling_avercost_permile"};

        fuelingRecordSimpleAdapter = new FuelingRecordSimpleAdapter(this, R.layout.fueling_record_layout, fuelingCursor, Columns,
                new int[]{R.id.fuelingDate, R.id.fuelingMiles, R.id.fuelingAddMiles,R.id.fuelingVolume, R.id.avOil,R.id.fuelingCost, R.id.avCost});

        repairListsAdapter = new RepairListAdapter(this);
        maintainItemBaseAdapter = new MaintainItemBaseAdapter(this);

        // The logged-in state comes only from the saved owner phone; the value "none" means logged
        // out.
        if(StaticValueClass.ownerTel.equals("none"))
        {
            logined = false;
        }
        else {
            logined = true;
        }

        menuViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening puts the menu fragment into bottomLayout with a back-stack entry and
                // builds an expand animation to half the screen width. A second press collapses
                // the menu instead.
                if (!isExpanded) {
                    isExpanded = true;
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.bottomLayout,leftMenuFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    ExpandAnimation lefttMenuPanelEA = new ExpandAnimation(slidingPanel, panelWidth1,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                }
                else {
                    collapseLeftMenu();
                }
            }
        });

         carsSpinner.setArrow(spinner_icon);
        carsSpinner.initPopupWindow(this);

        carsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v,int position, long id) {
                spinner_icon.setImageResource(R.drawable.spinner);
                // A position equal to carNum, one past the last car index, opens the create-car
                // fragment.
                if (position == StaticValueClass.carNum) {
                    loadCreateNewCarFragment();
                } else {
                    // Switches only when nothing is loaded or the loaded maintenance items belong
                    // to another car, so selecting the current car again does not reload. The list
                    // element itself becomes currentCar.
                    if (StaticValueClass.maintainItemInfos.size() == 0 ||  StaticValueClass.cars.get(position).carCode != StaticValueClass.maintainItemInfos.get(0).car_code) {
                         StaticValueClass.currentCar = StaticValueClass.cars.get(position);
                         StaticValueClass.currentCarIndex = position;
                        freshTracingInfo();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                Log.d("spinner","close");
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNormalFragment(new UpdateMilesFragment(MainPageActivity.this), "updateMiles");
            }
        });

        // getCarInfo runs before initTabHost, so its first refresh happens before the tabs and
        // their listeners exist.
        getCarInfo();

        initTabHost();
        initAdvertisement();
    }

    /**
     * Fetches weather for the current city on a worker thread, dropping the last character of the
     * city name when the name is longer than one character. A name of one character or none sends
     * an empty city. The body is read through getStringFromGZIP and parsed into StaticValueClass,
     * then the scrolling line is refreshed. Network and encoding errors are only printed.
     */
    private void getWeatherInfo()
    {
        new Thread(new Runnable() {

            private String mResult;
            public void run() {

                HttpClient hc = new DefaultHttpClient();
                String city="";
                if(StaticValueClass.currentCity.length()>1)
                    city = StaticValueClass.currentCity.substring(0,StaticValueClass.currentCity.length()-1);
                HttpGet hp = new HttpGet("http://wthrcdn.etouch.cn/WeatherApi?city="+city);
                try {

                    HttpResponse response = hc.execute(hp);

                    String result = StaticValueClass.getStringFromGZIP(response);
                    StaticValueClass.parseWeatherInfo(result);
                    updateScrollInfo();
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * On a worker thread, maps today's weekday to its Chinese label and to dayNum, numbered from
     * Monday as 1 to Sunday as 7 instead of Calendar's Sunday-first order. For example
     * Calendar.SUNDAY, which is 1, becomes 7. Only the two static fields are written, and nothing
     * refreshes the display here.
     */
    private void getUsefulInfo()
    {
        // get current date
        new Thread(new Runnable() {
            int dayNum=0;
            public void run() {

                Calendar cal = Calendar.getInstance();
                int day = cal.get(Calendar.DAY_OF_WEEK);
                int date = cal.get(Calendar.DAY_OF_MONTH);

                String dayTxt="";
                dayNum = 1;
                switch (day)
                {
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
            }
        }).start();
    }

    /**
     * Skips the request when no city is known. Otherwise it posts the city name without its last
     * character and, on a 200 reply, stores the raw body as limitedNumberInfo. The next
     * updateScrollInfo and postWidgetInfo include that value; nothing here refreshes the display.
     */
    private void getLimitInfo()
    {
        if(StaticValueClass.currentCity.length()<1) return;
        new Thread(new Runnable() {

            private String mResult;
            public void run() {

                HttpClient hc = new DefaultHttpClient();
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                String city = StaticValueClass.currentCity.substring(0,StaticValueClass.currentCity.length()-1);
                nameValuePairs.add(new BasicNameValuePair("city",city));
                HttpPost hp = new HttpPost("http://www.cartracing.example/get_limitnumber_info.php");
                try {
                    hp.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = hc.execute(hp);
                    Log.d("get_limitnumber_info code:", "" + response.getStatusLine().getStatusCode());

                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        mResult = EntityUtils.toString(response.getEntity());
                        StaticValueClass.limitedNumberInfo = mResult;
                    }
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts the widget update service after changes to the current car or to the scrolling text.
     */
    private void updateWidget()
    {
        Intent intent = new Intent(this,CarTracingProvider.UpdateService.class);
        startService(intent);
    }

    /**
     * Acts only on first use: it stores FIRST_USE as 1 so loadWelcomeView does not open the
     * scanner at later starts, then removes the welcome fragment.
     */
    public void markUsed()
    {
        if( StaticValueClass.firstUseFlag == 0) {
            SharedPreferences.Editor editor = recordSP.edit();
            editor.putInt("FIRST_USE", 1);
            editor.commit();
            removeWelcomeFragment();
        }
    }

    /**
     * Expects welcomeFragment to have been created by loadWelcomeFragment, and shows the main
     * panel that method hid.
     */
    public void removeWelcomeFragment()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(welcomeFragment);
        ft.commit();

        slidingPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Every result is first offered to the Weibo single sign-on handler when one exists. Request 5
     * is the scanner opened from the advertisement button and from loadWelcomeView. It is acted on
     * here when the result code is RESULT_CANCELED, and the scanned text in the result extra goes
     * to linkGarageWithFirstUse.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("mainpageActivity onActivityResult", "requestCode:"+requestCode);

        if (StaticValueClass.mWeiboSsoHandler != null) {
            StaticValueClass.mWeiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if(resultCode==RESULT_CANCELED){
            switch (requestCode)
            {
                case 5:
                    // a cancelled scan may deliver no intent
                    if (data != null) {
                        String scancode = data.getStringExtra("result");
                        linkGarageWithFirstUse(scancode);
                    }
                    break;
            }
        }
    }

    /**
     * Loads the first-use flag into StaticValueClass and opens the scanner with request code 5, on
     * first use only.
     */
    private void loadWelcomeView()
    {
        StaticValueClass.firstUseFlag = recordSP.getInt("FIRST_USE",0);

        if(StaticValueClass.firstUseFlag == 0) {
            Intent intent = new Intent(MainPageActivity.this, MipcaActivityCapture.class);
            startActivityForResult(intent, 5);
        }
    }

    /**
     * Makes sure a MAC is known, then posts it with the scanned code on a worker thread. A 200
     * reply is parsed into garages that replace relatedGarages while directRelatedGarages is left
     * alone, and the advertisement loop starts only when at least one garage was parsed. Failures
     * are only logged.
     */
    private void linkGarageWithFirstUse(final String scanCode)
    {
        if(StaticValueClass.macAddr.equals("none")) {
            StaticValueClass.macAddr = StaticValueClass.getMac();
        }

        new Thread(new Runnable() {
            private String mResult;

            String sql="";

            public void run() {

                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("mac", StaticValueClass.macAddr));
                nameValuePairs.add(new BasicNameValuePair("scancode",scanCode));

                Looper.prepare();
                try
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("http://www.cartracing.example/location_to_garage.php");

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = httpclient.execute(httppost);
                    Log.d("location_to_garage"," recode:"+response.getStatusLine().getStatusCode());

                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        mResult = EntityUtils.toString(response.getEntity());
                        Log.d("location_to_garage"," mResult:" + mResult);

                        GarageInfo garage = null;
                        JSONArray jsonArray = new JSONArray(mResult);
                        StaticValueClass.relatedGarages.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

                            garage = new GarageInfo(-1,jsonObject.getString("name"),jsonObject.getString("shortname"), jsonObject.getString("tel"), jsonObject.getString("addr"));
                            garage.business =  jsonObject.getString("business");
                            garage.contact = jsonObject.getString("contact");

                            Log.d("location related garages",garage.toString());

                            StaticValueClass.relatedGarages.add(garage);
                        }
                        if(garage != null)
                        {
                            refreshAdvertisement();
                        }
                    }

                }
                catch(Exception e)
                {
                    Log.e("log_tag", "location_to_garage: Error in http connection"+e.toString());
                }
            }
        }).start();
    }
    /**
     * Builds a collapse animation on the sliding panel with width 0, starting one full panel width
     * to the left, then commits a transaction that holds no operations.
     */
    public void linearLayoutReturn()
    {
        CollapseAnimation linearLayoutCA = new CollapseAnimation(slidingPanel,
                0,
                Animation.RELATIVE_TO_SELF, -1.0f ,Animation.RELATIVE_TO_SELF,
                0.0f,Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.commit();
    }


    /**
     * Hides the soft keyboard attached to v's window; v must be attached for its window token to
     * be valid.
     */
    public void softKeyBoardOff(View v) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0, null);
    }

    /**
     * Toggles the keyboard, showing it when hidden and hiding it when shown, with HIDE_NOT_ALWAYS
     * as the hide flag.
     */
    public void softkeyBoardSet(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * On a worker thread, maps each brand name in brandNames to its position in that array inside
     * brandIndex.
     */
    private void initBrandCnEn()
    {
        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < StaticValueClass.brandNames.length; i++) {
                     StaticValueClass.brandIndex.put(StaticValueClass.brandNames[i],i);
                }
            }
        }).start();
    }
    /**
     * Brand, license and miles are fixed when this is called, while MAC, city, city code, date,
     * limit and weather are read from StaticValueClass when the thread runs. Only the response
     * status is logged.
     */
    private void postWidgetInfo( final String brand,final String license, final int currentmiles)
    {
        new Thread(new Runnable() {
            public void run() {
                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("mac", StaticValueClass.macAddr));
                nameValuePairs.add(new BasicNameValuePair("brand",brand));
                nameValuePairs.add(new BasicNameValuePair("license", license));
                nameValuePairs.add(new BasicNameValuePair("currentmiles", currentmiles+""));
                nameValuePairs.add(new BasicNameValuePair("city", StaticValueClass.currentCity));
                nameValuePairs.add(new BasicNameValuePair("citycode", StaticValueClass.cityCode));
                nameValuePairs.add(new BasicNameValuePair("date",StaticValueClass.dateInfo));
                nameValuePairs.add(new BasicNameValuePair("license_limit",StaticValueClass.limitedNumberInfo));
                nameValuePairs.add(new BasicNameValuePair("weather",StaticValueClass.weatherInfo));
                Looper.prepare();
                try
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost("http://www.cartracing.example/post_mac_concerned_info.php");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = httpclient.execute(httppost);
                    Log.d("post_mac_concerned_info"," recode:"+response.getStatusLine().getStatusCode());

                }
                catch(Exception e)
                {
                    Log.e("log_tag", "Error in post_mac_concerned_info connection"+e.toString());
                }
            }
        }).start();
    }

    /**
     * Asks for a single battery-saving location fix with this activity as the listener, so
     * onLocationChanged receives the result.
     */
    private void initLocationProxy()
    {
          locationClient = new AMapLocationClient(getApplicationContext());

          locationOption = new AMapLocationClientOption();

          locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);

          locationClient.setLocationListener(this);

          locationOption.setOnceLocation(true);

          locationClient.setLocationOption(locationOption);

          locationClient.startLocation();
    }

    /**
     * A non-null result stores the position, city and city code, then starts the three info
     * fetches. getLimitInfo and getWeatherInfo both need currentCity to be set first. Each fetch
     * runs on its own thread, so the results can arrive in any order.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if(aMapLocation != null)
        {
            StaticValueClass.latitude = aMapLocation.getLatitude();
            StaticValueClass.longitude = aMapLocation.getLongitude();
            StaticValueClass.currentCity = aMapLocation.getCity();
            StaticValueClass.cityCode = aMapLocation.getCityCode();
            // get related system information
            getUsefulInfo();
            getLimitInfo();
            getWeatherInfo();
        }
    }
    /**
     * Intents delivered to the running activity go to the Weibo share API, which reports back
     * through onResponse.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (StaticValueClass.mWeiboShareAPI != null) {
            StaticValueClass.mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    /**
     * Error code 0 reports success, 1 cancellation and 2 failure, and a failure also starts Weibo
     * authorization again through the shared dialog. Other codes show nothing.
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, "WB share ok " + "Message: " + baseResp.errMsg, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "WB share cancel " + "Message: " + baseResp.errMsg, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "WB share failed" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_SHORT).show();
                StaticValueClass.shareDialog.authXinLangWeiBo();
                break;
        }
    }

    /**
     * Stores the installed version name, creates the shared ToServerMsg on first use and asks it
     * to check the version info. A missing package leaves currentVersion unchanged.
     */
    public  void  checkNewVersion()
    {
        PackageManager  manager = getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(),0);
           StaticValueClass.currentVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(StaticValueClass.toServer == null)
            StaticValueClass.toServer = new ToServerMsg(this);

        StaticValueClass.toServer.checkVersionInfo();
    }

    /**
     * Listener callback for a finished new maintenance item: the item is stored in the database,
     * then the list is re-sorted and redrawn.
     */
    @Override
    public void finishNewMaintainItem(MaintainItem item) {

        maintainItemDB.initMaintenanceItem(item);
        StaticValueClass.sortMaintainItems();
        maintainItemBaseAdapter.notifyDataSetChanged();
    }
}
