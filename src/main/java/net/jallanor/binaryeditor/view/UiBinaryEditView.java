/*
 * A hex editor view that holds each byte of the edited data as a ByteData in mByteDataList. The
 * constructor and setBinaryData end that list with an EofData entry, so the cursor can rest one
 * past the last byte. Edits go through a Cursor that carries a position and an upper/lower nibble
 * flag, and each edit pushes its inverse onto an UndoManager for undo() to replay. Scrolling is
 * kept as a negative y in mDrawPoint. Drawing, hit testing and cell measuring each rebuild the
 * grid from that origin and skip the lines hidden above it. Select mode adds two SelectMarkUiView
 * handles as children, and they are shifted by every applied scroll.
 */
package net.jallanor.binaryeditor.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.jallanor.binaryeditor.view.undo.BaseUndoData;
import net.jallanor.binaryeditor.view.undo.DeleteUndoData;
import net.jallanor.binaryeditor.view.undo.InsertUndoData;
import net.jallanor.binaryeditor.view.undo.WriteUndoData;
import net.jallanor.util.uiview.UiView;

public class UiBinaryEditView extends UiView {
	/**
	 * Header cells for the byte offsets 0x00 to 0x0F, filled by createOffsetData and drawn by
	 * drawOffset. There are sixteen of them, which is why the draw paths cap bytes per line at
	 * 0x10.
	 */
	private ArrayList<ByteData> mOffsetList  = new ArrayList<ByteData>();
	/**
	 * Index equals byte offset. getBinaryData leaves out the final entry, which is the EofData
	 * cell.
	 */
	private ArrayList<ByteData> mByteDataList = new ArrayList<ByteData>();
	private Cursor mCursor                   = new Cursor();
	private UndoManager mUndoManager;

	private int mCanvasWidth;
	private int mCanvasHeight;

	private float mCharHeight;
	private float mCharWidth;
	private float mSpaceWidth;
	/**
	 * Address digit count times the width of one ByteData cell, set in updateConfig. The vertical
	 * separator line is drawn at this x.
	 */
	private float mAddressWidth = 0;
	/**
	 * x is the left edge of the first data column. y is the scroll offset: 0 at the top and
	 * negative once scrolled down, clamped by scrollTo.
	 */
	private PointF mDrawPoint = new PointF();

	/**
	 * Off-screen 16x16 target that setCanvasSize draws to while in select mode; nothing drawn on
	 * it reaches the screen.
	 */
	private Canvas mDummyCanvas;
	private Bitmap mDummyBitmap;

	private BinaryEditConfig mBinaryEditConfig;
	/**
	 * Inclusive highlight range set by setMark, or null. clearMark, which every edit path calls,
	 * resets it to null.
	 */
	private MarkData mMarkData = null;

	private SelectMarkUiView mSelectStartData;
	private SelectMarkUiView mSelectEndData;
	private boolean mSelectMode = false;
	/**
	 * Cursor position captured when selection starts. moveCursor puts the cursor back here when it
	 * leaves select mode with UpFlag false.
	 */
	private int mSelectInitCursorPosition = 0;
	
	private MODE mMode = MODE.EDIT;

	public enum MODE {
		EDIT,
		SELECT,
	}

	/**
	 * Inclusive start and end indexes of the highlighted mark range; both are fixed at
	 * construction.
	 */
	class MarkData {
		private int mStartPosition;
		private int mEndPosition;

		public MarkData(int StartPosition , int EndPosition) {
			mStartPosition = StartPosition;
			mEndPosition = EndPosition;
		}

		public int getEndPosition() {
			return mEndPosition;
		}

		public int getStartPosition() {
			return mStartPosition;
		}
	}

	/**
	 * The sentinel is added before the list is handed to the cursor, so an empty document still
	 * has one cell for the cursor. The 320 by 320 size is used until onRectChanged reports the
	 * real rect.
	 */
	public UiBinaryEditView(BinaryEditConfig BinaryEditConfig,Rect Margin) {
		super();
		mBinaryEditConfig = BinaryEditConfig;

		mUndoManager = new UndoManager();

		setPadding(Margin.left, Margin.top, Margin.right, Margin.bottom);

		setConfig(mBinaryEditConfig , 320 , 320);

		createOffsetData();

		mByteDataList.add(new EofData(mBinaryEditConfig));

		mCursor.setByteDataList(mByteDataList);

		mDummyBitmap = Bitmap.createBitmap(16,16,Bitmap.Config.ARGB_8888);
		mDummyCanvas = new Canvas(mDummyBitmap);
	}

	/**
	 * No-op listener that getBinaryData and setBinaryData use when they are given null, so their
	 * progress calls need no null checks.
	 */
	private class DummyProgressListener implements ProgressListener {
		@Override
		public void onError(Error Error) {
		}

		@Override
		public void onStart(int Max) {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onProgress(int Position) {
		}
	}

	private DummyProgressListener mDummyProgressListener = new DummyProgressListener();

	/**
	 * Keeps mCanvasWidth and mCanvasHeight equal to the view's rect, because clipping, row cut-off
	 * and scroll limits all read them.
	 */
	@Override
	protected void onRectChanged(int x, int y, int Width, int Height) {
		super.onRectChanged(x, y, Width, Height);

		setCanvasSize(mBinaryEditConfig , Width , Height);
	}

	/**
	 * Runs under the same lock as the cursor and scroll methods, so a draw never sees a
	 * half-updated position or scroll offset.
	 */
	@Override
	public void onDrawView(Canvas Canvas) {
		synchronized (this) {
			int DrawCharmax = getDrawCharMax();
			if (DrawCharmax > 0x10) {
				DrawCharmax = 0x10;
			}

			drawOffset(Canvas, DrawCharmax);
			drawData(Canvas, DrawCharmax);
		}
	}

