/*
 * Builds a form for recording a repair: the mileage, an editable list of repair item rows with a
 * running total cost, and a note. Adding a row appends a placeholder RepairRecord and refreshes
 * the adapter. On commit, the mileage is resolved and may advance the car's current mileage and
 * maintenance items through the activity. A RepairList is then built from the rows that have a
 * real name, with their costs summed. It is prepended to StaticValueClass.repairLists, stored
 * through maintainItemDB, and the fragment is removed; cancel only removes the fragment and hides
 * the keyboard.
 */
package com.almeren.cartracing.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MilesInputEditText;
import com.almeren.cartracing.RepairList;
import com.almeren.cartracing.RepairRecord;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.RepairItemAdapter;
import com.almeren.cartracing.utils.NotScrolledListView;

import java.util.ArrayList;
import java.util.Date;

public class RepairFragment extends Fragment{
    MainPageActivity ma;
    MilesInputEditText repairMiles;
    NotScrolledListView repairRecordList;
    RepairItemAdapter repairRecordAdapter;
    ArrayList<RepairRecord> repairRecords;
    TextView totalCost;
    EditText repairNote;
    Button addRepairItemBtn, commitBtn, cancelBtn;
    View view;

    /**
     * The activity passed in is used for the adapter context, the database, the list refresh and
     * removing this fragment, so it must not be null.
     */
    public RepairFragment(MainPageActivity ma){
        this.ma = ma;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.repair_record_add_layout,container,false);
        repairMiles = (MilesInputEditText)view.findViewById(R.id.repairMiles);
        repairRecordList = (NotScrolledListView)view.findViewById(R.id.repairRecordList);
        repairRecords = new ArrayList<RepairRecord>();
        // One placeholder row is added up front so the form opens with an item ready to edit.
        repairRecords.add(new RepairRecord(0, "输入名称", 0, 0, ""));
        repairRecordAdapter = new RepairItemAdapter(ma,repairRecords,0);
        repairRecordList.setAdapter(repairRecordAdapter);

        totalCost = (TextView)view.findViewById( R.id.totalCost);
        // Hands the total-cost label to the adapter together with the value 0.
        repairRecordAdapter.setCost(0, totalCost);

        repairNote = (EditText)view.findViewById(R.id.repairNote);

        addRepairItemBtn = (Button)view.findViewById( R.id.addItemBtn);
        commitBtn = (Button)view.findViewById( R.id.commitBtn);
        cancelBtn = (Button)view.findViewById( R.id.cancelBtn);
        initFunction();

        // Giving the root view a click listener makes it clickable, so taps on empty parts of the
        // form are consumed by it and do not fall through.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }
    private void initFunction(){
        // The hint shows the current mileage, which commit uses when the field yields 0.
        repairMiles.setHint("" + StaticValueClass.currentCar.currentMiles);
        addRepairItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                repairRecords.add(new RepairRecord(0, "输入名称", 0, 0, ""));
                repairRecordAdapter.notifyDataSetChanged();
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //将保养项目更新
                int miles = repairMiles.getMiles();
                // An empty or zero mileage means "now": with current mileage 12000, the repair is
                // recorded at 12000.
                if(miles == 0){
                    miles = StaticValueClass.currentCar.currentMiles;
                }
                // Only a strictly higher mileage moves the car forward. An equal or lower mileage
                // just records the repair and leaves the maintenance items and current mileage as
                // they are.
                if(miles > StaticValueClass.currentCar.currentMiles) {
                    ma.updMaintainItems(miles);
                    ma.updCurrentMiles(miles);
                }
                // The list is stamped with today's date and the entered note, and the loop below
                // accumulates totalCost.
                RepairList repairList = new RepairList(StaticValueClass.currentCar.carCode, miles, StaticValueClass.dateFormat.format(new Date()), 0, repairNote.getText().toString());
                repairList.car_license = StaticValueClass.currentCar.carLicense;
                for(int i = 0; i < repairRecords.size();i++){
                    // Rows whose name is empty or still the "输入名称" placeholder are dropped. Each
                    // kept row adds both pCost and mCost, e.g. 100 + 50 adds 150.
                    if(!repairRecords.get(i).itemName.equals("") && !repairRecords.get(i).itemName.equals("输入名称")) {
                        repairList.repairItems.add(repairRecords.get(i));
                        repairList.totalCost += repairRecords.get(i).pCost;
                        repairList.totalCost += repairRecords.get(i).mCost;
                    }
                }
                // Inserting at index 0 keeps the newest repair at the top of the shared list shown
                // by the activity's adapter.
                StaticValueClass.repairLists.add(0,repairList);
                ma.maintainItemDB.insertOneRepairList(repairList);
                ma.repairListsAdapter.notifyDataSetChanged();

                // The fragment is removed first, then the keyboard is hidden using the clicked
                // view's window.
                ma.removeFragment(RepairFragment.this);
                ma.softKeyBoardOff(view);
            }
        });


        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ma.removeFragment(RepairFragment.this);
                ma.softKeyBoardOff(view);
            }
        });

    }
}
