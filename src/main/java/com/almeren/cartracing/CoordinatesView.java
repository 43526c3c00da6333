/*
 * Draws a line chart on black, with an arrowed y axis ticked 1.00 to 6.00 and an x axis ticked 1
 * to 5. The points come from StaticValueClass.fuelingViewData and are joined in order.
 * onSizeChanged places the origin 10% from the left and 90% from the top. onDraw rescales the data
 * to pixels on every pass, so values on the same scale as the y ticks land on them.
 */
package com.almeren.cartracing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class CoordinatesView extends View{

	/**
	 * centerX and centerY are set only in onSizeChanged and stay 0 before the first size change.
	 */
	int centerX;
	int centerY;
	int width;
	int height;
	Point origin = new Point();
	/**
	 * Pixel heights above the axis, rebuilt from the shared data on every draw.
	 */
	ArrayList<Integer> viewData = new ArrayList<Integer>();
	
	public CoordinatesView(Context context) {
		super(context);
	}
	
	public CoordinatesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		Log.d("CoordinatesView", "onDraw");
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		if (null != canvas)
		{
			Log.d("CoordinatesView", "onDraw canvas!=null");
			width = getWidth();
			height = getHeight();
			viewData.clear();
			for(int i=0; i<StaticValueClass.fuelingViewData.size(); i++){
				// A value v is drawn height*v/10 pixels above the axis, truncated to int, as the
				// y ticks are. For example, height 500 and v 2.0 give 100 px.
				viewData.add((int)(height * StaticValueClass.fuelingViewData.get(i)/10));
			}
			
			canvas.drawColor(Color.BLACK);
			
			//y轴
			canvas.drawLine(centerX, height/10, centerX, centerY, paint);
			//x轴
			canvas.drawLine(centerX, centerY, 9*width/10, centerY, paint);
			//x轴箭头
			drawTriangle(canvas, new Point(9*width/10, centerY)
								, new Point(9*width/10-10, centerY-5)
								, new Point(9*width/10-10, centerY+5));
			// x轴注释
			canvas.drawText("次数", 9*width/10-35, centerY+20, paint);
			//y轴箭头
			drawTriangle(canvas, new Point(centerX, height/10)
								, new Point(centerX-5, height/10+10)
								, new Point(centerX+5, height/10+10));
			// y轴注释
			canvas.drawText("元/公里", centerX+12, height/10+15, paint);
			
			//y轴分段
			// 第一段
			canvas.drawLine(centerX, centerY-height/10, centerX + 5, centerY-height/10, paint);
			// Tick k sits height*k/10 above the axis, the same scale as the data. For example,
			// with height 500 the 1.00 tick is 50 px up, and a value of 1.0 is drawn there.
			canvas.drawText("1.00", centerX+6, centerY-height/10, paint);
			// 第二段
			canvas.drawLine(centerX, centerY-height*2/10, centerX + 5, centerY-height*2/10, paint);
			canvas.drawText("2.00", centerX+6, centerY-height*2/10, paint);
			// 第三段
			canvas.drawLine(centerX, centerY-height*3/10, centerX + 5, centerY-height*3/10, paint);
			canvas.drawText("3.00", centerX+6, centerY-height*3/10, paint);
			// 第四段
			canvas.drawLine(centerX, centerY-height*4/10, centerX + 5, centerY-height*4/10, paint);
			canvas.drawText("4.00", centerX+6, centerY-height*4/10, paint);
			// 第五段
			canvas.drawLine(centerX, centerY-height*5/10, centerX + 5, centerY-height*5/10, paint);
			canvas.drawText("5.00", centerX+6, centerY-height*5/10, paint);
			// 第六段
			canvas.drawLine(centerX, centerY-height*6/10, centerX + 5, centerY-height*6/10, paint);
			canvas.drawText("6.00", centerX+6, centerY-height*6/10, paint);
			
			
			//x轴分段
			canvas.drawLine(centerX+width*2/25, centerY, centerX+width*2/25, centerY-5, paint);
			canvas.drawText("1", centerX+width*2/25-3, centerY+13, paint);
			
			canvas.drawLine(centerX+width*6/25, centerY, centerX+width*6/25, centerY-5, paint);
			canvas.drawText("2", centerX+width*6/25-3, centerY+13, paint);
			
			canvas.drawLine(centerX+width*10/25, centerY, centerX+width*10/25, centerY-5, paint);
			canvas.drawText("3", centerX+width*10/25-3, centerY+13, paint);
			
			canvas.drawLine(centerX+width*14/25, centerY, centerX+width*14/25, centerY-5, paint);
			canvas.drawText("4", centerX+width*14/25-3, centerY+13, paint);
			
			canvas.drawLine(centerX+width*18/25, centerY, centerX+width*18/25, centerY-5, paint);
			canvas.drawText("5", centerX+width*18/25-3, centerY+13, paint);
			
			/*画折线图*/
			if(viewData.size()>0){
				// Point i is placed at width*(4(i+1)-2)/25, so point 0 lands on tick 1. A sixth
				// point would fall at 22/25 of the width past the origin.
				canvas.drawCircle(centerX+width*2/25, centerY-viewData.get(0), 2, paint);
				for(int i=1; i<viewData.size(); i++){
					canvas.drawCircle(centerX+width*(4*(i+1)-2)/25, centerY-viewData.get(i), 2, paint);
					// Joins the previous point to point i, using the same x formula with i in
					// place of i+1.
					canvas.drawLine(centerX+width*(4*i-2)/25
								, centerY-viewData.get(i-1)
								, centerX+width*(4*(i+1)-2)/25
								, centerY-viewData.get(i), paint);
				}
				
			}
			
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Example: a 500×400 view puts the origin at (50, 360).
		centerX = w / 10;
		centerY = h*9/10;
		origin.set(centerX, centerY);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Fills a closed white triangle for the axis arrowheads, using its own Paint so the shared
	 * stroke paint in onDraw is left untouched.
	 */
	private void drawTriangle(Canvas canvas, Point p1, Point p2, Point p3){
		Path path = new Path();
		path.moveTo(p1.x, p1.y);
		path.lineTo(p2.x, p2.y);
		path.lineTo(p3.x, p3.y);
		path.close();
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		
		canvas.drawPath(path, paint);
	}

}
