// Stand-in for the maker's image chooser: one chosen picture as the chooser returns it (extra
// "extra_result_items"): its original path, the local file to show and upload, the filter applied.
package com.jalnelix.imagechooser.imageChooser.bean;

import java.io.Serializable;

public class FilterImageItem implements Serializable {
    public String path;
    public String newLocalPath;
    /** Filter applied to newLocalPath; 0 for none. */
    public int filterId;
}
