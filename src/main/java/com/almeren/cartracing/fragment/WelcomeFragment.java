package com.almeren.cartracing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;

/**
 * The welcome page over the main screen on first use; a tap goes on.
 */
public class WelcomeFragment extends Fragment {
	View welcomeView;
	MainPageActivity ma;

	public WelcomeFragment(MainPageActivity ma) {
		this.ma = ma;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		welcomeView = inflater.inflate(R.layout.welcome_pageview0, container, false);
		((ImageView) welcomeView.findViewById(R.id.imageView)).setImageResource(R.drawable.wimage1);
		((TextView) welcomeView.findViewById(R.id.textView)).setText("开启爱车管理\"云\"时代");
		welcomeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ma.markUsed();
			}
		});
		return welcomeView;
	}
}
