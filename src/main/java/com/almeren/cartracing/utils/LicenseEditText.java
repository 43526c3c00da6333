/*
 * An EditText that caps input at seven characters, upper-cases what is typed and puts a '·' after
 * a lone first character. Each user edit is rewritten in a three-step cycle driven by changeCase.
 * First the edited text is saved and the field cleared, then the saved text is written back, and
 * the callback from that write-back resets the cycle.
 */
package com.almeren.cartracing.utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class LicenseEditText extends EditText {	
	String srString;
	/**
	 * 0 waits for a user edit, 1 means the watcher has just cleared the field, and 2 means the
	 * watcher's own write-back is under way; a rewrite passes through 0, 1, 2 and back to 0.
	 */
	int changeCase;
	/**
	 * True while the text is meant to carry the dot after its first character; it is set when the
	 * dot is added and cleared when the field is emptied.
	 */
	boolean pointed = false;

	public LicenseEditText(final Context context, AttributeSet attrs) {  
		super(context, attrs);	
        //最大长度为7
        InputFilter[] filterArray = new InputFilter[1];
        // The filter also applies to the write-back, so seven characters includes the dot.
        filterArray[0] = new InputFilter.LengthFilter(7);
        this.setFilters(filterArray);
        
//      监听文本框内容变化  
        addTextChangedListener(new TextWatcher() {  
  
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) { 
            	// An edit by the user: pointed tells whether it deletes the dot after a first
            	// character, so a cleared or typed-over field starts again without one.
            	if(changeCase==0)
            		pointed = s.length()==2 && s.charAt(1)=='·' && start==1 && after==0;
            }  
  
            @Override
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {
            }  
  
            @Override
            public void afterTextChanged(Editable s) {
            	if(changeCase==0){
            		srString=s.toString().toUpperCase();
            		Log.d("afterTextChanged", "0  srString: "+srString);
            		// An empty field stays in state 0, so nothing is written back.
            		if(s.toString().equals(""))
            			changeCase=0;
            		else
            			changeCase=1;
            		// Clearing re-enters this watcher in state 1, which writes srString back;
            		// srString is upper-cased, so typed letters return as capitals.
            		s.clear();
            	}else if(changeCase==1){
            		// Set before writing so that the callback triggered by the write lands in
            		// state 2 instead of starting a new cycle.
            		changeCase=2;
            		Log.d("afterTextChanged", "1  srString: "+srString+" pointed:"+pointed);
            		// A one-character text gains the dot, or empties the field when its dot was
            		// just deleted.
            		if(srString.length()==1){
            			if(!pointed){  
            				srString=srString+"·";
            				pointed=true;
            				s.append(srString); 
            			} else {
            				pointed=false;
            				// Example: deleting the dot from 'A·' leaves 'A'; because
            				// beforeTextChanged set pointed, the field is emptied rather than
            				// getting its dot back.
            				LicenseEditText.this.setText("");
            			}
            		}else{
            			s.append(srString);
            		}
            	}else if(changeCase==2){//改变字母大小写已经截获，此处不再改变
            		Log.d("afterTextChanged", "2  srString: "+srString);
            		// Back to waiting for the next user edit.
            		changeCase=0;
            	}
            }  
        });
	} 
}
