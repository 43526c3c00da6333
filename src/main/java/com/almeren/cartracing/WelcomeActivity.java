/*
 * Reads the FIRST_USE flag from the CarInfo preferences at start-up. If it is set, the activity
 * goes straight on; otherwise it shows the welcome pager. markUsed, startMainActivity, stepIn and
 * stepOut are public for other code to call. steps lets Back unwind the terms panel before it
 * leaves the activity.
 */
package com.almeren.cartracing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.example.cartracing.R;
import com.almeren.cartracing.adapter.WelcomePagerAdapter;

/**
 * 启动界面: on first use (FIRST_USE 0) the welcome pages, otherwise straight on to MainPageActivity.
 */
public class WelcomeActivity extends Activity {
	ViewPager viewPager;
	WelcomePagerAdapter welcomePagerAdapter;
	SharedPreferences recordSP;
	int steps = 0;  // how deep the terms panel is open

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recordSP = getSharedPreferences("CarInfo", Context.MODE_PRIVATE);
		// The stored flag is also copied into the shared state for the rest of the app.
		StaticValueClass.firstUseFlag = recordSP.getInt("FIRST_USE", 0);
		if (StaticValueClass.firstUseFlag != 0) {
			startMainActivity();
			// The early return keeps a finishing activity from inflating its layout.
			return;
		}
		setContentView(R.layout.welcome_layout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		welcomePagerAdapter = new WelcomePagerAdapter(this);
		viewPager.setAdapter(welcomePagerAdapter);
	}

	public void markUsed() {
		SharedPreferences.Editor editor = recordSP.edit();
		editor.putInt("FIRST_USE", 1);
		// commit writes synchronously, so the flag is stored before the call returns.
		editor.commit();
		StaticValueClass.firstUseFlag = 1;
	}

	public void startMainActivity() {
		startActivity(new Intent(this, MainPageActivity.class));
		// finish removes the welcome screen, so Back from the main page does not return here.
		finish();
	}

	public void stepIn() {
		steps++;
	}

	public void stepOut() {
		// The count never goes below zero, even if stepOut is called more often than stepIn.
		if (steps > 0)
			steps--;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the terms panel.
		if (steps > 0) {
			welcomePagerAdapter.backPress();
			stepOut();
		} else {
			super.onBackPressed();
		}
	}
}
