/*
 * A GLSurfaceView that is its own renderer and gesture listener and keeps an ordered list of
 * GlBaseRender objects: each frame draws them first to last, and touches are offered to them last
 * to first. Texture-load callbacks queued from any thread run at the start of the next frame on
 * the GL thread, and render requests are merged through the renderRequested flag. Touches no
 * render consumes drive the tracking state: one finger uses m_eTrackingMode_1fingerdrag, two
 * fingers zoom, and either updates m_f16ObjectForm and m_fRenderingRate or goes to an
 * OnTrackingListener. Hardware keys and input-method text go to the TextEditSprite chosen by
 * startInput. The texture map, render list, render flag and disable count are guarded by
 * synchronized(this).
 */
package net.jallanor.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.develop.Debug;
import net.jallanor.util.glview.GlBaseRender;
import net.jallanor.util.glview.OnEventListener;
import net.jallanor.util.glview.OnSurfaceChangeListener;
import net.jallanor.util.glview.modelvieweretude.ETRACKINGMODE;
import net.jallanor.util.glview.sprite.TextEditSprite;
import net.jallanor.util.glview.util.TextEditString;

public class GlBaseView extends GLSurfaceView implements GestureDetector.OnGestureListener, android.opengl.GLSurfaceView.Renderer {
	/**
	 * Read only in onSurfaceCreated; while false the view switches to RENDERMODE_WHEN_DIRTY, so
	 * frames are drawn only when requestRender asks for one.
	 */
	boolean renderOnDemand = false;
	/**
	 * True from a requestRender call until onDrawFrame clears it at frame start; while it is true,
	 * further requestRender calls do not reach the base class.
	 */
	boolean renderRequested = false;

	public static interface OnLoadTexture {
		public void onLoadTexture(GL10 gl);
	}

	/**
	 * Keyed by hashCode, so a second request for the same object before the next frame replaces
	 * the first, and that object's callback runs once for that frame.
	 */
	private HashMap<Integer, OnLoadTexture> mOnLoadTextureList = new HashMap<Integer, GlBaseView.OnLoadTexture>();

	/**
	 * May be called from any thread; the lock guards the map, and requestRender makes sure a frame
	 * will come to run the callback.
	 */
	public void requestLoadTexture(OnLoadTexture object) {
		synchronized (this) {
			mOnLoadTextureList.put(object.hashCode(), object);
		}
		requestRender();
	}

	/**
	 * Swaps in a fresh map under the lock, so callbacks run outside it and a request made from
	 * inside a callback waits for the following frame; callbacks receive the gl field stored by
	 * onSurfaceChanged.
	 */
	private void doLoadTextureList() {
		HashMap<Integer, OnLoadTexture> list;
		synchronized (this) {
			list = mOnLoadTextureList;
			mOnLoadTextureList = new HashMap<Integer, GlBaseView.OnLoadTexture>();
		}
		if (list.size() != 0) {
			for (OnLoadTexture i : list.values()) {
				i.onLoadTexture(gl);
			}
		}
		list.clear();
	}

	public static interface OnDrawCompleteListener {
		public void onDrawComplete();
	}

	float clearRed = 0;
	float clearGreen = 0;
	float clearBlue = 0;
	float clearAlpha = 1;
	OnDrawCompleteListener drawCompleteListener;
	/**
	 * Nesting counter: frames are drawn only while it is 0. Example: enableDraw(false) twice, then
	 * enableDraw(true) once leaves 1, so frames are still skipped.
	 */
	Integer disableDrawCount = 0;

	public void enableDraw(boolean flag) {
		synchronized (this) {
			if (flag) {
				disableDrawCount--;
				// Clamping means extra enable calls at 0 do not build up credit against later
				// disable calls.
				if (disableDrawCount < 0) {
					disableDrawCount = 0;
				}
			} else {
				disableDrawCount++;
			}
		}
		Debug.Develop("enableDraw mDisableDrawCount=" + disableDrawCount);
	}

	/**
	 * Keyed by hashCode, so adding the same object twice still gives one callback, and removal
	 * needs that same object.
	 */
	private HashMap<Integer, OnSurfaceChangeListener> mOnSurfaceChangeListenerList = new HashMap<Integer, OnSurfaceChangeListener>();

