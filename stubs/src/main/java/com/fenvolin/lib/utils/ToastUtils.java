// Stand-in for the host app's toast helper: a short android.widget.Toast.
package com.fenvolin.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
