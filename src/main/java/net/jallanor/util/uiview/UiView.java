/*
 * A rectangle-based view node that owns an ordered list of children and draws, moves, resizes and
 * hit-tests them as a tree. Moving a node shifts every descendant by the same amount, while a size
 * change reaches only children whose layout width or height is LAYOUT_MATCH_PARENT. Each public
 * change ends with onRectChanged for subclasses. Drawing goes parent first, then children in list
 * order, and touch dispatch asks the last-drawn child first.
 */
package net.jallanor.util.uiview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

public class UiView {
	public static final int LAYOUT_NON = 0;
	public static final int LAYOUT_MATCH_PARENT= 1;

	/**
	 * Default listener that never claims a touch; setOnTouchEventView(null) restores it, so the
	 * listener is never null.
	 */
	class NonOnTouchEventView implements OnTouchEventView{
		@Override
		public boolean onTouchEventView(MotionEvent event) {return false;}
	}
	private UiView mParentUiView = null;
	private Rect mRect = new Rect(0,0,0,0);
	private int mColor;
	private Paint mPaint = new Paint();
	private OnTouchEventView mOnTouchEventView=new NonOnTouchEventView();
	private Rect mPaddingRect = new Rect(0,0,0,0);
	private int mLayoutWidth = 0;
	private int mLayoutHeight = 0;
	private ArrayList<UiView>mChildUiView= new ArrayList<UiView>();
	boolean forceReceiveOnTouchEvent = false;
	boolean drawEnable = true;
	private UiViewUpdater mUiViewUpdater;
	private Object mTagObject;


	public UiView(){
		init();
	}

	public UiView(int x, int y,int width,int height){
		init();
		setRect(x,y,width,height);
	}

	private void init() {
		setColor(0x00000000);
	}

	public ArrayList<UiView> getChild() {
		return mChildUiView;
	}

	public int getColor(int color) {
		return mPaint.getColor();
	}

	public boolean getDrawEnable() {
		return drawEnable;
	}

	public int getHeight(){
		return (int) (mRect.bottom-mRect.top);
	}


	public int getLayoutHeight() {
		return mLayoutHeight;
	}

	public int getLayoutWidth() {
		return mLayoutWidth;
	}

	public OnTouchEventView getOnTouchEventView() {
		return mOnTouchEventView;
	}

	public Rect getPaddingRect() {
		return mPaddingRect;
	}

	public Paint getPaint(){
		return mPaint;
	}

	/**
	 * Rectを返す
	 * 該当の子要素のRectを変更する場合はcopyされたものなので、setRect(Rect)で再設定すること。
	 */
	public Rect getRect() {
		return new Rect(mRect);
	}

	public Object getTag() {
		return mTagObject;
	}

	public int getWidth(){
		return mRect.right-mRect.left;
	}



	public int getX(){
		return (int) mRect.left;
	}

	public int getY(){
		return (int) mRect.top;
	}

	/**
	 * Grows the bottom edge and passes the same delta down, so a match-parent child keeps its
	 * height difference from this view; other children keep their size.
	 */
	private void doAddHeight(int value){
		mRect.bottom += value;
		synchronized(this){
			for(int i=0;i< mChildUiView.size();i++){
				UiView tmp = mChildUiView.get(i);
				if(tmp.getLayoutHeight()==LAYOUT_MATCH_PARENT){
					tmp.addHeight(value);
				}
			}
		}
	}

	private void doAddWidth(int value){
		mRect.right += value;
		synchronized(this){
			for(int i=0;i< mChildUiView.size();i++){
				UiView tmp = mChildUiView.get(i);
				if(tmp.getLayoutWidth()==LAYOUT_MATCH_PARENT){
					tmp.addWidth(value);
				}
			}
		}
	}

	/**
	 * Moves both edges so width is unchanged, and moves every child by the same delta whatever its
	 * layout setting, keeping relative positions.
	 */
	private void doAddX(int value) {
		mRect.right += value;
		mRect.left += value;
		synchronized(this){
			for(int i=0;i< mChildUiView.size();i++){
				UiView tmp = mChildUiView.get(i);
				tmp.addX(value);
			}
		}
	}

