/*
 * Hosts a hex editor as an Android view: it owns a UiBinaryEditView and turns keys, touches and
 * menu calls into calls on it, each followed by invalidateUiView to redraw. Touch input supports
 * dragging, a two-second long press that enters select mode, a tap that places the cursor and
 * opens the soft keyboard, and a fling that hands a decaying step to a background scroll thread.
 * Key input is first offered to an optional listener and is then routed by mode: edit mode writes
 * values for 0–9 and A–F, and select mode extends or leaves the selection. Many editing calls hold
 * the view's own monitor while they change the data. Every member that touches the inner view or
 * the config depends on initRootView having run first.
 */
package net.jallanor.binaryeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.util.Calendar;

import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.util.util.DpDx;
import net.jallanor.util.view.UiUpdaterBaseView;

public class BinaryEditView extends UiUpdaterBaseView {

  /**
   * キー押下を横取りするリスナー。
   * trueを返した場合、エディターの既定のキー処理は行わない。
   */
  public static interface OnKeyDownListener {
    /**
     * Receives each ACTION_DOWN key event before the mode handlers; returning true also makes
     * onKeyDown report the event as handled.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
  }

  /** 設定データユーティリティ */
  private PreferenceDataUtil mPreferenceDataUtil;

  /**
   * Receives every edit, cursor, selection and undo call made by this view; it is created in
   * initRootView, so it is null before that.
   */
  private UiBinaryEditView mUiBinaryEditView;
  /** 再レイアウトフラグ */
  private boolean mReLayout = false;
  /** エディター設定 */
  private BinaryEditConfig mBinaryEditConfig;

  /**
   * touchSlop, autoScrollThreshold and drawPadding start as dp amounts and are overwritten by
   * mDpDx.dpToDx in initRootView; converting them a second time would scale them twice.
   */
  int touchSlop = 10;
  int autoScrollThreshold = 12;
  int drawPadding = 10;
  /**
   * downPoint is where the finger landed, lastPoint is the latest event position and prevPoint is
   * the one before it, so ACTION_UP can measure the final move step for a fling.
   */
  PointF downPoint = new PointF();
  PointF lastPoint = new PointF();
  PointF prevPoint = new PointF();
  /**
   * hasMoved latches once the finger leaves the slop square around downPoint, and longTouchFired
   * is set when the long-press callback runs; either one stops ACTION_UP from acting as a tap.
   */
  boolean hasMoved = false;
  boolean longTouchFired = false;
  private AutoScrolling mAutoScrolling = new AutoScrolling();
  LongTouchRunnable longTouchRunnable = new LongTouchRunnable();
  /**
   * Shift state for each shift key, tracked from onKeyDown and onKeyUp and read through
   * isShiftDown by the vertical arrow handlers.
   */
  boolean leftShiftDown = false;
  boolean rightShiftDown = false;

  private DpDx mDpDx;
  private OnKeyDownListener mOnKeyDownListener;

  /**
   * Loaded for the virtual keyboard and queried in onKeyDownModeEdit with the event's key code and
   * meta state.
   */
  KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

  private InputMethodManager mInputMethodManager;

  /**
   * Runs a fling on its own thread, starting from a per-frame step and shrinking it toward zero on
   * each frame. mScrollThread doubles as the running flag and is read and written only under this
   * object's monitor, which is separate from the view's.
   */
  class AutoScrolling implements Runnable {
    private Thread mScrollThread;
    /**
     * Each frame lasts 40 ms, and scrollStep is the 2.0 taken off each axis per frame.
     */
    final long scrollInterval = 40;
    final float speedUnit = 1.0f;
    final float scrollStep = speedUnit * 2.0f;

    private float mScrollX;
    private float mScrollY;

    public boolean isScrolling() {
      synchronized (this) {
        return mScrollThread != null;
      }
    }

