package com.quabefen.wetravel.model;

/**
 * One place the user likes: its postID.
 */
public class LikeFetchListResponse {

    private String placeID;

    public String getPlaceID() {
        return placeID;
    }
}
