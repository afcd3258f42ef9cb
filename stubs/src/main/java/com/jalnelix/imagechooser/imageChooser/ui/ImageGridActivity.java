// Stand-in for the maker's image chooser screen: instead of a grid for the user to pick from, it
// returns the pictures of a folder at once, in name order, up to ImagePicker's limit (one when not
// in multi mode): result 1004 with "extra_result_items" (ArrayList<FilterImageItem>). The folder is
// the system property buyertip.chooser.dir, by default the app's files dir + "/chooser". With no
// picture there it is cancelled, as when the user backs out.
package com.jalnelix.imagechooser.imageChooser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnelix.imagechooser.imageChooser.ImagePicker;
import com.jalnelix.imagechooser.imageChooser.bean.FilterImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageGridActivity extends Activity {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dir = System.getProperty("buyertip.chooser.dir", new File(getFilesDir(), "chooser").getPath());
        File[] files = new File(dir).listFiles((folder, name) -> name.toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp)"));
        ImagePicker picker = ImagePicker.getInstance();
        int limit = picker.isMultiMode() ? picker.getSelectLimit() : 1;
        ArrayList<FilterImageItem> items = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length && items.size() < limit; i++) {
                FilterImageItem item = new FilterImageItem();
                item.path = files[i].getAbsolutePath();
                item.newLocalPath = item.path;
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
        }
        finish();
    }
}