	public void removeOnSurfaceChangeListener(OnSurfaceChangeListener object) {
		mOnSurfaceChangeListenerList.remove(object.hashCode());
	}

	public void setOnSurfaceChangeListener(OnSurfaceChangeListener object) {
		mOnSurfaceChangeListenerList.put(object.hashCode(), object);
	}

	public void setClearColor(float red, float green, float blue, float alpha) {
		clearRed = red;
		clearGreen = green;
		clearBlue = blue;
		clearAlpha = alpha;
	}

	/** 重绘时做的各项渲染 */
	private ArrayList<GlBaseRender> mGlBaseRender = new ArrayList<GlBaseRender>();

	/**
	 * Renders added later draw after earlier ones and are offered touches before them.
	 */
	public void addRender(GlBaseRender render) {
		synchronized (this) {
			mGlBaseRender.add(render);
		}
	}

	/**
	 * Removes by identity, only the first match; nothing happens if the render is absent.
	 */
	public void removeRender(GlBaseRender render) {
		synchronized (this) {
			for (int i = 0; i < mGlBaseRender.size(); i++) {
				GlBaseRender tmp = mGlBaseRender.get(i);
				if (tmp == render) {
					mGlBaseRender.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Must run on the GL thread with a current context, after onSurfaceChanged has set the size.
	 * glReadPixels returns RGBA bytes with the bottom row first, so each pixel's red and blue are
	 * swapped into ARGB and the rows are flipped.
	 */
	public Bitmap capture() {
		// 取得画面长宽
		final int size_width = surfaceWidth;
		// Before the first onSurfaceChanged both sizes are 0, and Bitmap.createBitmap throws
		// IllegalArgumentException for a zero width or height.
		final int size_height = surfaceHeight;

		// 初始化数据
		final int pixelBuffer[] = new int[size_width * size_height];
		IntBuffer pixelBufferInt = IntBuffer.wrap(pixelBuffer);
		pixelBufferInt.position(0);

		// 读取画面并绘制到Bitmap中
		GLES20.glReadPixels(0, 0, size_width, size_height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBufferInt);
		final int bitmapSource[] = new int[size_width * size_height];
		for (int y = 0; y < size_height; y++) {
			for (int x = 0; x < size_width; x++) {
				int pixel = pixelBuffer[y * size_width + x];
				// Row y of the GL image becomes bitmap row height-1-y; with height 480, row 0
				// lands at row 479. Channel trace: 0x80112233 gives 0x80002200 | 0x00330000 | 0x11
				// = 0x80332211; the final 0xff mask drops the sign bits that >> copies in from a
				// negative int.
				bitmapSource[(size_height - y - 1) * size_width + x] = (pixel & 0xff00ff00) | ((pixel << 16) & 0x00ff0000) | ((pixel >> 16) & 0xff);
			}
		}
		
		return Bitmap.createBitmap(bitmapSource, size_width, size_height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Gates onSetUpCallBack to the first surface change after construction or after cleanUp.
	 */
	boolean setUpDone = false;
	int surfaceWidth;
	int surfaceHeight;

	/** 初始化处理 */
	public void setUp(GL10 gl) {
		// onSurfaceChanged calls this on every resize; the flag is set even with no listener, so a
		// listener set after the first surface change never gets the setup call until cleanUp
		// resets it.
		if (!setUpDone) {
			if (mOnEventListener != null) {
				mOnEventListener.onSetUpCallBack(gl);
			}
			setUpDone = true;
		}
	}

	public void cleanUp() {
		// Clearing the flag makes the next onSurfaceChanged run the setup callback again.
		if (setUpDone) {
			setUpDone = false;
		}
	}

	public void stopInput() {
		boolean result = mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		Debug.Develop("result=" + result);
		// With no current sprite, the input connection and onKeyDown fall back to their base
		// behaviour.
		mCurrentTextEditSprite = null;
	}

	private TextEditSprite mCurrentTextEditSprite;

	/**
	 * The sprite becomes the target for all text and key routing; with opened false the target
	 * changes but the soft keyboard is not asked to show.
	 */
	public void startInput(TextEditSprite textEditSprite, boolean opened) {
		mCurrentTextEditSprite = textEditSprite;
		if (opened) {
			boolean result = mInputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT, new CustomResultReceiver(handler));
			Debug.Develop("result=" + result);
		}
	}

	class CustomResultReceiver extends ResultReceiver {

		/**
		 * Only passes results to the base class; the Handler is the one created when this view was
		 * constructed.
		 */
		public CustomResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
		}

	}

	private InputMethodManager mInputMethodManager;

	public GlBaseView(Context context) {
		super(context);
		// Both constructors share onInit, so focus, keyboard service, renderer and tracking are
		// set up the same way.
		onInit(context);
	}

	public GlBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onInit(context);
	}

	private OnEventListener mOnEventListener;

	public void setOnEventListener(OnEventListener onEventListener) {
		this.mOnEventListener = onEventListener;
	}

	private TextEditString mTextCommitted;

	@Override
	public boolean onCheckIsTextEditor() {
		return false;
	}

	Handler handler = new Handler();

	/**
	 * Holds the last text passed to commitText.
	 */
	private String commit = "";

	/**
	 * Bridges input-method calls to mCurrentTextEditSprite, turning deletes and cursor queries
	 * into key events while no text is being composed.
	 */
	public class TextInputConnection extends BaseInputConnection {
		GlBaseView view;
		/**
		 * Set by setComposingText and reportFullscreenMode, cleared by finishComposingText; while
		 * true, cursor queries send no arrow keys.
		 */
		boolean fullscreenMode = false;
		/**
		 * Non-null between setComposingText and commitText or finishComposingText; while set,
		 * deletes and cursor queries do not send key events to the sprite.
		 */
		CharSequence composingText;

		public TextInputConnection(GlBaseView targetView, boolean fullEditor) {
			super(targetView, fullEditor);
			view = targetView;
		}

		@Override
		public boolean beginBatchEdit() {
			// Batch edits go to the sprite so it can group the changes that follow.
			if (mCurrentTextEditSprite != null) {
				return mCurrentTextEditSprite.beginBatchEdit();
			} else {
				return super.beginBatchEdit();
			}
		}

		@Override
		public boolean clearMetaKeyStates(int states) {
			return super.clearMetaKeyStates(states);
		}

		@Override
		public boolean commitCompletion(CompletionInfo text) {
			return super.commitCompletion(text);
		}

		@Override
		public boolean commitCorrection(CorrectionInfo correctionInfo) {
			return super.commitCorrection(correctionInfo);
		}

		/** hands the committed word over to the current sprite */
		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			// The base class acts first on the throwaway buffer from getEditable; the sprite then
			// gets the text with the GL handle, which is null before onSurfaceChanged.
			boolean ret = super.commitText(text, newCursorPosition);
			commit = text.toString();
			if (mCurrentTextEditSprite != null) {
				mCurrentTextEditSprite.setCommitText(getGL10(), text, newCursorPosition);
			}
			composingText = null;
			return ret;

		}

		/** sends a DEL key to the sprite while nothing is being composed */
		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// Ignores both lengths: one DEL key-down per call, so beforeLength 3 still deletes
			// through a single event; the result is true on every path.
			if (mCurrentTextEditSprite != null) {
				if (composingText == null) {
					// Arguments are down time, event time, action, key code, repeat 0, meta state
					// 0, device id -1 (KeyCharacterMap.VIRTUAL_KEYBOARD), scan code, flags and
					// source 0.
					KeyEvent keyEvent = new KeyEvent(Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTimeInMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL,
							0, 0, -1, 0, 0, 0);
					mCurrentTextEditSprite.sendKeyEvent(getGL10(), keyEvent);
				}
			}
			return true;
		}

		@Override
		public boolean endBatchEdit() {
			if (mCurrentTextEditSprite != null) {
				return mCurrentTextEditSprite.endBatchEdit();
			} else {
				return super.endBatchEdit();
			}
		}

		@Override
		public boolean finishComposingText() {
			// Pending composition is handed to the sprite as final text before the state is reset.
			if (composingText != null) {
				if (mCurrentTextEditSprite != null) {
					mCurrentTextEditSprite.finishComposingText(getGL10(), composingText);
				}
			}
			fullscreenMode = false;
			composingText = null;
			return super.finishComposingText();
		}

		@Override
		public int getCursorCapsMode(int reqModes) {
			return super.getCursorCapsMode(reqModes);
		}

		@Override
		public Editable getEditable() {
			// A new empty builder on every call, so nothing the base class edits through it
			// carries over between calls; the text itself lives in the sprite.
			SpannableStringBuilder r = new SpannableStringBuilder();
			return r;
		}

		@Override
		public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
			return super.getExtractedText(request, flags);
		}

		@Override
		public CharSequence getSelectedText(int flags) {
			return super.getSelectedText(flags);
		}

		@Override
		public CharSequence getTextAfterCursor(int length, int flags) {
			// Each query, outside composition and fullscreen mode, sends one DPAD_RIGHT key-down
			// to the sprite before answering from the base class.
			if (mCurrentTextEditSprite != null) {
				if (composingText == null) {
					if (!fullscreenMode) {
						KeyEvent keyEvent = new KeyEvent(Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTimeInMillis(), KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_DPAD_RIGHT, 0, 0, -1, 0, 0, 0);
						mCurrentTextEditSprite.sendKeyEvent(getGL10(), keyEvent);
					}
				}
			}
			return super.getTextAfterCursor(length, flags);
		}

		@Override
		public CharSequence getTextBeforeCursor(int length, int flags) {
			// Same as getTextAfterCursor but with DPAD_LEFT.
			if (mCurrentTextEditSprite != null) {
				if (composingText == null) {
					if (!fullscreenMode) {
						KeyEvent keyEvent = new KeyEvent(Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTimeInMillis(), KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_DPAD_LEFT, 0, 0, -1, 0, 0, 0);
						mCurrentTextEditSprite.sendKeyEvent(getGL10(), keyEvent);
					}
				}
			}
			return super.getTextBeforeCursor(length, flags);
		}

		@Override
		public boolean performContextMenuAction(int id) {
			return super.performContextMenuAction(id);
		}

		@Override
		public boolean performEditorAction(int actionCode) {
			return super.performEditorAction(actionCode);
		}

		@Override
		public boolean performPrivateCommand(String action, Bundle data) {
			return super.performPrivateCommand(action, data);
		}

		@Override
		public boolean reportFullscreenMode(boolean enabled) {
			// Sets the flag whatever enabled is, which suppresses the arrow events in cursor
			// queries until finishComposingText clears it.
			fullscreenMode = true;
			return super.reportFullscreenMode(enabled);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			// Only key-down events that are neither arrows nor Ctrl combinations reach the sprite;
			// if the sprite returns false, and for every other event, the base class handles it.
			boolean bRet = false;
			if (mCurrentTextEditSprite != null) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_DPAD_LEFT:
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						break;
					default:
						if (!event.isCtrlPressed()) { // 控制按键不予处理,放到下面的super中处理
							if (mCurrentTextEditSprite != null) {
								bRet = mCurrentTextEditSprite.sendKeyEvent(getGL10(), event);
							}
						}
						break;
					}
				}
			}
			if (bRet) {
				return bRet;
			}
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean setComposingRegion(int start, int end) {
			return super.setComposingRegion(start, end);
		}

		@Override
		public boolean setComposingText(CharSequence src, int newCursorPosition) {
			// A SpannableString source keeps its input-method spans in notDecision; other
			// CharSequence types leave notDecision unchanged.
			boolean ret = super.setComposingText(src, newCursorPosition);
			if (src instanceof SpannableString) {
				SpannableString str = (SpannableString) src;
				notDecision = str;
			}
			if (mCurrentTextEditSprite != null) {
				mCurrentTextEditSprite.setComposingText(getGL10(), src, newCursorPosition);
			}
			this.composingText = src;
			// Composition counts as fullscreen mode here, so cursor queries send no arrows until
			// finishComposingText.
			fullscreenMode = true;
			return ret;
		}

		@Override
		public boolean setSelection(int start, int end) {
			return super.setSelection(start, end);
		}
	}

	// text still being composed by the input method
	private SpannableString notDecision = new SpannableString("");

	public void initGLTrack() {
		// Resets zoom to 10 and the object transform to identity; onInit calls it, and it can be
		// called again to reset the view.
		m_fRenderingRate = 10.0f; // 初始缩放率
		Matrix.setIdentityM(m_f16ObjectForm, 0);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// A throwaway EditText fills outAttrs with its own editor attributes, so the input method
		// sees this view as an ordinary text field.
		EditText editText = new EditText(getContext());
		editText.onCreateInputConnection(outAttrs);
		// One connection is reused, so composingText and fullscreenMode survive when the input
		// method asks for a new connection.
		if (inputConnection == null) {
			inputConnection = new TextInputConnection(this, true);
		}
		return inputConnection;
	}

	TextInputConnection inputConnection;

	private void onInit(Context context) {
		// Request focus: needed to get key events
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

		mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED toggle runs during construction, so the keyboard state flips whenever a view
		// is created.
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		m_eTrackingMode_1fingerdrag = ETRACKINGMODE.TM_SPIN; // default

		// setRenderer starts the GL thread with this object as renderer; the setRenderMode call in
		// onSurfaceCreated depends on it having run.
		setRenderer(this);
		// The detector sees each touch first in onTouchEvent; it reports handled only when a
		// listener method returns true, and the methods below return false.
		m_gesturedetector = new GestureDetector(context, this);
		initGLTrack();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		float x = e.getX();
		float y = e.getY();
		return;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Stored by onSurfaceChanged; null until then, so sprite calls made earlier receive null.
	 */
	GL10 gl;

	public GL10 getGL10() {
		return gl;
	}

	private GestureDetector m_gesturedetector;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		int mKeyCode = event.getKeyCode();
		switch (mKeyCode) {
		case KeyEvent.KEYCODE_SHIFT_LEFT:
		case KeyEvent.KEYCODE_SHIFT_RIGHT:
			shiftDown = true;
			bRet = true;
			break;

		case KeyEvent.KEYCODE_DPAD_UP: {
			KeyEvent tmpEvent = event;
			if (shiftDown) {
				// Rebuilt with META_SHIFT_ON so the sprite sees shift held even when the event's
				// own meta state lacks it; every other field is copied.
				tmpEvent = new KeyEvent(tmpEvent.getDownTime(), tmpEvent.getEventTime(), tmpEvent.getAction(), tmpEvent.getKeyCode(), tmpEvent.getRepeatCount(),
						tmpEvent.getMetaState() | KeyEvent.META_SHIFT_ON, tmpEvent.getDeviceId(), tmpEvent.getScanCode(), tmpEvent.getFlags(), tmpEvent.getSource());
			}
			if (mCurrentTextEditSprite != null) {
				bRet = mCurrentTextEditSprite.sendKeyEvent(getGL10(), tmpEvent);
			}
		}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			KeyEvent tmpEvent = event;
			if (shiftDown) {
				tmpEvent = new KeyEvent(tmpEvent.getDownTime(), tmpEvent.getEventTime(), tmpEvent.getAction(), tmpEvent.getKeyCode(), tmpEvent.getRepeatCount(),
						tmpEvent.getMetaState() | KeyEvent.META_SHIFT_ON, tmpEvent.getDeviceId(), tmpEvent.getScanCode(), tmpEvent.getFlags(), tmpEvent.getSource());
			}
			if (mCurrentTextEditSprite != null) {
				bRet = mCurrentTextEditSprite.sendKeyEvent(getGL10(), tmpEvent);
			}
		}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			KeyEvent tmpEvent = event;
			if (shiftDown) {
				tmpEvent = new KeyEvent(tmpEvent.getDownTime(), tmpEvent.getEventTime(), tmpEvent.getAction(), tmpEvent.getKeyCode(), tmpEvent.getRepeatCount(),
						tmpEvent.getMetaState() | KeyEvent.META_SHIFT_ON, tmpEvent.getDeviceId(), tmpEvent.getScanCode(), tmpEvent.getFlags(), tmpEvent.getSource());
			}
			if (mCurrentTextEditSprite != null) {
				bRet = mCurrentTextEditSprite.sendKeyEvent(getGL10(), tmpEvent);
			}
		}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			KeyEvent tmpEvent = event;
			if (shiftDown) {
				tmpEvent = new KeyEvent(tmpEvent.getDownTime(), tmpEvent.getEventTime(), tmpEvent.getAction(), tmpEvent.getKeyCode(), tmpEvent.getRepeatCount(),
						tmpEvent.getMetaState() | KeyEvent.META_SHIFT_ON, tmpEvent.getDeviceId(), tmpEvent.getScanCode(), tmpEvent.getFlags(), tmpEvent.getSource());
			}
			if (mCurrentTextEditSprite != null) {
				bRet = mCurrentTextEditSprite.sendKeyEvent(getGL10(), tmpEvent);
			}
		}
			break;
		}
		if (!bRet) {
			switch (mKeyCode) {
			case KeyEvent.KEYCODE_Z: {
				if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
					if (mCurrentTextEditSprite != null) {
						bRet = mCurrentTextEditSprite.sendKeyEvent(getGL10(), event);
					}
				}
			}
				break;
			case KeyEvent.KEYCODE_C: {
				if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
					if (mCurrentTextEditSprite != null) {
						bRet = mCurrentTextEditSprite.sendKeyEvent(getGL10(), event);
					}
				}
			}
				break;
			case KeyEvent.KEYCODE_V: {
				if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
					if (mCurrentTextEditSprite != null) {
						bRet = mCurrentTextEditSprite.sendKeyEvent(getGL10(), event);
					}
				}
			}
				break;
			case KeyEvent.KEYCODE_X: {
				if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
					if (mCurrentTextEditSprite != null) {
						bRet = mCurrentTextEditSprite.sendKeyEvent(getGL10(), event);
					}
				}
			}
				break;
			case KeyEvent.KEYCODE_S: {
				if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
					if (mCurrentTextEditSprite != null) {
						bRet = mCurrentTextEditSprite.sendKeyEvent(getGL10(), event);
					}
				}
			}
				break;
			}
		}

		if (bRet) {
			return bRet;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Set by either shift key going down and cleared by either going up, so releasing one clears
	 * it while the other is still held.
	 */
	boolean shiftDown = false;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = false;
		int mKeyCode = event.getKeyCode();
		switch (mKeyCode) {
		case KeyEvent.KEYCODE_SHIFT_LEFT:
			shiftDown = false;
			bRet = true;
			break;
		case KeyEvent.KEYCODE_SHIFT_RIGHT:
			shiftDown = false;
			bRet = true;
			break;
		}
		if (bRet) {
			return bRet;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	public void setOnDrawCompleteListener(OnDrawCompleteListener onDrawCompleteListener) {
		drawCompleteListener = onDrawCompleteListener;
	}

	public void setViewport(int x, int y, int windowSizeX, int windowSizeY) {
		// Uses the stored gl field, so it must run on the GL thread after onSurfaceChanged or it
		// throws NullPointerException.
		gl.glViewport(x, y, windowSizeX, windowSizeY);
	}

	@Override
	public void onSurfaceChanged(GL10 gl0, int width, int height) {
		gl = gl0;
		surfaceWidth = width;
		surfaceHeight = height;
		// Full-surface viewport is set before the listeners run, so any of them can narrow it.
		gl.glViewport(0, 0, width, height);
		for (OnSurfaceChangeListener i : mOnSurfaceChangeListenerList.values()) {
			i.onSurfaceChangeCallBack(gl, width, height);
		}
		// Setup runs after the listeners, so they have seen the size before onSetUpCallBack.
		setUp(gl);
	}

	/** Called when a touch event occurs. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (this) {
		}
		if (m_gesturedetector.onTouchEvent(event)) {
			return true;
		}
		GL10 gl = getGL10();
		boolean isUse = false;
		// Last-added render is asked first; the first one returning true ends the loop and the
		// gesture tracking below is skipped.
		for (int i = mGlBaseRender.size() - 1; i >= 0; i--) {
			GlBaseRender render = mGlBaseRender.get(i);
			isUse = render.onTouchEvent(gl, event, surfaceWidth, surfaceHeight);
			if (isUse) {
				break;
			}
		}
		if (isUse) {
			return true;
		}

		int action = event.getAction(), nCount = event.getPointerCount();
		float x = event.getX();
		float y = event.getY();
		// ACTION_MASK strips the pointer index that POINTER_DOWN and POINTER_UP carry.
		switch (action & MotionEvent.ACTION_MASK) { // ACTION_MASK is need for more finger
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (1 == nCount) { // 1点触摸
				beginTracking(x, y, m_eTrackingMode_1fingerdrag);
			} else if (2 == nCount) { // 2点触摸
				// Negative finger distance is fed as both coordinates. Example: fingers 100 px
				// apart give -100; spreading to 150 gives -150, a y delta of -50, which zooms in.
				float x1 = event.getX(1) - event.getX(0), y1 = event.getY(1) - event.getY(0);
				float fDelta = -(float) Math.sqrt(x1 * x1 + y1 * y1);
				// Three or more pointers leave the current mode unchanged.
				beginTracking(fDelta, fDelta, ETRACKINGMODE.TM_ZOOM);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (2 == nCount && ETRACKINGMODE.TM_ZOOM == getTrackingMode()) {
				// 2点缩放手势:远近缩放,统一当作y轴滚动处理
				float x1 = event.getX(1) - event.getX(0), y1 = event.getY(1) - event.getY(0);
				float fDelta = -(float) Math.sqrt(x1 * x1 + y1 * y1);
				doTracking(fDelta, fDelta);
				requestRender();
			} else {
				doTracking(x, y);
				requestRender();
			}
			break;
		// Lifting any finger ends tracking; later moves then run doTracking with TM_NONE, which
		// only updates the last point.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			endTracking();
			break;
		}
		// Every event is consumed so later moves and ups keep arriving here.
		return true; // indicate event was handled
	}

	public ETRACKINGMODE getTrackingMode() {
		return m_eTrackingMode;
	}

	public static interface OnTrackingListener {
		/**
		 * When set, replaces the built-in spin and zoom handling; pan ignores it.
		 */
		public void onMove(float x, float y);

		public void onZoom(float z);
	}

	private OnTrackingListener mOnTrackingListener;

	public void setOnTrackingListener(OnTrackingListener onTrackingListener) {
		this.mOnTrackingListener = onTrackingListener;
	}

	/** 基本手势处理 */
	public void doTracking(float x, float y) {
		// Delta is taken from the previous point, which is then replaced; a zero delta returns
		// before any mode work.
		float fDeltaX = x - m_fLastX, fDeltaY = y - m_fLastY;
		m_fLastX = x;
		m_fLastY = y;
		if (0.0f == fDeltaX && 0.0f == fDeltaY) {
			return;
		}
		switch (m_eTrackingMode) {
		case TM_SPIN: {
			// Rotation angle in degrees: dragging across the shorter side of the view gives 180.
			// Example: width 1080, height 1920, a 540 px drag gives 540*180/1080 = 90.
			float fDist = (float) (Math.sqrt(fDeltaX * fDeltaX + fDeltaY * fDeltaY) * 180.0 / (getWidth() < getHeight() ? getWidth() : getHeight()));
			if (mOnTrackingListener != null) {
				mOnTrackingListener.onMove(fDeltaX, fDeltaY);

			} else {
				// Axis (dy, dx, 0) lies in the screen plane at right angles to the drag, so a
				// purely horizontal drag spins about the y axis.
				Matrix.setRotateM(m_f16MatrixTemp1, 0, fDist, fDeltaY, fDeltaX, 0.0f);
				// 旋转矩阵左乘到objectform上
				Matrix.multiplyMM(m_f16MatrixTemp2, 0, m_f16MatrixTemp1, 0, m_f16ObjectForm, 0);
				// multiplyMM needs a result array separate from its inputs, so the product goes to
				// a temp array and is then copied back.
				System.arraycopy(m_f16MatrixTemp2, 0, m_f16ObjectForm, 0, m_f16ObjectForm.length);
			}
		}
			break;
		case TM_ZOOM:
			if (mOnTrackingListener != null) {
				mOnTrackingListener.onZoom(-fDeltaY);
			} else {
				// Each 500 px of delta doubles or halves the rate. Example: delta y -50 multiplies
				// it by 2^0.1, about 1.072.
				m_fRenderingRate *= (float) Math.pow(2.0, -fDeltaY * 0.002);
			}
			break;
		case TM_PAN:
			// Dividing by the rate keeps a drag's effect tied to screen pixels at any zoom: at
			// rate 10, a 50 px drag right moves the center x by -5; y is added because screen y
			// grows downward.
			m_fRenderingCenterX -= fDeltaX / m_fRenderingRate;
			m_fRenderingCenterY += fDeltaY / m_fRenderingRate;
			break;
		default:
			break;
		}
	}

	public ETRACKINGMODE m_eTrackingMode_1fingerdrag; // current 1-finger gesture tracking mode, default TM_SPIN
	/**
	 * TM_NONE between gestures, so moves then only track the last point.
	 */
	private ETRACKINGMODE m_eTrackingMode = ETRACKINGMODE.TM_NONE; // current tracking mode, based on number of fingers touched
	private float m_fLastX, m_fLastY; // where previous touch event took place
	public float m_fRenderingRate; // zoomrate
	public float m_fRenderingCenterX, m_fRenderingCenterY;
	/**
	 * Column-major 4x4 matrix in android.opengl.Matrix layout; spin gestures premultiply rotations
	 * into it.
	 */
	public float[] m_f16ObjectForm = new float[16]; // world setting
	private float[] m_f16MatrixTemp1 = new float[16];
	private float[] m_f16MatrixTemp2 = new float[16];

	public void setClearColor(float r, float g, float b) {
		// Alpha defaults to fully opaque.
		setClearColor(r, g, b, 1.0f);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Initial black clear color; onDrawFrame sets its own from the clear fields.
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClearDepthf(1.0f);

		if (!renderOnDemand) {
			setRenderMode(RENDERMODE_WHEN_DIRTY);
		}

		gl.glEnable(GL10.GL_DEPTH_TEST); // enable depth buffer for hidden surface removal
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glDepthMask(true);

		gl.glDisable(GL10.GL_CULL_FACE); //this means 'enable both CW and CCW facing polygons'
		gl.glEnable(GL10.GL_NORMALIZE);

		gl.glDisable(GL10.GL_POLYGON_OFFSET_FILL);
		// The offset is configured while GL_POLYGON_OFFSET_FILL is off, so it applies only if a
		// render enables that state.
		gl.glPolygonOffset(1.0f, 1.0f);

		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_POINT_SMOOTH);
		gl.glDisable(GL10.GL_LINE_SMOOTH);

		gl.glShadeModel(GL10.GL_SMOOTH);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			// Cleared at frame start so a request made while this frame draws counts as new.
			renderRequested = false;
		}
		// Textures load before the disable check, so they still load while drawing is disabled.
		doLoadTextureList();
		if (disableDrawCount == 0) {
			// glClear uses whatever color was last set, the previous frame's or black from
			// onSurfaceCreated, so a setClearColor change first shows in the frame after the next.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			gl.glClearColor(clearRed, clearGreen, clearBlue, clearAlpha);
			ArrayList<GlBaseRender> renders;
			synchronized (this) {
				// Drawing iterates a snapshot, so renders added or removed during the frame do not
				// disturb this loop.
				renders = new ArrayList<GlBaseRender>(mGlBaseRender);
			}
			for (int i = 0; i < renders.size(); i++) {
				GlBaseRender render = renders.get(i);
				render.onRender(gl);
			}
			// Runs on the GL thread after all renders, only for frames that drew.
			if (drawCompleteListener != null) {
				drawCompleteListener.onDrawComplete();
			}
		}
		synchronized (this) {
			// A request made during this frame is re-issued from the GL thread's event queue,
			// which sets the flag again and asks the base class for another frame.
			if (renderRequested) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						renderRequested = false;
						requestRender();
					}
				});
			}
		}
	}

	@Override
	public void requestRender() {
		// 把多次绘图请求合并,已有未处理的请求时不再重复请求
		boolean requested;
		// Example: three calls before the next frame make one base-class request; the rest only
		// see the flag already set.
		synchronized (this) {
			requested = renderRequested;
			renderRequested = true;
		}
		if (!requested) {
			super.requestRender();
		}
	}

	/** 开始手势 */
	public void beginTracking(float x, float y, ETRACKINGMODE eTrackingTypeFromTouchEvent) {
		// Sets the baseline point so the first doTracking delta is measured from where the gesture
		// began.
		m_eTrackingMode = eTrackingTypeFromTouchEvent;
		m_fLastX = x;
		m_fLastY = y;
	}

	/** 手势结束 */
	public void endTracking() {
		// Ends the gesture; the mode stays TM_NONE until the next beginTracking.
		m_eTrackingMode = ETRACKINGMODE.TM_NONE;
	}

}
