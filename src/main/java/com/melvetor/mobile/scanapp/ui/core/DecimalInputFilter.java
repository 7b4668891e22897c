/*
 * Refuses any edit that would leave more digits than allowed before or after a single decimal
 * point.
 */
package com.melvetor.mobile.scanapp.ui.core;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {

    Pattern mPattern;
    public DecimalInputFilter(int digitsBeforeZero,int digitsAfterZero) {
        mPattern=Pattern.compile("[0-9]{0,"+(digitsBeforeZero)+"}+((?:\\.[0-9]{0," + (digitsAfterZero) + "})|)");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Builds the full text as it would look after the edit. With limits 3 and 2, "123.45"
        // passes, while "1234" or "12.345" is refused by returning "". Returning null keeps the
        // edit.
        String newInput = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        Matcher matcher=mPattern.matcher(newInput);
        if(!matcher.matches() ) {
            return "";
        }
        return null;
    }
}