    @Override
    public void run() {
      // Each pass scrolls by the current step, redraws, and then either ends or decays the step.
      // Example: start with dy 10 gives mScrollY 20, then 18, 16 … 2, then 0, so ten frames move
      // 110 in total over about 400 ms.
      for (boolean isLoop = true; isLoop; ) {
        long start = Calendar.getInstance().getTimeInMillis();
        PointF pos = mUiBinaryEditView.scrollTo((int) mScrollX, (int) mScrollY);
        invalidateUiView();
        // A (0, 0) result from scrollTo is taken to mean nothing moved, so the thread ends at
        // once.
        if (pos.x == 0 && pos.y == 0) {
          synchronized (this) {
            mScrollThread = null;
          }
        } else {
          if (mScrollX > 0) {
            mScrollX -= scrollStep;
          } else if (mScrollX < 0) {
            mScrollX += scrollStep;
          }
          // Values inside (-2, 2) snap to zero, so an odd step such as 3 goes 3, 1, 0 and stops,
          // where it would otherwise swing between 1 and -1.
          if (-scrollStep < mScrollX && mScrollX < scrollStep) {
            mScrollX = 0;
          }
          if (mScrollY > 0) {
            mScrollY -= scrollStep;
          } else if (mScrollY < 0) {
            mScrollY += scrollStep;
          }
          if (-scrollStep < mScrollY && mScrollY < scrollStep) {
            mScrollY = 0;
          }
          if (mScrollX == 0 && mScrollY == 0) {
            synchronized (this) {
              mScrollThread = null;
            }
          } else {
            // Sleeps only for the rest of the 40 ms frame, so passes keep a steady pace; a pass
            // that already took longer does not sleep.
            long interval = (Calendar.getInstance().getTimeInMillis() - start);
            if (interval < scrollInterval) {
              try {
                Thread.sleep(scrollInterval - interval);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
        }

        // Re-reads the flag under the lock, so a stop() from another thread ends the loop after
        // the current pass.
        synchronized (this) {
          isLoop = mScrollThread != null;
        }
      }
    }

    /**
     * Ignored while a fling is running; otherwise the release delta is doubled into the starting
     * step and a new thread is launched.
     */
    public void start(int dx, int dy) {
      synchronized (this) {
        if (mScrollThread == null) {
          mScrollX = dx * 2;
          mScrollY = dy * 2;
          mScrollThread = new Thread(this);
          mScrollThread.start();
        }
      }
    }

    /**
     * Clears the flag under the lock but joins outside it, because run() needs the same monitor to
     * read the flag and joining while holding it would never return. The caller blocks until the
     * current pass, including up to 40 ms of sleep, has finished.
     */
    public void stop() {
      try {
        Thread t;
        synchronized (this) {
          t = mScrollThread;
          mScrollThread = null;
        }
        if (t != null) {
          t.join();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Posts a delayed long-press callback; start re-arms it, stop cancels it, and mStarting records
   * whether a post is still pending.
   */
  class LongTouchRunnable implements Runnable {
    private Handler mHandler;
    private boolean mStarting;

    /**
     * The point is stored first and any earlier pending post is removed, so only the newest touch
     * can fire.
     */
    public void start(float x, float y) {
      mX = x;
      mY = y;

      stop();

      // long touch run
      mHandler = new Handler();
      // Handler() binds to the calling thread's looper, so the callback runs TIME (2000 ms) later
      // on the thread that delivered the touch.
      mHandler.postDelayed(this, TIME);
      mStarting = true;
    }

    public void stop() {
      if (mStarting) {
        mHandler.removeCallbacks(this);
      }
      mStarting = false;
    }

    @Override
    public void run() {
      // Clearing mStarting first stops a later stop() from removing a callback that has already
      // run.
      mStarting = false;
      onLongTouch(mX, mY);
    }
    private float mX;
    private float mY;
    private static final int TIME = 2000;
  }

  public BinaryEditView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
    super(context, attrs, defStyle, defStyleRes);
  }

  public BinaryEditView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public BinaryEditView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BinaryEditView(Context context) {
    super(context);
  }

  /**
   * Marks the gesture as a long press so that ACTION_UP skips tap handling, then moves the cursor
   * to the point. Vibration plays only when both the cursor move and the switch to SELECT report
   * success, and a redraw is requested either way.
   */
  private void onLongTouch(float x, float y) {
    longTouchFired = true;
    if (mUiBinaryEditView.changeCursorPositionFromXY(x, y, false)) {
      if (mUiBinaryEditView.setMode(UiBinaryEditView.MODE.SELECT)) {
        playVibrator();
      }
    }
    invalidateUiView();
  }

  /**
   * Vibrates for 100 ms as feedback for entering select mode.
   */
  private void playVibrator() {
    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    vibrator.vibrate(100);
  }

  @Override
  protected void initRootView() {
    // Order matters here: the preference reader must exist before createBinaryEditConfig reads it,
    // and drawPadding must be converted before it becomes the inner view's padding rectangle.
    super.initRootView();

    mPreferenceDataUtil = new PreferenceDataUtil(getContext());
    mDpDx = new DpDx(getContext());
    touchSlop = mDpDx.dpToDx(touchSlop);
    autoScrollThreshold = mDpDx.dpToDx(autoScrollThreshold);
    drawPadding = mDpDx.dpToDx(drawPadding);
    mBinaryEditConfig = createBinaryEditConfig();

    mUiBinaryEditView = new UiBinaryEditView(mBinaryEditConfig,
        new Rect(drawPadding, drawPadding, drawPadding, drawPadding));

    mInputMethodManager =
        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // restartInput makes the input method call onCreateInputConnection again, so it picks up this
    // view's ASCII, no-enter settings.
    mInputMethodManager.restartInput(this);

    setFocusableInTouchMode(true);
    requestFocus();

    // Attaching the inner view to the root makes it part of drawing and layout.
    getRootUiView().addChild(mUiBinaryEditView);

    invalidateUiView();
  }

  /** ビューのレイアウト調整。 */
  @Override
  protected void onRectChanged(int x, int y, int width, int height) {
    super.onRectChanged(x, y, width, height);
    // Zero or negative sizes are ignored, so the inner view keeps its last usable rectangle.
    synchronized (this) {
      if (width > 0 && height > 0) {
        mUiBinaryEditView.setRect(x, y, width, height);
      }
    }
  }

  public void clearSelectMode() {
    mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
    invalidateUiView();
  }

  /**
   * copy this data to clipboard
   */
  public void copy() {
    // Copies the selection as binary and leaves select mode; the data itself is left unchanged.
    byte[] newText = mUiBinaryEditView.copy();
    BinaryUtil.copyToClipboard(getContext(), newText);
    mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
    invalidateUiView();
  }

  /**
   * copy this data to clipboard and cut this data
   */
  public void copyAndCut() {
    synchronized (this) {
      // Copying comes before cutting inside one lock, so the clipboard receives the bytes before
      // they are removed.
      byte[] newText = mUiBinaryEditView.copy();
      BinaryUtil.copyToClipboard(getContext(), newText);

      mUiBinaryEditView.cut();
    }
    mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
    invalidateUiView();
  }

  /**
   * copy this data to clipboard as text
   */
  public void copyAsText() {
    byte[] newText = mUiBinaryEditView.copy();
    // Works like copy, but the clipboard gets the bytes through BinaryUtil's text variant.
    BinaryUtil.copyToClipboardAsText(getContext(), newText);
    mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
    invalidateUiView();
  }

  /**
   * カーソル選択範囲をデータから切り取る。
   */
  public void cut() {
    synchronized (this) {
      mUiBinaryEditView.cut();
    }
    mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
    invalidateUiView();
  }

  /**
   * Reads every colour, the font size and the address digits afresh from preferences, and passes
   * lineNumberColor for both the line-number colour and the line colour.
   */
  protected BinaryEditConfig createBinaryEditConfig() {
    // テキスト前景色
    int foreColor = mPreferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.TEXT_EDITOR_FONT).get();

    // テキスト背景色
    @SuppressWarnings("unused")
    int bgColor = mPreferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.TEXT_EDITOR_BACK_COLOR).get();

    // ライン番号の色
    int lineNumberColor = mPreferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.TEXT_EDITOR_LINE_NUMBER).get();

    // フォントサイズ
    int fontSize = mPreferenceDataUtil.getFontSize();

    // カーソル
    int cursorColor = mPreferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.TEXT_EDITOR_CURSOR).get();

    // カーソル行
    int cursorLineColor = mPreferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.TEXT_EDITOR_CURSOR_LINE).get();

    // 選択範囲
    int selectColor = mPreferenceDataUtil.getColorData(PreferenceDataUtil.ColorType.TEXT_EDITOR_SELECT).get();

    int addressDigit = mPreferenceDataUtil.getAddressDigit();

    // エディター設定の取得
    return new BinaryEditConfig(getContext(), null, fontSize, // fontSize
        foreColor, // foreColor
        lineNumberColor, // lineNumberColor
        lineNumberColor, // lineColor,
        cursorColor, cursorLineColor,
        selectColor, addressDigit);
  }

