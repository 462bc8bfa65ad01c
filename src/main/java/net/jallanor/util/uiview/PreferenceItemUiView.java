/*
 * Shows a settings-style row with a title above a summary, inner padding, and a gray underline
 * along the bottom edge. The constructor converts dp-valued fields to pixels in place and adds two
 * text children. updateViewItem(width) positions both children and sets this view's own width and
 * height from the text heights plus padding, so call it after changing the text.
 */
package net.jallanor.util.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import net.jallanor.util.util.DpDx;

public class PreferenceItemUiView extends UiView {
	private Context mContext;
	private UiTextView mTitleUiTextView;
	private UiTextView mSummaryUiTextView;
	private DpDx mDpDx;
	
	/**
	 * Starts as a dp value and holds pixels only after the constructor converts it. The same
	 * applies to the padding and underline sizes.
	 */
	private int DX_TITLE_FONT_SIZE = 18; // [Px]
	private int COLOR_TITLE_FONT = 0;
	
	private int DX_SUMMARY_FONT_SIZE = 10; // [Px]
	private int COLOR_SUMMARY_FONT = 0;
	
	private int DX_PADDING_TOP = 8; // [Px]
	private int DX_PADDING_LEFT = 8; // [Px]

	private Paint mUnderLinePaint = new Paint();
	private int mUnderLineSize = 1; // [Px]
	
	/**
	 * Constructor
	 */
	public PreferenceItemUiView(Context context) {
		super();
		// Get Context
		mContext = context;
		
		// Range setup
		mDpDx = new DpDx(mContext);
		mContext.getResources();

		// init
		DX_TITLE_FONT_SIZE = mDpDx.dpToDx(DX_TITLE_FONT_SIZE);
		COLOR_TITLE_FONT = Color.BLACK;
		
		DX_SUMMARY_FONT_SIZE = mDpDx.dpToDx(DX_SUMMARY_FONT_SIZE);
		COLOR_SUMMARY_FONT = Color.GRAY;
		
		DX_PADDING_TOP = mDpDx.dpToDx(DX_PADDING_TOP);
		DX_PADDING_LEFT = mDpDx.dpToDx(DX_PADDING_LEFT);
		
		// Padding
		setPadding(DX_PADDING_LEFT, DX_PADDING_TOP, DX_PADDING_LEFT, DX_PADDING_TOP);
		
		mTitleUiTextView = new UiTextView();
		mTitleUiTextView.setTextSize(DX_TITLE_FONT_SIZE);
		mTitleUiTextView.setTextColor(COLOR_TITLE_FONT);
		this.addChild(mTitleUiTextView);
		
		mSummaryUiTextView = new UiTextView();
		mSummaryUiTextView.setTextSize(DX_SUMMARY_FONT_SIZE);
		mSummaryUiTextView.setTextColor(COLOR_SUMMARY_FONT);
		this.addChild(mSummaryUiTextView);

		// Paint init
		mUnderLineSize = mDpDx.dpToDx(mUnderLineSize);
		mUnderLinePaint.setColor(Color.GRAY);
		mUnderLinePaint.setStyle(Paint.Style.STROKE);
		mUnderLinePaint.setStrokeWidth(mUnderLineSize);
	}
	
	/**
	 * Clean up this UiView.
	 */
	@Override
	public void cleanUp() {
		super.cleanUp();
		
		if (mSummaryUiTextView != null) {
			mSummaryUiTextView.cleanUp();
			this.removeChild(mSummaryUiTextView);
		}

		if (mTitleUiTextView != null) {
			mTitleUiTextView.cleanUp();
			this.removeChild(mTitleUiTextView);
		}
	}
	@Override
	public void onDrawView(Canvas canvas) {
		// Draw underline
		if (mUnderLineSize > 0) {
			Rect paddingRect = this.getPaddingRect();
			Rect rect = this.getRect();
			// The line runs between the left and right padding along the bottom edge. It is drawn
			// before the superclass drawing runs.
			float startX = rect.left + paddingRect.left;
			float stopX = rect.right - paddingRect.right;
			float startY = rect.bottom;
			float stopY = startY;
			canvas.drawLine(startX, startY, stopX, stopY, mUnderLinePaint);
		}
		
		super.onDrawView(canvas);
	}

	public void setUnderLineSize(int size) {
		// Taken as pixels with no dp conversion, unlike the constructor default.
		mUnderLineSize = size;
		mUnderLinePaint.setStrokeWidth(mUnderLineSize);
	}

	/**
	 * 更新表示
	 */
	public void updateViewItem(int width) {
		/* Title描画 */
		int height = 0;
		int offsetY = 0;

		Rect paddingRect = this.getPaddingRect();
		// 原点設定
		int h = this.getY() + paddingRect.top;
		mTitleUiTextView.setX(paddingRect.left);
		mTitleUiTextView.setY(h);
		mTitleUiTextView.setWidth(width - paddingRect.left - paddingRect.right);
		mTitleUiTextView.setHeight((int) mTitleUiTextView.getTextHeight());
		// Each compound += truncates its float result to int, accumulating the text heights.
		height += mTitleUiTextView.getTextHeight();

		offsetY = height;
		
		/* Summary描画 */
		h = this.getY() + offsetY + paddingRect.top;
		mSummaryUiTextView.setX(paddingRect.left);
		mSummaryUiTextView.setY(h);
		mSummaryUiTextView.setWidth(width - paddingRect.left - paddingRect.right);
		mSummaryUiTextView.setHeight((int) mSummaryUiTextView.getTextHeight());
		height += mSummaryUiTextView.getTextHeight();
		
		// 領域設定
		this.setWidth(width);
		// Total height is both text heights plus vertical padding. For example, 24 + 13 + 8 + 8 =
		// 53.
		height += paddingRect.top;
		height += paddingRect.bottom;
		this.setHeight(height);
	}
	
	public void setSummary(String summary) {
		mSummaryUiTextView.setText(summary);
	}
	
	public void setSummaryColor(int color) {
		mSummaryUiTextView.setTextColor(color);
	}
	
	public void setTitle(String title) {
		mTitleUiTextView.setText(title);
	}
	
	public void setTitleColor(int color) {
		mTitleUiTextView.setTextColor(color);
	}
}
