/*
 * Shows a fueling entry form over the host activity and turns what is typed there into a saved
 * fueling record. The price is written to shared static state when its field loses focus. The cost
 * and volume fields each fill the other's hint from that price, and focusing one clears the other,
 * so at most one of them is typed. The fuel button reads typed text or those hints, inserts the
 * record, updates the activity and then removes the fragment. A second button can clear stored
 * fueling data after confirmation, and a checkbox marks the new record as restarting the
 * consumption total.
 */
package com.almeren.cartracing.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.FuelingRecord;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MilesInputEditText;
import com.almeren.cartracing.StaticValueClass;

import java.util.Date;
import java.util.Locale;

/**
 * 主要功能是模拟加油请求对话框
 */
public class FuelingFragment extends Fragment {
    /**
     * Only rebuildConsume's state is read by the shown code; it is copied into the saved record.
     */
    CheckBox fullCheckBox,rebuildConsume;
    TextView lastFuelingMiles, fuelingMilesInfo;
    MilesInputEditText currentFuelingMiles;
    Button computeBtn, fuelingBtn, clearFuelingInfoBtn, cancelBtn;
    EditText fuelingValume, fuelingCost, fuelingPrice;
    View view;
    String lastMilesMsg, addMilesMsg;
    FuelingRecord lastFuelingRecord;
    /**
     * Host activity, set only in the constructor; every database-side refresh, the board text,
     * fragment removal and keyboard hiding go through it.
     */
    MainPageActivity ma;

    public FuelingFragment(MainPageActivity m) {
        ma = m;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false so the caller's container adds it; view must be
        // assigned before initFuction, which looks up every widget through it.
        view = inflater.inflate(R.layout.fueling_manage_layout, container, false);
        initFuction();
        // An empty click listener still makes the root clickable, so taps on the panel background
        // are consumed there instead of reaching views behind it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears typed text but not hints. Clearing cost fires its watcher, giving
        // volume hint "0.00"; clearing volume then empties the cost hint. Fueling with nothing
        // typed then stops at the "油量和费用为空" toast.
        lastFuelingMiles.setText("");
        fuelingCost.setText("");
        fuelingValume.setText("");
    }

