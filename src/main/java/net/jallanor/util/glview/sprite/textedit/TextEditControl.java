/*
 * Tracks the caret, selection and highlight marks of a text editor over a list of logical lines
 * (LineData), each split into drawable lines that hold CharData. A cursor location is three
 * indexes (logical line, drawable line within it, character within that) plus a draw point, and
 * many methods convert between that and a flat character offset by summing drawable-line character
 * counts. Editing methods change the line list in place, reposition the cursor, record the inverse
 * operation in UndoData when something changed, and clear the marks; execUndo replays that inverse
 * through the same private helpers. Cursor moves shift the draw point by character or line size
 * and ask the subclass to scroll when the visible interface reports the cursor's drawable line off
 * screen, while subclasses supply layout, scrolling and selection-handle creation.
 */
package net.jallanor.util.glview.sprite.textedit;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.LinkedList;

import net.jallanor.util.develop.Debug;
import net.jallanor.util.glview.sprite.textedit.LineData.DrawableLineData;
import net.jallanor.util.glview.sprite.textedit.UndoData.Data;
import net.jallanor.util.glview.sprite.textedit.UndoData.DeleteData;
import net.jallanor.util.glview.sprite.textedit.UndoData.InsertData;
import net.jallanor.util.util.StringUtil;

/**
 * initCursor must run before any other cursor method, because cursorData and cursorChar start out
 * null, and setTextEditVisibleInterface must run before any cursor move, since every move except
 * the one-character step within a drawable line queries visibleInterface.
 */
public abstract class TextEditControl
{
	/**
	 * Besides orientation and text sizes, config hands back a TextEditControl through
	 * getTextEditControl(), which the cut path and the two previous-direction moves call into
	 * rather than calling this object.
	 */
	protected TextEditConfig config;

	/**
	 * Current caret location: logical line index and LineData, drawable line index and
	 * DrawableLineData, character index inside that drawable line, and the screen draw point that
	 * the move methods shift by character or line size.
	 */
	protected VisibleDrawableLineData cursorData;
	private UndoData undoData = new UndoData();

	/**
	 * The CharData under the caret. Every cursor move clears the cursor flag on the old character
	 * before taking the new one and setting its flag.
	 */
	protected CharData cursorChar = null;
	/**
	 * A selection exists while selectStart is non-null (isSelecting checks only this field). The
	 * drawing and cut code treat selectStart as the earlier position and selectStop as the later
	 * one, and the handle-drag checks in moving keep that order.
	 */
	protected SelectMarkData selectStart;
	protected SelectMarkData selectStop;

	/**
	 * Column remembered across vertical moves so that passing through a short line does not lose
	 * the column. -1 means unset, and each horizontal move resets it.
	 */
	protected int savedCharPosition = -1;

	/**
	 * One highlighted range, kept as two SelectMarkData positions that only carry their
	 * VisibleDrawableLineData indexes.
	 */
	private class MarkData
	{
		SelectMarkData start;
		SelectMarkData stop;
	}

	/**
	 * Highlight ranges added by setMark. They are drawn through onPreDrawMark and cleared by every
	 * edit and undo, because their stored indexes would no longer match the text.
	 */
	LinkedList<MarkData> marks = new LinkedList<MarkData>();

	/**
	 * Answers whether a drawable line is on screen and which visible line lies under a point. The
	 * cursor moves and the handle drags depend on it.
	 */
	TextEditVisibleInterface visibleInterface;

	public TextEditControl(TextEditConfig config)
	{
		this.config = config;
	}

	private SelectMarkData calculateSelectMarkData(LinkedList<LineData> dataList, int position)
	{
		for ( int i = 0 ; i < dataList.size() ; i++ )
		{
			LineData lineData = dataList.get(i);
			LinkedList<LineData.DrawableLineData> drawableLineDataList = lineData.getDrawableLineData();
			for ( int j = 0 ; j < drawableLineDataList.size() ; j++ )
			{
				LineData.DrawableLineData drawableData = drawableLineDataList.get(j);
				if( position < drawableData.getCharCount() )
				{
					// The draw point is left at zero because marks are matched only by line,
					// drawable-line and character indexes.
					VisibleDrawableLineData data = new VisibleDrawableLineData(i, lineData, j, drawableData, position, new PointF());
					return new SelectMarkData(data, null, null,null);
				}
				position -= drawableData.getCharCount();
			}
		}
		return null;
	}

	/**
	 * Re-lays out the cursor's logical line after one of its drawable lines was edited, then finds
	 * the cursor again. It first converts the cursor to an offset within the logical line,
	 * adjusted by addCount, and afterwards walks the refreshed drawable lines to map that offset
	 * back to indexes.
	 */
	private void doCalculationCursor(int addCount)
	{
		LinkedList<DrawableLineData> drawableLineDataList = cursorData.mLineData.getDrawableLineData();

		int sum = 0;
		for ( int k = 0 ; k < cursorData.mDrawableLineDataPosition ; k++ )
		{
			DrawableLineData drawableData2 = drawableLineDataList.get(k);
			sum += drawableData2.getCharCount();
		}
		sum += cursorData.mCharDataPosition + addCount;

		String lineString = cursorData.mLineData.getString();
		// setText is given the line's own current string so the line is rebuilt from the edited
		// characters. The drawable-line list is then fetched again, because the old list and its
		// indexes may no longer match.
		cursorData.mLineData.setText(lineString);

		drawableLineDataList = cursorData.mLineData.getDrawableLineData();

		for ( int k = 0 ; k <= drawableLineDataList.size() ; k++ )
		{
			DrawableLineData drawableData2 = drawableLineDataList.get(k);
			if( sum < drawableData2.getCharCount() )
			{
				cursorData.mDrawableLineDataPosition = k;
				cursorData.mDrawableLineData = drawableData2;
				cursorData.mCharDataPosition = sum;
				cursorChar = drawableData2.getCharData(sum);
				cursorChar.setCursor(true);

				return;
			}
			sum -= drawableData2.getCharCount();
		}
	}

	/**
	 * Removes the selected text from the line list and returns it in document order. When nothing
	 * is selected it returns an empty string and changes nothing.
	 */
	private String doCutSelectString(LinkedList<LineData> lineDataList)
	{
		String selectText = "";
		if( config.getTextEditControl().isSelecting() )
		{
			// The absolute offset of the selection start is taken before any line is changed. Text
			// before the start is not cut, so after the cut this offset is where the cursor
			// belongs.
			int fixPosition = getPositionFromTop(lineDataList, config.getTextEditControl().getSelectStartVisibleDrawableLineData());

			// Walking from the last selected logical line back to the first means that removing or
			// merging a later line never shifts the indexes of lines still to be processed.
			for ( int i = selectStop.mVisibleDrawableLineData.mLineDataPosition ; i >= selectStart.mVisibleDrawableLineData.mLineDataPosition ; i-- )
			{
				LineData lineDataCursorStart = lineDataList.get(i);
				// Each pass prepends its cut piece, so the lines visited last to first still build
				// the text first to last.
				String tmp = lineDataCursorStart.cutSelectString();
				selectText = tmp + selectText;

				// A line whose whole content was selected is dropped from the list.
				if( lineDataCursorStart.getCharCount() == 0 )
				{
					lineDataList.remove(i);
				}
				else
				{
					String lineString = lineDataCursorStart.getString();
					// A line that still ends in a newline keeps its own break and is only rebuilt.
					// Without one, its newline was cut, so the following line's text is joined
					// onto it and the following line is removed.
					if( lineString.charAt(lineString.length() - 1) == '\n' )
					{
						lineDataList.get(i).setText(lineString);
					}
					else
					{
						if( i < lineDataList.size() - 1 )
						{
							LineData lineDataCursorNext = lineDataList.get(i + 1);

							String nextLineString = lineDataCursorNext.getString();
							lineDataList.remove(i + 1);

							String thisLineString = lineString + nextLineString;
							lineDataList.get(i).setText(thisLineString);
						}
					}
				}
			}

			// The cursor goes to the saved selection-start offset, which maps it onto the rebuilt
			// lines.
			config.getTextEditControl().setCursorPosition(lineDataList, fixPosition);
		}
		return selectText;
	}

