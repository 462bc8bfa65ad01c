/*
 * Places selection handles, the cursor-follow offset and scroll steps for vertical text, where
 * each wrapped line is a column one padded text width wide. The first column starts one text width
 * left of the canvas right edge, and later columns step leftward. Start handles sit right of a
 * character, centered on its top edge; stop handles sit left of it, centered on its bottom edge.
 * When the canvas size changes, every line is rewrapped and the cursor is moved to the same
 * character in the new wrapping.
 */
package net.jallanor.util.glview.sprite.textedit;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.LinkedList;

public class TextEditControlVertical extends TextEditControl {
    public TextEditControlVertical(TextEditConfig textEditConfig) {
        super(textEditConfig);
    }

    @Override
    public void changeSelectStartFromSelectStop() {
        // Reads the character at selectStart's position, so selectStart must be set before this
        // call.
        CharData charData = selectStart.mVisibleDrawableLineData.mDrawableLineData.getCharData(selectStart.mVisibleDrawableLineData.mCharDataPosition);
        PointF changeVisibleDrawPoint = selectStop.mDrawPoint;
        // Reverses createSelectStop's offsets and applies createSelectStart's: for a 30x30
        // character at (100, 200) with 20x20 bitmaps, a stop at (80, 220) becomes (130, 190). The
        // point is mutated in place, and selectStart then shares the stop marker object.
        changeVisibleDrawPoint.x += config.mBitmapSelectEnd.getWidth() + charData.getWidth();
        changeVisibleDrawPoint.y -= charData.getHeight() - config.mBitmapSelectEnd.getHeight() / 2 + config.mBitmapSelectStart.getHeight() / 2;//VerticalでSelectEndは一文字長

        selectStop.mBitmap = config.mBitmapSelectStart;

        selectStart = selectStop;
    }

    @Override
    public void changeSelectStopFromSelectStart() { //selectStartの座標は決定されているので再取得
        CharData charData = selectStart.mVisibleDrawableLineData.mDrawableLineData.getCharData(selectStart.mVisibleDrawableLineData.mCharDataPosition);
        PointF changeVisibleDrawPoint = selectStart.mDrawPoint;
        // Inverse of the swap above: with the same numbers, a start at (130, 190) moves to (80,
        // 220), which is the point createSelectStop gives that character.
        changeVisibleDrawPoint.x -= charData.getWidth() + config.mBitmapSelectEnd.getWidth();
        changeVisibleDrawPoint.y += config.mBitmapSelectStart.getHeight() / 2 + charData.getHeight() - config.mBitmapSelectEnd.getHeight() / 2;//VerticalでSelectEndは一文字長

        selectStart.mBitmap = config.mBitmapSelectEnd;

        selectStop = selectStart;
    }

    @Override
    public void createSelectStart(PointF visibleDrawPoint, CharData hitCharData, VisibleDrawableLineData visibleDrawableLineData) {
        // The start handle sits just right of the hit character, vertically centered on its top
        // edge.
        PointF drawPoint = new PointF(visibleDrawPoint.x + hitCharData.getWidth(), visibleDrawPoint.y - config.mBitmapSelectStart.getHeight() / 2);
        selectStart = new SelectMarkData(new VisibleDrawableLineData(visibleDrawableLineData), drawPoint, config.mBitmapSelectStart, config.mPaintSelectStart);
    }

    @Override
    public void createSelectStartFromCurrentCursor(){
        PointF drawPoint = new PointF(cursorData.mDrawPoint.x + cursorChar.getWidth(), cursorData.mDrawPoint.y - config.mBitmapSelectStart.getHeight() / 2);
        selectStart = new SelectMarkData(new VisibleDrawableLineData(cursorData), drawPoint, config.mBitmapSelectStart, config.mPaintSelectStart);
    }

    @Override
    public void createSelectStop( PointF visibleDrawPoint, CharData hitCharData, VisibleDrawableLineData visibleDrawableLineData) {
        // The stop handle sits just left of the character, vertically centered on its bottom edge.
        PointF drawPoint = new PointF(visibleDrawPoint.x - config.mBitmapSelectEnd.getWidth(), visibleDrawPoint.y + hitCharData.getHeight() - config.mBitmapSelectEnd.getHeight() / 2);
        selectStop = new SelectMarkData(new VisibleDrawableLineData(visibleDrawableLineData), drawPoint, config.mBitmapSelectEnd, config.mPaintSelectEnd);
    }

    @Override
    public void createSelectStopFromCurrentCursor() {
        PointF drawPoint = new PointF(cursorData.mDrawPoint.x - config.mBitmapSelectEnd.getWidth(), cursorData.mDrawPoint.y + cursorChar.getHeight() - config.mBitmapSelectEnd.getHeight() / 2);
        selectStop = new SelectMarkData(new VisibleDrawableLineData(cursorData), drawPoint, config.mBitmapSelectEnd, config.mPaintSelectEnd);
    }


