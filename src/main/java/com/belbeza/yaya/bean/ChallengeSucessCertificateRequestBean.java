/*
 * Carries an apply id and two camp date strings, all set once by the constructor and never read
 * back here.
 */
package com.belbeza.yaya.bean;

public class ChallengeSucessCertificateRequestBean {
    private int apply_id;
    private String camp_begin,camp_end;

    public ChallengeSucessCertificateRequestBean(int apply_id, String camp_begin, String camp_end) {
        this.apply_id = apply_id;
        this.camp_begin = camp_begin;
        this.camp_end = camp_end;
    }
}
