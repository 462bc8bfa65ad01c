/*
 * Holds one logical line of text as CharData cells, split into wrapped display rows that it draws,
 * hit-tests and edits. setText, or insertChar on a row, splits text into one cell per char or
 * surrogate pair. calculationDrawableLineData packs the cells into DrawableLineData rows, keeping
 * each row's summed advance within the config's drawable line size. Edits that change the text,
 * such as cutSelectString and setConfig, flatten the rows with getLineData and rebuild them. Every
 * row reads the shared config and lineSpacing, and config.isVertical() decides whether advances
 * use char heights or widths.
 */
package net.jallanor.util.glview.sprite.textedit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.LinkedList;

public class LineData {

		
		/**
		 * One wrapped display row. As an inner class it reads the outer config and lineSpacing
		 * directly, and chars holds its cells in display order.
		 */
		public class DrawableLineData{
			LinkedList<CharData> chars = new LinkedList<CharData>();
			LineData lineData;
			
			public DrawableLineData(LineData lineData){
				this.lineData = lineData;
			}
			
			/**
			 * An empty row measures a fresh cell for a fixed sample char, so it still reports one
			 * char's height rather than zero.
			 */
			private float getHeight(){
				
				CharData charData = null;
				if( chars.size() != 0){
					charData = chars.get(0);
				}else{
					char[] char1 = {(char)0x3042};
					charData = new CharData(config, char1);
				}
				
				return charData.getHeight();
			}

			/**
			 * Horizontally each char adds its width plus lineSpacing, so the last char's spacing
			 * is counted too: widths 10 and 12 with spacing 2 give 26.
			 */
			private float getWidth(){
				
				float w = 0;
				if( config.isVertical() == true ){
					w = config.getTextWidth();
				}else{
					
					for( int i = 0 ; i < chars.size() ; i++ ){
						CharData charData = chars.get(i);
						w += charData.getWidth();
						w += lineSpacing;
					}
				}
				
				return w;
			}
			
			/**
			 * Each cell is cleaned before the list is dropped. Afterwards chars is null, so any
			 * later call on this row that reads chars throws.
			 */
			public void cleanUp() {
				if ( chars != null )
				{
					for ( int i = 0 ; i < chars.size() ; i++ )
					{
						CharData charData = chars.get(i);
						charData.cleanUp();
					}
					chars.clear();
					chars = null;
				}
			}
			
			public void clearAttribute()
			{
				for ( CharData charData : chars )
				{
					charData.clearAttribute();
				}
			}

			public CharData deleteChar(int start)
			{
				CharData charData = chars.get(start);
				chars.remove( start );
				return charData;
			}
			
			/**
			 * Works on a copy of drawPoint, so the caller's point does not move. Each char is
			 * drawn at the running point, which then advances by the char's size plus lineSpacing.
			 * Returns where a cursor char was drawn, or null; if several chars are cursors, the
			 * last one wins.
			 */
			public PointF draw( Canvas canvas, Paint paint, PointF drawPoint )
			{
				PointF curPoint = new PointF();
				curPoint.x = drawPoint.x;
				curPoint.y = drawPoint.y;
				PointF cursorPoint = null;
				for( int i = 0 ; i < chars.size() ; i++ )
				{
					CharData charData = chars.get(i);
					if ( charData.isCursor() )
					{
						cursorPoint = new PointF( curPoint.x, curPoint.y );
					}
					charData.draw( canvas, curPoint );

					if( config.isVertical() == true )
					{
						curPoint.y += charData.getHeight();
						curPoint.y += lineSpacing;
					}
					else
					{
						curPoint.x += charData.getWidth();
						curPoint.x += lineSpacing;
					}
				}
				
				return cursorPoint;
			}
			
