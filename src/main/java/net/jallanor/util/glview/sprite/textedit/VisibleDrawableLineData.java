/*
 * Identifies a character position as a logical line index, a wrapped line index within it and a
 * character index within that wrapped line, together with the line objects and a draw point. Both
 * constructors copy the point, while the line objects are shared by reference. The comparison
 * methods test equality at increasing depth and order positions lexicographically by the three
 * indices.
 */
package net.jallanor.util.glview.sprite.textedit;

import android.graphics.PointF;

public class VisibleDrawableLineData {
    public int mLineDataPosition = 0;
    public LineData mLineData;
    public int mDrawableLineDataPosition = 0;
    public LineData.DrawableLineData mDrawableLineData;
    public int mCharDataPosition = 0;
    public PointF mDrawPoint;

    public VisibleDrawableLineData(int lineDataPosition, LineData lineData, int drawableLineDataPosition, LineData.DrawableLineData drawableLineData, int charDataPosition, PointF drawPoint) {
        this.mLineDataPosition = lineDataPosition;
        this.mLineData = lineData;

        this.mDrawableLineDataPosition = drawableLineDataPosition;
        this.mDrawableLineData = drawableLineData;

        this.mCharDataPosition = charDataPosition;
        // Copied so that later changes to the caller's point do not move this one.
        this.mDrawPoint = new PointF(drawPoint.x, drawPoint.y);
    }

    /**
     * The line objects are shared with copies made by the copy constructor, so cleaning up one
     * instance affects every copy.
     */
    public void cleanUp() {
        mLineData.cleanUp();
        mDrawableLineData.cleanUp();
        mDrawPoint = null;
    }

    public boolean isSameVisibleDrawableLinePosition(VisibleDrawableLineData data) {
        return data.mLineDataPosition == mLineDataPosition &&
                data.mDrawableLineDataPosition == mDrawableLineDataPosition;
    }

    public boolean isSameLineDataPosition(VisibleDrawableLineData data) {
        return data.mLineDataPosition == mLineDataPosition;
    }

    public boolean isSameCharPosition(VisibleDrawableLineData data) {
        return data.mLineDataPosition == mLineDataPosition &&
                data.mDrawableLineDataPosition == mDrawableLineDataPosition && data.mCharDataPosition == mCharDataPosition;
    }

    /**
     * True when this position comes after data, comparing line index first, then wrapped line,
     * then character, so (2, 0, 0) is greater than (1, 9, 9).
     */
    public boolean isGreaterThan(VisibleDrawableLineData data) {
        return data.mLineDataPosition < mLineDataPosition ||
                (data.mLineDataPosition == mLineDataPosition && (data.mDrawableLineDataPosition < mDrawableLineDataPosition ||
                        (data.mDrawableLineDataPosition == mDrawableLineDataPosition && data.mCharDataPosition < mCharDataPosition)));
    }

    public VisibleDrawableLineData(VisibleDrawableLineData visibleDrawableLineData) {
        mLineDataPosition = visibleDrawableLineData.mLineDataPosition;
        mLineData = visibleDrawableLineData.mLineData;

        mDrawableLineDataPosition = visibleDrawableLineData.mDrawableLineDataPosition;
        mDrawableLineData = visibleDrawableLineData.mDrawableLineData;

        mCharDataPosition = visibleDrawableLineData.mCharDataPosition;
        // Shares the line references but copies the point, so mutating one instance's mDrawPoint
        // leaves the source unchanged.
        mDrawPoint = new PointF(visibleDrawableLineData.mDrawPoint.x, visibleDrawableLineData.mDrawPoint.y);
    }
}
