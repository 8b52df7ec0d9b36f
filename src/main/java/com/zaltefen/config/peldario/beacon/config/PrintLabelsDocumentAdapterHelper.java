package com.zaltefen.config.peldario.beacon.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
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
 * Print adapter that lays out every Document's bitmap as a cut-out label on one PDF page, each
 * with a dashed border and a scissors mark.
 */
public class PrintLabelsDocumentAdapterHelper extends PrintDocumentAdapter {
    /**
     * Gap in PDF points (1/72 inch) around the page edge and between labels; 28 pt is about 10 mm.
     */
    private static final int MARGIN = 28; // Définir une marge autour de l'image

    private Context context;
    private int pageWidth, pageHeight;
    private PrintedPdfDocument pdfDocument;
    private ArrayList<Document> documents;

    public PrintLabelsDocumentAdapterHelper(Context context, ArrayList<Document> documents) {
        this.context = context;
        this.documents = documents;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
        // A new PDF is built on every layout pass. onWrite needs this object, so onLayout must run
        // before each onWrite.
        pdfDocument = new PrintedPdfDocument(context, newAttributes);

        // Obtenir les dimensions de la page à partir des attributs
        pageWidth = newAttributes.getMediaSize().getWidthMils() * 72 / 1000;
        // Mils are scaled to points before dividing, so fractions of an inch count: A4 at 8268
        // mils gives 595 points.
        pageHeight = newAttributes.getMediaSize().getHeightMils() * 72 / 1000;

        // Informer le système que la mise en page est terminée
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // Always one page, whatever the number of documents; labels that do not fit are dropped.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_output.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(1)
                .build();

        // true tells the framework the content changed, so it asks for a fresh write.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        // Page 0 is always started and finished, so a range without it yields a blank page.
        PdfDocument.Page page = pdfDocument.startPage(0);

        // Vérifiez si la plage de pages contient la page 1 (index 0)
        if (containsPage(pages, 0)) {
            // Ajouter toutes les images à la page
            renderAllBitmapsToPage(page.getCanvas(), documents);
        }

        pdfDocument.finishPage(page);

        try {
            // Writing, closing and nulling happen once per onLayout, so a second write without a
            // new layout has no document.
            pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            pdfDocument.close();
            pdfDocument = null;
        }
        callback.onWriteFinished(pages);
    }

