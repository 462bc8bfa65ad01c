/*
 * Holds a text document as a list of logical lines, each wrapped into drawable rows, and renders
 * it into an off-screen bitmap in horizontal or vertical writing. Touch events go to one of two
 * listeners picked by the current Mode, while key and input-method events edit the lines through
 * the config's TextEditControl and most then scroll to the cursor and repaint. The scroll origin
 * mDrawPoint, mViewRect and the list of rows recorded by each draw are shared by drawing, hit
 * testing and scrolling, partly from a fling thread. setConfig must run before text is set, and
 * nothing is drawn until setCanvas or buildMemory has created the bitmaps.
 */
package net.jallanor.util.glview.sprite.textedit;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

import net.jallanor.util.develop.Debug;
import net.jallanor.util.glview.sprite.textedit.LineData.DrawableLineData;
import net.jallanor.util.util.StringUtil;

/**
 * Two monitors guard shared state: this instance for the lines, the scroll origin and the recorded
 * rows, and offScreenLock for the bitmaps. drawScrollDraw takes them in that order while the fling
 * thread draws and the UI thread keeps handling input.
 */
public class TextData implements TextEditVisibleInterface {
	
	/**
	 * The ordinal of each value indexes touchListeners, so this order must match the array built
	 * in the constructor, Edit first and Select second.
	 */
	public enum Mode {
		Edit, 
		Select
	}
	
	/**
	 * onTouch returns what these methods return; the result of onLongTouch is ignored by
	 * LongTouchRunnable, its only caller here.
	 */
	interface OnSpriteTouchListener {
		public boolean onDown(int x, int y);
		public boolean onMove(int x, int y);
		public boolean onUp(int x, int y);
		public boolean onLongTouch(int x, int y, VisibleDrawableLineData visibleDrawableLineData);
		public void stopScrolling();
	}
	
	/**
	 * Edit-mode touch handling: a tap places the cursor and asks for the soft keyboard, a hold on
	 * a row that is not cancelled enters Select mode, and a drag scrolls. On release after a drag
	 * this object runs on its own thread as a fling that slows to a stop.
	 */
	class EditModeOnSpriteTouchListener implements OnSpriteTouchListener, Runnable {
		int lastX;
		int lastY;
		int downX;
		int downY;
		/**
		 * Half-width in pixels of the box around the last point (for moves) or the down point (for
		 * taps) inside which the finger counts as still; the bounds are strict, so a move of
		 * exactly 30 px already counts as movement.
		 */
		final int touchSlopX = 30;
		final int touchSlopY = 30;
		
		float velocityX;
		float velocityY;
		
		private Thread mScrollThread;
		boolean scrolling = false;
		/**
		 * Fling frame length in milliseconds; scrollStep is 40 * 0.05 = 2.0, the speed removed
		 * each frame, and friction 1.0 leaves the release speed unchanged.
		 */
		long scrollIntervalMs = 40;
		float friction = 1.0f;
		float scrollStep = scrollIntervalMs * 0.05f;

		/**
		 * Moves mDrawPoint along the axis rows advance on (x for vertical text, y for horizontal)
		 * and returns false when the move was clamped or refused, which ends a fling. Vertical: x
		 * may not go below the right edge minus one column, and a rightward move is limited by how
		 * far the last row lies left of the view. Horizontal: y may not go above 0, and an upward
		 * move is limited by how far the last row's bottom lies below the view.
		 */
		private boolean doScroll(float deltaX, float deltaY) {
			if (mTextEditConfig.isVertical()) {
				if (mDrawPoint.x + deltaX < mViewRect.right - mTextEditConfig.getTextWidthWithPadding()) {
					mDrawPoint.x = mViewRect.right - mTextEditConfig.getTextWidthWithPadding();
					return false;
				} else if (deltaX > 0) {
					// 最初の行が画面の右端にくる。
					PointF distance = measureDistanceEndCursorInVisibleRect();
					// distance.x is the last row's start minus the view's left edge, so negative
					// means rows are still hidden on the left. Example: distance.x -50 with deltaX
					// 80 moves x by exactly 50 and stops; deltaX 30 moves by 30 and continues.
					if (distance.x < 0) {
						if (deltaX > -distance.x) {
							mDrawPoint.x = mDrawPoint.x - distance.x;
							return false;
						} else {
							mDrawPoint.x += deltaX;
						}
					} else {
						return false;
					}
				} else {
					mDrawPoint.x += deltaX;
				}
			} else {
				// y = 0 places the first row at the view's top, so a downward drag past it snaps
				// there and ends the scroll.
				if (mDrawPoint.y + deltaY > 0) {
					mDrawPoint.y = 0;
					return false;
				} else if (deltaY < 0) {
					// 最後の行が画面の上端にくる。
					PointF distance = measureDistanceEndCursorInVisibleRect();
					// distance.y is the last row's bottom minus the view's bottom, so positive
					// means text remains below. Example: distance.y 100 with deltaY -150 moves y
					// by -100 and stops; deltaY -40 moves by -40 and continues.
					if (0 < distance.y) {
						if (deltaY < -distance.y) {
							mDrawPoint.y = mDrawPoint.y - distance.y;
							return false;
						} else {
							mDrawPoint.y += deltaY;
						}
					} else {
						return false;
					}
				} else {
					mDrawPoint.y += deltaY;
				}
			}
			return true;
		}
		

		/**
		 * Joins any running fling first so that thread no longer moves mDrawPoint, then records
		 * the point both for move deltas (last) and for tap detection (down). The long-touch timer
		 * starts only when the point lies on a row recorded by the last draw.
		 */
		@Override
		public boolean onDown(int x, int y) {
			stopScrolling();

			lastX = x;
			downX = x;
			lastY = y;
			downY = y;
			VisibleDrawableLineData visibleDrawableLineData = getHitVisibleDrawableLineData(x, y);
			if (visibleDrawableLineData != null) {
				longTouchRunnable.start(x, y, visibleDrawableLineData);
			}
			return true;
		}

		/**
		 * Fired after the hold time: moves the cursor to the held character and anchors a
		 * selection whose start and stop are both that cursor, then hides the cursor mark. The
		 * cursor CharData is read after setCursorPosition, so it is the newly placed one.
		 */
		@Override
		public boolean onLongTouch(int x, int y, VisibleDrawableLineData visibleDrawableLineData) {
			mTextEditConfig.getTextEditControl().setCursorPosition(visibleDrawableLineData);
			
			CharData cursorCharData = mTextEditConfig.getTextEditControl().getCursorCharData();
			mTextEditConfig.getTextEditControl().createSelectStartFromCurrentCursor();
			mTextEditConfig.getTextEditControl().createSelectStopFromCurrentCursor();
			cursorCharData.setCursor(false);
			setMode(Mode.Select);
			drawCanvas();
			return false;
		}

		/**
		 * Movement is measured from the previous accepted point, not the down point, so a slow
		 * drag whose every step stays inside the slop box never scrolls. Example: last (100,100)
		 * and a move to (120,125) is ignored; a move to (131,100) scrolls by deltaX 31 and cancels
		 * a pending long touch, which also clears the control's selection.
		 */
		@Override
		public boolean onMove(int x, int y) {
			if ((lastX - touchSlopX < x && x < lastX + touchSlopX) &&
					(lastY - touchSlopY < y && y < lastY + touchSlopY)) {
				scrolling = false;
				return true;
			}
			
			longTouchRunnable.stop();
			
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			lastX = x;
			lastY = y;
			
			// Only the last step is kept as the fling speed, in pixels per frame.
			velocityX = deltaX;
			velocityY = deltaY;
			
			if (doScroll(deltaX, deltaY)) {
				scrolling = true;
			}
			drawCanvas();
			return true;
		}

		/**
		 * After a drag, only the speed component along the scroll axis is kept and the fling
		 * thread starts. Otherwise a release inside the slop box around the down point is a tap:
		 * the cursor moves to the hit character, if any, and the soft-input listener is asked to
		 * start; it is called without a null check, so it must be set before taps arrive.
		 */
		@Override
		public boolean onUp(int x, int y) {
			if (scrolling) {
				velocityX = velocityX * friction;
				velocityY = velocityY * friction;
				if (mTextEditConfig.isVertical()) {
					velocityY = 0;
				} else {
					velocityX = 0;
				}
				mScrollThread = new Thread(this);
				mScrollThread.start();
			} else {
				if (downX - touchSlopX < x && x < downX + touchSlopX
					&& downY - touchSlopY < y && y < downY + touchSlopY) {
					VisibleDrawableLineData hitVisibleDrawableLineData = 
							TextData.this.getHitVisibleDrawableLineData(x, y);
					if (hitVisibleDrawableLineData != null) {
						mTextEditConfig.getTextEditControl().setCursorPosition(hitVisibleDrawableLineData);
					}
					drawCanvas();
					mOnSoftInputRequestListener.onStartRequest(TextData.this);
				}
			}
			return true;
		}

