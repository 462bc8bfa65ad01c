/*
 * An off-screen drawing surface: callers draw into getCanvas, and onDrawView copies the bitmap to
 * the view's position. The bitmap is rebuilt at the new size, cleared to transparent, on every
 * rect change.
 */
package net.jallanor.util.uiview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

public class UiCanvas extends UiView {
	
	public String mName;
	private Bitmap mBitmap;
	private Canvas mCanvas;
	
	public UiCanvas() {
		super();
	}
	
	@Override
	protected void onRectChanged( int l, int t, int w, int h ) {
		
		if( mBitmap != null ) {
			// Recycling frees the old pixels, so a Bitmap or Canvas fetched before a resize must
			// not be used after it.
			mBitmap.recycle();
		}
		
		// A zero width or height leaves no surface, and getCanvas then returns null.
		if( w == 0 || h == 0 ) {
			
			mBitmap = null;
			mCanvas = null;
			
		}
		else {
			
			Bitmap.Config conf = Bitmap.Config.ARGB_8888;
			
			mBitmap = Bitmap.createBitmap( w, h, conf );
			mCanvas = new Canvas( mBitmap );
			
			mCanvas.drawColor( 0x00000000, PorterDuff.Mode.CLEAR );
			
		}
		
	}
	
	@Override
	public void cleanUp() {
		super.cleanUp();
		if( mBitmap != null ) {
			mBitmap.recycle();
		}
	}
	
	@Override
	public void onDrawView( Canvas canvas ) {
		
		if( mBitmap != null ) {
			canvas.drawBitmap( mBitmap, getX(), getY(), null );
		}
		
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
	public Canvas getCanvas() {
		return mCanvas;
	}
	
}