    private boolean containsPage(PageRange[] pageRanges, int pageIndex) {
        for (PageRange pageRange : pageRanges) {
            // PageRange bounds are inclusive at both ends.
            if (pageRange.getStart() <= pageIndex && pageRange.getEnd() >= pageIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills columns top to bottom, then moves right by the widest label of the column plus the margin. Documents
     * without a bitmap are skipped.
     */
    private void renderAllBitmapsToPage(Canvas canvas, ArrayList<Document> bitmaps) {
        // Calculer la zone de dessin avec la marge
        int drawingWidth = pageWidth - 2 * MARGIN;
        int drawingHeight = pageHeight - 2 * MARGIN;

        Paint paint = new Paint();
        int x = MARGIN;
        int y = MARGIN;
        int columnWidth = 0;

        for (Document doc : bitmaps) {
            Bitmap bitmap = doc.getDocument();
            if (bitmap == null) continue; // Ignorer les objets null

            Rect outRect = calculateRectForImage(bitmap, x, y, drawingWidth, drawingHeight);

            // The label would run past the drawing height, so it starts a new column at the top.
            if (y + outRect.height() + MARGIN > drawingHeight) {
                x += columnWidth + MARGIN;
                y = MARGIN;
                columnWidth = 0;

                // No room for another column; this label and all later ones are not drawn.
                if (x + outRect.width() + MARGIN > drawingWidth) {
                    // Plus d'espace disponible
                    break;
                }

                // Recalculer le rectangle pour la nouvelle position
                outRect = calculateRectForImage(bitmap, x, y, drawingWidth, drawingHeight);
            }

            canvas.drawBitmap(bitmap, null, outRect, paint);
            drawDashedBorder(canvas, outRect); // Dessiner la bordure pointillée
            drawSimpleScissorsIcon(canvas, outRect); // Dessiner l'icône des ciseaux

            // Next label starts one label height plus the margin lower.
            y += outRect.height() + MARGIN;
            columnWidth = Math.max(columnWidth, outRect.width());
        }
    }

    /**
     * Scales the bitmap to fit a 50 x 24 mm box and keeps its aspect ratio. The box ratio is about
     * 2.083. A 200x100 bitmap (ratio 2.0) is height-bound: 68.03 high, 136.06 wide, giving a
     * 136x68 Rect at (x, y).
     */
    private Rect calculateRectForImage(Bitmap bitmap, int x, int y, int drawingWidth, int drawingHeight) {
        // Définir la taille maximale souhaitée pour l'image
        double maxWidth = 141.73236; // 50 mm en points PDF
        double maxHeight = 68.03153280000001; // 24 mm en points PDF

        double bitmapAspectRatio = (double) bitmap.getWidth() / bitmap.getHeight();
        double maxAspectRatio = maxWidth / maxHeight;

        double scaledWidth, scaledHeight;

        // Wider than the box: width is the limit. Otherwise height is the limit.
        if (bitmapAspectRatio > maxAspectRatio) {
            // L'image est plus large que ce que nous voulons maintenir l'aspect ratio
            scaledWidth = maxWidth;
            scaledHeight = maxWidth / bitmapAspectRatio;
        } else {
            // L'image est plus haute que ce que nous voulons maintenir l'aspect ratio
            scaledHeight = maxHeight;
            scaledWidth = maxHeight * bitmapAspectRatio;
        }

        // Créer le rectangle de dessin avec les nouvelles dimensions
        return new Rect(x, y, (int) scaledWidth + x, (int) scaledHeight + y);
    }


    private void drawDashedBorder(Canvas canvas, Rect rect) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        paint.setPathEffect(new DashPathEffect(new float[]{3, 3}, 0));

        // Créez un chemin en utilisant les coordonnées du rectangle
        Path path = new Path();
        path.addRect(new RectF(rect), Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
    /**
     * Draws a small scissors mark just above and to the left of the label, sized 15% of its
     * shorter side. A 136x68 label gives a 10.2 pt icon with 2.55 pt blade circles.
     */
    private void drawSimpleScissorsIcon(Canvas canvas, Rect rect) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);

        // Calculer la longueur de la coupe
        float cutLength = Math.min(rect.width(), rect.height()) * 0.15f;

        // Calculer les positions pour l'icône des ciseaux
        float topLeftX = rect.left - cutLength;
        float topLeftY = rect.top - cutLength;

        canvas.save(); // Sauvegarder l'état du canvas avant la rotation
        // Rotates about the icon's centre so the mark turns in place. save/restore keeps the
        // rotation off later drawing.
        canvas.rotate(-90, topLeftX + cutLength * 0.5f, topLeftY + cutLength * 0.5f); // Tourner le canvas de 90° dans le sens antihoraire

        // Dessiner les lames des ciseaux
        float radius = cutLength * 0.25f; // Rayon des cercles représentant les lames
        canvas.drawCircle(topLeftX + radius, topLeftY + radius, radius, paint);
        canvas.drawCircle(topLeftX + cutLength * 0.75f, topLeftY + radius, radius, paint);

        // Dessiner les manches des ciseaux
        Path path = new Path();
        path.moveTo(topLeftX + radius + radius * (float) Math.cos(Math.PI / 4), topLeftY + radius + radius * (float) Math.sin(Math.PI / 4));
        path.lineTo(topLeftX + cutLength, topLeftY + cutLength);
        canvas.drawPath(path, paint);

        // The same Path object is reused, so this second drawPath strokes the first handle again
        // along with the second.
        path.moveTo(topLeftX + cutLength * 0.75f - radius * (float) Math.cos(Math.PI / 4), topLeftY + radius + radius * (float) Math.sin(Math.PI / 4));
        path.lineTo(topLeftX, topLeftY + cutLength);
        canvas.drawPath(path, paint);

        canvas.restore(); // Restaurer l'état du canvas avant la rotation
    }
}
