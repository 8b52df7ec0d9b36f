/*
 * Stands in for Android's PrintManager under Robolectric. Each print call drives the given
 * PrintDocumentAdapter through start, layout, write and finish on an A4 page. It captures the
 * written bytes from a temporary file and records the job name and those bytes in two static lists
 * that tests read afterwards.
 */
package com.zaltefen.config.peldario.beacon.config;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Android's print spooler (a system service, absent under Robolectric): lays out and writes each
 * job on A4 at once, as the print dialog's preview does, and keeps the job names and documents.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    /**
     * Static, so entries pile up across every print call in the run. A name and its document are
     * appended together, so the same index in both lists refers to the same job.
     */
    public static final List<String> sJobs = new ArrayList<>();
    public static final List<byte[]> sDocuments = new ArrayList<>();

    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) throws Exception {
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        // The adapter writes through this file's descriptor, and the bytes are read back only
        // after the try block has closed the stream.
        File file = File.createTempFile("print", ".pdf");
        adapter.onStart();
        // The layout and write callbacks ignore their results, so the file is read as soon as
        // onWrite returns.
        adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
            }
        }, new Bundle());
        try (FileOutputStream out = new FileOutputStream(file)) {
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, new ParcelFileDescriptor(out.getFD()), new CancellationSignal(),
                    new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                        }
                    });
        }
        adapter.onFinish();
        sJobs.add(name);
        sDocuments.add(Files.readAllBytes(file.toPath()));
        // Callers get null, not a PrintJob.
        return null;
    }
}
