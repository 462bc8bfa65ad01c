/*
 * Draws a plain multi-line string into the CanvasSprite bitmap. It wraps by character, applies
 * left, right or centred alignment, top padding, an optional outline stroke and a background fill.
 * Setters that change the text, colours, padding, position or size redraw the canvas at once. Each
 * redraw clears flashed, so the next draw uploads the bitmap with flash once. setStrokeColor,
 * setStrokeWidth and setTypeface only store their value; it shows at the next redraw caused by
 * another setter.
 */
package net.jallanor.util.glview.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

public class TextSprite extends CanvasSprite {

    static public enum POSITION{
        LEFT,
        CENTER,
        RIGHT
    };
    
    private Paint mTextPaint = new Paint();
    private Paint mBackPaint = new Paint();
    
    private String mText = "";
    float strokeWidth = 0;
    int strokeColor = Color.WHITE;
    POSITION position = POSITION.LEFT;
    RectF padding = new RectF(0, 0, 0, 0);
    int textColor = Color.WHITE;
    
    public TextSprite(GL10 gl){
        super(gl);
        setBackColor(gl, Color.TRANSPARENT);
        mTextPaint.setAntiAlias(true);
    }
    
    private void drawCanvas(GL10 gl){
        Rect rect = getCanvasSize();
        Canvas canvas = getCanvas();
        // CLEAR wipes old pixels first, so with a transparent background the earlier text does not
        // remain under the new text.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawRect(getCanvasSize(), mBackPaint);

        Paint textPaint = mTextPaint;
        
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textPaint.setAntiAlias(true);
        // String.split drops trailing empty strings, so trailing newlines add no rows; an empty
        // text still gives one empty row.
        String[] lines = mText.split("\n");
        float left = 0;
        // The first baseline sits the ascent's height below the top padding; each later row moves
        // down by descent minus ascent.
        float y = padding.top + Math.abs(fontMetrics.ascent);
        float lineHeight = fontMetrics.descent - fontMetrics.ascent;
        for(int i = 0; i < lines.length; ++i){
            String line = lines[i];
            int lineCount = 0;
            int start = 0;
            boolean isNextLine = true;
            while(isNextLine){
                float len = textPaint.measureText(line, start, lineCount);
                // Grows lineCount, the exclusive end index, one character at a time while the
                // measured width from start fits inside the padded width.
                while(left + padding.left + len < (rect.right - padding.right)
                        && lineCount < line.length()){
                    len = textPaint.measureText(line, start, ++lineCount);
                }
                // the last character overflowed the canvas; nothing fits on this row
                if(!((left+len) < rect.right) && --lineCount == start) {
                    return;
                }
                
                // The outline is drawn before the fill, so the filled glyphs sit on top of it.
                if(strokeWidth > 0){
                    textPaint.setStrokeWidth(strokeWidth);
                    textPaint.setColor(strokeColor);
                    textPaint.setStyle(Paint.Style.STROKE);
                    if(position == POSITION.LEFT){
                        canvas.drawText(line, start, lineCount, left, y, textPaint);
                    }else if(position == POSITION.RIGHT){
                        float lineLength = textPaint.measureText(line, start, lineCount);
                        canvas.drawText(line, start, lineCount, rect.right - lineLength, y, textPaint);
                    }else{
                        float lineLength = textPaint.measureText(line, start, lineCount) / 2;
                        // CENTER puts the row's midpoint at half the canvas width; a 60-pixel row
                        // on a 200-pixel canvas starts at x 70.
                        canvas.drawText(line, start, lineCount, rect.right / 2 - lineLength, y, textPaint);
                    }
                }
                textPaint.setStrokeWidth(0);
                textPaint.setColor(textColor);
                textPaint.setStyle(Paint.Style.FILL);
                if(position == POSITION.LEFT){
                    canvas.drawText(line, start, lineCount, left, y, textPaint);
                }else if(position == POSITION.RIGHT){
                    float lineLength = textPaint.measureText(line, start, lineCount);
                    canvas.drawText(line, start, lineCount, rect.right - lineLength, y, textPaint);
                }else{
                    float lineLength = textPaint.measureText(line, start, lineCount) / 2;
                    canvas.drawText(line, start, lineCount, rect.right / 2 - lineLength, y, textPaint);
                }
                y += lineHeight * 1;
                if(lineCount < line.length()){
                    // Continues the example: lineCount goes to 4 and start becomes 3, so the next
                    // row begins at "d", the first character not yet drawn.
                    start = ++lineCount - 1;
                }else{
                    isNextLine = false;
                }
            }
        }
        // Marks the new bitmap as not uploaded yet, so the next draw calls flash.
        flashed = false;
    }
    
    boolean flashed = false;
    @Override
    public void draw(GL10 gl) {
        // Uploads the bitmap only once after each redraw, not on every frame.
        if(!flashed){
            flash(gl);
            flashed = true;
        }
        
        super.draw(gl);
    }
    
    public void setBackColor(GL10 gl, int color){
        mBackPaint.setColor(color);
        drawCanvas(gl);
    }
    

    public void setPadding(GL10 gl, RectF padding) {
        this.padding = padding;
        drawCanvas(gl);
    }
    
    public void setPosition(GL10 gl, POSITION position) {
        this.position = position;
        drawCanvas(gl);
    }
    
    public void setText(GL10 gl, String text){
        this.mText = text;
        drawCanvas(gl);
    }
    
    public void setTextColor(GL10 gl, int textColor){
        this.textColor = textColor;
        drawCanvas(gl);
    }

    public void setTextSize(GL10 gl, float size) {
        mTextPaint.setTextSize(size);
        drawCanvas(gl);
    }
    
    public float getTextSize() {
        return mTextPaint.getTextSize();
    }
    
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
    
    public void setTypeface(Typeface typeface){
        mTextPaint.setTypeface(typeface);
    }

}
