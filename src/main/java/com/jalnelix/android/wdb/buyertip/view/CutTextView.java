/*
 * Every constructor sets end ellipsizing after the superclass has read its attributes, so it
 * overrides any ellipsize value from XML.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that cuts text too long for its lines with "…" at the end.
 */
public class CutTextView extends TextView {

    public CutTextView(Context context) {
        super(context);
        // The "…" shows only when lines are limited, for example by maxLines, which is left to the
        // caller.
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public CutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public CutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
