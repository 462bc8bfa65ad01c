/*
 * Fills the count/max share of its rect as one solid bar, growing from the edge that type selects,
 * from the bottom by default. setCount and setMax keep count no greater than max.
 */
package net.jallanor.util.uiview;

import android.graphics.Canvas;
import android.graphics.Rect;

public class UiBarView extends UiView {
	
	public enum Type {
		Vertical_Up,Vertical_Down,Horizontal_Right,Horizontal_Left
	};
	
	int max = 100;
	int count = 100;
	
	int leftInset = 0;
	int rightInset = 0;
	int topInset = 0;
	int bottomInset = 0;
	
	Type type = Type.Vertical_Up;

	public UiBarView( int x, int y, int w, int h ) {
		super( x, y, w, h );
	}
	
	public UiBarView() {
		super( 0, 0, 0, 0 );
	}
	
	@Override
	public void onDrawView( Canvas canvas ) {
		Rect rect = getRect();
		rect.top += topInset;
		rect.bottom -= bottomInset;
		rect.left += leftInset;
		rect.right -= rightInset;
		
		// Float division, so a max of zero gives Infinity or NaN rather than an exception.
		float percent = (float)count / (float)max;
		
		if( type == Type.Vertical_Up ) {
			int height = rect.bottom - rect.top;
			// With a rect 200 px tall and a count of 25 out of 100, the bar covers the bottom 50
			// px.
			rect.top = rect.bottom - (int) ( (float)height *percent);
		}
		else if( type == Type.Vertical_Down ) {
			int height = rect.bottom - rect.top;
			rect.bottom = rect.top + (int) ( height*percent);
		}
		else if( type == Type.Horizontal_Right ) {
			int width = rect.right - rect.left;
			rect.right = rect.left + (int) ((float)width * percent);
		}
		else if( type == Type.Horizontal_Left ) {
			int width = rect.right - rect.left;
			rect.left = rect.right - (int) ((float)width * percent);
		}
		
		canvas.drawRect( rect, getPaint() );
	}
	
	/**
	 * Counts above max are stored as max; lower values, negatives included, are kept as given.
	 */
	public void setCount( int count ) {
		if( count < max ) {
			this.count = count;
		}
		else {
			this.count = max;
		}
	}
	
	public int getCount() {
		return count;
	}
	
	public void setMax( int max ) {
		this.max = max;
		if( this.count > max ) {
			this.count = max;
		}
	}
	
	public int getMax() {
		return max;
	}
	
}
