/*
 * An EditText that uses the typeface cached by PingFangTextView.pingFang, so the font file is
 * loaded once for both view types.
 */
package com.zaldenia.sdk.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** EditText in the PingFang face (assets/fonts/PingFang.ttf). */
public class PingFangEditText extends EditText {

    public PingFangEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(PingFangTextView.pingFang(context));
    }
}
