package com.quabefen.wetravel.model;

/**
 * One entry of the user's wish list: the postID of the wished place.
 */
public class WishResponse {

    private String placeID;

    public String getPlaceID() {
        return placeID;
    }
}
