/*
 * Holds one place's server fields as strings and doubles, plus four app-side fields that start as
 * 0.0 or false until a screen sets them. Getters and setters do no checks or conversion, so a
 * field missing from the JSON simply reads as null, 0.0 or false. Ordering looks only at the
 * distance, which suits nearest-first sorting but is unrelated to equality. equals is not
 * overridden, so two Place objects with the same postID are still unequal.
 */
package com.quabefen.wetravel.model;

import java.io.Serializable;

/**
 * A place posted by a user, as the server sends it (Gson maps the fields by name). It travels
 * between screens in the "place" extra. distanceInMetter, likesSetByUser, addedToWishList and
 * followingUser are filled in by the app; Collections.sort puts the nearest place first.
 */
public class Place implements Serializable, Comparable<Place> {

    /**
     * The key other code matches on, such as the recently viewed ids and LikeFetchListResponse's
     * placeID.
     */
    private String postID;
    private String placeName;
    private String placeArea;
    private String placeCity;
    private String placeCountry;
    /**
     * Kept as numbers, so a missing coordinate reads 0.0 rather than null.
     */
    private double latitude;
    private double longitude;
    private String category;
    private String bestTime;
    /**
     * Best time and entry fees are free text; nothing here parses them.
     */
    private String entryFees;
    private String detail;
    // The author's email, name and picture path.
    private String email;
    private String placeImage;
    private String placeAuthor;
    /**
     * Like, review and follow counts are kept as the text the server sends, and this class never
     * turns them into numbers.
     */
    private String like;
    private String averageReview;
    private String reviews;
    private String usersID;
    private String userpic;
    private String following;
    private String followers;

    /**
     * Stays 0.0 until set. Places with no computed distance therefore compare equal to each other
     * and sort ahead of any place with a positive distance.
     */
    private double distanceInMetter;
    /**
     * The three flags below start false on every object, and setting one changes only that object.
     */
    private boolean likesSetByUser;
    private boolean addedToWishList;
    private boolean followingUser;

    @Override
    public int compareTo(Place other) {
        // Ascending by distance: 120.5 against 3000.0 returns a negative value, so the 120.5 m
        // place comes first. Equal distances return 0, and since Collections.sort is stable, tied
        // places keep their incoming order. Double.compare ranks NaN after every number.
        return Double.compare(distanceInMetter, other.distanceInMetter);
    }

    public String getPostID() {
        return postID;
    }

    /**
     * HomeYourPlacesFragment builds placeholder Places that have only this field set.
     */
    public void setPostID(String postID) {
        this.postID = postID;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceArea() {
        return placeArea;
    }

    public void setPlaceArea(String placeArea) {
        this.placeArea = placeArea;
    }

    public String getPlaceCity() {
        return placeCity;
    }

    public void setPlaceCity(String placeCity) {
        this.placeCity = placeCity;
    }

    public String getPlaceCountry() {
        return placeCountry;
    }

    public void setPlaceCountry(String placeCountry) {
        this.placeCountry = placeCountry;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBestTime() {
        return bestTime;
    }

    public void setBestTime(String bestTime) {
        this.bestTime = bestTime;
    }

    public String getEntryFees() {
        return entryFees;
    }

    public void setEntryFees(String entryFees) {
        this.entryFees = entryFees;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPlaceImage() {
        return placeImage;
    }

    public void setPlaceImage(String placeImage) {
        this.placeImage = placeImage;
    }

    public String getPlaceAuthor() {
        return placeAuthor;
    }

    public void setPlaceAuthor(String placeAuthor) {
        this.placeAuthor = placeAuthor;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    public String getAverageReview() {
        return averageReview;
    }

    public void setAverageReview(String averageReview) {
        this.averageReview = averageReview;
    }

    public String getReviews() {
        return reviews;
    }

    public void setReviews(String reviews) {
        this.reviews = reviews;
    }

    public String getUsersID() {
        return usersID;
    }

    public void setUsersID(String usersID) {
        this.usersID = usersID;
    }

    public String getUserpic() {
        return userpic;
    }

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public String getFollowers() {
        return followers;
    }

    public void setFollowers(String followers) {
        this.followers = followers;
    }

    public double getDistanceInMetter() {
        return distanceInMetter;
    }

    /**
     * compareTo reads only this value, so every Place in a list needs it set before sorting, or
     * the unset ones sort first at 0.0.
     */
    public void setDistanceInMetter(double distanceInMetter) {
        this.distanceInMetter = distanceInMetter;
    }

    public boolean isLikesSetByUser() {
        return likesSetByUser;
    }

    public void setLikesSetByUser(boolean likesSetByUser) {
        this.likesSetByUser = likesSetByUser;
    }

    public boolean isAddedToWishList() {
        return addedToWishList;
    }

    public void setAddedToWishList(boolean addedToWishList) {
        this.addedToWishList = addedToWishList;
    }

    public boolean isFollowingUser() {
        return followingUser;
    }

    public void setFollowingUser(boolean followingUser) {
        this.followingUser = followingUser;
    }
}
