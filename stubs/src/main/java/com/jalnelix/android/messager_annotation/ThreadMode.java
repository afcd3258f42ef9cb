// Stand-in for the maker's messager library: on which thread a subscriber gets a message.
package com.jalnelix.android.messager_annotation;

public enum ThreadMode {
    /** On the thread that posts. */
    POST
}
