/*
 * A draggable selection marker tied to a byte index in a UiBinaryEditView. Each move shifts the
 * marker by the pointer delta, then hit-tests at its new position plus mOffsetPoint. It takes the
 * hit byte's index only when that byte exists and is not EofData; otherwise it keeps its old
 * index, so it never rests past the data. setOffset must be called before any move event.
 */
package net.jallanor.binaryeditor.view;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import net.jallanor.util.uiview.UiImageView;
import net.jallanor.util.uiview.UiView;

public class SelectMarkUiView extends UiImageView{

	PointF touchPoint = new PointF();
	private UiBinaryEditView mUiBinaryEditView;
	private int mPosition;
	/**
	 * Added to the marker's x and y to find the point that is hit-tested.
	 */
	private PointF mOffsetPoint;
	
	public SelectMarkUiView(UiBinaryEditView view,int position) {
		super();
		mUiBinaryEditView = view;
		mPosition = position;
		setOnTouchEventView(this);
	}

	@Override
	public boolean onTouchEventView(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        	// The down point is the base for the first move delta.
        	touchPoint.x = x;
        	touchPoint.y = y;
            return true;
        case MotionEvent.ACTION_UP:
            return true;
        case MotionEvent.ACTION_MOVE:
        	// Deltas are truncated to int by the addX and addY calls.
        	float tmpX = x - touchPoint.x;
        	float tmpY = y - touchPoint.y;
        	addX((int) tmpX);
        	addY((int) tmpY);
        	HitByteData hit = mUiBinaryEditView.measurePositionFromXY(getX()+mOffsetPoint.x, getY()+mOffsetPoint.y);
        	int pos  = mPosition;
        	if(hit != null){
        		ByteData hitData = mUiBinaryEditView.getByteData(hit.getPosition());
        		if(hitData != null && !(hitData instanceof EofData)){
        			pos = hit.getPosition();
        		}
        	}
    		mPosition = pos;
        	// Rebasing makes each delta incremental: down at x=100 and then a move to 107 shifts
        	// by 7, and 107 becomes the new base.
        	touchPoint.x = x;
        	touchPoint.y = y;
        	return true;
        }
        // Any other action is not consumed.
        return false;
	}

	@Override
	public void onDrawView(Canvas canvas) {
		super.onDrawView(canvas);
	}

	@Override
	public void moveChild(UiView child, int offset) {
		super.moveChild(child, offset);
	}

	public int getPosition() {
		return mPosition;
	}
	
	public void setPosition(int pos) {
		mPosition = pos;
	}

	public void setOffset(PointF offset) {
		mOffsetPoint = offset;
	}

}