  /**
   * find this data.
   *
   * @param values find data
   * @param cursorOffset find start offset
   * @return offset
   */
  public int findData(byte[] values, int cursorOffset) {
    // Returns whatever offset the inner view's search yields, and always drops back to edit mode
    // afterwards.
    int p;
    synchronized (this) {
      p = mUiBinaryEditView.findData(values, cursorOffset);
    }
    mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
    invalidateUiView();
    return p;
  }

  /**
   * Each go and jump method leaves select mode before moving inside one lock, and redraws after
   * releasing it.
   */
  public void goBeginOfFile() {
    synchronized (this) {
      mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
      mUiBinaryEditView.goBeginOfFile();
    }
    invalidateUiView();
  }

  public void goBeginOfLine() {
    synchronized (this) {
      mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
      mUiBinaryEditView.goBeginOfLine();
    }
    invalidateUiView();
  }

  public void goEndOfFile() {
    synchronized (this) {
      mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
      mUiBinaryEditView.goEndOfFile();
    }
    invalidateUiView();
  }

  public void goEndOfLine() {
    synchronized (this) {
      mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
      mUiBinaryEditView.goEndOfLine();
    }
    invalidateUiView();
  }

  public void goPageDown() {
    synchronized (this) {
      mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
      mUiBinaryEditView.goPageDown();
    }
    invalidateUiView();
  }

