/*
 * Holds one smile photo: its id, image url, text and display date. It is Serializable, so it can
 * travel in an Intent or Bundle extra, and its equals and hashCode both rest on id alone.
 */
package com.belbeza.yaya.dataapi.beans;

import java.io.Serializable;

/**
 * A smile photo. Two beans are equal when they have the same id.
 */
public class SmileListBean implements Serializable {
    private int id;
    private String url;
    private String content;
    private String createDtDisplay;

    public SmileListBean() {
    }

    /**
     * Leaves id at 0, so any two beans built from a url alone are equal to each other.
     */
    public SmileListBean(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDtDisplay() {
        return createDtDisplay;
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-SmileListBean argument fails the instanceof test and gives false.
        return o instanceof SmileListBean && id == ((SmileListBean) o).id;
    }

    @Override
    public int hashCode() {
        // Returns id so that beans which are equal by id also hash alike.
        return id;
    }
}
