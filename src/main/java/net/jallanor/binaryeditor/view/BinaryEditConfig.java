/*
 * Holds the drawing setup for a byte editor view: one Paint per element (values, addresses,
 * separator lines, cursor, cursor row, selection, marks), the two selection-handle bitmaps, and
 * the character cell size taken from the text Paint. setTextSize is the hub of the class. It grows
 * the font until the widest measured glyph passes a target, then records cell width and height
 * from the final Paint and re-tints the handle bitmaps with the selection colour.
 * calculationFontSize turns an available pixel width into such a target, using layout values read
 * from preferences on every call. clone and copy duplicate the Paints, so a copy can be restyled
 * without touching its source.
 */
package net.jallanor.binaryeditor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.util.ColorFilterUtil;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.util.util.DpDx;

/**
 * テキストエディタのデータを保持する
 *
 */
public class BinaryEditConfig implements Cloneable {

    /**
     * Metrics of mTextPaint at its last size; refreshed in setTextSize, clone and copy, and read
     * by getTextAscent.
     */
    private Paint.FontMetrics mTextPaintFontMetrics;

    /** text paint */
    private Paint mTextPaint = new Paint();

    /** 表示デジット数 */
    private int mAddressDigit = 4;

    /** 区切り線の Paint */
    private Paint mLinePaint = new Paint();

    /** アドレスの Paint */
    private Paint mAddressPaint = new Paint();

    /** カーソルの Paint */
    private Paint mCursorPaint = new Paint();

    /**
     * Starts at 2 and is passed once through mDpDx.dpToDx in the constructor, so afterwards it
     * holds the converted value that getCursorLineSize returns.
     */
    private int CURSOR_LINE_SIZE = 2;

    /** カーソルライン Paint */
    private Paint mCursorLinePaint = new Paint();

    /** 選択範囲の Paint */
    private Paint mSelectPaint = new Paint();

    /** コマンドマーク */
    private Paint mMarkPaint = new Paint();

    /** 選択開始の Bitmap */
    public Bitmap mBitmapSelectStart;

    /** 選択開始の Paint */
    public Paint mPaintSelectStart = new Paint();

    /** 選択終了の Bitmap */
    public Bitmap mBitmapSelectEnd;

    /** 選択終了の Paint */
    public Paint mPaintSelectEnd = new Paint();

    /** text paint の高さ */
    private float mTextDefaultHeight;

    /** text paint の横幅 */
    private float mTextDefaultWidth;

    /**
     * Same scheme as CURSOR_LINE_SIZE: 2 before the constructor converts it through mDpDx, the
     * converted width afterwards.
     */
    private int LINE_SIZE = 2;

    private DpDx mDpDx;

    private Context mContext;

