package com.zaltefen.config.peldario.beacon.config;

import EvmeMex.datastructures.beacon.BeaconRegistrationDetails;
import EvmeMex.datastructures.documentation.markup.Boxes;
import EvmeMex.datastructures.documentation.markup.CheckBox;
import EvmeMex.datastructures.documentation.markup.DocumentationMarkup;
import EvmeMex.datastructures.documentation.markup.FormFieldType;
import EvmeMex.datastructures.documentation.markup.MultiBoxes;
import EvmeMex.datastructures.documentation.markup.MultiLinePosition;
import EvmeMex.datastructures.documentation.markup.MultiText;
import EvmeMex.datastructures.documentation.markup.Position;
import EvmeMex.datastructures.documentation.markup.SingleText;
import EvmeMex.datastructures.documentation.markup.WhiteOut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;

import androidx.exifinterface.media.ExifInterface;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.beacon.config.fragments.DocumentationGenerator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import peldario.com.oceansignalsdk.datastructures.documentation.document.Document;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

/**
 * Builds label pages for a beacon. Each page is a bitmap from a raw resource plus overlay markup,
 * stored as JSON in that image's EXIF image description. ACTIVE_FONT_SIZE is instance state set by
 * getTypeApprovalLabel, so a reused LabelHelper keeps the last value.
 */
public class LabelHelper {

    private final Context mContext;
    private final int SBM_FONT_SIZE = 35;
    private final int DEFAULT_FONT_SIZE = 75;
    /**
     * Reference side length that the font size is scaled against in getTypeApprovalLabel. A page
     * whose measured side is exactly 2301 keeps ACTIVE_FONT_SIZE unchanged.
     */
    private final int DEFAULT_LABEL_WIDTH = 2301;
    private final int EPIRB_DEFAULT_FONT_SIZE = 85;
    /**
     * Starts at 75, but every product case in getTypeApprovalLabel sets it to 85. An unmatched
     * product name leaves whatever value the previous call set.
     */
    private int ACTIVE_FONT_SIZE = DEFAULT_FONT_SIZE;
    public LabelHelper(Context pContext) {
        mContext = pContext;
    }

