package com.quabefen.wetravel.model;

/**
 * The number of likes of one place.
 */
public class PlaceLike {

    private int likes;

    public int getLikes() {
        return likes;
    }
}