    public BinaryEditConfig(Context context, File fontPath, float textSize, int textColor, int lineNumberColor, int lineColor, int cursorColor, int cursorLineColor, int selectColor, int addressDigit) {

        mContext = context;
        // mDpDx is created before the size conversions below and before setTextSize, which relies
        // on it.
        mDpDx = new DpDx(context);
        LINE_SIZE = mDpDx.dpToDx(LINE_SIZE);
        CURSOR_LINE_SIZE = mDpDx.dpToDx(CURSOR_LINE_SIZE);

        this.mAddressDigit = addressDigit;

        Typeface typeface = null;
        // A missing path, or one that is a directory, leaves the platform default typeface on
        // mTextPaint.
        if (fontPath != null && fontPath.exists() && fontPath.isFile()) {
            typeface = Typeface.createFromFile(fontPath);
        }

        mTextPaint.setTextSize(textSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStrokeWidth(0.0f);
        mTextPaint.setColor(textColor);
        mTextPaint.setStyle(Paint.Style.FILL);

        if (typeface != null) {
            mTextPaint.setTypeface(typeface);
        }
        // setTextSize overrides the raw size set just above with a size found by measuring glyphs,
        // and it also builds the selection bitmaps.
        setTextSize(textSize);
        mAddressPaint.setColor(lineNumberColor);
        mLinePaint.setColor(lineColor);
        mLinePaint.setStyle(Paint.Style.FILL);
        setCursorColor(cursorColor);
        setCursorLineColor(cursorLineColor);
        mSelectPaint.setColor(selectColor);
        mMarkPaint.setColor(Color.rgb(19,219,96));
    }

    // ****************************************************************************
    // override/implements

    @Override
    public BinaryEditConfig clone() {
        BinaryEditConfig cfg = null;
        try {
            // super.clone copies fields shallowly, so each Paint is replaced by a new Paint built
            // from the source, so that later colour or size changes on one object leave the other
            // as it was.
            cfg = (BinaryEditConfig) super.clone();
            cfg.mTextPaint = new Paint(this.mTextPaint);
            cfg.mTextPaintFontMetrics = this.mTextPaint.getFontMetrics();
            cfg.mTextDefaultHeight = this.mTextDefaultHeight;
            cfg.mTextDefaultWidth = this.mTextDefaultWidth;
            cfg.mAddressDigit = this.mAddressDigit;
            cfg.mLinePaint = new Paint(this.mLinePaint);
            cfg.mAddressPaint = new Paint(this.mAddressPaint);
            cfg.mCursorLinePaint = new Paint(this.mCursorLinePaint);
            cfg.mCursorPaint = new Paint(this.mCursorPaint);
            cfg.mSelectPaint = new Paint(this.mSelectPaint);
            cfg.mMarkPaint = new Paint(this.mMarkPaint);
            cfg.CURSOR_LINE_SIZE = this.CURSOR_LINE_SIZE;
            cfg.mContext = mContext;
            cfg.mDpDx = new DpDx(mContext);
            // Both handle bitmaps are copied as mutable ARGB_4444 bitmaps, so the clone owns its
            // own pixels.
            cfg.mBitmapSelectStart = this.mBitmapSelectStart.copy(Bitmap.Config.ARGB_4444, true);
            cfg.mPaintSelectStart = new Paint(this.mPaintSelectStart);
            cfg.mBitmapSelectEnd = this.mBitmapSelectEnd.copy(Bitmap.Config.ARGB_4444, true);
            cfg.mPaintSelectEnd = new Paint(this.mPaintSelectEnd);
        } catch (Exception e) {
            // On any exception the trace is printed and cfg is returned as it stands, which is
            // null only when super.clone itself failed.
            e.printStackTrace();
        }
        return cfg;
    }

    /**
     * 一行に表示するバイト数表示領域を指定されたピクセルで満たすように文字サイズを調整する
     * @param widthPixel 表示するピクセル幅
     */
    public void calculationFontSize(int widthPixel) {

        int digit = getAddressDigit();
        int countViewData = getViewDigit();
        int byteDigit = getDataDigit();

        // Width of one row in character cells. With 4 address digits and 2 per byte, the address
        // takes 8 cells.
        float addressCells = digit * byteDigit;
        // Each byte takes its digits plus half a cell of gap. With 8 bytes per row that is 8 × 2.5
        // = 20 cells.
        float dataCells = countViewData * (byteDigit * 1.0f + 0.5f);
        // The ASCII column adds one cell per byte plus half a cell; with 8 bytes the row becomes 8
        // + 20 + 8.5 = 36.5 cells.
        if (isASCIIShow()) dataCells += countViewData * 1.0f + 0.5f;
        // Pixels per cell: a width of 730 gives 730 / 36.5 = 20, truncated before conversion back
        // through dxToDp.
        float fontSize = widthPixel / (addressCells + dataCells);
        setTextSize(mDpDx.dxToDp((int)fontSize));
    }

    /**
     * このConfigが保持しているデータをコピーする
     * @param cfg データ取得元のConfig
     */
    public void copy(BinaryEditConfig cfg) {
        // Paints are rebuilt from the source, but the two handle bitmaps below are shared by
        // reference, unlike clone, which copies them.
        mTextPaint = new Paint(cfg.mTextPaint);
        mTextPaintFontMetrics = this.mTextPaint.getFontMetrics();
        mTextDefaultHeight = cfg.mTextDefaultHeight;
        mTextDefaultWidth = cfg.mTextDefaultWidth;
        mAddressDigit = cfg.mAddressDigit;
        LINE_SIZE = cfg.LINE_SIZE;
        mAddressDigit = cfg.mAddressDigit;
        mLinePaint = new Paint(cfg.mLinePaint);
        mAddressPaint = new Paint(cfg.mAddressPaint);
        mCursorLinePaint = new Paint(cfg.mCursorLinePaint);
        mCursorPaint = new Paint(cfg.mCursorPaint);
        mSelectPaint = new Paint(cfg.mSelectPaint);
        mMarkPaint = new Paint(cfg.mMarkPaint);
        this.mBitmapSelectStart = cfg.mBitmapSelectStart;
        mPaintSelectStart = new Paint(cfg.mPaintSelectStart);
        this.mBitmapSelectEnd = cfg.mBitmapSelectEnd;
        mPaintSelectEnd = new Paint(cfg.mPaintSelectEnd);
    }

    /**
     * プリファレンスからアスキー表示の文字コードを取得する
     * @return 文字コード
     */
    public String getASCIICharset() {
        // Every preference getter builds a new PreferenceDataUtil and reads it on each call, so
        // changed settings show up without rebuilding this object.
        PreferenceDataUtil preference = new PreferenceDataUtil(mContext);
        return preference.getASCIIEncode();
    }

    /**
     * プリファレンスの表示値デジット数を返す
     * @return 表示デジット数
     */
    public int getViewDigit() {
        PreferenceDataUtil preference = new PreferenceDataUtil(mContext);
        return preference.getDigitSize();
    }

    /**
     * アスキーコードを表示するかどうか
     * @return true：表示する
     */
    public boolean isASCIIShow() {
        PreferenceDataUtil preference = new PreferenceDataUtil(mContext);
        return preference.isASCIIShow();
    }

    /*
     * カーソル行のハイライト表示するかどうか
     * @return true : 表示する
     */
    public boolean isShowCursorLine() {
        PreferenceDataUtil preference = new PreferenceDataUtil(mContext);
        return preference.isShowCursorLine();
    }

    /**
     * text paint のサイズを設定
     *
     * @param size サイズ
     */
    public void setTextSize(float size) {

        // The size parameter serves twice: as the starting font size and, after conversion, as
        // sizeDx, the widest glyph width allowed.
        int checkSize = (int)size;

        int sizeDx = mDpDx.dpToDx((int)size);

        // 文字の横幅が指定サイズを超える直前まで文字サイズを大きくする
        boolean isLoop = true;
        // Each pass raises the size by one and stops at the first size whose widest glyph is wider
        // than sizeDx, then steps back one. If sizeDx is 20 and the widest glyph first passes 20
        // at size 15, checkSize ends at 14.
        while (isLoop) {
            mTextPaint.setTextSize(mDpDx.dpToDx(checkSize));
            mTextDefaultWidth = 0f;
            // The cell width is the widest of these glyphs (1–9, A–F, space and x), so any of them
            // fits in one cell.
            String[] charset = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F","\u0020", "x"};

            for (String chr : charset) {
                float w = mTextPaint.measureText(chr, 0, 1);
                if (mTextDefaultWidth < w) {
                    mTextDefaultWidth = w;
                }
            }

            if (mTextDefaultWidth > sizeDx) {
                checkSize--;
                isLoop = false;
            } else {
                checkSize++;
            }
        }

        // The address Paint gets the same size, so addresses line up with the data cells.
        mTextPaint.setTextSize(mDpDx.dpToDx(checkSize));
        mAddressPaint.setTextSize(mDpDx.dpToDx(checkSize));

        mTextPaintFontMetrics = mTextPaint.getFontMetrics();
        // Ascent is negative in Android font metrics, so descent minus ascent gives the full line
        // height.
        mTextDefaultHeight = mTextPaintFontMetrics.descent - mTextPaintFontMetrics.ascent;;
        mTextDefaultWidth = 0f;
        // The glyph widths are measured again at the final size, because the loop left
        // mTextDefaultWidth holding the width at the size that overshot.
        String[] charset = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F","\u0020", "x"};

        for (String chr : charset) {
            float w = mTextPaint.measureText(chr, 0, 1);
            if (mTextDefaultWidth < w) {
                mTextDefaultWidth = w;
            }
        }

        // ビットマップの色変え
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Resources res = mContext.getResources();
        // The handles are tinted with whatever colour mSelectPaint holds at this call, so their
        // colour follows the order in which the selection colour and text size are set.
        int color = mSelectPaint.getColor();
        mBitmapSelectStart = ColorFilterUtil.applyColorFilter(BitmapFactory.decodeResource(res, R.mipmap.select_start, options), color);
        mBitmapSelectEnd = ColorFilterUtil.applyColorFilter(BitmapFactory.decodeResource(res, R.mipmap.select_end, options), color);
    }

    public float getTextHeight() { return mTextDefaultHeight;};

    public float getTextWidth() { return mTextDefaultWidth; }

    /**
     * Negative value from the last measured metrics; subtracting it from a row's top gives the
     * text baseline.
     */
    public float getTextAscent() { return mTextPaintFontMetrics.ascent;};

    /**
     * 数値用 Paint
     * @return Paint
     */
    public Paint getTextPaint() { return mTextPaint; }

    /**
     * 線分 Paint
     * @return Paint
     */
    public Paint getLinePaint() { return mLinePaint; }

    /**
     * アドレス Paint
     * @return Paint
     */
    public Paint getAddressPaint() { return mAddressPaint; }

    /**
     * カーソル Paint
     * @return Paint
     */
    public Paint getCursorPaint() { return mCursorPaint; }

    /**
     * コマンドマーク Paint
     * @return Paint
     */
    public Paint getMarkPaint() { return mMarkPaint; }

    /**
     * カーソルライン Paint
     * @return Paint
     */
    public Paint getCursorLinePaint() { return mCursorLinePaint; }

    /**
     * カーソルラインの線幅
     * @return 線幅
     */
    public int getCursorLineSize() { return CURSOR_LINE_SIZE; }

    /**
     * 選択範囲 Paint
     * @return Paint
     */
    public Paint getSelectPaint() { return mSelectPaint; }

    /**
     * 選択開始Bitmap
     * @return Bitmap
     */
    public Bitmap getSelectStart() { return mBitmapSelectStart; }

    /**
     * 選択終了 Bitmap
     * @return Bitmap
     */
    public Bitmap getSelectEnd() { return mBitmapSelectEnd; }

    /**
     * 線の太さを取得する
     * @return 線の太さ
     */
    public int getLineSize() {
        return LINE_SIZE;
    }

    public int getAddressDigit() {
        return mAddressDigit;
    }

    /**
     * Fixed at 2 characters per byte; calculationFontSize multiplies both the address and data
     * widths by it.
     */
    public int getDataDigit() { return 2;}

    /**
     * アドレスが何デジット表示か設定
     * @param digit 表示デジット
     */
    public void setAddressDigit(int digit) {
        mAddressDigit = digit;
    }

    /**
     * カーソルの色を変える
     * @param color 色
     */
    public void setCursorColor(int color) {
        mCursorPaint.setColor(color);
    }

    /**
     * カーソル行のハイライト色を変える
     * @param color 色
     */
    public void setCursorLineColor(int color) {
        mCursorLinePaint.setColor(color);
    }

    /**
     * 行番号の色を変える
     * @param color 色
     */
    public void setLineNumberColor(int color) {
        mAddressPaint.setColor(color);
    }

    /**
     * テキストの色を変える
     * @param color 色
     */
    public void setTextColor(int color) {
        mTextPaint.setColor(color);
    }

    /**
     * 区切り線の色を変える
     * @param color 色
     */
    public void setLineColor(int color) {
        mLinePaint.setColor(color);
    }
}
