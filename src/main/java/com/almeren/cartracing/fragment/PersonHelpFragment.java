/*
 * Shows a personal help page with three collapsible text sections: help text, limited-number
 * details from StaticValueClass, and a list of related garages. Each section can be toggled by its
 * arrow button or by its title text. Every toggle switches the section between GONE and VISIBLE
 * and swaps the button background between open_mark and close_mark. The garage list is built once,
 * when the view is created, from StaticValueClass.relatedGarages, so entries added later only
 * appear after the view is created again.
 */
package com.almeren.cartracing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.StaticValueClass;

public class PersonHelpFragment extends Fragment{
	View helpView;
	Button back;
	Button helpBtn ;
	Button showLimitInfoBtn;
	Button showGaragesInfoBtn;
	int limitFlag = 0;
	int garageFlag = 0;
	MainPageActivity mc;
	TextView helpInfoText ;
	TextView limitNumberInfoDetailText;
	TextView relatedGargesInfo ;
	TextView textHelp;
	TextView textLimitInfo;
	TextView textGarage;
	/**
	 * The host activity is kept only for back navigation.
	 */
	public PersonHelpFragment(MainPageActivity context){	
		mc = context;
	}
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		helpView = inflater.inflate(R.layout.personal_help_layout,container,false);
		back = (Button)helpView.findViewById(R.id.back);
		helpBtn = (Button)helpView.findViewById(R.id.helpBtn);
		showLimitInfoBtn = (Button)helpView.findViewById(R.id.showLimitInfoBtn);
		showGaragesInfoBtn = (Button)helpView.findViewById(R.id.showGaragesInfoBtn);
		helpInfoText = (TextView)helpView.findViewById(R.id.helpInfoText);
		limitNumberInfoDetailText = (TextView)helpView.findViewById(R.id.limitNumberInfoDetailText);
		relatedGargesInfo = (TextView)helpView.findViewById(R.id.relatedGargesInfo);
		// The garage and limit sections start collapsed. The help text's starting visibility comes
		// from the layout.
		relatedGargesInfo.setVisibility(View.GONE);
		limitNumberInfoDetailText.setText(StaticValueClass.limitedNumberInfoDetail);
		limitNumberInfoDetailText.setVisibility(View.GONE);
		// A header line is written first; the garage entries are appended after it.
		relatedGargesInfo.setText("汽修厂信息\n");
		textHelp =  (TextView)helpView.findViewById(R.id.textHelp);
		textLimitInfo =  (TextView)helpView.findViewById(R.id.textLimitInfo);
		textGarage =  (TextView)helpView.findViewById(R.id.textGarage);
		
		// Each garage's toString() is followed by a newline. An empty list leaves only the header.
		for(int i=0;i<StaticValueClass.relatedGarages.size();i++){
			relatedGargesInfo.append(StaticValueClass.relatedGarages.get(i).toString());
			relatedGargesInfo.append("\n");
		}
		helpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The current visibility decides the direction: GONE opens the section and shows
			    // open_mark, while any other state closes it and shows close_mark.
			    if(helpInfoText.getVisibility()==View.GONE){
			    	helpInfoText.setVisibility(View.VISIBLE);
			    	helpBtn.setBackgroundResource(R.drawable.open_mark);
			    	}
			    	else{
			    		helpInfoText.setVisibility(View.GONE);
			    	    helpBtn.setBackgroundResource(R.drawable.close_mark);
			    	}
			}
			});
		// The title text runs the same toggle as helpBtn, so tapping either one keeps the text and
		// the icon in step.
		textHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    if(helpInfoText.getVisibility()==View.GONE){
			    	helpInfoText.setVisibility(View.VISIBLE);
			    	helpBtn.setBackgroundResource(R.drawable.open_mark);
			    	}
			    	else{
			    		helpInfoText.setVisibility(View.GONE);
			    	    helpBtn.setBackgroundResource(R.drawable.close_mark);
			    	}
			}
			});	
		
		// Toggles the limited-number details in the same way, with showLimitInfoBtn's icon
		// tracking the state.
		showLimitInfoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    if(limitNumberInfoDetailText.getVisibility()==View.GONE){
			    	limitNumberInfoDetailText.setVisibility(View.VISIBLE);
			    	showLimitInfoBtn.setBackgroundResource(R.drawable.open_mark);
			    	}
			    	else{
			    		limitNumberInfoDetailText.setVisibility(View.GONE);
			    		showLimitInfoBtn.setBackgroundResource(R.drawable.close_mark);
			    	}
			}
			});
		// The title-text twin of the limit button; it must stay identical to that handler so the
		// icon and text agree.
		textLimitInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    if(limitNumberInfoDetailText.getVisibility()==View.GONE){
			    	limitNumberInfoDetailText.setVisibility(View.VISIBLE);
			    	showLimitInfoBtn.setBackgroundResource(R.drawable.open_mark);
			    	}
			    	else{
			    		limitNumberInfoDetailText.setVisibility(View.GONE);
			    		showLimitInfoBtn.setBackgroundResource(R.drawable.close_mark);
			    	}
			}
			});
		// Toggles the garage list built above, with showGaragesInfoBtn's icon tracking the state.
		showGaragesInfoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(relatedGargesInfo.getVisibility()==View.GONE){
			    	relatedGargesInfo.setVisibility(View.VISIBLE);
			    	showGaragesInfoBtn.setBackgroundResource(R.drawable.open_mark);
			    	}
			    	else{
			    		relatedGargesInfo.setVisibility(View.GONE);
			    		showGaragesInfoBtn.setBackgroundResource(R.drawable.close_mark);
			    	}
			}
			});
		// The title-text twin of the garage button, kept identical to it.
		textGarage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(relatedGargesInfo.getVisibility()==View.GONE){
			    	relatedGargesInfo.setVisibility(View.VISIBLE);
			    	showGaragesInfoBtn.setBackgroundResource(R.drawable.open_mark);
			    	}
			    	else{
			    		relatedGargesInfo.setVisibility(View.GONE);
			    		showGaragesInfoBtn.setBackgroundResource(R.drawable.close_mark);
			    	}
			}
			});
		// Back leaves through the host activity's back handling, just as the system back key does.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mc.onBackPressed();
				
			}
		});
		
		return helpView;
	}

	

}
