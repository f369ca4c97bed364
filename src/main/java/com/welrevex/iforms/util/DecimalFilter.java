/*
 * An InputFilter that builds the text an edit would produce and rejects the edit when that text
 * has too many digits after its first point.
 */
package com.welrevex.iforms.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit that leaves more decimals after the point than allowed.
 */
public class DecimalFilter implements InputFilter {
    private final int maxDecimales;

    public DecimalFilter(int maxDecimales) {
        this.maxDecimales = maxDecimales;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would be after the edit: the part before the change, the new characters,
        // then the part after.
        String resultado = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int punto = resultado.indexOf('.');
        // Example with maxDecimales 2: typing 1 after "3.14" gives "3.141", point at index 1, so
        // 5-1-1=3 > 2 and the empty string rejects the input. Returning null keeps the input as
        // typed. Only the first point is counted.
        if (punto >= 0 && resultado.length() - punto - 1 > maxDecimales) {
            return "";
        }
        return null;
    }
}
