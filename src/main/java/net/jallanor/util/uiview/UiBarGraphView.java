/*
 * Draws a bar chart inside one view: a row of bars with a caption under each, labelled horizontal
 * grid lines, a poly line through the bar tops and a draggable slider that marks a level.
 * layoutContents positions every child from the current rect, and most setters rerun it, so
 * changing a count, the level or the labels moves everything together. setGraphCount builds the
 * bars, captions and poly line that the other setters index into, so the constructor calls it
 * before filling in captions and configuring the slider.
 */
package net.jallanor.util.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;

import net.jallanor.util.util.DpDx;

public class UiBarGraphView extends UiView {
	
	UiBarView[] bars;
	UiTextView[] graphTexts;
	UiTextView[] verticalTexts;
	UiBarView[] gridLines;
	String[] verticalLabels;
	UiPolyLineView polyLine;
	
	int graphCount = 24;
	/**
	 * These dp sizes are converted once into the Px fields in the constructor; paddingPx also
	 * serves as the text size for the captions, labels and slider value.
	 */
	int paddingDp = 10;
	int gapDp = 2;
	int sliderHeightDp = 30;
	int lineHeightDp = 3;
	
	int paddingPx;
	int gapPx;
	int sliderHeightPx;
	int lineHeightPx;
	
	int maxCount = 100;
	int currentCount = 50;
	/**
	 * In raw pixels, not converted from dp; this height is reserved under the bars for captions.
	 */
	int underTextHeight = 24;
	UiBarSliderView slider = new UiBarSliderView();
	DpDx dpConverter;
	
	public UiBarGraphView( Context context ) {
		super();
		dpConverter = new DpDx(context);
		paddingPx = dpConverter.dpToDx(paddingDp);
		gapPx = dpConverter.dpToDx(gapDp);
		sliderHeightPx = dpConverter.dpToDx(sliderHeightDp);
		lineHeightPx = dpConverter.dpToDx(lineHeightDp);
		setVerticalTexts(new String[] {"100", "50", ""});
		setGraphCount(graphCount);
		setBackGroundColor(Color.WHITE);
		for(int i=0;i<graphCount;i++) {
			setGraphText(i, "");
			setGraphTextSize(paddingPx);
		}
		slider.setLineHeight(lineHeightPx);
		slider.setTextSize(paddingPx);
		setCurrentCount(currentCount);
	}
	
	void layoutContents(int x,int y, int w,int h) {
		int paddingTop = getTopPaddingSize();
		int paddingBottom = getBottomPaddingSize();
		int graphBottom = getUnderTextHeight();
		int r = 0; // right padding
		int l = 0; // left padding
		
		int[] yList = null;
		int[] xList = null;
		
		int height = getHeight();
		
		if( verticalLabels != null ) {
			int labelCount = verticalLabels.length;
			
			int usefulHeight;
			int dividedHeight;

			// Old labels and grid lines are dropped here, so each layout creates fresh views.
			if( verticalTexts != null )
			for(int i=0;i<verticalTexts.length;i++) {
				removeChild(verticalTexts[i]);
				verticalTexts[i] = null;
			}
			if( gridLines != null )
			for(int i=0;i<gridLines.length;i++) {
				removeChild(gridLines[i]);
				gridLines[i] = null;
			}


			verticalTexts = new UiTextView[labelCount];
			gridLines = new UiBarView[labelCount];
			
			usefulHeight = height - paddingTop - paddingBottom - graphBottom;
			// A single label gets no spacing and sits at the top of the band.
			dividedHeight = labelCount > 1 ? usefulHeight / (labelCount-1) : 0;
			for(int i=0;i<labelCount;i++) {
				gridLines[i] = new UiBarView();
				gridLines[i].setRect(x,y+paddingTop+i*dividedHeight, getWidth(),2);
				gridLines[i].setColor(Color.rgb(179, 205, 255));
				addChild(0,gridLines[i]);
				verticalTexts[i] = new UiTextView();
				verticalTexts[i].setTextSize(paddingPx);
				int textHeight = (int) verticalTexts[i].getTextHeight();
				verticalTexts[i].setRect(x,y+paddingTop+i*dividedHeight-paddingPx-gapPx,
						getWidth(),textHeight );
				verticalTexts[i].setText(verticalLabels[i]);
				addChild(1,verticalTexts[i]);
			}
		}
		
		if( bars != null && graphTexts != null ) {
			int basePx = y + paddingTop;
			int totalWidth = w + l - r;
			int totalHeight = h - paddingTop - paddingBottom - graphBottom;
			
			// Columns share the width and the leftover is split on both sides: a width of 500 with
			// 24 bars gives 20 px columns and a 10 px left gap. Zero bars throws
			// ArithmeticException here.
			int graphWidth = totalWidth / graphCount;
			int graphGap = 2;
			int leftGap = (totalWidth - graphCount*graphWidth) /2;
			
			xList = new int[bars.length];
			yList = new int[bars.length];
			
			for(int i=0;i<bars.length;i++) {

				UiBarView uiBarView = bars[i];
				int xp = x+leftGap;
				xp += i*graphWidth;
				int rect_w = graphWidth-graphGap;
				// Each bar spans the full plot height and fills its own count/max share when
				// drawn.
				uiBarView.setRect(xp,basePx,rect_w,totalHeight);
				// Each bar's own count, so the poly line joins the bar tops.
				int sum = uiBarView.getCount();
				int max = uiBarView.getMax();
				
				xList[i] = xp+rect_w/2;
				// y rises by totalHeight * count / max; a max of zero throws
				// ArithmeticException.
				yList[i] = (y)+h-paddingBottom - graphBottom - totalHeight * sum / max;
			}
			// Each caption is two columns wide and starts half a column to the left, so its
			// centered text lies under its column.
			for(int i=0;i<graphTexts.length;i++) {
				int textXp = x + leftGap;
				int textWidth = graphWidth * 2 ;
				textXp += i * graphWidth - graphWidth / 2;
				int textHeight = (int) graphTexts[i].getTextHeight();
				graphTexts[i].setRect(textXp, basePx + totalHeight + gapPx, textWidth,
						textHeight);
			}
			// Removing first keeps repeated layouts from adding the slider more than once.
			removeChild(slider);
			// The slider reads its value from its bottom edge: at basePx+totalHeight it is 0, at
			// basePx it is maxCount.
			slider.setMinY(basePx, 0);
			slider.setMaxY(basePx+totalHeight,
					maxCount);
			slider.setX(x+leftGap);
			// The bottom edge sits count's share above the plot bottom: basePx 10, totalHeight
			// 200, count 50 and max 100 give y = 10+200-100-30 = 80, so the bottom is at 110. A
			// maxCount of zero throws ArithmeticException.
			slider.setY(basePx+(totalHeight-currentCount*totalHeight/maxCount-sliderHeightPx));
			slider.setWidth(graphCount*graphWidth);
			slider.setHeight(sliderHeightPx);
			addChild(slider);
			
		}
		
		if( polyLine != null ) {
			
			polyLine.setRect(x, y, w, h);
			polyLine.setPolyLines(xList,yList);
			
		}
		
	}
	
