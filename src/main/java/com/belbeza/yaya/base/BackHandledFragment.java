package com.belbeza.yaya.base;

import com.belbeza.yaya.BackHandledInterface;
import com.belbeza.yaya.fragment.BaseFragment;

/**
 * A fragment that may take the back key. Once started it tells its host (a BackHandledInterface)
 * that it is the selected one, and the host asks it first when back is pressed.
 */
public abstract class BackHandledFragment extends BaseFragment {

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    /**
     * @return true when the fragment handled back itself, false to let the host go on
     */
    public abstract boolean onBackPressed();
}
