package com.ss.android.evvidex.common.base;

import androidx.fragment.app.Fragment;

/**
 * A fragment that loads its data the first time it is shown: firstLoad() runs once its view
 * exists, it is resumed and it is the page the user sees (for pages in a pager, when the pager
 * selects it).
 */
public abstract class LazyFragment extends Fragment {

    private boolean firstLoadDone = false;

    /** Loads the page's data; runs once per view. */
    public void firstLoad() {
    }

    public boolean isVisibleToUser() {
        return getUserVisibleHint() && !isHidden();
    }

    private void tryFirstLoad() {
        if (!firstLoadDone && getView() != null && isResumed() && isVisibleToUser()) {
            firstLoadDone = true;
            firstLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tryFirstLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryFirstLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        firstLoadDone = false;
    }
}