	/**
	 * Backspace: removes the character before the cursor and returns it, or returns null when the
	 * cursor is at the very first character of the text. Three cases are handled: inside a
	 * drawable line, at the start of a drawable line that follows another in the same logical
	 * line, and at the start of a logical line.
	 */
	private CharData doDeleteChar(LinkedList<LineData> lineDataList)
	{
		CharData deletedChar = null;
		// The deleted character sits in the same drawable line, so the cursor offset drops by one.
		if( cursorData.mCharDataPosition > 0 )
		{
			deletedChar = cursorData.mDrawableLineData.deleteChar(cursorData.mCharDataPosition - 1);
			doCalculationCursor(-1);
		}
		else
		{
			// At the start of a drawable line within a logical line, the last character of the
			// previous drawable line is removed. The cursor's offset in the logical line also
			// drops by one, but after re-layout the same offset already names the next character,
			// so addCount is 0.
			if( cursorData.mDrawableLineDataPosition > 0 )
			{
				LinkedList<DrawableLineData> drawableDataList = cursorData.mLineData.getDrawableLineData();
				DrawableLineData drawableDataPrev = drawableDataList.get(cursorData.mDrawableLineDataPosition - 1);
				deletedChar = drawableDataPrev.deleteChar(drawableDataPrev.getCharCount() - 1);
				doCalculationCursor(0);
			}
			else
			{
				// At the start of a logical line, the current line is removed, the previous line
				// loses its last character, and the current line's text is appended to it.
				if( cursorData.mLineDataPosition > 0 )
				{
					lineDataList.remove(cursorData.mLineDataPosition);
					cursorData.mLineDataPosition--;

					LineData lineDataPrev = lineDataList.get(cursorData.mLineDataPosition);
					LinkedList<DrawableLineData> drawableDataList = lineDataPrev.getDrawableLineData();
					DrawableLineData drawableDataPrev = drawableDataList.get(drawableDataList.size() - 1);
					deletedChar = drawableDataPrev.deleteChar(drawableDataPrev.getCharCount() - 1);

					String lineString = lineDataPrev.getString();

					// The previous line's text (read after its last character was removed) is
					// joined with the removed line's text. cursorData.mLineData still refers to
					// the removed line at this point, which is why it is reassigned only
					// afterwards.
					lineDataPrev.setText(lineString + this.cursorData.mLineData.getString());

					this.cursorData.mLineData = lineDataPrev;

					// The cursor belongs at the first character that came from the removed line,
					// which is the length of the previous line's remaining text. For "ab\n" +
					// "cd", the remaining text is "ab", so the cursor lands on 'c' at offset 2.
					int sum = getStringLength(lineString);

					LinkedList<DrawableLineData> drawableLineDataList = this.cursorData.mLineData.getDrawableLineData();

					for ( int k = 0 ; k < drawableLineDataList.size() ; k++ )
					{
						DrawableLineData drawableData2 = drawableLineDataList.get(k);
						if( sum < drawableData2.getCharCount() )
						{
							this.cursorData.mDrawableLineDataPosition = k;
							this.cursorData.mDrawableLineData = drawableData2;
							this.cursorData.mCharDataPosition = sum;
							this.cursorChar = drawableData2.getCharData(sum);
							this.cursorChar.setCursor(true);

							return deletedChar;
						}
						sum -= drawableData2.getCharCount();
					}
				}
			}
		}

		return deletedChar;
	}

	/**
	 * Inserts text at the cursor and leaves the cursor just after it. Text containing newlines is
	 * split into new logical lines placed after the cursor's line, and the cursor ends in the last
	 * of them.
	 */
	private void doInsertString(LinkedList<LineData> lineDataList, CharSequence text)
	{
		cursorChar.setCursor(false);

		LinkedList<DrawableLineData> drawableLineDataList = this.cursorData.mLineData.getDrawableLineData();

		int sum = 0;
		for ( int k = 0 ; k < this.cursorData.mDrawableLineDataPosition ; k++ )
		{
			DrawableLineData drawableData2 = drawableLineDataList.get(k);
			sum += drawableData2.getCharCount();
		}
		// sum becomes the cursor's offset within the logical line plus the value insertChar
		// returns, used as the count of inserted characters. For line "abc" with the cursor at
		// offset 1 and one character inserted, sum = 2, which points at 'b' in "aXbc".
		sum += this.cursorData.mCharDataPosition + this.cursorData.mDrawableLineData.insertChar(this.cursorData.mCharDataPosition, text);

		String lineString = this.cursorData.mLineData.getString();
		StringUtil stringUtil = new StringUtil(lineString);

		// The whole edited line is split on '\n'. The first part stays in the current LineData,
		// and each further part becomes a new LineData.
		ArrayList<StringUtil> split = stringUtil.split('\n');

		this.cursorData.mLineData.setText(split.get(0).toString());

		drawableLineDataList = this.cursorData.mLineData.getDrawableLineData();

		for ( int k = 0 ; k < drawableLineDataList.size() ; k++ )
		{
			DrawableLineData drawableData = drawableLineDataList.get(k);
			if( sum < drawableData.getCharCount() )
			{
				this.cursorData.mDrawableLineDataPosition = k;
				this.cursorData.mDrawableLineData = drawableData;
				this.cursorData.mCharDataPosition = sum;
				this.cursorChar = drawableData.getCharData(sum);
				this.cursorChar.setCursor(true);

				break;
			}
			sum -= drawableData.getCharCount();
		}

		// New parts are inserted at consecutive indexes after the cursor's line, so they keep
		// their order.
		if( split.size() > 1 )
		{
			for ( int i = 1 ; i < split.size() ; i++ )
			{
				LineData lineData = new LineData(this.config, split.get(i).toString());
				lineDataList.add(this.cursorData.mLineDataPosition + i, lineData);

				// Only the last new line receives the cursor. For the parts before it, their
				// length is subtracted from sum so that sum ends as an offset into the last part.
				if( i == split.size() - 1 )
				{
					LinkedList<DrawableLineData> drawableLineDataList2 = lineData.getDrawableLineData();

					for ( int k = 0 ; k < drawableLineDataList2.size() ; k++ )
					{
						DrawableLineData drawableData = drawableLineDataList2.get(k);
						if( sum < drawableData.getCharCount() )
						{
							this.cursorData.mLineData = lineData;
							this.cursorData.mLineDataPosition += i;
							this.cursorData.mDrawableLineDataPosition = k;
							this.cursorData.mDrawableLineData = drawableData;
							this.cursorData.mCharDataPosition = sum;
							this.cursorChar = drawableData.getCharData(sum);
							this.cursorChar.setCursor(true);

							break;
						}
						sum -= drawableData.getCharCount();
					}
				}
				else
				{
					// Lengths are measured with getStringLength so that they use the same
					// character units as the drawable lines.
					sum -= getStringLength(split.get(i).toString());
				}
			}
		}
	}

