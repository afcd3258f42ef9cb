package com.jalnelix.android.wdb.buyertip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.jalnelix.android.wdb.buyertip.R;

/**
 * 加载中Dialog：a modal progress view shown while a review is uploaded and submitted. It cannot
 * be cancelled by the user; the caller dismisses it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.wdb_buyer_tips_WDBProgressViewTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wdb_buyer_tips_evaluate_progress_view);
        setCancelable(false);
    }
}
