/*
 * Holds one message row: ids, type codes, image and link addresses, description, content, creation
 * time and a freshness flag. It only stores values, and every field has a plain getter and setter.
 */
package com.belbeza.yaya.bean;

public class MessageListItemDataBean {
    private int id;
    /**
     * msg_type and msg_content_type are two distinct int codes stored side by side. The class
     * keeps them independent and does not derive one from the other.
     */
    private int msg_type;
    private int msg_content_type;
    private int adv_campaign_id; //产品活动ID
    /**
     * Stored as given; the class does not sort or compare rows by it.
     */
    private int ord; //排序ID
    private String msg_img; //消息图片
    private String msg_url; //消息url
    private String msg_desc; //消息描述
    private String  msg_content; //消息内容
    private String create_dt; //产生时间
    /**
     * Kept as an int flag where 0 means no and 1 means yes, per its comment. Other values are not
     * rejected.
     */
    private int isnew; //是否为最新消息标识，0-否，1-是

    public int getAdv_campaign_id() {
        return adv_campaign_id;
    }

    public void setAdv_campaign_id(int adv_campaign_id) {
        this.adv_campaign_id = adv_campaign_id;
    }

    public String getMsg_desc() {
        return msg_desc;
    }

    public void setMsg_desc(String msg_desc) {
        this.msg_desc = msg_desc;
    }

    public int getOrd() {
        return ord;
    }

    public void setOrd(int ord) {
        this.ord = ord;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getMsg_content_type() {
        return msg_content_type;
    }

    public void setMsg_content_type(int msg_content_type) {
        this.msg_content_type = msg_content_type;
    }

    public String getMsg_img() {
        return msg_img;
    }

    public void setMsg_img(String msg_img) {
        this.msg_img = msg_img;
    }

    public String getMsg_url() {
        return msg_url;
    }

    public void setMsg_url(String msg_url) {
        this.msg_url = msg_url;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public String getCreate_dt() {
        return create_dt;
    }

    public void setCreate_dt(String create_dt) {
        this.create_dt = create_dt;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

}
