/*
 * Lets callers test whether a wrapped line is visible and get visible line data by position.
 */
package net.jallanor.util.glview.sprite.textedit;

public interface TextEditVisibleInterface {
	public abstract boolean isVisibleDrawableLine(LineData.DrawableLineData mLineDataAdvanced) ;
	public abstract VisibleDrawableLineData getHitVisibleDrawableLineData(int lineDataPosition, int drawableLineDataPosition) ;
}
