/*
 * Registers an account for the phone number in StaticValueClass.ownerTel. After the two password
 * fields are checked, a worker thread posts the phone, the password and the MAC address to
 * owner_register.php. An empty response body counts as success: the activity logs in, shows its
 * sliding panel and removes this fragment. A non-empty body turns the progress dialog into a
 * warning, and a network exception retitles it. Tapping the background hides the keyboard and
 * closes the dialog.
 */
package com.almeren.cartracing.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;

import java.util.ArrayList;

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

public class PersonRegsiterFragment extends Fragment {

    View registerView;
    EditText password, rePassword;
    Button done;

    /**
     * Shared by the done button, the worker thread's UI-thread callbacks and the background tap,
     * which is the handler here that closes it after a warning.
     */
    ProgressDialog progressDialog;
    MainPageActivity activity;

    public PersonRegsiterFragment(MainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerView = inflater.inflate(R.layout.personal_register_layout, container, false);

        done = (Button) registerView.findViewById(R.id.done);
        password = (EditText) registerView.findViewById(R.id.password);
        rePassword = (EditText) registerView.findViewById(R.id.rePassword);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: an empty password first, then a mismatch. For example,
                // "abc" against "abd" shows the mismatch toast and sends nothing.
                if (password.getText().toString().equals("")){
                    Toast.makeText(activity, "请设置密码！", Toast.LENGTH_SHORT).show();
                } else if (!password.getText().toString().equals(rePassword.getText().toString())) {
                    Toast.makeText(activity, "密码有误！", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.setTitle("请等待");
                    progressDialog.show();
                    // The MAC address is fetched only while StaticValueClass.macAddr is empty, and
                    // is then kept there for later requests.
                    if(StaticValueClass.macAddr.compareTo("") == 0)
                        StaticValueClass.macAddr = StaticValueClass.getMac();

                    new Thread(new Runnable() {
                        String mResult;

                        @Override
                        public void run() {

                            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                            nameValuePairs.add(new BasicNameValuePair("Tel", StaticValueClass.ownerTel));
                            // The password is read again when the request is sent, from the same
                            // field that was checked above.
                            nameValuePairs.add(new BasicNameValuePair("Password", password.getText().toString()));
                            nameValuePairs.add(new BasicNameValuePair("mac", StaticValueClass.macAddr));

                            Looper.prepare();

                            try {
                                HttpClient httpclient = new DefaultHttpClient();
                                HttpPost httppost = new HttpPost(StaticValueClass.serverAddr + "owner_register.php");

                                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                                HttpResponse response = httpclient.execute(httppost);
                                Log.d("owner_register", " recode:" + response.getStatusLine().getStatusCode());
                                // Any status other than 200 is only logged, and the waiting dialog
                                // stays open.
                                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                                    mResult = EntityUtils.toString(response.getEntity());
                                    Log.d("owner_register", "mResult:" + mResult);

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any non-empty body is taken to mean the user already
                                            // exists; only an empty body leads to login.
                                            if (!mResult.equals("")) {
                                                progressDialog.setTitle("警告");
                                                progressDialog.setMessage("用户已存在！");
                                            } else {
                                                progressDialog.dismiss();

                                                // Logs in and shows the sliding panel before
                                                // removing this fragment. The removal is not added
                                                // to the back stack.
                                                activity.login();
                                                activity.slidingPanel.setVisibility(View.VISIBLE);

                                                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                                                fragmentTransaction.remove(PersonRegsiterFragment.this);
                                                fragmentTransaction.commit();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                Log.e("log_tag", "Error in http connection" + e.toString());
                                // the dialog may only be touched on the UI thread
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.setTitle("网络异常！");
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });

        // Besides hiding the soft keyboard, this dismisses the progress dialog; a warning or
        // network error otherwise leaves it open.
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                progressDialog.dismiss();
            }
        });

        return registerView;
    }
}
