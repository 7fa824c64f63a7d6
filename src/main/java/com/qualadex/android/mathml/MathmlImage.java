/*
 * Plain holder with public mutable fields; MathmlUtils.extractMathmlIntoList fills name and
 * url_content and leaves id at 0.
 */
package com.qualadex.android.mathml;

/**
 * One MathML formula found in synced content, as stored in the mathml_images table: name is the
 * formula's key, url_content the formula ready to be sent in a url query.
 */
public class MathmlImage {
    public int id;
    public String name;
    public String url_content;

    public MathmlImage() {
    }
}
