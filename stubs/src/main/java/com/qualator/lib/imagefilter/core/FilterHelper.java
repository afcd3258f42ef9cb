// Stand-in for the maker's picture filter library: starts the filter screen (ImageFilterActivity)
// for a list of pictures, opened at one of them; its result reaches the caller's onActivityResult.
package com.qualator.lib.imagefilter.core;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class FilterHelper {
    private final ArrayList<FilterItemBean> items;
    private final int position;

    private FilterHelper(Builder builder) {
        this.items = builder.items;
        this.position = builder.position;
    }

    public void startFilterForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ImageFilterActivity.class)
                .putExtra(ImageFilterActivity.EXTRA_ITEMS, items)
                .putExtra(ImageFilterActivity.EXTRA_POSITION, position);
        activity.startActivityForResult(intent, requestCode);
    }

    public static class Builder {
        private final ArrayList<FilterItemBean> items = new ArrayList<>();
        private int position;

        public Builder items(List<FilterItemBean> items) {
            this.items.clear();
            this.items.addAll(items);
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public FilterHelper build() {
            return new FilterHelper(this);
        }
    }
}
