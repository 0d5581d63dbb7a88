package com.belbeza.yaya.bean;

/**
 * One member in the family gallery: head image and name.
 */
public class GalleryModel {
    private String imageUrl;
    private String text;

    public GalleryModel(String imageUrl, String text) {
        this.imageUrl = imageUrl;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
