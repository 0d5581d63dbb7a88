package com.belbeza.yaya.dataapi.beans;

/**
 * A family member with its brushing figures (the ScoreBrushInfoBean.DataBean keys).
 */
public class GetFamilyDetailsByFIdBean extends FamilyMemberInfoBean {
    private int score;
    private int spend;
    private int runday;

    public int getScore() {
        return score;
    }

    public int getSpend() {
        return spend;
    }

    public int getRunday() {
        return runday;
    }
}
