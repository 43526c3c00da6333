/*
 * Draws a white percentage scale: five long ticks labelled 0% to 100% in steps of 25, with three
 * short ticks between each pair. onSizeChanged sets the start point and tick spacing from the view
 * width, and onDraw uses them.
 */
package com.almeren.cartracing.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class ScalePanelView extends View {
	public Point startPoint = new Point();
    public int  scaleWidth,  shortScaleWidth;
    
	public ScalePanelView(Context context) {
		super(context);
	}
	
	public ScalePanelView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		startPoint.set(10, 1);
        // Example: a width of 420 gives scaleWidth (420-20)/4 = 100 and shortScaleWidth 25, so
        // long ticks fall at x 10, 110, 210, 310 and 410, leaving 10 pixels on each side.
        scaleWidth=(w-20)/4;
        shortScaleWidth=scaleWidth/4;
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != canvas) {
            Paint paint = new Paint();
            paint.setTextSize(12f);
            paint.setColor(Color.WHITE);

            for(int i=0; i<5; ++i){
            	paint.setStrokeWidth(2);
            	canvas.drawLine(startPoint.x+scaleWidth*i, startPoint.y, startPoint.x+scaleWidth*i, startPoint.y+7, paint);
            	int x=startPoint.x+scaleWidth*i, y=startPoint.y;
            	// Labels start 9 pixels left of their tick; i/4 is 1 only for the last tick, which
            	// shifts '100%' another 9 pixels left for its extra digit.
            	canvas.drawText((i*25)+"%", x-9-i/4*9, y+19, paint);
            	paint.setStrokeWidth(1);
            	// The i<4 test skips short ticks after the last long tick.
            	for(int j=1; i<4&&j<4;++j){
            		canvas.drawLine(x+shortScaleWidth*j, y, x+shortScaleWidth*j, y+5, paint);
            	}
            }
        }
    }
}
