/*
 * An EditText that inserts spaces as a number is typed, so '12345678901' shows as '123 4567 8901';
 * getPhone returns the text with every space removed. Each user edit is saved and the field
 * cleared. The saved text is then written back with a space added or removed. The callback from
 * that write-back resets changeCase to 0.
 */
package com.almeren.cartracing.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PhoneEditText extends EditText {
	/**
	 * Record whether the space after the third and after the eighth character is currently in
	 * place.
	 */
	boolean space1 = false, space2 = false;
	String srString;
	int changeCase = 0;

	public PhoneEditText(Context context) {
		super(context);
		spaceSet();		
	}

	public PhoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		spaceSet();		
	}

	public String getPhone(){
		return this.getText().toString().replace(" ", "");
	}
	private void spaceSet(){
		//      监听文本框内容变化  
        addTextChangedListener(new TextWatcher() {  
  
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
  
            @Override
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            }  
  
            @Override
            public void afterTextChanged(Editable s) {  
            	if(changeCase==0){
            		srString=s.toString();
            		if(s.toString().equals("")){
            			changeCase=0;
            			space1=space2=false; // a new number starts without the last one's spaces
            		}else
            			changeCase=1;
            		s.clear();
            	}else if(changeCase==1){
            		// Set before appending so that the append's own callback lands in state 2
            		// rather than starting a new cycle.
            		changeCase=2;
            		
            		// At three characters a space is added. If space1 was already set, the edit
            		// deleted that space, so the third character goes too: deleting the space in
            		// '123 ' leaves '12'.
            		if (srString.length() == 3) {
            			if(!space1){  
            				srString=srString+" ";
            				space1=true;
            			} else {
            				space1=false;
            				srString=srString.substring(0,2);
            			}
            		} else if (srString.length() == 8) {
            			// Same rule at eight characters: '123 4567' gains a space, and deleting
            			// that space also drops the '7'.
            			if(!space2){  
            				srString=srString+" ";
            				space2=true;
            			} else {
            				space2=false;
            				srString=srString.substring(0,7);
            			}
            		} 
            		s.append(srString);
            	}else if(changeCase==2){
            		changeCase=0;
            	}
            }  
        });
	}
}
