// Stand-in for the host app's text view that ends cut text with an ellipsis.
package com.jalnelix.android.wdb.business.ui.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class EllipsizeText extends TextView {
    public EllipsizeText(Context context) {
        this(context, null);
    }

    public EllipsizeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
