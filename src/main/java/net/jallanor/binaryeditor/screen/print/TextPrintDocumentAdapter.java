/*
 * Prints the binary editor's data as a PDF through the Android print framework. The constructor
 * loads the data into an off-screen UiBinaryEditView that has its own cloned, print-styled config,
 * so the editor on screen keeps its settings. onLayout sizes that view to the page, measures where
 * each page's text ends and reports the page count. onWrite then draws each requested page from
 * the previous page's end to its own and writes the PDF to the destination. The PrintedPdfDocument
 * is shared by both callbacks: onLayout creates it, and onWrite closes and clears it when done.
 */
package net.jallanor.binaryeditor.screen.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.jallanor.binaryeditor.R;
import net.jallanor.binaryeditor.screen.BinaryFileData;
import net.jallanor.binaryeditor.util.PreferenceDataUtil;
import net.jallanor.binaryeditor.view.BinaryEditConfig;
import net.jallanor.binaryeditor.view.PrintTextPosition;
import net.jallanor.binaryeditor.view.UiBinaryEditView;
import net.jallanor.fileexplore.lib.FileEx;
import net.jallanor.util.util.DpDx;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class TextPrintDocumentAdapter extends PrintDocumentAdapter {
    private Context mContext;
    private BinaryFileData mBinaryFileData;
    private PreferenceDataUtil mPreferenceDataUtil;
    private DpDx mDpDx;
    private BinaryEditConfig mBinaryEditConfig;
    private UiBinaryEditView mUiBinaryEditView;

    private ArrayList<PrintTextPosition> mPrintLineList;
    private PrintedPdfDocument mPdfDocument;
    private PrintAttributes mPrintAttributes;

    public TextPrintDocumentAdapter(Context context, BinaryFileData binaryFileData) {
        mContext = context;
        mBinaryFileData = binaryFileData;

        mPreferenceDataUtil = new PreferenceDataUtil(mContext);
        mDpDx = new DpDx(mContext);

        // Takes the editor view's current bytes; they are set into the separate print view at the
        // end of the constructor.
        byte[] bData = mBinaryFileData.getBinaryEditView().getBinaryData(null);
        Paint dataPaint = mBinaryFileData.getBinaryEditView().getBinaryEditConfig().getAddressPaint();
        int backColor = Color.WHITE;
        if (dataPaint != null) {
            backColor = dataPaint.getColor();
        }
        // Cloned so the black text and resized font below apply only to printing, not to the
        // visible editor.
        mBinaryEditConfig = mBinaryFileData.getBinaryEditView().getBinaryEditConfig().clone();
        mBinaryEditConfig.setTextColor(Color.BLACK);
        mBinaryEditConfig.setTextSize(mDpDx.dxToDp((int)mBinaryEditConfig.getTextWidth()));
        // The editor's draw padding, converted with dxToDp, becomes an equal border on all four
        // sides of the print view.
        int borderWidth = mDpDx.dxToDp(mBinaryFileData.getBinaryEditView().getDrawPadding());
        mUiBinaryEditView = new UiBinaryEditView(
                mBinaryEditConfig,
                new Rect(borderWidth,borderWidth,borderWidth,borderWidth));
        mUiBinaryEditView.setBinaryData(bData, null);
    }

    /**
     * Tells whether a zero-based page index lies in any requested range, with start and end both
     * inclusive; for ranges 0-2 and 5-5, page 5 gives true and page 3 gives false, and an empty
     * array gives false.
     */
    private boolean containsPage(PageRange[] pages, int page) {
        boolean contains = false;
        for (int i = 0; i<pages.length; i++) {
            if ((pages[i].getStart() <= page) && (page <= pages[i].getEnd())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle metadata) {

        // Kept so onWrite can build a document again when it runs without one.
        mPrintAttributes = newAttributes;
        mPdfDocument = new PrintedPdfDocument(mContext, newAttributes);

        int pdfDocumentWidth = mPdfDocument.getPageWidth();
        int pdfDocumentHeight = mPdfDocument.getPageHeight();

        // Order matters: the canvas takes the page size first, then the font size is derived from
        // the page width, and updateConfig runs before measurePrintDraw, so the measurement uses
        // the print settings.
        mUiBinaryEditView.setCanvasSize(mBinaryEditConfig, pdfDocumentWidth, pdfDocumentHeight);
        mBinaryEditConfig.calculationFontSize(pdfDocumentWidth);
        mUiBinaryEditView.updateConfig();

        // Holds one entry per page, each the text position where that page ends; the list size
        // becomes the page count, and onWrite draws between consecutive entries.
        mPrintLineList = mUiBinaryEditView.measurePrintDraw();

        // Cancellation is checked only after the measuring is done, so a cancelled layout still
        // pays for the full measurement.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // Used as the PDF name when the file info has no FileEx; otherwise the file's name is
        // used, with ".pdf" appended below.
        String documentName = mContext.getString(R.string.dialog_window_no_name);
        FileEx fileEx = mBinaryFileData.getFileInfo().getFileEx();
        if (fileEx != null) {
            documentName = fileEx.getName();
        }

        PrintDocumentInfo info = new PrintDocumentInfo
                .Builder(documentName + ".pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(mPrintLineList.size())
                .build();

        // Reports the content as changed on every layout, even when the attributes are unchanged.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(final PageRange[] pages,
                        final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {
        // Without a document from onLayout, a new one is made from the last layout's attributes.
        if (mPdfDocument == null) {
            mPdfDocument = new PrintedPdfDocument(mContext, mPrintAttributes);
        }


        // Holds the start position of the page being drawn; it begins at 0 and is moved to each
        // page's end, drawn or not.
        PrintTextPosition textPos = new PrintTextPosition(0);
        for (int i=0; i<mPrintLineList.size(); i++) {
            PrintTextPosition pos = mPrintLineList.get(i);
            // Cancellation is checked only before drawing a requested page; on cancel the document
            // is closed and cleared, just as after a finished write.
            if (containsPage(pages, i)) {
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    mPdfDocument.close();
                    mPdfDocument = null;
                    return;
                }

                // The page number passed is the index in mPrintLineList, so a page keeps its place
                // in the whole document even when only some pages are requested.
                PdfDocument.Page page = mPdfDocument.startPage(i);

                // With page ends of 100 and 250, page 1 is drawn from position 100 up to 250.
                mUiBinaryEditView.onPrintDraw(page.getCanvas(), textPos, pos);

                mPdfDocument.finishPage(page);
            }
            textPos.setPosition(pos.getPosition());
        }

        try {
            mPdfDocument.writeTo(
                    new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            // The failure callback gets the exception text, and the finally block still closes and
            // clears the document before the method returns, so onWriteFinished is not reached.
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // The document is closed and cleared on both success and failure, so the next write
            // makes a fresh one.
            mPdfDocument.close();
            mPdfDocument = null;
        }

        // Reports the requested pages as written.
        callback.onWriteFinished(pages);
    }
}
