/*
 * Builds the home screen, where a shimmer placeholder stands in for the horizontal strip of place
 * categories until they are ready. The categories come from MainActivity's cache or, when that is
 * empty, from a Retrofit call, and a successful result is written back to that cache. A tap on a
 * category opens the location permission screen or, once permission is held, MainActivity's nearby
 * view. The fragment also hosts HomeYourPlacesFragment in a child container, runs a search from
 * the keyboard's search action and reveals the add-place button after a short delay. The static
 * FROM_HOME_FRAG and MainActivity.OPEN_STAGE are set in onResume and cleared in onPause.
 */
package com.quabefen.wetravel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.CategoryListAdapter;
import com.quabefen.wetravel.homeSubFragment.HomeYourPlacesFragment;
import com.quabefen.wetravel.model.PlaceCategory;
import com.quabefen.wetravel.otherSetting.Interpolator;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.quabefen.wetravel.tour.LocationPermissionActivity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import top.wefor.circularanim.CircularAnim;

public class HomeFragment extends Fragment {
    public static final String SEARCHTEXT = "searchText";
    /**
     * Read from the arguments in onCreateView and passed unchanged to the child
     * HomeYourPlacesFragment.
     */
    boolean openYourPlaces = false;
    FragmentManager fragmentManager;
    FloatingActionButton fabAddPlace;
    StoredPreferenceManager storedPreferenceManager;
    ServerCallInterface serverCallInterface;
    RecyclerView.LayoutManager layoutManager;
    EditText et_search;
    RecyclerView rcv_place_category;
    CategoryListAdapter categoryListAdapter;
    TextView tv_user_name;
    String userName;
    ShimmerFrameLayout shimmerCategoryHome;
    /**
     * Static, so it is shared by every instance; it is true only between onResume and onPause.
     */
    public static boolean FROM_HOME_FRAG = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        fragmentManager = getFragmentManager();
        shimmerCategoryHome = view.findViewById(R.id.shimmerCategoryHome);
        storedPreferenceManager = StoredPreferenceManager.getInstance(getContext());
        fabAddPlace = view.findViewById(R.id.fabAddPlace);
        et_search = view.findViewById(R.id.et_search);
        tv_user_name = view.findViewById(R.id.tv_user_name);
        rcv_place_category = view.findViewById(R.id.rcv_place_category);
        // INVISIBLE keeps the strip's layout space, so swapping it with the shimmer in
        // handleResults does not shift the screen.
        rcv_place_category.setVisibility(View.INVISIBLE);
        shimmerCategoryHome.setVisibility(View.VISIBLE);
        userName = storedPreferenceManager.getUserName();
        tv_user_name.setText(WeTravelConfig.capitalize(userName));

        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        shimmerCategoryHome.startShimmerAnimation();
        // The creator must set an arguments Bundle on this fragment; a Bundle without the key
        // reads as false.
        openYourPlaces = getArguments().getBoolean("openYourPlaces");
        // The host must be MainActivity. A cached list means a recreated fragment skips the
        // network call.
        if (((MainActivity) getActivity()).getPlaceCategories() == null) {
            getPlacesCategories();
        } else {
            handleResults(((MainActivity) getActivity()).getPlaceCategories());
        }

