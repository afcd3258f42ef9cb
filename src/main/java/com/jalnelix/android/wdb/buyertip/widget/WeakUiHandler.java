/*
 * Handler holding its owner weakly, letting the owner be garbage collected.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 带有 weak的handler，T一般是传入整个类
 */
public class WeakUiHandler<T> extends Handler {
  WeakReference<T> classInstance;

  public WeakUiHandler(T classInstance) {
    this.classInstance = new WeakReference<>(classInstance);
  }

  /**
   * Null once the owner has been collected.
   */
  public T getClassInstance() {
    return classInstance.get();
  }
}