	private void doAddY(int value) {
		mRect.bottom += value;
		mRect.top += value;
		synchronized(this){
			for(int i=0;i< mChildUiView.size();i++){
				UiView tmp = mChildUiView.get(i);
				tmp.addY(value);
			}
		}
	}

	/**
	 * メンバ関数
	 */

	protected void notifyRectChanged() {
		Rect rect = getRect();
		int x = rect.left;
		int y = rect.top;
		int width = rect.right-rect.left;
		int height = rect.bottom-rect.top;
		onRectChanged(x,y,width,height);
	}

	protected void onRectChanged(int x,int y,int width,int height){

	}

	/**
	 * メンバ関数
	 * ユーザーが呼ぶ関数
	 */
	public void addChild(int index,UiView view){
		mChildUiView.add(index,view);
		view.mParentUiView = this;
	}

	public void addHeight(int value){
		doAddHeight(value);
		notifyRectChanged();
	}
	public void addWidth(int value){
		doAddWidth(value);
		notifyRectChanged();
	}
	public void addX(int value) {
		doAddX(value);
		notifyRectChanged();
	}

	public void addY(int value) {
		doAddY(value);
		notifyRectChanged();
	}

	public void cleanChild() {
		for(int i=0;i<mChildUiView.size();i++){
			mChildUiView.get(i).cleanUp();
			mChildUiView.get(i).mParentUiView=null;
		}
		mChildUiView.clear();
	}

	public void cleanUp() {

	}

	/**
	 * Setters turn an absolute value into a delta from the current rect so children follow through
	 * the add path; height 50 set to 80 adds 30.
	 */
	private void doSetHeight(int value){
		Rect rect = this.mRect;
		int nowHeight = (int) (rect.bottom -rect.top);
		doAddHeight(value-nowHeight);
	}

	private void doSetWidth(int value) {
		Rect rect = this.mRect;
		int nowWidth = (int) (rect.right -rect.left);
		doAddWidth(value-nowWidth);
	}

	private void doSetX(int value) {
		int nowX = mRect.left;
		doAddX(value-nowX);
	}


	private void doSetY(int value) {
		int nowY = mRect.top;
		doAddY(value-nowY);
	}

	public void invalidateUiView() {
		if(mUiViewUpdater != null) {
			mUiViewUpdater.invalidateUiView();
		}
	}

	/**
	 * index is an offset from the child's current position, not a target slot. A child at 2 with
	 * index -1 ends at 1; a result below 0 clamps to 0 and one past the end appends. An absent
	 * child leaves the list unchanged.
	 */
	public void moveChild(UiView child,int index){
		int old_index=0;
		for(;old_index<mChildUiView.size();old_index++){
			if(mChildUiView.get(old_index)==child){
				break;
			}
		}
		if(old_index < mChildUiView.size()){
			mChildUiView.remove(old_index);
			if((old_index+index) >= 0){
				old_index+=index;
			}else{
				old_index=0;
			}
			if(old_index < mChildUiView.size()){
				mChildUiView.add(old_index, child);
			}else{
				mChildUiView.add(child);
			}
		}
	}

	public void onDrawGroup(Canvas canvas) {
		if(drawEnable){
			int width = getWidth();
			int height =getHeight();
			// A zero or negative size skips only this view's own drawing; children are still
			// drawn, after it, so they appear on top.
			if(0<width && 0<height){
				onDrawView(canvas);
			}
			for(int i=0;i<mChildUiView.size();++i){
				mChildUiView.get(i).onDrawGroup(canvas);
			}
		}
	}

	public void onDrawView(Canvas canvas) {
		// Colour 0, the value init sets, is fully transparent, so plain containers paint nothing.
		if(mColor!=0){
			canvas.drawRect(mRect, mPaint);
		}
	}

