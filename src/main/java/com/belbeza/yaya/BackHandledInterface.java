package com.belbeza.yaya;

import com.belbeza.yaya.base.BackHandledFragment;

/**
 * An activity whose started BackHandledFragment gets the back key first.
 */
public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
