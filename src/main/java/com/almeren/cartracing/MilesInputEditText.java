/*
 * Mileage edit field that regroups its digits with commas as the user types and limits input to 9
 * characters. The text is reformatted by clearing it and filling it again, and each of those steps
 * fires the watcher again. changeCase keeps these nested calls from reformatting a second time.
 * getMiles reads the number back with commas removed, and uses the hint when the field is empty.
 */
package com.almeren.cartracing;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.DecimalFormat;

//自定义编辑框，功能：包含增加3位显示","的功能。
public 	class MilesInputEditText extends EditText
{
	String srString;
	int changeCase = 0;      //0代表正常，1代表刚执行完remove操作，2代表刚执行完insert操作
	DecimalFormat decimalFormat = new DecimalFormat("###,###,###");
	public MilesInputEditText(Context context) 
	{
		super(context);
		specialSet();
	}
	
	public MilesInputEditText(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		specialSet();
	}
	
	public MilesInputEditText(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		specialSet();
	}
    
    //限制输入长度，并在输入时按千位添加","
    private void specialSet()
    {
        InputFilter[] filterArray=new InputFilter[]{new InputFilter.LengthFilter(9)};
		this.setFilters(filterArray);
        addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				// A user edit: the digits are formatted, e.g. "1234" to "1,234", and the text is
				// cleared; the clear comes back in with case 1, which appends the result and comes
				// back in with case 2, which resets to 0.
				if(changeCase == 0) {//正常
					if(s.toString().equals(""))
						changeCase = 0;
					else {
						srString = decimalFormat.format(Integer.parseInt(s.toString().replace(",","")));
						changeCase = 1;
					}
					s.clear();
				}
				else if(changeCase == 1) {//刚执行完remove
					changeCase = 2;
					s.append(srString);
				}
				else {
					changeCase = 0;
				}
			}
		});
    }
    
    //获得当前控件的里程数（结合了hint的设置）
    public int getMiles() {
    	if(getText().toString().equals("")) {
    		if(getHint().toString().equals(""))
    			return 0;
    		else
    			return Integer.parseInt(getHint().toString().replace(",", ""));
    	}
    	else
    		return Integer.parseInt(getText().toString().replace(",", ""));
    }   
}
