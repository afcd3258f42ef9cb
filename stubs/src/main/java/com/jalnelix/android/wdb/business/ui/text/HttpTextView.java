// Stand-in for the host app's text view for texts that may hold web links (a plain TextView here).
package com.jalnelix.android.wdb.business.ui.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HttpTextView extends TextView {
    public HttpTextView(Context context) {
        super(context);
    }

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
