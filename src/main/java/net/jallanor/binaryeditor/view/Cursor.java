/*
 * Models the edit cursor as a byte index plus a flag for the upper or lower nibble. move steps in
 * nibble units and clamps to the list set by setByteDataList, which must be set before moving
 * forward. draw fills the half of the byte's cell for the current nibble.
 */
package net.jallanor.binaryeditor.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * カーソルのモデルクラス
 *
 */
public class Cursor {

	private int mPosition;
	private ArrayList<ByteData> mByteDataList;
	private boolean mIsUpperBit;
	private Paint mPaint;
	
	
	public Cursor(){
		mPaint = new Paint();
		mPosition = 0;
		mIsUpperBit = true;
	}
	
	public void draw(Canvas canvas,PointF curPoint,ByteData byteData){
		// Half of a two-character cell is one hex digit wide.
		float width = byteData.getWidth()/2;
		float height= byteData.getHeight();
		RectF rect = new RectF(curPoint.x,curPoint.y,curPoint.x+width*2,curPoint.y+height);
		if(mIsUpperBit){	//上位
			rect = new RectF(curPoint.x,curPoint.y,curPoint.x+width,curPoint.y+height);
		}else{				//下位
			rect =new RectF(curPoint.x+width,curPoint.y,curPoint.x+width*2,curPoint.y+height);
		}
		canvas.drawRect(rect, mPaint);
	}
	
	public void move(int num){
		if(num != 0){
			// The position becomes a nibble index, byte*2 plus 1 for the lower nibble; for example
			// byte 3 lower gives 7.
			long position = mPosition*2;//8bit
			if(!mIsUpperBit){		//下位なら下位分へoffset
				position += 1;		//4bit
			}
			if(num<0){//マイナスなら
				position -= num * -1;
				if(position <= 0){
					position = 0;
				}
			}else{
				// With n entries, size is 2n-1, and any target at or past it lands on 2n-2, the
				// upper nibble of the last entry. For n=3, a target of 5 becomes 4, which is byte
				// 2 upper.
				int size = mByteDataList.size()*2-1;
				position += num;
				if(position >= size){
					position = size-1;
				}
			}
			// The nibble index is split back into a byte index and a nibble flag by its parity.
			mPosition = (int) (position/2);
			if(position%2 == 0){		//偶数なら上位
				mIsUpperBit = true;
			}else{						//奇数なら下位
				mIsUpperBit = false;
			}
		}
	}
	
	public void setByteDataList(ArrayList<ByteData> list){
		mByteDataList = list;
	}
	
	public int getPosition(){
		return mPosition;
	}
	
	public boolean isUpperBit(){
		return mIsUpperBit;
	}
	public void setUpperBit(boolean flag){
		mIsUpperBit = flag;
	}

	public void setPaint(Paint paint) {
		mPaint  = paint;
	}

	public void setPosition(int pos) {
		mPosition = pos;
	}
}
