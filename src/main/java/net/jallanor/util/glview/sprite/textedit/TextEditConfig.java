/*
 * Holds the editor's shared settings: orientation, the text paint, paints for line states, cursor,
 * selection and mark, and control-char and selection-handle bitmaps scaled to one char cell. The
 * constructor stores resource ids and builds paints, then setTextSize measures the default cell,
 * decodes and scales the bitmaps, and sizes the cursor. It then reads per-char settings from JSON
 * and creates the TextEditControl that matches the orientation. Line wrapping reads the drawable
 * line size, which callers set with setDrawableLineSize. cleanUp recycles the bitmaps and drops
 * references.
 */
package net.jallanor.util.glview.sprite.textedit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;

import net.jallanor.util.util.DpDx;

import org.json.JSONObject;

public class TextEditConfig {
	
	public enum ViewStyle
	{
		Vertical,
		Landscape
	};
	
	private Context mContext;
	private DpDx mDpDx;
	
	public Paint mTextPaint = new Paint();

	public boolean mCursorLineShow = false;
	public Paint mActiveLinePaint = new Paint();
	public Paint mChangingPaint = new Paint();
	public Paint mNoActiveLinePaint = new Paint();
	
	public Paint mCursorPaint = new Paint();
	public Paint mSelectPaint = new Paint();
	public Paint mMarkPaint = new Paint();
	
	/**
	 * Null unless line numbers were requested, so setColor and setTextSize check it first.
	 */
	public Paint mLineNumberPaint = null;

	public Paint mBitmapPaint;
	/**
	 * Cursor thickness in dp, converted to pixels in setTextSize.
	 */
	private static int CURSOR_SIZE = 2;

	private ViewStyle mViewStyle = ViewStyle.Landscape;
	
	private float mTextDefaultHeight;
	private float mTextDefaultWidth;
	/**
	 * Largest advance one wrapped row may hold. It is 0 until setDrawableLineSize is called.
	 */
	private int mDrawableLineSize = 0;
	
	/**
	 * Added only in the direction lines stack: to height in landscape and to width in vertical
	 * mode.
	 */
	private float mTextLinePadding = 0;
	
	public float mCursorWidth;
	public float mCursorHeight;
	
	public Bitmap mEOFBitmap;
	public Bitmap mCRBitmap;
	public Bitmap mLFBitmap;
	public Bitmap mTabBitmap;
	
	private int mResIDEOF;
	private int mResIDCR;
	private int mResIDLF;
	private int mResIDTab;
	private int mResSelectStart;
	private int mResSelectEnd;
	
	public boolean mTabShow = true;
	
	public Paint mPaintSelectStart = new Paint();
	public Bitmap mBitmapSelectStart;
	public Paint mPaintSelectEnd = new Paint();
	public Bitmap mBitmapSelectEnd;
	
	private final float CURSOR_LINE_LINE_WIDTH = 5.0f;
	private final float LINE_NUMBER_LINE_WIDTH = 5.0f;
	
	CharSettingManager charSettingManager;
	
	private TextEditControl mTextEditControl;
	
	/**
	 * Recycles each bitmap that exists and nulls every reference. After this the object cannot be
	 * used, and setTextSize, for example, would fail on the null context.
	 */
	public void cleanUp() {
		mTextPaint = null;
		mActiveLinePaint = null;
		mChangingPaint = null;
		mNoActiveLinePaint = null;
		mCursorPaint = null;
		mSelectPaint = null;
		mMarkPaint = null;

		mLineNumberPaint = null;
		
		mBitmapPaint = null;

		mContext = null;
		mDpDx = null;
		if ( mEOFBitmap != null )
		{
			mEOFBitmap.recycle();
		}
		mEOFBitmap = null;
		if ( mCRBitmap != null )
		{
			mCRBitmap.recycle();
		}
		mCRBitmap = null;
		if ( mLFBitmap != null )
		{
			mLFBitmap.recycle();
		}
		mLFBitmap = null;
		if ( mTabBitmap != null )
		{
			mTabBitmap.recycle();
		}
		mTabBitmap = null;
		
		if ( mBitmapSelectStart != null )
		{
			mBitmapSelectStart.recycle();
		}
		mBitmapSelectStart = null;
		mPaintSelectStart = null;
		if ( mBitmapSelectEnd != null )
		{
			mBitmapSelectEnd.recycle();
		}
		mBitmapSelectEnd = null;
		mPaintSelectEnd = null;
		
		charSettingManager = null;
		mTextEditControl = null;
	}

