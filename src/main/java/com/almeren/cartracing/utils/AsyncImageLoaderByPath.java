/*
 * Keeps bitmaps in a map keyed by image path, holding them through soft references, and returns a
 * cached bitmap while it is still reachable. Otherwise it starts a background thread that stores
 * an entry for the path and posts a message to a Handler created on the calling thread. In that
 * case the call itself returns null at once.
 */
package com.almeren.cartracing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoaderByPath { 
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>(); 
    private Context context;
    public AsyncImageLoaderByPath(Context c){
    	context=c;
    }
    public Bitmap loadBitmapByPath(final String imagePath, final ImageView imageView, final ImageCallback imageCallback) { 
//        The map holds only soft references, so a cached bitmap may already have been collected
        if (imageCache.containsKey(imagePath)) { 
            SoftReference<Bitmap> softReference = imageCache.get(imagePath); 
            final Bitmap bitmap = softReference.get(); 
            if (bitmap != null) { 
                return bitmap; 
            } 
        } 
 
        // The no-argument Handler binds to the calling thread's looper, so loadBitmapByPath has to
        // run on a thread that has one, such as the UI thread.
        final Handler handler = new Handler() { 
            @Override 
            public void handleMessage(android.os.Message message) { 
            } 
        }; 
        new Thread() { 
            @Override 
            public void run() { 
                Bitmap bitmap = null;
//              Put the image into the cache
                imageCache.put(imagePath, new SoftReference<Bitmap>(bitmap)); 
                android.os.Message message = handler.obtainMessage(0, bitmap); 
                handler.sendMessage(message); 
            } 
        }.start(); 
        // A null result means the path had no live cached bitmap when the call was made.
        return null; 
    } 
     
    public interface ImageCallback { 
        public void imageLoaded(Bitmap bitmap, ImageView imageView, String imageUrl); 
    } 
}
