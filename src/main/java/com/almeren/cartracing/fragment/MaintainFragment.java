/*
 * Records a maintenance visit for the current car. The caller passes the items being serviced to
 * setMaintainItems, and onCreateView turns them into one MaintainRecord each, shown under a
 * mileage field and a date button. Confirming checks the entered mileage and advances car and item
 * mileage when it grew. It then stamps and saves every record, and re-sorts and stores the item
 * table before removing the fragment through the host activity. Items, records and
 * currentMaintainItemIds are kept in the same order, and the update loop relies on that by using
 * one index for both lists.
 */
package com.almeren.cartracing.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MaintainItem;
import com.almeren.cartracing.MaintainRecordCheckActivity;
import com.almeren.cartracing.MilesInputEditText;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.MaintainRecordAdapter;
import com.almeren.cartracing.utils.MaintainRecord;
import com.almeren.cartracing.utils.NotScrolledListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MaintainFragment extends Fragment {
    View view;
    MilesInputEditText currentMiles;
    NotScrolledListView maintainRecordList;
    Button maintainDate, updBtn, cancelBtn, noteBtn;
    /**
     * Created once with the fragment and never changed, so the date picker always opens on the
     * construction date, not on the last date chosen.
     */
    final Calendar calendar = Calendar.getInstance();
    DatePickerDialog maintainDateDialog;
    DatePickerDialog.OnDateSetListener listener;
    MainPageActivity ma;
    public MaintainRecordAdapter maintainRecordAdapter;
    ArrayList<MaintainRecord> maintainRecords;
    ArrayList<MaintainItem> maintainItems;
    /**
     * Highest latestUpdatedMiles among the items; a new mileage must be strictly above it.
     */
    int minMiles;

    public MaintainFragment(MainPageActivity m) {
        super();
        ma = m;
        // Created here so the adapter built in onCreateView always has a list, even before any
        // records exist.
        maintainRecords = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.maintain_fragment_layout, container, false);
        currentMiles = (MilesInputEditText) view.findViewById(R.id.currentMiles);
        maintainRecordList = (NotScrolledListView) view.findViewById(R.id.maintainRecordList);
        maintainDate = (Button) view.findViewById(R.id.maintainDate);
        updBtn = (Button) view.findViewById(R.id.updateBtn);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        noteBtn = (Button) view.findViewById(R.id.noteBtn);
        maintainRecordAdapter = new MaintainRecordAdapter(ma, maintainRecords, 1);
        maintainRecordList.setAdapter(maintainRecordAdapter);
        // Records are generated after the adapter is attached, because generateMaintainRecords
        // refills that same list and notifies the adapter.
        generateMaintainRecords();
        init();
        Log.d("***MaintainFragment", "  onCreateView");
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
        maintainRecordAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * True only if setMaintainItems supplied a non-empty list before the view was created;
     * otherwise the record list stays empty.
     */
    public boolean hasMaintainRecords() {
        return maintainRecords.size() > 0;
    }

    private void init() {
        currentMiles.setText(StaticValueClass.decimalFormat.format(StaticValueClass.currentCar.currentMiles));
        updBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newMiles = currentMiles.getMiles();
                // Example: items last updated at 5000 and 8000 give minMiles 8000, so an entry of
                // 8000 shows the toast and 8001 is accepted.
                if (newMiles > minMiles) {
                    // Mileage only moves forward: when the entry is above the car's stored
                    // mileage, items whose mTag is 0 take the new value first, and the car is
                    // updated after them.
                    if (newMiles > StaticValueClass.currentCar.currentMiles) {
                        //更新保养项数据
                        for (int i = 0; i < StaticValueClass.maintainItemInfos.size(); i++) {
                            if (StaticValueClass.maintainItemInfos.get(i).mTag == 0) {
                                StaticValueClass.maintainItemInfos.get(i).updateMiles(newMiles);
                            }
                        }
                        //更新汽车信息
                        ma.updCurrentMiles(newMiles);
                    }
                    // setTag runs on every item whether or not the mileage grew.
                    for (int i = 0; i < StaticValueClass.maintainItemInfos.size(); i++) {
                        StaticValueClass.maintainItemInfos.get(i).setTag();
                    }
                    for (int i = 0; i < maintainRecords.size(); i++) {
                        maintainRecords.get(i).maintainMiles = newMiles;
                        maintainRecords.get(i).car_license = StaticValueClass.currentCar.carLicense;
                        maintainRecords.get(i).date = maintainDate.getText().toString();
                        // The record at index i belongs to the item at index i, as built in
                        // generateMaintainRecords; each item is maintained with the car's mileage
                        // as read now, the entered mileage, the record's life mileage and the
                        // button's date text, and then the record is written to the database.
                        maintainItems.get(i).maintain(StaticValueClass.currentCar.currentMiles, newMiles, maintainRecords.get(i).lifeMiles, maintainDate.getText().toString());
                        ma.maintainItemDB.insertMaintainRecord(maintainRecords.get(i));
                    }
                    // Sorting and the table update run once, after every item has been maintained,
                    // and the host's list is refreshed before this fragment is removed.
                    StaticValueClass.sortMaintainItems();
                    StaticValueClass.carTracingDB.updateMaintainTable();
                    ma.maintainItemBaseAdapter.notifyDataSetChanged();
                    ma.removeFragment(MaintainFragment.this);
                } else {
                    Toast.makeText(ma, "保养里程应大于上次保养里程!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ma.removeFragment(MaintainFragment.this);
            }
        });
        noteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ma, MaintainRecordCheckActivity.class);
                startActivity(intent);
            }
        });
        // The date-set callback is left empty; the chosen date is read in the dialog's done button
        // below.
        listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        };
        // Defaults to today; whatever text this button holds is the date saved into every record.
        maintainDate.setText(StaticValueClass.dateFormat.format(new Date()));
        maintainDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and starts from the fixed calendar, not from
                // the text on the button.
                maintainDateDialog = new DatePickerDialog(ma, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, listener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                maintainDateDialog.setButton2("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are zero-based, hence the + 1. The month is padded to
                        // two digits: 3 gives "03", while 11 gives "011", which is trimmed to
                        // "11". The day is padded too, so records sort by date as text.
                        int month = (maintainDateDialog.getDatePicker().getMonth() + 1);
                        String str = "0" + month;
                        if (str.length() > 2) {
                            str = str.substring(1);
                        }
                        maintainDate.setText(maintainDateDialog.getDatePicker().getYear()
                                + "/"
                                + str + "/"
                                + String.format("%02d", maintainDateDialog.getDatePicker().getDayOfMonth()));
                    }
                });
                maintainDateDialog.setButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                maintainDateDialog.show();
            }
        });
    }

    /**
     * Rebuilds one record per item, with the list index as its position, tracks the highest
     * latestUpdatedMiles into minMiles and keeps the items' ids for the record screen.
     */
    private void generateMaintainRecords() {
        // Both lists are cleared first, so calling this again rebuilds them instead of appending;
        // with no items set they simply stay empty.
        maintainRecords.clear();
        StaticValueClass.currentMaintainItemIds.clear();
        if (maintainItems != null) {
            // Reset only when items exist; otherwise minMiles keeps its earlier value, which is 0
            // on a fresh fragment.
            minMiles = 0;
            for (int i = 0; i < maintainItems.size(); i++) {
                MaintainItem item = maintainItems.get(i);
                MaintainRecord record = new MaintainRecord(item.car_code, item.id, i, item.itemName, item.lifeMiles);
                maintainRecords.add(record);
                StaticValueClass.currentMaintainItemIds.add(item.id);
                if (item.latestUpdatedMiles > minMiles)
                    minMiles = item.latestUpdatedMiles;
            }
            maintainRecordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before onCreateView, because that is where the records are generated; the
     * list is stored by reference.
     */
    public void setMaintainItems(ArrayList<MaintainItem> mis) {
        maintainItems = mis;
    }
}
