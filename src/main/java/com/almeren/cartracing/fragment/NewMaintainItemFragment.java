/*
 * Shows a form that either completes an existing maintenance item (when its itemName is non-empty)
 * or builds a new one, then checks the input and hands the item to a listener. setMaintainItem
 * must run before the view is created, because initView reads the item's name, and setListener
 * must run before a successful add. The picked date lives only in the date button's text and is
 * copied into latestUpdatedDate on add. The item is changed in place and then passed to
 * finishNewMaintainItem after the activity goes back.
 */
package com.almeren.cartracing.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.cartracing.R;
import com.almeren.cartracing.MainPageActivity;
import com.almeren.cartracing.MaintainItem;
import com.almeren.cartracing.MilesInputEditText;

import java.util.Calendar;

public class NewMaintainItemFragment  extends Fragment {

    MainPageActivity ma;
    View view;
    Button addBtn,maintainDate,cancelBtn;
    EditText  intervalYears,itemName,itemDetails;
    MilesInputEditText lifeMiles,lastMiles;
    TextView title,titleDetail;
    RelativeLayout titleView;
    /**
     * Created once with the fragment, so the date dialog always opens on this day rather than on a
     * date picked earlier.
     */
    final Calendar calendar = Calendar.getInstance();
    int currentCarMiles;

    MaintainItem maintainItem;
    int itemId;


    public NewMaintainItemFragment(MainPageActivity activity){
        ma = activity;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.maintain_item_add_layout, container, false);
        initView();
        // Giving the root a listener, even an empty one, makes it clickable, so taps on it are
        // consumed here instead of reaching views behind the fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }


    private void initView(){
        title = (TextView)view.findViewById(R.id.title);
        titleDetail = (TextView) view.findViewById(R.id.titleDetail);
        titleView =(RelativeLayout) view.findViewById(R.id.titleView);
        itemName = (EditText)view.findViewById(R.id.itemName);
        lastMiles = (MilesInputEditText)view.findViewById(R.id.lastMiles);
        lifeMiles = (MilesInputEditText)view.findViewById(R.id.lifeMiles);
        itemDetails = (EditText)view.findViewById(R.id.itemDetails);
        maintainDate = (Button)view.findViewById(R.id.maintainDate);
        intervalYears = (EditText)view.findViewById(R.id.intervalYears);
        addBtn = (Button)view.findViewById(R.id.addBtn);
        cancelBtn = (Button)view.findViewById(R.id.cancelBtn);

        lastMiles.setHint("0");
        lifeMiles.setHint("0");
        // This placeholder also marks "no date chosen"; the add handler compares against the same
        // text.
        maintainDate.setText("点击设定");

        // A named item is being set up for the first time: its name and details are shown as
        // read-only text, and the name-entry title panel is hidden. An unnamed item is new and
        // takes its name from the itemName field on add.
        if(!maintainItem.itemName.equals("")){
            title.setText("初始设定");
            titleView.setVisibility(View.GONE);
            titleDetail.setText(maintainItem.itemName+"\n"+maintainItem.itemDetails);
            addBtn.setText("确定");
        }else {
            title.setText("添加保养项目");
            titleView.setVisibility(View.VISIBLE);
        }
        // The date-set callback does nothing; the date is read from the picker when the "完成"
        // button is pressed.
        listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        };

        maintainDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCarDateDiag = new DatePickerDialog(getContext(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, listener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                checkCarDateDiag.setButton2("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getMonth() is zero-based, so a picked month of 0 is written as 1, giving
                        // text such as "2020/1/5".
                        maintainDate.setText(checkCarDateDiag.getDatePicker().getYear() + "/" +
                                (checkCarDateDiag.getDatePicker().getMonth() + 1) + "/" + checkCarDateDiag.getDatePicker().getDayOfMonth());
                    }
                });

                // Cancelling leaves the button text, and so any earlier date or the placeholder,
                // unchanged.
                checkCarDateDiag.setButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                checkCarDateDiag.show();
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The name is taken from the field only for a new item, so an item being set up
                 // keeps its name.
                 if(maintainItem.itemName.equals("")){
                     maintainItem.itemName = itemName.getText().toString();
                 }
                // The date, intervalYear and details are written into the item before validation,
                // so a rejected attempt still leaves these values on it.
                maintainItem.latestUpdatedDate = maintainDate.getText().toString();
                // A blank field keeps the current intervalYear. The text is read after a "0", so a
                // lone point, the one text the decimal field takes that is not a number, is 0.
                if(!intervalYears.getText().toString().equals("")){
                    maintainItem.intervalYear = Float.parseFloat("0" + intervalYears.getText().toString());
                }
                if(!itemDetails.getText().toString().equals("")){
                    maintainItem.itemDetails = itemDetails.getText().toString();
                }

                // A date is required only when intervalYear is above 0. Then last miles may not
                // exceed maxMiles: last 12000 against max 10000 shows "12000:10000 …" and nothing
                // is saved.
                if(maintainItem.intervalYear>0&&maintainDate.getText().toString().equals("点击设定")){
                    Toast.makeText(ma,"请输入上次保养日期!",Toast.LENGTH_SHORT).show();
                }else if(lastMiles.getMiles()>maintainItem.maxMiles){
                    Toast.makeText(ma,lastMiles.getMiles()+":"+maintainItem.maxMiles+" 上次保养里程大于当前里程!",Toast.LENGTH_SHORT)
                            .show();
                }else {
                    // maxMiles is passed back unchanged; only the last and life miles come from
                    // the form.
                    maintainItem.init(lastMiles.getMiles(),maintainItem.maxMiles,lifeMiles.getMiles(), maintainItem.latestUpdatedDate,
                            maintainItem.intervalYear);
                    // The screen is closed and the keyboard hidden before the listener receives
                    // the finished item.
                    ma.onBackPressed();
                    ma.softKeyBoardOff(v);
                    finishListener.finishNewMaintainItem(maintainItem);
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ma.onBackPressed();
                ma.softKeyBoardOff(v);
            }
        });

    }


    FinishNewMaintainItemListener finishListener;
    public void setListener(FinishNewMaintainItemListener listener){
        finishListener = listener;
    }
    public interface FinishNewMaintainItemListener{
        public void finishNewMaintainItem(MaintainItem item);
    }

    DatePickerDialog checkCarDateDiag;
    DatePickerDialog.OnDateSetListener listener;

    /**
     * Must be called before onCreateView, since initView dereferences the item.
     */
    public void setMaintainItem(MaintainItem item){
        maintainItem = item;
    }
}