	/**
	 * Order matters here. mContext, the resource ids and the view style must be set before
	 * setTextSize, which decodes bitmaps and sizes the cursor from them. The view style also picks
	 * the TextEditControl at the end.
	 */
	public TextEditConfig( Context context, ViewStyle viewStyle, File textFont,
			JSONObject jsonObject,
			float textSize,
			float textlinePadding,
			int textColor,
			int noActiveLineColor,
			int changingColor,
			int resIDEOF,
			int resIDCR,
			int resIDLF,
			int resIDTab,
			int resSelectStart,
			int resSelectEnd,
			boolean textTabShow,
			boolean lineNumberShow,
			int lineNumberColor,
			boolean cursorLineShow,
			int cursorLineColor )
	{
		mContext = context;
		mDpDx = new DpDx(context);
		mViewStyle = viewStyle;
		mResIDEOF = resIDEOF;
		mResIDCR = resIDCR;
		mResIDLF = resIDLF;
		mResIDTab = resIDTab;
		mResSelectStart = resSelectStart;
		mResSelectEnd = resSelectEnd;
		mTextLinePadding = textlinePadding;
		mTabShow = textTabShow;
		mCursorLineShow = cursorLineShow;
		
		Typeface typeFace = null;
		// A font is loaded only from an existing regular file; otherwise the paint keeps its
		// default typeface.
		if( textFont != null ){
			
			if( textFont.exists() == true && textFont.isFile() == true ){
				typeFace = Typeface.createFromFile( textFont );
			}
		}
		
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStrokeWidth(0);
		mTextPaint.setColor(textColor);
		
		mTextPaint.setStyle(Paint.Style.FILL);
		

		if( typeFace != null ){
			mTextPaint.setTypeface( typeFace );
		}

		mActiveLinePaint.setColor( cursorLineColor );
		mActiveLinePaint.setStrokeWidth( CURSOR_LINE_LINE_WIDTH );

		mChangingPaint.setColor(changingColor);
		mChangingPaint.setStrokeWidth( CURSOR_LINE_LINE_WIDTH );
		
		mNoActiveLinePaint.setColor(noActiveLineColor);
		
		mCursorPaint.setColor( Color.RED );

		mSelectPaint.setColor( Color.rgb( 0, 187, 234 ) );
		mMarkPaint.setColor( Color.rgb( 19, 219, 96 ) );
		
		// The line-number paint shares the text typeface so numbers match the text.
		if( lineNumberShow == true ){
			mLineNumberPaint = new Paint();
			if( typeFace != null ){
				mLineNumberPaint.setTypeface(typeFace);
			}
			mLineNumberPaint.setColor( lineNumberColor );
			mLineNumberPaint.setStrokeWidth( LINE_NUMBER_LINE_WIDTH );
		}
		
		mBitmapPaint = new Paint();
		
		
		setTextSize( textSize  );

		charSettingManager = new CharSettingManager();
		// With null JSON, the manager keeps whatever it starts with.
		if( jsonObject != null ){

			charSettingManager.readCharaSetting( jsonObject );
		}
		
		if( this.isVertical() == true ){
			mTextEditControl = new TextEditControlVertical( this );
		}else{
			mTextEditControl = new TextEditControlLandscape( this );
		}
	}
	
	
	public float getCursorLineLineWidth()
	{
		return CURSOR_LINE_LINE_WIDTH;
	}
	
	public int getDrawableLineSize(){
		return mDrawableLineSize;
	}
	
	public float getLineNumberLineWidth()
	{
		return LINE_NUMBER_LINE_WIDTH;
	}
	
	public TextEditControl getTextEditControl()
	{
		return mTextEditControl;
	}
	
	public float getTextHeight(){
		return mTextDefaultHeight;
	}
	
	/**
	 * For a height of 40 and padding of 8, this gives 48 in landscape and 40 in vertical mode.
	 */
	public float getTextHeightWithPadding(){
		float height = mTextDefaultHeight;
		if( isVertical() == false ){
			height += mTextLinePadding;
		}
		return height;
	}
	