        setPlacesYour();

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent keyEvent) {
                // Only the search action is consumed; returning false leaves other editor actions
                // to their default handling.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(view);
                    return true;
                }

                return false;
            }
        });

        fabAddPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircularAnim.fullActivity(getActivity(), fabAddPlace)
                        .colorOrImageRes(R.color.darkOrange)
                        .duration(300)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                // The fragment can be detached during the 300 ms reveal, so
                                // navigation is skipped when no activity remains.
                                if (getActivity() == null) return;
                                ((MainActivity) getActivity()).gotoAddPlaceActivity();
                            }
                        });
            }
        });
        // The button starts GONE and appears 300 ms later with the app's Interpolator; the context
        // check skips this when the fragment was detached within the delay.
        fabAddPlace.setVisibility(View.GONE);
        if (getActivity() != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) return;
                    fabAddPlace.setVisibility(View.VISIBLE);
                    Animation fab_animation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_animation);
                    fab_animation.setInterpolator(new Interpolator(0.2, 20));
                    fabAddPlace.startAnimation(fab_animation);
                }
            }, 300);
        }
        return view;
    }

    /**
     * The child fragment manager ties the nested fragment's lifecycle to this one, and replace
     * leaves a single instance in the container when the view is created again.
     */
    private void setPlacesYour() {
        HomeYourPlacesFragment homeYourPlaces = new HomeYourPlacesFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("openYourPlaces", openYourPlaces);
        homeYourPlaces.setArguments(bundle);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.framHomeYourPlaces, homeYourPlaces);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The box is cleared on each resume, so coming back from search results shows an empty
        // field.
        et_search.setText("");
        FROM_HOME_FRAG = true;
        MainActivity.OPEN_STAGE = "home";
    }

    @Override
    public void onPause() {
        super.onPause();
        FROM_HOME_FRAG = false;
        MainActivity.OPEN_STAGE = "";
    }

    private void performSearch(TextView view) {
        String searchText = view.getText().toString();
        // Only an empty string skips navigation; whitespace such as "  " is still sent. The
        // keyboard is closed in both cases.
        if (searchText != null && !searchText.equals("")) {
            ((MainActivity) getActivity()).gotoSearchResult(searchText);
        }
        closeKeyboard(view);
    }

    private void closeKeyboard(View view) {
        // The keyboard is hidden only when the view still has focus, as the search field normally
        // does after the IME search action.
        if (null != view && view.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void getPlacesCategories() {
        Call<List<PlaceCategory>> categoryCall = serverCallInterface.getCategories();
        categoryCall.enqueue(new Callback<List<PlaceCategory>>() {
            @Override

            public void onResponse(Call<List<PlaceCategory>> call, Response<List<PlaceCategory>> response) {
                // The response can arrive after the fragment is detached; this check keeps the
                // callback away from views with no context.
                if (getContext() == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    handleResults(response.body());
                } else {
                    // An error status or a null body lands here. Unlike onFailure, this path
                    // leaves the shimmer running.
                    handleError(null);
                }
            }

            @Override
            public void onFailure(Call<List<PlaceCategory>> call, Throwable t) {
                if (getContext() == null) return;
                // On failure the shimmer stops but stays visible and the strip stays invisible, so
                // no category list is shown; the error toast says so.
                shimmerCategoryHome.stopShimmerAnimation();
                handleError(t);
            }

        });

    }

    /**
     * A null or empty list changes nothing, so the shimmer stays. A non-empty list replaces the
     * shimmer with the strip and is cached on MainActivity; -1 is passed as the preselected
     * position.
     */
    private void handleResults(List<PlaceCategory> results) {
        if (results != null && results.size() > 0) {
            shimmerCategoryHome.stopShimmerAnimation();
            shimmerCategoryHome.setVisibility(View.INVISIBLE);
            rcv_place_category.setVisibility(View.VISIBLE);
            if (getActivity() != null)
                ((MainActivity) getActivity()).setPlaceCategories(results);
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            rcv_place_category.setLayoutManager(layoutManager);
            categoryListAdapter = new CategoryListAdapter(getActivity(), getContext(), results, -1, new CategoryListAdapter.CategoryClickListner() {
                @Override
                public void onCategoryClick(PlaceCategory placeCategory, int selectedCategoryPosition) {
                    String[] REQUIRED_PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
                    // Permission is checked on every tap. When it is missing, the tap leads only
                    // to the permission screen and is not repeated after it is granted.
                    if (!WeTravelConfig.hasPermissions(getContext(), REQUIRED_PERMISSIONS)) {
                        gotoLocationPermission();
                    } else {
                        ((MainActivity) getActivity()).gotoNearBYFargment(selectedCategoryPosition);
                    }
                }
            }, true);
            rcv_place_category.setAdapter(categoryListAdapter);
        }
    }

    private void gotoLocationPermission() {
        startActivity(new Intent(getContext(), LocationPermissionActivity.class));
    }

    private void handleError(Throwable t) {
        // The throwable is ignored, so a failed call and an unsuccessful response show the same
        // toast.
        Toast.makeText(getContext(), "ERROR IN FETCHING API RESPONSE. Try again", Toast.LENGTH_LONG).show();
    }


}