		/**
		 * Fling loop on the background thread: each frame scrolls by the speed, repaints through
		 * drawScrollDraw, cuts each component by scrollStep toward zero, snaps values inside (-2,
		 * 2) to 0, then sleeps out the rest of the 40 ms frame. Example: speed -10 scrolls -10,
		 * -8, -6, -4, -2, 30 px over 5 frames; a clamped doScroll ends it sooner.
		 */
		@Override
		public void run() {
			startScrollDraw(velocityX, velocityY);

			while (scrolling) {
				// 一定以上の時にスクロール描画する。
				Calendar calendar = Calendar.getInstance();
				long startTimeMills = calendar.getTimeInMillis();
				if (doScroll(velocityX, velocityY)) {
					drawScrollDraw(velocityX, velocityY);
					
					if (velocityX > 0) {
						velocityX -= scrollStep;
					} else if (velocityX < 0) {
						velocityX += scrollStep;
					}
					if (-scrollStep < velocityX && velocityX < scrollStep) {
						velocityX = 0.0f;
					}
					if (velocityY > 0) {
						velocityY -= scrollStep;
					} else if (velocityY < 0) {
						velocityY += scrollStep;
					}
					if (-scrollStep < velocityY && velocityY < scrollStep) {
						velocityY = 0.0f;
					}
					
					if (velocityX == 0 && velocityY == 0) {
						scrolling = false;
					} else {
						calendar = Calendar.getInstance();
						long endTimeMills = calendar.getTimeInMillis();
						long interval = endTimeMills - startTimeMills;
						if (interval < scrollIntervalMs) {
							try {
								Thread.sleep(scrollIntervalMs - interval);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					scrolling = false;
				}
			}
			stopScrollDraw();
		}

		/**
		 * Clearing the flag ends the loop after its current frame and join waits for that, so
		 * callers change state only once the thread has stopped drawing; if the join is
		 * interrupted the thread reference is kept.
		 */
		@Override
		public void stopScrolling() {
			scrolling = false;
			try {
				if (mScrollThread != null) {
					mScrollThread.join();
					mScrollThread = null;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Select-mode touch handling hands dragging to the control; a down the control does not accept
	 * ends the selection and returns to Edit mode.
	 */
	class SelectModeOnSpriteTouchListener implements OnSpriteTouchListener {
		@Override
		public boolean onDown(int x, int y) {
			boolean hit = mTextEditConfig.getTextEditControl().moveStart(x, y);
			if (!hit) {
				setMode(Mode.Edit);
				drawCanvas();
			}
			return hit;
		}

		@Override
		public boolean onMove(int x, int y) {
			// The rows of the last draw are passed so the control can map the finger to a
			// character; a repaint happens only when it reports a change.
			boolean moved = mTextEditConfig.getTextEditControl().moving(mVisibleDrawableLineDataList, x, y);
			if (moved) {
				drawCanvas();
			}
			return moved;
		}

		@Override
		public boolean onUp(int x, int y) {
			mTextEditConfig.getTextEditControl().moveEnd();
			return true;
		}

		@Override
		public boolean onLongTouch(int x, int y, VisibleDrawableLineData visibleDrawableLineData) {
			return false;
		}

		@Override
		public void stopScrolling() {
		}
	}
	
	/**
	 * Posts itself on handler to fire TIME ms (2 s) after a down. mStarting is true only while a
	 * post is pending, and run picks the listener for the mode current at firing time, so nothing
	 * happens if Select mode was entered meanwhile.
	 */
	class LongTouchRunnable implements Runnable {
		private static final int TIME = 2000;
		private int mX;
		private int mY;
		private VisibleDrawableLineData mVisibleDrawableLineData;
		private boolean mStarting;
		
		@Override
		public void run() {
			mStarting = false;
			OnSpriteTouchListener onSpriteTouchListener = touchListeners[getMode().ordinal()];
			onSpriteTouchListener.onLongTouch(mX, mY, mVisibleDrawableLineData);
		}
		
		/**
		 * The fields are stored before stop, which only removes the earlier post (clearing the
		 * control's selection if one was pending) and does not read them.
		 */
		public void start(int x, int y, VisibleDrawableLineData visibleDrawableLineData) {
			mX = x;
			mY = y;
			mVisibleDrawableLineData = visibleDrawableLineData;
			stop();
			handler.postDelayed(this, TIME);
			mStarting = true;
		}
		
		public void stop() {
			if (mStarting) {
				handler.removeCallbacks(this);
				mTextEditConfig.getTextEditControl().clearSelect();
			}
			mStarting = false;
		}
	}
	
	/**
	 * Called by setMode only when the mode actually changes.
	 */
	public interface OnModeChangeListener {
		void onModeChange(Mode mode);
	}
	
	/**
	 * Called after the off-screen bitmap has been repainted, with the target canvas from
	 * setCanvas; the fling thread calls it too.
	 */
	public interface OnUpdateCanvasListener {
		void onUpdateCanvas(Canvas canvas);
	}
	
	/**
	 * onStartRequest is called on a tap in Edit mode.
	 */
	public interface OnSoftInputRequestListener {
		void onStartRequest(TextData textData);
		void onStopRequest(TextData textData);
	}
	
	/**
	 * Consulted first for events with Ctrl held; returning true consumes the event.
	 */
	public interface OnCtlKeyListener {
		boolean onCtlKeyDown(KeyEvent keyEvent);
	}

	// 行の生データ
	private LinkedList<LineData> mLineDataList = new LinkedList<LineData>();

	/**
	 * Set by setConfig; it supplies metrics, paints, orientation and the TextEditControl, so most
	 * methods need it set.
	 */
	private TextEditConfig mTextEditConfig;
	
	// 描画オフスクリーン
	private Bitmap mOffScreenBitmap;
	private Canvas mOffScreenCanvas;
	
	// 制御用オフスクリーン
	Object offScreenLock;
	/**
	 * Scratch bitmap of the same size that drawScrollDraw uses to compose a shifted frame before
	 * copying it back.
	 */
	private Bitmap mWorkOffScreenBitmap;
	private Canvas mWorkOffScreenCanvas;
	
	/**
	 * Target canvas from setCanvas, handed to OnUpdateCanvasListener and filled by flashOffScreen.
	 */
	private Canvas mCanvas;
	private Rect mCanvasRect;
	
	/**
	 * Runs LongTouchRunnable on the thread it belongs to; given to the constructor.
	 */
	Handler handler;

	OnSpriteTouchListener[] touchListeners;
	
	// カレントフレームの範囲
	private RectF mViewRect;
	/**
	 * Scroll origin relative to mViewRect's top-left corner; getDrawPoint adds that corner to get
	 * the canvas position of the first row.
	 */
	private PointF mDrawPoint;
	// カレントDrawableLineDataList
	private LinkedList<VisibleDrawableLineData> mVisibleDrawableLineDataList;
	// 変換中
	LineData composingLine = null;

	// 行番号用のCharData
	CharData lineNumberChars[];
	/**
	 * Gutter size in character cells: with a text width of 20 px the gutter is 40 px wide, or two
	 * text heights tall in vertical mode.
	 */
	int lineNumberColumns = 2;
	
	// キーコード->キャラクタ変換
	KeyCharacterMap keyCharacterMap;
	
	// 選択
	private Mode mMode = Mode.Edit;
	
	// 長押しからの範囲選択切り替え
	LongTouchRunnable longTouchRunnable;
	
	// スクロール描画
	RectF scrollBaseRect;
	/**
	 * Set by startScrollDraw for one fling: the base view, the strip exposed at the leading edge,
	 * and that strip stretched to the canvas edge so the gutter is repainted too.
	 */
	RectF scrollClipRect;
	RectF scrollDirtyRect;
	
	// リスナー
	private OnModeChangeListener mOnModeChangeListener;
	private OnUpdateCanvasListener mOnUpdateCanvasListener;
	private OnSoftInputRequestListener mOnSoftInputRequestListener;
	private OnCtlKeyListener mOnCtlKeyListener;

	/**
	 * Builds only empty state and helpers; the config stays null until setConfig, which must
	 * follow before text can be set or drawn. The key map is the virtual keyboard's, used to turn
	 * key codes into characters.
	 */
	public TextData(Handler handler) {
		mCanvasRect = new Rect(0, 0, 0, 0);
		mViewRect = new RectF();
		mDrawPoint = new PointF(0, 0);
		mVisibleDrawableLineDataList = new LinkedList<VisibleDrawableLineData>();
		lineNumberChars = new CharData[10];
		touchListeners = new OnSpriteTouchListener[] {new EditModeOnSpriteTouchListener(), new SelectModeOnSpriteTouchListener()};
		longTouchRunnable = new LongTouchRunnable();
		keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		
		
		this.handler = handler;
		offScreenLock = new Object();
	}

	/**
	 * The gutter is taken off the top in vertical mode and off the left otherwise, and only when
	 * line numbers have a paint. Example: a 480x800 canvas in horizontal mode with text width 20
	 * gives a view of (40,0)-(480,800).
	 */
	private void calculateViewRect(int canvasWidth, int canvasHeight) {
		mViewRect.left = 0;
		mViewRect.top = 0;
		mViewRect.right = canvasWidth;
		mViewRect.bottom = canvasHeight;
		if (mTextEditConfig.mLineNumberPaint != null) {
			if (mTextEditConfig.isVertical()) {
				mViewRect.top += mTextEditConfig.getTextHeight() * lineNumberColumns;
			} else {
				mViewRect.left += mTextEditConfig.getTextWidth() * lineNumberColumns;
			}
		}
	}
	
	/**
	 * Splits on line feeds and rebuilds every line; the cursor goes back to the first line.
	 */
	private void doCreateDrawableLineDataList(String string) {
		StringUtil stringUtil = new StringUtil(string);
		ArrayList<StringUtil> stringList = stringUtil.split(CharData.CHAR_LF);
		doCreateDrawableLineDataList(stringList);
	}
	
	// 最終行もスプリット対象範囲だが、最終行は終端記号のみの行になるので動作に影響ない。
	private void doCreateDrawableLineDataList(ArrayList<StringUtil> stringList) {
		// When the last piece ends with a line feed followed by the end mark, the end mark is
		// moved into a new final piece of its own, so text ending in a newline gets an empty last
		// line holding only the end mark.
		if (stringList.size() > 0) {
			StringUtil lastString = stringList.get(stringList.size() - 1);
			if (lastString.size() >= 2 && 
					lastString.atChar(lastString.size() - 1) == CharData.CHAR_EOF && 
					lastString.atChar(lastString.size() - 2) == CharData.CHAR_LF) {
				lastString.deleteChar(lastString.size() - 1);
				lastString = new StringUtil();
				lastString.add(CharData.CHAR_EOF);
				stringList.add(lastString);
			}
		}
		
		// The control gets the canvas less the gutter, but only once the canvas has a real size;
		// before setCanvas the empty rect is passed unchanged.
		Rect canvasRect = new Rect(mCanvasRect);
		if (mTextEditConfig.mLineNumberPaint != null && 
				canvasRect.right > 0 && canvasRect.bottom > 0) {
			if (mTextEditConfig.isVertical()) {
				canvasRect.top += mTextEditConfig.getTextHeight() * lineNumberColumns;
			} else {
				canvasRect.left += mTextEditConfig.getTextWidth() * lineNumberColumns;
			}
		}
		mTextEditConfig.getTextEditControl().onSetDrawableLineSize(canvasRect);
		
		synchronized (TextData.this) {
			mLineDataList.clear();
			for (int i = 0; i < stringList.size(); i++) {
				LineData lineData = new LineData(mTextEditConfig, stringList.get(i).toString());
				mLineDataList.add(lineData);
			}
			mDrawPoint = mTextEditConfig.getTextEditControl().onCreateDrawPoint(new Rect(mCanvasRect));
			LineData firstLineData = mLineDataList.get(0);
			mTextEditConfig.getTextEditControl().initCursor(firstLineData, mDrawPoint);
		}
	}
	
	/**
	 * Fixes the rectangles for a fling from its starting speed, its largest step since run only
	 * shrinks it. A zero dX means vertical movement: a negative dY exposes a strip of height -dY
	 * at the bottom, otherwise at the top. Example: view (40,0)-(480,800) and dY -10 give dirty
	 * (40,790)-(480,800) and clip (0,790)-(480,800).
	 */
	public void startScrollDraw(float dX, float dY) {
		stopScrollDraw();
		
		scrollBaseRect = new RectF(mViewRect.left, mViewRect.top, mViewRect.right, mViewRect.bottom);
		if (dX == 0) {
			if (dY < 0) {
				scrollDirtyRect = new RectF(mViewRect.left, mViewRect.bottom + dY, mViewRect.right, mViewRect.bottom);
			} else {
				scrollDirtyRect = new RectF(mViewRect.left, mViewRect.top, mViewRect.right, mViewRect.top + dY);
			}
			scrollClipRect = new RectF(0, scrollDirtyRect.top, scrollDirtyRect.right, scrollDirtyRect.bottom);
		} else {
			if (dX < 0) {
				scrollDirtyRect = new RectF(mViewRect.right + dX, mViewRect.top, mViewRect.right, mViewRect.bottom);
			} else {
				scrollDirtyRect = new RectF(mViewRect.left, mViewRect.top, mViewRect.left + dX, mViewRect.bottom);
			}
			scrollClipRect = new RectF(scrollDirtyRect.left, 0, scrollDirtyRect.right, scrollDirtyRect.bottom);
		}
	}
	
	public void stopScrollDraw() {
	}
	
	/**
	 * Runs on the fling thread under the instance lock and then offScreenLock, in that order. It
	 * paints the exposed strip into the scratch bitmap, then draws the previous frame shifted by
	 * (dX, dY) over it; the shifted copy leaves the last |dX| or |dY| pixels at the leading edge
	 * untouched, so the fresh rows survive. The result is copied back to the main bitmap and the
	 * listener is told outside the locks.
	 */
	public void drawScrollDraw(float dX, float dY) {
		synchronized (TextData.this) {
		synchronized (offScreenLock) {
			mWorkOffScreenCanvas.save();
			mWorkOffScreenCanvas.clipRect(scrollClipRect);
			drawCanvasImp(mWorkOffScreenCanvas, scrollBaseRect, scrollDirtyRect, scrollClipRect);
			mWorkOffScreenCanvas.restore();
			
			mWorkOffScreenCanvas.drawBitmap(mOffScreenBitmap, dX, dY, null);

			mOffScreenCanvas.drawBitmap(mWorkOffScreenBitmap, 0, 0, null);
		}
		}
		
		mOnUpdateCanvasListener.onUpdateCanvas(mCanvas);
	}
	
	/**
	 * Both bitmaps are sized to the view's right and bottom, which equal the full canvas size
	 * since the gutter only moves left or top; RGB_565 has no alpha channel. With a zero size none
	 * are made and drawCanvas does nothing.
	 */
	private void createOffScreen() {
		freeOffScreen();

		synchronized (offScreenLock) {
			if (mViewRect.right > 0 && mViewRect.bottom > 0) {
				mOffScreenBitmap = Bitmap.createBitmap((int) mViewRect.right, (int) mViewRect.bottom, Bitmap.Config.RGB_565);
				mOffScreenCanvas = new Canvas(mOffScreenBitmap);
				
				mWorkOffScreenBitmap = Bitmap.createBitmap((int) mViewRect.right, (int) mViewRect.bottom, Bitmap.Config.RGB_565);
				mWorkOffScreenCanvas = new Canvas(mWorkOffScreenBitmap);
			}
		}
	}
	
	/**
	 * Recycles under offScreenLock so a composition in drawScrollDraw cannot use a recycled
	 * bitmap; the canvases are dropped along with them.
	 */
	private void freeOffScreen() {
		synchronized (offScreenLock) {
			if (mWorkOffScreenCanvas != null) {
				mWorkOffScreenCanvas = null;
			}
			if (mWorkOffScreenBitmap != null) {
				mWorkOffScreenBitmap.recycle();
				mWorkOffScreenBitmap = null;
			}
			
			if (mOffScreenCanvas != null) {
				mOffScreenCanvas = null;
			}
			if (mOffScreenBitmap != null) {
				mOffScreenBitmap.recycle();
				mOffScreenBitmap = null;
			}
		}
	}
	
	/**
	 * Walks every row, drawing those whose start lies near viewRect but painting text only for
	 * rows near dirtyRect; each row processed is recorded in mVisibleDrawableLineDataList for hit
	 * tests. Rows before the window only advance the start point by one cell each, x decreasing in
	 * vertical mode and y increasing otherwise.
	 */
	private void drawCanvasImp(Canvas canvas, RectF viewRect, RectF dirtyRect, RectF clipRect) {
		synchronized (this) {
			TextEditControl textEditControl = mTextEditConfig.getTextEditControl();
			
			boolean vertical = mTextEditConfig.isVertical();
	
			float cw = mTextEditConfig.getTextWidthWithPadding();
			float ch = mTextEditConfig.getTextHeightWithPadding();
			
			// 表示範囲を基準にした描画対象範囲。
			float viewRight = viewRect.right + cw;
			// Resulting bounds: drawTop = top - ch, drawBottom = bottom, drawLeft = left - cw and
			// drawRight = right + 2cw; the dirty bounds are widened the same way, so a row
			// starting up to a cell before an edge is still handled.
			float viewBottom = viewRect.bottom - ch;
			float drawTop = viewRect.top - ch;
			float drawBottom = viewBottom + ch;
			float drawLeft = viewRect.left - cw;
			float drawRight = viewRight + cw;
			// 再描画範囲を基準にした実描画範囲。
			float dirtyTop = dirtyRect.top - ch;
			float dirtyBottom = dirtyRect.bottom - ch + ch;
			float dirtyLeft = dirtyRect.left - cw;
			float dirtyRight = dirtyRect.right + cw + cw;
	
			// クリッピング。クリアする。
			canvas.drawRect(clipRect, mTextEditConfig.mNoActiveLinePaint);
			
			// 現在のDrawableLineDataList
			mVisibleDrawableLineDataList.clear();
			
			// 基準点は行の開始地点。上下の余白を考慮して描画開始点も別途取得。
			PointF lineStartPoint = getDrawPoint();
			// lineNextPoint is updated only after each processed row, so from the second processed
			// row on it holds the start of the current row.
			PointF lineNextPoint = new PointF(lineStartPoint.x, lineStartPoint.y);

			// 行の描画。
			// 範囲外になるまで。
			boolean beforeScrollRenzochu = false;
			// renzochu fields hold the composing-text rows that did not fit after the cursor; one
			// is drawn at the start of each following text row. beforeScrollRenzochu becomes true
			// at the first row inside the draw bounds and stays true. Example: ch 30, view 0-600,
			// start y -95: rows at -95, -65 and -35 are skipped, -5 through 595 are drawn, and the
			// row at 625 ends the loop.
			int renzochuLineIndex = 0;
			LinkedList<DrawableLineData> renzochuDrawableLineDataList = null;
			PointF cursorPoint = null;
			int lineDataPosition = -1;
			lineLoop:
			for (Iterator<LineData> iterator = mLineDataList.iterator(); iterator.hasNext();) {
				LineData lineData = iterator.next();
				lineDataPosition++;
				
				LinkedList<DrawableLineData> drawableLineDataList = lineData.getDrawableLineData();
				int drawableLineDataPosition = -1;
				for (Iterator<DrawableLineData> drawableIterator = drawableLineDataList.iterator(); drawableIterator.hasNext();) {
					DrawableLineData drawableLineData = drawableIterator.next();
					drawableLineDataPosition++;
					
					if (!beforeScrollRenzochu) {
						if (vertical) {
							if (drawLeft <= lineStartPoint.x && lineStartPoint.x <= drawRight) {
								beforeScrollRenzochu = true;
							}
						} else {
							if (drawTop <= lineStartPoint.y && lineStartPoint.y <= drawBottom) {
								beforeScrollRenzochu = true;
							}
						}
					}
					if (beforeScrollRenzochu) {
						boolean afterScrollRenzochu = false;
						if (vertical) {
							if (dirtyLeft <= lineStartPoint.x && lineStartPoint.x <= dirtyRight) {
								afterScrollRenzochu = true;
							}
						} else {
							if (dirtyTop <= lineStartPoint.y && lineStartPoint.y <= dirtyBottom) {
								afterScrollRenzochu = true;
							}
						}
						
						if (vertical) {
							if (lineStartPoint.x < drawLeft) {
								break lineLoop;
							}
						} else {
							if (drawBottom < lineStartPoint.y) {
								break lineLoop;
							}
						}

						// Attributes are reset before the control reapplies selection and mark for
						// this row's line and row index.
						drawableLineData.clearAttribute();
						// 選択反転。
						textEditControl.onPreDrawSelect(lineDataPosition, drawableLineDataPosition, drawableLineData);
						// マーク反転。
						textEditControl.onPreDrawMark(lineDataPosition, drawableLineDataPosition, drawableLineData);
						
						if (mTextEditConfig.mLineNumberPaint != null && 
								drawableLineDataPosition == 0 && afterScrollRenzochu) {
							if (vertical) {
								float adjustedY = lineStartPoint.y - mTextEditConfig.getLineNumberLineWidth();
								PointF adjustedPoint = new PointF(lineStartPoint.x, adjustedY);
								int remaining = lineDataPosition + 1;
								do {
									int quotient = remaining / 10;
									int digit = remaining - quotient * 10;
									adjustedPoint.y -= lineNumberChars[digit].getHeight();
									lineNumberChars[digit].draw(canvas, adjustedPoint);
									remaining = quotient;
								} while (remaining != 0);
							} else {
								float adjustedX = lineStartPoint.x - mTextEditConfig.getLineNumberLineWidth();
								PointF adjustedPoint = new PointF(adjustedX, lineStartPoint.y);
								int remaining = lineDataPosition + 1;
								do {
									int quotient = remaining / 10;
									int digit = remaining - quotient * 10;
									adjustedPoint.x -= lineNumberChars[digit].getWidth();
									lineNumberChars[digit].draw(canvas, adjustedPoint);
									remaining = quotient;
								} while (remaining != 0);
							}
						}
						
						// Each processed row is recorded, including rows outside the dirty strip,
						// with character index 0 and the row's start point.
						mVisibleDrawableLineDataList.add(new VisibleDrawableLineData(lineDataPosition, lineData, 
								drawableLineDataPosition, drawableLineData, 0, lineStartPoint));
						
						// 描画。
						if (afterScrollRenzochu) {
							// A non-null return marks this as the cursor row; the point is where
							// composing text starts and is later given to the control as the
							// cursor's draw point.
							cursorPoint = drawableLineData.draw(canvas, mTextEditConfig.mTextPaint, lineStartPoint);
						} 

						// Composing text is laid out from the cursor only the first time a cursor
						// point appears in this pass, before any overflow rows exist.
						LineData composingLineData;
						if (cursorPoint != null && (composingLineData = composingLine) != null
								&& renzochuDrawableLineDataList == null) {
							// 制限付きの描画。
							LinkedList<DrawableLineData> drawableList = composingLineData.getDrawableLineData();
							// restSize is the room from the cursor to the view's far edge: bottom
							// - y when vertical, right - x otherwise. The loop makes one pass at
							// most: a single row that fit ends it, and otherwise the rest of the
							// text of all its rows is rewrapped into a new LineData whose rows
							// overflow onto the following text rows.
							for (int i = 0; i < drawableList.size(); i++) {
								DrawableLineData composingDrawableLineData = drawableList.get(i);
								composingDrawableLineData.setChanging(0, -1, true);
								float restSize = 0;
								if (vertical) {
									restSize = viewBottom - cursorPoint.y + ch;
								} else {
									restSize = viewRight - cursorPoint.x - cw;
								}
								int drawed = composingDrawableLineData.drawLimitSize(canvas, mTextEditConfig.mTextPaint, cursorPoint, restSize);
								// 全部描画してしまい、もう残ってないなら終了
								if (drawed == composingDrawableLineData.getCharCount() &&
										drawableList.size() <= 1) {
									continue;
								}
								String restString = composingDrawableLineData.getString(drawed + 1);
								for (int j = 1; j < drawableList.size(); j++) {
									composingDrawableLineData = drawableList.get(j);
									restString += composingDrawableLineData.getString();
								}
								LineData renzochuLineData = new LineData(mTextEditConfig, restString);
								renzochuDrawableLineDataList = renzochuLineData.getDrawableLineData();
								renzochuLineIndex = 0;
								break;
							}
						} else if (renzochuDrawableLineDataList != null
								&& renzochuLineIndex < renzochuDrawableLineDataList.size()) {
							// Each later text row gets the next overflow row of composing text
							// drawn at its start, over the text already drawn there.
							DrawableLineData composingDrawableLineData = renzochuDrawableLineDataList.get(renzochuLineIndex);
							// すべて描画しなければならない。
							composingDrawableLineData.setChanging(0, -1, true);
							composingDrawableLineData.draw(canvas, mTextEditConfig.mTextPaint, lineStartPoint);
							renzochuLineIndex++;
						}
						
						// Advances one cell to the next row's start: leftward when vertical,
						// downward otherwise.
						if (vertical) {
							lineStartPoint.x -= cw;
						} else {
							lineStartPoint.y += ch;
						}
						
						// The optional guide spans the whole view: vertical mode draws it at
						// lineNextPoint.x, horizontal mode at the already advanced y, the bottom
						// edge of the cursor row. cursorPoint is then cleared, which also lets
						// later rows draw the composing overflow.
						if (cursorPoint != null) {
							textEditControl.setCursorDrawPoint(cursorPoint);
							if (mTextEditConfig.mCursorLineShow) {
								if (vertical) {
									float startY = 0;
									float endY = viewRect.bottom + viewRect.top;
									canvas.drawLine(lineNextPoint.x, startY, lineNextPoint.x, endY, mTextEditConfig.mActiveLinePaint);
								} else {
									float startX = 0;
									float endX = viewRect.right + viewRect.left;
									canvas.drawLine(startX, lineStartPoint.y, endX, lineStartPoint.y, mTextEditConfig.mActiveLinePaint);
								}
							}
							cursorPoint = null;
						}
						
						lineNextPoint.set(lineStartPoint.x, lineStartPoint.y);
					} else {
						// 描画せず、カーソルポイントの更新のみ。
						if (vertical) {
							lineStartPoint.x -= cw;
						} else {
							lineStartPoint.y += ch;
						}
					}
				}
			}
			
			// 残り分を描画
			if (renzochuDrawableLineDataList != null) {
				// Overflow rows still left when the text ends are drawn past the last row.
				for ( ; renzochuLineIndex < renzochuDrawableLineDataList.size(); renzochuLineIndex++) {
					DrawableLineData composingDrawableLineData = renzochuDrawableLineDataList.get(renzochuLineIndex);
					// すべて描画しなければならない。
					composingDrawableLineData.setChanging(0, -1, true);
					composingDrawableLineData.draw(canvas, mTextEditConfig.mTextPaint, lineStartPoint);
					if (vertical) {
						lineStartPoint.x -= cw;
					} else {
						lineStartPoint.y += ch;
					}
				}
			}

			// Gutter separator: a line along the view's top edge when vertical, along its left
			// edge otherwise.
			if (mTextEditConfig.mLineNumberPaint != null) {
				if (vertical) {
					float startX = viewRect.left;
					float startY = viewRect.top;
					float endX = viewRect.right;
					float endY = viewRect.top;
					canvas.drawLine(startX, startY, endX, endY, mTextEditConfig.mLineNumberPaint);
				} else {
					float startX = viewRect.left;
					float startY = viewRect.top;
					float endX = viewRect.left;
					float endY = viewRect.bottom;
					canvas.drawLine(startX, startY, endX, endY, mTextEditConfig.mLineNumberPaint);
				}
			}
			
			// Selection overlays come last so they lie on top of the text.
			textEditControl.onDrawSelect(canvas);
		}
		
	}
	
	/**
	 * Full repaint: the whole view is both draw and dirty area, and the clip starts at the canvas
	 * origin so the gutter is cleared too. Does nothing until createOffScreen has made the bitmap.
	 */
	public void drawCanvas() {
		if (mOffScreenCanvas != null) {
			Calendar.getInstance().getTimeInMillis();
			RectF viewRect = new RectF(mViewRect.left, mViewRect.top, mViewRect.right, mViewRect.bottom);
			drawCanvasImp(mOffScreenCanvas, viewRect, viewRect, new RectF(0, 0, mViewRect.right, mViewRect.bottom));
			mOnUpdateCanvasListener.onUpdateCanvas(mCanvas);
		}
	}
	
	/**
	 * Copies the last frame to the target canvas while holding the instance lock, which
	 * drawCanvasImp also holds while painting, so a full repaint is not copied half done.
	 */
	public void flashOffScreen() {
		synchronized (TextData.this) {
			mCanvas.drawBitmap(mOffScreenBitmap, 0, 0, null);
		}
	}
	
	/**
	 * Recreates both bitmaps for the new size, gives the control the text area without the gutter
	 * (a 480-wide canvas with a 40 px gutter gives 440), scrolls the cursor into view and, when a
	 * selection exists, rebuilds its ends from the characters' select flags because the old
	 * positions no longer match.
	 */
	public void setCanvas(Canvas canvas, Rect canvasRect, int w, int h) {
		synchronized (TextData.this) {
			mCanvas = canvas;
			mCanvasRect = canvasRect;
			calculateViewRect(w, h);
			
			createOffScreen();
			
			mTextEditConfig.getTextEditControl().onChangeCanvasRect(mLineDataList, new Rect(0, 0, (int)(mViewRect.right - mViewRect.left), (int)(mViewRect.bottom - mViewRect.top)));
			scrollToInRect();
			if (mTextEditConfig.getTextEditControl().isSelecting()) {
				reCalculationSelect();
			}
		}
	}
	
	public int getCursorPosition() {
		return mTextEditConfig.getTextEditControl().getCursorPosition(mLineDataList);
	}
	
	/**
	 * Walks every character in text order, tracking its position from mDrawPoint one character
	 * size at a time, and records the first and last selected character of the first selected run.
	 * At the first unselected character after that run the control receives both ends and the walk
	 * stops. At each row end the position moves one row on and back to the view's top (vertical)
	 * or left edge (horizontal).
	 */
	private void reCalculationSelect() {
		CharData selectStopCharData = null;
		VisibleDrawableLineData selectStartVisibleDrawableLineData = null;
		VisibleDrawableLineData selectStopVisibleDrawableLineData = null;
		CharData selectStartCharData = null;
		
		PointF selectStartPoint = null;
		PointF selectStopPoint = null; 
		PointF currentPoint = new PointF(mDrawPoint.x, mDrawPoint.y);
		
		for (int lineDataListIdx = 0; lineDataListIdx < mLineDataList.size(); lineDataListIdx++) {
			LineData lineData = mLineDataList.get(lineDataListIdx);
			// 各行につき、0から配置。
			LinkedList<DrawableLineData> drawableLineDatas = lineData.getDrawableLineData();
			for (int drawableLineDataIdx = 0; drawableLineDataIdx < drawableLineDatas.size(); drawableLineDataIdx++) {
				DrawableLineData drawableLineData = drawableLineDatas.get(drawableLineDataIdx);
				for (int charDataIdx = 0; charDataIdx < drawableLineData.getCharCount(); charDataIdx++) {
					CharData charData = drawableLineData.getCharData(charDataIdx);
					if (charData.isSelect()) {
						if (selectStartCharData == null) {
							selectStartPoint = new PointF(currentPoint.x, currentPoint.y);
							selectStartVisibleDrawableLineData = new VisibleDrawableLineData(
									lineDataListIdx, lineData, drawableLineDataIdx, drawableLineData, charDataIdx, currentPoint);
							selectStopPoint = new PointF(currentPoint.x, currentPoint.y);
							selectStopVisibleDrawableLineData = new VisibleDrawableLineData(
									lineDataListIdx, lineData, drawableLineDataIdx, drawableLineData, charDataIdx, currentPoint);
							selectStartCharData = charData;
							selectStopCharData = charData;
						} else {
							selectStopPoint = new PointF(currentPoint.x, currentPoint.y);
							selectStopVisibleDrawableLineData = new VisibleDrawableLineData(
									lineDataListIdx, lineData, drawableLineDataIdx, drawableLineData, charDataIdx, currentPoint);
							selectStopCharData = charData;
						}
					} else {
						if (selectStartCharData != null && selectStopCharData != null) {
							mTextEditConfig.getTextEditControl().createSelectStart(selectStartPoint, selectStartCharData, 
									selectStartVisibleDrawableLineData);
							mTextEditConfig.getTextEditControl().createSelectStop(selectStopPoint, selectStopCharData, 
									selectStopVisibleDrawableLineData);
							return;
						}
					}
					if (mTextEditConfig.isVertical()) {
						currentPoint.y += charData.getHeight();
					} else {
						currentPoint.x += charData.getWidth();
					}
				}
				if (mTextEditConfig.isVertical()) {
					currentPoint.x -= mTextEditConfig.getTextWidthWithPadding();
					currentPoint.y = mViewRect.top;
				} else {
					currentPoint.x = mViewRect.left;
					currentPoint.y += mTextEditConfig.getTextHeightWithPadding();
				}
			}
		}
	}

	/**
	 * Stops the fling before freeing the bitmaps so the fling thread cannot draw into them, then
	 * drops every reference; the object cannot be used afterwards.
	 */
	public void cleanUp() {
		stopProcess();
		
		freeOffScreen();

		synchronized (TextData.this) {
			mCanvas = null;
			mCanvasRect = null;

			mViewRect = null;
			mDrawPoint = null;

			for (int i = 0; i < mVisibleDrawableLineDataList.size(); i++) {
				VisibleDrawableLineData visibleDrawableLineData = mVisibleDrawableLineDataList.get(i);
				visibleDrawableLineData.cleanUp();
			}
			mVisibleDrawableLineDataList.clear();
			mVisibleDrawableLineDataList = null;
			
			lineNumberChars = null;
			
			touchListeners = null;
			longTouchRunnable = null;
			keyCharacterMap = null;
			mOnCtlKeyListener = null;
			mOnModeChangeListener = null;
			mOnUpdateCanvasListener = null;
			mOnSoftInputRequestListener = null;
			
			for (int i = 0; i < mLineDataList.size(); i++) {
				LineData lineData = mLineDataList.get(i);
				lineData.cleanUp();
			}
			mLineDataList.clear();
			mLineDataList = null;
			mTextEditConfig = null;

			handler = null;
		}
	}

	/**
	 * Shifts the scroll origin by the offset the control reports for bringing the cursor into
	 * view; after cleanUp the draw point is null and nothing happens.
	 */
	public void scrollToInRect() {
		synchronized (TextData.this) {
			if (mDrawPoint != null) {
				PointF distance = measureDistanceCursorInVisibleRect();
				mDrawPoint.x += distance.x;
				mDrawPoint.y += distance.y;
			}
		}
	}
	
	/**
	 * Offers each row in turn, with its line and row index, to the control and returns the first
	 * non-null offset it gives.
	 */
	private PointF measureDistanceCursorInVisibleRect() {
		PointF distance = new PointF(0, 0);
		PointF point = new PointF(mDrawPoint.x, mDrawPoint.y);

		int lineDataPosition = -1;
		for (Iterator<LineData> iterator = mLineDataList.iterator(); iterator.hasNext();) {
			LineData lineData = iterator.next();
			lineDataPosition++;
			
			LinkedList<DrawableLineData> drawableLineDataList = lineData.getDrawableLineData();
			int drawableLineDataPosition = -1;
			for (Iterator<DrawableLineData> drawableIterator = drawableLineDataList.iterator(); drawableIterator.hasNext();) {
				DrawableLineData drawableLineData = drawableIterator.next();
				drawableLineDataPosition++;

				distance = mTextEditConfig.getTextEditControl().measureDistanceCursorInVisibleRect(lineDataPosition, drawableLineDataPosition, 
						point, drawableLineData, mViewRect);
				if (distance != null) {
					return distance;
				}
			}
		}
		return distance;
	}
	
	/**
	 * Finds the far end of the text relative to the view. Vertical: x steps one column for every
	 * row but the last, giving the last row's start, minus the view's left. Horizontal: y steps
	 * one row height for every row, giving the last row's bottom, minus the view's bottom.
	 * Example: 30 rows of 20 px with y at -100 and bottom 500 gives 0, so no further upward
	 * scroll.
	 */
	private PointF measureDistanceEndCursorInVisibleRect() {
		PointF distance = new PointF(0, 0);
		PointF endPoint = new PointF(mDrawPoint.x, mDrawPoint.y);

		float cw = mTextEditConfig.getTextWidthWithPadding();
		float ch = mTextEditConfig.getTextHeightWithPadding();
		
		int lineDataPosition = -1;
		for (Iterator<LineData> iterator = mLineDataList.iterator(); iterator.hasNext();) {
			LineData lineData = iterator.next();
			lineDataPosition++;

			LinkedList<DrawableLineData> drawableLineDataList = lineData.getDrawableLineData();
			int drawableLineDataListSize = drawableLineDataList.size();
			for (int i = 0; i < drawableLineDataListSize; i++) {
				if (mTextEditConfig.isVertical()) {
					if (lineDataPosition != mLineDataList.size() - 1 || i != drawableLineDataListSize - 1) {
						endPoint.x -= cw;
					}
				} else {
					if (lineDataPosition == mLineDataList.size() - 1 && i == drawableLineDataListSize - 1) {
						endPoint.y += ch;
					} else {
						endPoint.y += ch;
					}
				}
			}
		}
		
		endPoint.x -= mViewRect.left;
		endPoint.y -= mViewRect.bottom;
		distance.set(endPoint.x, endPoint.y);
		return distance;
	}
	
	public void buildMemory() {
		createOffScreen();
	}
	
	public void freeMemory() {
		freeOffScreen();
	}
	
	/**
	 * Returns a new point so callers such as drawCanvasImp can advance it without moving
	 * mDrawPoint.
	 */
	private PointF getDrawPoint() {
		return new PointF(mDrawPoint.x + mViewRect.left, mDrawPoint.y + mViewRect.top);
	}
	
	public int undoCount() {
		return mTextEditConfig.getTextEditControl().execUndoCount();
	}
	
	/**
	 * Searches the rows recorded by the last draw for the one whose band, from its start to one
	 * cell further across rows, holds the touch. The distance along the row is measured from the
	 * view's top or left edge, and a -1 from the lookup becomes the row's last character. The
	 * returned copy carries that character's index and point; null means no recorded row matched.
	 */
	@Override
	public VisibleDrawableLineData getHitVisibleDrawableLineData(int x, int y) {
		synchronized (TextData.this) {
			for (int i = 0; i < mVisibleDrawableLineDataList.size(); i++) {
				VisibleDrawableLineData visibleDrawableLineData = mVisibleDrawableLineDataList.get(i);
				DrawableLineData drawableLineData = visibleDrawableLineData.mDrawableLineData;
				PointF point = visibleDrawableLineData.mDrawPoint;
				if (mTextEditConfig.isVertical()) {
					float cw = mTextEditConfig.getTextWidthWithPadding();
					if (point.x <= x && x <= point.x + cw) {
						int dx = (int) (y - mViewRect.top);
						int hitIndex = drawableLineData.getCharDataIndexFromDx(dx);
						// 右端を許容
						if (hitIndex == -1) {
							hitIndex = drawableLineData.getCharCount() - 1;
						}
						VisibleDrawableLineData hitVisibleDrawableLineData = new VisibleDrawableLineData(visibleDrawableLineData);
						hitVisibleDrawableLineData.mCharDataPosition = hitIndex;
						float offset = visibleDrawableLineData.mDrawableLineData.getOffset(hitIndex);
						hitVisibleDrawableLineData.mDrawPoint = new PointF(point.x, point.y + offset);
						return hitVisibleDrawableLineData;
					}
				} else {
					float ch = mTextEditConfig.getTextHeightWithPadding();
					if (point.y <= y && y <= point.y + ch) {
						int dx = (int) (x - mViewRect.left);
						int hitIndex = drawableLineData.getCharDataIndexFromDx(dx);
						// 右端を許容
						if (hitIndex == -1) {
							hitIndex = drawableLineData.getCharCount() - 1;
						}
						VisibleDrawableLineData hitVisibleDrawableLineData = new VisibleDrawableLineData(visibleDrawableLineData);
						hitVisibleDrawableLineData.mCharDataPosition = hitIndex;
						float offset = visibleDrawableLineData.mDrawableLineData.getOffset(hitIndex);
						hitVisibleDrawableLineData.mDrawPoint = new PointF(point.x + offset, point.y);
						return hitVisibleDrawableLineData;
					}
				}
			}
			return null;
		}
	}
	
	// 先頭からの文字位置を返す。
	private int getPositionFromTop(VisibleDrawableLineData visibleDrawableLineData) {
		// 最初からカレントまでの合計
		int count = 0;
		for (int i = 0; i < visibleDrawableLineData.mLineDataPosition; i++) {
			LineData lineData = mLineDataList.get(i);
			LinkedList<DrawableLineData> drawableLineDatas = lineData.getDrawableLineData();
			for (int j = 0; j < drawableLineDatas.size(); j++) {
				DrawableLineData drawableLineData = drawableLineDatas.get(j);
				count += drawableLineData.getCharCount();
			}
		}
		LineData currentLineData = mLineDataList.get(visibleDrawableLineData.mLineDataPosition);
		LinkedList<DrawableLineData> currentDrawableLineDatas = currentLineData.getDrawableLineData();
		for (int i = 0; i < visibleDrawableLineData.mDrawableLineDataPosition; i++) {
			DrawableLineData drawableLineData = currentDrawableLineDatas.get(i);
			count += drawableLineData.getCharCount();
		}
		count += visibleDrawableLineData.mCharDataPosition;
		return count;
	}
	
	
	/**
	 * Rebuilds every line from text, returns to Edit mode with the cursor at position 0, and
	 * resets the scroll origin after setCursorPosition so the view starts at the top even if that
	 * call scrolled.
	 */
	public void setText(String text) {
		// 必ず文末は終端であるようにする。
		text += CharData.CHAR_EOF;
		
		doCreateDrawableLineDataList(text);

		setCursorPosition(0);
		mDrawPoint = mTextEditConfig.getTextEditControl().onCreateDrawPoint(new Rect(mCanvasRect));
		
		drawCanvas();
	}
	
	/**
	 * Changes the caller's list: an empty list gets one line holding only the end mark, otherwise
	 * the end mark is appended to the last element.
	 */
	public void setText(ArrayList<StringUtil> stringUtilList) {
		if (stringUtilList.size() == 0) {
			StringUtil nullStringUtil = new StringUtil();
			nullStringUtil.add(CharData.CHAR_EOF);
			stringUtilList.add(nullStringUtil);
		} else {
			stringUtilList.get(stringUtilList.size() - 1).add(CharData.CHAR_EOF);
		}
		
		doCreateDrawableLineDataList(stringUtilList);
		setCursorPosition(0);
		mDrawPoint = mTextEditConfig.getTextEditControl().onCreateDrawPoint(new Rect(mCanvasRect));
		drawCanvas();
	}
	
	/**
	 * Joins all line strings and drops the final character, the end mark that both setText methods
	 * add.
	 */
	public String getText() {
		String text = "";
		for (int i = 0; i < mLineDataList.size(); i++) {
			LineData lineData = mLineDataList.get(i);
			text += lineData.getString();
		}
		text = text.substring(0, text.length() - 1);
		return text;
	}
	
	public String getLineString(int lineNum) {
		return mLineDataList.get(lineNum).getString();
	}
	
	/**
	 * Counts logical lines, including the final line holding only the end mark when the text ends
	 * with a line feed.
	 */
	public int getLineCount() {
		return mLineDataList.size();
	}
	
	/**
	 * No repaint here; the Ctrl+Z path in sendKeyEvent calls drawCanvas after it.
	 */
	public void undo() {
		mTextEditConfig.getTextEditControl().execUndo(mLineDataList);
	}

	public void clearUndo() {
		mTextEditConfig.getTextEditControl().clearUndo();
	}
	
	/**
	 * The selection is dropped first so the cursor moves in Edit mode; a repaint comes only from
	 * setMode when leaving Select.
	 */
	public void goLine(int lineNum) {
		if (getMode() == Mode.Select) {
			mTextEditConfig.getTextEditControl().clearSelect();
			setMode(Mode.Edit);
		}
		mTextEditConfig.getTextEditControl().goLine(mLineDataList, lineNum);
		scrollToInRect();
	}

	/**
	 * Acts only with an active selection in Select mode: each line adds its selected part in
	 * order, and the joined text goes to the system clipboard as one plain-text item labelled
	 * text_data.
	 */
	public void copy() {
		if (getMode() == Mode.Select && mTextEditConfig.getTextEditControl().isSelecting()) {
			String text = "";
			for (int i = 0; i < mLineDataList.size(); i++) {
				LineData lineData = mLineDataList.get(i);
				text += lineData.getSelectString();
			}
			
			ClipData.Item item = new ClipData.Item(text);
			String[] mimeType = new String[1];
			mimeType[0] = "text/plain";
			ClipData clipData = new ClipData(new ClipDescription("text_data", mimeType), item);
			
			ClipboardManager cm = 
					(ClipboardManager) mTextEditConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(clipData);
		}
	}
	
	/**
	 * Inserts the first clipboard item's text at the cursor through setCommitText, the same path
	 * as typed input; an empty clipboard does nothing.
	 */
	public void paste() {
		ClipboardManager cm = 
				(ClipboardManager)mTextEditConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = cm.getPrimaryClip();
		if (clipData != null) {
			ClipData.Item item = clipData.getItemAt(0);
			CharSequence text = item.getText();
			setCommitText(text, 0);
		}
	}

	/**
	 * Removes the selected text without copying it; the Ctrl+X path calls copy first.
	 */
	public void cut() {
		mTextEditConfig.getTextEditControl().cutSelectString(mLineDataList);
		scrollToInRect();
		drawCanvas();
	}
	
	public void deleteChar() {
		mTextEditConfig.getTextEditControl().deleteChar(mLineDataList);
		scrollToInRect();
		drawCanvas();
	}

	/**
	 * Looks up the row by identity among those recorded by the last draw and reports whether its
	 * whole cell fits: from left to top + right across columns when vertical, from top to bottom +
	 * top across rows otherwise. A row not recorded counts as not visible.
	 */
	@Override
	public boolean isVisibleDrawableLine(LineData.DrawableLineData drawableLineData) {
		boolean isVisible = false;
		for (int i = 0; i < mVisibleDrawableLineDataList.size(); i++) {
			VisibleDrawableLineData checkVisibleDrawableLineData = mVisibleDrawableLineDataList.get(i);
			if (checkVisibleDrawableLineData.mDrawableLineData == drawableLineData) {
				if (mTextEditConfig.isVertical()) {
					float cw = mTextEditConfig.getTextWidthWithPadding();
					float leftMargin = mViewRect.left;
					float rightMargin = mViewRect.top + mViewRect.right;
					if (leftMargin <= checkVisibleDrawableLineData.mDrawPoint.x && 
							checkVisibleDrawableLineData.mDrawPoint.x + cw <= rightMargin) {
						isVisible = true;
					}
				} else {
					float ch = mTextEditConfig.getTextHeightWithPadding();
					float upperMargin = mViewRect.top;
					float lowerMargin = mViewRect.bottom + mViewRect.top;
					if (upperMargin <= checkVisibleDrawableLineData.mDrawPoint.y && 
							checkVisibleDrawableLineData.mDrawPoint.y + ch <= lowerMargin) {
						isVisible = true;
					}
				}
				break;
			}
		}
		return isVisible;
	}
	
	public Mode getMode() {
		return mMode;
	}
	/**
	 * Leaving for Edit clears the selection, any change clears marks and notifies the listener,
	 * and every call asks for a repaint even with an unchanged mode. Example: Select to Edit
	 * clears selection and marks; Edit to Select keeps the new selection.
	 */
	public void setMode(Mode mode) {
		Mode originMode = mMode;
		mMode = mode;
		if (originMode != mMode && mMode != Mode.Select) {
			if (mMode == Mode.Edit) {
				mTextEditConfig.getTextEditControl().clearSelect();
			}
		}
		if (originMode != mMode) {
			clearMark();
		}
		if (originMode != mMode && mOnModeChangeListener != null) {
			mOnModeChangeListener.onModeChange(mMode);
		}
		drawCanvas();
	}
	
	// use touch
	public boolean onTouch(int action, float x, float y) {
		// The listener is picked by the mode at each event, so a down in Edit mode and a later up
		// in Select mode reach different listeners. Coordinates are truncated to int; cancel and
		// other actions return false.
		OnSpriteTouchListener onSpriteTouchListener = touchListeners[getMode().ordinal()];
		boolean result = false;
        switch(action) {
        case MotionEvent.ACTION_DOWN:
    		result = onSpriteTouchListener.onDown((int)x, (int)y);
            break;
        case MotionEvent.ACTION_MOVE:
        	result = onSpriteTouchListener.onMove((int)x, (int)y);
            break;
        case MotionEvent.ACTION_UP:
    		result = onSpriteTouchListener.onUp((int)x, (int)y);
    		// Cancelled after the listener runs so a short press never turns into a long touch.
    		longTouchRunnable.stop();
            break;
        case MotionEvent.ACTION_CANCEL:
            break;
        }
		return result;
	}

	/**
	 * Stops the fling of the current mode's listener; only the Edit listener has one.
	 */
	public void stopProcess() {
		OnSpriteTouchListener onSpriteTouchListener = touchListeners[getMode().ordinal()];
		onSpriteTouchListener.stopScrolling();
	}
	
	/**
	 * Edits happen only on key-down, and the method returns true only when the Ctrl listener
	 * consumed the event, false even when it acted. Any fling is stopped first so it does not move
	 * the view under the edit. keyCharacter is the virtual keyboard's character for the key and
	 * meta state, 0 when the key has none.
	 */
	public boolean sendKeyEvent(KeyEvent event) {
		int source = event.getSource();
		
		OnSpriteTouchListener onSpriteTouchListener = touchListeners[getMode().ordinal()];
		if (onSpriteTouchListener != null) {
			onSpriteTouchListener.stopScrolling();
		}
		
		// CTRL+から始まる操作の判定
		if (event.isCtrlPressed() && mOnCtlKeyListener != null) {
			boolean sent = mOnCtlKeyListener.onCtlKeyDown(event);
			if (sent) {
				return sent;
			}
		}
		
		char keyCharacter = (char)keyCharacterMap.get(event.getKeyCode(), event.getMetaState());
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()) {
			// With Ctrl, copy in Select mode and return to Edit; without it, C, V, X and Z type
			// their character in Edit mode like any other key.
			case KeyEvent.KEYCODE_C:
				if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
					if (getMode() == Mode.Select) {
						copy();
						setMode(Mode.Edit);
					}
				} else {
					if (getMode() == Mode.Edit) {
						if (keyCharacter != 0) {
							setCommitText("" + keyCharacter, 1);
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_V:
				if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
					paste();
				} else {
					if (getMode() == Mode.Edit) {
						if (keyCharacter != 0) {
							setCommitText("" + keyCharacter, 1);
						}
					}
				}
				break;
			case KeyEvent.KEYCODE_X:
				if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
					if (getMode() == Mode.Select) {
						copy();
						cut();
						setMode(Mode.Edit);
					}
				} else {
					if (getMode() == Mode.Edit) {
						if (keyCharacter != 0) {
							setCommitText("" + keyCharacter, 1);
						}
					}
				}
				break;
			// Ctrl+Z undoes through the control and repaints.
			case KeyEvent.KEYCODE_Z:
				if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
					mTextEditConfig.getTextEditControl().execUndo(mLineDataList);
					drawCanvas();
				}
				if (getMode() == Mode.Edit) {
					if (keyCharacter != 0) {
						setCommitText("" + keyCharacter, 1);
					}
				}
				break;
			case KeyEvent.KEYCODE_TAB:
				if (getMode() == Mode.Edit) {
					setCommitText("" + keyCharacter, 1);
				}
				break;
			// Enter goes through the control's line-break insertion rather than setCommitText.
			case KeyEvent.KEYCODE_ENTER:
				if (getMode() == Mode.Edit) {
					doInsertCR();
				}
				break;
			// KEYCODE_DEL is the backspace key.
			case KeyEvent.KEYCODE_DEL:
				if (getMode() == Mode.Edit) {
					deleteChar();
				}
				break;
			// In vertical text the up and down keys move by character along the column, in
			// horizontal text by line. With Shift a selection is first anchored at the cursor,
			// start and stop both there, and then its stop end moves; without Shift any selection
			// is dropped and the cursor moves. The view then scrolls to the cursor and repaints.
			case KeyEvent.KEYCODE_DPAD_UP:
				if (event.isShiftPressed()) {
					if (!mTextEditConfig.getTextEditControl().isSelecting()) {
						if (mTextEditConfig.isVertical()) {
							mTextEditConfig.getTextEditControl().moveCursorPrevChar(mLineDataList, mDrawPoint, mViewRect);
						} else {
							mTextEditConfig.getTextEditControl().moveCursorPrevChar(mLineDataList, mDrawPoint, mViewRect);
						}
						mTextEditConfig.getTextEditControl().createSelectStartFromCurrentCursor();
						mTextEditConfig.getTextEditControl().createSelectStopFromCurrentCursor();
						setMode(Mode.Select);
						if (!mTextEditConfig.isVertical()) {
							mTextEditConfig.getTextEditControl().moveSelectPrevLine(mLineDataList, mDrawPoint, mViewRect);
							mTextEditConfig.getTextEditControl().moveSelectNextChar(mLineDataList, mDrawPoint, mViewRect);
						}
					} else {
						if (mTextEditConfig.isVertical()) {
							mTextEditConfig.getTextEditControl().moveSelectPrevChar(mLineDataList, mDrawPoint, mViewRect);
						} else {
							mTextEditConfig.getTextEditControl().moveSelectPrevLine(mLineDataList, mDrawPoint, mViewRect);
						}
					}
				} else {
					if (mTextEditConfig.getTextEditControl().isSelecting()) {
						mTextEditConfig.getTextEditControl().clearSelect();
						setMode(Mode.Edit);
					}
					if (mTextEditConfig.isVertical()) {
						mTextEditConfig.getTextEditControl().moveCursorPrevChar(mLineDataList, mDrawPoint, mViewRect);
					} else {
						mTextEditConfig.getTextEditControl().moveCursorPrevLine(mLineDataList, mDrawPoint, mViewRect);
					}
				}
				scrollToInRect();
				drawCanvas();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.isShiftPressed()) {
					if (!mTextEditConfig.getTextEditControl().isSelecting()) {
						mTextEditConfig.getTextEditControl().createSelectStartFromCurrentCursor();
						mTextEditConfig.getTextEditControl().createSelectStopFromCurrentCursor();
						setMode(Mode.Select);
						if (!mTextEditConfig.isVertical()) {
							mTextEditConfig.getTextEditControl().moveSelectNextLine(mLineDataList, mDrawPoint, mViewRect);
							mTextEditConfig.getTextEditControl().moveSelectPrevChar(mLineDataList, mDrawPoint, mViewRect);
						}
					} else if (mTextEditConfig.isVertical()) {
						mTextEditConfig.getTextEditControl().moveSelectNextChar(mLineDataList, mDrawPoint, mViewRect);
					} else {
						mTextEditConfig.getTextEditControl().moveSelectNextLine(mLineDataList, mDrawPoint, mViewRect);
					}
				} else {
					if (mTextEditConfig.getTextEditControl().isSelecting()) {
						mTextEditConfig.getTextEditControl().clearSelect();
						setMode(Mode.Edit);
					}
					if (mTextEditConfig.isVertical()) {
						mTextEditConfig.getTextEditControl().moveCursorNextChar(mLineDataList, mDrawPoint, mViewRect);
					} else {
						mTextEditConfig.getTextEditControl().moveCursorNextLine(mLineDataList, mDrawPoint, mViewRect);
					}
				}
				scrollToInRect();
				drawCanvas();
				break;
			// Rows advance leftward in vertical text, so Left moves to the next line and Right to
			// the previous one when the event comes from a keyboard source, and by character from
			// other sources; in horizontal text they move by character. Only the branches without
			// Shift scroll to the cursor.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (event.isShiftPressed()) {
					if (!mTextEditConfig.getTextEditControl().isSelecting()) {
						if (!mTextEditConfig.isVertical()) {
							mTextEditConfig.getTextEditControl().moveCursorPrevChar(mLineDataList, mDrawPoint, mViewRect);
						}
						mTextEditConfig.getTextEditControl().createSelectStartFromCurrentCursor();
						mTextEditConfig.getTextEditControl().createSelectStopFromCurrentCursor();
						setMode(Mode.Select);
						if (mTextEditConfig.isVertical() && 
								source == InputDevice.SOURCE_KEYBOARD) {
							mTextEditConfig.getTextEditControl().moveSelectNextLine(mLineDataList, mDrawPoint, mViewRect);
							mTextEditConfig.getTextEditControl().moveSelectPrevChar(mLineDataList, mDrawPoint, mViewRect);
						}
					} else if (mTextEditConfig.isVertical()) {
						if (source == InputDevice.SOURCE_KEYBOARD) {
							mTextEditConfig.getTextEditControl().moveSelectNextLine(mLineDataList, mDrawPoint, mViewRect);
						} else {
							mTextEditConfig.getTextEditControl().moveSelectNextChar(mLineDataList, mDrawPoint, mViewRect);
						}
					} else {
						mTextEditConfig.getTextEditControl().moveSelectPrevChar(mLineDataList, mDrawPoint, mViewRect);
					}
				} else {
					if (mTextEditConfig.getTextEditControl().isSelecting()) {
						mTextEditConfig.getTextEditControl().clearSelect();
						setMode(Mode.Edit);
					}
					if (mTextEditConfig.isVertical()) {
						if (source == InputDevice.SOURCE_KEYBOARD) {
							mTextEditConfig.getTextEditControl().moveCursorNextLine(mLineDataList, mDrawPoint, mViewRect);
						} else {
							mTextEditConfig.getTextEditControl().moveCursorNextChar(mLineDataList, mDrawPoint, mViewRect);
						}
					} else {
						mTextEditConfig.getTextEditControl().moveCursorPrevChar(mLineDataList, mDrawPoint, mViewRect);
					}
					scrollToInRect();
				}
				drawCanvas();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (event.isShiftPressed()) {
					if (!mTextEditConfig.getTextEditControl().isSelecting()) {
						if (mTextEditConfig.isVertical() && source == InputDevice.SOURCE_KEYBOARD) {
							mTextEditConfig.getTextEditControl().moveCursorPrevChar(mLineDataList, mDrawPoint, mViewRect);
						}
						mTextEditConfig.getTextEditControl().createSelectStartFromCurrentCursor();
						mTextEditConfig.getTextEditControl().createSelectStopFromCurrentCursor();
						setMode(Mode.Select);
						if (mTextEditConfig.isVertical() && source == InputDevice.SOURCE_KEYBOARD) {
							mTextEditConfig.getTextEditControl().moveSelectPrevLine(mLineDataList, mDrawPoint, mViewRect);
							mTextEditConfig.getTextEditControl().moveSelectNextChar(mLineDataList, mDrawPoint, mViewRect);
						}
					} else if (mTextEditConfig.isVertical()) {
						if (source == InputDevice.SOURCE_KEYBOARD) {
							mTextEditConfig.getTextEditControl().moveSelectPrevLine(mLineDataList, mDrawPoint, mViewRect);
						} else {
							mTextEditConfig.getTextEditControl().moveSelectPrevChar(mLineDataList, mDrawPoint, mViewRect);
						}
					} else {
						mTextEditConfig.getTextEditControl().moveSelectNextChar(mLineDataList, mDrawPoint, mViewRect);
					}
				} else {
					if (mTextEditConfig.getTextEditControl().isSelecting()) {
						mTextEditConfig.getTextEditControl().clearSelect();
						setMode(Mode.Edit);
					}
					if (mTextEditConfig.isVertical()) {
						if (source == InputDevice.SOURCE_KEYBOARD) {
							mTextEditConfig.getTextEditControl().moveCursorPrevLine(mLineDataList, mDrawPoint, mViewRect);
						} else {
							mTextEditConfig.getTextEditControl().moveCursorPrevChar(mLineDataList, mDrawPoint, mViewRect);
						}
					} else {
						mTextEditConfig.getTextEditControl().moveCursorNextChar(mLineDataList, mDrawPoint, mViewRect);
					}
					scrollToInRect();
				}
				drawCanvas();
				break;
			default:
				if (getMode() == Mode.Edit) {
					if (keyCharacter != 0) {
						setCommitText("" + keyCharacter, 1);
					}
				}

				break;
			}
			
		}
		return false;
	}
	
	/**
	 * Line break at the cursor, then scroll and repaint like the other edits.
	 */
	private void doInsertCR() {
		mTextEditConfig.getTextEditControl().insertCR(mLineDataList);
		scrollToInRect();
		drawCanvas();
	}
	
	public void setOnModeChangeListener(OnModeChangeListener onModeChangeListener) {
		mOnModeChangeListener = onModeChangeListener;
	}
	
	public void setOnUpdateCanvasListener(OnUpdateCanvasListener onUpdateCanvasListener) {
		mOnUpdateCanvasListener = onUpdateCanvasListener;
	}
	
	public void setOnSoftInputRequestListener(OnSoftInputRequestListener onSoftInputRequestListener) {
		mOnSoftInputRequestListener = onSoftInputRequestListener;
	}
	
	public void setOnCtlKeyListener(OnCtlKeyListener onCtlKeyListener) {
		mOnCtlKeyListener = onCtlKeyListener;
	}
	
	// =============InputConnection.==============
	public void setCommitText(CharSequence text, int newCursorPosition) {
		// Committed input replaces any composing text: it is cleared, a fling is stopped, the text
		// is inserted at the cursor, and the view is repainted and then scrolled to the cursor.
		Debug.Develop("setCommitText=" + text);
		composingLine = null;

		OnSpriteTouchListener onSpriteTouchListener = touchListeners[getMode().ordinal()];
		if (onSpriteTouchListener != null) {
			onSpriteTouchListener.stopScrolling();
		}
		
		mTextEditConfig.getTextEditControl().insertString(mLineDataList, text);
		drawCanvas();
		scrollToInRect();
	}

	/**
	 * Keeps the composing text for the next draw, which lays it out from the cursor; nothing is
	 * repainted here.
	 */
	public void setComposingText(String text, int newCursorPosition) {
		Debug.Develop("composingText=" + text + "/pos=" + newCursorPosition);
		composingLine = new LineData(mTextEditConfig, text);
	}
	
	/**
	 * Drops the composing text and commits the given text unless a selection is active.
	 */
	public void finishComposingText(CharSequence text) {
		Debug.Develop("finishComposingText=" + text);
		composingLine = null;
		if (!mTextEditConfig.getTextEditControl().isSelecting()) {
			setCommitText(text, 1);
		}
	}
	// ====================================

	public void setConfig(TextEditConfig textEditConfig) {
		// Installs a configuration and reapplies it to the existing lines. Digits 0 to 9 for line
		// numbers are built only when a line-number paint exists, turned by a CharSetting in
		// vertical mode.
		mTextEditConfig = textEditConfig;

		if (mTextEditConfig.mLineNumberPaint != null) {
			for (int i = 0; i < lineNumberChars.length; i++) {
				lineNumberChars[i] = new CharData(mTextEditConfig);
				CharSetting charSetting = null;
				if (mTextEditConfig.isVertical()) {
					charSetting = new CharSetting("", 90, 0, 0);
				}
				
				lineNumberChars[i].setChar((char) ('0' + i));
				lineNumberChars[i].setCharSetting(charSetting);
				lineNumberChars[i].setTextPaint(mTextEditConfig.mLineNumberPaint);
			}
		}
		
		mTextEditConfig.getTextEditControl().setTextEditVisibleInterface(this);
		
		// setText runs against a throwaway empty list so its rebuild resets cursor and scroll
		// state without replacing the current lines, which are put back afterwards; a list that
		// was empty before the call is still empty after it.
		LinkedList<LineData> tmpLineDataList = mLineDataList;
		mLineDataList = new LinkedList<LineData>();
		
		setText("");

		mLineDataList = tmpLineDataList;
		
		// The gutter may have changed, so the view rect is recomputed from the stored canvas size,
		// and each kept line takes the new config before cursor and scroll origin reset.
		calculateViewRect((int)mViewRect.right, (int)mViewRect.bottom);
		for (int i = 0; i < mLineDataList.size(); i++) {
			LineData lineData = mLineDataList.get(i);
			lineData.setConfig(mTextEditConfig);
		}
		setCursorPosition(0);
		mDrawPoint = mTextEditConfig.getTextEditControl().onCreateDrawPoint(new Rect(mCanvasRect));
		
		drawCanvas();
	}

	/**
	 * Changes the background paint used to clear the view; it shows on the next draw.
	 */
	public void setBackColor(int color) {
		mTextEditConfig.mNoActiveLinePaint.setColor(color);
	}
	
	public void setColor(int backColor, int backActiveColor, int textColor, 
			int highlightTextColor, int highlightBackColor, int lineNumberColor) {
		mTextEditConfig.setColor(backColor, backActiveColor, textColor, highlightTextColor, highlightBackColor, lineNumberColor);
		drawCanvas();
	}
	
	/**
	 * Returns the live rect, not a copy.
	 */
	public RectF getViewRect() {
		return mViewRect;
	}

	/**
	 * Moves the selection's stop end; does nothing outside Select mode.
	 */
	public void selectNextChar() {
		if (getMode() == Mode.Select) {
			mTextEditConfig.getTextEditControl().moveSelectNextChar(mLineDataList, mDrawPoint, mViewRect);
			drawCanvas();
		}
	}
	
	public void selectPrevChar() {
		if (getMode() == Mode.Select) {
			mTextEditConfig.getTextEditControl().moveSelectPrevChar(mLineDataList, mDrawPoint, mViewRect);
			drawCanvas();
		}
	}

	public void setTextColor(int color) {
		mTextEditConfig.mTextPaint.setColor(color);
		drawCanvas();
	}

	public float getTextSize() {
		return mTextEditConfig.mTextPaint.getTextSize();
	}
	
	/**
	 * The text is read out before the size changes and rewrapped with the end mark added back,
	 * since getText strips it; the cursor returns to the first line.
	 */
	public void setTextSize(float textSize) {
		String text = getText();
		mTextEditConfig.setTextSize(textSize);
		doCreateDrawableLineDataList(text + CharData.CHAR_EOF);
		drawCanvas();
	}

	/**
	 * Ends in Edit mode with no selection, then places the cursor by character count from the
	 * start and scrolls it into view.
	 */
	public void setCursorPosition(int startPosition) {
		if (getMode() == Mode.Select) {
			mTextEditConfig.getTextEditControl().clearSelect();
		}
		setMode(Mode.Edit);
		mTextEditConfig.getTextEditControl().setCursorPosition(mLineDataList, startPosition);
		scrollToInRect();
	}
	
	/**
	 * Cancels a pending long touch, then does what a long touch does at the cursor: a zero-length
	 * selection anchored there, cursor mark hidden, Select mode.
	 */
	public void startSelect() {
		longTouchRunnable.stop();
		
		if (getMode() != Mode.Select) {
			CharData hitCursorCharData = mTextEditConfig.getTextEditControl().getCursorCharData();
			mTextEditConfig.getTextEditControl().createSelectStartFromCurrentCursor();
			mTextEditConfig.getTextEditControl().createSelectStopFromCurrentCursor();
			hitCursorCharData.setCursor(false);
			setMode(Mode.Select);
		}
	}
	
	public void stopSelect() {
		if (getMode() == Mode.Select) {
			mTextEditConfig.getTextEditControl().clearSelect();
			setMode(Mode.Edit);
			drawCanvas();
		}
	}
	
	/**
	 * Returns the start index of the first match found after skipping ignoreNum character cells,
	 * or -1. Skipped cells still count in index, so positions stay absolute. Example: searching ab
	 * in abcab with ignoreNum 1 skips the first a and returns 4 - 2 + 1 = 3.
	 */
	public int findText(String findText, int ignoreNum) {
		if (ignoreNum < 0) {
			ignoreNum = 0;
		}
		int result = -1;
		int index = 0;
		int findTextIndex = 0;
		for (int lineDataIndex = 0; lineDataIndex < mLineDataList.size(); lineDataIndex++) {
			LineData lineData = mLineDataList.get(lineDataIndex);
			LinkedList<DrawableLineData> drawableLineDataList = lineData.getDrawableLineData();
			for (int drawableLineDataIndex = 0; drawableLineDataIndex < drawableLineDataList.size(); drawableLineDataIndex++) {
				DrawableLineData drawableLineData = drawableLineDataList.get(drawableLineDataIndex);
				int charCount = drawableLineData.getCharCount();
				for (int charIndex = 0; charIndex < charCount; charIndex++) {
					if (ignoreNum == 0) {
						CharData charData = drawableLineData.getCharData(charIndex);
						char[] ca = charData.getChar();
						for (int i = 0; i < ca.length; i++) {
							if (ca[i] == findText.charAt(findTextIndex)) {
								findTextIndex++;
								if (findText.length() == findTextIndex) {
									return index - findText.length() + 1;
								}
							} else {
								// Falls back to the longest start of findText that ends at this
								// char, so a match that begins inside the failed one is found.
								String seen = findText.substring(0, findTextIndex) + ca[i];
								// Example: finding aab in aaab, the third a fails against b; seen
								// is aaa and the fallback keeps 2 because aab starts with aa, so
								// the final b completes the match at 3 - 3 + 1 = 1.
								findTextIndex = seen.length() - 1;
								while (findTextIndex > 0 && !findText.startsWith(seen.substring(seen.length() - findTextIndex))) {
									findTextIndex--;
								}
							}
						}
					} else {
						ignoreNum--;
					}
					index++;
				}
			}
		}
		return result;
	}
	
	/**
	 * Hands the marked range to the control; marks show on the next draw and any mode change
	 * clears them.
	 */
	public void setMark(int startPosition, int length) {
		mTextEditConfig.getTextEditControl().setMark(mLineDataList, startPosition, length);
	}
	public void clearMark() {
		mTextEditConfig.getTextEditControl().clearMark();
	}

}
