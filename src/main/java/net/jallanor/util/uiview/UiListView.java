/*
 * Shows a vertical, scrollable list whose item views come from an Adapter and are kept in itemList
 * only while they overlap the list's rectangle. setAdapter and reCreateList lay items from the top
 * or from the last item upward. A touch drag calls scrollTo, which builds items entering at an
 * edge, clamps the distance at either end of the list, hands items that leave to the adapter for
 * cleanup and shifts the rest. A release far enough from the press starts an AutoMoveAsyncTask
 * that keeps calling scrollTo with shrinking steps from a background thread, so every change to
 * itemList is done under synchronized(this). Touch events also go to the item view that took the
 * press, and that view is sent an ACTION_CANCEL copy once it stops claiming them.
 */
package net.jallanor.util.uiview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.LinkedList;

import net.jallanor.util.develop.Debug;

public class UiListView extends UiView implements OnTouchEventView{
	public interface OnScrollListener{
		public void onScroll();
	}
	/**
	 * getMaxItem is the item count; onCreateUiView builds the view for an index, onUpdateUiView
	 * refreshes an existing one in place, and onDestroyUiView returns true when the list should
	 * call cleanUp on a view it drops.
	 */
	public interface Adapter{
		public int 	 getMaxItem();
		public boolean onDestroyUiView(UiView uiView);
		public UiView onCreateUiView(int index);
		public void onUpdateUiView(UiView uiView,int index);
	}
	/**
	 * The height is cached when the item is placed, and updateList refreshes it.
	 */
	class ItemData{
		UiView view;
		int index;
		int height;
	}
	/**
	 * Reports zero items, so before setAdapter nothing is built or drawn.
	 */
	class DefaultAdapter implements Adapter{
		public int 	 getMaxItem(){return 0;}
		public boolean onDestroyUiView(UiView uiView){return true;}
		public UiView onCreateUiView(int index){return null;}
		public void onUpdateUiView(UiView uiView,int index){}
	}
	AutoMoveAsyncTask autoMoveTask;
	Adapter adapter = new DefaultAdapter();
	/**
	 * Only read by the top-down build as the first index to create.
	 */
	int startIndex = 0;
	int scrollOffset = 0;
	float lastY;
	float downY;
	boolean isDragging = false;
	int autoMoveMagnification = 5;
	/**挥动滚动比例**/
	private int mAutoScrollScale = 5;
	/**
	 * Delta of the most recent ACTION_MOVE; the flick started on release is sized from it, not
	 * from the whole drag.
	 */
	float scrollDelta;
	/**Touch事件前级触发对象**/
	private UiView mLastDownUiView = null;
	int autoMoveStopTime = 2000;
	OnScrollListener scrollListener;
	/**
	 * Holds only the items overlapping the rectangle, in ascending contiguous index order with
	 * stacked y values.
	 */
	ArrayList<ItemData> itemList = new ArrayList<ItemData>();

	/**挥动没有移动动作的屏幕单位**/
	private int mNoMoveSize = 30;

