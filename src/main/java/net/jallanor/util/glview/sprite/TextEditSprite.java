/*
 * Provides an editable text box drawn as a textured sprite, with the editing itself done by a
 * TextData object. Most public methods forward to TextData and then call drawCanvas to repaint.
 * TextData calls back through three listeners. onUpdateCanvas asks the scene to run textureLoader.
 * onStartRequest and onStopRequest show or hide soft input through the scene's GlBaseView.
 * onModeChange vibrates on entering Select mode. After cleanUp, mTextData is null, so methods that
 * dereference it without a null check must not be called after that.
 */
package net.jallanor.util.glview.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Vibrator;
import android.view.KeyEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import net.jallanor.util.activity.ScreenActivity;
import net.jallanor.util.glview.Coordinate;
import net.jallanor.util.glview.sprite.textedit.TextData;
import net.jallanor.util.glview.sprite.textedit.TextEditConfig;
import net.jallanor.util.scene.GameBaseScene;
import net.jallanor.util.util.StringUtil;
import net.jallanor.util.view.GlBaseView;

public class TextEditSprite extends CanvasSprite implements TextData.OnUpdateCanvasListener,TextData.OnSoftInputRequestListener,TextData.OnModeChangeListener{

	private Context mContext;

	final static private String ENCODE = "UTF-8";
	private TextData mTextData;
	private GameBaseScene mGameBaseScene;
	/**
	 * Gates both the soft-input request and the focus grab in onSpriteTouch; when false, touches
	 * still edit text but no keyboard is requested.
	 */
	private boolean mSoftKeyShow = true;
	GL10 gl;
	/**
	 * Texture loader passed to the scene each time TextData reports a canvas update.
	 */
	private class CustomOnLoadTexture implements GlBaseView.OnLoadTexture{
		boolean loaded = false;
		@Override
		public void onLoadTexture(GL10 gl) {
			// The first run after construction or reset does a full flash; every later run only
			// redraws the canvas bitmap into the texture through updateBitmap.
			if(loaded){
				updateBitmap(gl);
			}else{
				flash(gl);
				loaded = true;
			}
		}
		/**
		 * Called from setCanvasSize so that the next load after a resize does a full flash for the
		 * new canvas size.
		 */
		public void reset() {
			loaded = false;
		}
	}
	CustomOnLoadTexture textureLoader = new CustomOnLoadTexture();

	/**
	 * The scene's activity must be a ScreenActivity, since its handler is handed to TextData; any
	 * other activity type fails the cast.
	 */
	public TextEditSprite(GameBaseScene gameBaseScene,GL10 gl, TextEditConfig config){
		super(gl);
		mContext = config.getContext();
		this.gl = gl;
		mGameBaseScene = gameBaseScene;
		mTextData = new TextData((((ScreenActivity)(gameBaseScene.getActivity()))).getHandler());
		mTextData.setOnUpdateCanvasListener(this);
		mTextData.setOnSoftInputRequestListener(this);
		mTextData.setOnModeChangeListener(this);
		mTextData.setConfig(config);
		this.setConfig(config);
		
		setBackColor(gl, Color.TRANSPARENT);
		enableTouch(true);
		// Goes through setText, so mark and undo are cleared and the empty content is painted
		// once.
		setText(gl, "");
		// RGB_565 is a 16-bit format with no alpha channel.
		setBitmapConfig(Bitmap.Config.RGB_565);
	}

	float strokeWidth = 0;
	int strokeColor = Color.WHITE;

	private void drawCanvas(){
		// Serializes repaints on this sprite's monitor; the null check lets it be called safely as
		// a no-op after cleanUp.
		synchronized (this) {
			if(mTextData!=null)mTextData.drawCanvas();
		}
	}
	private void playVibrator(){
		Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 100 milliseconds.
		vibrator.vibrate(100);
	}

	/**
	 * @see net.jallanor.util.glview.sprite.CanvasSprite#buildMemory()
	 */
	@Override
	public void buildMemory() {
		super.buildMemory();
		if(mTextData!=null){
			mTextData.buildMemory();
		}
	}

	/**
	 * @see net.jallanor.util.glview.sprite.CanvasSprite#cleanUp()
	 */
	@Override
	public void cleanUp() {
		// The superclass is cleaned first, then TextData, then the TextData reference is dropped;
		// later null checks depend on this.
		super.cleanUp();
		mContext = null;
		gl = null;
		mGameBaseScene = null;
		
		mTextData.cleanUp();
		mTextData = null;	
	}

	public boolean beginBatchEdit() {
		return true;
	}

