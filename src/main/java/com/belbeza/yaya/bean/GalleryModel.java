package com.belbeza.yaya.bean;

/**
 * One member in the family gallery; of its head image and name only the name is shown.
 */
public class GalleryModel {
    private String text;

    public GalleryModel(String imageUrl, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