	public float getTextWidth(){
		return mTextDefaultWidth;
	}
	
	/**
	 * Mirrors getTextHeightWithPadding: padding is added only in vertical mode.
	 */
	public float getTextWidthWithPadding(){
		float width = mTextDefaultWidth;
		if( isVertical() == true ){
			width += mTextLinePadding;
		}
		return width;
	}
	
	public boolean isVertical(){
		if( mViewStyle == ViewStyle.Vertical ){
			return true;
		}
		return false;
	}
	
	/**
	 * Changes colors only; stroke widths and typefaces stay. Select and mark colors are not
	 * touched, and lineNumberColor is ignored when line numbers are off.
	 */
	public void setColor( int textColor,
						  int noActiveLineColor,
						  int changingColor,
						  int curPosColor,
						  int lineNumberColor,
						  int cursorLineColor )
	{
		mTextPaint.setColor(textColor);
		mNoActiveLinePaint.setColor(noActiveLineColor);
		mCursorPaint.setColor(curPosColor);
		if ( mLineNumberPaint != null )
		{
			mLineNumberPaint.setColor( lineNumberColor );
		}
		mActiveLinePaint.setColor( cursorLineColor );
		mChangingPaint.setColor(changingColor);
	}
	
	public void setDrawableLineSize( int drawableLineSize ){
		mDrawableLineSize = drawableLineSize;
	}
	
	/**
	 * Cell height is descent minus ascent, and ascent is negative: ascent -30 and descent 8 give
	 * 38. Cell width is the measured width of one fixed sample char.
	 */
	public void setTextSize( float textSize ){
		mTextPaint.setTextSize( textSize  );
		
		if ( mLineNumberPaint != null )
		{
			mLineNumberPaint.setTextSize( textSize );
		}
		Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		mTextDefaultHeight = ( fontMetrics.descent - fontMetrics.ascent );
		mTextDefaultWidth = mTextPaint.measureText("あ", 0, 1 );
		
		// Each bitmap is decoded from its resource and scaled to the cell size, truncated to int,
		// so a 38.6 by 40.2 cell gives 38 by 40 pixels.
		Resources res = mContext.getResources();
		mEOFBitmap = BitmapFactory.decodeResource( res, mResIDEOF );
		mEOFBitmap = Bitmap.createScaledBitmap( mEOFBitmap, (int) mTextDefaultWidth, (int)mTextDefaultHeight, false );
	
		mCRBitmap = BitmapFactory.decodeResource( res, mResIDCR );
		mCRBitmap = Bitmap.createScaledBitmap( mCRBitmap, (int) mTextDefaultWidth, (int)mTextDefaultHeight, false );

		mLFBitmap = BitmapFactory.decodeResource( res, mResIDLF );
		mLFBitmap = Bitmap.createScaledBitmap( mLFBitmap, (int) mTextDefaultWidth, (int)mTextDefaultHeight, false );
		
		mTabBitmap = BitmapFactory.decodeResource( res, mResIDTab );
		mTabBitmap = Bitmap.createScaledBitmap( mTabBitmap, (int) mTextDefaultWidth, (int)mTextDefaultHeight, false );
		
		mBitmapSelectStart = BitmapFactory.decodeResource( res, mResSelectStart );
		mBitmapSelectStart = Bitmap.createScaledBitmap( mBitmapSelectStart, (int) mTextDefaultWidth, (int)mTextDefaultHeight, false );
		
		mBitmapSelectEnd = BitmapFactory.decodeResource( res, mResSelectEnd );
		mBitmapSelectEnd = Bitmap.createScaledBitmap( mBitmapSelectEnd, (int) mTextDefaultWidth, (int)mTextDefaultHeight, false );
		
		// The cursor spans the cell across the text flow and is CURSOR_SIZE dp thick along it:
		// full width and thin in vertical mode, full height and thin in landscape.
		if( this.isVertical() == true ){
			
			mCursorHeight = mDpDx.dpToDx(CURSOR_SIZE);
			mCursorWidth = mTextDefaultWidth;
		}else{
			mCursorHeight = mTextDefaultHeight;
			mCursorWidth = mDpDx.dpToDx(CURSOR_SIZE);
		}
	}
	
	public Context getContext()
	{
		return this.mContext;
	}
}
