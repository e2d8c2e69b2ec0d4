/*
 * Hosts a seven-page add-place form in a CustomViewPager and stops forward paging away from a page
 * that is not marked valid. The per-page state (swipeValide, validatedViews, invalidMessage), the
 * pager and the PLACE* form values are public static, so any class can read or set them by page
 * index without a fragment reference. onCreateView must run before showFieldIsInValid or
 * swipeTONextPositon, because it creates the arrays and the pager those methods use. onPause
 * clears MainActivity.OPEN_STAGE.
 */
package com.quabefen.wetravel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.quabefen.wetravel.MainActivity;
import com.quabefen.wetravel.R;
import com.quabefen.wetravel.adapter.AddPlaceViewPagerAdapter;
import com.quabefen.wetravel.otherSetting.CustomViewPager;
import com.quabefen.wetravel.retrofitClass.ClientAPI;
import com.quabefen.wetravel.retrofitClass.ServerCallInterface;
import com.quabefen.wetravel.storage.StoredPreferenceManager;
import com.quabefen.wetravel.storage.WeTravelConfig;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

/**
 * A simple {@link Fragment} subclass.
 */
public class PlaceAdditingFragment extends Fragment {

    public static final String YES = "yes";
    public static final String NO = "No Fees";
    /**
     * Static, so the values outlive each fragment instance; onCreateView does not reset them, so a
     * new form starts with whatever the last one left.
     */
    public static String PLACENAME="", PLACECATEGORY="", PLACEDETAIL="",
        PLACEIMAGESTRING="", PLACECOUNTRY="", PLACECITY="", PLACEAREA="", PLACELONGITUTE="", PLACELATITUTE="",PLACEENTRYFEES="0",PLACEBestTime="";
    StoredPreferenceManager storedPreferenceManager;
    AddPlaceViewPagerAdapter addPlaceViewPagerAdapter;
    /**
     * Points at the pager of the most recently created instance; swipeTONextPositon moves this
     * pager.
     */
    public static CustomViewPager custViewPagerAddPlace;
    /**
     * Holds the view to highlight for each page index; set to all nulls in onCreateView.
     */
    public static View[] validatedViews;
    String email="";

    ServerCallInterface serverCallInterface;
    /**
     * Holds the error text for each page; a null entry makes showFieldIsInValid do nothing.
     */
    public static String[] invalidMessage;
    /**
     * Page count; it sizes the three arrays and is the upper bound in swipeTONextPositon.
     */
    public final static int ADDPLACE_FRAMSIZE=7;
    /**
     * True when the page at that index may be left forward; all entries start false.
     */
    public static boolean[] swipeValide;
    /**
     * Last page accepted by onPageSelected or swipeTONextPositon; reset to 0 in onCreateView.
     */
    static int currentPosition;

    public PlaceAdditingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity.OPEN_STAGE="";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_place_additing, container, false);
        serverCallInterface = ClientAPI.getRetrofit().create(ServerCallInterface.class);
        storedPreferenceManager= StoredPreferenceManager.getInstance(getContext());
        email=storedPreferenceManager.getUSER_EMAIL();
        custViewPagerAddPlace=root.findViewById(R.id.custViewPagerAddPlace);
        addPlaceViewPagerAdapter=new AddPlaceViewPagerAdapter(getChildFragmentManager());
        custViewPagerAddPlace.setAdapter(addPlaceViewPagerAdapter);
        currentPosition=0;
        swipeValide=new boolean[ADDPLACE_FRAMSIZE];
        validatedViews=new View[ADDPLACE_FRAMSIZE];
        invalidMessage = new String[ADDPLACE_FRAMSIZE];

        custViewPagerAddPlace.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                WeTravelConfig.hideKeyboard(getActivity());
                // Only forward moves are checked, and only against the page being left. Example:
                // currentPosition 2 with swipeValide[2] false; a swipe to 3 snaps back to 2 and
                // shows the error, while a swipe to 1 is allowed.
                if(!swipeValide[currentPosition] && position>currentPosition){
                    custViewPagerAddPlace.setCurrentItem(currentPosition);
                    showFieldIsInValid(currentPosition);
                }else {
                    custViewPagerAddPlace.setCurrentItem(position);
                    currentPosition=position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }

        });


        return root;
    }

    public static void showFieldIsInValid(int position) {
        // Both the message and the view must be set for the page. A SearchableSpinner only gets
        // focus and a shake, an EditText also shows the message as its error, and any other view
        // type gets nothing.
        if (invalidMessage[position] != null && validatedViews[position] != null) {
            if(validatedViews[position] instanceof SearchableSpinner){
                validatedViews[position].requestFocus();
                YoYo.with(Techniques.Tada).duration(250).repeat(1).playOn(validatedViews[position]);
            }else if(validatedViews[position] instanceof EditText){
                ((EditText)validatedViews[position]).setError(invalidMessage[position]);
                validatedViews[position].requestFocus();
                YoYo.with(Techniques.Tada).duration(250).repeat(1).playOn(validatedViews[position]);
            }
        }
    }

    public static void swipeTONextPositon(int position){
        // Example: from page 6 the next index is 7, which is not below 7, so the last page does
        // not move.
        int nextpostion=position+1;
        if(nextpostion<ADDPLACE_FRAMSIZE){
            custViewPagerAddPlace.setCurrentItem(nextpostion);
            currentPosition=nextpostion;
        }
    }
}
