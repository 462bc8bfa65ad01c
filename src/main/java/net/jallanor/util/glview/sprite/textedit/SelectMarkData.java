/*
 * A draggable handle bitmap drawn at mDrawPoint and tied to a VisibleDrawableLineData. moveStart
 * stores the touch point and sets the moving flag. Each move shifts mDrawPoint by the change from
 * the stored point and then stores the new one, and moveEnd clears the flag.
 */
package net.jallanor.util.glview.sprite.textedit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import net.jallanor.util.develop.Debug;

public class SelectMarkData {

	public VisibleDrawableLineData mVisibleDrawableLineData;
	public PointF mDrawPoint;
	public Bitmap mBitmap;
	public Paint  mPaint;
	
	boolean mMoving = false;
	
	int mLastX = 0;
	int mLastY;
	
	public SelectMarkData( VisibleDrawableLineData visibleDrawableLineData,
			PointF drawPoint, Bitmap bitmap, Paint paint )
	{
		this.mVisibleDrawableLineData = visibleDrawableLineData;
		// Stored by reference, so move also moves the caller's PointF.
		this.mDrawPoint = drawPoint;
		this.mBitmap = bitmap;
		this.mPaint = paint;
		
	}
	/**
	 * Previews a drag without changing state. With last touch (100,50), draw point (10,20) and
	 * touch (105,48), it returns (15,18).
	 */
	public PointF getCheckMovePoint( int x, int y )
	{
		int xd = x - this.mLastX;
		int yd = y - this.mLastY;
		
		PointF drawPoint = new PointF( this.mDrawPoint.x + xd, this.mDrawPoint.y + yd );
		return drawPoint;
	}
	/**
	 * Tests the bitmap's rectangle with all four edges inclusive.
	 */
	public boolean isHit( int x, int y )
	{
		boolean hit = false;
		if ( ( mDrawPoint.y <= y )
				&& ( y <= ( mDrawPoint.y + mBitmap.getHeight() ) ) )
		{
			if ( ( mDrawPoint.x <= x ) &&
				 ( x <= ( mDrawPoint.x + mBitmap.getWidth() ) ) )
			{
				hit = true;
			}
			else
			{
				hit = false;
			}
		}
		else
		{
			hit = false;
		}
		
		Debug.Develop( "isHit hit=" + hit + " Point=(" + x + "," + y + ") DrawPoint=(" + mDrawPoint.x+
				"," + mDrawPoint.y + ")" );
		
		return hit;
	}
	public boolean isMoving()
	{
		Debug.Develop( "isMoving mMoving="+mMoving );
		return mMoving;
	}
	/**
	 * Uses the point stored by moveStart or the previous move, so moveStart must come first, or
	 * the first delta is taken from the initial last point.
	 */
	public void move( int x, int y )
	{
		Debug.Develop( "move (" + x + "," + y + ")" );
		int xd = x - this.mLastX;
		int yd = y - this.mLastY;
		
		this.mDrawPoint.x += xd;
		this.mDrawPoint.y += yd;
		
		this.mLastX = x;
		this.mLastY = y;
		Debug.Develop( "move mDrawPoint=(" + mDrawPoint.x + "," +
				mDrawPoint.y + ")" );
		
	}
	public void moveStart( int x, int y )
	{
		mMoving = true;
		this.mLastX = x;
		this.mLastY = y;
	}
	public void draw( Canvas canvas  )
	{
		canvas.drawBitmap( this.mBitmap, this.mDrawPoint.x, this.mDrawPoint.y, this.mPaint );
	}
	
	public void moveEnd()
	{
		mMoving = false;
	}
}
