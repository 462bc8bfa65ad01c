/*
 * Places selection handles, the cursor-follow offset and scroll steps for horizontal text. Each
 * wrapped line is a row one padded text height tall, stacked downward from the origin that
 * onCreateDrawPoint returns. Start handles are centered on a character's left edge and sit above
 * its top; stop handles are centered on its right edge and hang below its bottom. The methods read
 * and replace the inherited selectStart, selectStop, cursorData and cursorChar, and take every
 * bitmap size and line metric from config.
 */
package net.jallanor.util.glview.sprite.textedit;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.LinkedList;

public class TextEditControlLandscape extends TextEditControl {
    public TextEditControlLandscape(TextEditConfig textEditConfig) {
        super(textEditConfig);
    }

    @Override
    public void changeSelectStartFromSelectStop() {
        // Turns the stop marker into the start marker in place: the point is mutated, not copied,
        // and selectStart is then pointed at the same object, so both fields refer to one marker
        // until one is replaced. Each half width is an int division, so an odd width of 21
        // contributes 10.
        PointF changeVisibleDrawPoint = selectStop.mDrawPoint;

        changeVisibleDrawPoint.x -= config.mBitmapSelectEnd.getWidth() / 2;
        changeVisibleDrawPoint.x -= config.mBitmapSelectStart.getWidth() / 2;

        changeVisibleDrawPoint.y -= config.mBitmapSelectEnd.getHeight();
        changeVisibleDrawPoint.y -= config.mBitmapSelectStart.getHeight();

        selectStop.mBitmap = config.mBitmapSelectStart;

        selectStart = selectStop;
    }

    @Override
    public void changeSelectStopFromSelectStart() {
        PointF changeVisibleDrawPoint = selectStart.mDrawPoint;
        changeVisibleDrawPoint.x += config.mBitmapSelectStart.getWidth() / 2;
        changeVisibleDrawPoint.x += config.mBitmapSelectEnd.getWidth() / 2;

        changeVisibleDrawPoint.y += config.mBitmapSelectStart.getHeight();
        changeVisibleDrawPoint.y += config.mBitmapSelectEnd.getHeight();

        selectStart.mBitmap = config.mBitmapSelectEnd;

        selectStop = selectStart;

    }

    @Override
    public void createSelectStart(PointF visibleDrawPoint, CharData hitCharData, VisibleDrawableLineData visibleDrawableLineData) {
        // The start bitmap shifts left by half its width and up by its full height, so a 20x30
        // bitmap for a hit at (100, 200) is drawn at (90, 170).
        PointF drawPoint = new PointF(visibleDrawPoint.x - config.mBitmapSelectStart.getWidth() / 2, visibleDrawPoint.y - config.mBitmapSelectStart.getHeight());
        selectStart = new SelectMarkData(new VisibleDrawableLineData(visibleDrawableLineData), drawPoint, config.mBitmapSelectStart, config.mPaintSelectStart);
    }

    @Override
    public void createSelectStartFromCurrentCursor() {
        PointF drawPoint = new PointF(cursorData.mDrawPoint.x - config.mBitmapSelectStart.getWidth() / 2, cursorData.mDrawPoint.y - config.mBitmapSelectStart.getHeight());
        selectStart = new SelectMarkData(new VisibleDrawableLineData(cursorData), drawPoint, config.mBitmapSelectStart, config.mPaintSelectStart);
    }

    @Override
    public void createSelectStop(PointF visibleDrawPoint, CharData hitCharData, VisibleDrawableLineData visibleDrawableLineData) {
        // The stop bitmap anchors to the hit character's bottom-right corner: a 12x24 character at
        // (100, 200) with a 20x30 bitmap gives (102, 224).
        PointF drawPoint = new PointF(visibleDrawPoint.x + hitCharData.getWidth() - config.mBitmapSelectEnd.getWidth() / 2, visibleDrawPoint.y + hitCharData.getHeight());
        selectStop = new SelectMarkData(new VisibleDrawableLineData(visibleDrawableLineData), drawPoint, config.mBitmapSelectEnd, config.mPaintSelectEnd);
    }

