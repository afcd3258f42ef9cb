// Stand-in for the maker's picture filter library: one picture handed to the filter screen and
// returned by it (extra "filter_result_items"): original path, edited local file, filter applied.
package com.qualator.lib.imagefilter.core;

import java.io.Serializable;

public class FilterItemBean implements Serializable {
    public String originPath;
    public String newLocalPath;
    /** Filter applied to newLocalPath; 0 for none. */
    public int filterId;
}
