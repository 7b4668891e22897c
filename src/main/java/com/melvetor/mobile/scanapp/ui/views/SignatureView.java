/*
 * Custom view that records touch events as a list of points and draws them as blue strokes over an
 * optional earlier signature image. onTouch turns each event into a Point whose state is 1 for
 * down, 2 for move, 3 for up and 0 otherwise. onDraw replays the list, and the drawing cache
 * supplies the combined bitmap returned by getSignature. The owning activity shares the list
 * directly through getPoints, adding restored points and reading its size.
 */
package com.melvetor.mobile.scanapp.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvetor.mobile.scanapp.ui.core.Point;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class SignatureView extends View implements View.OnTouchListener
{
	private List<Point> points = null;
	Paint paint = new Paint();		
	private Bitmap		prevSignature;	
	
	private double zoomFactor = 0.0;
	
	public SignatureView(Context context)
	{
		this(context, null);
	}

	public SignatureView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);

	}
	
	public SignatureView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		points = new ArrayList<Point>();
		// The drawing cache, on a white background, is what getSignature returns, so it holds the
		// previous image and the strokes together.
		setDrawingCacheEnabled(true);
		setDrawingCacheBackgroundColor(getResources()
				.getColor(android.R.color.white));
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(4.0f);
		paint.setDither(true);
	}

	public void setPrevSignature(byte[] data) {
		if(data != null && data.length > 0) {
			// The decoded image is copied into a mutable ARGB_8888 bitmap; null or empty data
			// keeps the current value.
			prevSignature = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length).copy(Bitmap.Config.ARGB_8888, true);
		}
	}
	public Bitmap getPrevSignature() {
		return prevSignature;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		if(prevSignature != null) {
			canvas.drawBitmap(prevSignature, 0, 0, paint);
		}		
		Point prev = null;
		for(Point p : getPoints())
		{
			switch (p.state)
			{
			// A touch-down draws a dot and starts a stroke; each move then joins to the point
			// before it.
			case 1:
				canvas.drawCircle(p.x, p.y, 2, paint);
				break;
			case 2:
				if (prev != null)
					canvas.drawLine(prev.x, prev.y, p.x, p.y, paint);
				break;
			case 3:
				if (prev != null)
					canvas.drawLine(prev.x, prev.y, p.x, p.y, paint);
				// a lifted stroke is not connected to the next one
				prev = null;
				continue;
			// State 0, such as a cancelled gesture, breaks the stroke without drawing anything.
			default:
				prev = null;
				continue;
			}
			prev = p;
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event)
	{
		Point p = new Point();
		p.x = event.getX();
		p.y = event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			
			p.state = 1;
			break;
		case MotionEvent.ACTION_UP:
			p.state = 3;
			break;
		case MotionEvent.ACTION_MOVE:
			p.state = 2;
			break;	
		default:
			 p.state = 0;
		}
		getPoints().add(p);
		invalidate();
		// Consuming every event is needed to keep receiving the move and up events after the down.
		return true;
	}

	public List<Point> getPoints()
	{
		return points;
	}

	public Bitmap getSignature()
	{
		return getDrawingCache();
	}

	public void reset()
	{
		if(prevSignature!=null)
		{
			prevSignature.recycle();		

			prevSignature = null;
		}
		points.clear();
		invalidate();
	}
	
	public void setZoomFactor(int orientation, int width, int height) {
		// The ratio is zero only when width is zero, and in that case the points stay unchanged.
		zoomFactor = ((double) width)/((double) height);
		
		for(Point point : this.points) {
			if(zoomFactor != 0.0) {
				point.x = (float)(point.x * zoomFactor);
				point.y = (float)(point.y / zoomFactor);
			}
		}
		
		this.invalidate(); 
	}
}
