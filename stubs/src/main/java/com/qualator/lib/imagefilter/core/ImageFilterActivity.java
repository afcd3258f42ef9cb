// Stand-in for the maker's picture filter screen: applies no filter, so it returns every picture
// unchanged at once (an unedited one keeps its original file): result 2004 with
// "filter_result_items" (ArrayList<FilterItemBean>).
package com.qualator.lib.imagefilter.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

public class ImageFilterActivity extends Activity {
    public static final String EXTRA_ITEMS = "filter_items";
    public static final String EXTRA_POSITION = "filter_position";
    public static final int RESULT_CODE_ITEMS = 2004;
    public static final String EXTRA_RESULT_ITEMS = "filter_result_items";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<FilterItemBean> items = (ArrayList<FilterItemBean>) getIntent().getSerializableExtra(EXTRA_ITEMS);
        for (FilterItemBean item : items) {
            if (TextUtils.isEmpty(item.newLocalPath)) {
                item.newLocalPath = item.originPath;
            }
        }
        setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
