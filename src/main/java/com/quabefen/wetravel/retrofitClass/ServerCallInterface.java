/*
 * Declares the server's endpoints as Retrofit calls. An implementation comes from ClientAPI's
 * Retrofit through create, as AppUpdateChecker does, and each Call runs once through enqueue or
 * execute. Gson turns each JSON body into the declared model type: a list for feeds and user
 * lists, and a single object for login answers, like counts and messages. Most writes answer with
 * a MessageResponse.
 */
package com.quabefen.wetravel.retrofitClass;

import com.quabefen.wetravel.model.AdShoeResponse;
import com.quabefen.wetravel.model.LikeFetchListResponse;
import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.model.PlaceLike;
import com.quabefen.wetravel.model.PlaceReview;
import com.quabefen.wetravel.model.RegistrationResponse;
import com.quabefen.wetravel.model.WetravelUser;
import com.quabefen.wetravel.model.WishResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every call to the app's server. Each path is the method's name. Calls without arguments are GETs;
 * the others are form POSTs with one field per argument. "email" is always the signed-in user,
 * "otherEmail" the user being followed or unfollowed. Passwords are sent as MD5 hex, images as
 * Base64 text.
 */
public interface ServerCallInterface {

    // Users

    @FormUrlEncoded
    @POST("rgisterUser")
    Call<RegistrationResponse> rgisterUser(@Field("name") String name,
                                           @Field("email") String email,
                                           @Field("pass") String pass,
                                           @Field("image") String image,
                                           @Field("loginType") String loginType,
                                           @Field("following") String following,
                                           @Field("followers") String followers);

    /**
     * Answers with the same RegistrationResponse type as registration. The pass value is sent
     * exactly as given, with no hashing here, so callers pass the 32-character hex from
     * WeTravelConfig.MD5.
     */
    @FormUrlEncoded
    @POST("loginUser")
    Call<RegistrationResponse> loginUser(@Field("email") String email,
                                         @Field("pass") String pass);

    @FormUrlEncoded
    @POST("sendRequestToSendPasswordOnEmail")
    Call<MessageResponse> sendRequestToSendPasswordOnEmail(@Field("email") String email);

    /**
     * Takes no old password; only the email and the new pass are sent.
     */
    @FormUrlEncoded
    @POST("changePassword")
    Call<MessageResponse> changePassword(@Field("email") String email,
                                         @Field("pass") String pass);

    // Follow

    @FormUrlEncoded
    @POST("fetchFollowings")
    Call<List<WetravelUser>> fetchFollowings(@Field("email") String email);

    /**
     * Same WetravelUser list shape as fetchFollowings, in the other direction; idFollowedByMe
     * keeps its false default unless the answer or the app sets it.
     */
    @FormUrlEncoded
    @POST("fetchFollowers")
    Call<List<WetravelUser>> fetchFollowers(@Field("email") String email);

    /**
     * addAaFollowers and setAsUnFollowers take the same two fields in the same order, so swapping
     * the arguments would reverse who follows whom.
     */
    @FormUrlEncoded
    @POST("addAaFollowers")
    Call<MessageResponse> addAaFollowers(@Field("email") String email,
                                         @Field("otherEmail") String otherEmail);

    @FormUrlEncoded
    @POST("setAsUnFollowers")
    Call<MessageResponse> setAsUnFollowers(@Field("email") String email,
                                           @Field("otherEmail") String otherEmail);

    /**
     * Looked up by one email but typed as a list, so callers must handle an empty list before
     * reading an entry.
     */
    @FormUrlEncoded
    @POST("fetchPlacePostedUserDetail")
    Call<List<WetravelUser>> fetchPlacePostedUserDetail(@Field("email") String email);

    // Categories and places

    @GET("getCategories")
    Call<List<PlaceCategory>> getCategories();

    /**
     * A plain GET that sends nothing about the user, so every caller makes an identical request.
     */
    @GET("fetchPopularPlaces")
    Call<List<Place>> fetchPopularPlaces();

    @GET("getAllPlaces")
    Call<List<Place>> getAllPlaces();

    @FormUrlEncoded
    @POST("getPlacesByCategory")
    Call<List<Place>> getPlacesByCategory(@Field("category") String category);

    /**
     * Form encoding escapes spaces and symbols in searchText, so raw typed text can be passed as
     * it is.
     */
    @FormUrlEncoded
    @POST("searchPlaces")
    Call<List<Place>> searchPlaces(@Field("searchText") String searchText);

    /**
     * Gets the places of everyone the given email follows in a single request, rather than one
     * fetchUserPlaces call per followed user.
     */
    @FormUrlEncoded
    @POST("fetchFollowingPersonPlaces")
    Call<List<Place>> fetchFollowingPersonPlaces(@Field("email") String email);

