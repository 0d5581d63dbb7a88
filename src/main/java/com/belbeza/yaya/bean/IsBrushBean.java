package com.belbeza.yaya.bean;

/**
 * data is true when the member has already brushed in that half-day.
 */
public class IsBrushBean extends ResponseBean<Boolean> {

    public boolean isData() {
        return Boolean.TRUE.equals(getData());
    }
}
