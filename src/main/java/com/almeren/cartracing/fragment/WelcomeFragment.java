package com.almeren.cartracing.fragment;

import android.support.v4.app.Fragment;

import com.almeren.cartracing.MainPageActivity;

/** The welcome page that MainPageActivity.loadWelcomeFragment creates. */
public class WelcomeFragment extends Fragment {

	public WelcomeFragment(MainPageActivity ma) {
	}
}