	/**
	 * Draws one printed page covering list indexes from StartPosition up to, but not including,
	 * EndPosition, as split by measurePrintDraw. Only the page that starts at 0 gets the offset
	 * header, and its rows start one text line lower to leave room for it.
	 */
	public void onPrintDraw(Canvas Canvas, PrintTextPosition StartPosition,
			PrintTextPosition EndPosition) {
		int DrawCharmax = getDrawCharMax();
		if (DrawCharmax > 0x10) {
			DrawCharmax = 0x10;
		}

		if (StartPosition.getPosition() == 0) {
			drawOffset(Canvas, DrawCharmax);
		}

		Canvas.drawRect(
				new Rect((int) mAddressWidth, 0,
						(int) (mAddressWidth + mBinaryEditConfig.getLineSize()),mCanvasHeight),
				mBinaryEditConfig.getLinePaint());

		Canvas.save();
		// On the first page the clip leaves out the header row and its line, so byte rows cannot
		// paint over them.
		Canvas.clipRect(new Rect(0,(StartPosition.getPosition() == 0) ? (int) (mCharHeight + mBinaryEditConfig.getLineSize()) : 0,mCanvasWidth,mCanvasHeight));

		boolean CursorLineFlag     = mBinaryEditConfig.isShowCursorLine();
		int CursorLineSize         = mBinaryEditConfig.getCursorLineSize();
		Paint CursorLinePaint      = mBinaryEditConfig.getCursorLinePaint();

		byte[] Buffer = new byte[DrawCharmax];

		boolean AsciiShowFlag      = mBinaryEditConfig.isASCIIShow();
		Paint AsciiPaint           = mBinaryEditConfig.getTextPaint();
		String AsciiCharset        = mBinaryEditConfig.getASCIICharset();

		int CursorPosition = mCursor.getPosition();

		Paint SelectPaint = mBinaryEditConfig.getSelectPaint();
		int SelectStartPosition = -1;
		int SelectEndPosition   = -1;

		if (mSelectStartData != null && mSelectStartData != null) {
			SelectStartPosition = mSelectStartData.getPosition();
			SelectEndPosition   = mSelectEndData.getPosition();
		}

		Paint pen = null;
		int MarkStartPosition;
		int MarkEndPosition;

		if (mMarkData != null) {
			MarkStartPosition = mMarkData.getStartPosition();
			MarkEndPosition   = mMarkData.getEndPosition();

			pen = mBinaryEditConfig.getMarkPaint();
		} else {
			MarkStartPosition = -1;
			MarkEndPosition   = -1;
		}

		/*
		 * 書き込み
		 */
		ByteData ByteData;

		Paint AddressPainter = mBinaryEditConfig.getAddressPaint();

		PointF drawPoint = (StartPosition.getPosition() == 0) ? new PointF(
				mDrawPoint.x, mDrawPoint.y + mCharHeight) : new PointF(
				mDrawPoint.x, mDrawPoint.y);

		// Byte offset of the current cell, used to build the address shown at the start of each
		// row.
		int DummyCounter = StartPosition.getPosition();
		int Counter;

		int LineCounter = 0;

		MODE Mode = getMode();

		for (Counter = StartPosition.getPosition(); Counter < EndPosition
				.getPosition(); Counter++) {
			// The address is cut into Size bytes, low byte first, and drawn high byte first. For
			// example, with DummyCounter 0x1230 and Size 2, the bytes are 0x30 and 0x12 and the
			// text reads 12 then 30.
			if (LineCounter == 0) {
				int Size = mBinaryEditConfig.getAddressDigit();

				if (Size > 0) {
					PointF TempDrawPoint = new PointF(0,drawPoint.y);
					ByteData[] TempAddressData;

					TempAddressData = new ByteData[Size];

					int i;
					byte b;

					for (i = 0; i < Size; i++) {
						b = (byte) (((int) (DummyCounter / Math.pow(256,
								i))) % 256);

						TempAddressData[i] = new ByteData(mBinaryEditConfig, b);
						TempAddressData[i].setPaint(AddressPainter);
					}

					for (i = Size - 1; i >= 0; i--) {
						TempAddressData[i].draw(Canvas, TempDrawPoint);
						TempDrawPoint.x += TempAddressData[i].getWidth();
					}
				}
			}

			ByteData = mByteDataList.get(Counter);

			// A select range of -1 to -1 matches no index of 0 or more, so this test also covers
			// the no-selection case.
			if (SelectStartPosition <= Counter
					&& Counter <= SelectEndPosition) {
				Canvas.drawRect(new RectF(drawPoint.x, drawPoint.y,
						drawPoint.x + ByteData.getWidth(), drawPoint.y
								+ ByteData.getHeight()), SelectPaint);

			}

			if (MarkStartPosition <= Counter && Counter <= MarkEndPosition) {
				Canvas.drawRect(new RectF(drawPoint.x, drawPoint.y,
						drawPoint.x + ByteData.getWidth(), drawPoint.y
								+ ByteData.getHeight()), pen);
			}

			// In select mode the handles mark the position, so the cursor and cursor line are not
			// drawn.
			if (Counter == CursorPosition) {
				if (Mode != MODE.SELECT) {
					mCursor.draw(Canvas, drawPoint, ByteData);

					if (CursorLineFlag) {
						Canvas.drawRect(
								new RectF(
										0,
										(int) (drawPoint.y + ByteData
												.getHeight()),
										mCanvasWidth,
										(int) (drawPoint.y + ByteData
												.getHeight()) + CursorLineSize),
								CursorLinePaint);
					}
				}
			}

			/*
			 * "データの描画"
			 */
			ByteData.draw(Canvas, drawPoint);
			// Collects the row's byte values for the character column drawn once the row is full.
			Buffer[LineCounter] = ByteData.getData();

			LineCounter++;
			DummyCounter++;

			// The gap to the right of a cell is filled only when the next cell is also in range
			// (Counter < End). The highlight then runs unbroken across the range without passing
			// its last cell or the row end.
			if (LineCounter < DrawCharmax) {
				if (SelectStartPosition <= Counter
						&& Counter < SelectEndPosition) {
					Canvas.drawRect(new RectF(drawPoint.x
							+ ByteData.getWidth(), drawPoint.y, drawPoint.x
							+ ByteData.getWidth() + mSpaceWidth,
							drawPoint.y + ByteData.getHeight()), SelectPaint);

				}

				if (MarkStartPosition <= Counter && Counter < MarkEndPosition) {
					Canvas.drawRect(new RectF(drawPoint.x
							+ ByteData.getWidth(), drawPoint.y, drawPoint.x
							+ ByteData.getWidth() + mSpaceWidth,
							drawPoint.y + ByteData.getHeight()), pen);
				}

				drawPoint.x += ByteData.getWidth() + mSpaceWidth;
			} else {
				// If the cell that closed the row is the sentinel, its value is dropped and only
				// DrawCharmax - 1 bytes are decoded.
				if (AsciiShowFlag) {
					byte[] WriteData;

					if (ByteData instanceof EofData) {
						WriteData = new byte[DrawCharmax - 1];

						int i;
						for (i = 0; i < WriteData.length; i++) {
							WriteData[i] = Buffer[i];
						}

					} else {
						WriteData = Buffer;
					}

					drawASCII(Canvas, DrawCharmax, drawPoint, WriteData,
							AsciiCharset, AsciiPaint);
				}

				drawPoint.x = mDrawPoint.x;
				drawPoint.y += mCharHeight;

				LineCounter = 0;

				// Stops once the next row's top is below the canvas.
				if (mCanvasHeight < drawPoint.y) {
					break;
				}
			}
		}

		// When the page ends at the sentinel's index, the sentinel is not drawn. The LineCounter
		// bytes of a partial last row get their character column here.
		if (Counter == mByteDataList.size() - 1) {
			if (LineCounter > 0 && LineCounter < DrawCharmax) {
				if (AsciiShowFlag) {
					byte[] WriteData = new byte[LineCounter];

					int i;
					for (i = 0; i < WriteData.length; i++) {
						WriteData[i] = Buffer[i];
					}

					drawASCII(Canvas, DrawCharmax, drawPoint, WriteData,
							AsciiCharset, AsciiPaint);
				}
			}
		}

		Canvas.restore();
	}

