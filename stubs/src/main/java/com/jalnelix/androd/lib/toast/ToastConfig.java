// Stand-in for the maker's toast library: how the app's custom toasts are shown.
package com.jalnelix.androd.lib.toast;

import android.view.Gravity;
import android.widget.Toast;

public class ToastConfig {
    public int during = Toast.LENGTH_SHORT;
    public int gravity = Gravity.CENTER;
    public int xOffset = 0;
    public int yOffset = 0;
}
