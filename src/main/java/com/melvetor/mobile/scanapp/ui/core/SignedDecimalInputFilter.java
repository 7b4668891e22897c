/*
 * Limits a text field to an optional leading minus, up to digitsBeforeZero integer digits, and an
 * optional dot with up to digitsAfterZero decimals. filter builds the text as it would read after
 * the edit and rejects the whole edit by returning "" unless it matches, while null accepts it.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

public class SignedDecimalInputFilter implements InputFilter {

    Pattern mPattern;

    public SignedDecimalInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        // With (3, 2), "-12.5" matches and "1234" fails; "", "-" and "." match too, so partial
        // input can be typed.
        String pattern = "(\\-)?[0-9]{0," + digitsBeforeZero + "}+((?:\\.[0-9]{0," + digitsAfterZero + "})|)";
        this.mPattern = Pattern.compile(pattern);
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //Text of the field as it would be after this edit
        String editString = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (!mPattern.matcher(editString).matches()) {
            return "";
        }
        return null;
    }
}
