/*
 * Server reply whose data is a list of DataBean, which adds nothing to BrushTipsResultBean.
 */
package com.belbeza.yaya.bean;

import com.belbeza.yaya.dataapi.beans.BrushTipsResultBean;

import java.util.List;

public class Brush_Tips_Result_Bean extends ResponseBean<List<Brush_Tips_Result_Bean.DataBean>> {

    public static class DataBean extends BrushTipsResultBean {
    }
}
