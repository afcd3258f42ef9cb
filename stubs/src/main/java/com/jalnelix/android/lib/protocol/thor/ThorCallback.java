// Stand-in for the maker's network protocol library (Thor): receives a call's result on the main thread.
package com.jalnelix.android.lib.protocol.thor;

public abstract class ThorCallback<T> {
    public abstract void onSuccess(ThorStatus status, T result);

    public abstract void onFailure(ThorException e);
}