	public void onForceTouchEventGroup(UiView target,MotionEvent event){
		ArrayList<UiView> tmp;
		synchronized(this){
			// Iterates over a copy taken under the lock so listeners may add or remove children
			// during dispatch.
			tmp = (ArrayList<UiView>) mChildUiView.clone();
		}
		for(int i=tmp.size()-1; i>=0;i--){
			tmp.get(i).onForceTouchEventGroup(target,event);
		}

		// The view that claimed the event is skipped; each other opted-in view strictly containing
		// the point is told, and its return value is ignored.
		if(target != this && forceReceiveOnTouchEvent){
			float x = event.getX();
			float y = event.getY();
			if(mRect.left < x	&& x < mRect.right
			&& mRect.top < y	&& y < mRect.bottom){
				getOnTouchEventView().onTouchEventView(event);
			}
		}
	}

	public UiView onTouchEventGroup(MotionEvent ev){
		ArrayList<UiView> tmp;
		synchronized(this){
			tmp = (ArrayList<UiView>) mChildUiView.clone();
		}
		UiView targetUiView = null;
		// Children are asked from last to first, matching draw order, and the first to return a
		// view ends the search.
		for(int i=tmp.size()-1; i>=0;i--){
			targetUiView = tmp.get(i).onTouchEventGroup(ev);
			if(targetUiView!=null){
				break;
			}
		}
		if(targetUiView==null){
			float x = ev.getX();
			float y = ev.getY();
			// Edges are exclusive, and this view claims the touch only when its listener returns
			// true; otherwise null lets the parent make its own check.
			if(mRect.left < x	&& x < mRect.right
			&& mRect.top < y	&& y < mRect.bottom){
				if(getOnTouchEventView().onTouchEventView(ev)){
					targetUiView = this;
				}
			}
		}
		return targetUiView;
	}

	public void removeChild(UiView child) {
		child.mParentUiView = null;
		mChildUiView.remove(child);
	}

	public void setCenterXY(int x, int y) {
		int width = getWidth();
		int height = getHeight();
		// Width 100 and centre x 300 put the left edge at 250; integer division rounds half of an
		// odd size down.
		x -= width/2;
		y -= height/2;
		setX(x);
		setY(y);
	}

	public void setColor(int color) {
		this.mColor = color;
		mPaint.setColor(color);
	}

	public void setDrawEnable(boolean drawEnable) {
		this.drawEnable = drawEnable;
	}

	public void setForceReceiveOnTouchEvent(boolean receive){
		this.forceReceiveOnTouchEvent=receive;
	}

	public void setHeight(int value){
		doSetHeight(value);
		notifyRectChanged();
	}

	public void setLayoutHeight(int layoutHeight) {
		this.mLayoutHeight = layoutHeight;
	}

	public void setLayoutWidth(int layoutWidth) {
		this.mLayoutWidth = layoutWidth;
	}

	public void setOnTouchEventView(OnTouchEventView onTouchEventView) {
		if(onTouchEventView==null){
			this.mOnTouchEventView = new NonOnTouchEventView();
		}else{
			this.mOnTouchEventView = onTouchEventView;
		}
	}

	public void setPadding(int x1, int y1, int x2, int y2) {
		// Stored as insets: left, top, right and bottom hold distances from each side, which
		// UiTextView subtracts when placing text.
		mPaddingRect = new Rect(x1,y1,x2,y2);
	}

	public void setRect(int x, int y,int width,int height) {
		// Position is set before size and one notification follows here; children are notified
		// through their own add calls.
		doSetX(x);
		doSetY(y);
		doSetWidth(width);
		doSetHeight(height);
		notifyRectChanged();
	}

	public void setRect(Rect rect) {
		int x = rect.left;
		int y = rect.top;
		int width = rect.right-rect.left;
		int height = rect.bottom-rect.top;
		setRect(x,y,width,height);
	}

	public void setTag(Object value) {
		this.mTagObject = value;
	}

	public void setUiViewUpdater(UiViewUpdater updater) {
		this.mUiViewUpdater = updater;
	}

	public void setWidth(int value) {
		doSetWidth(value);
		notifyRectChanged();
	}

	public void setX(int x){
		doSetX(x);
		notifyRectChanged();
	}

	public void setY(int y){
		doSetY(y);
		notifyRectChanged();
	}

	public void addChild(UiView child) {
		mChildUiView.add(child);
		child.mParentUiView = this;
	}
}
