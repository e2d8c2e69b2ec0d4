package com.quabefen.wetravel.model;

/**
 * One review of a place: the reviewer's name, email and picture path, the text and the rating
 * (a number as text, e.g. "3.5").
 */
public class PlaceReview {

    private String name;
    private String email;
    private String userpic;
    private String comments;
    private String rating;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getUserpic() {
        return userpic;
    }

    public String getComments() {
        return comments;
    }

    public String getRating() {
        return rating;
    }
}