	/**
	 * Sets the highlighted range of one drawable line for one mark. An end of -1 means to the end
	 * of the line. If the mark starts on this drawable line, the range runs from the start
	 * character to the stop character when the stop is on the same line, otherwise to the end. If
	 * the line lies after the start, it runs from 0 to the stop character when the stop is here,
	 * or covers the whole line when the stop is later. Lines before the start or after the stop
	 * get no call.
	 */
	private void doPreDrawMark(SelectMarkData start, SelectMarkData stop, int lineDataPosition, int drawableLineDataPosition, DrawableLineData data)
	{
		if( start != null && stop != null )
		{
			if( start.mVisibleDrawableLineData.mLineDataPosition == lineDataPosition
					&& start.mVisibleDrawableLineData.mDrawableLineDataPosition == drawableLineDataPosition )
			{
				data.setMark(start.mVisibleDrawableLineData.mCharDataPosition,
						stop.mVisibleDrawableLineData.mLineDataPosition == lineDataPosition
								&& stop.mVisibleDrawableLineData.mDrawableLineDataPosition == drawableLineDataPosition ? stop.mVisibleDrawableLineData.mCharDataPosition
								: -1, true);
			}
			else
			{
				if( (start.mVisibleDrawableLineData.mLineDataPosition == lineDataPosition
						&& start.mVisibleDrawableLineData.mDrawableLineDataPosition < drawableLineDataPosition)
						|| (start.mVisibleDrawableLineData.mLineDataPosition < lineDataPosition) )
				{
					if( stop.mVisibleDrawableLineData.mLineDataPosition == lineDataPosition
							&& stop.mVisibleDrawableLineData.mDrawableLineDataPosition == drawableLineDataPosition )
					{
						data.setMark(0, stop.mVisibleDrawableLineData.mCharDataPosition, true);
					}
					else
					{
						if( (stop.mVisibleDrawableLineData.mLineDataPosition > lineDataPosition)
								|| (stop.mVisibleDrawableLineData.mLineDataPosition == lineDataPosition && stop.mVisibleDrawableLineData.mDrawableLineDataPosition > drawableLineDataPosition) )
						{
							data.setMark(0, -1, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Enter key: splits the cursor's logical line at the cursor into two lines. The first keeps a
	 * trailing '\n', and the cursor moves to the first character of the new line. For "abcd" with
	 * the cursor at offset 2, the lines become "ab\n" and "cd".
	 */
	private void dpInsertCR(LinkedList<LineData> lineDataList)
	{
		cursorChar.setCursor(false);

		LinkedList<DrawableLineData> drawableLineDataList = this.cursorData.mLineData.getDrawableLineData();

		int sum = 0;
		for ( int k = 0 ; k < this.cursorData.mDrawableLineDataPosition ; k++ )
		{
			DrawableLineData drawableData2 = drawableLineDataList.get(k);
			sum += drawableData2.getCharCount();
		}
		sum += this.cursorData.mCharDataPosition;

		// The split offset is the cursor position counted across all earlier drawable lines of
		// this logical line, not just the character index in the current drawable line.
		String str1 = this.cursorData.mLineData.getSubString(0, sum) + "\n";
		String str2 = this.cursorData.mLineData.getSubString(sum);

		this.cursorData.mLineData.setText(str1);

		LineData lineData = new LineData(this.config, str2);
		lineDataList.add(this.cursorData.mLineDataPosition + 1, lineData);

		this.cursorData.mLineDataPosition++;
		this.cursorData.mLineData = lineData;
		this.cursorData.mDrawableLineDataPosition = 0;

		LinkedList<DrawableLineData> drawableLineDataList2 = lineData.getDrawableLineData();

		this.cursorData.mDrawableLineData = drawableLineDataList2.get(0);
		this.cursorData.mCharDataPosition = 0;
		this.cursorChar = this.cursorData.mDrawableLineData.getCharData(0);

		this.cursorChar.setCursor(true);
	}

	private int getPositionFromTop(LinkedList<LineData> lineDataList, VisibleDrawableLineData visibleDrawableLineData)
	{
		int count = 0;

		int i = 0;
		for ( ; i < visibleDrawableLineData.mLineDataPosition ; i++ )
		{
			LineData lineData = lineDataList.get(i);
			LinkedList<DrawableLineData> drawableLineDataList = lineData.getDrawableLineData();
			for ( int index = 0 ; index < drawableLineDataList.size() ; index++ )
			{
				DrawableLineData drawableData = drawableLineDataList.get(index);
				count += drawableData.getCharCount();
			}
		}

		LinkedList<DrawableLineData> drawableLineDataList = lineDataList.get(i).getDrawableLineData();
		for ( int index = 0 ; index < visibleDrawableLineData.mDrawableLineDataPosition ; index++ )
		{
			DrawableLineData drawableData = drawableLineDataList.get(index);
			count += drawableData.getCharCount();
		}

		count += visibleDrawableLineData.mCharDataPosition;

		return count;
	}

	/**
	 * Counts the characters of a string the way a LineData does, by building a temporary LineData
	 * and summing its drawable-line counts. The result is then in the same units as cursor
	 * positions rather than String.length().
	 */
	private int getStringLength(String testString)
	{
		LineData lineData = new LineData(this.config, testString);
		LinkedList<DrawableLineData> drawableLineDataList = lineData.getDrawableLineData();
		int res = 0;
		for ( int i = 0 ; i < drawableLineDataList.size() ; i++ )
		{
			DrawableLineData drawableData = drawableLineDataList.get(i);
			res += drawableData.getCharCount();
		}
		return res;
	}

	/**
	 * Ends the selection by dropping both ends and shows the caret again.
	 */
	public void clearSelect()
	{
		selectStart = null;
		selectStop = null;
		cursorChar.setCursor(true);
	}

	/**
	 * Cuts the selection and records an InsertData at the resulting cursor position holding the
	 * cut text, so that undo puts the text back. Nothing is recorded when the cut text is empty.
	 */
	public void cutSelectString(LinkedList<LineData> dataList)
	{
		String selectText = doCutSelectString(dataList);

		if( selectText.length() > 0 )
		{
			UndoData.InsertData insertData = undoData.new InsertData(cursorData.mLineDataPosition, cursorData.mDrawableLineDataPosition, cursorData.mCharDataPosition, selectText);

			undoData.setData(insertData);
			clearMark();
		}
	}

	/**
	 * Backspace with undo: the deleted character is recorded as an InsertData at the cursor's new
	 * position, so undo re-inserts it there. Nothing is recorded when there was nothing to delete.
	 */
	public void deleteChar(LinkedList<LineData> dataList)
	{
		CharData deletedData = doDeleteChar(dataList);
		if( deletedData != null )
		{
			UndoData.InsertData insertData = undoData.new InsertData(cursorData.mLineDataPosition, cursorData.mDrawableLineDataPosition, cursorData.mCharDataPosition, new String(deletedData.getChar()));

			undoData.setData(insertData);
			clearMark();
		}
	}

	/**
	 * Applies the stored inverse operation. A DeleteData moves the cursor to where an insert ended
	 * and backspaces deletedCount characters. An InsertData moves the cursor to where a delete
	 * left it and re-inserts the text. Only the logical line index is checked against the list
	 * size, and a stored position that fails this check is logged and skipped.
	 */
	public void execUndo(LinkedList<LineData> dataList)
	{
		Data data = undoData.getData();
		if( data != null )
		{
			clearMark();

			if( data instanceof DeleteData )
			{
				DeleteData deleteData = (DeleteData) data;
				if( deleteData.lineDataPosition < dataList.size() )
				{
					setCursorPosition(new VisibleDrawableLineData(deleteData.lineDataPosition, dataList.get(deleteData.lineDataPosition), deleteData.drawableLineDataPosition, dataList
							.get(deleteData.lineDataPosition).getDrawableLineData().get(deleteData.drawableLineDataPosition), deleteData.charDataPosition, new PointF()));

					// The private helper is called directly, so undoing does not record a new undo
					// entry.
					for ( int k = 0 ; k < deleteData.deletedCount ; k++ )
					{
						doDeleteChar(dataList);
					}
				}
				else
				{
					Debug.Error("サイズエラー lineDataList.size()=" + dataList.size() + "/deleteData.mLineDataPosition=" + deleteData.lineDataPosition);
				}
			}

			// A separate instanceof test rather than else; an entry is expected to be only one of
			// the two kinds.
			if( data instanceof InsertData )
			{
				InsertData insertData = (InsertData) data;
				if( insertData.lineDataPosition < dataList.size() )
				{
					setCursorPosition(new VisibleDrawableLineData(insertData.lineDataPosition, dataList.get(insertData.lineDataPosition), insertData.drawableLineDataPosition, dataList
							.get(insertData.lineDataPosition).getDrawableLineData().get(insertData.drawableLineDataPosition), insertData.charDataPosition, new PointF()));

					doInsertString(dataList, insertData.insertedText);
				}
				else
				{
					Debug.Error("サイズエラー lineDataList.size()=" + dataList.size() + "/insertData.mLineDataPosition=" + insertData.lineDataPosition);
				}
			}
		}
	}

	/**
	 * Flat offset of the cursor from the start of the text. Earlier logical lines are counted with
	 * LineData.getCharCount, then drawable lines before the cursor in its own line, then the
	 * character index.
	 */
	public int getCursorPosition(LinkedList<LineData> dataList)
	{
		int count = 0;

		for ( int i = 0 ; i < cursorData.mLineDataPosition ; i++ )
		{
			LineData lineData = dataList.get(i);
			count += lineData.getCharCount();
		}
		for ( int i = 0 ; i < cursorData.mDrawableLineDataPosition ; i++ )
		{
			DrawableLineData drawableLineData = cursorData.mLineData.getDrawableLineData().get(i);
			count += drawableLineData.getCharCount();
		}
		count += cursorData.mCharDataPosition;
		return count;
	}

	/**
	 * Puts the cursor on the first character of the given logical line. A line index past the end
	 * is ignored. The draw point of the new position is zeroed and is not derived from the layout.
	 */
	public void goLine(LinkedList<LineData> dataList, int line)
	{
		if( line < dataList.size() )
		{
			LineData lineData = dataList.get(line);
			setCursorPosition(new VisibleDrawableLineData(line, lineData, 0, lineData.getDrawableLineData().get(0), 0, new PointF()));
		}
	}

	public void initCursor(LineData lineData, PointF drawPoint)
	{
		cursorData = new VisibleDrawableLineData(0, lineData, 0, lineData.getDrawableLineData().get(0), 0, drawPoint);
		clearMark();
	}

	/**
	 * Enter with undo: the entry is recorded after the split, at the start of the new line with a
	 * count of 1. Undoing it backspaces once and joins the two lines again.
	 */
	public void insertCR(LinkedList<LineData> dataList)
	{
		dpInsertCR(dataList);
		DeleteData deleteData = undoData.new DeleteData(cursorData.mLineDataPosition, cursorData.mDrawableLineDataPosition, cursorData.mCharDataPosition, 1);
		undoData.setData(deleteData);
		clearMark();
	}

	/**
	 * Typing with undo: after insertion the cursor sits just past the text, so a DeleteData there
	 * with the text's character count removes it again through repeated backspaces.
	 */
	public void insertString(LinkedList<LineData> dataList, CharSequence text)
	{
		doInsertString(dataList, text);
		DeleteData deleteData = undoData.new DeleteData(cursorData.mLineDataPosition, cursorData.mDrawableLineDataPosition, cursorData.mCharDataPosition, getStringLength(text.toString()));
		undoData.setData(deleteData);
		clearMark();
	}

	/**
	 * Moves the cursor one character forward. The cursor steps within the drawable line, onto the
	 * first character of the next drawable line, or onto the first character of the next logical
	 * line, and the subclass is asked to scroll when the new line is not visible. It returns false
	 * only when the cursor is on the end-of-text character or does not leave its drawable line.
	 */
	public boolean moveCursorNextChar(LinkedList<LineData> dataList, PointF drawPoint, RectF startPoint)
	{
		boolean res = false;

		savedCharPosition = -1;

		// The cursor never moves past the end-of-text character.
		if( cursorChar.getChar()[0] != CharData.CHAR_EOF )
		{
			// The last index of a drawable line is handled as a line change, so the cursor steps
			// onto the next line's first character instead of going past the last index.
			if( cursorData.mCharDataPosition < cursorData.mDrawableLineData.getCharCount() - 1 )
			{
				cursorChar.setCursor(false);
				// In vertical layout characters run downward, so the point moves by the
				// character's height; otherwise it moves right by its width.
				if( config.isVertical() )
				{
					cursorData.mDrawPoint.y += cursorChar.getHeight();
				}
				else
				{
					cursorData.mDrawPoint.x += cursorChar.getWidth();
				}
				cursorData.mCharDataPosition++;

				cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);
				cursorChar.setCursor(true);

			}
			else
			{
				LinkedList<DrawableLineData> drawableLineDataList = cursorData.mLineData.getDrawableLineData();
				// Wrapping to the next drawable line. Vertical text starts a new column one padded
				// text width to the left at the top edge, and horizontal text starts a new row one
				// padded height down at the left edge.
				if( cursorData.mDrawableLineDataPosition < drawableLineDataList.size() - 1 )
				{
					cursorChar.setCursor(false);

					cursorData.mDrawableLineData = drawableLineDataList.get(++cursorData.mDrawableLineDataPosition);
					cursorData.mCharDataPosition = 0;

					if( config.isVertical() )
					{
						cursorData.mDrawPoint.x -= config.getTextWidthWithPadding();
						cursorData.mDrawPoint.y = startPoint.top;
					}
					else
					{
						cursorData.mDrawPoint.x = startPoint.left;
						cursorData.mDrawPoint.y += config.getTextHeightWithPadding();
					}

					cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);
					cursorChar.setCursor(true);
				}
				else
				{
					// At the last drawable line of the last logical line there is nowhere to go
					// and the cursor stays, although the visibility check below still runs and res
					// still becomes true.
					if( cursorData.mLineDataPosition < dataList.size() - 1 )
					{
						cursorChar.setCursor(false);
						cursorData.mLineData = dataList.get(++cursorData.mLineDataPosition);
						drawableLineDataList = cursorData.mLineData.getDrawableLineData();
						cursorData.mDrawableLineDataPosition = 0;
						cursorData.mDrawableLineData = drawableLineDataList.get(0);
						cursorData.mCharDataPosition = 0;

						if( config.isVertical() )
						{
							cursorData.mDrawPoint.x -= config.getTextWidthWithPadding();
							cursorData.mDrawPoint.y = startPoint.top;
						}
						else
						{
							cursorData.mDrawPoint.x = startPoint.left;
							cursorData.mDrawPoint.y += config.getTextHeightWithPadding();
						}

						cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);
						cursorChar.setCursor(true);
					}
				}

				// The handle points are passed only while selecting, so the subclass can move them
				// along with the scroll. Otherwise both are null.
				if( !visibleInterface.isVisibleDrawableLine(cursorData.mDrawableLineData) )
				{
					if( this.isSelecting() )
					{
						onScrollNextLine(drawPoint, cursorData.mDrawPoint, selectStart.mDrawPoint, this.selectStop.mDrawPoint);
					}
					else
					{
						onScrollNextLine(drawPoint, cursorData.mDrawPoint, null, null);
					}
				}

				res = true;
			}
		}

		return res;
	}

	/**
	 * Moves the cursor to the same column on the next drawable line, either within its logical
	 * line or on the first drawable line of the next one. The column is clamped to the target's
	 * last character. It returns true unless the cursor is on the end-of-text character.
	 */
	public boolean moveCursorNextLine(LinkedList<LineData> dataList, PointF drawPoint, RectF startPoint)
	{
		boolean res = false;

		if( cursorChar.getChar()[0] != CharData.CHAR_EOF )
		{
			res = true;

			LinkedList<LineData.DrawableLineData> drawableLineDataList = cursorData.mLineData.getDrawableLineData();
			if( cursorData.mDrawableLineDataPosition < drawableLineDataList.size() - 1 )
			{
				cursorChar.setCursor(false);

				cursorData.mDrawableLineData = drawableLineDataList.get(++cursorData.mDrawableLineDataPosition);

				// The column is saved on the first vertical move only. Later vertical moves reuse
				// it, so going from column 7 through a 4-character line (column 3) to a
				// 10-character line returns to column 7.
				if( savedCharPosition == -1 )
				{
					savedCharPosition = cursorData.mCharDataPosition;
				}
				if( savedCharPosition < cursorData.mDrawableLineData.getCharCount() )
				{
					cursorData.mCharDataPosition = savedCharPosition;
				}
				else
				{
					cursorData.mCharDataPosition = cursorData.mDrawableLineData.getCharCount() - 1;
				}

				if( config.isVertical() )
				{
					cursorData.mDrawPoint.x -= config.getTextWidthWithPadding();
					// The position along the line comes from the drawable line's offset of the
					// chosen character, because the column's screen position depends on the widths
					// or heights of the characters before it.
					cursorData.mDrawPoint.y = startPoint.top + cursorData.mDrawableLineData.getOffset(cursorData.mCharDataPosition);
				}
				else
				{
					cursorData.mDrawPoint.x = startPoint.left + cursorData.mDrawableLineData.getOffset(cursorData.mCharDataPosition);
					cursorData.mDrawPoint.y += config.getTextHeightWithPadding();
				}

				cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);
				cursorChar.setCursor(true);
			}
			else
			{
				if( cursorData.mLineDataPosition < dataList.size() - 1 )
				{
					cursorChar.setCursor(false);

					cursorData.mLineData = dataList.get(++cursorData.mLineDataPosition);
					drawableLineDataList = cursorData.mLineData.getDrawableLineData();
					cursorData.mDrawableLineDataPosition = 0;
					cursorData.mDrawableLineData = drawableLineDataList.get(0);

					if( savedCharPosition == -1 )
					{
						savedCharPosition = cursorData.mCharDataPosition;
					}
					if( savedCharPosition < cursorData.mDrawableLineData.getCharCount() )
					{
						cursorData.mCharDataPosition = savedCharPosition;
					}
					else
					{
						cursorData.mCharDataPosition = cursorData.mDrawableLineData.getCharCount() - 1;
					}

					if( config.isVertical() )
					{
						cursorData.mDrawPoint.x -= config.getTextWidthWithPadding();
						cursorData.mDrawPoint.y = startPoint.top + cursorData.mDrawableLineData.getOffset(cursorData.mCharDataPosition);
					}
					else
					{
						cursorData.mDrawPoint.x = startPoint.left + cursorData.mDrawableLineData.getOffset(cursorData.mCharDataPosition);
						cursorData.mDrawPoint.y += config.getTextHeightWithPadding();
					}

					cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);
					cursorChar.setCursor(true);
				}
			}

			if( !visibleInterface.isVisibleDrawableLine(cursorData.mDrawableLineData) )
			{
				if( this.isSelecting() )
				{
					onScrollNextLine(drawPoint, cursorData.mDrawPoint, selectStart.mDrawPoint, this.selectStop.mDrawPoint);
				}
				else
				{
					onScrollNextLine(drawPoint, cursorData.mDrawPoint, null, null);
				}
			}
		}

		return res;
	}

	/**
	 * Moves the cursor one character back. It steps within the drawable line, onto the last
	 * character of the previous drawable line, or onto the last character of the previous logical
	 * line. It returns false only when the cursor did not leave its drawable line, which includes
	 * the start of the text, where the first branch is skipped and no branch below moves.
	 */
	public boolean moveCursorPrevChar(LinkedList<LineData> dataList, PointF drawPoint, RectF startPoint)
	{
		boolean res = false;

		savedCharPosition = -1;

		if( cursorData.mCharDataPosition > 0 )
		{
			cursorChar.setCursor(false);
			cursorData.mCharDataPosition--;

			cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);

			if( config.isVertical() )
			{
				cursorData.mDrawPoint.y -= cursorChar.getHeight();
			}
			else
			{
				cursorData.mDrawPoint.x -= cursorChar.getWidth();
			}

			cursorChar.setCursor(true);
		}
		else
		{
			if( cursorData.mDrawableLineDataPosition > 0 )
			{
				LinkedList<LineData.DrawableLineData> drawableLineDataList = cursorData.mLineData.getDrawableLineData();
				cursorChar.setCursor(false);

				cursorData.mDrawableLineData = drawableLineDataList.get(--cursorData.mDrawableLineDataPosition);
				// The cursor takes the last index of the previous drawable line, which mirrors how
				// moveCursorNextChar treats the last index as a line boundary.
				cursorData.mCharDataPosition = cursorData.mDrawableLineData.getCharCount() - 1;

				cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);
				cursorChar.setCursor(true);

				if( config.isVertical() )
				{
					cursorData.mDrawPoint.x += config.getTextWidthWithPadding();
					// The last character's position is the offset of the whole line minus that
					// character's own height (or width), which gives where the character begins.
					cursorData.mDrawPoint.y = startPoint.top + cursorData.mDrawableLineData.getOffset(cursorData.mDrawableLineData.getCharCount()) - cursorChar.getHeight();
				}
				else
				{
					cursorData.mDrawPoint.x = startPoint.left + cursorData.mDrawableLineData.getOffset(cursorData.mDrawableLineData.getCharCount()) - cursorChar.getWidth();
					cursorData.mDrawPoint.y -= config.getTextHeightWithPadding();
				}
			}
			else
			{
				if( cursorData.mLineDataPosition > 0 )
				{
					cursorChar.setCursor(false);

					cursorData.mLineData = dataList.get(--cursorData.mLineDataPosition);
					LinkedList<LineData.DrawableLineData> drawableLineDataList = cursorData.mLineData.getDrawableLineData();
					cursorData.mDrawableLineDataPosition = drawableLineDataList.size() - 1;
					cursorData.mDrawableLineData = drawableLineDataList.get(cursorData.mDrawableLineDataPosition);
					cursorData.mCharDataPosition = cursorData.mDrawableLineData.getCharCount() - 1;

					cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);
					cursorChar.setCursor(true);

					if( config.isVertical() )
					{
						cursorData.mDrawPoint.x += config.getTextWidthWithPadding();
						cursorData.mDrawPoint.y = startPoint.top + cursorData.mDrawableLineData.getOffset(cursorData.mDrawableLineData.getCharCount()) - cursorChar.getHeight();
					}
					else
					{
						cursorData.mDrawPoint.x = startPoint.left + cursorData.mDrawableLineData.getOffset(cursorData.mDrawableLineData.getCharCount()) - cursorChar.getWidth();
						cursorData.mDrawPoint.y -= config.getTextHeightWithPadding();
					}
				}
			}

			if( !visibleInterface.isVisibleDrawableLine(cursorData.mDrawableLineData) )
			{
				if( this.isSelecting() )
				{
					config.getTextEditControl().onScrollPrevLine(drawPoint, cursorData.mDrawPoint, selectStart.mDrawPoint, this.selectStop.mDrawPoint);
				}
				else
				{
					config.getTextEditControl().onScrollPrevLine(drawPoint, cursorData.mDrawPoint, null, null);
				}
			}

			res = true;
		}

