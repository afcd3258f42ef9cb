// Stand-in for the host app's base screen: an AppCompat activity whose mParams holds the query
// parameters of the intent's data URI (weidianbuyer://wdb/<route>?k=v) and the intent's string
// extras; a full-screen page draws under a transparent status bar.
package com.jalnelix.android.wdb.business.common.base;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class DefaultActivity extends AppCompatActivity {
    protected Map<String, String> mParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readParams(getIntent());
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /** True when the page draws under the status bar. */
    protected boolean isFullScreen() {
        return false;
    }

    private void readParams(Intent intent) {
        mParams = new HashMap<>();
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    mParams.put(key, (String) value);
                }
            }
        }
        Uri data = intent.getData();
        if (data != null && data.isHierarchical()) {
            for (String key : data.getQueryParameterNames()) {
                mParams.put(key, data.getQueryParameter(key));
            }
        }
    }
}
