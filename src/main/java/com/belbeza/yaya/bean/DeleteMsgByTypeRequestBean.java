/*
 * Carries either an id or a dt string, optionally with a message content type; any field a
 * constructor skips stays 0 or null, and only dt can be read back.
 */
package com.belbeza.yaya.bean;

public class DeleteMsgByTypeRequestBean{

    private int id;
    private String dt;
    private int msg_content_type;

    public DeleteMsgByTypeRequestBean(String dt, int msg_content_type) {
        this.dt = dt;
        this.msg_content_type = msg_content_type;
    }

    public DeleteMsgByTypeRequestBean(int id) {
        this.id = id;
    }

    public String getDt() {
        return dt;
    }

    public DeleteMsgByTypeRequestBean(String dt) {
        this.dt = dt;
    }
}
