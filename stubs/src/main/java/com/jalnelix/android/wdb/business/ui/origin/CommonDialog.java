// Stand-in for the host app's confirm dialog: an AlertDialog with an optional title, a body, a left
// button (negative) and the common button (positive); each button closes the dialog and calls its
// listener with the button view.
package com.jalnelix.android.wdb.business.ui.origin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class CommonDialog {
    private boolean showTitle = true;
    private boolean showLeftButton = true;
    private boolean canQuitClickOut;
    private String titleText;
    private String bodyText;
    private String leftButtonText = "取消";
    private String commonButtonText = "确定";
    private View.OnClickListener leftListener;
    private View.OnClickListener commonListener;

    public static CommonDialog newInstance() {
        return new CommonDialog();
    }

    public CommonDialog isShowTitle(boolean show) {
        showTitle = show;
        return this;
    }

    public CommonDialog isShowLeftButton(boolean show) {
        showLeftButton = show;
        return this;
    }

    public CommonDialog setTitleText(String text) {
        titleText = text;
        return this;
    }

    public CommonDialog setBodyText(String text) {
        bodyText = text;
        return this;
    }

    public CommonDialog setLeftButtonText(String text) {
        leftButtonText = text;
        return this;
    }

    public CommonDialog setLeftBtnListener(View.OnClickListener listener) {
        leftListener = listener;
        return this;
    }

    public CommonDialog setCommonButtonText(String text) {
        commonButtonText = text;
        return this;
    }

    public CommonDialog setCommonListener(View.OnClickListener listener) {
        commonListener = listener;
        return this;
    }

    /** Whether a tap outside the dialog closes it. */
    public CommonDialog setCanQuitClickOut(boolean can) {
        canQuitClickOut = can;
        return this;
    }

    public AlertDialog showDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(bodyText);
        if (showTitle && titleText != null) {
            builder.setTitle(titleText);
        }
        builder.setPositiveButton(commonButtonText, click(commonListener));
        if (showLeftButton) {
            builder.setNegativeButton(leftButtonText, click(leftListener));
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canQuitClickOut);
        dialog.show();
        return dialog;
    }

    private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