	/**
	 * Draws the on-screen rows, starting at the first line not scrolled above the top and stopping
	 * below the canvas or at the end of the list.
	 */
	private void drawData(Canvas Canvas, int DrawCharmax) {
		/* Addressの描画 */
		int Size = mBinaryEditConfig.getAddressDigit();

		if (Size > 0) {
			Canvas.drawRect(new Rect((int) mAddressWidth, 0,
					(int) (mAddressWidth + mBinaryEditConfig.getLineSize()),
					mCanvasHeight), mBinaryEditConfig.getLinePaint());
		}

		Canvas.save();
		// Rows are clipped below the header row and its line, so a partly scrolled row slides
		// under the fixed header.
		Canvas.clipRect(
				new Rect(0,(int) (mCharHeight + mBinaryEditConfig
								.getLineSize()),mCanvasWidth,mCanvasHeight),
				Region.Op.INTERSECT);

		boolean CursorLineFlag = mBinaryEditConfig.isShowCursorLine();
		int CursorLineSize     = mBinaryEditConfig.getCursorLineSize();
		Paint CursorLinePaint  = mBinaryEditConfig.getCursorLinePaint();

		byte[] Buffer = new byte[DrawCharmax];

		boolean AsciiShowFlag = mBinaryEditConfig.isASCIIShow();
		Paint AsciiPaint      = mBinaryEditConfig.getTextPaint();
		String AsciiCharset   = mBinaryEditConfig.getASCIICharset();

		int CursorPosition = mCursor.getPosition();

		Paint SelectPaint = mBinaryEditConfig.getSelectPaint();
		int SelectStartPosition = -1;
		int SelectEndPosition   = -1;

		if (mSelectStartData != null && mSelectStartData != null) {
			SelectStartPosition = mSelectStartData.getPosition();
			SelectEndPosition   = mSelectEndData.getPosition();
		}

		Paint pen = null;
		int StartPosition;
		int EndPosition;

		if (mMarkData != null) {
			StartPosition = mMarkData.getStartPosition();
			EndPosition   = mMarkData.getEndPosition();

			pen = mBinaryEditConfig.getMarkPaint();
		} else {
			StartPosition = -1;
			EndPosition   = -1;
		}

		/*
		 * 書き込み
		 */
		ByteData ByteData;

		Paint AddressPainter   = mBinaryEditConfig.getAddressPaint();
		PointF drawPoint       = new PointF(mDrawPoint.x, mDrawPoint.y+ mCharHeight);

		int DummyCounter = 0;
		int LineCounter  = 0;
		int Counter      = 0;

		// 表示分をずらす
		if (mDrawPoint.y < 0) {
			int HideLineCount = getHideLineCount();

			drawPoint.y += HideLineCount*mCharHeight;
			Counter = HideLineCount*DrawCharmax;
			DummyCounter = Counter;
		}

		MODE Mode = getMode();

		for( ; Counter < mByteDataList.size(); Counter++ ){

			if (LineCounter == 0) {
				if (Size > 0) {
					PointF TempDrawPoint = new PointF(0,drawPoint.y);
					ByteData[] TempAddressData;

					TempAddressData = new ByteData[Size];

					int i;
					byte b;

					for (i = 0; i < Size; i++) {
						b = (byte) (((int) (DummyCounter / Math.pow(256,
								i))) % 256);

						TempAddressData[i] = new ByteData(mBinaryEditConfig, b);
						TempAddressData[i].setPaint(AddressPainter);
					}

					for (i = Size - 1; i >= 0; i--) {
						TempAddressData[i].draw(Canvas, TempDrawPoint);
						TempDrawPoint.x += TempAddressData[i].getWidth();
					}
				}
			}

			ByteData = mByteDataList.get(Counter);

			if (SelectStartPosition <= Counter
					&& Counter <= SelectEndPosition) {
				Canvas.drawRect(new RectF(drawPoint.x, drawPoint.y,
						drawPoint.x + ByteData.getWidth(), drawPoint.y
								+ ByteData.getHeight()), SelectPaint);

			}

			if (StartPosition <= Counter && Counter <= EndPosition) {
				Canvas.drawRect(new RectF(drawPoint.x, drawPoint.y,
						drawPoint.x + ByteData.getWidth(), drawPoint.y
								+ ByteData.getHeight()), pen);
			}

			if (Counter == CursorPosition) {
				if (Mode != MODE.SELECT) {
					mCursor.draw(Canvas, drawPoint, ByteData);

					if (CursorLineFlag) {
						Canvas.drawRect(
								new RectF(0,(int) (drawPoint.y + ByteData.getHeight()),
										mCanvasWidth,(int) (drawPoint.y +ByteData.getHeight()) + CursorLineSize),
								CursorLinePaint);
					}
				}
			}

			/*
			 * "データの描画"
			 */
			ByteData.draw(Canvas, drawPoint);
			Buffer[LineCounter] = ByteData.getData();

			LineCounter++;
			DummyCounter++;

			if (LineCounter < DrawCharmax) {
				if (SelectStartPosition <= Counter
						&& Counter < SelectEndPosition) {
					Canvas.drawRect(new RectF(drawPoint.x
							+ ByteData.getWidth(), drawPoint.y, drawPoint.x
							+ ByteData.getWidth() + mSpaceWidth,
							drawPoint.y + ByteData.getHeight()), SelectPaint);

				}

				if (StartPosition <= Counter && Counter < EndPosition) {
					Canvas.drawRect(new RectF(drawPoint.x
							+ ByteData.getWidth(), drawPoint.y, drawPoint.x
							+ ByteData.getWidth() + mSpaceWidth,
							drawPoint.y + ByteData.getHeight()), pen);
				}

				drawPoint.x += ByteData.getWidth() + mSpaceWidth;
			} else {
				if (AsciiShowFlag) {
					byte[] WriteData;

					if( ByteData instanceof EofData ){
						WriteData = new byte[ DrawCharmax - 1 ];

						int i;
						for( i = 0; i < WriteData.length; i++ ){
							WriteData[i] = Buffer[i];
						}

					} else {
						WriteData = Buffer;
					}

					drawASCII(Canvas, DrawCharmax, drawPoint, WriteData,
							AsciiCharset, AsciiPaint);
				}

				drawPoint.x = mDrawPoint.x;
				drawPoint.y += mCharHeight;

				LineCounter = 0;

				if (mCanvasHeight < drawPoint.y) {
					break;
				}
			}
		}

		// The loop reached the end of the list, and the sentinel was the last cell drawn in a
		// partial row. LineCounter counts that cell, so LineCounter - 1 bytes are decoded.
		if( Counter == mByteDataList.size() ){
			if (LineCounter > 0 && LineCounter < DrawCharmax) {
				if (AsciiShowFlag) {
					byte[] WriteData = new byte[LineCounter - 1];

					int i;
					for (i = 0; i < WriteData.length; i++) {
						WriteData[i] = Buffer[i];
					}

					drawASCII(Canvas, DrawCharmax, drawPoint, WriteData,
							AsciiCharset, AsciiPaint);
				}		
			}
		}

		Canvas.restore();
	}

