/*
 * Lists the reviews of a place passed in the arguments under "place" and lets the user add one
 * review of their own. onCreateView reads the place, hides the add-review controls, fills in the
 * stored user name and picture, and calls fetchPlaceAllReview. That callback fills the list and
 * the count, and shows the add controls only when no review carries the user's stored email.
 * Tapping add sends the text and rating through addreviewOnServer; on success the controls are
 * hidden and the list is fetched again, which rebuilds the adapter and decides visibility anew.
 */
package com.quabefen.wetravel.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.PlaceReviewAdapter;
import com.quabefen.wetravel.model.MessageResponse;
import com.quabefen.wetravel.model.Place;
import com.quabefen.wetravel.model.PlaceReview;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReviewFragmentFragment extends Fragment {
    RecyclerView rcvPlaceReview;
    List<PlaceReview> placeReviews;
    PlaceReviewAdapter placeReviewAdapter;
    /**
     * Sum of the parsed ratings in the last fetched list; reset to 0 before each recount.
     */
    float totalReview = 0;
    ServerCallInterface serverCallInterface;
    TextView tvReviewTotal, tvReviewUserNameself, tvaddSelfReview;
    EditText etAddReview;
    RatingBar ratingAddRating;
    CircleImageView cimgReviewself;
    Place place;
    ProgressDialog progressDialog;


    StoredPreferenceManager storedPreferenceManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_review_fragment, container, false);
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        storedPreferenceManager = StoredPreferenceManager.getInstance(getContext());

        rcvPlaceReview = view.findViewById(R.id.rcvPlaceReview);
        tvReviewTotal = view.findViewById(R.id.tvReviewTotal);

        tvReviewUserNameself = view.findViewById(R.id.tvReviewUserNameself);
        etAddReview = view.findViewById(R.id.etAddReview);
        tvaddSelfReview = view.findViewById(R.id.tvaddSelfReview);
        ratingAddRating = view.findViewById(R.id.ratingAddRating);
        cimgReviewself = view.findViewById(R.id.cimgReviewself);

        // The caller must supply arguments; when the Place under "place" is null, setup and
        // fetching are skipped and the controls keep their layout visibility.
        place = (Place) getArguments().getSerializable("place");

        if (place != null) {
            // The add controls stay hidden until the fetch finds that the user has not reviewed
            // this place, so the form can't appear before that is known.
            manageVisibilityAddReviewPart(View.GONE);
            tvReviewUserNameself.setText(storedPreferenceManager.getUserName());
            String profileURl = storedPreferenceManager.getUSER_PROFILE_PIC();
            // Only a null path skips the load; any other stored path is appended to BASEURL.
            if (profileURl != null) {
                Picasso.get().load(ClientAPI.BASEURL + profileURl).into(cimgReviewself);
            }
            fetchPlaceAllReview(place.getPostID());
        }

        tvaddSelfReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block double submission. It is re-enabled only when there is
                // no place, the input is empty, or the request fails or is refused.
                tvaddSelfReview.setEnabled(false);
                if (place != null) {
                    addreviewOnServer();

                } else {
                    tvaddSelfReview.setEnabled(true);
                }
            }
        });

        return view;
    }

    private void fetchPlaceAllReview(String postID) {
        serverCallInterface.fetchReviewOfPlace(postID).enqueue(new Callback<List<PlaceReview>>() {
            @Override
            public void onResponse(Call<List<PlaceReview>> call, Response<List<PlaceReview>> response) {
                // An error status or a failed call changes nothing, so the add controls stay
                // hidden as onCreateView left them.
                if (response.isSuccessful()) {
                    placeReviews = response.body();
                    if (placeReviews != null && placeReviews.size() > 0) {
                        // The adapter is built before the loop and holds the same placeReviews
                        // list.
                        setAdapterOnScreen();
                        totalReview = 0;
                        // The count is the number of list entries, e.g. three reviews give "3
                        // Reviews"; a single review reads "1 Reviews".
                        tvReviewTotal.setText(placeReviews.size() + " Reviews");
                        boolean showReviewPart = true;
                        for (PlaceReview placeReview : placeReviews) {
                            // Each rating is parsed as a float. A missing or non-numeric value
                            // adds nothing, as its row shows no stars.
                            try {
                                // Ratings "4.0", "3.5" and null add up to 7.5, since the null is
                                // skipped.
                                totalReview += Float.parseFloat(placeReview.getRating());
                            } catch (NullPointerException | NumberFormatException e) {
                                // no stars to add
                            }
                            // A single review with the stored email anywhere in the list is enough
                            // to hide the add controls.
                            if (placeReview.getEmail().equals(storedPreferenceManager.getUSER_EMAIL())) {
                                showReviewPart = false;

                            }
                        }
                        if (showReviewPart) {
                            manageVisibilityAddReviewPart(View.VISIBLE);
                        } else {
                            manageVisibilityAddReviewPart(View.GONE);

                        }

                    } else {
                        // An empty or null body means no reviews yet, so the user may add the
                        // first one.
                        manageVisibilityAddReviewPart(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<PlaceReview>> call, Throwable t) {

            }
        });
    }

    private void setAdapterOnScreen() {
        rcvPlaceReview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // A new adapter on every fetch, so after a review is added the fetched list replaces the
        // old rows.
        placeReviewAdapter = new PlaceReviewAdapter(getContext(), placeReviews);
        rcvPlaceReview.setAdapter(placeReviewAdapter);
    }

    /**
     * Overwritten on each submission with the values being sent.
     */
    String email, review, rating;

    private void addreviewOnServer() {
        email = storedPreferenceManager.getUSER_EMAIL();
        review = etAddReview.getText().toString().trim();
        // The float rating is sent as text, e.g. 4.5 stars gives "4.5" and 3 stars gives "3.0".
        rating = String.valueOf(ratingAddRating.getRating());

        // Email and trimmed text must both be non-empty, so text of only spaces counts as empty;
        // the rating is not checked, so zero stars is sent as "0.0".
        if (!email.equals("") && !review.equals("")) {
            // A new dialog for each submission; both callbacks dismiss it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Updating Your Review...");
            progressDialog.show();

            serverCallInterface.addPlaceReview(email, place.getPostID(), rating, review).enqueue(new Callback<MessageResponse>() {
                @Override
                public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (response.isSuccessful()) {
                        MessageResponse messageResponse = response.body();
                        if (messageResponse != null && messageResponse.isMessageSuccess()) {
                            // After success the controls are hidden and the button stays disabled;
                            // the refetch hides them again once the new review carries the user's
                            // email.
                            manageVisibilityAddReviewPart(View.GONE);
                            fetchPlaceAllReview(place.getPostID());
                            return;
                        }
                    }
                    // An error status or a refusal lets the user send the review again.
                    tvaddSelfReview.setEnabled(true);
                    // The toast takes the button's context, which a View always has, rather than
                    // the fragment's.
                    Toast.makeText(tvaddSelfReview.getContext(), "Review not added.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<MessageResponse> call, Throwable t) {
                    tvaddSelfReview.setEnabled(true);
                    // A failed call only logs its message and shows no toast, unlike a refused
                    // one.
                    Log.e("review", " " + t.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });

        } else {
            tvaddSelfReview.setEnabled(true);
        }

    }

    /**
     * Shows or hides all five add-review controls together, so the form never appears half
     * visible.
     */
    private void manageVisibilityAddReviewPart(int visibility) {
        etAddReview.setVisibility(visibility);
        cimgReviewself.setVisibility(visibility);
        tvaddSelfReview.setVisibility(visibility);
        ratingAddRating.setVisibility(visibility);
        tvReviewUserNameself.setVisibility(visibility);
    }
}
