/*
 * An AsyncTask that stores its first integer argument in data on the background thread and yields
 * no bitmap.
 */
package com.almeren.cartracing.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {  
    private int data = 0;  
  
    @Override 
    protected Bitmap doInBackground(Integer... params) {
        // Executing with no arguments makes this index throw ArrayIndexOutOfBoundsException.
        data = params[0];  
        return null;
    }  
}
