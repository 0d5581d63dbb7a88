/*
 * Carries a camp id, an apply id, or both; each one-argument constructor leaves the other field at
 * null or 0, and only camp_id has accessors.
 */
package com.belbeza.yaya.bean;

public class ChallengeDetailRequestBean {
    private String camp_id;
    private int apply_id;

    public ChallengeDetailRequestBean(int apply_id) {
        this.apply_id = apply_id;
    }

    public ChallengeDetailRequestBean(String camp_id) {
        this.camp_id = camp_id;
    }

    public ChallengeDetailRequestBean(String camp_id, int apply_id) {
        this.camp_id = camp_id;
        this.apply_id = apply_id;
    }

    public String getCamp_id() {
        return camp_id;
    }

    public void setCamp_id(String camp_id) {
        this.camp_id = camp_id;
    }
}