		return res;
	}

	/**
	 * Moves the cursor to the remembered column on the previous drawable line, within its logical
	 * line or at the end of the previous logical line, and clamps it to that line's last
	 * character. At the very first drawable line nothing moves, yet it still returns true.
	 */
	public boolean moveCursorPrevLine(LinkedList<LineData> dataList, PointF drawPoint, RectF startPoint)
	{
		if( cursorData.mDrawableLineDataPosition > 0 )
		{
			LinkedList<LineData.DrawableLineData> drawableLineDataList = cursorData.mLineData.getDrawableLineData();
			cursorChar.setCursor(false);

			cursorData.mDrawableLineData = drawableLineDataList.get(--cursorData.mDrawableLineDataPosition);
			if( savedCharPosition == -1 )
			{
				savedCharPosition = cursorData.mCharDataPosition;
			}
			if( savedCharPosition < cursorData.mDrawableLineData.getCharCount() )
			{
				cursorData.mCharDataPosition = savedCharPosition;
			}
			else
			{
				cursorData.mCharDataPosition = cursorData.mDrawableLineData.getCharCount() - 1;
			}

			cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);
			cursorChar.setCursor(true);

			if( config.isVertical() )
			{
				cursorData.mDrawPoint.x += config.getTextWidthWithPadding();
				cursorData.mDrawPoint.y = startPoint.top + cursorData.mDrawableLineData.getOffset(cursorData.mCharDataPosition);
			}
			else
			{
				cursorData.mDrawPoint.x = startPoint.left + cursorData.mDrawableLineData.getOffset(cursorData.mCharDataPosition);
				cursorData.mDrawPoint.y -= config.getTextHeightWithPadding();
			}
		}
		else
		{
			if( cursorData.mLineDataPosition > 0 )
			{
				cursorChar.setCursor(false);

				cursorData.mLineData = dataList.get(--cursorData.mLineDataPosition);
				LinkedList<LineData.DrawableLineData> drawableLineDataList = cursorData.mLineData.getDrawableLineData();
				cursorData.mDrawableLineDataPosition = drawableLineDataList.size() - 1;
				cursorData.mDrawableLineData = drawableLineDataList.get(cursorData.mDrawableLineDataPosition);

				if( savedCharPosition == -1 )
				{
					savedCharPosition = cursorData.mCharDataPosition;
				}
				if( savedCharPosition < cursorData.mDrawableLineData.getCharCount() )
				{
					cursorData.mCharDataPosition = savedCharPosition;
				}
				else
				{
					cursorData.mCharDataPosition = cursorData.mDrawableLineData.getCharCount() - 1;
				}

				cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);
				cursorChar.setCursor(true);

				if( config.isVertical() )
				{
					cursorData.mDrawPoint.x += config.getTextWidthWithPadding();
					cursorData.mDrawPoint.y = startPoint.top + cursorData.mDrawableLineData.getOffset(cursorData.mCharDataPosition);
				}
				else
				{
					cursorData.mDrawPoint.x = startPoint.left + cursorData.mDrawableLineData.getOffset(cursorData.mCharDataPosition);
					cursorData.mDrawPoint.y -= config.getTextHeightWithPadding();
				}
			}
		}

		if( !visibleInterface.isVisibleDrawableLine(cursorData.mDrawableLineData) )
		{
			if( this.isSelecting() )
			{
				config.getTextEditControl().onScrollPrevLine(drawPoint, cursorData.mDrawPoint, selectStart.mDrawPoint, this.selectStop.mDrawPoint);
			}
			else
			{
				config.getTextEditControl().onScrollPrevLine(drawPoint, cursorData.mDrawPoint, null, null);
			}
		}

		return true;
	}

	/**
	 * Passes the end-of-drag call on to both selection handles.
	 */
	public void moveEnd()
	{
		selectStart.moveEnd();
		selectStop.moveEnd();
	}

	/**
	 * The selection end that sits on the cursor travels with it, and the stop end is checked
	 * first. If neither end matches the cursor, an error is logged and nothing moves.
	 */
	public void moveSelectNextChar(LinkedList<LineData> dataList, PointF drawPoint, RectF startPoint)
	{
		if( selectStop.mVisibleDrawableLineData.isSameCharPosition(cursorData) )
		{
			moveCursorNextChar(dataList, drawPoint, startPoint);
			createSelectStopFromCurrentCursor();
		}
		else
		{
			if( selectStart.mVisibleDrawableLineData.isSameCharPosition(cursorData) )
			{
				moveCursorNextChar(dataList, drawPoint, startPoint);
				createSelectStartFromCurrentCursor();
			}
			else
			{
				Debug.Error("位置不一致");
			}
		}
	}

	public void moveSelectNextLine(LinkedList<LineData> dataList, PointF drawPoint, RectF startPoint)
	{
		if( selectStop.mVisibleDrawableLineData.isSameCharPosition(cursorData) )
		{
			moveCursorNextLine(dataList, drawPoint, startPoint);
			createSelectStopFromCurrentCursor();
		}
		else
		{
			if( selectStart.mVisibleDrawableLineData.isSameCharPosition(cursorData) )
			{
				moveCursorNextLine(dataList, drawPoint, startPoint);

				// When the start end is moved down past the stop, the ends swap roles:
				// changeSelectStartFromSelectStop is called, and the stop end is then rebuilt at
				// the cursor.
				if( cursorData.isGreaterThan(selectStop.mVisibleDrawableLineData) )
				{
					changeSelectStartFromSelectStop();
					createSelectStopFromCurrentCursor();
				}
				else
				{
					createSelectStartFromCurrentCursor();
				}
			}
			else
			{
				Debug.Error("位置不一致");
			}
		}
	}

	public void moveSelectPrevChar(LinkedList<LineData> dataList, PointF drawPoint, RectF startPoint)
	{
		if( selectStart.mVisibleDrawableLineData.isSameCharPosition(cursorData) )
		{
			moveCursorPrevChar(dataList, drawPoint, startPoint);
			createSelectStartFromCurrentCursor();
		}
		else
		{
			if( selectStop.mVisibleDrawableLineData.isSameCharPosition(cursorData) )
			{
				moveCursorPrevChar(dataList, drawPoint, startPoint);
				createSelectStopFromCurrentCursor();
			}
			else
			{
				Debug.Error("位置不一致");
			}
		}
	}

	public void moveSelectPrevLine(LinkedList<LineData> dataList, PointF drawPoint, RectF startPoint)
	{
		if( selectStart.mVisibleDrawableLineData.isSameCharPosition(cursorData) )
		{
			moveCursorPrevLine(dataList, drawPoint, startPoint);
			createSelectStartFromCurrentCursor();
		}
		else
		{
			if( selectStop.mVisibleDrawableLineData.isSameCharPosition(cursorData) )
			{
				moveCursorPrevLine(dataList, drawPoint, startPoint);

				// Mirror of the swap in moveSelectNextLine: moving the stop end above the start
				// calls changeSelectStopFromSelectStart, and the start end is then rebuilt at the
				// cursor.
				if( selectStart.mVisibleDrawableLineData.isGreaterThan(cursorData) )
				{
					changeSelectStopFromSelectStart();
					createSelectStartFromCurrentCursor();
				}
				else
				{
					createSelectStopFromCurrentCursor();
				}
			}
			else
			{
				Debug.Error("位置不一致");
			}
		}
	}

	/**
	 * Starts a handle drag if (x, y) hits the start or stop handle, with the start checked first,
	 * and returns true. Otherwise it shows the caret and returns false. A selection must exist,
	 * since both handles are dereferenced.
	 */
	public boolean moveStart(int x, int y)
	{
		if( selectStart.isHit(x, y) )
		{
			selectStart.moveStart(x, y);
		}
		else
		{
			if( selectStop.isHit(x, y) )
			{
				selectStop.moveStart(x, y);
			}
			else
			{
				cursorChar.setCursor(true);
				return false;
			}
		}
		return true;
	}

	/**
	 * Drags whichever handle is moving. The touch point maps to a visible character, the move is
	 * rejected when it would put the start at or after the stop (or the stop at or before the
	 * start), and on success the handle and the cursor both take the new position. It returns
	 * false when no handle is moving, no character is hit, or the order check fails.
	 */
	public boolean moving(LinkedList<VisibleDrawableLineData> visibleDrawableLineDatas, int x, int y)
	{
		boolean isStart;
		PointF p;

		VisibleDrawableLineData visibleDrawableLineData = null;

		if( selectStart.isMoving() )
		{
			isStart = true;
			p = selectStart.getCheckMovePoint(x, y);

			// The start handle is tested at the horizontal middle of its bitmap's bottom edge and
			// the stop handle at the middle of its top edge, so the probe touches the text next to
			// each handle.
			visibleDrawableLineData = visibleInterface.getHitVisibleDrawableLineData((int) (p.x + selectStart.mBitmap.getWidth() / 2), (int) (p.y + selectStart.mBitmap.getHeight()));

			if( visibleDrawableLineData == null )
			{
				return false;
			}

			// Order is compared by logical line, then drawable line, then character. Equal
			// positions fail, so the selection never collapses to zero length.
			boolean ok = false;
			if( visibleDrawableLineData.mLineDataPosition < selectStop.mVisibleDrawableLineData.mLineDataPosition )
			{
				ok = true;
			}
			else if( visibleDrawableLineData.mLineDataPosition == selectStop.mVisibleDrawableLineData.mLineDataPosition )
			{
				if( visibleDrawableLineData.mDrawableLineDataPosition < selectStop.mVisibleDrawableLineData.mDrawableLineDataPosition )
				{
					ok = true;
				}
				else if( visibleDrawableLineData.mDrawableLineDataPosition == selectStop.mVisibleDrawableLineData.mDrawableLineDataPosition )
				{
					if( visibleDrawableLineData.mCharDataPosition < selectStop.mVisibleDrawableLineData.mCharDataPosition )
					{
						ok = true;
					}
				}
			}

			if( !ok )
			{
				// start > stop
				return false;
			}
		}
		else if( selectStop.isMoving() )
		{
			isStart = false;
			p = selectStop.getCheckMovePoint(x, y);

			visibleDrawableLineData = visibleInterface.getHitVisibleDrawableLineData((int) (p.x + selectStop.mBitmap.getWidth() / 2), (int) (p.y));

			if( visibleDrawableLineData == null )
			{
				return false;
			}

			boolean ok = false;
			if( visibleDrawableLineData.mLineDataPosition > selectStart.mVisibleDrawableLineData.mLineDataPosition )
			{
				ok = true;
			}
			else if( visibleDrawableLineData.mLineDataPosition == selectStart.mVisibleDrawableLineData.mLineDataPosition )
			{
				if( visibleDrawableLineData.mDrawableLineDataPosition > selectStart.mVisibleDrawableLineData.mDrawableLineDataPosition )
				{
					ok = true;
				}
				else if( visibleDrawableLineData.mDrawableLineDataPosition == selectStart.mVisibleDrawableLineData.mDrawableLineDataPosition )
				{
					if( visibleDrawableLineData.mCharDataPosition > selectStart.mVisibleDrawableLineData.mCharDataPosition )
					{
						ok = true;
					}
				}
			}

			if( !ok )
			{
				// start > stop
				return false;
			}
		}
		else
		{
			return false;
		}

		VisibleDrawableLineData target = visibleDrawableLineData;

		if( isStart )
		{
			selectStart.move(x, y);
			selectStart.mVisibleDrawableLineData = target;
		}
		else
		{
			selectStop.move(x, y);
			selectStop.mVisibleDrawableLineData = target;
		}

		// The cursor follows the dragged handle. cursorChar is reassigned here without changing
		// any CharData's cursor flag.
		cursorData = new VisibleDrawableLineData(target);
		cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);

		return true;
	}

	public void onDrawSelect(Canvas c)
	{
		if( this.selectStart != null && this.selectStop != null )
		{
			this.selectStart.draw(c);
			this.selectStop.draw(c);
		}
	}

	/**
	 * Applies every stored mark to the given drawable line before it is drawn.
	 */
	public void onPreDrawMark(int lineDataPosition, int drawableLineDataPosition, DrawableLineData data)
	{
		for ( int i = 0 ; i < marks.size() ; i++ )
		{
			doPreDrawMark(marks.get(i).start, marks.get(i).stop, lineDataPosition, drawableLineDataPosition, data);
		}
	}

	public void onPreDrawSelect(int lineDataPosition, int drawableLineDataPosition, DrawableLineData data)
	{
		if( this.selectStart != null && this.selectStop != null )
		{
			if( selectStart.mVisibleDrawableLineData.mLineDataPosition == lineDataPosition
					&& selectStart.mVisibleDrawableLineData.mDrawableLineDataPosition == drawableLineDataPosition )
			{
				data.setSelect(selectStart.mVisibleDrawableLineData.mCharDataPosition,
						selectStop.mVisibleDrawableLineData.mLineDataPosition == lineDataPosition
								&& selectStop.mVisibleDrawableLineData.mDrawableLineDataPosition == drawableLineDataPosition ? selectStop.mVisibleDrawableLineData.mCharDataPosition : -1, true);
			}
			else
			{
				if( (selectStart.mVisibleDrawableLineData.mLineDataPosition == lineDataPosition
						&& selectStart.mVisibleDrawableLineData.mDrawableLineDataPosition < drawableLineDataPosition) || (selectStart.mVisibleDrawableLineData.mLineDataPosition < lineDataPosition) )
				{
					if( selectStop.mVisibleDrawableLineData.mLineDataPosition == lineDataPosition
							&& selectStop.mVisibleDrawableLineData.mDrawableLineDataPosition == drawableLineDataPosition )
					{
						data.setSelect(0, selectStop.mVisibleDrawableLineData.mCharDataPosition, true);
					}
					else
					{
						if( (selectStop.mVisibleDrawableLineData.mLineDataPosition > lineDataPosition)
								|| (selectStop.mVisibleDrawableLineData.mLineDataPosition == lineDataPosition && selectStop.mVisibleDrawableLineData.mDrawableLineDataPosition > drawableLineDataPosition) )
						{
							data.setSelect(0, -1, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Copies the coordinates into the existing cursor point rather than keeping the caller's
	 * PointF.
	 */
	public void setCursorDrawPoint(PointF target)
	{
		cursorData.mDrawPoint.x = target.x;
		cursorData.mDrawPoint.y = target.y;
	}

	/**
	 * Places the cursor at a flat character offset by the same subtract-per-drawable-line walk as
	 * calculateSelectMarkData. An offset past the end leaves cursorData unchanged and no character
	 * flagged. The draw point is not updated.
	 */
	public void setCursorPosition(LinkedList<LineData> dataList, int position)
	{
		if( cursorChar != null )
		{
			cursorChar.setCursor(false);
		}

		for ( int i = 0 ; i < dataList.size() ; i++ )
		{
			LineData lineData = dataList.get(i);
			LinkedList<DrawableLineData> drawableLineDataList = lineData.getDrawableLineData();
			for ( int j = 0 ; j < drawableLineDataList.size() ; j++ )
			{
				DrawableLineData drawableData = drawableLineDataList.get(j);
				if( position < drawableData.getCharCount() )
				{
					cursorChar = drawableData.getCharData(position);
					cursorChar.setCursor(true);
					cursorData.mLineDataPosition = i;
					cursorData.mLineData = lineData;
					cursorData.mDrawableLineDataPosition = j;
					cursorData.mDrawableLineData = drawableData;
					cursorData.mCharDataPosition = position;

					return;
				}
				position -= drawableData.getCharCount();
			}
		}
	}

	/**
	 * Adds a highlight between two flat offsets. The mark is kept only if both offsets fall inside
	 * the text.
	 */
	public void setMark(LinkedList<LineData> dataList, int start, int stop)
	{
		MarkData markData = new MarkData();
		markData.start = calculateSelectMarkData(dataList, start);
		if( markData.start != null )
		{
			markData.stop = calculateSelectMarkData(dataList, stop);
			if( markData.stop != null )
			{
				marks.add(markData);
			}
		}
	}

	/**
	 * Moves the cursor to an explicit position built from data and flags its character. cursorChar
	 * must already be set.
	 */
	public void setCursorPosition(VisibleDrawableLineData data)
	{
		cursorChar.setCursor(false);

		cursorData = new VisibleDrawableLineData(data);

		cursorChar = cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);
		cursorChar.setCursor(true);
	}

	protected TextEditConfig getConfig()
	{
		return this.config;
	}

	abstract public PointF measureDistanceCursorInVisibleRect(int top, int left, PointF drawPoint, DrawableLineData target, RectF startPoint);

	abstract public PointF onCreateDrawPoint(Rect canvasRect);

	abstract public void onChangeCanvasRect(LinkedList<LineData> lineDataList, Rect canvasRect);

	abstract public void onSetDrawableLineSize(Rect canvasRect);

	/**
	 * Called by the forward cursor moves when the new drawable line is not visible. The selection
	 * points are non-null only while selecting.
	 */
	abstract public void onScrollNextLine(PointF displayTop, PointF newDrawPoint, PointF selectStartPoint, PointF selectStopPoint);

	/**
	 * Called, through config's TextEditControl, by the backward cursor moves when the new drawable
	 * line is not visible, with the same selection-point convention.
	 */
	abstract public void onScrollPrevLine(PointF displayTop, PointF newDrawPoint, PointF selectStartPoint, PointF selectStopPoint);

	abstract public void createSelectStart(PointF displayTop, CharData targetCharData, VisibleDrawableLineData visibleDrawableLineData);

	/**
	 * Used by the moveSelect methods to rebuild the start end at the cursor after it moved.
	 */
	abstract public void createSelectStartFromCurrentCursor();

	abstract public void changeSelectStartFromSelectStop();

	abstract public void createSelectStop(PointF displayTop, CharData targetCharData, VisibleDrawableLineData visibleDrawableLineData);

	/**
	 * Used by the moveSelect methods to rebuild the stop end at the cursor after it moved.
	 */
	abstract public void createSelectStopFromCurrentCursor();

	abstract public void changeSelectStopFromSelectStart();

	/**
	 * Drops all highlight marks. Every edit and undo calls this.
	 */
	public void clearMark()
	{
		marks.clear();
	}

	public void clearUndo()
	{
		undoData.clearData();
	}

	/**
	 * Reports UndoData's size. The name aside, nothing is undone here.
	 */
	public int execUndoCount()
	{
		return undoData.getSize();
	}

	/**
	 * Looks up the character at the cursor's indexes instead of returning the cursorChar field.
	 */
	public CharData getCursorCharData()
	{
		return cursorData.mDrawableLineData.getCharData(cursorData.mCharDataPosition);
	}

	public VisibleDrawableLineData getSelectStartVisibleDrawableLineData()
	{
		return selectStart.mVisibleDrawableLineData;
	}

	/**
	 * Only the start end is checked. clearSelect clears both together.
	 */
	public boolean isSelecting()
	{
		return selectStart != null;
	}

	/**
	 * Must be set before any cursor move or handle drag that checks visibility or hit-tests
	 * points.
	 */
	public void setTextEditVisibleInterface(TextEditVisibleInterface textEditVisibleInterface)
	{
		visibleInterface = textEditVisibleInterface;
	}
}
