/*
 * A TextView that applies a font loaded from assets and kept in a static field.
 */
package com.zaldenia.sdk.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView in the PingFang face (assets/fonts/PingFang.ttf). */
public class PingFangTextView extends TextView {
    private static Typeface typeface;

    /**
     * A synchronized lazy load: the first call creates the typeface, and every later call from
     * either view class returns that same object.
     */
    static synchronized Typeface pingFang(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/PingFang.ttf");
        }
        return typeface;
    }

    public PingFangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(pingFang(context));
    }
}
