// Stand-in for the maker's toast library: shows android Toasts (text, a failed call's message, or a custom view).
package com.jalnelix.androd.lib.toast;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalnelix.android.lib.protocol.thor.ThorException;

public class ToastManager {

    /** An empty text shows nothing. */
    public static void appDefaultToast(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows the server's description of the failure, else its message. */
    public static void appDefaultToast(Context context, ThorException e) {
        appDefaultToast(context, TextUtils.isEmpty(e.getDescription()) ? e.getMessage() : e.getDescription());
    }

    public static void showCustomView(Context context, View view, int during, int gravity, int xOffset, int yOffset) {
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(during);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