	public boolean endBatchEdit() {
		return true;
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#findText(java.lang.String, int)
	 */
	public int findText(String query, int orientation) {
		if(mTextData!=null){
			return mTextData.findText(query, orientation);
		}
		// Returns 0 when the sprite has been cleaned up.
		return 0;
	}

	public void finishComposingText(GL10 gl, CharSequence text) {
		mTextData.finishComposingText(text);
		drawCanvas();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.CanvasSprite#flash(javax.microedition.khronos.opengles.GL10)
	 */
	@Override
    public void flash(GL10 gl) {
		// TextData refreshes its off-screen content first, so the bitmap that super.flash uploads
		// holds the current text.
		if(mTextData!=null)mTextData.flashOffScreen();
		super.flash(gl);
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#clearMark()
	 */
	public void clearMark() {
		mTextData.clearMark();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#clearUndo()
	 */
	public void clearUndo() {
		mTextData.clearUndo();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#copy()
	 */
	public void copy() {
		mTextData.copy();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#cut()
	 */
	public void cut() {
		mTextData.cut();
	}

    /**
	 * @see net.jallanor.util.glview.sprite.CanvasSprite#freeMemory()
	 */
	@Override
	public void freeMemory() {
		super.freeMemory();
		if(mTextData!=null){
			mTextData.freeMemory();
		}
	}
	
	/**
     * @param softKeyShow the mSoftKeyShow to set
     */
    public void enableSoftKeyShow(boolean softKeyShow) {
        mSoftKeyShow = softKeyShow;
    }

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#getCursorPosition()
	 */
	public int getCursorPosition() {
		return mTextData.getCursorPosition();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#getLineCount()
	 */
	public int getLineCount() {
		return mTextData.getLineCount();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#getLineString(int)
	 */
	public String getLineString(int index) {
		return mTextData.getLineString(index);
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#getMode()
	 */
	public TextData.Mode getMode() {
		return mTextData.getMode();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#getText()
	 */
	public String getText() {
		if(mTextData==null)return "";
		return mTextData.getText();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#getTextSize()
	 */
	public float getTextSize() {
		return mTextData.getTextSize();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#goLine(int)
	 */
	public void goLine(int line) {
		if(mTextData!=null)mTextData.goLine(line);
		drawCanvas();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData.OnModeChangeListener#onModeChange(net.jallanor.util.glview.sprite.textedit.TextData.Mode)
	 */
	@Override
	public void onModeChange(TextData.Mode mode) {
		// Only entering Select mode gives feedback; other modes are ignored.
		if(mode == TextData.Mode.Select){
			playVibrator();
		}
	}
	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData.OnSoftInputRequestListener#onStartRequest(net.jallanor.util.glview.sprite.textedit.TextData)
	 */
	@Override
	public void onStartRequest(TextData data) {
		if(mSoftKeyShow){
			// Asks the GL view to start input with this sprite as the target.
			mGameBaseScene.getGlBaseView().startInput(this, true);
		}
	}
	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData.OnSoftInputRequestListener#onStopRequest(net.jallanor.util.glview.sprite.textedit.TextData)
	 */
	@Override
	public void onStopRequest(TextData data) {
		mGameBaseScene.getGlBaseView().stopInput();
	}
	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData.OnUpdateCanvasListener#onUpdateCanvas(android.graphics.Canvas)
	 */
	@Override
	public void onUpdateCanvas(Canvas canvas) {
		// The canvas argument is not used; the upload itself happens when the scene runs
		// textureLoader.
		mGameBaseScene.requestLoadTexture(textureLoader);
	}
	
	@Override
	public boolean onSpriteTouch(GL10 gl, BaseSprite sprite, int action,
			int pointerNum, float[] x, float[] y) {
		if(mSoftKeyShow){
			// The first touch while the view lacks focus grabs focus and opens soft input.
			if(mGameBaseScene.getGlBaseView().hasFocus()==false){			
				mGameBaseScene.getGlBaseView().requestFocus();
				onStartRequest(mTextData);
			}
		}
		//界面坐标转换到位图坐标
		RectF ver = getVerticesXY();
		RectF rect = mTextData.getViewRect(); 
		Coordinate location = getMove();
		//屏幕坐标Ａ除以精灵的宽度　　＝ 精灵屏幕内的坐标Ｂ／　位图(虚拟)宽度*源位图宽度
		float mX=location.mX,mY=location.mY;//　＋移动的距离
		// Maps the first pointer's screen x into bitmap x. For example, with ver.left -1,
		// ver.right 1, view width rect.right 512, no move and x 0, the result is (0 - 0 + 1) * 512
		// / 2 = 256.
		int cx = (int)((x[0] - mX - ver.left)*rect.right/(ver.right-ver.left));
		// Y is flipped because the sprite's top has the larger y while bitmap rows grow downward.
		// For example, ver.top 1, ver.bottom -1, rect.bottom 256 and y 0.5 give (1 - 0.5) * 256 /
		// 2 = 64.
		int cy = (int)((ver.top - (y[0]-mY))*rect.bottom/(ver.top - ver.bottom));
		boolean toDraw = mTextData.onTouch(action, cx, cy );
		// When TextData consumes the touch, the base sprite's touch handling is skipped.
		if(toDraw)return toDraw;
		return super.onSpriteTouch(gl, sprite, action, pointerNum, x, y);
	}

	/**
	 * 粘帖
	 */
	public void paste() {
		mTextData.paste();
	}
	public void paste(String text) {
		// Inserts the text as a commit with newCursorPosition 0 and then repaints.
		setCommitText(gl, text, 0);
	}

    public void reFresh(GL10 gl) {
         drawCanvas();
    }


	public void scrollToInRect() {
		if(mTextData!=null){
			mTextData.scrollToInRect();
		}
	}

	public void selectNextChar() {
		if(mTextData!=null)mTextData.selectNextChar();
		drawCanvas();
	}
	public void selectPrevChar() {
		if(mTextData!=null)mTextData.selectPrevChar();
		drawCanvas();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#sendKeyEvent(android.view.KeyEvent)
	 */
	public boolean sendKeyEvent(GL10 gl, KeyEvent event) {
		boolean isDraw = mTextData.sendKeyEvent(event);
		// Repaints only when TextData reports that the key changed something.
		if(isDraw)drawCanvas();
		return isDraw;
	}

	public void setBackColor(GL10 gl, int backColor) {
		//设置编辑区域的背景颜色
		if(mTextData!=null)mTextData.setBackColor(backColor);
		drawCanvas();
	}

	@Override
	public void setCanvasSize(GL10 gl, int width, int height) {
		super.setCanvasSize(gl, width, height);
		if(mTextData!=null){
			//设置编辑区域的宽高
			mTextData.stopProcess();
			mTextData.setCanvas(getCanvas(),getCanvasSize(), width, height);
			// Forces the next texture load to be a full flash at the new size.
			textureLoader.reset();
		}
	}

	public void setColor(int delim, int prev, int prevDec, int focus, int num, int intervalColor) {
		if(mTextData!=null)mTextData.setColor(delim, prev, prevDec, focus, num,	intervalColor);
	}

	public void setCommitText(GL10 gl, CharSequence text, int newCursorPosition) {
		mTextData.setCommitText(text, newCursorPosition);
		drawCanvas();
	}

	public void setConfig(TextEditConfig config) {
		if(mTextData!=null)mTextData.setConfig(config);
	}

	public void setCursorPosition(int position) {
		if(mTextData!=null)mTextData.setCursorPosition(position);
		drawCanvas();
	}

	public void setComposingText(GL10 gl, CharSequence text, int newCursorPosition) {
		//对于输入法使用时拓展
	}

	public void setOnCtlKeyListener(TextData.OnCtlKeyListener listener) {
		mTextData.setOnCtlKeyListener(listener);
	}

	public void setMode(TextData.Mode mode) {
		mTextData.setMode(mode);
	}

	public void setMark(int mark, int pair) {
		mTextData.setMark(mark,pair);
		drawCanvas();
	}

	/**
	 * @see net.jallanor.util.glview.sprite.textedit.TextData#setOnModeChangeListener(net.jallanor.util.glview.sprite.textedit.TextData.OnModeChangeListener)
	 */
	public void setOnModeChangeListener(TextData.OnModeChangeListener listener) {
		// Passing null restores this sprite as the listener, bringing back the Select-mode
		// vibration.
		if(listener==null)listener = this;
		mTextData.setOnModeChangeListener(listener);
	}

    public void setText(String text) {
		setText(gl,text);
    }

	public void setText(GL10 gl, String text) {
		if(mTextData!=null){
			mTextData.clearMark();
			mTextData.clearUndo();
			mTextData.setText(text);
		}
		drawCanvas();
	}

	/**
	 * Unlike the String overload, this one does not repaint.
	 */
	public void setText(GL10 gl, ArrayList<StringUtil> text) {
		if(mTextData!=null){
			mTextData.clearMark();
			mTextData.clearUndo();
			mTextData.setText(text);
		}
	}

	public void setTextColor(GL10 gl, int txtColor) {
		if(mTextData!=null)mTextData.setTextColor(txtColor);
		drawCanvas();
	}
	
	public void setTextSize(GL10 gl, float size) {
		if(mTextData!=null)mTextData.setTextSize(size);
		drawCanvas();
	}

	public void startSelect() {
		if(mTextData!=null)mTextData.startSelect();
		drawCanvas();
	}
	
	public void stopProcess(){
		if(mTextData!=null)mTextData.stopProcess();
	}

	public void stopSelect() {
		if(mTextData!=null)mTextData.stopSelect();
		drawCanvas();
	}

	/**
	 * 更新位图
	 */
	public void updateBitmap(GL10 gl) {
		if(mTextData!=null){
			mTextData.flashOffScreen();
			// Redraws the whole canvas bitmap into the texture starting at origin 0,0.
			drawTextureBitmap(gl, 0, 0, getCanvasBitmap());
		}
	}

	public void undo() {
		mTextData.undo();
	}

	public int undoCount() {
		return mTextData.undoCount();
	}

	/**
     * @param strokeColor the strokeColor to set
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * @param strokeWidth the strokeWidth to set
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

}
