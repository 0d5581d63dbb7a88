/*
 * Holds an fdid, a gorb list and a message list with getter/setter pairs; setters store the given
 * list references as they are, with no checks.
 */
package com.belbeza.yaya.dataapi.beans;

import java.util.List;

public class BrushTipsResultBean {
    private int fdid;

    private List<String> gorb;

    private List<String> message;

    public int getFdid() {
        return fdid;
    }

    public void setFdid(int fdid) {
        this.fdid = fdid;
    }

    public List<String> getGorb() {
        return gorb;
    }

    public void setGorb(List<String> gorb) {
        this.gorb = gorb;
    }

    public List<String> getMessage() {
        return message;
    }

    public void setMessage(List<String> message) {
        this.message = message;
    }
}