			// Returns the index of the last drawn char, or the char count when all fit
			public int drawLimitSize( Canvas canvas, Paint paint, PointF drawPoint, float limit )
			{
				int size = chars.size();
				
				PointF curPoint = new PointF();
				curPoint.x = drawPoint.x;
				curPoint.y = drawPoint.y;
				PointF cursorPoint = null;
				for( int i = 0 ; i < chars.size() ; i++ )
				{
					CharData charData = chars.get(i);
					if ( charData.isCursor() )
					{
						cursorPoint = new PointF( curPoint.x, curPoint.y );
					}

					
					if( config.isVertical() == true )
					{
						limit -= ( charData.getHeight() + lineSpacing );
					}
					else
					{
						limit -= ( charData.getWidth() + lineSpacing );
					}
					
					
					// A char that exactly uses up the limit leaves it at zero and is still drawn.
					if ( limit < 0.0f )
					{
						size = ( i - 1) ;
						break;
					}
					
					charData.draw( canvas, curPoint );

					if( config.isVertical() == true )
					{
						curPoint.y += ( charData.getHeight() + lineSpacing );
					}
					else
					{
						curPoint.x += ( charData.getWidth() + lineSpacing );
					}
					
				}
				
				return size;
			}
			
			
			
			// Returns -1 when dx does not fall on any char
			public int getCharDataIndexFromDx( int dx ){
				float maxWidth = 0;
				if( config.isVertical() == true ){
				
					maxWidth = 0;

					for( int i = 0 ; i < chars.size() ; i++){
						CharData charData = chars.get(i);

						float charSize = charData.getHeight() + lineSpacing;
						
						if( maxWidth <= dx && dx <= maxWidth + charSize ){
							return i;
						}
						maxWidth += charSize;
					}
				}else{
				
					maxWidth = 0;
					for( int i = 0 ; i < chars.size() ; i++){
						CharData charData = chars.get(i);

						float charSize = charData.getWidth() + lineSpacing;
						
						if( maxWidth <= dx && dx <= maxWidth + charSize ){
							return i;
						}
						maxWidth += charSize;
					}
				}
				return -1;
			}
			
			/**
			 * Sums the advances of the chars before index. Index 0 gives 0, and index equal to the
			 * char count gives the full length including trailing spacing. A larger index throws
			 * from LinkedList.get.
			 */
			public float getOffset( int index ){
				if( config.isVertical() == true ){
					float maxHeight = 0;
					for( int i = 0 ; i < index ; i++){
						CharData charData = chars.get(i);

						maxHeight += charData.getHeight();
						maxHeight += lineSpacing;
					}
					return maxHeight;
				}else{
					float maxWidth = 0;
					for( int i = 0 ; i < index ; i++){
						CharData charData = chars.get(i);

						maxWidth += charData.getWidth();
						maxWidth += lineSpacing;
					}
					return maxWidth;
				}
			}
			
			/**
			 * Joins selected cells in row order with no separator, so a split selection comes back
			 * as one run.
			 */
			public String getSelectString()
			{
				String selectString = "";
				for( int i = 0 ; i < chars.size() ; i++ )
				{
					CharData charData = chars.get(i);
					if ( charData.isSelect() )
					{
						char[] charID = charData.getChar();
						selectString += new String( charID );
					}
				}
				return selectString;
			}
			
			public String getString()
			{
				String drawString = "";
				
				for( int i = 0 ; i < chars.size() ; i++)
				{
					CharData charData = chars.get(i);
					char[] charID = charData.getChar();
					drawString += new String( charID );
				}
				return drawString;
				
			}
			
			public void insertChar( int charIndex, CharData charData )
			{
				chars.add( charIndex, charData );
			}
			/**
			 * A high and low surrogate pair becomes one two-char cell, and i skips its second
			 * half; every other char becomes its own cell. Cells go in at startIndex + dataCount
			 * to keep their order. The return value counts cells, so "a" plus one pair returns 2
			 * for length 3.
			 */
			public int insertChar( int startIndex, CharSequence charSequence )
			{
				int dataCount = 0;
				for ( int i = 0 ; i < charSequence.length() ;i ++)
				{
					char oneChar = charSequence.charAt(i);
					char[] charID;
					if ( ( i + 1 ) < charSequence.length() )
					{
						char twoChar = charSequence.charAt(i + 1 );
						if ( Character.isSurrogatePair( oneChar, twoChar ) )
						{
							charID = new char[2];
							charID[0] = oneChar;
							charID[1] = twoChar;
							i++;
						}
						else
						{
							charID = new char[1];
							charID[0] = oneChar;
						}
					}
					else
					{
						charID = new char[1];
						charID[0] = oneChar;
					}
					CharData charData = new CharData( config, charID );
					chars.add( startIndex + dataCount, charData );
					dataCount++;
				}
				return dataCount;
			}
			
