/*
 * Shows the garages returned by the server for the phone number in StaticValueClass.ownerTel,
 * split into a passed list and a waiting list that share one adapter. onCreateView creates both
 * lists empty and binds the adapter to the waiting list. It then starts one of two background
 * loaders, chosen by identify. Each loader posts the phone number, parses a JSON array and hands
 * every garage to addGarage, which appends it on the UI thread. The two show buttons swap which
 * list the adapter displays, and the custom button pushes a PersonGarageFragment onto the back
 * stack.
 */
package com.almeren.cartracing.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.ConfirmedGaragesAdapter;
import com.almeren.cartracing.infoservice.GarageInfo;

import java.util.ArrayList;
import java.util.Collections;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class PersonParterFragment extends Fragment {

    View partnerView;
    TextView partnerInfo;
    Button backBtn, showPassedBtn, showWaitedBtn, customBtn;

    /**
     * Shows one of the two lists at a time; the show buttons swap its data between passedGarages
     * and waitedGarages.
     */
    ConfirmedGaragesAdapter confirmedGaragesAdapter;
    ListView listView;

    MainPageActivity activity;

    /**
     * joinCustom is kept as identify. It picks the loader in onCreateView and is also passed on to
     * the adapter.
     */
    public PersonParterFragment(MainPageActivity activity, int joinCustom) {
        this.activity = activity;
        this.identify = joinCustom;

    }

    /**
     * A value of 0 loads garages from getUncheckedGarage.php; any other value loads them from
     * getAllGarages.php.
     */
    int identify;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        partnerView = inflater.inflate(R.layout.personal_partner_layout, container, false);

        backBtn = (Button)partnerView.findViewById(R.id.backBtn);
        customBtn = (Button)partnerView.findViewById(R.id.customBtn);
        showPassedBtn = (Button)partnerView.findViewById(R.id.showPassedBtn);
        showWaitedBtn = (Button)partnerView.findViewById(R.id.showWaitedBtn);

        partnerInfo = (TextView)partnerView.findViewById(R.id.partnerInfo);
        listView = (ListView)partnerView.findViewById(R.id.listView);

        partnerInfo.setText(StaticValueClass.ownerTel);

        // Both lists are created again each time the view is built, before the adapter gets one. A
        // rebuilt view therefore starts empty, and the loader it starts fills these new lists.
        passedGarages = new ArrayList<>();
        waitedGarages = new ArrayList<>();

        // The waiting list is shown first, until showPassedBtn is pressed.
        confirmedGaragesAdapter = new ConfirmedGaragesAdapter(activity, waitedGarages, identify);

        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(confirmedGaragesAdapter);

        // identify 0 loads the smaller record set; any other value also reads level, dates and
        // payment fields and sorts the passed list.
        if (identify == 0)
            getConfirmInfo();
        else
            getAllGarages();
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // leftStep is raised by one for every fragment this class pushes onto the back
                // stack.
                activity.leftStep++;
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

                // The argument 1 here differs from the 0 that PersonVersionFragment passes when it
                // opens the same fragment.
                fragmentTransaction.replace(R.id.bottomLayout, new PersonGarageFragment(activity, 1));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        showPassedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the adapter's data is switched; the lists themselves are neither copied nor
                // reloaded.
                confirmedGaragesAdapter.setGarageData(passedGarages);
                confirmedGaragesAdapter.notifyDataSetChanged();
            }
        });

        showWaitedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmedGaragesAdapter.setGarageData(waitedGarages);
                confirmedGaragesAdapter.notifyDataSetChanged();
            }
        });

        return partnerView;
    }

    /**
     * Both lists are filled only through addGarage, so every change to them happens on the UI
     * thread.
     */
    ArrayList<GarageInfo> passedGarages;
    ArrayList<GarageInfo> waitedGarages;

    /**
     * Runs the request on a new thread so the network call stays off the UI thread. Results come
     * back to the UI thread through addGarage and a final notify.
     */
    private void getConfirmInfo(){
        new Thread(new Runnable() {
            String mResult;
            @Override
            public void run() {

                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("workerTel", StaticValueClass.ownerTel));
                // Prepares a Looper for this worker thread only; Looper.loop is never called here.
                Looper.prepare();

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(StaticValueClass.serverAddr + "getUncheckedGarage.php");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    HttpResponse response = httpclient.execute(httppost);
                    Log.d("getUncheckedGarage", " recode:" + response.getStatusLine().getStatusCode());
                    // Any status other than 200 is only logged, and the lists stay as they are.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        mResult = EntityUtils.toString(response.getEntity());
                        // The body must be a JSON array. A missing key makes getString or getInt
                        // throw, which ends the loop in the catch below. Garages already passed to
                        // addGarage stay in the lists.
                        JSONArray jsonArray = new JSONArray(mResult);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // An element that is not a JSON object fails this cast, and that
                            // exception is also caught below.
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

                            // The third constructor argument is always the empty string here.
                            GarageInfo gInfo = new GarageInfo(jsonObject.getString("id"),
                                    jsonObject.getString("name"), "",
                                    jsonObject.getString("tel"), jsonObject.getString("addr"));
                            gInfo.shortcut = jsonObject.getString("shortname");
                            gInfo.business = jsonObject.getString("business");
                            gInfo.contact = jsonObject.getString("contact");

                            gInfo.passed = jsonObject.getInt("passed");
                            gInfo.partner = jsonObject.getString("pass_id");

                            addGarage(gInfo);
                        }

                        // Posted after every addGarage post from this thread, so it runs once all
                        // of them have run.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                confirmedGaragesAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures are only logged; the screen keeps whatever garages were added
                    // before the error.
                    Log.e("log_tag", "Error in http connection" + e.toString());
                }
            }
        }).start();
    }

    /**
     * Puts a loaded garage in the passed or the waiting list. The lists are the adapter's, so they
     * change on the UI thread, with the notice.
     */
    private void addGarage(final GarageInfo gInfo){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A passed value of 2 goes to the passed list; any other value, such as 0 or 1,
                // goes to the waiting list.
                if(gInfo.passed == 2)
                    passedGarages.add(gInfo);
                else
                    waitedGarages.add(gInfo);
                confirmedGaragesAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Uses the same request shape as getConfirmInfo, but posts to getAllGarages.php. It also reads
     * level, register_date, validated_days, pay_cost and pay_mode for each garage.
     */
    private void getAllGarages(){
        new Thread(new Runnable() {
            String mResult;
            @Override
            public void run() {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("workerTel", StaticValueClass.ownerTel));
                Looper.prepare();

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(StaticValueClass.serverAddr + "getAllGarages.php");
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    HttpResponse response = httpclient.execute(httppost);
                    Log.d("getAllGarages", " recode:" + response.getStatusLine().getStatusCode());
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        mResult = EntityUtils.toString(response.getEntity());
                        JSONArray jsonArray = new JSONArray(mResult);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

                            GarageInfo gInfo = new GarageInfo(jsonObject.getString("id"),
                                    jsonObject.getString("name"), "",
                                    jsonObject.getString("tel"), jsonObject.getString("addr"));
                            gInfo.shortcut = jsonObject.getString("shortname");

                            gInfo.level = jsonObject.getInt("level");
                            gInfo.business = jsonObject.getString("business");
                            gInfo.contact = jsonObject.getString("contact");

                            gInfo.passed = jsonObject.getInt("passed");
                            gInfo.partner = jsonObject.getString("pass_id");

                            gInfo.register_date = jsonObject.getString("register_date");
                            // Overwritten for every garage, so it only carries the current
                            // element's value into the next line.
                            init_Validated_days = jsonObject.getInt("validated_days");
                            // Remaining days are the server's validated_days minus what
                            // getDateDifference returns for today's date, formatted with
                            // dateFormat, and register_date. For example, with validated_days 365
                            // and a difference of 30, the stored value is 335.
                            gInfo.validated_days = init_Validated_days - (int)StaticValueClass.getDateDifference(StaticValueClass.dateFormat.format(new Date(System.currentTimeMillis())), gInfo.register_date);


                            gInfo.payCost = jsonObject.getInt("pay_cost");
                            gInfo.payMode = jsonObject.getString("pay_mode");

                            addGarage(gInfo);
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after all addGarage posts from this loop, so the passed
                                // list is complete before it is sorted. The sort uses GarageInfo's
                                // own ordering. The adapter then gets the sorted list through
                                // linkPassedGarages.
                                Collections.sort(passedGarages);
                                confirmedGaragesAdapter.linkPassedGarages(passedGarages);
                                confirmedGaragesAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("log_tag", "Error in http connection" + e.toString());
                }
            }

            // A field of the anonymous Runnable, shared by all iterations of the loop in run.
            int init_Validated_days;
        }).start();
    }
}
