package com.ss.android.evvidex.common.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A fragment that loads its data the first time it is shown: firstLoad() runs once its view
 * exists, it is resumed and it is the page the user sees (for pages in a pager, when the pager
 * selects it).
 */
public abstract class LazyFragment extends Fragment {

    private boolean firstLoadDone = false;
    private boolean viewCreated = false;
    private boolean visibleToUser = true;

    /** Loads the page's data; runs once per view. */
    public void firstLoad() {
    }

    public boolean isVisibleToUser() {
        return visibleToUser && !isHidden();
    }

    /** Set by a parent page that shows or hides this one without a pager. */
    public void setVisibleToUser(boolean isVisibleToUser) {
        visibleToUser = isVisibleToUser;
        tryFirstLoad();
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    /** Whether the lazy first load has run for the current view. */
    public boolean isDataFetched() {
        return firstLoadDone;
    }

    private void tryFirstLoad() {
        if (!firstLoadDone && getView() != null && isResumed() && isVisibleToUser()) {
            firstLoadDone = true;
            firstLoad();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        tryFirstLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        tryFirstLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        firstLoadDone = false;
    }
}
