/*
 * Result of a hit test: the byte index and nibble under a point.
 * UiBinaryEditView.measurePositionFromXY produces it and SelectMarkUiView reads it.
 */
package net.jallanor.binaryeditor.view;

public class HitByteData {

	private int mPosition;
	private boolean mIsUpperBit;
	
	public HitByteData(int position, boolean isUpperBit) {
		super();
		mPosition = position;
		mIsUpperBit = isUpperBit;
	}

	public int getPosition(){
		return mPosition;
	}
	
	public boolean isUpperBit(){
		return mIsUpperBit;
	}

}
