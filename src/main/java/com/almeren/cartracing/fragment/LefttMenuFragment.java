/*
 * Builds the app's left-hand menu. Most buttons follow one pattern: hide the host activity's
 * sliding panel, bump its leftStep counter, and swap a screen into the bottomLayout container on
 * the back stack. The fragment reads shared state from StaticValueClass, such as screen size,
 * density, login type and the shared share dialog. It calls back into the MainPageActivity passed
 * to its constructor. Layout margins, and the role button's label and target, are fixed from that
 * state in onCreateView. Sharing goes through ShareDialog, and activity results are forwarded to
 * that dialog.
 */
package com.almeren.cartracing.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.ActivityLaucherAdapter;
import com.almeren.cartracing.utils.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class LefttMenuFragment extends Fragment {

    /**
     * Host activity; every listener reaches slidingPanel, leftStep, the fragment manager and the
     * database through this reference, so it must be non-null before any click.
     */
    MainPageActivity mc;
    Button carManageBtn;
    Button setBtn;
    Button help;
    Button share;
    Button unlogin;
    View rView;
    Button versionInfoBtn;
    Button callBackBtn;
    Button functionBtn;
    /**
     * Built on the first tap of the help button and reused afterwards, so later visits put the
     * same instance back into bottomLayout.
     */
    PeccancyFragment peccancyFragment;
    ImageView imageView;
    TextView cloudText;
    /**
     * Built lazily like peccancyFragment, unlike the car-manage, settings and version screens,
     * which get a fresh instance on every tap.
     */
    CommunityTopicFragment communityTopicFragment;
    ProgressDialog progressDialog;

    public LefttMenuFragment(MainPageActivity m) {
        this.mc = m;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rView = inflater.inflate(R.layout.left_menu_layout, container, false);
        imageView = (ImageView) rView.findViewById(R.id.imageView);
        cloudText = (TextView) rView.findViewById(R.id.cloudText);
        carManageBtn = (Button) rView.findViewById(R.id.carManageBtn);
        setBtn = (Button) rView.findViewById(R.id.setBtn);
        help = (Button) rView.findViewById(R.id.help);
        callBackBtn = (Button) rView.findViewById(R.id.callBackBtn);
        versionInfoBtn = (Button) rView.findViewById(R.id.versionInfoBtn);
        share = (Button) rView.findViewById(R.id.share);
        unlogin = (Button) rView.findViewById(R.id.unlogin);
        functionBtn = (Button) rView.findViewById(R.id.roleBtn);

        // Converts 120 dp to pixels: DENSITY_DEFAULT is 160, so a densityDpi of 320 gives 320 *
        // 120 / 160 = 240 px, with integer division truncating.
        int widgetWidth = StaticValueClass.densityDpi * 120 / DisplayMetrics.DENSITY_DEFAULT;
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Centres a widget of that width in the left half of the screen: with screenWidth 1080 and
        // widgetWidth 240 the margin is (540 - 240) / 2 = 150 px; a screen narrower than twice the
        // widget width gives a negative margin.
        params1.leftMargin = (StaticValueClass.screenWidth / 2 - widgetWidth) / 2;
        imageView.setLayoutParams(params1);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) cloudText.getLayoutParams();
        params2.leftMargin = (StaticValueClass.screenWidth / 2 - widgetWidth) / 2;
        cloudText.setLayoutParams(params2);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) carManageBtn.getLayoutParams();
        params.leftMargin = (StaticValueClass.screenWidth / 2 - widgetWidth) / 2;
        carManageBtn.setLayoutParams(params);
        // The same LayoutParams object is handed to every button, so all of them share the margin
        // computed above and any later change to params would reach all of them.
        setBtn.setLayoutParams(params);
        help.setLayoutParams(params);
        callBackBtn.setLayoutParams(params);
        versionInfoBtn.setLayoutParams(params);
        share.setLayoutParams(params);
        unlogin.setLayoutParams(params);
        functionBtn.setLayoutParams(params);
        carManageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu entry keeps this order: hide the sliding panel, count one more step
                // into leftStep, then replace bottomLayout and add the transaction to the back
                // stack so Back returns to the screen before it.
                mc.slidingPanel.setVisibility(View.INVISIBLE);
                mc.leftStep++;
                FragmentManager fm = mc.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.bottomLayout, new CarManageFragment(mc));
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        //设置管理
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mc.slidingPanel.setVisibility(View.INVISIBLE);
                mc.leftStep++;
                FragmentManager fragmentManager = mc.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.bottomLayout, new PersonalSetFragment(mc));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        //违章查询
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mc.slidingPanel.setVisibility(View.INVISIBLE);
                mc.leftStep++;
                FragmentManager fm = mc.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (peccancyFragment == null)
                    peccancyFragment = new PeccancyFragment();
                ft.replace(R.id.bottomLayout, peccancyFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        callBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mc.slidingPanel.setVisibility(View.INVISIBLE);
                mc.leftStep++;
                FragmentManager fm = mc.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (communityTopicFragment == null)
                    communityTopicFragment = new CommunityTopicFragment(mc);
                ft.replace(R.id.bottomLayout, communityTopicFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        //版本信息
        versionInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mc.slidingPanel.setVisibility(View.INVISIBLE);
                mc.leftStep++;
                FragmentManager fm = mc.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.bottomLayout, new PersonVersionFragment(mc));
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        // The button is hidden right after its listener is set, so that handler only runs if the
        // button is made visible again.
        versionInfoBtn.setVisibility(View.GONE);
        //好友分享
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFriendsByApi();
            }
        });
        //注销登录
        unlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Car records are deleted on the UI thread during the click, before the logout
                // itself runs.
                mc.maintainItemDB.deleteAllCarRecord();
                // The worker thread only posts back to the UI thread, so unLogin and
                // collapseLeftMenu run there after the current click handler has returned.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mc.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mc.unLogin();
                                mc.collapseLeftMenu();
                            }
                        });
                    }
                }).start();
            }
        });
        Log.d("leftMenuFragment", "StaticValueClass.loginType:" + StaticValueClass.loginType);
        // Labels the role button for loginType 0 to 3; any other value leaves the label from the
        // layout.
        switch (StaticValueClass.loginType) {
            case 0:
                functionBtn.setText("我的汽修");
                break;
            case 1:
                functionBtn.setText("客户管理");
                break;
            case 2:
                functionBtn.setText("业务拓展");
                break;
            case 3:
                functionBtn.setText("综合管理");
                break;
        }
        functionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = mc.getSupportFragmentManager().beginTransaction();
                mc.slidingPanel.setVisibility(View.INVISIBLE);
                mc.leftStep++;
                // Picks the screen from the same loginType values as the label; types 2 and 3
                // share PersonParterFragment and differ only by the 0 or 1 passed as its second
                // argument.
                switch (StaticValueClass.loginType) {
                    case 0:
                        ft.replace(R.id.bottomLayout, new PersonOwnerFragment(mc));
                        break;
                    case 1:
                        ft.replace(R.id.bottomLayout, new GarageManageFragment(mc));
                        break;
                    case 2:
                        ft.replace(R.id.bottomLayout, new PersonParterFragment(mc, 0));
                        break;
                    case 3:
                        ft.replace(R.id.bottomLayout, new PersonParterFragment(mc, 1));
                        break;
                }
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        // An empty listener makes the root clickable, so taps on blank parts of the menu are
        // consumed here instead of reaching views underneath.
        rView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return rView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Apps found by shareToFriend, in query order; the dialog's item clicks index into it by
     * position, so it must stay unchanged while that dialog is open.
     */
    List<ResolveInfo> appInfo;

    /**
     * Builds its own share picker: it asks the package manager which activities accept a
     * plain-text ACTION_SEND, keeps those whose app label equals one of four fixed names, and
     * lists them in an AlertDialog.
     */
    private void shareToFriend() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");

        PackageManager pm = mc.getPackageManager();
        List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);

        appInfo = new ArrayList<>();
        // If no installed app matches, appInfo stays empty and the dialog opens with an empty
        // list.
        if (appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                ResolveInfo tmp_ri = appList.get(i);
                ApplicationInfo apinfo = tmp_ri.activityInfo.applicationInfo;
                String tmp_appName = apinfo.loadLabel(pm).toString();
                if (tmp_appName.equals("信息")) {
                    appInfo.add(appList.get(i));
                } else if (tmp_appName.equals("微博")) {
                    appInfo.add(appList.get(i));
                } else if (tmp_appName.equals("微信")) {
                    appInfo.add(appList.get(i));
                } else if (tmp_appName.equals("QQ")) {
                    appInfo.add(appList.get(i));
                }
            }
        }

        LinearLayout mLayout = new LinearLayout(mc);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(mc);
        listView.setFadingEdgeLength(0);
        ActivityLaucherAdapter adapter = new ActivityLaucherAdapter(mc, appInfo);
        listView.setAdapter(adapter);
        mLayout.addView(listView);

        final AlertDialog dialog = new AlertDialog.Builder(mc)
                .setTitle("分享")
                .setView(mLayout)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent_msm = new Intent(Intent.ACTION_SEND);
                // The explicit component sends the text straight to the chosen activity without
                // the system chooser; the dialog is cancelled once the activity has been started.
                intent_msm.setComponent(new ComponentName(appInfo.get(position).activityInfo.packageName,
                        appInfo.get(position).activityInfo.name));
                intent_msm.setType("text/plain");
                intent_msm.putExtra(Intent.EXTRA_SUBJECT, "好友分享");
                intent_msm.putExtra(Intent.EXTRA_TITLE, "好友分享");
                intent_msm.putExtra(Intent.EXTRA_TEXT, "我发现了一个非常好的手机软件，可以对汽车的各项保养进行及时提醒，还有几个功能也特别实用！你一定要试试！在百度手机助手搜：汽车云管理  或下面的网址下载都行。http://www.carapp.example/（下载链接地址）邀请码填我的手机号就行。");
                intent_msm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mc.startActivity(intent_msm);
                dialog.cancel();
            }
        });
    }

    /**
     * One ShareDialog is kept in StaticValueClass, created on first use and reused until its activity is destroyed.
     */
    private void shareToFriendsByApi() {
        if (StaticValueClass.shareDialog == null)
            StaticValueClass.shareDialog = new ShareDialog(mc);
        StaticValueClass.shareDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared dialog may not exist yet when a result arrives, so it is created the same way
        // as in shareToFriendsByApi before the result goes to the object from getTencentRsg.
        if (StaticValueClass.shareDialog == null)
            StaticValueClass.shareDialog = new ShareDialog(mc);
        StaticValueClass.shareDialog.getTencentRsg().onActivityResult(requestCode, resultCode, data);
    }
}