    @Override
    public PointF measureDistanceCursorInVisibleRect(int lineDataPosition, int drawableLineDataPosition, PointF drawPoint, LineData.DrawableLineData visibleRect, RectF visibleCanvasRect) {
        // Returns (0, 0) when the cursor column is within the visible band and the horizontal
        // shift toward the nearest edge when it is outside. It returns null for any other column.
        PointF result = new PointF(0, 0);

        float valueWidth = config.getTextWidthWithPadding();

        float VisibleLeft = visibleCanvasRect.left;
        // With left 0, right 600 and column width 40, the right limit is 560, so a cursor column
        // at x -40 yields result.x of 40.
        float VisibleRight = visibleCanvasRect.right - valueWidth;

        if (VisibleLeft <= drawPoint.x && drawPoint.x <= VisibleRight) {
            if (cursorData.mLineDataPosition == lineDataPosition &&
                    cursorData.mDrawableLineDataPosition == drawableLineDataPosition) {
                return result;
            }

        } else {
            if (cursorData.mLineDataPosition == lineDataPosition &&
                    cursorData.mDrawableLineDataPosition == drawableLineDataPosition) {
                if (drawPoint.x < VisibleLeft) {
                    result.x = VisibleLeft - drawPoint.x;
                } else if (drawPoint.x > VisibleRight) {
                    result.x = VisibleRight - drawPoint.x;
                }
                return result;
            }
        }

        // Only columns without the cursor reach this line and advance the point one column left; a
        // non-null result leaves the point unchanged.
        drawPoint.x -= valueWidth; //次の行へ
        return null;
    }

    @Override
    public void onScrollNextLine(PointF canvasCursorPoint, PointF canvasPoint1, PointF canvasPoint2, PointF canvasPoint3) {

        float valueWidth = config.getTextWidthWithPadding();

        // The next line shifts every point right by one column width, since columns progress
        // leftward; null optional points are skipped.
        canvasCursorPoint.x += valueWidth;
        canvasPoint1.x += valueWidth;
        if (canvasPoint2 != null) {
            canvasPoint2.x += valueWidth;
        }
        if (canvasPoint3 != null) {
            canvasPoint3.x += valueWidth;
        }
    }

    @Override
    public void onScrollPrevLine(PointF canvasCursorPoint, PointF canvasPoint1, PointF canvasPoint2, PointF canvasPoint3) {
        float valueWidth = config.getTextWidthWithPadding();

        canvasCursorPoint.x -= valueWidth;
        canvasPoint1.x -= valueWidth;
        if (canvasPoint2 != null) {
            canvasPoint2.x -= valueWidth;
        }
        if (canvasPoint3 != null) {
            canvasPoint3.x -= valueWidth;
        }
    }

    /**
     * カーソルの位置を再設定する.
     */
    @Override
    public void onChangeCanvasRect(LinkedList<LineData> lineData, Rect canvasRect) {
        // savedCharPosition is reset, and the drawable line size becomes the canvas bottom, before
        // rewrapping.
        savedCharPosition = -1;
        config.setDrawableLineSize(canvasRect.bottom);

        // The list's monitor is held across the whole rewrap and cursor remap, so any code
        // synchronizing on the same list waits for both to finish.
        synchronized (lineData) {
            LinkedList<LineData.DrawableLineData> drawableLineData = cursorData.mLineData.getDrawableLineData();

            int i;


            //縦の文字数
            int charDataPosition = 0;
            for (i = 0; i < cursorData.mDrawableLineDataPosition; i++) {
                charDataPosition += drawableLineData.get(i).getCharCount();
            }
            charDataPosition += cursorData.mCharDataPosition;

            //サイズの再設定
            for (i = 0; i < lineData.size(); i++) {
                LineData d = lineData.get(i);
                d.calculationDrawableLineData();
            }

            //charDataPosition＝＞Data
            drawableLineData = lineData.get(cursorData.mLineDataPosition).getDrawableLineData();
            for (i = 0; i < drawableLineData.size(); i++) {
                LineData.DrawableLineData dd = drawableLineData.get(i);
                if (charDataPosition > dd.getCharCount()) {
                    charDataPosition -= drawableLineData.get(i).getCharCount();
                    continue;
                }
                //Data=> カーソル再設定
                cursorData.mDrawableLineData = dd;
                cursorData.mDrawableLineDataPosition = i; //カーソル再設定
                cursorData.mCharDataPosition = charDataPosition; //カーソル再設定
                break;
            }
        }
    }

    @Override
    public void onSetDrawableLineSize(Rect canvasRect) {
        // The line length here is the canvas height.
        getConfig().setDrawableLineSize(canvasRect.bottom - canvasRect.top);
    }

    @Override
    public PointF onCreateDrawPoint(Rect canvasRect) {
        return new PointF(canvasRect.right - config.getTextWidth(), 0);
    }
}