    /**
     * Typed as a list though one postID names one place; callers must check for an empty list
     * before reading the first entry.
     */
    @FormUrlEncoded
    @POST("getPlacesByPlaceID")
    Call<List<Place>> getPlacesByPlaceID(@Field("postID") String postID);

    @FormUrlEncoded
    @POST("fetchUserPlaces")
    Call<List<Place>> fetchUserPlaces(@Field("email") String email);

    /**
     * Twelve fields, all text: latitude and longitude must be turned into strings by the caller,
     * and placeImage takes WeTravelConfig.ImagetoBase64String's output, which is "" when there is
     * no bitmap.
     */
    @FormUrlEncoded
    @POST("addPlaceOnServer")
    Call<MessageResponse> addPlaceOnServer(@Field("placeName") String placeName,
                                           @Field("placeArea") String placeArea,
                                           @Field("placeCity") String placeCity,
                                           @Field("placeCountry") String placeCountry,
                                           @Field("latitude") String latitude,
                                           @Field("longitude") String longitude,
                                           @Field("category") String category,
                                           @Field("bestTime") String bestTime,
                                           @Field("entryFees") String entryFees,
                                           @Field("detail") String detail,
                                           @Field("email") String email,
                                           @Field("placeImage") String placeImage);

    /**
     * Same place fields as addPlaceOnServer minus email, with postID added first to pick the
     * place, so arguments copied from an add call must be shifted by one.
     */
    @FormUrlEncoded
    @POST("editPlaceOnServer")
    Call<MessageResponse> editPlaceOnServer(@Field("postID") String postID,
                                            @Field("placeName") String placeName,
                                            @Field("placeArea") String placeArea,
                                            @Field("placeCity") String placeCity,
                                            @Field("placeCountry") String placeCountry,
                                            @Field("latitude") String latitude,
                                            @Field("longitude") String longitude,
                                            @Field("category") String category,
                                            @Field("bestTime") String bestTime,
                                            @Field("entryFees") String entryFees,
                                            @Field("detail") String detail,
                                            @Field("placeImage") String placeImage);

    /**
     * Identifies the place by postID alone; no email goes with it.
     */
    @FormUrlEncoded
    @POST("deletePlaceFromServer")
    Call<MessageResponse> deletePlaceFromServer(@Field("postID") String postID);

    // Reviews

    @FormUrlEncoded
    @POST("fetchReviewOfPlace")
    Call<List<PlaceReview>> fetchReviewOfPlace(@Field("postID") String postID);

    /**
     * rating travels as text, in the same form that PlaceReview.rating returns it.
     */
    @FormUrlEncoded
    @POST("addPlaceReview")
    Call<MessageResponse> addPlaceReview(@Field("email") String email,
                                         @Field("postID") String postID,
                                         @Field("rating") String rating,
                                         @Field("comments") String comments);

    // Likes

    @FormUrlEncoded
    @POST("setLike")
    Call<MessageResponse> setLike(@Field("email") String email,
                                  @Field("postID") String postID);

    /**
     * Undoes setLike with the same two fields; both answer with a MessageResponse rather than a
     * PlaceLike, so the new count has to come from getPerticulerPlaceLikeByPlaceID.
     */
    @FormUrlEncoded
    @POST("DisLikePlace")
    Call<MessageResponse> DisLikePlace(@Field("email") String email,
                                       @Field("postID") String postID);

    /**
     * Answers one object rather than a list, holding only the like count of that place.
     */
    @FormUrlEncoded
    @POST("getPerticulerPlaceLikeByPlaceID")
    Call<PlaceLike> getPerticulerPlaceLikeByPlaceID(@Field("postID") String postID);

    @FormUrlEncoded
    @POST("fetchLikeList")
    Call<List<LikeFetchListResponse>> fetchLikeList(@Field("email") String email);

    // Wish list

    @FormUrlEncoded
    @POST("addPlaceToWishList")
    Call<MessageResponse> addPlaceToWishList(@Field("email") String email,
                                             @Field("postID") String postID);

    /**
     * Mirrors addPlaceToWishList with the same two fields.
     */
    @FormUrlEncoded
    @POST("removeFromPlaceToWishList")
    Call<MessageResponse> removeFromPlaceToWishList(@Field("email") String email,
                                                    @Field("postID") String postID);

    /**
     * Each WishResponse carries only a place's ID, so showing the wished places takes one
     * getPlacesByPlaceID call per entry.
     */
    @FormUrlEncoded
    @POST("fetchWishList")
    Call<List<WishResponse>> fetchWishList(@Field("email") String email);

    // App settings

    @GET("hasToDisplayAdds")
    Call<AdShoeResponse> hasToDisplayAdds();

    /**
     * The only GET with an argument: the package name goes into the query string, and the body is
     * a bare integer that Gson reads as Integer.
     */
    @GET("getStoreVersionCode")
    Call<Integer> getStoreVersionCode(@Query("packageName") String packageName);
}
