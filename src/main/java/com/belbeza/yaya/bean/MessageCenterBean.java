/*
 * Summarises one message category: its content type, the number of messages, and the text and
 * timestamp of the latest one.
 */
package com.belbeza.yaya.bean;

public class MessageCenterBean {
    private int msg_content_type;
    private int msg_count;
    private String last_msg_content;
    private String last_msg_dt;

    /**
     * The accessor pair named msg_type reads and writes the field msg_content_type. This class has
     * no separate msg_type field.
     */
    public int getMsg_type() {
        return msg_content_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_content_type = msg_type;
    }

    public int getMsg_count() {
        return msg_count;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }

    public String getLast_msg_content() {
        return last_msg_content;
    }

    public void setLast_msg_content(String last_msg_content) {
        this.last_msg_content = last_msg_content;
    }

    public String getLast_msg_dt() {
        return last_msg_dt;
    }

    public void setLast_msg_dt(String last_msg_dt) {
        this.last_msg_dt = last_msg_dt;
    }
}
