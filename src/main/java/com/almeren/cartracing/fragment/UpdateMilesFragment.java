/*
 * Shows a mileage-entry grid and applies the entered value to the current car. The grid's input is
 * kept in MilesInputGridAdapter and read back with getOutMiles when done is pressed. A value at or
 * below the car's initial mileage is rejected with a toast. A value at or above the current
 * mileage is applied at once; a value between the two first needs confirmation in a warning
 * dialog. Applying always runs the same three steps: update maintenance items, set
 * currentCar.currentMiles, then call updCurrentMiles on the activity.
 */
package com.almeren.cartracing.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MilesInputGridAdapter;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.utils.NotScrolledGridView;

public class UpdateMilesFragment extends Fragment{
    private NotScrolledGridView milesGridView;
    private Button updateDoneBtn, milesInCancelBtn;
    public MilesInputGridAdapter milesInputGridAdapter;
    View milesView;
    MainPageActivity ma;

    public  UpdateMilesFragment(MainPageActivity ma){
        this.ma = ma;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        milesView = inflater.inflate(R.layout.miles_input_layout, container, false);
        milesGridView = (NotScrolledGridView) milesView.findViewById(R.id.milesGridView);
        updateDoneBtn = (Button) milesView.findViewById(R.id.okBtn);
        milesInCancelBtn = (Button) milesView.findViewById(R.id.milesInCancelBtn);

        // The grid's keys and the digits entered so far are handled by the adapter; this fragment
        // only reads the result.
        milesInputGridAdapter = new MilesInputGridAdapter(ma, 7, null, 0);
        milesGridView.setAdapter(milesInputGridAdapter);
        init();
        return milesView;
    }

    private void init(){
        milesInCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ma.removeFragment(UpdateMilesFragment.this);
            }
        });

        updateDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declared final so that the dialog's click listener below can read it.
                final int miles = milesInputGridAdapter.getOutMiles();
                // The bound is inclusive: with initial mileage 5000, entering 5000 is rejected and
                // nothing changes.
                if(miles <= StaticValueClass.currentCar.initMiles) {
                    Toast.makeText(ma, "里程小于初始里程:"+StaticValueClass.currentCar.initMiles, Toast.LENGTH_LONG).show();
                }else{
                    // Equal to the current mileage counts as moving forward, so re-entering the
                    // same value needs no confirmation.
                    if(miles >= StaticValueClass.currentCar.currentMiles){
                        //更新保产项目的检查记录
                        ma.updMaintainItems(miles);
                        // updMaintainItems has already run at this point, so during that call
                        // currentCar still holds the old mileage.
                        StaticValueClass.currentCar.currentMiles = miles;
                        ma.updCurrentMiles(miles);
                    }else{
                        // Reached for values between the initial and current mileage, e.g. current
                        // 20000 and entry 18000; the dialog warns that some maintenance records
                        // will be undone.
                        AlertDialog.Builder diag = new AlertDialog.Builder( ma);
                        diag.setTitle("警告").setMessage(""+miles+"公里小于当前里程" + StaticValueClass.currentCar.currentMiles+ "公里，此更新将撤销某些保养项目记录！");
                        diag.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The same order as the forward path: maintenance items first,
                                // then the stored mileage, then the activity's mileage update.
                                ma.updMaintainItems(miles);
                                StaticValueClass.currentCar.currentMiles = miles;
                                ma.updCurrentMiles(miles);
                            }
                        }).setNegativeButton("取消",new DialogInterface.OnClickListener(){
                            // Declining closes the dialog and leaves the car's mileage and
                            // maintenance items unchanged.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                return;
                            }
                        }).show();
                    }
                }
            }
        });
    }
}
