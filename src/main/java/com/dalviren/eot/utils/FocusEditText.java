package com.dalviren.eot.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The search field of the home screen: while it has focus, its right-hand icon clears it.
 */
public class FocusEditText extends AppCompatEditText {

    public FocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A touch released on the right-hand icon while focused empties the text and drops the focus,
     * so the focus listeners see the search end.
     */
    public void setClearIconFunction() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Drawable icon = getCompoundDrawables()[2];
                if (hasFocus() && icon != null && event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() >= getWidth() - getPaddingRight() - icon.getBounds().width()) {
                    setText("");
                    clearFocus();
                    return true;
                }
                return false;
            }
        });
    }
}
