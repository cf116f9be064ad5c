/*
 * TextView that draws its text in the digital-7.ttf asset font, loaded from assets each time one
 * is built from layout attributes.
 */
package com.garnovo.idso1080.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView using the "led" font.
 */
@SuppressLint("AppCompatCustomView")
public class LedText extends TextView {

    public LedText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "digital-7.ttf"));
    }
    
}
