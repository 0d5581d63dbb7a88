package com.belbeza.yaya.base;

import androidx.fragment.app.Fragment;

import com.belbeza.yaya.BackHandledInterface;
import com.belbeza.yaya.fragment.BaseFragment;

/**
 * A fragment that may take the back key. Once started or shown it tells its host (a
 * BackHandledInterface) that it is the selected one, and the host asks it first when back is
 * pressed. While it or a parent is hidden (another tab shows) it stays unselected.
 */
public abstract class BackHandledFragment extends BaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        select();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        select();
    }

    private void select() {
        for (Fragment f = this; f != null; f = f.getParentFragment()) {
            if (f.isHidden()) {
                return;
            }
        }
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    /**
     * @return true when the fragment handled back itself, false to let the host go on
     */
    public abstract boolean onBackPressed();
}
