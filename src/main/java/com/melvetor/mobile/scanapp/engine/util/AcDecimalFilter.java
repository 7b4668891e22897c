package com.melvetor.mobile.scanapp.engine.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number field to one decimal separator: a separator typed after the first is dropped.
 */
public class AcDecimalFilter implements TextWatcher {

    private final EditText _editText;
    private final String _separator;

    public AcDecimalFilter(EditText editText, String separator) {
        _editText = editText;
        _separator = separator;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int first = s.toString().indexOf(_separator);
        int last = s.toString().lastIndexOf(_separator);
        // Deleting fires this watcher again, which removes any further separator the same way.
        if (first >= 0 && last != first) {
            s.delete(last, last + _separator.length());
        }
    }
}