    @Override
    public void createSelectStopFromCurrentCursor() {
        // Same placement as createSelectStop, using cursorChar's size at the cursor's draw point.
        PointF drawPoint = new PointF(cursorData.mDrawPoint.x + cursorChar.getWidth() - config.mBitmapSelectEnd.getWidth() / 2,cursorData.mDrawPoint.y + cursorChar.getHeight());
        selectStop = new SelectMarkData(new VisibleDrawableLineData(cursorData), drawPoint, config.mBitmapSelectEnd, config.mPaintSelectEnd);
    }

    @Override
    public PointF measureDistanceCursorInVisibleRect(int lineDataPosition, int drawableLineDataPosition, PointF drawPoint, LineData.DrawableLineData visibleRect, RectF visibleCanvasRect) {
        // Returns null unless this row holds the cursor. For the cursor row it returns (0, 0) when
        // the row lies inside the visible band, and otherwise the vertical shift that brings it to
        // the nearest edge.
        PointF result = null;
        float valueHeight = config.getTextHeightWithPadding();

        float VisibleTop = visibleCanvasRect.top;
        // The lower limit is one row above the canvas bottom so the whole row fits: with top 0,
        // bottom 800 and row height 40, a cursor row at y 800 yields result.y of 760 - 800 = -40.
        float VisibleBottom = visibleCanvasRect.bottom - valueHeight;

        if (VisibleTop <= drawPoint.y && drawPoint.y <= VisibleBottom) {
            if (cursorData.mLineDataPosition == lineDataPosition &&
                    cursorData.mDrawableLineDataPosition == drawableLineDataPosition) {
                result = new PointF(0, 0);
            }

        } else {
            if (cursorData.mLineDataPosition == lineDataPosition &&
                    cursorData.mDrawableLineDataPosition == drawableLineDataPosition) {
                result = new PointF(0, 0);
                if (drawPoint.y < VisibleTop) {
                    result.y = VisibleTop - drawPoint.y;
                } else if (drawPoint.y > VisibleBottom) {
                    result.y = VisibleBottom - drawPoint.y;
                }
            }
        }

        // Advanced on every call, whatever the result, so a caller can reuse one point for
        // successive rows.
        drawPoint.y += valueHeight;

        return result;
    }

    @Override
    public void onScrollNextLine(PointF canvasCursorPoint, PointF canvasPoint1, PointF canvasPoint2, PointF canvasPoint3) {

        float valueHeight = config.getTextHeightWithPadding();

        // The next line shifts every point up by one padded row height; canvasPoint2 and
        // canvasPoint3 are optional and are skipped when null.
        canvasCursorPoint.y -= valueHeight;
        canvasPoint1.y -= valueHeight;
        if (canvasPoint2 != null) {
            canvasPoint2.y -= valueHeight;
        }
        if (canvasPoint3 != null) {
            canvasPoint3.y -= valueHeight;
        }
    }

    @Override
    public void onScrollPrevLine(PointF canvasCursorPoint, PointF canvasPoint1, PointF canvasPoint2, PointF canvasPoint3) {

        float valueHeight = config.getTextHeightWithPadding();

        canvasCursorPoint.y += valueHeight;
        canvasPoint1.y += valueHeight;
        if (canvasPoint2 != null) {
            canvasPoint2.y += valueHeight;
        }
        if (canvasPoint3 != null) {
            canvasPoint3.y += valueHeight;
        }
    }

    @Override
    public void onChangeCanvasRect(LinkedList<LineData> lineData, Rect canvasRect){
        // Line length is taken from the canvas right edge alone, and the line data is not
        // rewrapped here.
        config.setDrawableLineSize(canvasRect.right);
    }

    @Override
    public void onSetDrawableLineSize(Rect canvasRect){
        config.setDrawableLineSize(canvasRect.right - canvasRect.left);
    }

    @Override
    public PointF onCreateDrawPoint(Rect canvasRect) {
        return new PointF(0, 0);
    }

}