    /**
     * Function to get documentation markup object from input stream
     * @param is the image input stream used to access documentation markup
     * @param gson the gson instance used to parse the markup
     * @return documentation markup object
     */
    private DocumentationMarkup getDocumentationMarkup(InputStream is, Gson gson) {
        // Precondition: getImage has already read this same stream to the end. reset rewinds it so
        // ExifInterface starts at the beginning, which relies on the stream supporting reset.
        try {
            //Reset stream for 2nd reading
            is.reset();
            ExifInterface exifInterface = new ExifInterface(is);
            String imageInfoJson = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);

            // Returns null when the image has no description tag. Malformed JSON is not caught
            // here and reaches the caller as a Gson runtime exception.
            return
                    imageInfoJson != null
                            ? gson.fromJson(imageInfoJson, DocumentationMarkup.class)
                            : null;
        } catch (IOException e) {
            // An IOException from reset or EXIF parsing gives a page with null markup instead of
            // failing.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gets the image from raw input stream
     * @param is raw input stream
     * @return Bitmap
     */
    private Bitmap getImage(InputStream is) {
        // BitmapFactory returns null for bytes it cannot decode. Both null paths pass a null image
        // on to Document.
        return is != null ? BitmapFactory.decodeStream(is) : null;
    }

    /**
     * Builds a document from the stream's bitmap and markup, then closes the stream
     * @param is raw input stream
     * @param gson the gson instance used to parse the markup
     * @return the document
     */
    private Document loadDocument(InputStream is, Gson gson) throws IOException {
        try {
            return new Document(getImage(is), getDocumentationMarkup(is, gson));
        } finally {
            is.close();
        }
    }

    /**
     * Function for getting the resource file of a user manual document based on product name.
     * @param productName the product name associated with the beacon.
     * @param countryCode the country code associated with the beacon.
     * @param beaconRegistrationDetails the beacon registration information which includes beacon specific data.
     * @return the list of user manual document bitmaps and markup to be used with the beacon.
     * @throws Exception if error occurs generating the user manual label.
     */
    public ArrayList<Document> getTypeApprovalLabel(String productName, int countryCode, BeaconRegistrationDetails beaconRegistrationDetails)
            throws Exception {

        // Markup fields and positions are polymorphic. A JSON entry naming a subtype that is not
        // registered here fails to parse. getSbmLabel builds the same factories, so a new subtype
        // has to be added in both places.
        RuntimeTypeAdapterFactory<FormFieldType> formFieldFactory = RuntimeTypeAdapterFactory
                .of(FormFieldType.class)
                .registerSubtype(SingleText.class)
                .registerSubtype(Boxes.class)
                .registerSubtype(CheckBox.class)
                .registerSubtype(MultiText.class)
                .registerSubtype(MultiBoxes.class)
                .registerSubtype(WhiteOut.class);

        RuntimeTypeAdapterFactory<Position> positionFactory = RuntimeTypeAdapterFactory
                .of(Position.class)
                .registerSubtype(MultiLinePosition.class);

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(formFieldFactory)
                .registerTypeAdapterFactory(positionFactory)
                .create();

        //list to return
        ArrayList<Document> taDocAndDocMarkupList = new ArrayList<>();
        InputStream resourceStream;
        // Any exception in this block makes the whole method return null rather than a partial
        // list. That includes a null productName reaching the switch. An unmatched productName
        // adds no pages here, and getCountryLabel adds none for it either, so an empty list goes
        // to createDocumentation.
        try {
            // Getting each type approval label into the label list. A bitmap and the overlay specification (markup)
            switch (productName) {
                // PLB3 and PLB450 produce the same two pages, both from one resource.
                case "PLB3":
                    ACTIVE_FONT_SIZE = EPIRB_DEFAULT_FONT_SIZE;
                    resourceStream = mContext.getResources().openRawResource(R.raw.plb3_450_ta_label_v00);

                    // Add a new document with the data from the stream
                    Document document = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(document);

                    // A fresh stream is opened for every page, even when it is the same resource.
                    // Each Document therefore gets its own bitmap and markup.
                    resourceStream = mContext.getResources().openRawResource(R.raw.plb3_450_ta_label_v00);

                    // Add a new document with the data from the stream
                    Document document2 = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(document2);
                    break;
                case "PLB450":
                    ACTIVE_FONT_SIZE = EPIRB_DEFAULT_FONT_SIZE;
                    resourceStream = mContext.getResources().openRawResource(R.raw.plb3_450_ta_label_v00);

                    // Add a new document with the data from the stream
                    Document document3 = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(document3);

                    resourceStream = mContext.getResources().openRawResource(R.raw.plb3_450_ta_label_v00);

                    // Add a new document with the data from the stream
                    Document document4 = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(document4);
                    break;
                // The first three pages all come from the same type-approval resource.
                case "EPIRB2":
                    ACTIVE_FONT_SIZE = EPIRB_DEFAULT_FONT_SIZE;

                    // This adds the page to be written as the 1st page of the pdf
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb2_ta_label_v01);

                    // Add a new document with the data from the stream
                    Document taDocument = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(taDocument);

                    // This adds the page to be written as the 2nd page of the pdf
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb2_ta_label_v01);
                    Document sbmBackupDocument = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(sbmBackupDocument);

                    // This adds the page to be written as the 3rd page of the pdf
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb2_ta_label_v01);
                    Document sbmWarningDocument = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(sbmWarningDocument);

                    // This adds the page to be written as the 4th page of the pdf. This is the user manual label
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb2_label_user_v01);
                    Document userManualDocument = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(userManualDocument);
                    break;
                // One page fewer than EPIRB2: two type-approval pages, then its own user manual
                // label.
                case "EPIRB2 Pro":
                    ACTIVE_FONT_SIZE = EPIRB_DEFAULT_FONT_SIZE;