	@Override
	protected void onRectChanged(int x, int y, int width, int height) {
		super.onRectChanged(x, y, width, height);
	}
	public Adapter getAdapter(){
		return adapter;
	}
	/**
	 * 获取挥动的比例
	 */
	public int getAutoScrollScale() {
		return mAutoScrollScale;
	}
	/**
	 * In top-down mode an item is added while some height is still unfilled, so the last one may
	 * overhang: a 250-high list with 100-high items gets items at y, y+100 and y+200, the third
	 * ending 50 below.
	 */
	private void doCreateVisibleItem(boolean isDownToUp){
		int	index = startIndex;
		int maxItem = adapter.getMaxItem();
		int x = getX() , y = getY() , width = getWidth(),height = getHeight();
		synchronized (this) {
			// onCancelled only sets the flag that the flick loop checks before each step.
			if(autoMoveTask != null)
				autoMoveTask.onCancelled();
			/** clear the previous view */
			for(int i=0;i<itemList.size();i++){
				UiView uiView = itemList.get(i).view;
				if(adapter.onDestroyUiView(uiView)){
					uiView.cleanUp();
				}
			}
			itemList.clear();
			/** create views until the visible height is filled */
			boolean isContinue = true;
			if(isDownToUp == false){
				while(isContinue == true){
					if(index < maxItem){
						ItemData itemData = new ItemData();
						itemData.view = adapter.onCreateUiView(index);
						itemData.view.setY(y);
						itemData.height = itemData.view.getHeight();
						itemData.index = index;
						if( height > 0 ){
							itemList.add(itemData);
							index ++;
							height -= itemData.height;
							y += itemData.height;
						}else
							isContinue = false;
					}else
						isContinue = false;
				}
			}else{
				// Bottom-up mode stacks items upward from the bottom edge, starting at the last
				// index and inserting each at the front to keep ascending order.
				if (maxItem > 0) {
					index = maxItem - 1;
					int itemY = y + height;
					while (isContinue == true) {
						if (index >= 0 && index < maxItem) {
							ItemData itemData = new ItemData();
							itemData.view = adapter.onCreateUiView(index);
							itemData.height = itemData.view.getHeight();
							itemY -= itemData.height;
							itemData.view.setY(itemY);
							itemData.index = index;
							if (height > 0) {
								height -= itemData.height;
								itemList.add(0, itemData);
								index--;
							} else
								isContinue = false;
						} else
							isContinue = false;
					}
					// If every item fits with room left, the items are restacked from the top.
					// With height 300 and two 100-high items, they move from y+200 and y+100 to y
					// and y+100.
					if(height > 0){
						for(int i=0;i<itemList.size();i++){
							ItemData itemData = itemList.get(i);
							itemData.view.setY(y);
							y += itemData.height;
						}
					}
				}
			}
		}
	}
	/**是否可以显示底部**/
	public boolean isShowBottom(){
		synchronized (this) {
			// With no items maxItem becomes -1, which no index matches, so the result is false.
			int maxItem = adapter.getMaxItem() - 1;
			for(int i = 0 ; i < itemList.size() ; i ++){
				if(itemList.get(i).index == maxItem){
					return true;
				}
			}
			return false;
		}
	}
	@Override
	public void onDrawView(Canvas canvas) {
		super.onDrawView(canvas);
		synchronized (this) {
			canvas.save();
			Rect clip = getRect();
			// Clipping keeps items that overhang the top or bottom from drawing outside the list.
			canvas.clipRect(clip);
			for(int i=0;i<itemList.size();i++)
				itemList.get(i).view.onDrawGroup(canvas);
			canvas.restore();
		}
	}
	@Override
	public boolean onTouchEventView(MotionEvent event) {
		boolean isHandle = false;
		switch(event.getAction()){
		// A press stops any running flick. The event is offered to every visible item, and the
		// last one that returns a view becomes the target of the later events.
		case MotionEvent.ACTION_DOWN:
			if (autoMoveTask != null) {
				autoMoveTask.cancel(true);
			}
			lastY = event.getY();
			downY = lastY;
			isDragging = true;
			synchronized (this) {
				for(int i=0;i<itemList.size();i++){
					UiView touchedView = itemList.get(i).view.onTouchEventGroup(event);
					if(touchedView != null){
						mLastDownUiView = touchedView;
					}
				}
			}
			isHandle = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				float scrollDelta = event.getY() - downY;
				// The flick starts only when the drag from the press point passes mNoMoveSize
				// either way. A last move of 12 gives a first step of 60, and the pressed item is
				// released so it gets no click.
				if(scrollDelta < -mNoMoveSize || mNoMoveSize < scrollDelta ){
					autoMoveTask = new AutoMoveAsyncTask((int) this.scrollDelta * 5, this.autoMoveStopTime);
					autoMoveTask.execute("");
					mLastDownUiView = null;
				}
			}
			isDragging = false;
			// The release goes to the pressed item; if it no longer claims the event, its handler
			// gets a copy turned into ACTION_CANCEL.
			if(mLastDownUiView != null){
				if(mLastDownUiView.onTouchEventGroup(event) == null){
					MotionEvent temp = MotionEvent.obtain(event);
					temp.setAction(MotionEvent.ACTION_CANCEL);
					OnTouchEventView onTouchEventView = mLastDownUiView.getOnTouchEventView();
					if(onTouchEventView != null){
						onTouchEventView.onTouchEventView(temp);
					}
				}
				mLastDownUiView = null;
			}
			isHandle = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDragging) {
				float currentY = event.getY();
				float deltaY = currentY - lastY;
				lastY = currentY;
				// Scrolls by the change since the previous event, not since the press.
				scrollTo((int) deltaY);
				scrollDelta = deltaY;
			}
			if (mLastDownUiView != null) {
				// An item that stops claiming a move is cancelled and released, so the rest of the
				// gesture only scrolls.
				if (mLastDownUiView.onTouchEventGroup(event) == null) {
					MotionEvent temp = MotionEvent.obtain(event);
					temp.setAction(MotionEvent.ACTION_CANCEL);
					OnTouchEventView onTouchEventView = mLastDownUiView
							.getOnTouchEventView();
					if (onTouchEventView != null) {
						onTouchEventView.onTouchEventView(temp);
					}
					mLastDownUiView = null;
				}
			}
			isHandle = true;
			break;
		default:
			if (mLastDownUiView != null) {
				if (mLastDownUiView.onTouchEventGroup(event) == null) {
					MotionEvent temp = MotionEvent.obtain(event);
					temp.setAction(MotionEvent.ACTION_CANCEL);
					OnTouchEventView onTouchEventView = mLastDownUiView
							.getOnTouchEventView();
					if (onTouchEventView != null) {
						onTouchEventView.onTouchEventView(temp);
					}
					mLastDownUiView = null;
				}
			}
			break;
		}
		return isHandle;
	}
	/** Scrolls the visible items by the given distance, clamped at the ends of the list. **/
	public void scrollTo(int distance){
		// A positive distance moves content down to reveal earlier items, a negative one moves it
		// up. Any change to distance here is a clamp that keeps the list from running past an end.
		synchronized (this) {
			if (itemList.size() > 0) {
				int maxItem = adapter.getMaxItem();
				int x = getX(), y = getY(), width = getWidth(), height = getHeight();
				LinkedList<ItemData> skipList = new LinkedList<ItemData>();
				ArrayList<ItemData> tempList = new ArrayList<ItemData>();
				if (distance > 0) {
					int top;
					/* scroll down */
					top = itemList.get(0).view.getY();
					int index = itemList.get(0).index - 1;
					if (index < 0) {
						// At index 0 the top edge may not come below y: with the top at y-40, a
						// distance of 100 is cut to 40.
						if (top <= y) {
							if (distance > y - top){
								distance = y - top;
							}
						}
					} else {
						boolean isContinue = true;
						while (isContinue == true) {
							// Earlier items are built above the first one while, after moving, its
							// top edge would still be at or below y and leave a gap.
							if (index >= 0 && top + distance >= y) {
								ItemData itemData = new ItemData();
								itemData.view = adapter.onCreateUiView(index);
								itemData.index = index;
								itemData.height = itemData.view.getHeight();
								top -= itemData.height;
								itemData.view.setY(top);
								itemList.add(0, itemData);
								if (index == 0) {
									if (top <= y) {
										if (distance > y - top) {
											distance = y - top;
										}
									}
									isContinue = false;
								} else
									index--;
							} else{
								isContinue = false;
							}
						}
					}
				} else {
					/* scroll up */
					int lastBottom;
					ArrayList<ItemData> itemList = this.itemList;
					UiView uiListViewLastItemView = itemList.get(itemList.size() - 1).view;
					int listBottom = getY() + getHeight();
					lastBottom = uiListViewLastItemView.getY()
							+ uiListViewLastItemView.getHeight();
					int index = itemList.get(itemList.size() - 1).index + 1;
					// At the last index the bottom edge may not rise above the list bottom. With
					// it 30 below, -100 becomes -30; if it is already above, nothing moves.
					if (index >= maxItem) {
						if (lastBottom >= listBottom) {
							if (distance < listBottom - lastBottom){
								distance = listBottom - lastBottom;
							}
						} else
							distance = 0;
					} else {
						boolean isContinue = true;
						while (isContinue == true) {
							// Later items are appended below while, after moving, the bottom edge
							// would still be above the list bottom.
							if (index < maxItem && lastBottom + distance < y + height) {
								ItemData itemData = new ItemData();
								itemData.view = adapter.onCreateUiView(index);
								itemData.index = index;
								itemData.height = itemData.view.getHeight();
								itemData.view.setY(lastBottom);
								itemList.add(itemData);
								lastBottom += itemData.height;
								if (index == maxItem - 1) {
									if (lastBottom >= listBottom) {
										if (distance < listBottom - lastBottom) {
											distance = listBottom - lastBottom;
										}
									}
									isContinue = false;
								} else
									index++;
							} else
								isContinue = false;
						}
					}
				}
				for (int i = 0; i < this.itemList.size(); i++) {
					ItemData itemData = this.itemList.get(i);
					int itemY = itemData.view.getY();
					// Each item is judged by where it will be after the shift: fully above y, or
					// starting below the bottom edge, counts as out.
					if (itemY + itemData.view.getHeight() + distance < y) {
						/* out */
						skipList.add(itemData);
					} else if (y + height < itemY + distance) {
						/* out */
						skipList.add(itemData);
					} else {
						/* in range */
						tempList.add(itemData);
					}
				}
				// A zero distance means an end was reached, so a running flick is told to stop.
				if (distance != 0) {
					for (int i = 0; i < skipList.size(); i++) {
						UiView removeView = skipList.get(i).view;
						if (adapter.onDestroyUiView(removeView)) {
							removeView.cleanUp();
						}
					}
					for (int i = 0; i < tempList.size(); i++) {
						ItemData tempItemData = tempList.get(i);
						tempItemData.view.addY(distance);
					}
				}else{
					if(autoMoveTask != null)
						autoMoveTask.onCancelled();
				}
				this.itemList = tempList;
			}
		}
		// Called after every call, even when no items exist or nothing moved.
		if(scrollListener != null){
			scrollListener.onScroll();
		}
	}

	/**
	 * Rebuilds the visible items so that position shows, stacked from getY(); it reads the first
	 * and last items, so itemList must not be empty. A position strictly between the first and
	 * last visible indices changes nothing.
	 */
	public synchronized void scrollToItemPosition(int position){
		/**
		 * <pre>
		 * 1.is new-Position in range list
		 * 2.need to create view from new position
		 * </pre>
		 */
		ArrayList<ItemData> newList = new ArrayList<ItemData>();
		ItemData top = this.itemList.get(0);
		ItemData bottom = this.itemList.get(this.itemList.size()-1);
		boolean isClear = false;
		if(position <= top.index){
			int maxHeight = getHeight();
			int currentHeight = 0;
			// Builds from position up to the old first index from the top edge, then reuses old
			// items below until the height is filled.
			for(int i=position;i<top.index && currentHeight < maxHeight;i++){
				ItemData itemData = new ItemData();
				itemData.view = adapter.onCreateUiView(i);
				itemData.index = i;
				itemData.height = itemData.view.getHeight();
				// New positions here are measured from getY().
				itemData.view.setY(getY() + currentHeight);
				currentHeight += itemData.height;
				newList.add(itemData);
			}
			while(this.itemList.size() > 0 && currentHeight < maxHeight){
				ItemData itemData = this.itemList.remove(0);
				itemData.view.setY(getY() + currentHeight);
				currentHeight += itemData.height;
				newList.add(itemData);
			}
			isClear = true;
		}else if(position >= bottom.index){
			boolean isCreate = true;
			isClear = true;
			if(position == bottom.index){
				int currentBottom = bottom.view.getY() + bottom.view.getHeight();
				// When the last visible item already ends inside the list, it is fully shown and
				// nothing is rebuilt.
				if(getY() + getHeight() >= currentBottom){
					isCreate = false;//bottom is show
					isClear = false;
				}else{
					isCreate = true;
					isClear = true;//bottom is not full show
				}
			}
			if(isCreate){
				int maxHeight = getHeight();
				int currentHeight = maxHeight;
				// Stacks upward from the bottom edge, checking room before each item. With height
				// 300, 100-high items, position 10 and last index 5, items 10, 9, 8 and 7 land at
				// y+200, y+100, y and y-100.
				for(int i=position;bottom.index < i && currentHeight >= 0;i--){
					ItemData itemData = new ItemData();
					itemData.view = adapter.onCreateUiView(i);
					itemData.index = i;
					itemData.height = itemData.view.getHeight();
					currentHeight -= itemData.height;
					itemData.view.setY(getY() + currentHeight);
					newList.add(0,itemData);
				}
				while(this.itemList.size() > 0 && currentHeight >= 0){
					ItemData itemData = this.itemList.remove(this.itemList.size() - 1);
					currentHeight -= itemData.height;
					itemData.view.setY(getY() + currentHeight);
					newList.add(0,itemData);
				}
			}
		}
		/** clear */
		if(isClear){
			// Old items that were not moved into newList are handed to the adapter for cleanup
			// before the new list is installed.
			while(this.itemList.size() > 0){
				UiView uiView = this.itemList.remove(this.itemList.size()-1).view;
				if(adapter.onDestroyUiView(uiView)){
					uiView.cleanUp();
				}
			}
			this.itemList.clear();
			/*** affter clear,fill to list**/
			this.itemList.addAll(newList);
		}
	}
	public void setAdapter(Adapter adapter,boolean isInverted){
		this.adapter = adapter;
		// The list handles its own touches, then builds its first set of items.
		setOnTouchEventView(this);
		doCreateVisibleItem(isInverted);
	}
	/*
	 * 刷新ListView
	 * 调用 adapter.onUpdateUiView 方法刷新每项
	 * 刷新后不跳转（只改变其中某几项的大小）
	 * */
	public void updateList(){
		synchronized (this) {
			// The first item keeps its y and the others are restacked below it, so items whose
			// height changed don't leave gaps or overlaps.
			int startY = 0;
			if(itemList.size() > 0)
				startY = itemList.get(0).view.getY();
			for (int i = 0; i < itemList.size(); i++) {
				ItemData itemData = itemList.get(i);
				adapter.onUpdateUiView(itemData.view, itemData.index);
				itemData.height = itemData.view.getHeight();
				itemData.view.setY(startY);
				startY += itemData.height;
			}
		}
	}

	public void reCreateList(boolean isInverted){
		doCreateVisibleItem(isInverted);
	}
	public void setAutoMoveMagnification(int autoMoveMagnification) {
		this.autoMoveMagnification = autoMoveMagnification;
	}
	public void setAutoMoveStopTime(int autoMoveStopTime) {
		this.autoMoveStopTime = autoMoveStopTime;
	}
	public void setAutoScrollScale(int autoScrollScale) {
		mAutoScrollScale = autoScrollScale;
	}
	public void setNoMoveSize(int noMoveSize) {
		this.mNoMoveSize = noMoveSize;
	}
	public void setOnScrollListener(OnScrollListener scrollListener){
		this.scrollListener = scrollListener;
	}
	/* ************************ // AutoMoveAsyncTask //***************************** */
	public class AutoMoveAsyncTask extends AsyncTask<String, Integer, Long> {
		final String tag = "AutoMoveAsyncTask";
		int moveDistance;
		int direction;
		int stepCount;
		boolean cancelled = false;
		public AutoMoveAsyncTask(int moveDistance,int stopTime){
			if(moveDistance > 0){
				this.moveDistance = moveDistance;
				direction = 1;
			}else{
				this.moveDistance = moveDistance * -1;
				direction = -1;
			}
			stepCount = stopTime / 100;
		}
		@Override
		protected Long doInBackground(String... params) {
			try {
				for(int i=0;i< stepCount;i++){
					if (cancelled)
						break;
					// Steps shrink linearly: for 60 over 20 steps they are 60, 57, 54 and so on.
					// The step at i=10 is 30, which still moves, and at i=11 it is 27, which is
					// under the default 30, so it ends.
					int currentDdistance = direction * moveDistance * ( stepCount - i ) / stepCount;
					if(-mNoMoveSize < currentDdistance && currentDdistance < mNoMoveSize )
						break;//stop once the step is within the no-move size
					// scrollTo runs on the background thread and locks the list itself.
					scrollTo(currentDdistance);
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				Debug.Develop("InterruptedException in doInBackground");
			}
			return 123L;
		}
		@Override
		protected void onProgressUpdate(Integer... values) { }
		@Override
		protected void onPostExecute(Long result) { 	}

		@Override
		protected void onCancelled() {
			// The flag is read at the top of each step, so a step already running still completes.
			cancelled = true;
		}
		@Override
		protected void onPreExecute() { }
	}
}
