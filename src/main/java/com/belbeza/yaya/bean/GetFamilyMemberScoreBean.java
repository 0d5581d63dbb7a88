/*
 * Server reply whose data is a list of DataBean, which adds nothing to
 * ScoreBrushInfoBean.DataBean.
 */
package com.belbeza.yaya.bean;

import com.belbeza.yaya.dataapi.beans.ScoreBrushInfoBean;

import java.util.List;

public class GetFamilyMemberScoreBean extends ResponseBean<List<GetFamilyMemberScoreBean.DataBean>> {

    public static class DataBean extends ScoreBrushInfoBean.DataBean {
    }
}
