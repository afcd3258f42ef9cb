// Stand-in for the maker's exposure library: told the range of rows shown.
package com.jalnelix.android.lib.exposure.listener;

public interface ExposureReportListener {
    void triggerReport(int startPosition, int endPosition);
}
