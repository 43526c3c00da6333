/*
 * Shows the settings list from SetAdapter and acts on taps by row position. Row 0 opens the
 * password screen, or the login screen when StaticValueClass.ownerTel is "none". Row 1 shows the
 * shared share dialog. Row 2 deletes all stored car records and logs the user out. Both screen
 * changes go through the back stack and raise activity.leftStep.
 */
package com.almeren.cartracing.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.SetAdapter;
import com.almeren.cartracing.utils.ShareDialog;

public class PersonalSetFragment extends Fragment {
    View setView;

    ListView listView;
    SetAdapter setAdapter;

    MainPageActivity activity;

    public PersonalSetFragment(MainPageActivity activity) {
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setView = inflater.inflate(R.layout.personal_set_layout, container, false);

        listView = (ListView)setView.findViewById(R.id.listView);
        setAdapter = new SetAdapter(activity);
        listView.setAdapter(setAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions must match the row order that SetAdapter produces; positions other
                // than 0, 1 and 2 do nothing.
                switch (position) {
                    case 0:
                        activity.slidingPanel.setVisibility(View.INVISIBLE);
                        activity.leftStep++;
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        // An ownerTel of "none" leads to the login screen. Any other value opens
                        // PersonNewPasswordFragment with 1.
                        if (!StaticValueClass.ownerTel.equals("none"))
                            fragmentTransaction.replace(R.id.bottomLayout, new PersonNewPasswordFragment(activity, 1));
                        else
                            fragmentTransaction.replace(R.id.bottomLayout,new PersonLoginFragment(activity));
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        break;
                    case 1:
                        // The share dialog is created once and kept in StaticValueClass until its
                        // activity is destroyed. Later taps, including from other screens, reuse it
                        // together with the activity it was built with.
                        if (StaticValueClass.shareDialog == null)
                            StaticValueClass.shareDialog = new ShareDialog(activity);
                        StaticValueClass.shareDialog.show();
                        break;
                    case 2:
                        // Car records are deleted first, then the activity logs out and closes the
                        // left menu.
                        activity.maintainItemDB.deleteAllCarRecord();

                        // onItemClick already runs on the UI thread, so runOnUiThread runs this
                        // block at once rather than queueing it.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.unLogin();
                                activity.collapseLeftMenu();
                            }
                        });
                        break;
                }
            }
        });
        return setView;
    }
}
