/*
 * Shows a list of car brands grouped under letter headers, with a letter side bar for jumping
 * through it. The adapter is given the same groupKeys and list objects, so filling them and
 * calling notifyDataSetChanged is what updates the view. A fixed common-brands group is added at
 * once, and the rest is read from the brand database on a background thread, then appended on the
 * UI thread. Tapping a brand row, rather than a header, stores the brand in StaticValueClass,
 * advances the activity's brand-choice step and opens carSericeFragment for that brand.
 */
package com.almeren.cartracing.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.SliderBar;
import com.almeren.cartracing.StaticValueClass;
import com.almeren.cartracing.adapter.CarSericeModelAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarBrandFragment extends Fragment {
	MainPageActivity mc;
	/**
	 * These are the header labels; any row in list whose text is also here is a header, not a
	 * brand.
	 */
	List<String> groupKeys = new ArrayList<String>(); 
	/**
	 * Flat rows in display order, with each header followed by its brands.
	 */
	List<String> list = new ArrayList<String>();
	View carBrandView;
	ListView listview;
	SliderBar mSlideBar;
	TextView float_letter;
	String brand;
	String letter;
	CarSericeModelAdapter carSericeModelAdapter;
	/**
	 * Letter of the previous database row, so that a header is added only when the letter changes.
	 * It starts empty, so the first row always adds one.
	 */
	String lastLetter="";
    /**
     * Must be set by the owner before a brand is tapped, since the click handler calls it
     * directly.
     */
    public CarSericeFragment carSericeFragment;
	public CarBrandFragment(MainPageActivity mc) {
		super();
		this.mc = mc;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("CarBrandFragment", "on creat view");
		carBrandView = inflater.inflate(R.layout.carbrand_listview, container,
				false);
		listview = (ListView) carBrandView.findViewById(R.id.listView_list);
		mSlideBar = (SliderBar) carBrandView.findViewById(R.id.slideBar);
		float_letter = (TextView) carBrandView.findViewById(R.id.float_letter);
		carSericeModelAdapter = new CarSericeModelAdapter(mc, groupKeys, list, 0);
		getBrandData();
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter(carSericeModelAdapter);
		mSlideBar.setOnTouchLetterChangeListenner(new SliderBar.OnTouchLetterChangeListenner(){

			@Override
			public void onTouchLetterChange(MotionEvent event, String s) {
				float_letter.setText(s);
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					float_letter.setVisibility(View.VISIBLE);
					break;
				
                case MotionEvent.ACTION_MOVE:
                	float_letter.setVisibility(View.VISIBLE);
					break;
                 
                default:
                	// On release or cancel, the floating letter is hidden 100 ms later rather than
                	// at once.
                	float_letter.postDelayed(new Runnable() {
                	    @Override
                	    public void run() {
                	    	float_letter.setVisibility(View.GONE);
                	    }
                	}, 100);
                	 
                    break;
				}
				// The side bar's # jumps to the common-brands header.
				if (s.equals("#")) {  
                    s = "常用品牌";
                }  
                // indexOf returns the first row equal to the letter, which is that letter's header
                // row. A letter with no header gives -1.
                int position =  list.indexOf(s);
                listview.setSelection(position);
			}
			
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows are ignored because their text is in groupKeys.
				if(!groupKeys.contains(list.get(position))) {
					StaticValueClass.newCarBrand = list.get(position);
					mc.carBrandChooseStep++;
					carSericeFragment.setBrand(list.get(position));
					mc.loadNormalFragment(carSericeFragment, "3");
				}
			}
			
		});
		return carBrandView;
	}

	private void getBrandData() {
		// Rows are added only when list is empty. The lists are fields that outlive onCreateView,
		// so recreating the view does not add them twice.
		if(list.size() <= 0) {
			groupKeys.add("常用品牌");
			list.add("常用品牌");
			list.add("奥迪");
			list.add("别克");
			list.add("本田");
			list.add("标致");
			list.add("大众");
			list.add("丰田");
			list.add("福特");
			list.add("日产");
			list.add("现代");
			list.add("雪佛兰");
			list.add("雪铁龙");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						SQLiteDatabase database = mc.maintainItemDB
								.getCarBrandDatabase();
						String[] columes = { "letter", "brand" };
						// Grouping by brand yields each brand once, and the rows are ordered only
						// by letter.
						Cursor cursor = database.query("car_brand_table", columes, null, null, "brand", null, "letter asc");
						final List<String> keys = new ArrayList<String>(), rows = new ArrayList<String>();
						while (cursor.moveToNext()) {
							letter = cursor.getString(cursor.getColumnIndex("letter"));
							brand = cursor.getString(cursor.getColumnIndex("brand"));
							// For the rows A/x, A/y, B/z, rows becomes A, x, y, B, z and keys
							// becomes A, B.
							if(!letter.equals(lastLetter)) {
								keys.add(letter);
								rows.add(letter);
								lastLetter = letter;
							}
							rows.add(brand);
						}
						// The rows join the adapter's lists, and the adapter is notified, on the UI
						// thread after the whole cursor has been read.
						mc.runOnUiThread(new Runnable(){
							public void run(){
								groupKeys.addAll(keys);
								list.addAll(rows);
								carSericeModelAdapter.notifyDataSetChanged();
							}
						});
						// Closed once the cursor has been read. The posted runnable uses only the
						// copied lists.
						database.close();
					} catch (Exception e) {
						// On any failure, such as a missing table, the exception is printed and
						// only the common-brands rows remain.
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
