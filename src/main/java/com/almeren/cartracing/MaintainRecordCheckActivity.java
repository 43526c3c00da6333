/*
 * Shows maintenance records in a list with two tabs: one for the records of the items whose ids
 * are in StaticValueClass.currentMaintainItemIds, and one for all records. Both lists are filled
 * from the shared database once in onCreate, before the adapter is built. The tab buttons only
 * swap which list the adapter shows and mark themselves as selected. The return button closes the
 * screen.
 */
package com.almeren.cartracing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.adapter.MaintainRecordCheckAdapter;

import java.util.ArrayList;

public class MaintainRecordCheckActivity extends Activity {

	private ListView checkedRecordsList;
	private Button returnBtn;
	private TextView showAllItemsBtn;
	private TextView showCurrentItemsBtn;
	private ArrayList<String> currentMaintainItemRecords;
	private ArrayList<String> allMaintainItemRecords;
	private ArrayList<String> records;
	private CarTracingDB maintainItemDB;
	MaintainRecordCheckAdapter maintainRecordCheckAdapter;
	int flag = 1;

	String itemNames = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_record_check_layout);
		checkedRecordsList = (ListView) findViewById(R.id.checkedRecordsList);
		currentMaintainItemRecords = new ArrayList<String>();
		allMaintainItemRecords = new ArrayList<String>();
		maintainItemDB = StaticValueClass.carTracingDB;
		maintainItemDB.selectAllMaintainItemRecord(allMaintainItemRecords);		
		// The records of the current items are gathered into one list, with one query per id in
		// the order of the ids.
		for(int i=0;i<StaticValueClass.currentMaintainItemIds.size();i++)
			maintainItemDB.selectSignalMaintainItemRecord(currentMaintainItemRecords, 
					StaticValueClass.currentMaintainItemIds.get(i));
		records = currentMaintainItemRecords;
		// The current-items tab is shown first, which matches the selected state set below.
		maintainRecordCheckAdapter = new MaintainRecordCheckAdapter(this, currentMaintainItemRecords);
		checkedRecordsList.setAdapter(maintainRecordCheckAdapter);
		returnBtn = (Button) findViewById(R.id.returnBtn);
		showAllItemsBtn = (TextView) findViewById(R.id.showAllItemsBtn);
		showCurrentItemsBtn = (TextView) findViewById(R.id.showCurrentItemsBtn);
		showCurrentItemsBtn.setSelected(true);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		showCurrentItemsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCurrentItemsBtn.setSelected(true);
				showAllItemsBtn.setSelected(false);
				// Swapping the list and notifying redraws the rows without a new query; the lists
				// are filled only in onCreate, so they reflect the database as it was when the
				// screen opened.
				maintainRecordCheckAdapter.setDataSource(currentMaintainItemRecords);
				maintainRecordCheckAdapter.notifyDataSetChanged();
			}
		});
		showAllItemsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllItemsBtn.setSelected(true);
				showCurrentItemsBtn.setSelected(false);
				maintainRecordCheckAdapter.setDataSource(allMaintainItemRecords);
				maintainRecordCheckAdapter.notifyDataSetChanged();
			}
		});
	}

}
