package com.quabefen.wetravel.model;

/**
 * A place category. catImage is an SVG path under ClientAPI.IMAGEURL.
 */
public class PlaceCategory {

    private String catName;
    private String catImage;

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public String getCatImage() {
        return catImage;
    }
}
