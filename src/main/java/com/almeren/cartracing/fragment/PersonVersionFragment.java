/*
 * Shows fixed version text and three buttons. Back calls the activity's onBackPressed, and the
 * join button pushes PersonGarageFragment with 0 onto the back stack. The type button would open a
 * fragment chosen by StaticValueClass.loginType, but it is hidden before the view is returned.
 */
package com.almeren.cartracing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;

public class PersonVersionFragment extends Fragment {

    View versionView;
    Button garage, typeBtn;
    Button backBtn;
    TextView versionInfo;

    MainPageActivity activity;

    public PersonVersionFragment(MainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        versionView = inflater.inflate(R.layout.personal_version_layout, container, false);
        garage = (Button)versionView.findViewById(R.id.joinBtn);
        typeBtn = (Button)versionView.findViewById(R.id.typeBtn);
        backBtn = (Button)versionView.findViewById(R.id.backBtn);
        versionInfo = (TextView)versionView.findViewById(R.id.versionInfo);

        // The version text is a fixed string, not read from the app package.
        versionInfo.setText("版本号:0.9.9\n说明:测试版本，试运行。");

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        garage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // leftStep is raised once for each fragment pushed onto the back stack from here.
                activity.leftStep++;
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

                // Passes 0, whereas PersonParterFragment passes 1 to the same fragment.
                fragmentTransaction.replace(R.id.bottomLayout, new PersonGarageFragment(activity, 0));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        typeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                activity.slidingPanel.setVisibility(View.INVISIBLE);
                activity.leftStep++;
                // loginType 0 opens the owner screen, 1 garage management, and 2 the partner list
                // with identify 0. Any other value replaces nothing, but the panel is still
                // hidden, leftStep still rises and an empty transaction is still committed to the
                // back stack.
                switch (StaticValueClass.loginType) {
                    case 0:
                        fragmentTransaction.replace(R.id.bottomLayout, new PersonOwnerFragment(activity));
                        break;
                    case 1:
                        fragmentTransaction.replace(R.id.bottomLayout, new GarageManageFragment(activity));
                        break;
                    case 2:
                        fragmentTransaction.replace(R.id.bottomLayout, new PersonParterFragment(activity, 0));
                        break;
                }

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // GONE hides the type button and takes it out of the layout, so its listener runs only if
        // another piece of code makes it visible.
        typeBtn.setVisibility(View.GONE);

        return versionView;
    }
}
