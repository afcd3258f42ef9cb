package com.jalnelix.android.wdb.buyertip.fragment;

import androidx.fragment.app.Fragment;

/**
 * Tab page that loads its data only the first time it is shown: the pager keeps every tab
 * created, and refresh() runs once the page is both resumed and the one the user sees.
 */
public abstract class BuyerTipsLazyLoadFragment extends Fragment {

    private boolean loaded = false;

    public abstract void refresh();

    @Override
    public void onResume() {
        super.onResume();
        loadOnFirstShow();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadOnFirstShow();
    }

    private void loadOnFirstShow() {
        if (!loaded && isResumed() && getUserVisibleHint()) {
            loaded = true;
            refresh();
        }
    }
}