			public void addChar( CharData charData )
			{
				chars.add( charData );
			}
			
			/**
			 * An endIndex of -1, or one past the end, is clamped to the last index, and the range
			 * is inclusive. On an empty row the end becomes -1 and nothing runs. startIndex is not
			 * checked.
			 */
			public void setChanging( int startIndex, int endIndex, boolean flag )
			{
				if ( endIndex == -1 )
				{
					endIndex = chars.size() - 1;
				}
				else if ( endIndex >= chars.size() )
				{
					endIndex = chars.size()-1;
				}
				
				for ( int i = startIndex ; i <= endIndex ; i++ )
				{
					CharData charData = chars.get(i);
					charData.setChanging(flag);
				}				
			}
			
			/**
			 * Same clamped, inclusive range as setChanging, applied to the mark flag.
			 */
			public void setMark( int startIndex, int endIndex , boolean flag )
			{
				if ( endIndex == -1 )
				{
					endIndex = chars.size() - 1;
				}
				else if ( endIndex >= chars.size() )
				{
					endIndex = chars.size()-1;
				}
				
				for ( int i = startIndex ; i <= endIndex ; i++ )
				{
					CharData charData = chars.get(i);
					charData.setMark(flag);
				}
			}
			
			/**
			 * Same clamped, inclusive range as setChanging, applied to the select flag.
			 */
			public void setSelect( int startIndex, int endIndex, boolean flag )
			{
				if ( endIndex == -1 )
				{
					endIndex = chars.size() - 1;
				}
				else if ( endIndex >= chars.size() )
				{
					endIndex = chars.size()-1;
				}
				for ( int i = startIndex ; i <= endIndex ; i++ )
				{
					CharData charData = chars.get(i);
					charData.setSelect(flag);
				}
			}
			
			/**
			 * Text of this row from cell startIndex to the row end. A start at or past the count
			 * gives an empty string.
			 */
			public String getString( int startIndex )
			{
				String rString = "";
				int charCount = chars.size();
				
				for ( int i = startIndex ; i < charCount ; i++ )
				{
					CharData charData = chars.get(i);
					char[] charID = charData.getChar();
					rString += new String( charID );
				}
				
				return rString;
			}
			
			public int getCharCount()
			{
				return chars.size();
			}
			
			public CharData getCharData( int index )
			{
				return chars.get( index );
			}
		}
		
		/**
		 * Passed to every CharData created here and read by every row for orientation and sizes.
		 * setConfig replaces it and cleanUp nulls it.
		 */
		TextEditConfig config;
		/**
		 * Extra advance after each char, used alike by wrapping, drawing, offsets and hit-testing,
		 * so those all agree. Stays 0 in this class.
		 */
		float lineSpacing = 0;
		/**
		 * Read only by calculationDrawableLineData, and never changed in this class.
		 */
		boolean wrapEnabled = true;
		LinkedList<DrawableLineData> drawableLines = new LinkedList<DrawableLineData>();
		
		/**
		 * config must be assigned before setText, because each new CharData and the wrapping both
		 * read it.
		 */
		public LineData( TextEditConfig config , String orgString )
		{
			this.config = config;
			setText( orgString );
		}
		
