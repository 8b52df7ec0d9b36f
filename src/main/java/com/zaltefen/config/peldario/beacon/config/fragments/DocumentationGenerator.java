/*
 * Draws beacon registration details onto page images held as Android bitmaps. createDocumentation
 * copies each writable form image to a mutable bitmap and walks its markup fields. For each field
 * it draws text, check marks, boxed characters or white rectangles, chosen by field name and
 * markup type, then turns portrait pages to landscape with rotate. createProgrammingCertificate
 * draws one certificate page from scratch. Both read the static default font size, and
 * createDocumentation also reads the default typeface, so the setters affect every later call.
 * drawMultiLine wraps a string over a list of line positions for both paths, while scale and the
 * two description helpers serve only the certificate.
 */
package com.zaltefen.config.peldario.beacon.config.fragments;

import EvmeMex.beacon.configuration.CountryOptions;
import EvmeMex.datastructures.beacon.BeaconRegistrationDetails;
import EvmeMex.datastructures.documentation.markup.Boxes;
import EvmeMex.datastructures.documentation.markup.Field;
import EvmeMex.datastructures.documentation.markup.MultiBoxes;
import EvmeMex.datastructures.documentation.markup.MultiLinePosition;
import EvmeMex.datastructures.documentation.markup.MultiText;
import EvmeMex.datastructures.documentation.markup.SingleText;
import EvmeMex.datastructures.documentation.markup.WhiteOut;
import EvmeMex.oceanprotocol.configurations.BeaconConfiguration;
import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.factories.OceanProtocolIdentifier;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.zaltefen.config.peldario.R;
import com.zaltefen.config.peldario.vendor.Vendor;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import peldario.com.oceansignalsdk.datastructures.account.AccountInformation;
import peldario.com.oceansignalsdk.datastructures.documentation.document.Document;

/**
 * All members are static, so the class keeps no per-instance state, and the two default fields are
 * shared by every caller of the drawing methods.
 */
public class DocumentationGenerator {
    // Defaults used when writing onto documents, they can be changed
    public static int defaultFontSize = 48;
    /**
     * Typeface set on the shared Paint in createDocumentation. The certificate picks its typefaces
     * directly and does not read this field.
     */
    public static Typeface defaultTypeFace = Typeface.DEFAULT;

    // Getters and setters
    public static void setDefaultFontSize(int defaultFontSize) {
        // Since the field is static, the new size applies to every later call. Pages already drawn
        // keep their text.
        DocumentationGenerator.defaultFontSize = defaultFontSize;
    }

    public static int getDefaultFontSize() {
        return defaultFontSize;
    }

    public static Typeface getDefaultTypeFace() {
        return defaultTypeFace;
    }

    public static void setDefaultTypeFace(Typeface defaultTypeFace) {
        DocumentationGenerator.defaultTypeFace = defaultTypeFace;
    }

