// Stand-in for the maker's network protocol library (Thor): a callback that delivers only while its
// activity (not finishing or destroyed) or fragment (added) is alive.
package com.jalnelix.android.lib.protocol.thor;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class ThorLifecycleCallback<T> extends ThorCallback<T> {
    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    public ThorLifecycleCallback(Activity activity) {
        this.activity = new WeakReference<>(activity);
        this.fragment = null;
    }

    public ThorLifecycleCallback(Fragment fragment) {
        this.activity = null;
        this.fragment = new WeakReference<>(fragment);
    }

    public abstract void onSuccessWithLifecycle(ThorStatus status, T result);

    public abstract void onFailureWithLifecycle(ThorException e);

    @Override
    public void onSuccess(ThorStatus status, T result) {
        if (isAlive()) {
            onSuccessWithLifecycle(status, result);
        }
    }

    @Override
    public void onFailure(ThorException e) {
        if (isAlive()) {
            onFailureWithLifecycle(e);
        }
    }

    private boolean isAlive() {
        if (activity != null) {
            Activity a = activity.get();
            return a != null && !a.isFinishing() && !a.isDestroyed();
        }
        Fragment f = fragment.get();
        return f != null && f.isAdded();
    }
}
