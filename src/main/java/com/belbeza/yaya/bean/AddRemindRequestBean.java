/*
 * Carries the values of one reminder request, fixed at construction through one of two
 * constructors; no getters or setters exist, so this class never reads the values back itself.
 */
package com.belbeza.yaya.bean;

import com.belbeza.yaya.utils.CacheUtils;

public class AddRemindRequestBean{
    private int dtType,brushtype,family_id,family_detail_id,doctor_id;
    private String msg_content;

    public AddRemindRequestBean(int dtType, int brushtype, String msg_content, int family_id, int family_detail_id, int doctor_id) {
        this.dtType = dtType;
        this.brushtype = brushtype;
        this.msg_content = msg_content;
        this.family_id = family_id;
        this.family_detail_id = family_detail_id;
        this.doctor_id = doctor_id;
    }

    public AddRemindRequestBean(int dtType, int brushtype, String msg_content) {
        this.dtType = dtType;
        this.brushtype = brushtype;
        this.msg_content = msg_content;
        // doctor_id is filled from the cached "user_type" integer, while family_id and
        // family_detail_id stay at 0 because this constructor never sets them.
        this.doctor_id = CacheUtils.getInt("user_type");
    }
}