	/**
	 * Only the upper bound of index is checked; the bar clamps count to its max, and the relayout
	 * moves the poly line point.
	 */
	public void setCount(int index,int count) {
		if( index < bars.length ) {
			bars[index].setCount(count);
			layoutContents(getX(),getY(),getWidth(),getHeight());
		}
	}
	
	public void setCurrentCount(int count) {
		this.currentCount = count;
		slider.setCurrentValue(count);
		layoutContents(getX(),getY(),getWidth(),getHeight());
		
	}
	
	/**
	 * New bars start at 0 out of maxCount, and the old poly line's visibility carries over to the
	 * new one.
	 */
	public void setGraphCount(int count) {
		this.graphCount = count;
		if( bars != null )
		for(int i=0;i<bars.length;i++) {
			removeChild(bars[i]);
		}
		if( graphTexts != null )
		for(int i=0;i<graphTexts.length;i++) {
			removeChild(graphTexts[i]);
		}
		if( polyLine != null ) removeChild(polyLine);
		
		bars = new UiBarView[count];
		for(int i=0;i<bars.length;i++) {
			bars[i] = new UiBarView();
			bars[i].setColor(Color.rgb(39, 93, 144));
			bars[i].setMax(maxCount);
			bars[i].setCount(0);
			addChild(bars[i]);
		}
		graphTexts = new UiTextView[count];
		for(int i=0;i<graphTexts.length;i++) {
			graphTexts[i] = new UiTextView();
			graphTexts[i].setTextColor(Color.BLACK);
			graphTexts[i].setPosition(UiTextView.POSITION.CENTER);
			addChild(graphTexts[i]);
		}
		setGraphTextSize(paddingPx);
		boolean drawEnable = polyLine != null ? polyLine.getDrawEnable() : true;

		polyLine = new UiPolyLineView();
		polyLine.setDrawEnable(drawEnable);
		addChild(polyLine);
		layoutContents(getX(),getY(),getWidth(),getHeight());
	}
	
	public void setGraphText(int index,String text) {
		if( index < graphTexts.length  ) {
			graphTexts[index].setText(text);
		}
	}
	
	public void setGraphTextSize(int pixelSize) {
		for(int i=0;i<graphTexts.length;i++) {
			graphTexts[i].setTextSize(pixelSize);
		}
	}
	
	/**
	 * Clamps each bar's count but does not relayout, so the slider range and the poly line change
	 * only at the next layout.
	 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		for(int i=0;i<bars.length;i++) {
			bars[i].setMax(maxCount);
		}
	}
	
	@Override
	public void setRect( int x, int y, int w, int h ) {
		super.setRect( x, y, w, h );
		layoutContents(x, y, w, h);
	}
	
	public void setVerticalTexts(String[] labels) {
		verticalLabels = labels; 
		layoutContents(getX(),getY(),getWidth(),getHeight());
	}
	
	public int getBottomPaddingSize() {
		return getHeight()/10;
	}
	
	/**
	 * Reads the slider, so it reflects drags as well as setCurrentCount.
	 */
	public int getCurrentCount() {
		return slider.getCurrentValue();
	}
	
	public int getGraphCount() {
		return graphCount;
	}
	
	public int getGraphLineCount() {
		return bars.length;
	}
	
	public int getTopPaddingSize() {
		return getHeight()/10;
	}
	
	public int getUnderTextHeight() {
		return underTextHeight;
	}
	
	
	@Override
	public void onDrawView( Canvas canvas ) {
		super.onDrawView( canvas );
	}
	
	public void setBackGroundColor(int color) {
		setColor(color);
	}
	
	public void setPolyLineVisible(boolean val) {
		polyLine.setDrawEnable(val);
	}

}