  public void goPageUp() {
    synchronized (this) {
      mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
      mUiBinaryEditView.goPageUp();
    }
    invalidateUiView();
  }

  /**
   * Hides the soft keyboard for this view's window; unlike showIME, it ignores the preference and
   * acts immediately.
   */
  public void hideIME() {
    InputMethodManager imm =
        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getWindowToken(), 0);
  }

  /**
   * カーソル位置にデータを挿入
   *
   * @param value 挿入データ
   */
  public void insertData(byte[] value) {
    // A null value inserts nothing but still ends select mode.
    synchronized (this) {
      if (value != null) {
        mUiBinaryEditView.insertData(value);
      }
      mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
    }
    invalidateUiView();
  }

  public void jumpLine(int line) {
    synchronized (this) {
      mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
      mUiBinaryEditView.goLine(line);
    }
    invalidateUiView();
  }

  public void jumpOffset(boolean fromBegin, int offset) {
    synchronized (this) {
      mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
      mUiBinaryEditView.goOffset(fromBegin, offset);
    }
    invalidateUiView();
  }

  /**
   * Changes the selection by direction without changing mode or taking the lock; the arrow
   * handlers pass -1 and 1.
   */
  public void moveSelectCursor(int direction) {
    mUiBinaryEditView.moveSelectCursor(direction);
    invalidateUiView();
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    // Requests a text keyboard with the password variation, forced ASCII and no enter action;
    // input then arrives through BinaryInputConnection.
    super.onCreateInputConnection(outAttrs);
    outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    outAttrs.imeOptions = EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_ENTER_ACTION
        | EditorInfo.IME_ACTION_NONE;

    return new BinaryInputConnection(this, true);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Gives one extra redraw after each layout, triggered from the draw that follows onLayout.
    if (mReLayout) {
      mReLayout = false;
      invalidateUiView();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;

    // Shift keys are tracked here because vertical selection reads isShiftDown instead of the
    // event's meta state; handled marks the press as consumed.
    switch (keyCode) {
      // 左シフトキー
      case KeyEvent.KEYCODE_SHIFT_LEFT: {
        leftShiftDown = true;
        handled = true;
        break;
      }
      // 右シフトキー
      case KeyEvent.KEYCODE_SHIFT_RIGHT: {
        rightShiftDown = true;
        handled = true;
        break;
      }
      default: {
        break;
      }
    }

    // Only ACTION_DOWN reaches the mode handlers. The listener gets first refusal, and if it
    // returns true the default handling is skipped.
    switch (event.getAction()) {
      case KeyEvent.ACTION_UP: {
        break;
      }
      case KeyEvent.ACTION_DOWN: {
        if (mOnKeyDownListener == null || !mOnKeyDownListener.onKeyDown(keyCode, event)) {
          if (mUiBinaryEditView.getMode() == UiBinaryEditView.MODE.EDIT) {
            onKeyDownModeEdit(keyCode, event);
          } else if (mUiBinaryEditView.getMode() == UiBinaryEditView.MODE.SELECT) {
            onKeyDownModeSelect(keyCode, event);
          }
        } else {
          handled = true;
        }
      }
      default: {
        break;
      }
    }

    // super runs for every event, and the result reports the event as handled if either side
    // handled it.
    boolean ret = super.onKeyDown(keyCode, event);
    return handled || ret;
  }

  /**
   * Runs under the view's lock. Arrows move the cursor, or with shift change the selection; DEL
   * calls deletePreData; 0–9 and A–F write their values; Ctrl-Z undoes.
   */
  public void onKeyDownModeEdit(int keyCode, KeyEvent event) {
    synchronized (this) {
      event.getSource();

      int unicodeChar =
          keyCharacterMap.get(event.getKeyCode(), event.getMetaState());

      switch (keyCode) {
        // 左キー
        case KeyEvent.KEYCODE_DPAD_LEFT: {
          if (event.isShiftPressed()) {
            mUiBinaryEditView.moveSelectCursor(-1);
          } else {
            mUiBinaryEditView.moveCursor(-1, false);
          }
          break;
        }
        // 右キー
        case KeyEvent.KEYCODE_DPAD_RIGHT: {
          if (event.isShiftPressed()) {
            mUiBinaryEditView.moveSelectCursor(1);
          } else {
            mUiBinaryEditView.moveCursor(1, false);
          }
          break;
        }
        // 上キー
        case KeyEvent.KEYCODE_DPAD_UP: {
          if (isShiftDown()) {
            mUiBinaryEditView.moveCursor(-1, false);
            mUiBinaryEditView.moveSelectLineCursor(-1);
          } else {
            mUiBinaryEditView.moveLineCursor(-1);
          }
          break;
        }
        // 下キー
        case KeyEvent.KEYCODE_DPAD_DOWN: {
          if (isShiftDown()) {
            mUiBinaryEditView.moveSelectLineCursor(1);
          } else {
            mUiBinaryEditView.moveLineCursor(1);
          }
          break;
        }
        // バックキー
        case KeyEvent.KEYCODE_DEL: {
          mUiBinaryEditView.deletePreData();
          break;
        }

        // 数値入力
        case KeyEvent.KEYCODE_0: {
          // Each digit key writes its value and then advances the cursor one step, so the next key
          // lands on the following position; for example, KEYCODE_7 writes 7.
          mUiBinaryEditView.writeByte((byte) 0);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }

        case KeyEvent.KEYCODE_1: {
          mUiBinaryEditView.writeByte((byte) 1);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        case KeyEvent.KEYCODE_2: {
          mUiBinaryEditView.writeByte((byte) 2);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        case KeyEvent.KEYCODE_3: {
          mUiBinaryEditView.writeByte((byte) 3);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        case KeyEvent.KEYCODE_4: {
          mUiBinaryEditView.writeByte((byte) 4);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        case KeyEvent.KEYCODE_5: {
          mUiBinaryEditView.writeByte((byte) 5);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        case KeyEvent.KEYCODE_6: {
          mUiBinaryEditView.writeByte((byte) 6);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        case KeyEvent.KEYCODE_7: {
          mUiBinaryEditView.writeByte((byte) 7);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        case KeyEvent.KEYCODE_8: {
          mUiBinaryEditView.writeByte((byte) 8);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        case KeyEvent.KEYCODE_9: {
          mUiBinaryEditView.writeByte((byte) 9);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        // A
        case KeyEvent.KEYCODE_A: {
          // Letters continue the hex values: A writes 10, and so on up to F, which writes 15.
          mUiBinaryEditView.writeByte((byte) 10);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        // B
        case KeyEvent.KEYCODE_B: {
          mUiBinaryEditView.writeByte((byte) 11);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        // C
        case KeyEvent.KEYCODE_C: {
          mUiBinaryEditView.writeByte((byte) 12);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        //D
        case KeyEvent.KEYCODE_D: {
          mUiBinaryEditView.writeByte((byte) 13);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        //E
        case KeyEvent.KEYCODE_E: {
          mUiBinaryEditView.writeByte((byte) 14);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }
        //F
        case KeyEvent.KEYCODE_F: {
          mUiBinaryEditView.writeByte((byte) 15);
          mUiBinaryEditView.moveCursor(1, false);
          invalidateUiView();
          break;
        }

        // Without Ctrl, Z does nothing; with Ctrl held, it calls undo.
        case KeyEvent.KEYCODE_Z: {
          // Ctrl-Z
          if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
            undo();
          }
          break;
        }

        default: {
          break;
        }
      }
    }
    // The redraw happens after the lock is released, and also for keys that matched no case.
    invalidateUiView();
  }

  /**
   * Shift with an arrow changes the selection, while an arrow without shift or any other
   * non-modifier key returns to edit mode. Modifier keys are listed separately, so pressing shift,
   * ctrl or alt alone keeps the selection.
   */
  public void onKeyDownModeSelect(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_DPAD_LEFT: {
        if (event.isShiftPressed()) {
          mUiBinaryEditView.moveSelectCursor((keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : +1));
        } else {
          mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
        }
        break;
      }
      case KeyEvent.KEYCODE_DPAD_UP: {
        if (isShiftDown()) {
          mUiBinaryEditView.moveSelectLineCursor(-1);
        } else {
          mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
        }
        break;
      }
      case KeyEvent.KEYCODE_DPAD_DOWN: {
        if (isShiftDown()) {
          mUiBinaryEditView.moveSelectLineCursor(1);
        } else {
          mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
        }
        break;
      }
      case KeyEvent.KEYCODE_CTRL_LEFT:
      case KeyEvent.KEYCODE_CTRL_RIGHT:
      case KeyEvent.KEYCODE_SHIFT_LEFT:
      case KeyEvent.KEYCODE_SHIFT_RIGHT:
      case KeyEvent.KEYCODE_ALT_LEFT:
      case KeyEvent.KEYCODE_ALT_RIGHT: {
        break;
      }
      default: {
        mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
        break;
      }
    }
    invalidateUiView();
  }


  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    return super.onKeyLongPress(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean handled = false;
    // Releasing a shift key clears its flag, so isShiftDown stops reporting it.
    switch (keyCode) {
      case KeyEvent.KEYCODE_SHIFT_LEFT: {
        leftShiftDown = false;
        handled = true;
        break;
      }
      case KeyEvent.KEYCODE_SHIFT_RIGHT: {
        rightShiftDown = false;
        handled = true;
        break;
      }
      default: {
        break;
      }
    }
    boolean ret = super.onKeyUp(keyCode, event);

    return handled || ret;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Each layout refreshes the config from preferences and the new width, then flags mReLayout
    // for one more redraw.
    super.onLayout(changed, l, t, r, b);
    updateConfig();
    mReLayout = true;
    invalidateUiView();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The base view sees the event first; if it consumes it, this method only redraws.
    boolean back = super.onTouch(v, event);

    if (!back) {
      int count = event.getPointerCount();

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          float x = event.getX();
          float y = event.getY();

          lastPoint.x = prevPoint.x = downPoint.x = x;
          lastPoint.y = prevPoint.y = downPoint.y = y;
          hasMoved = false;

          // A new touch stops any fling, and stop() waits for the scroll thread to finish its
          // pass.
          mAutoScrolling.stop();

          longTouchFired = false;

          // Arms the long press, which fires after 2000 ms unless a move beyond the slop or an
          // ACTION_UP cancels it.
          longTouchRunnable.start(x, y);

          break;
        }
        case MotionEvent.ACTION_MOVE: {
          float x = event.getX();
          float y = event.getY();

          // A drag scrolls by the change since the previous event, not since downPoint, so each
          // event applies only its own movement.
          float dx = x - lastPoint.x;
          float dy = y - lastPoint.y;

          mUiBinaryEditView.scrollTo((int) dx, (int) dy);

          invalidateUiView();

          prevPoint.x = lastPoint.x;
          prevPoint.y = lastPoint.y;
          lastPoint.x = x;
          lastPoint.y = y;

          // hasMoved latches once either axis is touchSlop or more away from downPoint. For
          // example, with touchSlop 10, a finger 4 right and 12 down has moved, while one 4 right
          // and 9 down has not.
          if (!hasMoved) {
            if (-touchSlop < x - downPoint.x && x - downPoint.x < touchSlop) {
            } else {
              hasMoved = true;
            }
            if (-touchSlop < y - downPoint.y && y - downPoint.y < touchSlop) {
            } else {
              hasMoved = true;
            }
          }
          if (hasMoved) {
            longTouchRunnable.stop();
          }
          break;
        }
        case MotionEvent.ACTION_UP: {
          float x = event.getX();
          float y = event.getY();

          // A tap is a release with no long press and no move beyond the slop. It leaves select
          // mode, shows the keyboard and places the cursor, redrawing only when
          // changeCursorPositionFromXY returns true.
          if (!longTouchFired && !hasMoved) {
            mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
            showIME();

            if (mUiBinaryEditView.changeCursorPositionFromXY(x, y, true)) {
              invalidateUiView();
            }
          }
          longTouchRunnable.stop();

          // The fling uses the step from prevPoint to the release point and starts only when its
          // vertical part exceeds autoScrollThreshold. For example, with threshold 12 and dy -20,
          // the fling starts with mScrollY -40.
          float dx = x - prevPoint.x;
          float dy = y - prevPoint.y;

          if (dy < -autoScrollThreshold || autoScrollThreshold < dy) {
            mAutoScrolling.start((int) dx, (int) dy);
          }

          break;
        }
        // Other actions return whatever the base view reported.
        default: {
          return back;
        }
      }

      // Down, move and up events are reported as consumed by this view.
      back = true;
    } else {
      invalidateUiView();
    }

    return back;
  }

  /**
   * paste data from clipboard
   */
  public void paste() {

    synchronized (this) {
      // Inserts the clipboard bytes at the cursor; a null buffer only ends select mode.
      byte[] buf = BinaryUtil.getClipboardBinary(getContext());
      if (buf != null) {
        mUiBinaryEditView.insertData(buf);
      }

      mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
    }
    invalidateUiView();
  }

  /**
   * paste over write data from clipboard
   */
  public void pasteOverWrite() {
    synchronized (this) {
      // Works like paste, but hands the buffer to writeByte(byte[]) instead of insertData.
      byte[] buf = BinaryUtil.getClipboardBinary(getContext());
      if (buf != null) {
        mUiBinaryEditView.writeByte(buf);
      }
      mUiBinaryEditView.setMode(UiBinaryEditView.MODE.EDIT);
    }
    invalidateUiView();
  }

  /**
   * バイナリデータ設定
   *
   * @param buf
   *          設定データ
   */
  public void setBinaryData(byte[] buf, ProgressListener progressListener) {

    // Loading goes straight to the inner view, reports through progressListener, and takes no
    // lock.
    mUiBinaryEditView.setBinaryData(buf, progressListener);

    invalidateUiView();
  }

  /**
   * 選択範囲を設定する
   *
   * @param start
   *          選択範囲の開始場所
   * @param end
   *          選択範囲の終了場所
   */
  public void setMark(int start, int end) {
    mUiBinaryEditView.setMark(start, end);
    invalidateUiView();
  }

  public void setSelectMode() {
    mUiBinaryEditView.setMode(UiBinaryEditView.MODE.SELECT);
    invalidateUiView();
  }

  /** 設定データを基に入力/描画クラスの設定を更新する */
  public void setUpConfig() {
    // Builds a fresh config and copies it into the existing instance, because the inner view was
    // given that instance at creation and would not see a replacement object.
    synchronized (this) {
      BinaryEditConfig config = createBinaryEditConfig();
      mBinaryEditConfig.copy(config);
    }
    invalidateUiView();
  }

  public void showIME() {
    // Does nothing when the soft-key preference is off; posting defers the request until the
    // current event has been handled.
    if (mPreferenceDataUtil.isEnableSoftKeyShow()) {
      post(new Runnable() {
        @Override
        public void run() {
          InputMethodManager imm =
              (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(BinaryEditView.this, InputMethodManager.SHOW_FORCED);
        }
      });
    }
  }

  public void undo() {
    synchronized (this) {
      mUiBinaryEditView.undo();
    }
    invalidateUiView();
  }

  /** 設定データをエディター設定に反映する */
  public void updateConfig() {
    // Recomputes the font size for the current width, then reapplies colours and address digits
    // before the inner view updates from them; onLayout calls this on every layout.
    mBinaryEditConfig.calculationFontSize(getWidth());

    // フォント色
    int foreColor = mPreferenceDataUtil.getFontColor();
    mBinaryEditConfig.setTextColor(foreColor);

    // 行番号文字色・ライン表示色
    int lineColor = mPreferenceDataUtil.getLineNumberColor();
    mBinaryEditConfig.setLineNumberColor(lineColor);
    mBinaryEditConfig.setLineColor(lineColor);

    int addressDigit = mPreferenceDataUtil.getAddressDigit();
    mBinaryEditConfig.setAddressDigit(addressDigit);

    mUiBinaryEditView.updateConfig();

    invalidateUiView();
  }

  /**
   * write data this hex data
   *
   * @param hex hex data
   */
  public void writeData(String hex) {

    // Converts one character at a time; a character that BinaryUtil maps to null is skipped
    // without moving the cursor, and each accepted one is written and then advances the cursor one
    // step.
    for (int i = 0; i < hex.length(); i++) {
      Byte b = BinaryUtil.getConvertByte("" + hex.charAt(i));
      if (b != null) {
        mUiBinaryEditView.writeByte(b);
        mUiBinaryEditView.moveCursor(1, false);
      }
    }

    invalidateUiView();
  }

  private boolean isShiftDown() {
    return leftShiftDown || rightShiftDown;
  }

  /**
   * 全選択
   */
  public void allSelect() {
    synchronized (this) {
      mUiBinaryEditView.allSelect();
    }
    invalidateUiView();
  }

  public void clearComposingText() {
  }

  public void clearUndo() {
    mUiBinaryEditView.clearUndo();
  }

  public byte[] getBinaryData(ProgressListener progressListner) {
    return mUiBinaryEditView.getBinaryData(progressListner);
  }

  public BinaryEditConfig getBinaryEditConfig() {
    return mBinaryEditConfig;
  }

  public int getCursorPosition() {
    return mUiBinaryEditView.getCursorPosition();
  }

  /**
   * Holds the pixel value produced by initRootView's conversion.
   */
  public int getDrawPadding() {
    return drawPadding;
  }

  public boolean isSelectMode() {
    return mUiBinaryEditView.getMode() == UiBinaryEditView.MODE.SELECT;
  }

  public void setComposingText(String text) {
  }

  /**
   * カーソル位置を設定する
   *
   * @param pos 設定位置
   */
  public void setCursorPosition(int pos) {
    mUiBinaryEditView.setCursorPosition(pos);
  }

  public void setOnKeyDownListener(OnKeyDownListener l) {
    mOnKeyDownListener = l;
  }

  /**
   * 自動スクロール停止
   */
  public void stopScroll() {
    // Blocks until the scroll thread has finished its current pass.
    mAutoScrolling.stop();
  }

  public int undoCount() {
    return mUiBinaryEditView.undoCount();
  }
}
