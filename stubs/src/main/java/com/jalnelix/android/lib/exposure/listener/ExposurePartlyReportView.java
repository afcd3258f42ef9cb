// Stand-in for the maker's exposure library: a list that tells which rows are at least partly visible.
package com.jalnelix.android.lib.exposure.listener;

public interface ExposurePartlyReportView {
    /** visibility: the share of a row that must be on screen (0..1). */
    int getFirstPartVisibleVisiblePosition(float visibility);

    int getLastPartVisibleVisiblePosition(float visibility);
}
