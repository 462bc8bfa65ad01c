package net.jallanor.util.uiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

/**
 * Draws a nine-patch bitmap stretched across the view's rect.
 */
public class UiNinePatchImageView extends UiView {
	Bitmap bitmap;
	NinePatchDrawable drawable;
	public UiNinePatchImageView() {super();}
	@Override
	protected void onRectChanged(int x, int y, int width, int height) {
		if(drawable != null){
			// Bounds are passed as left, top, right, bottom, so the right and bottom edges are
			// computed from the position plus width and height.
			drawable.setBounds(x, y, x + width, y + height);
		}
	}
	public void setBitmap(Context context,int resourceId){
		setBitmap(BitmapFactory.decodeResource(context.getResources(),resourceId));
	}
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
		// The bitmap must have a nine-patch chunk, as one decoded from a .9 resource does.
		drawable = new NinePatchDrawable(this.bitmap,this.bitmap.getNinePatchChunk(), null, null);
		Rect rect = getRect();
		drawable.setBounds(rect);
	}
	@Override
	public void onDrawView(Canvas canvas) {
		if(drawable != null){
			drawable.draw(canvas);
		}
	}
}
