package com.zaltefen.config.peldario.beacon.config;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Android's PDF writer (native in the platform, absent under Robolectric): keeps the pages'
 * sizes and writes a PDF with one empty page of each size.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<int[]> mPages = new ArrayList<>();
    private static ShadowPdfDocument sCurrent;
    private static final List<android.graphics.Canvas> sHandleOwners = new ArrayList<>();

    @Implementation
    protected long nativeCreateDocument() {
        sCurrent = this;
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        sCurrent.mPages.add(new int[]{width, height});
        // The page's canvas takes over the handle of a canvas the graphics layer made; that canvas
        // is kept, so only the page's canvas frees the handle (native graphics).
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        sHandleOwners.add(canvas);
        return canvas.getNativeCanvasWrapper();
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < mPages.size(); i++) {
            kids.append(3 + i).append(" 0 R ");
        }
        pdf.append("1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        pdf.append("2 0 obj << /Type /Pages /Count ").append(mPages.size()).append(" /Kids [").append(kids).append("] >> endobj\n");
        for (int i = 0; i < mPages.size(); i++) {
            pdf.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(mPages.get(i)[0]).append(' ').append(mPages.get(i)[1]).append("] >> endobj\n");
        }
        pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
