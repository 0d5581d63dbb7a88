/*
 * Builds a paged message list request for one content type and a date string, with the page size
 * fixed at 10 unless changed.
 */
package com.belbeza.yaya.bean;

public class MessageListRequestBean {
    private int msg_content_type;//消息内容类型
    private int pagenum = 10;//当前页面消息显示的条目数
    private int lastOrd ;
    private String dt;

    public MessageListRequestBean(int lastOrd, int msg_content_type, String dt) {
        this.lastOrd = lastOrd;
        this.msg_content_type = msg_content_type;
        this.dt = dt;
    }

    /**
     * Omits lastOrd, which therefore stays 0.
     */
    public MessageListRequestBean(int msg_content_type, String dt) {
        this.msg_content_type = msg_content_type;
        this.dt = dt;
    }
}
