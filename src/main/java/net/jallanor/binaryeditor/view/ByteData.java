/*
 * Holds one byte of editor content together with its two uppercase hex characters, and draws them
 * using text metrics and paint from a shared BinaryEditConfig. setData refreshes the cached
 * characters, and a cell is always two character widths wide.
 */
package net.jallanor.binaryeditor.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class ByteData {

	private byte mData;
	private char[] mCharData;
	private BinaryEditConfig mBinaryEditConfig;
	private Paint mPaint;
	
	public ByteData(BinaryEditConfig editConfig, byte data){
		setConfig(editConfig);
		setData(data);
	}

    /**
     * This replaces any paint that was set earlier through setPaint with the config's text paint.
     */
    public void setConfig(BinaryEditConfig binaryEditConfig){
    	mBinaryEditConfig = binaryEditConfig;
    	mPaint = mBinaryEditConfig.getTextPaint();
    }
    
    public void setData(byte data){
    	mData = data;
		// %02X always yields exactly two characters, so (byte)-1 gives "FF" and mCharData always
		// has length 2.
		String s = String.format("%02X", data);
		mCharData = new char[2];
		mCharData[0] = s.charAt(0);
		mCharData[1] = s.charAt(1);
    }
    
    public void draw(Canvas canvas, PointF drawPoint){
    	if(mCharData != null){
    		for(int i=0;i<mCharData.length;i++){
    			// Each character is drawn in its own cell at x + textWidth*i, with y shifted by
    			// the config's ascent.
    			canvas.drawText(mCharData, i, 1, drawPoint.x + mBinaryEditConfig.getTextWidth()*i, drawPoint.y - mBinaryEditConfig.getTextAscent(), mPaint);
    		}
    	}
    }
    
    public byte getData(){
    	return mData;
    }
    
    public float getHeight(){
    	return mBinaryEditConfig.getTextHeight();
    }
    
    public float getWidth(){
    	return mBinaryEditConfig.getTextWidth()*mCharData.length;
    }

	public void setPaint(Paint paint) {
		mPaint = paint;
	}
}
