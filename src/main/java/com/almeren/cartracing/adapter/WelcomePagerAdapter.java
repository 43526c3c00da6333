/*
 * Builds a four-page welcome pager. All its pages are created up front in the constructor and held
 * in listViews, and instantiateItem and destroyItem only attach or detach those same views. The
 * constructor first records the screen size and density in StaticValueClass, because each page's
 * image height and top margin are scaled from screenWidth against a 720-pixel reference. The last
 * page carries a rules panel, an agreement checkbox and a start button. Opening or closing the
 * panel is reported to the activity through stepIn and stepOut, and backPress hides it.
 */
package com.almeren.cartracing.adapter;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.WelcomeActivity;
import com.almeren.cartracing.utils.AsyncImageLoaderByPath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WelcomePagerAdapter extends PagerAdapter {
	WelcomeActivity wa;
	View pagerView;
	ImageView backgroundImageView;
	TextView readButton;
	TextView rulesText;
	Button backBtn;
	Button startButton;
	LinearLayout rulesView;
	CheckBox checkBox;

	List<View> listViews = new ArrayList<View>();
	int[] resIds = { R.drawable.welcomeview1, R.drawable.welcomeview2,
			R.drawable.welcomeview3, R.drawable.welcomeview4 };
	AsyncImageLoaderByPath asyncImageLoaderByPath;

	public WelcomePagerAdapter(WelcomeActivity wa) {
		this.wa = wa;
		// The metrics must be stored before initView1, initView2 and initView3 run, since each
		// reads StaticValueClass.screenWidth to size its image.
		DisplayMetrics dm = new DisplayMetrics();
		wa.getWindowManager().getDefaultDisplay().getMetrics(dm);
		StaticValueClass.screenWidth = dm.widthPixels;
		StaticValueClass.screenHeight = dm.heightPixels;
		StaticValueClass.density = dm.density;
		StaticValueClass.densityDpi = dm.densityDpi;
		View view;
		ImageView iv = new ImageView(wa);

		// Pages are added in order, so a list index equals its pager position. The fourth page is
		// inflated inline and then wired up through listViews.get(3).
		view = initView1();// 新建View
		listViews.add(view);
		iv = new ImageView(wa);
		view = initView2();
		listViews.add(view);
		iv = new ImageView(wa);
		view = initView3();
		listViews.add(view);
		listViews.add(wa.getLayoutInflater().inflate(R.layout.welcome_pageview,
				null));
		// checkBox is read when the page is clicked, after it has been assigned below. A tap on
		// the page outside the views with their own handlers shows a short toast while the box is
		// unchecked.
		listViews.get(3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkBox.isChecked()) {
					Toast.makeText(wa, "同意条款", Toast.LENGTH_SHORT).show();
				}
			}
		});
		backgroundImageView = (ImageView) listViews.get(3).findViewById(
				R.id.backgroundImage);
		backgroundImageView.setImageResource(R.drawable.wimage4);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backgroundImageView
				.getLayoutParams();
		// Multiplying before dividing keeps the integer truncation to the end. On a 720-pixel-wide
		// screen this gives a height of 134 and a top margin of 360, half the width; on a
		// 1080-pixel screen it gives 201 and 540.
		params.height = 134 * StaticValueClass.screenWidth / 720;
		params.topMargin = 36 * StaticValueClass.screenWidth / 72;

		readButton = (TextView) listViews.get(3).findViewById(R.id.readButton);
		rulesView = (LinearLayout) listViews.get(3).findViewById(R.id.rulesView);
		rulesText =  (TextView) listViews.get(3).findViewById(R.id.rulesText);
		startButton = (Button) listViews.get(3).findViewById(
				R.id.startButton);
		backBtn = (Button) listViews.get(3).findViewById(R.id.backBtn);
		checkBox = (CheckBox) listViews.get(3).findViewById(R.id.checkBox);
		// setFlags sets the paint's whole flag set to UNDERLINE_TEXT_FLAG, so the read link draws
		// underlined.
		readButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		readButton.setTextColor(Color.rgb(0,157,228));
		
		startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The start button first marks the welcome flow as used through the activity, then
				// moves on to the main activity.
				wa.markUsed();
				wa.startMainActivity();
			}
		});
		readButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Showing the panel and calling stepIn pairs with the hide-and-stepOut done by
				// both rulesText and backBtn below.
				rulesView.setVisibility(LinearLayout.VISIBLE);
				wa.stepIn();
			}
		});
		rulesText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rulesView.setVisibility(LinearLayout.GONE);
				wa.stepOut();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rulesView.setVisibility(LinearLayout.GONE);
				wa.stepOut();
			}
		});
	}

	@Override
	public void startUpdate(ViewGroup container) {

	}
	
	/**
	 * Hides the rules panel if it is showing. Unlike the two close handlers, it does not call
	 * wa.stepOut.
	 */
	public void backPress() {
		if(rulesView.getVisibility() == LinearLayout.VISIBLE) {
			rulesView.setVisibility(LinearLayout.GONE);
		}
	}

	private View initView1() {

		View view = wa.getLayoutInflater().inflate(
				R.layout.welcome_pageview0, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.wimage1);
		TextView textView = (TextView) view.findViewById(R.id.textView);
		textView.setText("开启爱车管理\"云\"时代");
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		// At 720 pixels wide the image is 374 tall with a top margin of 290, which is 29/72 of the
		// width.
		params.height = 374 * StaticValueClass.screenWidth / 720;
		params.topMargin = 29 * StaticValueClass.screenWidth / 72;
		return view;
	}

	private View initView2() {
		View view = wa.getLayoutInflater().inflate(
				R.layout.welcome_pageview0, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.wimage2);
		TextView textView = (TextView) view.findViewById(R.id.textView);
		textView.setText("一键记录，定期提醒\n保养，维修忘不了");
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		// Here the height uses /72 and the margin /720. At 720 pixels wide that gives a height of
		// 540 and a margin of 54.
		params.height = 54 * StaticValueClass.screenWidth / 72;
		params.topMargin = 54 * StaticValueClass.screenWidth / 720;
		return view;
	}

	private View initView3() {
		View view = wa.getLayoutInflater().inflate(
				R.layout.welcome_pageview0, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.wimage3);
		TextView textView = (TextView) view.findViewById(R.id.textView);
		textView.setText("车况云存储\n随时更新，随时备份");
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		// At 720 pixels wide the image is 374 tall with a top margin of 185.
		params.height = 374 * StaticValueClass.screenWidth / 720;
		params.topMargin = 185 * StaticValueClass.screenWidth / 720;
		return view;
	}

	@Override
	public int getCount() {
		// This is the four views built in the constructor.
		return listViews.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached from the container. The same instance is reattached when the
		// page comes back.
		container.removeView(listViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The asset path only feeds the debug log; position 0 maps to welcomeview1.JPG. The page
		// shown is the prebuilt view at this position.
		String path = "welcomeview/welcomeview" + (position + 1) + ".JPG";
		Log.d("instantiateItem", "position:" + position + "path:" + path);

		// Index 0 inserts the page as the container's first child. The view itself is returned as
		// the page key, which isViewFromObject compares by identity.
		container.addView(listViews.get(position), 0);
		return listViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * This overload of initView1 takes a view and a drawable id, and only sets that drawable as
	 * the view's background.
	 */
	private void initView1(View view, final int id) {
		view.setBackgroundResource(id);
	}

	/**
	 * Reads a whole asset into memory and decodes it. Any exception, including one from a missing
	 * file, is printed, and null is returned.
	 */
	private Bitmap getImageFromAssertFile(String fileName) {
		Bitmap image = null;
		AssetManager am = wa.getAssets();
		try {
			InputStream is = am.open(fileName);
			if (is == null) {
				Log.d("assert stream", "nullttt");
			}
			byte[] data = getByteFromInputStream(is);

			image = BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;

	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then returns the collected
	 * bytes.
	 */
	private byte[] getByteFromInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
		}
		outstream.close();
		return outstream.toByteArray();
	}

	private void loadImage(final ImageView iv, final int resId) {
		wa.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}
	
	
}
