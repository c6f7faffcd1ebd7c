/*
 * Lets a fragment claim back-key handling from its host: onCreate binds the host activity as a
 * BackHandledInterface, onStart marks this fragment as selected, and each subclass decides in
 * onBackPressed whether it handled the press.
 */
package com.ss.android.evvidex.common.base;

import android.os.Bundle;

/**
 * 判断点击返回键时是否需要由当前Fragment处理
 */

public abstract  class BackHandledFragment extends BaseFragment {
    protected BackHandledInterface mBackHandledInterface;
    /**
     * Set false before onStart to stop this fragment from taking over back handling until
     * resetSelectedFragment is called.
     */
    public boolean startSelectedFragment = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Failing here in onCreate guarantees mBackHandledInterface is non-null by the time
        // onStart uses it.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            mBackHandledInterface = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (startSelectedFragment)
            mBackHandledInterface.setSelectedFragment(this);
    }

    public abstract boolean onBackPressed();

    /**
     * 重新将当前Fragment设为选中的Fragment
     */
    public void resetSelectedFragment(){
        if (mBackHandledInterface != null&&mBackHandledInterface.getSelectedFragment()!=this) {
            mBackHandledInterface.setSelectedFragment(this);
        }
    }

}
