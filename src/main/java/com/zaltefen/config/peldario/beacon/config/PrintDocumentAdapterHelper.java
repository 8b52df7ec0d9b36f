package com.zaltefen.config.peldario.beacon.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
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

import peldario.com.oceansignalsdk.datastructures.documentation.document.Document;

/**
 * Prints each Document's bitmap as its own PDF page. Page size in points equals the bitmap's pixel
 * size, and the bitmap is drawn unscaled at the top left, so the requested media size does not set
 * the page size.
 */
public class PrintDocumentAdapterHelper extends PrintDocumentAdapter {
    Context mContext;

    PrintedPdfDocument mPdfDocument;

    ArrayList<Document> mDocuments;

    public PrintDocumentAdapterHelper(Context context, ArrayList<Document> documents) {
        mContext = context;
        mDocuments = documents;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The page count is the number of documents, so an empty list fails layout. onLayout must run
     * before each onWrite, because onWrite closes and clears mPdfDocument.
     */
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle metadata) {

        // Create a new PdfDocument with the requested page attributes
        mPdfDocument = new PrintedPdfDocument(mContext, newAttributes);

        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // Compute the expected number of printed pages
        int pages = computePageCount(newAttributes);

        if (pages > 0) {
            // Return print information to print framework
            PrintDocumentInfo info = new PrintDocumentInfo
                    .Builder("print_output.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pages)
                    .build();
            // Content layout reflow is complete
            callback.onLayoutFinished(info, true);
        } else {
            // Otherwise report an error to the print framework
            callback.onLayoutFailed("Page count calculation failed.");
        }
    }

    /**
     * pageRanges is ignored: every document is written and ALL_PAGES is reported.
     */
    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // Iterate over each document, writing one page per document.
        for (int i = 0; i < mDocuments.size(); i++) {

            // Create a page description
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                    mDocuments.get(i).getDocument().getWidth(), mDocuments.get(i).getDocument().getHeight(), i).create();

            // Create a new page with the specified page attributes
            PdfDocument.Page page = mPdfDocument.startPage(pageInfo);

            // Check for cancellation
            if (cancellationSignal.isCanceled()) {
                // Cancellation is checked once per page, after startPage. The document is closed
                // and cleared before returning.
                callback.onWriteCancelled();
                mPdfDocument.finishPage(page);
                mPdfDocument.close();
                mPdfDocument = null;
                return;
            }

            // Draw page content for printing
            drawPage(page, mDocuments.get(i).getDocument());

            // Rendering is complete, so page can be finalized.
            mPdfDocument.finishPage(page);

        }

        // Write PDF document to file
        try {
            // The finally block closes the document on both success and failure. onWriteFinished
            // is reached only after a successful write.
            mPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            mPdfDocument.close();
            mPdfDocument = null;
        }
        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    private int computePageCount(PrintAttributes printAttributes) {
        return mDocuments.size();
    }

    private void drawPage(PdfDocument.Page page, Bitmap document) {
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        canvas.drawBitmap(document, 0, 0, paint);
    }
}