		/**
		 * Builds a new list in reading order that holds the same CharData objects. Flag changes on
		 * its cells therefore show in the rows, but adding or removing cells affects only the list
		 * until it is rewrapped.
		 */
		private LinkedList<CharData> getLineData()
		{
			LinkedList<CharData> charDataList = new LinkedList<CharData>();
			for ( int i = 0 ; i < drawableLines.size() ; i++ )
			{
				DrawableLineData drawableLineData = drawableLines.get(i);
				
				for ( int j = 0 ; j < drawableLineData.getCharCount() ; j++ )
				{
					charDataList.add( drawableLineData.getCharData(j) );
				}
			}
			
			return charDataList;
		}
		
		/**
		 * Rewraps the current cells, for example after the drawable line size changes.
		 */
		public void calculationDrawableLineData()
		{
			LinkedList<CharData> charDataList = getLineData();
			calculationDrawableLineData( charDataList );
		}
		
		/**
		 * After this, config and drawableLines are null, so the object can no longer be used.
		 */
		public void cleanUp() {
			config = null;
			
			if( drawableLines != null )
			{
				for ( int i = 0 ; i < drawableLines.size() ; i++ )
				{
					DrawableLineData drawableLineData = drawableLines.get(i);
					drawableLineData.cleanUp();
				}
	
				drawableLines.clear();
				drawableLines = null;
			}
		}
		
		/**
		 * Walks backwards, so removing a cell never shifts cells not yet visited, and prepends
		 * each removed char so the result stays in reading order. For "abc" with a and c selected,
		 * it returns "ac" and rewraps "b".
		 */
		public String cutSelectString()
		{
			LinkedList<CharData> charDataList = getLineData();
			int deleteIndex = charDataList.size() - 1;
			
			String selectText = "";
			for ( ; deleteIndex >= 0 ; deleteIndex -- )
			{
				CharData charData = charDataList.get( deleteIndex );
				if ( charData.isSelect() )
				{
					selectText = new String( charData.getChar() ) + selectText;
					charDataList.remove( deleteIndex );
				}
			}
			
			calculationDrawableLineData( charDataList );
			
			return selectText;
		}
		
		public int getCharCount(){
			LinkedList<CharData> charDataList = getLineData();
			return charDataList.size();			
		}
		
		public String getSelectString()
		{
			LinkedList<CharData> charDataList = getLineData();
			String selectText = "";
			for( int i = 0 ; i < charDataList.size() ; i++ )
			{
				CharData charData = charDataList.get(i);
				if ( charData.isSelect()  )
				{
					selectText += new String( charData.getChar() );
				}
			}
			return selectText;
		}
		
		/**
		 * Whole-line text, concatenated row by row.
		 */
		public String getString(){
			String lineDataString = "";
			for( int i = 0 ; i < drawableLines.size() ; i++ )
			{
				DrawableLineData drawableLineData = drawableLines.get(i);
				lineDataString += drawableLineData.getString();
			}
			return lineDataString;
			
		}
		
		public String getSubString(int startIndex){
			return getSubString( startIndex , -1 );
		}
		
		/**
		 * Every cell gets the new config before rewrapping, so sizes measured during the rebuild
		 * use it.
		 */
		public void setConfig( TextEditConfig config){
			this.config = config;
			
			LinkedList<CharData> charDataList = getLineData();
			for ( int i = 0 ; i < charDataList.size() ; i++ )
			{
				CharData charData = charDataList.get(i);
				charData.setConfig( config );
			}
			
			calculationDrawableLineData( charDataList );
		}
		
		/**
		 * Replaces all content. A char joins the next char only when the two form a valid
		 * surrogate pair; a lone surrogate becomes a single-char cell.
		 */
		public void setText( String orgString)
		{
			
			LinkedList<CharData> charDataList = new LinkedList<CharData>();
			
			for( int i = 0 ; i < orgString.length() ; i++ )
			{
				char oneChar = orgString.charAt(i);
				char[] charID;
				if ( ( i + 1 ) < orgString.length() )
				{
					char twoChar = orgString.charAt(i + 1 );
					if ( Character.isSurrogatePair( oneChar, twoChar ) )
					{
						charID = new char[2];
						charID[0] = oneChar;
						charID[1] = twoChar;
						i++;
					}
					else
					{
						charID = new char[1];
						charID[0] = oneChar;
					}
				}
				else
				{
					charID = new char[1];
					charID[0] = oneChar;
				}
				
				CharData charData = new CharData( config, charID );
				charDataList.add( charData );

				
			}
			calculationDrawableLineData( charDataList );
		}
	