    /**
     * Draws the registration details onto each document in place and returns the same list object.
     * Non-writable documents are only turned to landscape. A field whose name matches no case is
     * left blank. An exception from drawing or from the details' getters propagates out, and
     * documents handled before it stay changed.
     */
    public static ArrayList<Document> createDocumentation(final ArrayList<Document> documents, final BeaconRegistrationDetails beaconDetails, final boolean shipBased) throws Exception {
        for(Document d : documents) {
            if(d.isWriteable()) {
                // Get the drawable resource and set that as the canvas
                Bitmap bitmap = d.getDocument().copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(bitmap);

                // One Paint serves every field on this page. Any case that changes its colour or
                // size restores it before the break; otherwise the change would leak into every
                // field after it.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Default typeface and size
                paint.setTypeface(getDefaultTypeFace());
                paint.setTextSize(getDefaultFontSize());

                // Update the text size if set
                if(d.hasFontSize()) {
                    paint.setTextSize(d.getFontSize());
                }

                // Loop through each fields and write what is needed
                for(Field f : d.getDocumentationMarkup().fields) {
                    // Fields are handled in markup order, and the field name alone picks the case.
                    // The markup type (WhiteOut, Boxes, MultiBoxes, SingleText, MultiText) then
                    // decides how the value is laid out.
                    switch(f.fieldname) {
                        case "falseActivation":
                            // The rectangle is painted only for WhiteOut markup when isMidUSA is
                            // false. It covers f.x,f.y to f.x plus width, f.y plus height in the
                            // Paint's default fill style. When isMidUSA is true, the printed form
                            // area stays visible.
                            if(f.formFieldType instanceof WhiteOut && !beaconDetails.isMidUSA()) {
                                // Do a white out
                                WhiteOut wo = (WhiteOut)f.formFieldType;

                                // Get the previous colour
                                int prev = paint.getColor();

                                // We want to white out
                                paint.setColor(Color.WHITE);

                                // Write the box
                                canvas.drawRect(f.x, f.y, f.x + wo.width, f.y + wo.height, paint);

                                // Reset the colour
                                paint.setColor(prev);
                            }
                            break;
                        case "callSign":
                            canvas.drawText(beaconDetails.getCallsign(), f.x, f.y, paint);
                            break;
                        case "hex":
                            if(f.formFieldType instanceof Boxes) {
                                // Splitting on the empty pattern gives one string per character.
                                // Any empty entry is skipped below, because getTextBounds with end
                                // index 1 needs at least one character.
                                String[] hex = beaconDetails.getBeaconHex15().split("");
                                Boxes b = (Boxes)f.formFieldType;

                                // x walks along the row of boxes. Each character is shifted left
                                // by half its own width so it centres on x, then x moves on by the
                                // spacing plus that half width. With initialPositionX 100, spacing
                                // 50 and a glyph 20 wide, the first character is drawn at 90 and x
                                // becomes 150. The net step per box is therefore the spacing.
                                int x = b.initialPositionX;

                                for(String c : hex) {
                                    // Skip empty characters
                                    if(c.equals("")) {
                                        continue;
                                    }

                                    // Get the central location of each character
                                    Rect rect = new Rect();
                                    paint.getTextBounds(c, 0, 1, rect);

                                    // Write the character on the new x position
                                    x += (-rect.width() / 2);

                                    // Write it, rectRight will exceed text bounds
                                    canvas.drawText(c, x, b.initialPositionY + (rect.height() / 2), paint);

                                    // Move to the next box plus spacing
                                    x += (b.interBoxSpacing + (rect.width() / 2));
                                }
                            } else if(f.formFieldType instanceof SingleText) {
                                // SingleText draws the whole hex string on one line at the field's
                                // own x and y, ignoring any box positions.
                                canvas.drawText(beaconDetails.getBeaconHex15(), f.x, f.y, paint);
                            } else if(f.formFieldType instanceof MultiBoxes) {
                                String[] hex = beaconDetails.getBeaconHex15().split("");
                                MultiBoxes b = (MultiBoxes)f.formFieldType;

                                int boxIndex = 0;
                                // Integer division spreads the characters evenly over the box
                                // groups: 15 characters over 3 groups gives 5 per group.
                                // Characters past groups times charsPerBox are not drawn, and an
                                // empty positions list would throw ArithmeticException here.
                                int charsPerBox = hex.length / b.positions.size();

                                // Loop through every B which is just boxes
                                for(Boxes box : b.positions) {
                                    // Each group restarts x at its own initialPositionX and uses
                                    // its own spacing, so groups can sit at different places on
                                    // the form.
                                    int x = box.initialPositionX;

                                    // Loop thorough each character and position them in their boxes
                                    for(int i = boxIndex; i < boxIndex + charsPerBox; i ++) {
                                        // Get the central location of each character
                                        Rect rect = new Rect();
                                        paint.getTextBounds(hex[i], 0, 1, rect);

                                        // Write the character on the new x position
                                        x += (-rect.width() / 2);

                                        // Write it, rectRight will exceed text bounds
                                        canvas.drawText(hex[i], x, box.initialPositionY + (rect.height() / 2), paint);

                                        // Move to the next box plus spacing
                                        x += (box.interBoxSpacing + (rect.width() / 2));
                                    }

                                    // Move the index to skip the other boxes
                                    boxIndex += charsPerBox;
                                }
                            }
                            break;

                        case "elt":
                            // At most one of the elt, epirb and plb boxes gets a check mark: the
                            // one matching the beacon type. The others are left as printed.
                            if(beaconDetails.getBeaconType() == BeaconTypeEnum.ELT) {
                                canvas.drawText("√", f.x, f.y, paint);
                            }
                            break;
                        case "epirb":
                            if(beaconDetails.getBeaconType() == BeaconTypeEnum.EPIRB) {
                                canvas.drawText("√", f.x, f.y, paint);
                            }
                            break;
                        case "plb":
                            if(beaconDetails.getBeaconType() == BeaconTypeEnum.PLB) {
                                canvas.drawText("√", f.x, f.y, paint);
                            }
                            break;
                        case "serial":
                            // The product code and the serial are joined with no separator between
                            // them.
                            canvas.drawText(String.format("%s%s", beaconDetails.getInternalProductCode(), beaconDetails.getSerial()), f.x, f.y, paint);
                            break;
                        case "battery":
                            if(f.formFieldType instanceof Boxes) {
                                // The expiry is formatted as a short month name and a year, using
                                // the default locale's month names, then split on the space. Boxes
                                // therefore gets the month and the year as two entries, each
                                // centred from its first character's width. The month is 1-based:
                                // 1 maps to index 0, and a month below 1 throws.
                                String[] battery = String.format("%s %s", new DateFormatSymbols().getShortMonths()[beaconDetails.getBatteryExpiryMonth() - 1], beaconDetails.getBatteryExpiryYear()).split(" ");
                                Boxes b = (Boxes)f.formFieldType;

                                int x = b.initialPositionX;

                                for(String c : battery) {
                                    // Get the central location of each character
                                    Rect rect = new Rect();
                                    paint.getTextBounds(c, 0, 1, rect);

                                    // Write the character on the new x position
                                    x += (-rect.width() / 2);

                                    // Write it, rectRight will exceed text bounds
                                    canvas.drawText(c, x, b.initialPositionY + (rect.height() / 2), paint);

                                    // Move to the next box plus spacing
                                    x += (b.interBoxSpacing + (rect.width() / 2));
                                }
                            }
                            // This single-line draw at f.x,f.y runs for every markup type, Boxes
                            // included, after the optional boxed layout above.
                            canvas.drawText(String.format("%s %s", new DateFormatSymbols().getShortMonths()[beaconDetails.getBatteryExpiryMonth() - 1], beaconDetails.getBatteryExpiryYear()), f.x, f.y, paint);
                            break;
                        case "sbmdate":
                            // Uses the same 1-based month to short name formatting as the battery
                            // date, always on one line.
                            canvas.drawText(String.format("%s %s", new DateFormatSymbols().getShortMonths()[beaconDetails.getShoreBasedMaintenanceMonth() - 1], beaconDetails.getShoreBasedMaintenanceYear()), f.x, f.y, paint);
                            break;
                        case "mmsi":
                            // Boxes are filled only when an MMSI exists, so an empty MMSI with
                            // Boxes markup draws nothing.
                            if(f.formFieldType instanceof Boxes && beaconDetails.getMmsi().length() != 0) {
                                String[] mmsi = beaconDetails.getMmsi().split("");
                                Boxes b = (Boxes)f.formFieldType;

                                int x = b.initialPositionX;

                                for(String c : mmsi) {
                                    // Get the central location of each character
                                    Rect rect = new Rect();
                                    paint.getTextBounds(c, 0, 1, rect);

                                    // Write the character on the new x position
                                    x += (-rect.width() / 2);

                                    // Write it, rectRight will exceed text bounds
                                    canvas.drawText(c, x, b.initialPositionY + (rect.height() / 2), paint);

                                    // Move to the next box plus spacing
                                    x += (b.interBoxSpacing + (rect.width() / 2));
                                }
                            } else if(f.formFieldType instanceof SingleText) {
                                // For SingleText markup the product type decides. An EPIRB writes
                                // the MMSI even when it is empty. A PLB writes it only when
                                // present, with a "Ship MMSI: " prefix when shipBased is true. Any
                                // other product writes nothing.
                                if(beaconDetails.getProductType() == Product.EPIRB) {
                                    // Write the whole MMSI on a single line
                                    canvas.drawText(beaconDetails.getMmsi(), f.x, f.y, paint);
                                } else if(beaconDetails.getProductType() == Product.PLB && beaconDetails.getMmsi().length() != 0){
                                    // A PLB MMSI is optional, only written when present
                                    if(shipBased) {
                                        canvas.drawText("Ship MMSI: " + beaconDetails.getMmsi(), f.x, f.y, paint);
                                    } else {
                                        canvas.drawText(beaconDetails.getMmsi(), f.x, f.y, paint);
                                    }
                                }
                            }
                            break;
                        case "emergency1Name":
                            // Emergency contact fields index the contact array directly. A form
                            // naming contact 1 fields needs at least one contact, and contact 2
                            // fields need at least two.
                            canvas.drawText(beaconDetails.getBeaconEmergencyContact()[0].getName(), f.x, f.y, paint);
                            break;
                        case "emergency1HomePhone":
                            canvas.drawText(beaconDetails.getBeaconEmergencyContact()[0].getPhoneNumber(), f.x, f.y, paint);
                            break;
                        case "emergency1MobilePhone":
                            canvas.drawText(beaconDetails.getBeaconEmergencyContact()[0].getMobileNumber(), f.x, f.y, paint);
                            break;
                        case "checkBoxEmergencyContact1HomePhoneNumber":
                            // The box is ticked only for a non-empty number, matching the number
                            // field drawn beside it.
                            if(beaconDetails.getBeaconEmergencyContact()[0].getPhoneNumber().length() > 0) {
                                canvas.drawText("√", f.x, f.y, paint);
                            }
                            break;
                        case "checkBoxEmergencyContact1MobilePhoneNumber":
                            if(beaconDetails.getBeaconEmergencyContact()[0].getMobileNumber().length() > 0) {
                                canvas.drawText("√", f.x, f.y, paint);
                            }
                            break;
                        case "emergency2Name":
                            canvas.drawText(beaconDetails.getBeaconEmergencyContact()[1].getName(), f.x, f.y, paint);
                            break;
                        case "ownerName":
                            canvas.drawText(beaconDetails.getBeaconOwner().getName(), f.x, f.y, paint);
                            break;
                        case "emergency2HomePhone":
                            canvas.drawText(beaconDetails.getBeaconEmergencyContact()[1].getPhoneNumber(), f.x, f.y, paint);
                            break;
                        case "emergency2MobilePhone":
                            canvas.drawText(beaconDetails.getBeaconEmergencyContact()[1].getMobileNumber(), f.x, f.y, paint);
                            break;
                        case "checkBoxEmergencyContact2HomePhoneNumber":
                            if(beaconDetails.getBeaconEmergencyContact()[1].getPhoneNumber().length() > 0) {
                                canvas.drawText("√", f.x, f.y, paint);
                            }
                            break;
                        case "checkBoxEmergencyContact2MobilePhoneNumber":
                            if(beaconDetails.getBeaconEmergencyContact()[1].getMobileNumber().length() > 0) {
                                canvas.drawText("√", f.x, f.y, paint);
                            }
                            break;
                        case "authorityAddress":
                            if(f.formFieldType instanceof MultiText) {
                                // Only MultiText markup is drawn for the authority address,
                                // wrapped by drawMultiLine; other markup types leave it blank.
                                drawMultiLine(paint, canvas, (MultiText)f.formFieldType, beaconDetails.getAuthorityAddress());
                            }
                            break;
                        case "authorityPhone":
                            // String.format with %s writes a null value as the text "null" and
                            // otherwise uses the value's toString, so non-string values can reach
                            // drawText.
                            canvas.drawText(String.format("%s", beaconDetails.getAuthorityPhoneNumber()), f.x, f.y, paint);
                            break;
                        case "authorityFax":
                            canvas.drawText(String.format("%s", beaconDetails.getAuthorityFaxNumber()), f.x, f.y, paint);
                            break;
                        case "hvin":
                            canvas.drawText(String.format("%s", beaconDetails.getHvin()), f.x, f.y, paint);
                            break;
                        case "vesselName":
                            canvas.drawText(beaconDetails.getVesselName(), f.x, f.y, paint);
                            break;
                        case "wheelMark":
                            canvas.drawText(beaconDetails.getWheelMark(), f.x, f.y, paint);
                            break;
                        case "tac":
                            canvas.drawText(beaconDetails.getTac(), f.x, f.y, paint);
                            break;
                        case "mapMark":
                            canvas.drawText(beaconDetails.getMapMark(), f.x, f.y, paint);
                            break;
                        case "productType":
                            // The product type is written through its toString via %s.
                            canvas.drawText(String.format("%s", beaconDetails.getProductType()), f.x, f.y, paint);
                            break;
                        case "model":
                            String model = beaconDetails.getInternalProductName();
                            // Only these two model names on a ship-based form are shrunk to fit.
                            // Every other model is drawn at the current size however long it is.
                            if((model.equals("EPIRB2 Pro") || model.equals("EPIRB3 Pro")) && shipBased) {
                                float originalTextSize = paint.getTextSize();
                                float textSize = paint.getTextSize();
                                float width = paint.measureText(model);

                                // The text size drops one unit at a time until the name measures
                                // at most 121 or the size reaches 20. From size 48, a name
                                // measuring 150 is re-measured at 47, 46 and so on until it fits.
                                // At 20 the loop stops even if the name is still wider.
                                while(width > 121 && textSize > 20) {
                                    textSize -= 1;
                                    paint.setTextSize(textSize);
                                    width = paint.measureText(model);
                                }

                                canvas.drawText(model, f.x, f.y, paint);
                                // Restoring the size stops the shrink from carrying into later
                                // fields that use the same Paint.
                                paint.setTextSize(originalTextSize);
                            } else {
                                canvas.drawText(model, f.x, f.y, paint);
                            }
                            break;
                        case "ised":
                            canvas.drawText(String.format("%s", beaconDetails.getIsed()), f.x, f.y, paint);
                            break;
                        case "ownerAddress":
                            if(f.formFieldType instanceof SingleText) {
                                // The owner address goes on one line for SingleText or is wrapped
                                // for MultiText. Any other markup leaves it blank.
                                canvas.drawText(beaconDetails.getBeaconOwner().getAddress(), f.x, f.y, paint);
                            } else if(f.formFieldType instanceof MultiText) {
                                drawMultiLine(paint, canvas, (MultiText)f.formFieldType, beaconDetails.getBeaconOwner().getAddress());
                            }
                            break;

                        case "ownerPhone":
                            canvas.drawText(beaconDetails.getBeaconOwner().getPhoneNumber(), f.x, f.y, paint);
                            break;
                        case "checkBoxOwnerHomePhoneNumber":
                            if(beaconDetails.getBeaconOwner().getPhoneNumber().length() > 0) {
                                canvas.drawText("√", f.x, f.y, paint);
                            }
                            break;
                        case "ownerEmail":
                            canvas.drawText(beaconDetails.getBeaconOwner().getEmailAddress(), f.x, f.y, paint);
                            break;
                        case "ownerMobilePhone":
                            canvas.drawText(beaconDetails.getBeaconOwner().getMobileNumber(), f.x, f.y, paint);
                            break;
                        case "checkBoxOwnerMobilePhoneNumber":
                            if(beaconDetails.getBeaconOwner().getMobileNumber().length() > 0) {
                                canvas.drawText("√", f.x, f.y, paint);
                            }
                            break;

                        case "aisSelfId":
                            canvas.drawText(beaconDetails.getAisSelfId(), f.x, f.y, paint);
                            break;
                        // Both field names share one branch, so a form can mark an RLS icon and an
                        // RLS text area with different markup types.
                        case "rlsIcon":
                        case "rls":
                            // For EPIRB3 beacons the markup type chooses between hiding the RLS
                            // area and writing its state. For other generations, On or Off is
                            // written at f.x,f.y whatever the markup type.
                            if(beaconDetails.getBeaconGeneration() == BeaconConfiguration.Model.EPIRB3) {
                                // With WhiteOut markup, nothing is drawn while RLS is enabled, so
                                // the printed marking stays; it is covered with white only when
                                // RLS is off. Markup that is neither WhiteOut nor SingleText draws
                                // nothing.
                                if(f.formFieldType instanceof WhiteOut) {
                                    // Check is the RLS enabled, if it is then we should be done
                                    if(!beaconDetails.isRLSEnabled()) {
                                        // Do a white out
                                        WhiteOut wo = (WhiteOut)f.formFieldType;

                                        // Get the previous colour
                                        int prev = paint.getColor();

                                        // We want to white out
                                        paint.setColor(Color.WHITE);

                                        // Write the box
                                        canvas.drawRect(f.x, f.y, f.x + wo.width, f.y + wo.height, paint);

                                        // Reset the colour
                                        paint.setColor(prev);
                                    }
                                } else if(f.formFieldType instanceof SingleText) {
                                    // Signifies that both fields are single text (RLS ON) and needs to be overwritten
                                    canvas.drawText(beaconDetails.isRLSEnabled() ? "On" : "Off", f.x, f.y, paint);
                                }
                            } else {
                                canvas.drawText(beaconDetails.isRLSEnabled() ? "On" : "Off", f.x, f.y, paint);
                            }
                            break;
                        case "checksum":
                            if(f.formFieldType instanceof Boxes) {
                                // Uses the same box-centring walk as the hex field, applied to the
                                // checksum characters.
                                String[] mmsi = beaconDetails.getFiveCharChecksum().split("");
                                Boxes b = (Boxes)f.formFieldType;

                                int x = b.initialPositionX;

                                for(String c : mmsi) {
                                    // Get the central location of each character
                                    Rect rect = new Rect();
                                    paint.getTextBounds(c, 0, 1, rect);

                                    // Write the character on the new x position
                                    x += (-rect.width() / 2);

                                    // Write it, rectRight will exceed text bounds
                                    canvas.drawText(c, x, b.initialPositionY + (rect.height() / 2), paint);

                                    // Move to the next box plus spacing
                                    x += (b.interBoxSpacing + (rect.width() / 2));
                                }
                            } else if(f.formFieldType instanceof SingleText) {
                                canvas.drawText(beaconDetails.getFiveCharChecksum(), f.x, f.y, paint);
                            }
                            break;
                        case "country":
                            // The country name always goes through the shrink-to-fit loop, capped
                            // at width 176 and size 20. The model is shrunk only for the
                            // ship-based case above.
                            String text = beaconDetails.getCountry();

                            // These locals are declared at switch level, not inside braces, and
                            // the manufacturersAddress case below assigns and reuses
                            // originalTextSize. Removing this case, or moving it below that one,
                            // would stop that case compiling.
                            float originalTextSize = paint.getTextSize();
                            float textSize = paint.getTextSize();
                            float width = paint.measureText(text);

                            while(width > 176 && textSize > 20) {
                                textSize -= 1;
                                paint.setTextSize(textSize);
                                width = paint.measureText(text);
                            }

                            canvas.drawText(text, f.x, f.y, paint);
                            paint.setTextSize(originalTextSize);
                            break;
                        case "manufacturer":
                            canvas.drawText(beaconDetails.getManufacturer(), f.x, f.y, paint);
                            break;
                        case "manufacturersAddress":
                            // The address is always drawn at a fixed size of 20, and the page's
                            // size is restored afterwards.
                            originalTextSize = paint.getTextSize();
                            paint.setTextSize(20);
                            canvas.drawText(String.format("%s", beaconDetails.getManufacturedInAddress()), f.x, f.y, paint);
                            paint.setTextSize(originalTextSize);
                            break;
                        case "manufacturedIn":
                            // A full stop is appended to the manufacturing location.
                            canvas.drawText(String.format("%s.", beaconDetails.getManufacturedIn()), f.x, f.y, paint);
                            break;
                        case "category":
                            // Locale.UK keeps the digits ASCII whatever the device locale. Some
                            // locales would otherwise format the number in another digit script.
                            canvas.drawText(String.format(Locale.UK, "%d", beaconDetails.getCategory()), f.x, f.y, paint);
                            break;
                        case "manualaisSelfId":
                            // Writes the AIS self ID with a label, while the aisSelfId case writes
                            // the bare value.
                            canvas.drawText(String.format("AIS User ID: %s", beaconDetails.getAisSelfId()), f.x, f.y, paint);
                            break;
                    }
                }

                // Check Landscape
                if(!isLandscape(bitmap)) {
                    bitmap = rotate(bitmap, 90);
                }
                // The drawn copy replaces the document's bitmap, so the Document objects in the
                // caller's list now hold the filled page.
                d.setDocument(bitmap);
            } else {
                // Check Landscape
                Bitmap bitmap = d.getDocument().copy(Bitmap.Config.ARGB_8888, true);
                if(!isLandscape(bitmap)) {
                    d.setDocument(rotate(bitmap, 90));
                }
            }
        }

        // The returned list is the argument itself, not a new list.
        return documents;
    }

