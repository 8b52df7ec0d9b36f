/*
 * Wraps a bitmap together with its documentation markup, a writeable flag and an optional font
 * size. The constructor sets the flag once, from whether markup was given, and the setters change
 * each field independently afterwards.
 */
package peldario.com.oceansignalsdk.datastructures.documentation.document;

import EvmeMex.datastructures.documentation.markup.DocumentationMarkup;

import android.graphics.Bitmap;

public class Document {
    /**
     * A value of -1 means no font size is set. hasFontSize tests for exactly that value, so
     * setting -1 again clears it.
     */
    private int fontSize = -1;
    public boolean hasFontSize() {
        if (fontSize == -1)
            return false;
        return true;
    }

    private boolean mIsWriteable;

    private Bitmap mDocument;
    private DocumentationMarkup mDocumentationMarkup;

    public Document(Bitmap document, DocumentationMarkup documentationMarkup) {
        mDocument = document;
        mDocumentationMarkup = documentationMarkup;
        // The document is writeable only when markup is supplied. A later setDocumentationMarkup
        // call does not recompute this flag.
        setWriteable(true);
        if(mDocumentationMarkup == null) {
            setWriteable(false);
        }
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isWriteable() {
        return mIsWriteable;
    }

    public void setWriteable(boolean writeable) {
        mIsWriteable = writeable;
    }

    public Bitmap getDocument() {
        return mDocument;
    }

    public void setDocument(Bitmap document) {
        mDocument = document;
    }

    public DocumentationMarkup getDocumentationMarkup() {
        return mDocumentationMarkup;
    }

    public void setDocumentationMarkup(DocumentationMarkup documentationMarkup) {
        mDocumentationMarkup = documentationMarkup;
    }
}