		/**
		 * Greedy wrap. Before placing a char, if the running size plus that char's size would
		 * exceed the drawable line size, the current row is closed and the char starts a new one.
		 * Spacing counts only after a char is placed. Example: line size 30, widths 10, spacing 2:
		 * after two chars w is 24, and 24 + 10 > 30, so rows hold two chars each.
		 */
		public void calculationDrawableLineData( LinkedList<CharData> charDataList)
		{
			// The same list object is cleared and refilled, so references from getDrawableLineData
			// see the new rows.
			drawableLines.clear();
			if ( wrapEnabled )
			{
				if( config.isVertical() == true )
				{
					// A float accumulator, so fractional sizes are kept as they are
					// added.
					float h = 0;
					DrawableLineData drawableLineData = new DrawableLineData( this );
					for( int i = 0 ; i < charDataList.size() ; i ++ )
					{
						CharData charData = charDataList.get(i);
						
						if ( (h + charData.getHeight() ) > config.getDrawableLineSize() )
						{
							drawableLines.add( drawableLineData );
							drawableLineData = new DrawableLineData( this );
							h = 0;
						}
						drawableLineData.addChar( charData );
						h += charData.getHeight();
						h += lineSpacing;
					}
					
					// The last row is kept only if it holds chars, so empty text produces no rows.
					if ( drawableLineData.getCharCount() != 0 )
					{
						drawableLines.add( drawableLineData );
					}
				}
				else
				{
					float w = 0;
					DrawableLineData drawableLineData = new DrawableLineData( this );
					for( int i = 0 ; i < charDataList.size() ; i ++ )
					{
						CharData charData = charDataList.get(i);
						
						if ( (w + charData.getWidth() ) > config.getDrawableLineSize() )
						{
							drawableLines.add( drawableLineData );
							drawableLineData = new DrawableLineData( this );
							w = 0;
						}
						drawableLineData.addChar( charData );
						w += charData.getWidth();
						w += lineSpacing;
					}
					
					if ( drawableLineData.getCharCount() != 0 )
					{
						drawableLines.add( drawableLineData );
					}
				}
			}
			else
			{
				config.isVertical();
			}
		}
		
		/**
		 * Counts cells, not Java chars, across all rows, and keeps cells whose index is in
		 * [startIndex, endIndex), with -1 meaning the end. It returns once the count reaches
		 * endIndex. For "abcd", (1, 3) gives "bc".
		 */
		public String getSubString(int startIndex, int endIndex){
			
			String subString = "";
			int stringNo = 0;
			for( int i = 0 ; i < drawableLines.size() ; i++){
				DrawableLineData drawableLineData = drawableLines.get(i);
				
				for ( int j = 0 ; j < drawableLineData.getCharCount() ; j++ )
				{
					if ( startIndex <= stringNo &&
						 ( stringNo < endIndex || endIndex == -1 ) )
					{
						subString += new String( drawableLineData.getCharData(j).getChar() ); 
					}
					
					if ( endIndex != -1 &&
						 stringNo >= endIndex  )
					{
						return subString;
					}
					stringNo++;
				}
			
			}
			return subString;
			
		}

		/**
		 * Unlike getSubString, startIndex here counts rows: it joins the text of row startIndex
		 * and every row after it.
		 */
		public String getString(int startIndex){
			
			String subString = "";
			
			for( int i = startIndex ; i < drawableLines.size() ; i++){
				DrawableLineData drawableLineData = drawableLines.get(i);
				
				subString += drawableLineData.getString();
			}
			return subString;
			
		}
		
		/**
		 * Returns the live list, not a copy, so changes the caller makes alter this line's rows.
		 */
		public LinkedList<DrawableLineData> getDrawableLineData()
		{
			return drawableLines;
		}
	}
