package net.jallanor.util.glview.sprite.textedit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class CharData {
    public static final char CHAR_EOF = '\u0000';
    public static final char CHAR_TAB = '\t';
    public static final char CHAR_LF = '\n';
    public static final char CHAR_CR = '\r';

    private TextEditConfig mTextEditConfig;
    private Paint mTextPaint;
    private Paint.FontMetrics mFontMetrics;
    private char[] mChar;
    private CharSetting mSetting;

    //カーソル表示しているか
    private boolean mCursorActive = false;
    //文字列選択中か
    private boolean mSelect = false;
    //マーク中か
    private boolean mMark = false;
    //変更中か
    private boolean mChanging = false;

    //ビットマップ描画時
    private BitmapChar mBitmapChar = null;

    public CharData(TextEditConfig config){
        setConfig(config);
    }
    public CharData(TextEditConfig config, char character){
        setConfig(config);
        setChar(new char[]{character});
    }
    public CharData(TextEditConfig config, char[] chara){
        setConfig(config);
        setChar(chara);
    }
    public void cleanUp(){
        mTextEditConfig = null;
        mTextPaint = null;
        mChar = null;
        mSetting = null;
        if(mBitmapChar != null){
             mBitmapChar.release();
             mBitmapChar = null;
        }
    }

    /** 属性を解除する */
    public void clearAttribute(){
        if(mChar == null || mChar[0] == CHAR_EOF){ return; }
        mSelect = mMark = false;
    }
    public void clearChar(){
        mChar = null;
    }
    public void draw(Canvas canvas, PointF pos){
        final float width = getWidth();
        final float height = getHeight();
        if(mSelect){
            canvas.drawRect(new RectF(pos.x, pos.y, pos.x + width,
                    pos.y + height), mTextEditConfig.mSelectPaint);
        }else if(mMark){
            canvas.drawRect(new RectF(pos.x, pos.y, pos.x + width,
                    pos.y + height), mTextEditConfig.mMarkPaint);
        }else if(mCursorActive){
            canvas.drawRect(new RectF(pos.x, pos.y, pos.x + mTextEditConfig.mCursorWidth,
                    pos.y + mTextEditConfig.mCursorHeight), mTextEditConfig.mCursorPaint);
        }else if(mChanging){
            canvas.drawRect(new RectF(pos.x, pos.y, pos.x + width,
                    pos.y + height), mTextEditConfig.mChangingPaint);
        }

        if(mBitmapChar != null){
            mBitmapChar.drawChar(canvas, pos.x, pos.y);
        }else{
            int length = mChar.length;
            char[] chara = new char[length];
            for(int i=0; i<length; i++){
                chara[i] = mChar[i];
            }
            if(mTextEditConfig.isVertical()){
                //縦書きの場合
                if(mSetting == null){
                    //行列設定なしの場合、中央に寄せる
                    float charaWidth = mTextPaint.measureText(chara, 0, 1);
                    canvas.drawText(chara, 0, length, pos.x + (mTextEditConfig.getTextWidth()-charaWidth)/2,
                            pos.y + Math.abs(mFontMetrics.ascent), mTextPaint);
                }else{
                    //回転ー移動の行列を設定する
                    float charaSize = mFontMetrics.descent - mFontMetrics.ascent;
                    canvas.save();
                    canvas.translate(pos.x + width/2 + width * mSetting.x,
                            pos.y + charaSize/2 + charaSize * mSetting.y);
                    canvas.rotate(mSetting.angle, 0, 0);
                    canvas.drawText(chara, 0, length, -width/2,
                            -charaSize/2 + Math.abs(mFontMetrics.ascent), mTextPaint);
                    canvas.restore();
                }
            }else{
                //横書きの場合
                if(mSetting == null){
                    //行列設定なしの場合
                    canvas.drawText(chara, 0, length, pos.x, pos.y + Math.abs(mFontMetrics.ascent),
                            mTextPaint);
                }else{
                    //回転ー移動の行列を設定する
                    float charaSize = mFontMetrics.descent - mFontMetrics.ascent;
                    canvas.save();
                    canvas.translate(pos.x + width/2 + width * mSetting.x,
                            pos.y + charaSize/2 + charaSize * mSetting.y);
                    canvas.rotate(mSetting.angle, 0, 0);
                    canvas.drawText(chara, 0, length, -width/2,
                            -charaSize/2 + Math.abs(mFontMetrics.ascent), mTextPaint);
                    canvas.restore();
                }
            }
        }
    }
    //描画に使用される高さ
    public float getHeight(){
        if(mBitmapChar != null){
            return mBitmapChar.getHeight2();
        }
        if(mTextEditConfig.isVertical()){
            //縦書きの場合
            if(mSetting == null){
                Paint.FontMetrics fm = mTextEditConfig.mTextPaint.getFontMetrics();
                return fm.descent-fm.ascent;
            }else{
                if(mSetting.angle != 0.0f){
                    //回転されている場合、TextPaintで文字幅を測る
                    int length = mChar.length;
                    char[] chara = new char[length];
                    for(int i=0; i<length; i++){
                        chara[i] = mChar[i];
                    }
                    return mTextEditConfig.mTextPaint.measureText(chara, 0, 1);
                }else{
                    Paint.FontMetrics fm = mTextEditConfig.mTextPaint.getFontMetrics();
                    return fm.descent-fm.ascent;
                }
            }
        }else{
            //横書きの場合
            Paint.FontMetrics fm = mTextEditConfig.mTextPaint.getFontMetrics();
            return fm.descent-fm.ascent;
        }
    }
    //描画に使用される幅
    public float getWidth(){
        if(mBitmapChar != null){
            return mBitmapChar.getWidth2();
        }
        if(mTextEditConfig.isVertical()){
            //縦書きの場合
            return mTextEditConfig.getTextWidth();
        }else{
            //横書きの場合
            //TextPaintで文字幅を測る
            int length = mChar.length;
            char[] chara = new char[length];
            for(int i=0; i<length; i++){
                chara[i] = mChar[i];
            }
            return mTextEditConfig.mTextPaint.measureText(chara, 0, length);
        }
    }
    public char[] getChar(){
        return mChar;
    }
    /** カーソルが表示されているか調べる */
    public boolean isCursor(){
        return mCursorActive;
    }
    /** 文字列選択中か調べる */
    public boolean isSelect(){
        return mSelect;
    }
    /** カーソルを表示させる/解除する */
    public void setCursor(boolean cursor){
        mCursorActive = cursor;
    }
    /** 変更中かどうか設定する */
    public void setChanging(boolean changing){
        if(mChar == null || mChar[0] == CHAR_EOF){ return; }
        mChanging = changing;
    }
    public void setChar(char character){
        setChar(new char[]{character});
    }
    public void setCharSetting(CharSetting setting){
        mSetting = setting;
    }
    public void setConfig(TextEditConfig config){
        mTextEditConfig = config;
        setTextPaint(mTextEditConfig.mTextPaint);
        if(mChar != null){
            setChar(mChar);
        }
        setCursor(false);
        clearAttribute();
    }
    /** マークしているか設定する */
    public void setMark(boolean mark){
        if(mChar == null || mChar[0] == CHAR_EOF){ return; }
        mMark = mark;
    }
    /** 文字列選択するか設定する */
    public void setSelect(boolean select){
        if(mChar == null || mChar[0] == CHAR_EOF){ return; }
        mSelect = select;
    }
    public void setTextPaint(Paint paint){
        mTextPaint = paint;
        mFontMetrics = mTextPaint.getFontMetrics();
    }
    public void setChar(char[] character){
        mChar = character;
        mSetting = mTextEditConfig.charSettingManager.getSetting(new String(character));
        if(mChar[0] == CHAR_EOF){
            mBitmapChar = new BitmapChar(mTextEditConfig.getTextWidth(),
                    mTextEditConfig.getTextHeight(), mTextEditConfig.mEOFBitmap, mTextEditConfig.mBitmapPaint);
        }else if(mChar[0] == CHAR_CR){
            mBitmapChar = new BitmapChar(mTextEditConfig.getTextWidth(),
                    mTextEditConfig.getTextHeight(), mTextEditConfig.mCRBitmap, mTextEditConfig.mBitmapPaint);
        }else if(mChar[0] == CHAR_LF){
            mBitmapChar = new BitmapChar(mTextEditConfig.getTextWidth(),
                    mTextEditConfig.getTextHeight(), mTextEditConfig.mLFBitmap, mTextEditConfig.mBitmapPaint);
        }else if(mChar[0] == CHAR_TAB){
            mBitmapChar = new BitmapTabChar(mTextEditConfig.getTextWidth(),
                    mTextEditConfig.getTextHeight(), mTextEditConfig.mTabBitmap, mTextEditConfig.mBitmapPaint);
        }else{
            mBitmapChar = null;
        }
    }

    class BitmapChar{
        private Bitmap mCharBitmap;
        private Paint mBitmapPaint;
        private float mWidth;
        private float mHeight;
        BitmapChar(float width, float height, Bitmap bitmap, Paint paint){
            mWidth = width;
            mHeight = height;
            mCharBitmap = bitmap;
            mBitmapPaint = paint;
        }
        void drawChar(Canvas canvas, float x, float y){
            canvas.drawBitmap(mCharBitmap, x, y, mBitmapPaint);
        }
        void release(){
            mCharBitmap = null;
            mBitmapPaint = null;
        }
        float getHeight2(){ return mHeight; }
        float getWidth2(){ return mWidth; }
    }

    class BitmapTabChar extends BitmapChar{
        int tabScale = 2;
        BitmapTabChar(float width, float height, Bitmap bitmap, Paint paint){
            super(width, height, bitmap, paint);
        }
        @Override
        void drawChar(Canvas canvas, float x, float y) {
            if(mTextEditConfig.mTabShow){
                super.drawChar(canvas, x, y);
            }
        }
        @Override
        float getHeight2() {
            float height = super.getHeight2();
            return mTextEditConfig.isVertical() ? height * tabScale : height;
        }
        @Override
        float getWidth2() {
            float width = super.getWidth2();
            return mTextEditConfig.isVertical() ? width : width * tabScale;
        }
    }
}