                    // This adds the page to be written as the 1st page of the pdf
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb2_ta_label_v01);

                    // Add a new document with the data from the stream
                    Document epirb2ProDocument = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(epirb2ProDocument);

                    // This adds the page to be written as the 2nd page of the pdf
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb2_ta_label_v01);
                    Document sbmBackupDocument2 = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(sbmBackupDocument2);

                    // This adds the page to be written as the 3rd page of the pdf. This is the user manual label
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb2_pro_label_user_v00);
                    Document userManualDocument2 = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(userManualDocument2);
                    break;
                case "EPIRB3":
                    ACTIVE_FONT_SIZE = EPIRB_DEFAULT_FONT_SIZE;

                    // This adds the page to be written as the 1st page of the pdf
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb3_label_ta_v01);

                    // Add a new document with the data from the stream
                    Document epirb3Document = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(epirb3Document);

                    // This adds the page to be written as the 2nd page of the pdf
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb3_label_ta_v01);
                    Document sbmBackupDocument3 = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(sbmBackupDocument3);

                    // This adds the page to be written as the 3rd page of the pdf. This is the user manual label
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb3_label_user_v01);
                    Document userManualDocument3 = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(userManualDocument3);
                    break;
                // Same as EPIRB3 except for the user manual resource on the third page.
                case "EPIRB3 Pro":
                    ACTIVE_FONT_SIZE = EPIRB_DEFAULT_FONT_SIZE;

                    // This adds the page to be written as the 1st page of the pdf
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb3_label_ta_v01);

                    // Add a new document with the data from the stream
                    Document epirb3ProDocument = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(epirb3ProDocument);

                    // This adds the page to be written as the 2nd page of the pdf
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb3_label_ta_v01);
                    Document sbmBackupDocument4 = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(sbmBackupDocument4);

                    // This adds the page to be written as the 3rd page of the pdf. This is the user manual label
                    resourceStream = mContext.getResources().openRawResource(R.raw.epirb3_pro_label_user_v01);
                    Document userManualDocument4 = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(userManualDocument4);
                    break;
                // Always two pages. A third is added only when the registration category is
                // exactly 1.
                case "GlobalFix V5":
                    ACTIVE_FONT_SIZE = EPIRB_DEFAULT_FONT_SIZE;

                    // This adds the page to be written as the 1st page of the pdf
                    resourceStream = mContext.getResources().openRawResource(R.raw.v5_label_user_v01);

                    // Add a new document with the data from the stream
                    Document v5Document = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(v5Document);

                    // This adds the page to be written as the 2nd page of the pdf
                    resourceStream = mContext.getResources().openRawResource(R.raw.v5_label_user_v01);
                    Document v5Document2 = loadDocument(resourceStream, gson);
                    taDocAndDocMarkupList.add(v5Document2);

                    // This adds the page to be written as the 3rd page of the pdf, for category 1 only
                    if (beaconRegistrationDetails.getCategory() == 1) {
                        resourceStream = mContext.getResources().openRawResource(R.raw.v5_label_user_v01);
                        Document v5Document3 = loadDocument(resourceStream, gson);
                        taDocAndDocMarkupList.add(v5Document3);
                    }
                    break;
                case "GlobalFix V6":
                    // Code "045" gives a single class 3 page; any other code gives two class 2
                    // pages. A null internal product code throws inside the try, so the method
                    // returns null.
                    ACTIVE_FONT_SIZE = EPIRB_DEFAULT_FONT_SIZE;
                    // Internal product code 045 uses the class 3 label
                    if (beaconRegistrationDetails.getInternalProductCode().equals("045")) {
                        resourceStream = mContext.getResources().openRawResource(R.raw.v6_class_3_label_user);

                        // Add a new document with the data from the stream
                        Document userManual = loadDocument(resourceStream, gson);
                        taDocAndDocMarkupList.add(userManual);
                    } else {
                        // This adds the page to be written as the 1st page of the pdf
                        resourceStream = mContext.getResources().openRawResource(R.raw.v6_class_2_user_v01);

                        // Add a new document with the data from the stream
                        Document v6ClassDoc = loadDocument(resourceStream, gson);
                        taDocAndDocMarkupList.add(v6ClassDoc);

                        // This adds the page to be written as the 2nd page of the pdf
                        resourceStream = mContext.getResources().openRawResource(R.raw.v6_class_2_user_v01);

                        // Add a new document with the data from the stream
                        Document v6ClassDoc2 = loadDocument(resourceStream, gson);
                        taDocAndDocMarkupList.add(v6ClassDoc2);
                    }
                    break;
            }
        } catch (Exception e) {
            return null;
        }
        // Add the country specific labels
        ArrayList<Document> countryLabelList = getCountryLabel(countryCode, productName, gson);
        // Country pages are appended after all the product pages.
        taDocAndDocMarkupList.addAll(countryLabelList);
        // Give writeable documents without a font size one scaled to the label size
        for (Document doc : taDocAndDocMarkupList) {
            // Font grows with the measured side (width for landscape, height otherwise). Example:
            // a 4602-pixel side gives imageScale 2301 / 4602 = 0.5, so font 85 / 0.5 = 170. The
            // int cast truncates, and a zero side gives an infinite scale and a font size of 0.
            if (doc.isWriteable() && !doc.hasFontSize()) {
                float imageScale = Math.abs(DEFAULT_LABEL_WIDTH / (float) (DocumentationGenerator.isLandscape(doc.getDocument()) ? doc.getDocument().getWidth() : doc.getDocument().getHeight()));
                doc.setFontSize((int) (ACTIVE_FONT_SIZE / imageScale));
            }
        }
        // Change the default rendition string typeface to bold
        DocumentationGenerator.setDefaultTypeFace(Typeface.DEFAULT_BOLD);
        return DocumentationGenerator.createDocumentation(taDocAndDocMarkupList, beaconRegistrationDetails, true);
    }

    /**
     * A helper fuction that takes the country id and adds any necessary user manual labels for the country
     * product and country specific
     * @param countryCode the country id
     * @param productName the product name
     * @param gson the gson instance used to parse the markup
     * @return the list of documents with the bitmap and the documentation markup
     */
    public ArrayList<Document> getCountryLabel(int countryCode, String productName, Gson gson) {
        // Create a list to return with documents in it
        ArrayList<Document> documents = new ArrayList<>();
        // Stays null unless the product is one of the six listed, and each case skips the page
        // when it is null. GlobalFix products and unknown names therefore never get a country
        // page.
        InputStream resourceStream = null;
        try {
            // A null productName throws at the first equals inside the try, so the method returns
            // null.
            switch (countryCode) {
                // Codes using the USA label
                case 303:
                case 338:
                case 358:
                case 366:
                case 367:
                case 368:
                case 369:
                case 379:
                case 536:
                case 559:
                    // If it is the PLB3, PLB450, EPIRB2, EPIRB2 Pro, EPIRB3, or EPIRB3 Pro
                    if (productName.equals("PLB3") || productName.equals("PLB450") || productName.equals("EPIRB2") || productName.equals("EPIRB2 Pro") || productName.equals("EPIRB3") || productName.equals("EPIRB3 Pro")) {
                        resourceStream = mContext.getResources().openRawResource(R.raw.plb3_epirb3_general_label_usa_v00);
                    }
                    //Add the user manual label if it is applicable
                    if (resourceStream != null) {
                        Document pBarbDoc = loadDocument(resourceStream, gson);
                        documents.add(pBarbDoc);
                    }
                    break;
                // The only country where PLB and EPIRB models get different labels.
                case 316:
                    //If it is the PLB3 or 450
                    if (productName.equals("PLB3") || productName.equals("PLB450")) {
                        resourceStream = mContext.getResources().openRawResource(R.raw.plb3_label_can_v00);
                    } else if (productName.equals("EPIRB2") || productName.equals("EPIRB2 Pro") || productName.equals("EPIRB3") || productName.equals("EPIRB3 Pro")) {

                        resourceStream = mContext.getResources().openRawResource(R.raw.epirb3_label_can_v00);
                    }

                    if (resourceStream != null) {
                        Document fCanadaDoc = loadDocument(resourceStream, gson);
                        documents.add(fCanadaDoc);
                    }
                    break;
                // All six listed products share this one resource, EPIRB models included.
                case 512: {
                    // If it is the PLB3, PLB450, EPIRB2, EPIRB2 Pro, EPIRB3, or EPIRB3 Pro
                    if (productName.equals("PLB3") || productName.equals("PLB450") || productName.equals("EPIRB2") || productName.equals("EPIRB2 Pro") || productName.equals("EPIRB3") || productName.equals("EPIRB3 Pro")) {
                        resourceStream = mContext.getResources().openRawResource(R.raw.plb3_plb450_label_nz_v00);
                    }

                    if (resourceStream != null) {
                        // Add a new document with the data passed into the function
                        Document pNZDoc = loadDocument(resourceStream, gson);
                        documents.add(pNZDoc);
                    }

                    break;
                }
                case 503: {
                    // If it is the PLB3, PLB450, EPIRB2, EPIRB2 Pro, EPIRB3, or EPIRB3 Pro
                    if (productName.equals("PLB3") || productName.equals("PLB450") || productName.equals("EPIRB2") || productName.equals("EPIRB2 Pro") || productName.equals("EPIRB3") || productName.equals("EPIRB3 Pro")) {
                        resourceStream = mContext.getResources().openRawResource(R.raw.plb3_epirb3_general_label_aus_v00);
                    }

                    if (resourceStream != null) {
                        // Add a new document with the data passed into the function
                        Document pBrasDoc = loadDocument(resourceStream, gson);
                        documents.add(pBrasDoc);
                    }
                    break;
                }
                case 232:
                case 233:
                case 234:
                case 235: {
                    // If it is the PLB3, PLB450, EPIRB2, EPIRB2 Pro, EPIRB3, or EPIRB3 Pro
                    if (productName.equals("PLB3") || productName.equals("PLB450") || productName.equals("EPIRB2") || productName.equals("EPIRB2 Pro") || productName.equals("EPIRB3") || productName.equals("EPIRB3 Pro")) {
                        resourceStream = mContext.getResources().openRawResource(R.raw.plb3_epirb3_general_label_uk_v00);
                    }

                    if (resourceStream != null) {
                        // Add a new document with the data passed into the function
                        Document pUkDoc = loadDocument(resourceStream, gson);
                        documents.add(pUkDoc);
                    }
                    break;
                }
                // Every other country uses the general label
                default: {
                    // If it is the PLB3, PLB450, EPIRB2, EPIRB2 Pro, EPIRB3, or EPIRB3 Pro
                    if (productName.equals("PLB3") || productName.equals("PLB450") || productName.equals("EPIRB2") || productName.equals("EPIRB2 Pro") || productName.equals("EPIRB3") || productName.equals("EPIRB3 Pro")) {
                        resourceStream = mContext.getResources().openRawResource(R.raw.plb3_epirb3_general_label_other_v00);
                    }

                    if (resourceStream != null) {
                        // Add a new document with the data passed into the function
                        Document pOtherDoc = loadDocument(resourceStream, gson);
                        documents.add(pOtherDoc);
                    }

                    break;
                }
            }
        } catch (Exception e) {
            // A failure opening or reading any resource drops the whole country list, not just one
            // page.
            return null;
        }
        // Country pages get a fixed font size of SBM_FONT_SIZE - 13 = 35 - 13 = 22. They are not
        // scaled by image size like the product pages.
        for (Document doc : documents) {
            if (doc.isWriteable() && !doc.hasFontSize()) {
                doc.setFontSize(SBM_FONT_SIZE - 13);
            }
        }
        return documents;
    }

    /**
     * Function for getting the resource file of a sbm document based on a beacon registration.
     * @param beaconRegistrationDetails the beacon registration information which includes beacon specific data.
     * @return the list of sbm document bitmaps and markup to be used with the beacon.
     * @throws Exception if error occurs generating the sbm label.
     */
    public ArrayList<Document> getSbmLabel(BeaconRegistrationDetails beaconRegistrationDetails)
            throws Exception {

        RuntimeTypeAdapterFactory<FormFieldType> formFieldFactory = RuntimeTypeAdapterFactory
                .of(FormFieldType.class)
                .registerSubtype(SingleText.class)
                .registerSubtype(Boxes.class)
                .registerSubtype(CheckBox.class)
                .registerSubtype(MultiText.class)
                .registerSubtype(MultiBoxes.class)
                .registerSubtype(WhiteOut.class);

        RuntimeTypeAdapterFactory<Position> positionFactory = RuntimeTypeAdapterFactory
                .of(Position.class)
                .registerSubtype(MultiLinePosition.class);

        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(formFieldFactory)
                .registerTypeAdapterFactory(positionFactory)
                .create();

        //list to return
        ArrayList<Document> tDocAndDocMarkupList = new ArrayList<>();
        // A single page with font size fixed at 35. There is no try here, so resource or JSON
        // exceptions reach the caller instead of producing null.
        InputStream arhStream = mContext.getResources().openRawResource(R.raw.sbm_arh_label);
        Document arhDocument = loadDocument(arhStream, gson);
        arhDocument.setFontSize(SBM_FONT_SIZE);
        tDocAndDocMarkupList.add(arhDocument);
        return DocumentationGenerator.createDocumentation(tDocAndDocMarkupList, beaconRegistrationDetails, true);
    }

    /**
     * Scales the label to fit the printable label size, keeping its aspect ratio
     * @param image the image to print
     * @return the scaled image
     */
    public static Bitmap scaleLabel(Bitmap image) {
        double bitmapWidthPixels = image.getWidth();
        double bitmapHeightPixels = image.getHeight();
        // The box is 354.3309 x 170.078832, and the 2.0833... cutoff is 354.3309 / 170.078832.
        // Wider images are fitted to the width, others to the height, and both factors come out
        // equal. Example: 1000 x 400 has ratio 2.5, giving 354.33 x 141.73 with both factors about
        // 0.354. 400 x 400 gives 170.08 x 170.08. Images smaller than the box are scaled up.
        double aspectRatio = bitmapWidthPixels / bitmapHeightPixels;
        //Set up maximum dimensions for printable label.
        double maxWidth = 354.3309;
        double maxHeight = 170.078832;
        //Compare with the aspect ratio of the maximum dimensions.
        if (aspectRatio > 2.083333333333333) {
            //Label is wide. Fit to width, and apply height limit as needed.
            maxHeight = 354.3309 / aspectRatio;
        } else {
            //Label is tall or square. Fit to height, and apply width limit as needed.
            maxWidth = 170.078832 * aspectRatio;
        }
        //Scale the image
        return scaleBitmap(image, (float) (maxWidth / bitmapWidthPixels), (float) (maxHeight / bitmapHeightPixels));
    }

    /**
     * Scales image by horizontal and vertical scaling factors.
     * @param image the source Bitmap image.
     * @param horizontalSize scaling factor will be applied.
     * @param verticalSize scaling factor will be applied.
     * @return the scaled Bitmap.
     */
    private static Bitmap scaleBitmap(Bitmap image, float horizontalSize, float verticalSize) {
        //Save the current width.
        int width = image.getWidth();
        //Save the current height.
        int height = image.getHeight();
        //Set the scaling matrix.
        Matrix matrix = new Matrix();
        //Scale the image by the given factors.
        matrix.postScale(horizontalSize, verticalSize);
        //Return the scaled image.
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
    }
}
