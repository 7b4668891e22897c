/*
 * Makes the text view behave as permanently focused: isFocused always reports true, and
 * focus-change callbacks reach the parent class only on gaining focus, so losing view or window
 * focus is never passed on.
 */
package com.ab.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * It alow to scroll the text in 
 * a TextView.
 */
public class ScrollingTextView extends AppCompatTextView {
	
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public ScrollingTextView(Context context, AttributeSet attrs) {
       super(context, attrs);
    }

    public ScrollingTextView(Context context) {
        super(context);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {

        if(focused){
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        if(hasWindowFocus){
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }

    /**
     * Overrides the real focus state, so anything checking it sees true even when another view
     * holds focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