    /**
     * Returns a new bitmap turned by angle degrees about its centre. createBitmap with a matrix
     * sizes the result to the rotated bounds, so a 90-degree turn of a 1000 by 1400 page gives
     * 1400 by 1000. The scaling step asks for the same width and height, so it does not change the
     * size.
     */
    public static Bitmap rotate(Bitmap source, int angle)
    {
        Matrix matrix = new Matrix();
        // In Android's y-down coordinates, a positive angle turns the image clockwise.
        matrix.postRotate(angle);

        // We want to fill the whole bitmap
        source = Bitmap.createScaledBitmap(source, source.getWidth(), source.getHeight(), true);

        // The filter flag smooths the resampling done by the rotation matrix.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * A square bitmap counts as not landscape, so callers rotate it too.
     */
    public static boolean isLandscape(Bitmap bmp) {
        return (bmp.getWidth() > bmp.getHeight());
    }

    /**
     * Writes data at the first position if it fits there. Otherwise it wraps the text word by word
     * over markup.positions in order, one line per position. Words left when positions run out are
     * not drawn, and positions after the last word get an empty line. markup needs at least one
     * position, and data must not be null because its length is read.
     */
    public static void drawMultiLine(Paint paint, Canvas canvas, MultiText markup, String data) {
        Rect bounds = new Rect();

        // Get the length of the string to write
        paint.getTextBounds(data, 0, data.length(), bounds);

        // The fit test uses the first position's room, xLimit minus x. A string that fits is drawn
        // there in one piece, and the other positions stay empty.
        if(bounds.width() <= markup.positions.get(0).xLimit - markup.positions.get(0).x) {
            canvas.drawText(data, markup.positions.get(0).x, markup.positions.get(0).y, paint);
        } else {
            int nextWord = 0; // keeps track of next word

            // The split is on single whitespace characters, so two spaces in a row give an empty
            // word. That word later adds an extra space to its line.
            String[] split = data.split("\\s");

            // Work through all the positions and write data until xLimit is reached
            for(MultiLinePosition p : markup.positions) {
                // text is entire string
                StringBuilder text = new StringBuilder();

                // line is where an entire line fits clean inside the limit
                String line = "";

                // Time to break the text in
                // Start from the start of the sentence
                if(nextWord != split.length) {
                    // Each line starts with the next unused word even if that word alone is wider
                    // than the limit, so a long word overflows instead of being skipped. When
                    // every word has been used, text stays empty.
                    text.append(split[nextWord]).append(" ");
                }

                // Continue from where we left off
                for(int i = nextWord; i < split.length; i ++) {
                    // nw stays empty at the last word, so the final test measures the line as it
                    // already stands.
                    String nw = "";

                    // Check the next word
                    if(i + 1 < split.length) {
                        nw = split[i + 1] + " ";
                    }

                    // Add the next word
                    String temp = text + nw;

                    // Get the length of the string to write
                    paint.getTextBounds(temp, 0, temp.length(), bounds);

                    // Check if we will exceed from the xLimit
                    if(bounds.width() >= p.xLimit - p.x) {
                        // We will, use line and colour that
                        line = text.toString();
                        // nextWord points at the word that did not fit, so the next position
                        // starts with it. A width exactly equal to the limit also counts as not
                        // fitting.
                        nextWord = i + 1;
                        break;
                    } else {
                        // We won't, add it to the text and keep going through until xLimit exceeded
                        text.append(nw);
                        line = text.toString();
                        if(i == split.length - 1) {
                            // Setting nextWord to split.length marks every word as written, so any
                            // later position draws an empty line.
                            nextWord = split.length;
                            break;
                        }
                    }
                }

                // Each line is drawn at p.x,p.y with the caller's Paint, so alignment, size and
                // typeface come from the caller.
                canvas.drawText(line, p.x, p.y, paint);
            }
        }
    }

    /**
     * Draws one certificate page from scratch and returns it as a one-element list. Layout is a
     * fixed grid: labels are right-aligned ending at the horizontal centre, and values are
     * left-aligned 15 pixels to its right, on rows 100 apart. When accountInfo is null, the
     * programmer's name, email and signature text are left blank, while the labels and lines are
     * still drawn.
     */
    public static ArrayList<Document> createProgrammingCertificate(BeaconRegistrationDetails beaconRegistrationDetails, CountryOptions country, GeneralBeaconConfiguration config, AccountInformation accountInfo, Context context) {
        // The page size is fixed in pixels, and every coordinate below is an absolute position on
        // this bitmap.
        Bitmap newBit = Bitmap.createBitmap(2480, 3508, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBit);
        Paint paint = new Paint();
        // The outer border is stroked at the default zero width, which Android draws as a
        // hairline. The inner border is stroked at width 30, 30 pixels further in.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(100, 100, 2480 - 100, 3508 - 100, paint);
        paint.setStrokeWidth(30);
        canvas.drawRect(130, 130, 2480 - 130, 3508 - 130, paint);
        // reset clears style, stroke width, flags and alignment, so each heading or block starts
        // from default Paint settings before its own are applied.
        paint.reset();
        paint.setTextSize(100);
        // setFlags replaces the whole flag set rather than adding to it.
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // With centre alignment, the x of half the canvas width marks the middle of the title.
        canvas.drawText("BEACON PROGRAMMING CERTIFICATE", canvas.getWidth()/2, 250, paint);
        paint.reset();
        paint.setTextSize(70);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText("DETAILS", 400, 500, paint);
        paint.reset();
        // Body text follows the static default font size, so a caller that changes it for forms
        // also changes the certificate.
        int defaultTextSize = getDefaultFontSize();
        paint.setTextSize(defaultTextSize);

        paint.setTextAlign(Paint.Align.RIGHT);
        // Each detail row puts a label and a value on the same baseline. Right alignment ends the
        // label at the centre line, then left alignment starts the bold value 15 pixels past it.
        // The typeface goes back to DEFAULT before each label because the previous value left it
        // bold.
        canvas.drawText("Make:", canvas.getWidth()/2, 600, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The make comes from the vendor's full-name constant, not from the registration details.
        canvas.drawText(Vendor.VendorNameFull, canvas.getWidth()/2 + 15, 600, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Model:", canvas.getWidth()/2, 700, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(beaconRegistrationDetails.getInternalProductName(), canvas.getWidth()/2 + 15, 700, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Serial Number:", canvas.getWidth()/2, 800, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(String.format("%s%s", beaconRegistrationDetails.getInternalProductCode(), beaconRegistrationDetails.getSerial()), canvas.getWidth()/2 + 15, 800, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Battery Expiry Date:", canvas.getWidth()/2, 900, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The month is 1-based, as in createDocumentation, with month names from the default
        // locale.
        canvas.drawText(String.format("%s %s", new DateFormatSymbols().getShortMonths()[beaconRegistrationDetails.getBatteryExpiryMonth() - 1], beaconRegistrationDetails.getBatteryExpiryYear()), canvas.getWidth()/2 + 15, 900, paint);

        // Logo
        Bitmap usb = BitmapFactory.decodeResource(context.getResources(), R.drawable.splash);
        // The logo is fitted inside 400 by 300 with its aspect ratio kept; see scale.
        int maxWidth = 400;
        int maxHeight = 300;
        usb = scale(usb, maxWidth, maxHeight);

        // Right alignment
        int leftBound = 2480 - usb.getWidth() - 300;

        // Backup and set new colour
        int oldColor = paint.getColor();
        // The logo's left edge sits its own width plus 300 pixels in from the right page edge. The
        // brand-coloured box behind it starts at y 500, matches its height and extends a quarter
        // of the logo width past it on each side.
        paint.setColor(context.getResources().getColor(R.color.brandColour));

        // Draw a brand coloured rectangle to house this
        canvas.drawRect(leftBound - usb.getWidth()/4, 500, leftBound + usb.getWidth() + usb.getWidth()/4, 500 + usb.getHeight(), paint);

        // Draw
        canvas.drawBitmap(usb, leftBound, 500, null);
        // The old colour comes back right after the logo, so the rows below keep the text colour
        // they had before.
        paint.setColor(oldColor);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Flag Country:", canvas.getWidth()/2, 1100, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Shows the country's MID and its name, separated by a dash.
        canvas.drawText(String.format("%s - %s", country.getMid(), country.getCountry()), canvas.getWidth()/2 + 15, 1100, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Protocol:", canvas.getWidth()/2, 1200, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The configuration's protocol number becomes a family label; an unknown number shows an
        // empty value.
        canvas.drawText(getUserProtocolDescription(config.getOceanProtocolIdentifier()), canvas.getWidth()/2 + 15, 1200, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Coding:", canvas.getWidth()/2, 1300, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The coding row text depends on which identifier type the configuration uses; see
        // getUserIdentifierDescription.
        canvas.drawText(getUserIdentifierDescription(config, beaconRegistrationDetails), canvas.getWidth()/2 + 15, 1300, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Hex 15 ID (UIN):", canvas.getWidth()/2, 1400, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(beaconRegistrationDetails.getBeaconHex15(), canvas.getWidth()/2 + 15, 1400, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("AIS Self ID:", canvas.getWidth()/2, 1500, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(beaconRegistrationDetails.getAisSelfId(), canvas.getWidth()/2 + 15, 1500, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Checksum:", canvas.getWidth()/2, 1600, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(beaconRegistrationDetails.getFiveCharChecksum(), canvas.getWidth()/2 + 15, 1600, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Complete Message:", canvas.getWidth()/2, 1700, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Writes the full hex from getBeaconHex on one line, with no wrapping.
        canvas.drawText(beaconRegistrationDetails.getBeaconHex(), canvas.getWidth()/2 + 15, 1700, paint);


        paint.reset();
        paint.setTextSize(70);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.LEFT);
        // The OWNER heading shares the 1800 baseline with the first owner row but sits on the left
        // at x 300.
        canvas.drawText("OWNER", 300, 1800, paint);
        paint.reset();
        paint.setTextSize(defaultTextSize);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Name:", canvas.getWidth()/2, 1800, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(beaconRegistrationDetails.getBeaconOwner().getName(), canvas.getWidth()/2 + 15, 1800, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Address:", canvas.getWidth()/2, 1900, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        // Multiple
        String address = String.format("%s", beaconRegistrationDetails.getBeaconOwner().getAddress());
        MultiText data = new MultiText();
        ArrayList<MultiLinePosition> dataPositions = new ArrayList<>();

        // 1st Line
        MultiLinePosition mLP = new MultiLinePosition();
        mLP.x = canvas.getWidth()/2 + 15;
        mLP.y = 1900;
        // xLimit is an absolute x. drawMultiLine measures the room as xLimit minus x, here 2200
        // minus 1255, which is 945 pixels.
        mLP.xLimit = 2200;
        dataPositions.add(mLP);

        // 2nd Line
        mLP = new MultiLinePosition();
        mLP.x = canvas.getWidth()/2 + 15;
        mLP.y = 1950;
        mLP.xLimit = 2200;
        dataPositions.add(mLP);

        // 3rd Line
        mLP = new MultiLinePosition();
        mLP.x = canvas.getWidth()/2 + 15;
        mLP.y = 2000;
        mLP.xLimit = 2200;
        dataPositions.add(mLP);

        data.positions = dataPositions;

        drawMultiLine(paint, canvas, data, address);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        // The phone rows continue at 2400, below the three address lines that end at 2000.
        canvas.drawText("Phone:", canvas.getWidth()/2, 2400, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(beaconRegistrationDetails.getBeaconOwner().getPhoneNumber(), canvas.getWidth()/2 + 15, 2400, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Mobile:", canvas.getWidth()/2, 2500, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText(beaconRegistrationDetails.getBeaconOwner().getMobileNumber(), canvas.getWidth()/2 + 15, 2500, paint);




        paint.reset();
        paint.setTextSize(70);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // This section's Name and Signed rows get no values of their own. When account details
        // exist, the installer's name and email are written just above the dashed lines on those
        // rows.
        canvas.drawText("PROGRAMMED BY", 300, 2700, paint);
        paint.reset();
        paint.setTextSize(defaultTextSize);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Name:", canvas.getWidth()/2, 2700, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Signed:", canvas.getWidth()/2, 2800, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Date:", canvas.getWidth()/2, 2900, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The date is taken as a ready-made string from the registration details.
        canvas.drawText(beaconRegistrationDetails.getDate(), canvas.getWidth()/2 + 15, 2900, paint);

        // The quadTo control point equals the start point, so each segment is a straight
        // horizontal line.
        Path p = new Path();
        p.moveTo(canvas.getWidth()/2 + 15, 2700);
        p.quadTo(canvas.getWidth()/2 + 15, 2700, canvas.getWidth()/2 + 700, 2700);

        paint.setARGB(255, 0, 0, 0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        // The dash pattern repeats 5 on, 10 off, 15 on, 20 off along the stroke.
        paint.setPathEffect(new DashPathEffect(new float[]{ 5, 10, 15, 20 }, 0));

        canvas.drawPath(p, paint);

        // Draw the next line
        p.moveTo(canvas.getWidth()/2 + 15, 2800);
        p.quadTo(canvas.getWidth()/2 + 15, 2800, canvas.getWidth()/2 + 500, 2800);
        // The same Path keeps its earlier contours after moveTo, so each drawPath strokes every
        // line added so far, not only the newest one.
        canvas.drawPath(p, paint);

        // Installer signature line
        p.moveTo(canvas.getWidth()/2 + 15 + 400, 3300);
        // The installer signature line starts just past the right-aligned label that ends at
        // centre plus 400, and runs to centre plus 900.
        p.quadTo(canvas.getWidth()/2 + 15 + 400, 3300, canvas.getWidth()/2 + 900, 3300);

        canvas.drawPath(p, paint);


        paint.reset();
        paint.setTextSize(70);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.LEFT);
        // Only the heading is drawn; no box or line marks the stamp area.
        canvas.drawText("DEALER STAMP", 300, 3000, paint);


        // No reset follows the heading, so the size, alignment and typeface for the label are set
        // explicitly here.
        paint.setTextSize(defaultTextSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.DEFAULT);
        canvas.drawText("Installers Signature:", canvas.getWidth()/2 + 400, 3300, paint);

        // Null first or last names become empty strings. A first name alone is therefore shown
        // followed by a space.
        if(accountInfo != null) {
            String first = "";
            if(accountInfo.mFirstName != null) {
                first = accountInfo.mFirstName;
            }

            String last = "";
            if(accountInfo.mLastName != null) {
                last = accountInfo.mLastName;
            }

            // Installer Details
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // Drawn 10 pixels above the dashed Name line at 2700 so the text sits on it.
            canvas.drawText(String.format("%s %s", first, last), canvas.getWidth()/2 + 15, 2690, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            canvas.drawText(accountInfo.mEmail, canvas.getWidth()/2 + 15, 2790, paint);

            // Installer Signature
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // The signature text joins name and email at y 3100, above the installer signature
            // line at 3300.
            canvas.drawText(String.format("%s %s / %s", first, last, accountInfo.mEmail), canvas.getWidth()/2 + 15, 3100, paint);
        }

        // Add the page
        ArrayList<Document> documents = new ArrayList<>();

        Document d = new Document(newBit, null);

        documents.add(d);

        return documents;
    }

    /**
     * Returns a new bitmap scaled to fit inside maxImageSize by maxDimension with the aspect ratio
     * kept. The side with the larger ratio to its limit is set to that limit, and the other side
     * is scaled to match. An 800 by 400 logo in 400 by 300 has ratios 2.0 and about 1.33, so it
     * becomes 400 by 200. Smaller images are scaled up the same way.
     */
    private static Bitmap scale(Bitmap bitmap, int maxImageSize, int maxDimension) {
        int newWidth = maxImageSize;
        int newHeight = maxDimension;

        float widthRatio = (float) bitmap.getWidth() / (float) maxImageSize;
        float heightRatio = (float) bitmap.getHeight() / (float) maxDimension;

        // Equal ratios take the width branch; both branches then give the same size, up to
        // rounding.
        if(widthRatio >= heightRatio) {
            // New Height
            newHeight = (int)((float)maxImageSize / (float)bitmap.getWidth() * (float)bitmap.getHeight());
        } else {
            // New Width
            newWidth = (int)((float)maxDimension / (float)bitmap.getHeight() * (float)bitmap.getWidth());
        }

        // Setup canvas
        Bitmap b = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        float scaleX = (float) newWidth / (float) bitmap.getWidth();
        float scaleY = (float) newHeight / (float) bitmap.getHeight();

        // The source is drawn centred on the pivot, and the matrix scales about that pivot, which
        // maps its edges onto 0 and the new size. In the example, the left edge at 200 minus 400
        // is minus 200, and scaling by 0.5 about 200 moves it to 0.
        float pivotX = newWidth / 2f;
        float pivotY = newHeight / 2f;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(b);
        canvas.setMatrix(matrix);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, pivotX - (bitmap.getWidth() / 2), pivotY - (bitmap.getHeight() / 2), paint);

        return b;
    }

    /**
     * Maps a numeric protocol code to the family label shown on the certificate. A code for which
     * fromValue returns null gives an empty string, as does any constant not listed below.
     */
    private static String getUserProtocolDescription(int protocol) {
        OceanProtocolIdentifier oI = OceanProtocolIdentifier.fromValue(protocol);

        // Check
        if(oI == null) {
            return "";
        }

        // Constants are grouped by family: standard location, national location, user, user
        // location, RLS location and ELT location. The RLS test codes also count as RLS Location.
        switch(oI) {
            case STD_LOC_EPIRB_SERIAL:
            case STD_LOC_AIR_ADDRESS:
            case STD_LOC_AIR_OPERATOR:
            case STD_LOC_ELT_SERIAL:
            case STD_LOC_PLB_SERIAL:
            case STD_LOC_MMSI:
            case STD_LOC_MMSI_BEACON_NO:
                return "Standard Location";


            case NAT_LOC_EPIRB:
            case NAT_LOC_PLB:
            case NAT_LOC_ELT:
                return "National Location";

            case USER_EPIRB_FLOAT_FREE:
            case USER_EPIRB_NON_FLOAT_FREE:
            case USER_MARITIME_MMSI:
            case USER_MARITIME_CALLSIGN:
            case USER_PLB_SERIAL:
            case USER_ELT_SERIAL:
            case USER_ELT_AIR_OPERATOR:
            case USER_CALLSIGN:
            case USER_ELT_AIR_ADDRESS:
            case USER_AVIATION:
            case USER_NATIONAL_LONG:
            case USER_NATIONAL_SHORT:
                return "User";


            case USER_LOC_EPIRB_FLOAT_FREE:
            case USER_LOC_EPIRB_NON_FLOAT_FREE:
            case USER_LOC_MARITIME_MMSI:
            case USER_LOC_PLB_SERIAL:
            case USER_LOC_ELT_SERIAL:
            case USER_LOC_MARITIME_CALLSIGN:
            case USER_LOC_CALLSIGN:
            case USER_LOC_ELT_AIR_OPERATOR:
            case USER_LOC_ELT_AIR_ADDRESS:
            case USER_LOC_AVIATION:
                return "User Location";

            case RLS_LOC_PLB_MMSI:
            case RLS_LOC_EPIRB_MMSI:
            case RLS_LOC_2ND_EPIRB_MMSI:
            case RLS_LOC_EPIRB_SERIAL:
            case RLS_LOC_EPIRB_NRN_SERIAL:
            case RLS_LOC_PLB_SERIAL:
            case RLS_LOC_PLB_NRN_SERIAL:
            case RLS_LOC_ELT_SERIAL:
            case RLS_TEST_MMSI:
            case RLS_TEST_SERIAL:
                return "RLS Location";

            case ELT_LOC_SERIAL:
            case ELT_LOC_AIR_OPERATOR:
            case ELT_LOC_AIR_ADDRESS:
                return "ELT Location";
        }

        return "";
    }

    /**
     * Builds the coding row from the configuration's identifier type. Serial and national ID
     * numbers are zero-padded to five digits with Locale.UK, so 42 gives "Serial - 00042", and
     * both use the Serial label. The MMSI row joins the registration's MID and the configured MMSI
     * with no separator. An identifier type not listed gives an empty string.
     */
    private static String getUserIdentifierDescription(GeneralBeaconConfiguration config, BeaconRegistrationDetails beaconRegistrationDetails) {
        switch(config.getIdentifier()) {
            case SERIAL:
                return String.format("Serial - %s", String.format(Locale.UK, "%05d", config.getSerialNumber()));
            case MMSI:
                return String.format("MMSI - %s%d", beaconRegistrationDetails.getMid(), config.getMmsi());
            case CALL:
                return String.format("Call Sign - %s", config.getCallsign());
            case NATIONAL_ID:
                return String.format("Serial - %s", String.format(Locale.UK, "%05d", config.getNationalSerialNumber()));
            case NRN:
                return String.format("NRN - %s", String.format(Locale.UK, "%d", config.getNrn()));
        }

        return "";
    }
}