    private void initFuction() {
        lastFuelingMiles = (TextView) view.findViewById(R.id.lastFuelingMiles);
        fuelingMilesInfo = (TextView) view.findViewById(R.id.fuelingMilesInfo);
        currentFuelingMiles = (MilesInputEditText) view.findViewById(R.id.fuelingMiles);
        fuelingValume = (EditText) view.findViewById(R.id.fuelingValume);
        computeBtn = (Button) view.findViewById(R.id.computeBtn);
        fullCheckBox = (CheckBox) view.findViewById(R.id.fullCheckBox);
        rebuildConsume=(CheckBox)view.findViewById(R.id.rebuildConsume);
        clearFuelingInfoBtn = (Button) view.findViewById(R.id.clearFuelingInfoBtn);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        fuelingBtn = (Button) view.findViewById(R.id.fuelingBtn);
        fuelingCost = (EditText) view.findViewById(R.id.fuelingCost);
        fuelingPrice = (EditText) view.findViewById(R.id.fuelingPrice);

        //加油里程默认为当前车辆里程
        currentFuelingMiles.setHint(StaticValueClass.currentCar.currentMiles + "");
        fuelingPrice.setHint(Float.toString(StaticValueClass.currentOilPrice));
        fuelingPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The price is stored only when focus leaves a non-empty field. It is then pushed
                // to the activity, and both cost/volume watchers use it. A lone point is no price.
                if (!hasFocus && !fuelingPrice.getText().toString().equals("") && !fuelingPrice.getText().toString().equals(".")) {
                    StaticValueClass.currentOilPrice = Float.valueOf(fuelingPrice.getText().toString());
                    ma.updOilPrice();
                }
            }
        });

        // volume and cost belong to this watcher instance and are only scratch values for
        // afterTextChanged.
        fuelingCost.addTextChangedListener(new TextWatcher() {
            float volume, cost;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    cost = 0f;
                } else {
                    cost = Float.parseFloat("0" + s.toString()); // a cost begun with its point, ".", reads "0."
                }
                // Hint shows the litres that the typed cost buys at the stored price, e.g. cost
                // 300 at price 7.5 gives "40.00", with a point in every locale as the fueling button
                // parses it. Empty text counts as cost 0, so the hint becomes "0.00".
                volume = cost / StaticValueClass.currentOilPrice;
                fuelingValume.setHint(String.format(Locale.US, "%.2f", volume));
            }
        });
        // Focusing cost empties the typed volume; the volume watcher then clears the cost hint, so
        // the field being typed shows no stale derived value.
        fuelingCost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    fuelingValume.setText("");
                }
            }
        });

        // Mirror of the cost watcher: e.g. volume 40 at price 7.5 sets the cost hint to "300.00".
        fuelingValume.addTextChangedListener(new TextWatcher() {
            float volume, cost;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    if (s.toString().equals("")) {
                        volume = 0f;
                    } else {
                        volume = Float.parseFloat("0" + s.toString()); // a volume begun with its point, ".", reads "0."
                    }

                    cost = volume * StaticValueClass.currentOilPrice;
                    fuelingCost.setHint(String.format(Locale.US, "%.2f", cost));
                } else {
                    // Emptied, the volume takes its cost hint with it, as before any was typed.
                    fuelingCost.setHint("");
                }
            }
        });
        // Focusing volume empties the typed cost; the cost watcher then sets the volume hint to
        // "0.00", which typed volume text overrides when fueling.
        fuelingValume.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    fuelingCost.setText("");
                }
            }
        });

        // The confirm message and the clear call both read the mileage field, and the clear also
        // stamps today's date; the board is emptied afterwards.
        clearFuelingInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear all fueling information
                new AlertDialog.Builder(ma).setTitle("清空油耗").setMessage("油耗将从当前里程" + currentFuelingMiles.getMiles() + "公里重新计算！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        StaticValueClass.carTracingDB.clearFuelingInfo(currentFuelingMiles.getMiles(),StaticValueClass.dateFormat.format(new Date()));
                        ma.setFuelingBoard("");
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });

        // Starts unchecked each time the view is built, so a restart must be chosen again for
        // every record.
        rebuildConsume.setChecked(false);
        rebuildConsume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no consumption records the toast appears on both checking and unchecking,
                // and the box keeps its new state.
                if(StaticValueClass.FuelingConsumeRecords.size()==0){
                    Toast.makeText(ma,"您还没有油耗记录！",Toast.LENGTH_SHORT).show();
                }else{
                    if(isChecked){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ma);
                        builder.setMessage("从当前记录开始重新计算总油耗吗?");
                        // Confirming keeps the box checked; its state is read only when the fuel
                        // button saves the record.
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unchecking fires this listener again with false, which opens no
                                // dialog, so this does not loop.
                                rebuildConsume.setChecked(false);
                            }
                        });
                        builder.show();
                    }
                }
            }
        });

        // oilVolume and oilCost live on the listener and are overwritten on every click before
        // use.
        fuelingBtn.setOnClickListener(new View.OnClickListener() {
            //模拟加油的加油点击响应方法
            float oilVolume, oilCost;

            @Override
            public void onClick(View v) {
                // Typed text takes priority. If it is empty, the hint derived by the other field's
                // watcher is parsed instead. Hints are written with "%.2f"; typed text is read after a
                // "0", so a lone point is 0.
                if (fuelingValume.getText().toString().equals("")) {
                    // Example: cost typed as "300" at price 7.5 leaves volume text empty with hint
                    // "40.00", so oilVolume becomes 40.
                    if (fuelingValume.getHint().toString().equals("")) {
                        Toast.makeText(ma, "油量为空！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        oilVolume = Float.parseFloat(fuelingValume.getHint().toString());
                    }
                } else {
                    oilVolume = Float.parseFloat("0" + fuelingValume.getText().toString());
                }
                if (fuelingCost.getText().toString().equals("")) {
                    // The cost hint is empty after volume text was emptied, e.g. right after a
                    // resume, so this toast stops the save.
                    if (fuelingCost.getHint().toString().equals("")) {
                        Toast.makeText(ma, "油量和费用为空！", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        oilCost = Float.parseFloat(fuelingCost.getHint().toString());
                    }
                } else {
                    oilCost = Float.parseFloat("0" + fuelingCost.getText().toString());
                }
                // getMiles gives 0 is treated as no reading, and the car's current mileage, shown
                // as the hint, is used.
                int fuelingMiles = currentFuelingMiles.getMiles();
                if (fuelingMiles == 0)
                    fuelingMiles = StaticValueClass.currentCar.currentMiles;
                // Date, plate, car code and the restart flag are set on the record after
                // construction and before insert.
                FuelingRecord fuelingRecord = new FuelingRecord(0, fuelingMiles, oilVolume, oilCost, 0f);
                fuelingRecord.date = StaticValueClass.dateFormat.format(new Date());
                fuelingRecord.car_license = StaticValueClass.currentCar.carLicense;
                fuelingRecord.car_code = StaticValueClass.currentCar.carCode;
                fuelingRecord.rebuildConsume=rebuildConsume.isChecked();
                StaticValueClass.carTracingDB.insertFuelingRecord(fuelingRecord);
                ma.updateFuelingInfo();
                // Only a reading beyond the stored mileage advances maintenance items and current
                // miles; e.g. 12000 with the car at 12500 just stores the record.
                if (fuelingMiles > StaticValueClass.currentCar.currentMiles) {
                    ma.updMaintainItems(fuelingMiles);
                    ma.updCurrentMiles(fuelingMiles);
                }
                ma.setFuelingBoard(StaticValueClass.FuelingConsumeRecords.get(0).toString());
                // Removal and keyboard hiding come last, after all reads of this fragment's
                // widgets.
                ma.removeFragment(FuelingFragment.this);
                ma.softKeyBoardOff(v);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling saves no record, though a price whose field already lost focus has
                // been stored and pushed to the activity.
                ma.removeFragment(FuelingFragment.this);
                ma.softKeyBoardOff(v);
            }
        });
    }
}
