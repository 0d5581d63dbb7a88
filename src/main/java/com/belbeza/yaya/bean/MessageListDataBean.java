package com.belbeza.yaya.bean;

import java.util.ArrayList;

/**
 * One page of messages with the server time dt it was read at.
 */
public class MessageListDataBean {
    private String dt;
    private ArrayList<MessageListItemDataBean> messageList;

    public String getDt() {
        return dt;
    }

    public ArrayList<MessageListItemDataBean> getMessageList() {
        return messageList;
    }
}
