package com.jalnelix.android.wdb.buyertip.widget;

/**
 * WeakUiHandler under the name MyAutoPlayViewPager's handler extends; get() returns the owner, or
 * null once it has been collected.
 */
public class WeakHandler<T> extends WeakUiHandler<T> {

  public WeakHandler(T owner) {
    super(owner);
  }

  public T get() {
    return getClassInstance();
  }
}