	/**
	 * The character column starts right of the data grid, at mDrawPoint.x + (mCharWidth * digits +
	 * mSpaceWidth) * DrawCharmax. With width 10, 2 digits, gap 5 and 16 per line, that is 400 past
	 * mDrawPoint.x. drawPoint.x is overwritten in place, and the row loops reset it afterwards.
	 */
	private void drawASCII(Canvas Canvas, int DrawCharmax, PointF drawPoint,
			byte[] Buffer, String ASCIICharset, Paint Writer) {
		// 文字列表示
		int Size = mBinaryEditConfig.getDataDigit();

		drawPoint.x = mDrawPoint.x
				+ ((mCharWidth * Size) + mSpaceWidth)
				* DrawCharmax;

		String CharData;

		try {
			// An unsupported charset name throws here; the catch prints the trace and leaves that
			// row's text blank.
			CharData = new String(Buffer, ASCIICharset);

			int i;

			for (i = 0; i < CharData.length(); i++) {
				String c = "";
				c += CharData.charAt(i);
				Canvas.drawText(c, drawPoint.x, drawPoint.y
						- mBinaryEditConfig.getTextAscent(), Writer);

				// Each character advances by its byte length in the platform default charset times
				// the cell width, so a character that encodes to two bytes takes two cells.
				drawPoint.x += mCharWidth * c.getBytes().length;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Draws the fixed header at y 0, whatever the scroll: the column offsets in address paint, the
	 * charset name above the character column, then a horizontal line below the row. DrawCharmax
	 * must not exceed the sixteen entries of mOffsetList.
	 */
	private void drawOffset(Canvas Canvas, int DrawCharmax) {
		// offsetの表示
		PointF drawPoint = new PointF(mAddressWidth + mSpaceWidth, 0);

		ByteData ByteData;

		int i;

		Paint pen = mBinaryEditConfig.getAddressPaint();

		for (i = 0; i < DrawCharmax; i++) {
			ByteData = mOffsetList.get(i);
			ByteData.setPaint(pen);

			ByteData.draw(Canvas, drawPoint);
			drawPoint.x += ByteData.getWidth() + mSpaceWidth;
		}

		// 文字表示
		if (mBinaryEditConfig.isASCIIShow()) {
			String c = mBinaryEditConfig.getASCIICharset();

			drawPoint.x = mDrawPoint.x
					+ ((mCharWidth * mBinaryEditConfig.getDataDigit()) + mSpaceWidth)
					* DrawCharmax;
			Canvas.drawText(c, drawPoint.x, drawPoint.y
					- mBinaryEditConfig.getTextAscent(), pen);

		}

		// Headerの下の線を書く

		Canvas.drawRect(new Rect(0, (int) mCharHeight, mCanvasWidth,
				(int) mCharHeight + mBinaryEditConfig.getLineSize()),
				mBinaryEditConfig.getLinePaint());
	}

	/**
	 * One page is the canvas height minus the header line. For example, a height of 420 with lines
	 * of 20 gives 400 px, so the view scrolls by 400 px and the cursor moves 20 lines (320 bytes
	 * at 16 per line). goOffset then clamps the cursor and brings it into view.
	 */
	public void goPageDown() {
		float Height = mCanvasHeight - mCharHeight;

		scrollTo(0, (int) -Height);
		goOffset(false, (int) (Height / mCharHeight) * getDrawCharMax());
	}

	public void goPageUp() {
		float Height = mCanvasHeight - mCharHeight;

		scrollTo(0, (int) Height);
		goOffset(false, -(int) (Height / mCharHeight) * getDrawCharMax());
	}

	public void clearUndo() {
		mUndoManager.clearData();
	}

	/**
	 * The bytes land at the cursor in order and the cursor ends just after them. The undo record
	 * deletes the same count at the old position, so an empty array records a zero-length delete.
	 */
	public void insertData(byte[] WriteData) {
		clearMark();

		ArrayList<ByteData> DataList = new ArrayList<ByteData>();

		int Position = mCursor.getPosition();

		int x;

		for (x = 0; x < WriteData.length; x++) {
			DataList.add(new ByteData(mBinaryEditConfig, WriteData[x]));
		}

		doInsertData(DataList);

		DeleteUndoData UndoData = new DeleteUndoData(Position,
				WriteData.length);

		mUndoManager.setData(UndoData);
	}

	/**
	 * Overwrite is done as a delete of the same count at the cursor followed by an insert, so it
	 * pushes up to two undo records. Near the end of the data fewer bytes are removed than
	 * inserted, which makes the data longer.
	 */
	public void writeByte(byte[] WriteData) {
		clearMark();

		deleteByte(WriteData.length);

		insertData(WriteData);
	}

	/**
	 * Nibble entry. On the sentinel, a new byte holding the value in its upper nibble is added
	 * before the sentinel (0xA gives 0xA0), and the cursor is put on it with the upper flag set.
	 * Elsewhere doWrite changes one nibble, and the old byte is saved with the nibble flag so undo
	 * can restore both.
	 */
	public void writeByte(byte WriteData) {
		clearMark();

		int CursorPosition = mCursor.getPosition();

		ByteData cd = mByteDataList.get(CursorPosition);

		if (cd instanceof EofData) {
			ByteData add = new ByteData(mBinaryEditConfig,
					(byte) (WriteData<<4));

			mByteDataList.add(mByteDataList.size() - 1, add);

			mCursor.setPosition(CursorPosition);
			mCursor.setUpperBit(true);

			DeleteUndoData UndoData = new DeleteUndoData(CursorPosition,1);

			mUndoManager.setData(UndoData);
		} else {
			boolean UpperBit = mCursor.isUpperBit();

			byte[] ByteData = new byte[1];

			ByteData[0] = doWrite(WriteData);

			WriteUndoData UndoData = new WriteUndoData(CursorPosition,UpperBit,ByteData);

			mUndoManager.setData(UndoData);
		}
	}

	public void deleteByte() {
		deleteByte(1);
	}

	/**
	 * Removes up to DeleteLength bytes from the cursor on, stopping before the sentinel. An undo
	 * record that reinserts them at the same position is pushed only when something was removed.
	 */
	public void deleteByte(int DeleteLength) {
		int CursorPosition = mCursor.getPosition();

		boolean UpperBit = mCursor.isUpperBit();

		ArrayList<ByteData> UndoList = doDeleteByte(DeleteLength);

		if (UndoList.size() > 0) {
			InsertUndoData UndoData = new InsertUndoData(CursorPosition,UndoList);
			mUndoManager.setData(UndoData);
		}
	}

	/**
	 * Backspace: removes the byte before the cursor and moves the cursor back onto its index, at
	 * the upper nibble. At position 0 nothing changes and no undo record is made.
	 */
	public void deletePreData() {
		clearMark();

		int CursorPosition = mCursor.getPosition();

		if (CursorPosition > 0) {
			ByteData DeleteData = mByteDataList.remove(CursorPosition - 1);

			if (CursorPosition > 0) {
				mCursor.setPosition(CursorPosition - 1);
				mCursor.setUpperBit(true);
			}

			ArrayList<ByteData> UndoList = new ArrayList<ByteData>();
			UndoList.add(DeleteData);

			// 削除した位置に戻す
			InsertUndoData UndoData = new InsertUndoData(CursorPosition - 1,UndoList);

			mUndoManager.setData(UndoData);
		}
	}

	/**
	 * Returns the top-left of cell Position by walking the cells from the first unhidden line. It
	 * returns null when the cell is above that line, lies on a row starting below the canvas, or
	 * is past the end of the list.
	 */
	public PointF measureXYFromPosition(int Position) {
		ByteData ByteData;
		int DrawCharMax = getDrawCharMax();
		int i;
		int Counter;

		PointF TempPoint;
		PointF ReturnPoint = null;

		TempPoint = new PointF(mDrawPoint.x, mDrawPoint.y + mCharHeight);

		Counter = 0;

		// 表示分を開始位置から表示する
		if (mDrawPoint.y < 0) {
			float CharHeight = mCharHeight;

			int TempCount = (int) (-mDrawPoint.y / CharHeight);

			Counter += DrawCharMax * TempCount;
			TempPoint.y += TempCount * CharHeight;
		}

		if (Position < Counter) {
			return null;
		}

		int LineCounter = 0;

		for (i = Counter; i < mByteDataList.size(); i++, Counter++) {
			if (i == Position) {
				ReturnPoint = new PointF(TempPoint.x, TempPoint.y);
				break;
			}

			ByteData = mByteDataList.get(i);

			TempPoint.x += ByteData.getWidth() + mSpaceWidth;

			LineCounter++;

			if (LineCounter >= DrawCharMax) {
				TempPoint.x = mDrawPoint.x;
				TempPoint.y += mCharHeight;

				LineCounter = 0;

				if (mCanvasHeight < TempPoint.y) {
					break;
				}
			}
		}

		return ReturnPoint;
	}

	/**
	 * Splits the data into print pages. Each page holds LineCount rows, except the first, which
	 * loses a row to the header, so each boundary is i * DrawCount - DrawCharMax. For example,
	 * with 16 per line, 50 lines and 2000 entries: DrawCount 800, Max 2016, Count 2, boundaries
	 * 784 and 1584. Because 100 < 2016, the sentinel index 1999 is added as the last end.
	 */
	public ArrayList<PrintTextPosition> measurePrintDraw() {
		ArrayList<PrintTextPosition> Position = new ArrayList<PrintTextPosition>();

		int DrawCharMax = getDrawCharMax();

		if (DrawCharMax > 0x10) {
			DrawCharMax = 0x10;
		}

		int i;
		int LineCount = (int) (mCanvasHeight / mBinaryEditConfig.getTextHeight());

		int Max = mByteDataList.size() + DrawCharMax;

		int Counter;

		int DrawCount = DrawCharMax * LineCount;

		int Count = Max / DrawCount;

		for (i = 1; i < Count + 1; i++) {
			Counter = (DrawCount * i) - DrawCharMax;
			Position.add(new PrintTextPosition(Counter));
		}

		if (Count * LineCount < mByteDataList.size() + DrawCharMax) {
			Position.add(new PrintTextPosition(mByteDataList.size() - 1));
		}

		return Position;
	}
	
	/**
	 * Hit test. The left half of a cell maps to the upper nibble (true) and the right half to the
	 * lower nibble. With a cell at x 100 and width 20, x 105 is upper, 115 is lower, and exactly
	 * 110 or any point in the gap hits nothing, because the tests are strict.
	 */
	public HitByteData measurePositionFromXY(float x , float y ){
		ByteData ByteData;
		HitByteData FindPosition = null;
		int DrawCharMax = getDrawCharMax();
		int i;
		int Counter;
		
		PointF TempPoint;

		TempPoint = new PointF(mDrawPoint.x, mDrawPoint.y+mCharHeight);
		
		Counter = 0;

		// 表示分を開始位置から表示する
		if (mDrawPoint.y < 0) {
			float CharHeight = mCharHeight;

			int TempCount = (int) (-mDrawPoint.y / CharHeight);

			Counter += DrawCharMax * TempCount;
			TempPoint.y += TempCount * CharHeight;
		}

		int LineCounter = 0;
		for( i = Counter; i < mByteDataList.size(); i++, Counter++ ){
			ByteData = mByteDataList.get(i);

			float width = ByteData.getWidth() / 2.0F;

			if( TempPoint.y < y && y < TempPoint.y + ByteData.getHeight() ){
				if( TempPoint.x < x && x < TempPoint.x+width  ){
			
					FindPosition = new HitByteData(i,true);
						
				} else if( TempPoint.x + width < x && x < TempPoint.x + ByteData.getWidth() ){
							
					FindPosition = new HitByteData(i,false);						
				}

				if (FindPosition != null) {
					break;
				}
			}

			TempPoint.x += ByteData.getWidth() + mSpaceWidth;
			
			LineCounter++;
			
			if (LineCounter >= DrawCharMax) {
				TempPoint.x = mDrawPoint.x;
				TempPoint.y += mCharHeight;
	
				LineCounter = 0;
	
				if(mCanvasHeight < TempPoint.y ){
					break;
				}
			}
		}

		return FindPosition;
	}

	/**
	 * Puts the cursor on the hit byte and nibble. EofEnable lets it rest on the end sentinel, as
	 * a tap does to append; a long press passes false, since the selection it starts must stay off
	 * the sentinel (as SelectMarkUiView keeps its marks). Returns true when the cursor was placed.
	 */
	public boolean changeCursorPositionFromXY(float x, float y, boolean EofEnable) {
		HitByteData Hit = measurePositionFromXY(x, y);

		if (Hit == null || (!EofEnable && getByteData(Hit.getPosition()) instanceof EofData)) {
			return false;
		}

		// Position and nibble are set together under the draw lock, so a frame never mixes the new
		// position with the old nibble.
		synchronized (this) {
			mCursor.setPosition(Hit.getPosition());
			mCursor.setUpperBit(Hit.isUpperBit());
		}
		return true;
	}

	/**
	 * Returns null when Position is out of range; the last entry is the sentinel.
	 */
	public ByteData getByteData(int Position) {
		if (Position < 0 || Position >= mByteDataList.size()) {
			return null;
		}
		return mByteDataList.get(Position);
	}

	/**
	 * Lines are clamped to the one holding the sentinel. With 40 entries and 16 per line the last
	 * line is 39 / 16 = 2, so the cursor goes to 32.
	 */
	public void goLine(int Line) {
		synchronized (this) {
			int Size = getDrawCharMax();

			if (Line < 0) {
				Line = 0;
			} else if (Line > (mByteDataList.size() - 1) / Size) {
				Line = (mByteDataList.size() - 1) / Size;
			}

			int Position = Size * Line;

			mCursor.setPosition(Position);
		}
		scrollToVisibleCursor();
	}

	private int getDrawCharMax() {
		return mBinaryEditConfig.getViewDigit();
	}

	/**
	 * Whole lines scrolled above the top: a y of -65 with lines of 20 gives 3.
	 */
	private int getHideLineCount() {
		float TopDiff = -mDrawPoint.y;

		return (int) (TopDiff / mCharHeight);
	}

	public void scrollToVisibleCursor() {
		synchronized (this) {
			if (mByteDataList.size() > 0) {
				Point Target = null;

				int HideLine = getHideLineCount();

				int DrawCharMax = getDrawCharMax();

				int VisibleLimitTop = (int) ((mCanvasHeight - mCharHeight - mDrawPoint.y) / mCharHeight);
				int CursorLine = mCursor.getPosition() / DrawCharMax;

				if (CursorLine < HideLine + 1) {
					int Pixel = (int) (CursorLine * mCharHeight);
					Target = new Point(0, (int) (-(Pixel) - mDrawPoint.y));
				} else if (VisibleLimitTop <= CursorLine) {
					int Pixel = (int) (((CursorLine + 1) * mCharHeight)
							- ((mCanvasHeight - mCharHeight) - mDrawPoint.y));
					Target = new Point(0, -(Pixel));
				}

				if (Target != null) {
					scrollTo(Target.x, Target.y);
				}

			}
		}
	}

	/**
	 * y is relative. The result is clamped to 0 at the top and, at the bottom, to (rows - rows
	 * that fit) * line height. With 1000 entries at 16 per line there are 63 rows; on a 420 px
	 * canvas with lines of 20, 20 rows fit, so y cannot go below -860. If all rows fit, the move
	 * is undone. The applied delta is returned and also moves the handles.
	 */
	public PointF scrollTo(int x, int y) {
		PointF ReturnPoint = new PointF();

		synchronized (this) {
			PointF tp = new PointF(mDrawPoint.x, mDrawPoint.y);

			tp.y += y;

			if (tp.y > 0) {
				tp.y = 0;
			} else {
				int LimitTop = (int) ((mCanvasHeight - mCharHeight) / mCharHeight);
				int Line = mByteDataList.size() / getDrawCharMax();

				if (mByteDataList.size() % getDrawCharMax() > 0) {
					Line++;
				}

				float Pixel = (Line * mCharHeight)
						- (LimitTop * mCharHeight);

				if (Pixel > 0) {
					if (tp.y < -1 * Pixel) {
						tp.y = -1 * Pixel;
					}
				} else {
					tp.y -= y;
				}
			}

			ReturnPoint.y = tp.y - mDrawPoint.y;

			mDrawPoint.y = tp.y;

			scrollToSelectMark(ReturnPoint.y);
		}

		return ReturnPoint;
	}

	/**
	 * Only the size is stored; the config argument is not read. In select mode a frame is drawn to
	 * the dummy canvas.
	 */
	public void setCanvasSize(BinaryEditConfig BinaryEditConfig,
			int Width, int Height) {
		mCanvasWidth  = Width;
		mCanvasHeight = Height;

		if (mMode == MODE.SELECT) {
			onDrawView(mDummyCanvas);
		}
	}

	/**
	 * updateConfig runs before setCanvasSize, so a draw there uses the new metrics. updateConfig
	 * also resets scroll to the top.
	 */
	public void setConfig(BinaryEditConfig BinaryEditConfig , int width , int height ){
		mBinaryEditConfig.copy(BinaryEditConfig);

		updateConfig();
		
		setCanvasSize(BinaryEditConfig, width, height);
	}

	/**
	 * Removes at the cursor index over and over, since later bytes shift down into it, and stops
	 * before the sentinel. With 10 entries, the cursor at 7 and Size 5, only indexes 7 and 8 go.
	 * Nothing is removed when the cursor is on the sentinel. Returns the removed cells in order,
	 * for undo.
	 */
	private ArrayList<ByteData> doDeleteByte(int Size) {
		ArrayList<ByteData> ReturnList = new ArrayList<ByteData>();

		int x;
		ByteData cd;
		int CursorPosition = mCursor.getPosition();

		cd = mByteDataList.get(CursorPosition);

		if (!(cd instanceof EofData)) {
			for (x = CursorPosition; x < CursorPosition + Size; x++) {
				cd = mByteDataList.get(CursorPosition);

				if (CursorPosition >= mByteDataList.size() - 1) {
					break;
				}

				ReturnList.add(cd);
				mByteDataList.remove(CursorPosition);
			}
		}
		return ReturnList;
	}

	/**
	 * In select mode this leaves selection with the cursor on the start handle and ignores size.
	 */
	public void moveLineCursor(int size) {
		if (getMode() == MODE.SELECT) {
			int Position = mSelectStartData.getPosition();

			setMode(MODE.EDIT);

			mCursor.setPosition(Position);
		} else if (size != 0) {
			int DrawCharmax = getDrawCharMax();

			mCursor.move(2 * size * DrawCharmax);
		}

		scrollToVisibleCursor();
	}

	/**
	 * Converts lines to cells. In select mode moveSelectCursor then multiplies again by the data
	 * digit count.
	 */
	public void moveSelectLineCursor(int size) {
		moveSelectCursor(size * getDrawCharMax());
	}

	/**
	 * The first call moves the cursor and then starts selection at the new position. Later calls
	 * move the cursor and grow or shrink whichever handle is nearer. Both keep the range off the
	 * sentinel.
	 */
	public void moveSelectCursor(int Distance) {
		MODE Mode = getMode();

		if (Mode != MODE.SELECT) {
			mCursor.move(Distance);
			if (mByteDataList.get(mCursor.getPosition()) instanceof EofData) {
				mCursor.move(-1);
			}

			setMode(MODE.SELECT);
		} else {
			int CurrentPosition = mCursor.getPosition();

			if (Distance != 0) {
				// Takes the previous position before moving; the handle choice below compares its
				// distance to each handle.
				mCursor.move(Distance * mBinaryEditConfig.getDataDigit());

			}

			int StartPosition = mSelectStartData.getPosition();
			int EndPosition = mSelectEndData.getPosition();
			boolean UpdateFlag = false;

			int CursorPosition = mCursor.getPosition();

			ByteData cd = mByteDataList.get(CursorPosition);

			// Steps back off the sentinel, so neither handle can end on it.
			if (cd instanceof EofData) {
				mCursor.move(-1);

				CursorPosition = mCursor.getPosition();
			}

			if (CursorPosition < StartPosition) {
				mSelectStartData.setPosition(CursorPosition);
				UpdateFlag = true;
			} else if (EndPosition < CursorPosition) {
				mSelectEndData.setPosition(CursorPosition);

				UpdateFlag = true;
			} else {
				// If the cursor is inside the range, the handle nearer the previous position
				// follows it. With Start 10, End 20, a previous position of 12 and a new one of
				// 14, StartDiff 2 is less than 8, so the start handle moves to 14. The two diffs
				// are equal only when Start == End, and then neither handle moves.
				int StartDiff = CurrentPosition - StartPosition;
				int EndDiff = CurrentPosition - EndPosition;

				if (StartDiff == EndDiff) {
				} else if (StartDiff < EndPosition - CurrentPosition) {
					mSelectStartData.setPosition(CursorPosition);
					UpdateFlag = true;
				} else {
					mSelectEndData.setPosition(CursorPosition);
					UpdateFlag = true;
				}
			}

			if (UpdateFlag) {
				updateSelect();
				scrollToVisibleCursor();
			}
		}
	}

	public MODE getMode() {
		return mMode;
	}

	/**
	 * Returns true only on a real change. Entering select creates the handles at the cursor and
	 * leaving removes them, so these calls are never repeated.
	 */
	public boolean setMode(MODE Mode) {
		boolean ReturnFlag = false;

		if (mMode != Mode) {
			mMode = Mode;

			if (mMode == MODE.SELECT) {
				startSelect();
			} else {
				stopSelect();
			}

			ReturnFlag = true;
		}

		return ReturnFlag;
	}

	/**
	 * Leaving select mode, UpFlag true puts the cursor on the start handle and false puts it back
	 * where selection began; size is ignored.
	 */
	public void moveCursor(int size, boolean UpFlag) {
		if (getMode() == MODE.SELECT) {
			int UpperStart = mSelectInitCursorPosition;
			int DownStart = UpperStart;

			if( UpFlag ){
				DownStart = mSelectStartData.getPosition();
				UpperStart = DownStart;
			}

			setMode(MODE.EDIT);

			if ( UpFlag ) {
				mCursor.setPosition(DownStart);
			} else {
				mCursor.setPosition(UpperStart);
			}
		} else {
			mCursor.move(size);
		}
		scrollToVisibleCursor();
	}

	/**
	 * Reversed or out-of-range pairs are ignored and keep the previous mark. The range may include
	 * the sentinel index.
	 */
	public void setMark(int StartPosition, int EndPosition) {
		if (StartPosition >= 0 && StartPosition < mByteDataList.size()) {
			if (EndPosition >= 0 && EndPosition < mByteDataList.size()) {
				if (StartPosition <= EndPosition) {
					mMarkData = new MarkData(StartPosition, EndPosition);
				}
			}
		}
	}

	/**
	 * The gap between cells is half a character width. The address column is digits times one cell
	 * width, and data starts one gap to its right. Scroll returns to the top.
	 */
	public void updateConfig() {
		mCharWidth  = mBinaryEditConfig.getTextWidth();
		mSpaceWidth = mCharWidth / 2;
		mCharHeight = mBinaryEditConfig.getTextHeight();

		mCursor.setPaint(mBinaryEditConfig.getCursorPaint());

		int Digit = mBinaryEditConfig.getAddressDigit();

		ByteData tempByteData = new ByteData(mBinaryEditConfig, (byte) 0);

		mAddressWidth = (tempByteData.getWidth() * Digit);

		mDrawPoint.x = mAddressWidth + mSpaceWidth;
		mDrawPoint.y = 0;
	}

	/**
	 * Used by insertData and undo; it pushes no undo record itself. The cursor ends just after the
	 * last inserted cell.
	 */
	private void doInsertData(ArrayList<ByteData> DataList) {
		clearMark();

		int CursorPosition = mCursor.getPosition();
		int i;

		// DataListをカーソル位置に挿入する
		for (i = 0; i < DataList.size(); i++) {
			ByteData cd = DataList.get(i);

			mByteDataList.add(CursorPosition, cd);
			CursorPosition++;
		}

		mCursor.setPosition(CursorPosition);
	}

	/**
	 * Removes at the cursor index until DeleteSize cells are gone or the sentinel is reached; the
	 * cursor index stays the same.
	 */
	private void doDelete(int DeleteSize){
		clearMark();

		int TempPosition = mCursor.getPosition();

		int i;

		for( i = TempPosition ; i < TempPosition + DeleteSize && TempPosition < mByteDataList.size(); i++ ){
			
			ByteData cd = mByteDataList.get(TempPosition);
			
			if( ( cd instanceof EofData ) ){
				break;
			}

			mByteDataList.remove(TempPosition);
			mCursor.setUpperBit(true);
		}
	}

	/**
	 * Replaces one nibble and returns the old byte for undo. From an old byte 0x3C with the value
	 * 0x5, writing the upper nibble gives 0x5C and writing the lower nibble gives 0x35.
	 */
	private byte doWrite(byte Data) {
		clearMark();

		int CursorPosition = mCursor.getPosition();
		ByteData ByteData = mByteDataList.get(CursorPosition);

		byte OldData = ByteData.getData();
		int WriteData = 0;
		int NoWriteData = 0;

		if (mCursor.isUpperBit()) {
			WriteData = Data<<4;
			NoWriteData = 0xf & OldData;
		} else {
			WriteData = 0xf & Data;
			NoWriteData = 0xf0 & OldData;
		}

		ByteData.setData((byte) (WriteData | (byte) NoWriteData));

		return OldData;
	}

	public void clearMark() {
		mMarkData = null;
	}

	public int getCursorPosition(){
		return mCursor.getPosition();
	}

	/**
	 * Any position up to the sentinel index is accepted; positions at or past the list size are
	 * ignored.
	 */
	public void setCursorPosition(int Position ){
		if( Position < mByteDataList.size() ){
			mCursor.setPosition(Position);
			
			scrollToVisibleCursor();
		}
	}

	/**
	 * The result and progress maximum both leave out the sentinel; onProgress gets the index of
	 * each copied byte.
	 */
	public byte[] getBinaryData(ProgressListener ProgressListener) {
		if (ProgressListener == null) {
			ProgressListener = mDummyProgressListener;
		}

		ProgressListener.onStart(mByteDataList.size() - 1);

		byte[] Data = new byte[mByteDataList.size() - 1];

		int i;

		for (i = 0; i < mByteDataList.size() - 1; i++) {
			Data[i] = mByteDataList.get(i).getData();
			ProgressListener.onProgress(i);
		}

		ProgressListener.onStop();

		return Data;
	}

	/**
	 * The list is cleared under the draw lock and the sentinel is appended at the end on every
	 * path, even after OutOfMemoryError empties the list. Null data reports a single progress
	 * step.
	 */
	public void setBinaryData(byte[] Data, ProgressListener ProgressListener ) {
		if (ProgressListener == null) {
			ProgressListener = mDummyProgressListener;
		}

		synchronized (this) {
			mByteDataList.clear();		
		}

		if( Data != null ){
			ProgressListener.onStart(Data.length);

			int i;

			try {
				for (i = 0; i < Data.length; i++) {
					ByteData bd = new ByteData(mBinaryEditConfig,
							Data[i]);
	
					mByteDataList.add(bd);
					ProgressListener.onProgress(i);
				}
	
			} catch (OutOfMemoryError e) {
				mByteDataList.clear();
	
				ProgressListener.onError(e);
			}
	
			ProgressListener.onStop();
		} else {
			ProgressListener.onStart( 1 );
			ProgressListener.onProgress( 1 );
			ProgressListener.onStop();
		}

		mByteDataList.add(new EofData(mBinaryEditConfig));
	}

	/**
	 * Takes one record and applies it. InsertUndoData reinserts the saved cells, and
	 * DeleteUndoData removes the recorded count. WriteUndoData swaps the saved bytes back in, then
	 * restores the cursor position and nibble. No redo record is made.
	 */
	public void undo() {
		BaseUndoData UndoData = mUndoManager.getData();

		if (UndoData != null) {
			int UndoPosition = UndoData.getPosition();

			if (UndoData instanceof InsertUndoData) {
				mCursor.setPosition(UndoPosition);
				doInsertData(((InsertUndoData) UndoData).getDataList());
			} else if (UndoData instanceof DeleteUndoData) {
				mCursor.setPosition(UndoPosition);
				doDelete(((DeleteUndoData) UndoData).getDeleteSize());
			}

			if (UndoData instanceof WriteUndoData) {
				mCursor.setPosition(UndoPosition);

				WriteUndoData wud = (WriteUndoData) UndoData;

				byte[] ByteData = wud.getData();
				boolean UppderBit = wud.isUpperBit();

				doDelete(ByteData.length);

				ArrayList<ByteData> TempList = new ArrayList<ByteData>();

				int i;

				for (i = 0; i < ByteData.length; i++) {
					ByteData bd = new ByteData(mBinaryEditConfig,
							ByteData[i]);

					TempList.add(bd);
				}

				doInsertData(TempList);

				mCursor.setPosition(UndoPosition);
				mCursor.setUpperBit(UppderBit);
			}
		}
	}

	/**
	 * 全選択。Selects every byte, 0 up to the last one before the sentinel, with the cursor on the
	 * last byte. Nothing happens when there are no bytes.
	 */
	public void allSelect() {
		int Last = mByteDataList.size() - 2;

		if (Last >= 0) {
			// startSelect measures the cursor cell, so the cursor is brought on screen first.
			mCursor.setPosition(Last);
			scrollToVisibleCursor();

			setMode(MODE.SELECT);

			mSelectStartData.setPosition(0);
			mSelectEndData.setPosition(Last);

			// Handles are placed from grid arithmetic, which still works when byte 0 is scrolled
			// off the top.
			setSelectPosition(measureByteRectPoint(0), measureByteRectPoint(Last));
		}
	}

	/**
	 * Sixteen cells, 0x00 to 0x0F, one per possible header column up to the 0x10 cap.
	 */
	private void createOffsetData() {
		int x;

		for (x = 0; x < 0x10; x++) {
			ByteData bd = new ByteData(mBinaryEditConfig, (byte) x);
			mOffsetList.add(bd);
		}
	}

	/*
	 * ********************************************************** #関数	startSelect 処理	選択を開始する。カーソルに座標にして選択画面を表示する。 引数	なし 戻り値	なし
	 * **********************************************************
	 */
	public void startSelect() {
		if (mSelectMode == false) {
			mSelectInitCursorPosition = mCursor.getPosition();

			mSelectMode = true;

			mSelectStartData = new SelectMarkUiView(this,
					mSelectInitCursorPosition);
			mSelectStartData.setBitmap(mBinaryEditConfig
					.getSelectStart());
			// The start handle's anchor is its bottom centre, so it sits above the cell. The end
			// handle's anchor is its top centre, so it hangs below.
			mSelectStartData.setOffset(new PointF(mSelectStartData.getWidth() / 2,mSelectStartData.getHeight()));

			addChild(mSelectStartData);

			mSelectEndData = new SelectMarkUiView(
					this, mSelectInitCursorPosition);
			mSelectEndData
					.setBitmap(mBinaryEditConfig.getSelectEnd());
			mSelectEndData.setOffset(new PointF(mSelectEndData.getWidth() / 2,
					0));
			addChild(mSelectEndData);

			RectF TempRect = measureByteRectPoint(mSelectInitCursorPosition);

			setSelectPosition(TempRect , TempRect);
		}
	}
	
	public void stopSelect(){
		if (mSelectMode) {
			removeChild(mSelectStartData);
			removeChild(mSelectEndData);

			mSelectStartData = null;
			mSelectEndData = null;

			mSelectMode = false;
		}
	}

	public void updateSelect() {
		RectF StartRect = measureByteRectPoint(mSelectStartData.getPosition());
		RectF EndRect   = measureByteRectPoint(mSelectEndData.getPosition());

		setSelectPosition(StartRect, EndRect);
	}

	/**
	 * The start handle is centred on the cell's left edge with its bottom at the cell's top. The
	 * end handle is centred on the cell's right edge with its top at the cell's bottom.
	 */
	private void setSelectPosition(RectF StartRect, RectF EndRect) {
		mSelectStartData.setX((int) (StartRect.left - mSelectStartData.getWidth() / 2));
		mSelectStartData.setY((int) (StartRect.top - mSelectStartData.getHeight()));

		mSelectEndData.setX((int) (EndRect.right - mSelectEndData.getWidth() / 2));
		mSelectEndData.setY((int) EndRect.bottom);
	}		


	/**
	 * The cell rect from the grid arithmetic of measureXYFromPosition, which also holds for cells
	 * scrolled off screen, where measureXYFromPosition returns null.
	 */
	private RectF measureByteRectPoint(int Position) {
		ByteData Data   = mByteDataList.get(Position);
		int DrawCharMax = getDrawCharMax();
		// For Position 35 at 16 per line this is column 3 and row 2, so y is mDrawPoint.y plus
		// three line heights, counting the header line.
		float x = mDrawPoint.x + (Position % DrawCharMax) * (Data.getWidth() + mSpaceWidth);
		float y = mDrawPoint.y + mCharHeight + (Position / DrawCharMax) * mCharHeight;

		return new RectF(x, y, x + Data.getWidth(), y + Data.getHeight());
	}

	/**
	 * The handles are children in view coordinates, so they move by the same delta that scrollTo
	 * applied to the rows.
	 */
	private void scrollToSelectMark(float Scroll) {
		if (mSelectStartData != null) {
			mSelectStartData.addY((int) Scroll);
		}

		if (mSelectEndData != null) {
			mSelectEndData.addY((int) Scroll);
		}
	}

	/**
	 * Copies the inclusive range between the handles in select mode; in edit mode the result is
	 * null.
	 */
	public byte[] copy() {
		byte[] ReturnByte = null;

		if (mMode == MODE.SELECT) {
			int Start = mSelectStartData.getPosition();
			int End   = mSelectEndData.getPosition();

			ByteData data;

			ReturnByte = new byte[End-Start+1];

			int i;			

			for( i = Start; i <= End; i++ ){
				data = mByteDataList.get(i);
				ReturnByte[i-Start] = data.getData();
			}
		}

		return ReturnByte;
	}

	public void goBeginOfLine() {
		synchronized (this) {
			int Digit = getDrawCharMax();

			int Line = mCursor.getPosition() / Digit;

			mCursor.setPosition(Line * Digit);
		}

		scrollToVisibleCursor();
	}

	public void goEndOfLine() {
		synchronized (this) {
			int Digit = getDrawCharMax();

			int Line = mCursor.getPosition() / Digit;

			// On the last line the end is clamped to the sentinel index.
			mCursor.setPosition(Math.min((Line + 1) * Digit - 1, mByteDataList.size() - 1));
		}

		scrollToVisibleCursor();
	}

	public void goEndOfFile() {
		synchronized (this) {
			int Size = mByteDataList.size() - 1;

			// Guards an empty list, so the cursor is never set to -1.
			if (Size < 0) Size = 0;

			mCursor.setPosition(Size);
		}

		scrollToVisibleCursor();

	}

	/**
	 * FromBegin true treats Offset as an absolute position. Otherwise Offset is relative to the
	 * cursor. The result is clamped to 0 up to the sentinel index.
	 */
	public void goOffset(boolean FromBegin , int Offset) {
		synchronized (this) {
			int TargetPosition = 0;

			if (!FromBegin) {
				TargetPosition = mCursor.getPosition();
			}

			TargetPosition += Offset;

			if (TargetPosition >= 0) {
				if( TargetPosition >= mByteDataList.size() ){
					TargetPosition = mByteDataList.size() - 1;
				}
			} else {
				TargetPosition = 0;
			}

			mCursor.setPosition(TargetPosition);
		}

		scrollToVisibleCursor();
	}

	public void goBeginOfFile() {
		synchronized (this) {
			mCursor.setPosition(0);
		}

		scrollToVisibleCursor();
	}

	/**
	 * Scans forward from StartPosition for the first exact match. Counter + Length < size keeps a
	 * match inside the bytes before the sentinel: with 10 entries and a length of 3, the last
	 * start tried is 6. Returns -1 when nothing matches.
	 */
	public int findData(byte[] Data , int StartPosition ) {
		int Length = Data.length;
		int Counter = StartPosition;

		int i;
		
		int ReturnValue = -1;
		
		while( Counter + Length < mByteDataList.size() ){
			for( i = 0; i < Length; i++ ){
				ByteData cd = mByteDataList.get(i+Counter);
				
				if( cd.getData() != Data[i] ){
					break;
				}
			}
			
			if( i == Length ){
				ReturnValue = Counter;
				break;
			}
			
			Counter++;
		}
		
		return ReturnValue;
	}
	
	public byte[] cut(){
		if( getMode() == MODE.SELECT ){
			ArrayList<ByteData> CutDataList = new ArrayList<ByteData>();
			
			int StartPosition = mSelectStartData.getPosition();
			int EndPosition   = mSelectEndData.getPosition();
			
			int i;
			
			ByteData TempData;
			
			// Removing at StartPosition each time pulls the next selected cell into that index;
			// the loop runs once per cell of the inclusive range.
			for( i = StartPosition; i <= EndPosition; i++ ){
				TempData = mByteDataList.remove(StartPosition);
				CutDataList.add(TempData);
			}
			
			mCursor.setPosition(StartPosition);
			mCursor.setUpperBit(true);
			
			InsertUndoData UndoData = new InsertUndoData(StartPosition,CutDataList);
			
			mUndoManager.setData(UndoData);
		}
		
		return null;
	}
	
	/**
	 * Number of records held by the UndoManager.
	 */
	public int undoCount(){
		return mUndoManager.getSize();
	}
}
