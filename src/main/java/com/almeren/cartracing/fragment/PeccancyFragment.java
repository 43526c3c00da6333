package com.almeren.cartracing.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.cartracing.R;
import com.almeren.cartracing.StaticValueClass;

/**
 * 违章查询: the server's violation page for the current car's plate.
 */
public class PeccancyFragment extends Fragment {
	View peccancyView;
	WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		peccancyView = inflater.inflate(R.layout.peccancy_fragment, container, false);
		webView = (WebView) peccancyView.findViewById(R.id.webView);
		// links on the page open in this view, not in a browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Uri.parse(StaticValueClass.serverAddr + "peccancy.php").buildUpon()
				.appendQueryParameter("license", StaticValueClass.currentCar.carLicense).build().toString());
		return peccancyView;
	}
}
